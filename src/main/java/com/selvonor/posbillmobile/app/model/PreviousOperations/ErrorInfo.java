/*
 * Holds the ErrorCode and ErrorText pair that Gson reads from an operation's ErrorInformation
 * object. Both stay strings, and either is null when its key is absent, so callers must check
 * before comparing codes.
 */
package com.selvonor.posbillmobile.app.model.PreviousOperations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorInfo implements Serializable {

    @SerializedName("ErrorCode")
    private String ErrorCode;

    @SerializedName("ErrorText")
    private String ErrorText;

    public String getErrorText() {
        return ErrorText;
    }

    public void setErrorText(String errorText) {
        ErrorText = errorText;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ErrorText = "+ErrorText+", ErrorCode = "+ErrorCode+"]";
    }
}
