/*
 * Holds one previous-operation record that Gson decodes from JSON. The top-level keys
 * ErrorInformation, Data, Result, Date, Type and PosID map to the annotated fields, and
 * MessageInfo, which has no annotation, maps to a key of the same name. Nested objects become
 * ErrorInfo, MessageInfo and Data instances, and Data in turn holds the booking lines. Keys
 * missing from the JSON leave their fields null. Java serialization of the whole tree works
 * because each nested type is Serializable too.
 */
package com.selvonor.posbillmobile.app.model.PreviousOperations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Aoperation implements Serializable {

    private MessageInfo MessageInfo;

    @SerializedName("ErrorInformation")
    private ErrorInfo ErrorInfo;


    @SerializedName("Data")
    private Data Data;

    @SerializedName("Result")
    private String Result;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Type")
    private String Type;

    @SerializedName("PosID")
    private String PosID;

    public MessageInfo getMessageInfo() {
        return MessageInfo;
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        MessageInfo = messageInfo;
    }

    public com.selvonor.posbillmobile.app.model.PreviousOperations.ErrorInfo getErrorInfo() {
        return ErrorInfo;
    }

    public void setErrorInfo(com.selvonor.posbillmobile.app.model.PreviousOperations.ErrorInfo errorInfo) {
        ErrorInfo = errorInfo;
    }

    public com.selvonor.posbillmobile.app.model.PreviousOperations.Data getData() {
        return Data;
    }

    public void setData(com.selvonor.posbillmobile.app.model.PreviousOperations.Data data) {
        Data = data;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getPosID() {
        return PosID;
    }

    public void setPosID(String posID) {
        PosID = posID;
    }

    /**
     * Joins every field into one string; nested objects print through their own toString, and null
     * fields print as null.
     */
    @Override
    public String toString() {
        return "ClassPojo [ErrorInformation = " + MessageInfo + ", ErrorInformation = " + ErrorInfo + ", Data = " + Data + ", Result = " + Result + ", Date = " + Date + ", Type = " + Type + ", PosID = " + PosID + "]";
    }
}
