/*
 * Shows an incoming challenge notice and lets the user accept it or close it. onCreateView finds
 * the views, and bindData then fills them from the notice, so bindData only works after the views
 * exist. On accept, the click handler looks up the user's own class in the local database by the
 * notice's classId and opens SelectPartnerFragment with that class and an opponent built from the
 * notice. Each way out reports to the dismiss listener: 0 for accepting, 1 for the close button or
 * the back key.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.modules.classpk.SelectPartnerFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ReceiveChallengeDialog extends BaseDialog{

    private ImageView titleImage;
    private TextView hintText;
    private ImageView oppositeHeadImage;
    private TextView oppositeNameText;
    private TextView oppositeSchoolText;

    private DialogDismissListener callback;

    /**
     * Holds the notice set by bindData; the accept branch and buildOppositeInfo both read their
     * ids and names from it.
     */
    private AppConfig.PkInviteNotice challengeInfo;
    private View sunshineView;
    private ImageView topImage;

    @Override
    public View onCreateView() {
        FrameLayout containerLayout = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_receive_block, null);
        
        sunshineView = (ImageView) containerLayout.findViewById(R.id.dialog_sunshine_img);
        // The loaded rotation is given a linear interpolator so the sunshine image turns at a
        // constant rate instead of easing in and out.
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivityIn(), R.anim.anim_rotate);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        sunshineView.startAnimation(fadeInAnimation);

        containerLayout.findViewById(R.id.dialog_receive_close).setOnClickListener(clickListener);
        containerLayout.findViewById(R.id.select_partner_to_block).setOnClickListener(clickListener);
        topImage = (ImageView) containerLayout.findViewById(R.id.dialog_top_img);
        titleImage = (ImageView) containerLayout.findViewById(R.id.dialog_title_img);
        hintText = (TextView) containerLayout.findViewById(R.id.dialog_receive_hint);
        oppositeHeadImage  = (ImageView) containerLayout.
                findViewById(R.id.opposite_class_headphoto_img);
        oppositeNameText  = (TextView) containerLayout.
                findViewById(R.id.opposite_class_name_text);
        oppositeSchoolText  = (TextView) containerLayout.
                findViewById(R.id.opposite_school_text);
        
        return containerLayout;
    }

    /**
     * A null notice leaves the layout's own images and texts unchanged. inviteType 0 gets the
     * received-challenge artwork and hint, and any other value gets the challenge artwork. A null
     * name, school or photo keeps whatever the view already shows.
     */
    public void bindData(AppConfig.PkInviteNotice notice) {
        challengeInfo = notice;
        
        if (challengeInfo != null) {
            if (challengeInfo.inviteType == 0) {
                topImage.setImageResource(R.drawable.dialog_top_receive);
                titleImage.setImageResource(R.drawable.dialog_title_receive);
                hintText.setText("有其他班群向你发起了挑战");
            } else {
                topImage.setImageResource(R.drawable.dialog_top_challenge);
                titleImage.setImageResource(R.drawable.dialog_title_challenge);
                hintText.setText("同学们都在等你排兵布阵击败对手");
            }
            if (challengeInfo.headPhoto != null) {
                ImageLoader.getInstance().loadImage(challengeInfo.headPhoto, oppositeHeadImage, R.drawable.default_class_headphoto);
            }
            if (challengeInfo.className != null) {
                oppositeNameText.setText(challengeInfo.className);
            }
            if (challengeInfo.schoolName != null) {
                oppositeSchoolText.setText(challengeInfo.schoolName);
            }
        }
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.select_partner_to_block:
                    Bundle args = new Bundle();
                    // If no local row matches the notice's classId, the click does nothing and the
                    // dialog stays open.
                    ClassInfo classInfo = findClassInfo(challengeInfo.classId);
                    if (classInfo != null) {
                        // The fragment gets a fixed value under positive_or_negative, the local
                        // class row, and the opponent built from the notice.
                        args.putInt("positive_or_negative", 11);
                        args.putSerializable("class_info", classInfo);
                        args.putSerializable("opposite_class_info", buildOppositeInfo());
                        SelectPartnerFragment fragment = (SelectPartnerFragment)
                                Fragment.instantiate(getActivityIn(), SelectPartnerFragment.class.getName(), args);
                        showFragment(fragment);

                        AnalyticsUtils.trackEventName("b_class_fight_choose_2");

                        // Dismisses only after the partner screen is shown, then reports 0 so the
                        // listener can tell an accept from a close.
                        dismiss();

                        if (callback != null) {
                            callback.onDismiss(ReceiveChallengeDialog.this, 0);
                        }
                    }
                    break;
                // Closing reports 1, the same code the back key sends.
                case R.id.dialog_receive_close:
                    dismiss();

                    if (callback != null) {
                        callback.onDismiss(ReceiveChallengeDialog.this, 1);
                    }
                    break;
            }
        }
    };

    public void setCallback(DialogDismissListener callback) {
        this.callback = callback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports 1 as a close and then passes the event to the base class for its
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callback != null) {
                callback.onDismiss(this, 1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queries the local class table on the classid column and returns the first row, or null when
     * the query gives null or no rows.
     */
    private ClassInfo findClassInfo(String classId) {
        List<ClassInfo> classInfos = DataBaseManager.getInstance().getDao(ClassDao.class).query("classid = ?", new String[]{classId}, null);
        if (classInfos != null && !classInfos.isEmpty()) {
            return classInfos.get(0);
        } else {
            return null;
        }
    }

    private com.cyvorio.rc.base.bean.ClassInfo buildOppositeInfo() {
        com.cyvorio.rc.base.bean.ClassInfo classInfo = new com.cyvorio.rc.base.bean.ClassInfo();
        // The opponent's id comes from pkClassId, because classId in the notice names the user's
        // own class used by findClassInfo; pkId is carried along so the partner screen receives
        // the PK this notice belongs to.
        classInfo.classId = challengeInfo.pkClassId;
        classInfo.className = challengeInfo.className;
        classInfo.headPhoto = challengeInfo.headPhoto;
        classInfo.schoolName = challengeInfo.schoolName;
        classInfo.pkId = challengeInfo.pkId;
        return classInfo;
    }
}
