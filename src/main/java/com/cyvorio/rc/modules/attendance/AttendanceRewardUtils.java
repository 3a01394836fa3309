/*
 * Maps a reward type code to the display name and icon drawable used by the attendance popups.
 * Both methods switch over the same five codes: 1, 2, 12, 13 and 62. Any other code yields an
 * empty name and icon resource 0.
 */
package com.cyvorio.rc.modules.attendance;

import com.cyvorio.rc.student.pk.R;

public class AttendanceRewardUtils {
    public static String getRewardName(int type) {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "体力卡";
                break;
            case 2:
                typeName = "金币";
                break;
            case 12:
                typeName = "护盾";
                break;
            case 13:
                typeName = "紫水晶";
                break;
            case 62:
                typeName = "学习卡";
                break;
        }
        return typeName;
    }

    public static int getRewardIcon(int type) {
        int rewardIcon = 0;
        switch (type) {
            case 1:
                rewardIcon = R.drawable.icon_attendance_bag_popup_card;
                break;
            case 2:
                rewardIcon = R.drawable.icon_attendance_reward_gold;
                break;
            case 12:
                rewardIcon = R.drawable.icon_attendance_bag_popup_shield;
                break;
            case 13:
                rewardIcon = R.drawable.icon_attendance_bag_popup_diamond;
                break;
            case 62:
                // Type 62 takes its drawable from the R class of the com.cyvorio.exercise package
                // rather than this module's.
                rewardIcon = com.cyvorio.exercise.R.drawable.study_card_icon_big;
                break;
        }

        return rewardIcon;
    }


}
