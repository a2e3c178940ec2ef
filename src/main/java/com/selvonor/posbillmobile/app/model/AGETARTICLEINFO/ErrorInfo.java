/*
 * Carries the error text and numeric code of a get-article-info response, which Gson reads from
 * the keys ErrorText and ErrorCode; GetArticleInfo holds it under the key ErrorInformation.
 */
package com.selvonor.posbillmobile.app.model.AGETARTICLEINFO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorInfo implements Serializable
{
    @SerializedName("ErrorText")
    private String ErrorText;

    /**
     * If the ErrorCode key is absent, the code stays 0.
     */
    @SerializedName("ErrorCode")
    private int ErrorCode;

    public String getErrorText ()
    {
        return ErrorText;
    }

    public void setErrorText (String ErrorText)
    {
        this.ErrorText = ErrorText;
    }

    public int getErrorCode ()
    {
        return ErrorCode;
    }

    public void setErrorCode (int ErrorCode)
    {
        this.ErrorCode = ErrorCode;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ErrorText = "+ErrorText+", ErrorCode = "+ErrorCode+"]";
    }
}
