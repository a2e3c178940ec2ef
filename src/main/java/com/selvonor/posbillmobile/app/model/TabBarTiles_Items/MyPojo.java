/*
 * Gson model for the whole tile response. The envelope fields Result, Date, Type and PosID sit
 * beside a MessageInfo block, an ErrorInformation block and the Data payload. Deserializing one
 * response fills the whole tree of Data, MGrps, SGrps and Items in a single pass, and the tiles
 * are then reached through getData().
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import com.google.gson.annotations.SerializedName;

public class MyPojo
{
	@SerializedName("MessageInfo")
    private MessageInfo MessageInfo;

    /**
     * The JSON key is ErrorInformation while the field and its accessors use ErrorInfo. Only the
     * annotation decides the key, so renaming the field does not change what is read.
     */
    @SerializedName("ErrorInformation")
    private ErrorInfo ErrorInfo;

    @SerializedName("Data")
    private Data Data;

    public Data getData ()
    {
        return Data;
    }

    public void setData (Data Data)
    {
        this.Data = Data;
    }

    /**
     * Result stays a String, so checking it means comparing text.
     */
    @SerializedName("Result")
    private String Result;

    public String getResult ()
    {
        return Result;
    }

    public void setResult (String Result)
    {
        this.Result = Result;
    }

    /**
     * Date is kept as the received text and is not parsed into a date type.
     */
    @SerializedName("Date")
    private String Date;

    public String getDate ()
    {
        return Date;
    }

    public void setDate (String Date)
    {
        this.Date = Date;
    }

    @SerializedName("Type")
    private String Type;

    public String getType ()
    {
        return Type;
    }

    public void setType (String Type)
    {
        this.Type = Type;
    }

    @SerializedName("PosID")
    private String PosID;

    public String getPosID ()
    {
        return PosID;
    }

    public void setPosID (String PosID)
    {
        this.PosID = PosID;
    }

	
	

	public MessageInfo getMessageInfo() {
		return MessageInfo;
	}

	public void setMessageInfo(MessageInfo messageInfo) {
		MessageInfo = messageInfo;
	}

	@Override
    public String toString()
    {
        return "ClassPojo [ErrorInformation = "+MessageInfo+", ErrorInformation = "+ErrorInfo+", Data = "+Data+", Result = "+Result+", Date = "+Date+", Type = "+Type+", PosID = "+PosID+"]";
    }

	public ErrorInfo getErrorInfo() {
		return ErrorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		ErrorInfo = errorInfo;
	}
}

			
//model/TabBarTiles_Items/MyPojo.java
