/*
 * Maps short route keys to the fully qualified class names of fragments and one dialog, stored as
 * plain strings. Each call builds and returns a new, raw-typed HashMap with twenty entries, so
 * callers can change their copy without affecting the others. No class is loaded or checked here,
 * so a misspelt name stays hidden until something resolves it.
 */
package com.solsabex.route;

import java.util.HashMap;

public class RouteTable {

    public static HashMap getRouteMap() {
        // All twenty keys are distinct, so no put overwrites an earlier entry; looking up a key
        // not listed here gives null.
        HashMap map = new HashMap();
        map.put("mainAbility", "com.cyvorio.rc.modules.ability.MainAbilityFragment");
        map.put("reward", "com.cyvorio.rc.modules.parentreward.RewardFragment");
        map.put("correctNoteBookDateList", "com.cyvorio.rc.modules.correctnotebook.CorrectNoteBookDateListFragment");
        map.put("studyCardPaymentFragment", "com.cyvorio.rc.modules.studycard.StudyCardPaymentFragment");
        map.put("doPay", "com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment");
        map.put("vipCenter", "com.cyvorio.rc.modules.profile.VipCenterFragment");
        map.put("exerciseEnglishParentReading", "com.cyvorio.rc.modules.exercise.english.ExerciseEnglishParentReadingFragment");
        map.put("exerciseEnglishPkResult", "com.cyvorio.rc.modules.exercise.english.ExerciseEnglishPkResultFragment");
        map.put("correctNotebookHomeFragment", "com.cyvorio.rc.modules.correctnotebook.CorrectNotebookHomeFragment");
        map.put("exerciseChinesePkResult", "com.cyvorio.rc.modules.exercise.chinese.ExerciseChinesePkResultFragment");
        map.put("mainPlay", "com.cyvorio.rc.modules.playnative.MainPlayFragment");
        map.put("web", "com.cyvorio.rc.modules.main.WebFragment");
        map.put("exerciseParentReading", "com.cyvorio.rc.modules.exercise.ExerciseParentReadingFragment");
        map.put("exerciseChineseParentReading", "com.cyvorio.rc.modules.exercise.chinese.ExerciseChineseParentReadingFragment");
        map.put("exercisePkResult", "com.cyvorio.rc.modules.exercise.pk.ExercisePkResultFragment");
        map.put("rank", "com.cyvorio.rc.modules.blockade.rank.NewRankFragment");
        map.put("correctNoteBookEnglishDateList", "com.cyvorio.rc.modules.correctnotebook.CorrectNoteBookEnglishDateListFragment");
        map.put("mainLiveCourse", "com.cyvorio.rc.modules.ability.live.MainLiveCourseFragment");
        map.put("studyCardDetailDialog", "com.cyvorio.rc.modules.studycard.StudyCardDetailDialog");
        map.put("correctNoteBookChineseDateList", "com.cyvorio.rc.modules.correctnotebook.CorrectNoteBookChineseDateListFragment");
        return map;
    }
}
