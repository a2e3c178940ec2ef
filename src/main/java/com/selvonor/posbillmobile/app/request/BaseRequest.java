/*
 * Common header for every request type in this package, holding a client ID, a date and a type
 * string that the constructor sets through the setters. Each subclass adds its own Data list.
 */
package com.selvonor.posbillmobile.app.request;

public class BaseRequest {

    String ClientID;
    String Date;
    String Type;

    public BaseRequest(String clientID, String date, String type) {
        setPosID(clientID);
        setDate(date);
        setType(type);
    }

    /**
     * getPosID and setPosID read and write the ClientID field, so the value is held under the name
     * ClientID.
     */
    public String getPosID() {
        return ClientID;
    }

    public void setPosID(String clientID) {
        this.ClientID = clientID;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        this.Date = date;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }
}
