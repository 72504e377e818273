/*
 * Plain message record holding text, sender name, sender status, profile image and attached image
 * strings plus a timestamp, with every field reached through a getter and setter pair.
 */
package com.velraren.anonymouschat;

import java.util.Date;

public class ChatMessage {
    private String messageText;
    private String messageUser;
    private String dpImage;
    private String statusUser;
    private String msgImage;
    private long messageTime;


    /**
     * Every field comes from the caller except messageTime, which is stamped with the current time
     * in milliseconds since the epoch, so two messages built one second apart differ by about
     * 1000.
     */
    public ChatMessage(String messageText, String messageUser,String statusUser,String dpImage,String msgImage) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.statusUser = statusUser;
        this.dpImage = dpImage;
        this.msgImage = msgImage;


        // Initialize to current time
        messageTime = new Date().getTime();
    }

    /**
     * Leaves every string null and messageTime at 0 until setters fill them, for code that creates
     * the object empty and populates it afterwards.
     */
    public ChatMessage(){

    }

    public String getDpImage() {
        return dpImage;
    }

    public void setDpImage(String dpImage) {
        this.dpImage = dpImage;
    }

    public String getMsgImage() {
        return msgImage;
    }

    public void setMsgImage(String msgImage) {
        this.msgImage = msgImage;
    }

    public String getStatusUser() {
        return statusUser;
    }

    public void setStatusUser(String statusUser) {
        this.statusUser = statusUser;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
