/*
 * Gson model for the MessageInfo block of a response, pairing a message text with a message ID,
 * both kept as strings.
 */
package com.selvonor.posbillmobile.app.model.TabBarTiles_Items;

import com.google.gson.annotations.SerializedName;

public class MessageInfo
{
	@SerializedName("MessageText")
    private String MessageText;

    public String getMessageText ()
    {
        return MessageText;
    }

    public void setMessageText (String MessageText)
    {
        this.MessageText = MessageText;
    }

    /**
     * The ID is a String, so a leading zero or a non-numeric ID survives unchanged.
     */
    @SerializedName("MessageID")
    private String MessageID;

    public String getMessageID ()
    {
        return MessageID;
    }

    public void setMessageID (String MessageID)
    {
        this.MessageID = MessageID;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [MessageID = "+MessageID+", MessageText = "+MessageText+"]";
    }
}
			
//model/TabBarTiles_Items/MessageInfo.java
