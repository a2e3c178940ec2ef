/*
 * Plain data holder for one operation entry, holding an int PID, a double Saldo, a name, an owner,
 * a color and a pinned flag. It has no Gson annotations, implements Serializable, and can be built
 * empty or with just an owner.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import java.io.Serializable;

public class OperationsModel implements Serializable {


    int PID;
    double Saldo;
    String TName;
    String Owner;
    String Color;
    boolean Pinned;

    public OperationsModel(String owner)
    {
        this.Owner = owner;
    }

    public OperationsModel()
    {
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public String getTName() {
        return TName;
    }

    public void setTName(String TName) {
        this.TName = TName;
    }

    public double getSaldo() {
        return Saldo;
    }

    /**
     * Parses the text with Double.parseDouble, so "12.50" gives 12.5. The values "12,50" and ""
     * throw NumberFormatException, and null throws NullPointerException, and in each of these
     * cases Saldo is left as it was.
     */
    public void setSaldo(String Saldo) {
        this.Saldo = Double.parseDouble(Saldo);
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    /**
     * This overload stores the number directly, without any parsing.
     */
    public void setSaldo(double saldo) {
        this.Saldo = saldo;
    }

    public boolean isPinned() {
        return Pinned;
    }

    public void setPinned(boolean pinned) {
        Pinned = pinned;
    }
}
