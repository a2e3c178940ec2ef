/*
 * Holds a customer's id and two text lines, all strings, set together by the only constructor and
 * each replaceable through its setter.
 */
package com.selvonor.posbillmobile.app.model;

public class GetCustomersModel {

 /**
  * The id is a String, so values with leading zeros or letters keep their exact form.
  */
 String CustomerID;
 String  Line1;
 String  Line2;

    public String getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(String customerID) {
        CustomerID = customerID;
    }

    public String getLine1() {
        return Line1;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    public String getLine2() {
        return Line2;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    public GetCustomersModel(String customerID, String line1, String line2) {
        CustomerID = customerID;
        Line1 = line1;
        Line2 = line2;
    }
}
