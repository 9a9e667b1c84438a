/*
 * Plain holder for one chat message. The seven-argument constructor fills the display fields at
 * once, while the empty constructor leaves every field null or 0 for filling through setters.
 */
package com.galvavex.modals;

/**
 * One chat message: its text, sender, whose it is, delivery status, time and date texts and the
 * server's communication number.
 */
public class ChatMessage {

    private String messageText;
    private String pathologistName;
    private String pathologistId;
    /**
     * Whose message it is and its delivery state are stored exactly as passed, null included.
     */
    private UserType userType;
    private Status messageStatus;
    /**
     * msgTime and msgDate are kept as display texts, separate from the numeric messageTime.
     */
    private String msgTime;
    private String msgDate;
    private String communicationNo;
    private long messageTime;

    public ChatMessage() {
    }

    /**
     * Leaves pathologistId as null and messageTime as 0; only their setters change them.
     */
    public ChatMessage(String messageText, String pathologistName, UserType userType, Status messageStatus, String msgTime, String msgDate, String communicationNo) {
        this.messageText = messageText;
        this.pathologistName = pathologistName;
        this.userType = userType;
        this.messageStatus = messageStatus;
        this.msgTime = msgTime;
        this.msgDate = msgDate;
        this.communicationNo = communicationNo;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getPathologistName() {
        return pathologistName;
    }

    public void setPathologistName(String pathologistName) {
        this.pathologistName = pathologistName;
    }

    public void setPathologistId(String pathologistId) {
        this.pathologistId = pathologistId;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public Status getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(Status messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }
}
