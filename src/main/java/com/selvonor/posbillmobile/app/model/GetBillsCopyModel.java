/*
 * Holds one row of a bill list: PID, a bill number and a date as text, TName, a customer and a
 * double Saldo. The single constructor sets all six fields, so no empty instance can be made;
 * setters allow later changes.
 */
package com.selvonor.posbillmobile.app.model;

public class GetBillsCopyModel {

    int PID;
    /**
     * The bill number and the date are strings, so sorting or parsing them is left to callers.
     */
    String BillNr;
    String date;
    String TName;
    String Customer;
    double Saldo;

    public GetBillsCopyModel(int PID, String billNr, String date, String TName, String customer, double saldo) {
        this.PID = PID;
        BillNr = billNr;
        this.date = date;
        this.TName = TName;
        Customer = customer;
        Saldo = saldo;
    }

    public int getPID() {
        return PID;
    }

    public void setPID(int PID) {
        this.PID = PID;
    }

    public String getBillNr() {
        return BillNr;
    }

    public void setBillNr(String billNr) {
        BillNr = billNr;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTName() {
        return TName;
    }

    public void setTName(String TName) {
        this.TName = TName;
    }

    public String getCustomer() {
        return Customer;
    }

    public void setCustomer(String customer) {
        Customer = customer;
    }

    public double getSaldo() {
        return Saldo;
    }

    public void setSaldo(double saldo) {
        Saldo = saldo;
    }
}
