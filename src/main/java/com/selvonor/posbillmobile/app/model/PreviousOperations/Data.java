/*
 * Carries the payload of an operation: table and guest fields, plus the array of BookingData lines
 * that Gson fills from the Booking-Data key. PID is an int, so it defaults to 0 when the key is
 * missing. The String fields and the array default to null.
 */
package com.selvonor.posbillmobile.app.model.PreviousOperations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @SerializedName("TakeAway")
    private String TakeAway;

    @SerializedName("PID")
    private int PID;

    /**
     * GastID declares no fields, so Gson builds an empty instance from the object under GastID and
     * keeps none of its contents.
     */
    @SerializedName("GastID")
    private GastID gastID;

    @SerializedName("Saldo")
    private String Saldo;

    @SerializedName("TName")
    private String TName;

    @SerializedName("Booking-Data")
    private BookingData[] BookingData;

    public String getTakeAway() {
        return TakeAway;
    }

    public void setTakeAway(String takeAway) {
        TakeAway = takeAway;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public String getSaldo() {
        return Saldo;
    }

    public void setSaldo(String saldo) {
        Saldo = saldo;
    }

    public String getTName() {
        return TName;
    }

    public void setTName(String TName) {
        this.TName = TName;
    }

    public com.selvonor.posbillmobile.app.model.PreviousOperations.BookingData[] getBookingData() {
        return BookingData;
    }

    public void setBookingData(com.selvonor.posbillmobile.app.model.PreviousOperations.BookingData[] bookingData) {
        BookingData = bookingData;
    }

    public GastID getGastID() {
        return gastID;
    }

    public void setGastID(GastID gastID) {
        this.gastID = gastID;
    }

    /**
     * The array field prints through Object.toString, which shows its type and hash rather than
     * the lines.
     */
    @Override
    public String toString()
    {
        return "ClassPojo [TakeAway = "+TakeAway+", PID = "+PID+", Saldo = "+Saldo+", TName = "+TName+", BookingData = "+ BookingData+", GastID = " + gastID+"]";
    }
}
