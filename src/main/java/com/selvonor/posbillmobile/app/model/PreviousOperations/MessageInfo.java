/*
 * Holds a message text and an identifier that Gson reads from an operation's MessageInfo object,
 * both as strings that stay null when their keys are absent.
 */
package com.selvonor.posbillmobile.app.model.PreviousOperations;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    @SerializedName("MessageText")
    private String MessageText;

    /**
     * The annotation binds this field to the key spelled MeesageID, so JSON with another spelling
     * leaves it null.
     */
    @SerializedName("MeesageID")
    private String MessageID;

    public String getMessageID() {
        return MessageID;
    }

    public void setMessageID(String messageID) {
        MessageID = messageID;
    }

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [MessageID = "+MessageID+", MessageText = "+MessageText+"]";
    }
}
