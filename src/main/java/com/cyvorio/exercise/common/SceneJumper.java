/*
 * Builds argument bundles and asks a FragmentHost to open named scenes, mostly the "mainPlay"
 * scene with a scene number, origin tag, subject type, level type and course section id. Each
 * method catches FragmentNotFoundException and only prints its stack trace, so a caller gets no
 * signal when a scene name is not registered. The host given to the constructor is the only state,
 * and every method goes through it.
 */
package com.cyvorio.exercise.common;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.cyvorio.rc.commons.dialog.ContentFragment;

public class SceneJumper {
    /**
     * Host that resolves scene names; set once in the constructor and used by every method.
     */
    FragmentHost host;

    public SceneJumper(FragmentHost host) {
        this.host = host;
    }

    /**
     * A true flag opens scene 2 without a level type; false opens scene 4 and is the only branch
     * here that stores params_exercise_level_type.
     */
    public void openPlayByFlag(String courseSectionId, boolean flag, int levelType,
                               int subjectType, String from, ContentFragment.Callback2 callback) {
        Bundle bundle = new Bundle();
        if (flag) {
            bundle.putInt("bundle_args_scene", 2);
        } else {
            bundle.putInt("bundle_args_scene", 4);
            bundle.putInt("params_exercise_level_type", levelType);
        }
        bundle.putString("bundle_args_from", from);
        bundle.putInt("bundle_args_subject_type", subjectType);
        bundle.putString("bundle_args_course_section_id", courseSectionId);
        try {
            this.host.openScene("mainPlay", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openPlayByFlag, the caller picks the scene number, and the level type is always
     * stored.
     */
    public void openPlayWithScene(int scene, String courseSectionId, int levelType,
                                  int subjectType, String from, ContentFragment.Callback2 callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_scene", scene);
        bundle.putString("bundle_args_from", from);
        bundle.putInt("params_exercise_level_type", levelType);
        bundle.putInt("bundle_args_subject_type", subjectType);
        bundle.putString("bundle_args_course_section_id", courseSectionId);
        try {
            this.host.openScene("mainPlay", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without opening anything when the host has no base fragment or that fragment has no
     * activity. A null bundle is replaced with a new one; otherwise the caller's own bundle is
     * written into, so its scene and from keys are overwritten with the given scene and the PK
     * origin tag.
     */
    public void openPlayFromPk(int scene, Bundle bundle) {
        if (this.host.getBaseFragment() == null) {
            return;
        }
        if (this.host.getBaseFragment().getActivity() == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt("bundle_args_scene", scene);
        bundle.putString("bundle_args_from", "params_from_exercise_pk");
        try {
            this.host.openScene("mainPlay", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same bundle as openPlayWithScene with the scene fixed at 9; openPlayScene12 below does the
     * same with 12.
     */
    public void openPlayScene9(String courseSectionId, int levelType, int subjectType,
                               String from, ContentFragment.Callback2 callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_scene", 9);
        bundle.putString("bundle_args_from", from);
        bundle.putInt("params_exercise_level_type", levelType);
        bundle.putInt("bundle_args_subject_type", subjectType);
        bundle.putString("bundle_args_course_section_id", courseSectionId);
        try {
            this.host.openScene("mainPlay", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openPlayScene12(String courseSectionId, int levelType, int subjectType,
                                String from, ContentFragment.Callback2 callback) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_scene", 12);
        bundle.putString("bundle_args_from", from);
        bundle.putInt("params_exercise_level_type", levelType);
        bundle.putInt("bundle_args_subject_type", subjectType);
        bundle.putString("bundle_args_course_section_id", courseSectionId);
        try {
            this.host.openScene("mainPlay", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bundle is passed as given; this method adds no keys.
     */
    public void openWeb(Bundle bundle) {
        try {
            this.host.openScene("web", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No arguments are sent: the bundle passed to openScene is null.
     */
    public void openVipCenter() {
        try {
            this.host.openScene("vipCenter", null);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openStudyCardPayment(Bundle bundle) {
        try {
            host.openScene("studyCardPaymentFragment", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void openCorrectNotebookHome(Bundle bundle){
        try {
            host.openScene("correctNotebookHomeFragment", bundle);
        } catch (FragmentNotFoundException e) {
            e.printStackTrace();
        }
    }
}
