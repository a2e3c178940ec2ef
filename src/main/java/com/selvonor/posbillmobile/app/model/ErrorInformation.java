/*
 * Holds an error code and error text, as used in BaseModelInfo's ErrorInfo field; the fields start
 * at 0 and null.
 */
package com.selvonor.posbillmobile.app.model;

public class ErrorInformation {

    int ErrorCode;

    String ErrorText;

    public int getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(int errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorText() {
        return ErrorText;
    }

    public void setErrorText(String errorText) {
        ErrorText = errorText;
    }
}
