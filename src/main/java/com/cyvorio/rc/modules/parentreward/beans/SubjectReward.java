package com.cyvorio.rc.modules.parentreward.beans;

import java.util.List;

/**
 * The cards not yet earned in one subject, an entry of the reward page's "list"; subject -1 stands
 * for no subject.
 */
public class SubjectReward {

    private int subject;
    private List<RewardCardModel> cards;

    public int getSubject() {
        return subject;
    }

    public List<RewardCardModel> getCards() {
        return cards;
    }
}
