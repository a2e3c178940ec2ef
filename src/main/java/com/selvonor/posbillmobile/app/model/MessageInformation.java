/*
 * Pairs a numeric message id with its text; until the setters run, the id is 0 and the text is
 * null.
 */
package com.selvonor.posbillmobile.app.model;

public class MessageInformation {
    int MessageID;
    String MessageText;

    public int getMessageID() {
        return MessageID;
    }

    public void setMessageID(int messageID) {
        MessageID = messageID;
    }

    public String getMessageText() {
        return MessageText;
    }

    public void setMessageText(String messageText) {
        MessageText = messageText;
    }

}
