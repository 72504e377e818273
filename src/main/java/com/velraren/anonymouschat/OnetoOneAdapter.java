/*
 * A plain data holder that Firebase maps to and from database nodes for avatar lists, new-user
 * records and conversation list entries. The field names set the keys Firebase uses, so renaming a
 * getter or setter changes the stored key. Values stay as strings except messageTime, which holds
 * epoch milliseconds.
 */
package com.velraren.anonymouschat;

import java.util.Date;

public class OnetoOneAdapter {
    private String messageText,messageUser,recieverId,photoUrl,unreadText,notiFy,messageChild,messageSentSeen;
    private long messageTime;

    /**
     * Stamps messageTime with the current time in milliseconds, so every record built this way
     * carries the moment it was created.
     */
    public OnetoOneAdapter(String messageText, String messageUser, String recieverId, String photoUrl, String unreadText,String notiFy,String messageChild,String messageSentSeen) {
        this.messageText = messageText;
        this.messageUser = messageUser;
        this.recieverId=recieverId;
        this.photoUrl=photoUrl;
        this.unreadText=unreadText;
        this.notiFy=notiFy;
        this.messageChild=messageChild;
        this.messageSentSeen=messageSentSeen;
        this.messageTime = new Date().getTime();
    }

    /**
     * Firebase needs this no-argument constructor to build objects from snapshots. Fields start
     * null and messageTime starts at 0 until the setters fill them.
     */
    public OnetoOneAdapter() {
    }

    public String getMessageSentSeen() {
        return messageSentSeen;
    }

    public void setMessageSentSeen(String messageSentSeen) {
        this.messageSentSeen = messageSentSeen;
    }

    public String getMessageChild() {
        return messageChild;
    }

    public void setMessageChild(String messageChild) {
        this.messageChild = messageChild;
    }

    /**
     * MySecondWorker sets this to "0" while the user is online and "1" otherwise. MainActivity
     * writes "0" for a new user.
     */
    public String getNotiFy() {
        return notiFy;
    }

    public void setNotiFy(String notiFy) {
        this.notiFy = notiFy;
    }

    /**
     * MessagesFragment treats any non-empty value as unread and clears it to an empty string when
     * the chat is opened.
     */
    public String getUnreadText() {
        return unreadText;
    }

    public void setUnreadText(String unreadText) {
        this.unreadText = unreadText;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getRecieverId() {
        return recieverId;
    }

    public void setRecieverId(String recieverId) {
        this.recieverId = recieverId;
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

    /**
     * Epoch milliseconds. MessagesFragment formats this value for display as the row's time.
     */
    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
