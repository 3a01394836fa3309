/*
 * Invitation dialog for joining a class PK, filled from an AppConfig.PkClassNotice through
 * setData. On join, it looks up the local ClassInfo for the notice's class, builds a PkHistoryItem
 * from both, and opens ClassPkDetailFragment with it; closing or pressing back skips that step.
 * Each exit reports to the DialogDismissListener with a code: 0 after join, 1 after the close
 * button or the back key.
 */
package com.cyvorio.rc.modules.base.dialog;

import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.AppConfig;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.modules.classpk.ClassPkDetailFragment;
import com.cyvorio.rc.student.pk.R;

public class JoinBlockDialog extends BaseDialog {

    /**
     * Optional; every call through it is null-checked.
     */
    private DialogDismissListener listener;

    private ImageView headPhotoImg;
    private TextView classNameText;
    private TextView schoolNameText;

    /**
     * Set by setData and read by the join handler, so setData must run before the join button is
     * tapped.
     */
    private AppConfig.PkClassNotice classInfo;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_close_btn:
                    dismiss();
                    if (listener != null) {
                        listener.onDismiss(JoinBlockDialog.this, 1);
                    }
                    break;
                case R.id.join_block_btn:
                    // If no local class record matches, no fragment opens, but the dialog still
                    // dismisses and reports 0.
                    ClassInfo classInfo1 = DataBaseManager.getInstance().getDao(ClassDao.class)
                            .findByClassId(classInfo.classId);
                    if (classInfo1 != null) {
                        // type is fixed at 0. The identity fields (studentId, school, userName)
                        // come from the local class record, and rank and the display fields come
                        // from the notice.
                        PkHistory.PkHistoryItem pkItem = new PkHistory.PkHistoryItem();
                        pkItem.noticeId = classInfo.noticeId;
                        pkItem.type = 0;
                        pkItem.classId = classInfo.classId;
                        pkItem.studentId = classInfo1.studentId;
                        pkItem.school = classInfo1.school;
                        pkItem.userName = classInfo1.userName;
                        pkItem.rank = classInfo.rank;
                        pkItem.className = classInfo.className;
                        pkItem.schoolName = classInfo.schoolName;
                        pkItem.headPhoto = classInfo.headPhoto;

                        Bundle bundle = new Bundle();
                        // The item is passed to the fragment under the key "bundle_pkiteminfo".
                        bundle.putSerializable("bundle_pkiteminfo", pkItem);

                        ClassPkDetailFragment classPkDetailFragment = (ClassPkDetailFragment) Fragment.instantiate(getActivityIn(), ClassPkDetailFragment.class.getName(), bundle);
                        // The fragment is shown before this dialog dismisses, and the listener is
                        // told last.
                        showFragment(classPkDetailFragment);
                    }
                    dismiss();
                    if (listener != null) {
                        listener.onDismiss(JoinBlockDialog.this, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ignores null and the instance it already holds, using a reference check, so a different
     * object with equal content still refreshes the views. It writes to views created in
     * onCreateView, so call it after that. Each null field leaves its view untouched.
     */
    public void setData(AppConfig.PkClassNotice classInfo) {
        if (classInfo != null && this.classInfo != classInfo) {
            this.classInfo = classInfo;
            if (this.classInfo.headPhoto != null) {
                ImageLoader.getInstance().loadImage(classInfo.headPhoto, headPhotoImg,
                        R.drawable.default_class_headphoto);
            }
            if (this.classInfo.className != null) {
                classNameText.setText(classInfo.className);
            }
            if (this.classInfo.schoolName != null) {
                schoolNameText.setText(classInfo.schoolName);
            }
        }
    }

    @Override
    public View onCreateView() {
        // The close and join buttons share one click listener that branches on the view id.
        FrameLayout contentView = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_join_block, null);
        contentView.findViewById(R.id.dialog_close_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.join_block_btn).setOnClickListener(clickListener);
        headPhotoImg = (ImageView) contentView.findViewById(R.id.opposite_class_headphoto_img);
        classNameText = (TextView) contentView.findViewById(R.id.opposite_class_name_text);
        schoolNameText = (TextView) contentView.findViewById(R.id.opposite_school_text);
        return contentView;
    }


    public void setListener(DialogDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports code 1 but still returns the base result, so the default back handling runs
        // too.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (listener != null) {
                listener.onDismiss(this, 1);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
