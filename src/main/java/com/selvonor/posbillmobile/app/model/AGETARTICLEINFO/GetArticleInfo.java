/*
 * Maps the top-level JSON object of a get-article-info response; Gson fills it together with the
 * nested ErrorInfo, MessageInfo and Data objects. All four types are Serializable, so the whole
 * tree can be written with Java serialization. Callers read Result next to the nested objects, and
 * a nested key missing from the JSON leaves its getter returning null.
 */
package com.selvonor.posbillmobile.app.model.AGETARTICLEINFO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetArticleInfo implements Serializable
{

    /**
     * This field is bound to the JSON key ErrorInformation, not ErrorInfo, so the payload must use
     * that name for it to be filled.
     */
    @SerializedName("ErrorInformation")
    private ErrorInfo ErrorInfo;

    @SerializedName("MessageInfo")
    private MessageInfo MessageInfo;

    @SerializedName("Data")
    private Data Data;

    /**
     * Result is a primitive, so an absent key reads as false.
     */
    @SerializedName("Result")
    private boolean Result;

    @SerializedName("Date")
    private String Date;

    @SerializedName("Type")
    private String Type;

    @SerializedName("PosID")
    private String PosID;

    public MessageInfo getMessageInfo ()
    {
        return MessageInfo;
    }

    public void setMessageInfo (MessageInfo MessageInfo)
    {
        this.MessageInfo = MessageInfo;
    }
    public ErrorInfo getErrorInfo()
    {
        return ErrorInfo;
    }

    public void setErrorInfo (ErrorInfo ErrorInfo)
    {
        this.ErrorInfo = ErrorInfo;
    }

    public Data getData ()
    {
        return Data;
    }

    public void setData (Data Data)
    {
        this.Data = Data;
    }

    public boolean getResult ()
    {
        return Result;
    }

    public void setResult (boolean Result)
    {
        this.Result = Result;
    }

    public String getDate ()
    {
        return Date;
    }

    public void setDate (String Date)
    {
        this.Date = Date;
    }

    public String getType ()
    {
        return Type;
    }

    public void setType (String Type)
    {
        this.Type = Type;
    }

    public String getPosID ()
    {
        return PosID;
    }

    public void setPosID (String PosID)
    {
        this.PosID = PosID;
    }

    @Override
    public String toString()
    {
        // Nested objects are rendered through their own toString methods, and a null one prints as
        // "null".
        return "ClassPojo [ErrorInformation = "+MessageInfo+", ErrorInformation = "+ErrorInfo+", Data = "+Data+", Result = "+Result+", Date = "+Date+", Type = "+Type+", PosID = "+PosID+"]";
    }
}
