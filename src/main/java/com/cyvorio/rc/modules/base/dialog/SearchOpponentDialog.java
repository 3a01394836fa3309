/*
 * Finds an opponent class for the user's class and then starts a PK against it, in two steps
 * chosen by the action number. The number passed to loadData picks the request that onProcess
 * builds and the branch that onGet or onFail takes. Action 1 runs when the view is created and
 * again from the retry button: onGet stores the result in matchInfo and switches the panel between
 * the matched and the empty state, and each state rebinds the action button. Action 2 posts the
 * own class, the student ids and the matched class id, attaches the returned pkId to matchInfo,
 * dismisses, and hands matchInfo to the listener.
 */
package com.cyvorio.rc.modules.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.ClassInfo;
import com.cyvorio.rc.base.bean.PkIdResult;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that matches the user's class against an opponent (action 1) and launches the PK (action
 * 2). Matching starts when the dialog is shown, so the class info is set before.
 */
public class SearchOpponentDialog extends BaseDialog{
    /**
     * Null until the first successful match; action 2 reads its classId, and its onGet writes the
     * new pkId into it.
     */
    private ClassInfo matchInfo;
    private com.cyvorio.rc.base.database.model.ClassInfo myClassInfo;
    /**
     * Joined into a comma list for the challenge request; a null or empty list sends null.
     */
    private List<PkRankInfo.MemberRank> students;

    private ImageView oppositeHeadImage;

    private TextView oppositeNameText;
    private TextView oppositeSchoolText;

    private View emptyHintView;

    private TextView actionButton;

    private TextView remainCountText;

    private OnChallengeStartedListener challengeListener;

    public void setClassInfo(com.cyvorio.rc.base.database.model.ClassInfo classInfo) {
        myClassInfo = classInfo;
    }

    public void setStudents(List<PkRankInfo.MemberRank> students) {
        this.students = students;
    }

    @Override
    public View onCreateView() {
        FrameLayout containerLayout = (FrameLayout) View.inflate(getActivityIn(), R.layout.dialog_layout_seach_opposite, null);

        containerLayout.findViewById(R.id.dialog_search_oppsite_close).setOnClickListener(closeListener);

        remainCountText = (TextView) containerLayout.findViewById(R.id.remain_count_text);
        oppositeHeadImage  = (ImageView) containerLayout.
                findViewById(R.id.opposite_class_headphoto_img);

        oppositeNameText  = (TextView) containerLayout.
                findViewById(R.id.opposite_class_name_text);

        oppositeSchoolText  = (TextView) containerLayout.
                findViewById(R.id.opposite_school_text);

        actionButton = (TextView) containerLayout.
                findViewById(R.id.block_opposite_or_search_again);

        emptyHintView = containerLayout.findViewById(R.id.empty_hint_text);

        return containerLayout;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // the match starts once the dialog is shown: an answer that comes before is not delivered
        loadData(1, 0);
    }

    /**
     * Fills the panel from matchInfo and turns the action button into the challenge button,
     * replacing whichever listener the empty state set.
     */
    private void showMatchedOpponent() {
        if (matchInfo.headPhoto != null) {
            ImageLoader.getInstance().loadImage(matchInfo.headPhoto, oppositeHeadImage, R.drawable.default_class_headphoto);
        }

        emptyHintView.setVisibility(View.GONE);

        oppositeNameText.setVisibility(View.VISIBLE);
        if (matchInfo.className != null) {
            oppositeNameText.setText(matchInfo.className);
        }

        oppositeSchoolText.setVisibility(View.VISIBLE);
        if (matchInfo.schoolName != null) {
            oppositeSchoolText.setText(matchInfo.schoolName);
        }

        actionButton.setText("挑战对手");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEventName("b_class_fight_launch_start");

                loadData(2, 0);
            }
        });
    }

    /**
     * Shows the empty artwork and hint, hides the name and school, and turns the action button
     * into a retry that runs the match again.
     */
    private void showNoOpponent() {
        oppositeHeadImage.setImageResource(R.drawable.search_opposite_empty);

        oppositeNameText.setVisibility(View.GONE);

        oppositeSchoolText.setVisibility(View.GONE);
        emptyHintView.setVisibility(View.VISIBLE);

        actionButton.setText("重新匹配对手");
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackEventName("b_class_fight_launch_change");

                loadData(1, 0);
            }
        });
    }

    @Override
    public DataResponse onProcess(int action, int loadWordCnt, Object... objects) {
        // With no class info set, action 1 skips this branch and falls through to the base
        // implementation.
        if (action == 1 && myClassInfo != null) {  // 匹配对手
            String url = ApiUrls.getMatchClassUrl(myClassInfo.classId);
            return new RequestBuilder<ClassInfo>().get(url, new ClassInfo(), -1);
        }

        if (action == 2) { // 发起挑战
            String studentIds = null;
            if (students != null && !students.isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                for (PkRankInfo.MemberRank memberRank : students) {
                    if (memberRank.studentId != null) {
                        buffer.append(memberRank.studentId).append(",");
                    }
                }

                // Drops the trailing comma, e.g. "a,b," becomes "a,b". If no student has an id,
                // the value stays null.
                if (buffer.length() > 0) {
                    studentIds = buffer.subSequence(0, buffer.lastIndexOf(",")).toString();
                }
            }

            // If building the JSON throws, the trace is printed and the request falls through to
            // the base implementation.
            try {
                JSONObject param = ApiUrls.buildCommonParams();
                param.put("classId", myClassInfo.classId);
                param.put("students", studentIds);
                // The opponent's id comes from the last match, so a challenge is only sent after
                // action 1 has filled matchInfo.
                param.put("pkClassId", matchInfo.classId);

                return new RequestBuilder<PkIdResult>().post(ApiUrls.getInitiateChallengeUrl(), null, param.toString(), new PkIdResult());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return super.onProcess(action, loadWordCnt, objects);
    }

    @Override
    public void onGet(int action, int loadWordCnt, DataResponse jsonResponse, Object... params) {
        super.onGet(action, loadWordCnt, jsonResponse);
        if (action == 1) {
            matchInfo = (ClassInfo) jsonResponse;

            // leftTimes is shown as the count of matches left. A null or empty classId means the
            // server found no opponent, so the empty state is shown.
            remainCountText.setText(""+matchInfo.leftTimes);
            if (!TextUtils.isEmpty(matchInfo.classId)) {
                showMatchedOpponent();
            } else {
                showNoOpponent();
            }
        }

        if (action == 2) {
            PkIdResult result = (PkIdResult) jsonResponse;
            // The new pkId is stored on the matched class, so the listener gets the opponent and
            // the PK id in one object.
            matchInfo.pkId = result.pkId;

            ToastUtil.showToast(getActivity(), "战斗的号角已经吹响，同学们赶快去挑战吧！");

            dismiss();

            if (challengeListener != null) {
                challengeListener.onChallengeStarted(matchInfo);
            }
        }
    }

    @Override
    public void onFail(int action, int loadWordCnt, DataResponse jsonResponse, Object... params) {
        super.onFail(action, loadWordCnt, jsonResponse);

        // Shows the content again before handling the error, so the panel stays usable after a
        // failed request.
        showContent();

        // 服务器标记今日匹配机会用完
        if (jsonResponse.getRawResult().equals("20036")) {
            remainCountText.setText("0");
            showNoOpponent();
        }

        // A toast follows every failure, including code 20036 after the empty state has been
        // shown.
        String errorHint = ErrorCodeMapper.getInstance().getErrorHint(
                jsonResponse.getRawResult(), jsonResponse.getErrorDescription());

        ToastUtil.showToast(getActivity(), errorHint);
    }

    /**
     * Closing only dismisses; unlike a successful challenge, it calls no listener.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.dialog_search_oppsite_close:
                    dismiss();
                    break;
            }
        }
    };

    public void setChallengeListener(OnChallengeStartedListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    /**
     * Called once for each successful challenge, after the dialog is dismissed, with the matched
     * class including its pkId.
     */
    public interface OnChallengeStartedListener {
        void onChallengeStarted(ClassInfo info);
    }
}
