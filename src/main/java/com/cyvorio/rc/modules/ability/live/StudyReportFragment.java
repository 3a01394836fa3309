/*
 * Loads a study report for one course and class and renders it. The report shows a score grade
 * image, performance and prize stars, rank text, a recommendation and a stack of study photos.
 * onCreateImpl reads class_id and course_id from the arguments. onViewCreatedImpl sets up the
 * title bar and buttons, then calls loadDefaultData. onProcess builds the GET request from the two
 * ids, and onGet stores the StudyResult in reportData and draws it. The share button only acts
 * once a report with study info has arrived.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.rc.base.bean.StudyResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

/**
 * 学习报告
 */
public class StudyReportFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Both ids stay 0 when no arguments are passed, because they are assigned only when the bundle
     * exists.
     */
    private int classId;
    private int courseId;
    /**
     * Null until onGet runs; showShareDialog checks this before building anything.
     */
    private StudyResult reportData;
    private ShareService2 shareService;

    @AttachViewId(R.id.score_rank_img)
    ImageView scoreRankImg;
    @AttachViewId(R.id.performance_layout)
    ViewGroup performanceLayout;
    @AttachViewId(R.id.prize_layout)
    ViewGroup prizeLayout;
    @AttachViewId(R.id.rank_desc)
    TextView rankDesc;
    @AttachViewId(R.id.recommand_desc)
    TextView recommandDesc;
    @AttachViewId(R.id.go_do_recommand_homework)
    TextView goHomeworkButton;
    @AttachViewId(R.id.study_img_layout)
    LinearLayout studyImgLayout;

    @AttachViewId(R.id.happy_time_tip_empty)
    private TextView happyTimeTipEmpty;

    /**
     * Both star rows use the same child id, star_layout, so each is looked up inside its own
     * section rather than from the root view.
     */
    private LinearLayout starLayout;
    private LinearLayout prizeStarLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_BAR);
        // Used only by the share callback, which picks one of its four share methods.
        shareService = (ShareService2) getActivity().getSystemService("service_share");

        Bundle bundle = getArguments();
        if (bundle != null) {
            classId = bundle.getInt("class_id");
            courseId = bundle.getInt("course_id");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_live_study_report, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.live_title_bar_color));
        getUIFragmentHelper().getTitleBar().setTitle("学习报告");
        getUIFragmentHelper().getTitleBar().setRightButton(R.drawable.icon_live_course_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_cours_reportshare");
                showShareDialog();
            }
        });
        ((TextView) prizeLayout.findViewById(R.id.title)).setText(R.string.live_course_prize);
		starLayout = (LinearLayout) performanceLayout.findViewById(R.id.star_layout);
		prizeStarLayout = (LinearLayout) prizeLayout.findViewById(R.id.star_layout);

		// The homework button sends a tab-change bundle with tabId 1 through
		// notifyFriendsDataChange and then removes all fragments. The notification goes out before
		// the removal.
		goHomeworkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsUtils.trackEventName("b_cours_homework");
				Bundle bundle = new Bundle();
				bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.tabChangeAction);
				bundle.putInt("tabId", 1);
				notifyFriendsDataChange(bundle);
				removeAllFragment();
			}
		});

        // Starts the load whose request is built in onProcess and whose result is drawn in onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int action, int command) {
        super.onPreAction(action, command);
    }

    @Override
    public DataResponse onProcess(int action, int command, Object... params) {
        // The URL is built from courseId and classId, so both must already be set in onCreateImpl
        // when the load runs.
        String url = ApiUrls.getStudyInfoUrl(courseId, classId);
        return new RequestBuilder<>().get(url, new StudyResult(), -1L);
    }

    @Override
    public void onGet(int action, int command, DataResponse result, Object... params) {
        super.onGet(action, command, result, params);
        // The cast works because onProcess passes a new StudyResult as the response object for the
        // request.
        reportData = (StudyResult) result;
        showReport();
    }

    @Override
    public void onFail(int action, int command, DataResponse error, Object... params) {
        // On failure reportData stays null, so the views keep their layout defaults and the share
        // button does nothing.
        super.onFail(action, command, error, params);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    private void showReport() {
        // A value of 1 switches every section to its empty state. The score shows the empty image
        // and both star rows are replaced by their empty placeholders. The rank and recommendation
        // show the empty texts, the recommendation in grey. The photo stack is hidden and the
        // empty tip is shown in its place.
        if (reportData.noStudyInfo == 1) {
            scoreRankImg.setImageResource(R.drawable.live_course_score_empty);
            prizeLayout.findViewById(R.id.star_empty).setVisibility(View.VISIBLE);
            prizeStarLayout.setVisibility(View.GONE);
            performanceLayout.findViewById(R.id.star_empty).setVisibility(View.VISIBLE);
            starLayout.setVisibility(View.GONE);
            rankDesc.setText(R.string.live_course_rank_desc_empty);
            recommandDesc.setText(R.string.live_course_recommand_desc_empty);
            recommandDesc.setTextColor(getResources().getColor(R.color.color_90969e));
            studyImgLayout.setVisibility(View.GONE);
			happyTimeTipEmpty.setVisibility(View.VISIBLE);
        } else {
            // Only "A+", "A" and "B" have their own images; any other score string gets the empty
            // score image.
            switch (reportData.score) {
                case "A+":
                    scoreRankImg.setImageResource(R.drawable.live_course_score_a_plus);
                    break;
                case "A":
                    scoreRankImg.setImageResource(R.drawable.live_course_score_a);
                    break;
                case "B":
                    scoreRankImg.setImageResource(R.drawable.live_course_score_b);
                    break;
                default:
                    scoreRankImg.setImageResource(R.drawable.live_course_score_empty);
                    break;
            }
            // Lights the first stars children. For example, with five child images, stars 3 lights
            // three, while stars 8 lights five because indices past the child count are skipped.
            for (int i = 0; i < reportData.stars; i++) {
                if (i < starLayout.getChildCount()) {
                    ImageView iv = (ImageView) starLayout.getChildAt(i);
                    iv.setImageResource(R.drawable.live_course_star);
                }
            }
            // Applies the same capping to the prize row, driven by prize.
            for (int i = 0; i < reportData.prize; i++) {
	            if (i < prizeStarLayout.getChildCount()) {
		            ImageView iv = (ImageView) prizeStarLayout.getChildAt(i);
		            iv.setImageResource(R.drawable.live_course_star);
	            }
            }
            // The rank is formatted into the string resource and the result is parsed as HTML, so
            // any markup in the resource is rendered around the rank.
            String rankDescString = String.format(getString(R
                    .string.live_course_rank_desc), reportData.rank);
            rankDesc.setText(Html.fromHtml(rankDescString));
            recommandDesc.setText(reportData.recommend);
			happyTimeTipEmpty.setVisibility(View.GONE);
			studyImgLayout.setVisibility(View.VISIBLE);
            // Each non-empty studyImg entry becomes a full-width ImageView with a 20dp top margin,
            // appended below the previous one. Empty entries are skipped and leave no gap.
            for (int i = 0; i < reportData.studyImg.size(); i++) {
                if (TextUtils.isEmpty(reportData.studyImg.get(i))) {
                    continue;
                }
                ImageView iv = new ImageView(getActivity());
                iv.setAdjustViewBounds(true);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtils.dip2px(20.0F), 0, 0);
                ImageLoader.getInstance().loadImage(reportData.studyImg.get(i), iv, R.drawable.back_sas_guide_hero_card);
                studyImgLayout.addView(iv, params);
            }
        }
    }

    private void showShareDialog() {
        // Sharing is skipped while no report has arrived, or when the report has no study info.
        if (reportData == null || reportData.noStudyInfo == 1) {
            return;
        }
        final ShareDialog shareDialog = (ShareDialog) BaseDialog.createCenterDialog(getActivity(), ShareDialog
                .class, DensityUtils.dip2px(10.0F));
        shareDialog.setShareListener(new ShareDialog.ShareListener() {

            @Override
            public void onShare(int shareType) {

                // Builds the share content on each tap; both url and titleUrl point to the report
                // page for this course and class.
                ShareContent shareContent = new ShareContent();
                shareContent.title = "想知道我上课的表现吗？";
                shareContent.text = "来星光课堂，开心有趣想不到~还有神秘照片哦";
                shareContent.url = ApiUrls.getShareReportUrl(courseId, classId);
                shareContent.description = "来星光课堂，开心有趣想不到~还有神秘照片哦";
                shareContent.imageUrl = "http://cdn.example/share/icon.png";
                shareContent.titleUrl = ApiUrls.getShareReportUrl(courseId, classId);
                shareContent.site = "快乐口算学生版";
                shareContent.siteUrl = "http://app.example";
                // shareType values 1 to 4 select shareToQQ, shareToQQZone, shareToWechat and
                // shareToWechatMoments. Any other value shares nothing, but the dialog is still
                // dismissed.
                if (shareType == 1) {
                    shareService.shareToQQ(getActivity(), shareContent, null);
                } else if (shareType == 2) {
                    shareService.shareToQQZone(getActivity(), shareContent, null);
                } else if (shareType == 3) {
                    shareService.shareToWechat(getActivity(), shareContent, null);
                } else if (shareType == 4) {
                    shareService.shareToWechatMoments(getActivity(), shareContent, null);
                }
                shareDialog.dismiss();
            }
        });
        shareDialog.show(this);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{MainFragment.class};
    }
}
