/*
 * The result page shown after a graded-reading task. onViewCreatedImpl reads SKIP_FROM_TYPE and
 * the SectionResultInfo from the arguments and sets the title, star count and reward line. It
 * shows the analyse, report and share buttons only when the result has the data each one needs. A
 * click opens the answer analysis or a web page, or closes the page, and a share-success broadcast
 * opens the reward address. finish asks for a refresh of the book just read before it calls
 * notifyCancel; getFriendsTags names GradedTaskFragment.
 */
package com.cyvorio.rc.modules.graded;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.ExperienceMissionInfo;
import com.cyvorio.rc.base.bean.SectionResultInfo;
import com.cyvorio.rc.modules.playnative.base.NativeResultFragment;
import com.cyvorio.rc.modules.reading.ReadingAnalyseFragment;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * 分级阅读结果：SKIP_FROM_TYPE 为 1 读完一本书，2 读后答题，3 升级考试
 */
public class GradedTaskResultFragment extends NativeResultFragment implements View.OnClickListener {

    @AttachViewId(R.id.tv_title)
    TextView titleText;
    @AttachViewId(R.id.tv_star_count)
    TextView starCountText;
    @AttachViewId(R.id.tv_award)
    TextView awardText;
    @AttachViewId(R.id.tv_analyse)
    TextView analyseButton;
    @AttachViewId(R.id.tv_report)
    TextView reportButton;
    @AttachViewId(R.id.tv_share)
    TextView shareButton;
    @AttachViewId(R.id.tv_close)
    TextView closeButton;

    /**
     * Null when the argument is missing. In that case every button that reads it is hidden, so
     * onClick dereferences it only when it is set.
     */
    private SectionResultInfo resultInfo;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.layout_graded_task_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        int fromType = getArguments().getInt("SKIP_FROM_TYPE");
        resultInfo = (SectionResultInfo) getArguments().getSerializable("params_result_info");
        // Only type 3 gets a pass or fail title, and a missing result under type 3 reads as not
        // passed. Types 1, 2 and any other value read "阅读完成".
        if (fromType == 3) {
            titleText.setText(resultInfo != null && resultInfo.isPass ? "升级考试通过" : "升级考试未通过");
        } else {
            titleText.setText("阅读完成");
        }
        if (resultInfo != null) {
            starCountText.setText(resultInfo.stars + "颗星星");
            // A finishAward overrides the default values. With finishAward null, defaultCoin 10
            // and defaultIntegral 5, the line reads "金币+10  积分+5".
            int coin = resultInfo.finishAward != null ? resultInfo.finishAward.coin : resultInfo.defaultCoin;
            int integral = resultInfo.finishAward != null ? resultInfo.finishAward.integral : resultInfo.defaultIntegral;
            awardText.setText("金币+" + coin + "  积分+" + integral);
            // Answers can be reviewed only after a quiz, which carries its questions.
            boolean hasQuestions = resultInfo.upgradeExam != null && resultInfo.upgradeExam.questions2 != null
                    && !resultInfo.upgradeExam.questions2.isEmpty();
            analyseButton.setVisibility(hasQuestions ? View.VISIBLE : View.GONE);
            // The report and share buttons appear only when their addresses are non-empty, so
            // openWeb never gets an empty address from them.
            reportButton.setVisibility(TextUtils.isEmpty(resultInfo.evaluateResultUrl) ? View.GONE : View.VISIBLE);
            shareButton.setVisibility(TextUtils.isEmpty(resultInfo.shareUrl) ? View.GONE : View.VISIBLE);
        } else {
            // Without a result, only the close button is left.
            analyseButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        analyseButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_analyse: {
                Bundle args = new Bundle();
                // The whole result is passed, so the analysis page can read the quiz questions.
                args.putSerializable("params_result_info", resultInfo);
                ReadingAnalyseFragment fragment = BaseFragment.newFragment(getActivity(), ReadingAnalyseFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
                break;
            }
            case R.id.tv_report:
                openWeb(resultInfo.evaluateResultUrl);
                break;
            case R.id.tv_share:
                openWeb(resultInfo.shareUrl);
                break;
            // Covers the close button and any other view wired to this listener.
            default:
                finish();
                break;
        }
    }

    private void openWeb(String url) {
        Bundle args = new Bundle();
        args.putString("weburl", url);
        // The web page is opened with its address under "weburl".
        getUIFragmentHelper().openWebPage(args);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // After sharing, the web page hands over the address where the share reward is received.
        if ("action_share_success".equals(intent.getStringExtra(BroadcastActions.extraAction))) {
            openWeb(intent.getStringExtra("weburl"));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The task page shows the book's sections with their new stars.
        ExperienceMissionInfo.ReadBookItem book = (ExperienceMissionInfo.ReadBookItem) getArguments().getSerializable("params_book_info");
        if (book != null) {
            GradedNotifier.notifyRefreshTask(this, book.bookId);
        }
        notifyCancel();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        // A raw array literal is used here, which is why the unchecked warning is suppressed.
        return new Class[]{GradedTaskFragment.class};
    }
}
