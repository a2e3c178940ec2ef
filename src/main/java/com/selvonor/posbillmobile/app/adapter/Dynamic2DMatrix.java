/*
 * Holds three lists side by side, colours as Integers and table names and saldo values as Strings,
 * set together through the full constructor or one at a time through the setters.
 */
package com.selvonor.posbillmobile.app.adapter;

import java.util.ArrayList;

/*This class is created to store dynamic color, tablename, saldo value.*/

public class Dynamic2DMatrix {
    private ArrayList<Integer> color;
    private ArrayList<String> tableName,saldo;

    /**
     * Leaves all three lists null until the setters are called.
     */
    public Dynamic2DMatrix(){

    }

    public Dynamic2DMatrix(ArrayList<Integer> color, ArrayList<String> tableName, ArrayList<String> saldo) {
        this.color = color;
        this.tableName = tableName;
        this.saldo = saldo;
    }

    public ArrayList<String> getTableName() {
        return tableName;
    }

    public ArrayList<Integer> getColor() {
        return color;
    }

    public void setColor(ArrayList<Integer> color) {
        this.color = color;
    }

    public void setTableName(ArrayList<String> tableName) {
        this.tableName = tableName;
    }

    public void setSaldo(ArrayList<String> saldo) {
        this.saldo = saldo;
    }

    public ArrayList<String> getSaldo() {
        return saldo;
    }

    /**
     * Empties the three lists in place, so any holder of the same list objects sees them empty;
     * all three must be set first or this throws.
     */
    public void clear(){
        saldo.clear();
        tableName.clear();
        color.clear();
    }
}
