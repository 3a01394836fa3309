package com.cyvorio.rc.modules.parentreward.beans;

import java.io.Serializable;

/**
 * One parent reward card, as Gson reads it from the reward page and claim replies (by field name)
 * and as it is handed between the reward pages in a Bundle.
 */
public class RewardCardModel implements Serializable {

    /**
     * 1 for a card that was earned.
     */
    private int type;
    /**
     * 0 while the card is still locked.
     */
    private int status;
    private int cardType;
    private int subject;
    private String subjectName;
    private String cause;
    private String createDate;

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public void setSubject(int subject) {
        this.subject = subject;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getCause() {
        return cause;
    }

    public String getCreateDate() {
        return createDate;
    }
}
