/*
 * Holds one chat entry: the sole constructor sets only userName and chatMessage, and leaves every
 * other String null and isChecked false. The visit, patient, sample and document fields are
 * written only as public fields, and id through setId.
 */
package com.galvavex.modals;

public class chatCommunication {

    public chatCommunication(String userName, String chatMessage) {
        this.userName = userName;
        this.chatMessage = chatMessage;


    }

    public String id;

    public String visitId, subjectNo, departmentName, serviceName, sampleType, barcode, status,
            subjectEncounterNo, documentType, result;
    public String patientName, patientId, patientAge, patientGender;

    public String userName, chatMessage;
    public boolean isChecked;

    public void setId(String id) {
        this.id = id;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The lowercase getuserName and getchatMessage accessor names do not match JavaBeans naming,
     * so a tool that looks up getUserName will not find them.
     */
    public String getuserName() {
        return userName;
    }

    public void setuserName(String userName) {
        this.userName = userName;
    }

    public String getchatMessage() {
        return chatMessage;
    }

    public void setchatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }


}
