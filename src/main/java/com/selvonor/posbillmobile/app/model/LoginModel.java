/*
 * Holds the outcome of a login: POS id, date, type, result flag, error code and error message. The
 * class has no explicit constructor, so every value arrives through a setter.
 */
package com.selvonor.posbillmobile.app.model;

public class LoginModel {
   String PosId, Date, Type, ErrorCode, ErrorMessage;
   /**
    * Result is a boxed Boolean, so getResult returns null until setResult is called, and unboxing
    * that null into a boolean throws NullPointerException.
    */
   Boolean Result;

    public String getPosId() {
        return PosId;
    }

    public void setPosId(String posId) {
        PosId = posId;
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

    public Boolean getResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }
}
