/*
 * Gson model for the ErrorInformation block of a response, holding an error text and an error
 * code, both kept as strings.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import com.google.gson.annotations.SerializedName;

public class ErrorInfo
{
    @SerializedName("ErrorText")
    private String ErrorText;

    public String getErrorText ()
    {
        return ErrorText;
    }

    public void setErrorText (String ErrorText)
    {
        this.ErrorText = ErrorText;
    }

    /**
     * The code is stored as text exactly as received, so comparing it with a number needs parsing
     * by the caller.
     */
    @SerializedName("ErrorCode")
    private String ErrorCode;

    public String getErrorCode ()
    {
        return ErrorCode;
    }

    public void setErrorCode (String ErrorCode)
    {
        this.ErrorCode = ErrorCode;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ErrorText = "+ErrorText+", ErrorCode = "+ErrorCode+"]";
    }
}

		
//model/TabBarTiles_Items/ErrorInfo.java
