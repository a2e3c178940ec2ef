/*
 * Holds a message id and its text from a get-article-info response as the MessageInfo member of
 * GetArticleInfo, filled by Gson.
 */
package com.selvonor.posbillmobile.app.model.AGETARTICLEINFO;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageInfo implements Serializable
{
    /**
     * Gson fills this id only from the key spelled exactly MeesageID; under any other key name it
     * stays 0.
     */
    @SerializedName("MeesageID")
    private int MessageID;

    @SerializedName("MessageText")
    private String MessageText;

    public int getMessageID ()
    {
        return MessageID;
    }

    public void setMessageID (int MeesageID)
    {
        this.MessageID = MeesageID;
    }

    public String getMessageText ()
    {
        return MessageText;
    }

    public void setMessageText (String MessageText)
    {
        this.MessageText = MessageText;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [MessageID = "+MessageID+", MessageText = "+MessageText+"]";
    }
}
