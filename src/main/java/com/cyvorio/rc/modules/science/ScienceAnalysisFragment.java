/*
 * Shows the analysis of one science question. onCreateImpl reads the question id and map id from
 * the arguments. Once the view exists, the map id themes the background and six result-frame
 * images, and a load starts: onProcess builds the GET for the question id and onGet receives the
 * result. The received analysis fills the text views and image and is kept so the story button can
 * open its web page, while the back button closes the fragment. Both buttons share one click
 * handler that plays a click sound first.
 */
package com.cyvorio.rc.modules.science;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.QuestionAnalysis;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.idiom.IdiomMapFragment2;
import com.cyvorio.rc.modules.idiom.IdiomMapFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;

public class ScienceAnalysisFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    /**
     * Set in onCreateImpl and read by onProcess, so the arguments must carry it before the load
     * starts; a missing key leaves it null.
     */
    private String questionId;

    private String mapId;

    @AttachViewId(R.id.iv_bg)
    private ImageView mBgImage;
    @AttachViewId(R.id.tv_question)
    private TextView mQuestionText;
    @AttachViewId(R.id.tv_right_answer)
    private TextView mRightAnswerText;
    @AttachViewId(R.id.tv_analysis)
    private TextView mAnalysisText;
    @AttachViewId(R.id.iv_analysis)
    private ImageView mAnalysisImage;
    @AttachViewId(R.id.btn_story)
    private Button mStoryButton;
    @AttachViewId(R.id.btn_back)
    private ImageView mBackButton;

    /**
     * Last analysis delivered by onGet; it stays null until then, so a story tap before the data
     * arrives only plays the sound.
     */
    private QuestionAnalysis mQuestion;

    @AttachViewId(R.id.iv_result_left_top)
    private ImageView mVisionBgTopLeft;
    @AttachViewId(R.id.iv_result_right_top)
    private ImageView mVisionBgTopRight;
    @AttachViewId(R.id.iv_result_left_middle)
    private ImageView mVisionBgMiddleLeft;
    @AttachViewId(R.id.iv_result_right_middle)
    private ImageView mVisionBgMiddleRight;
    @AttachViewId(R.id.iv_result_left_bottom)
    private ImageView mVisionBgBottomLeft;
    @AttachViewId(R.id.iv_result_right_bottom)
    private ImageView mVisionBgBottomRight;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        // getArguments() is used without a null check, so this fragment must be created with
        // arguments.
        questionId = getArguments().getString("bundle_args_science_question_id");
        mapId = getArguments().getString("bundle_args_science_map_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_science_analysis, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Runs here rather than in onCreateImpl because it writes into the image views.
        loadBackgrounds(mapId);
        // Starts the load cycle that ends in onProcess and then onGet.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        // Only the back button gets a listener here; the story button is wired in showQuestion,
        // after data arrives.
        mBackButton.setOnClickListener(this);
    }

    /**
     * Every path comes from a ScienceTheme built on the map id. The main background falls back to
     * the science_plant_bg drawable, while the six frame images pass 0 instead of a placeholder.
     */
    private void loadBackgrounds(String mapId) {
        ScienceTheme theme = new ScienceTheme(mapId);
        String itemResult = theme.getImagePath("science_detail_bg.png");
        ImageLoader.getInstance().loadImage(itemResult, mBgImage, R.drawable.science_plant_bg);
        String visionBgTopLeft = theme.getImagePath("science_result_bgTopLeft.png");
        String visionBgTopRight = theme.getImagePath("science_result_bgTopRight.png");
        String visionBgMiddleLeft = theme.getImagePath("science_result_bgMiddleLeft.png");
        String visionBgMiddleRight = theme.getImagePath("science_result_bgMiddleRight.png");
        String visionBgBottomLeft = theme.getImagePath("science_result_bgBottomLeft.png");
        String visionBgBottomRight = theme.getImagePath("science_result_bgBottomRight.png");
        ImageLoader.getInstance().loadImage(visionBgTopLeft, mVisionBgTopLeft, 0);
        ImageLoader.getInstance().loadImage(visionBgTopRight, mVisionBgTopRight, 0);
        ImageLoader.getInstance().loadImage(visionBgMiddleLeft, mVisionBgMiddleLeft, 0);
        ImageLoader.getInstance().loadImage(visionBgMiddleRight, mVisionBgMiddleRight, 0);
        ImageLoader.getInstance().loadImage(visionBgBottomLeft, mVisionBgBottomLeft, 0);
        ImageLoader.getInstance().loadImage(visionBgBottomRight, mVisionBgBottomRight, 0);
    }

    @Override
    public DataResponse onProcess(int action, int updateType, Object... objects) {
        // The URL depends only on questionId, so every load fetches the same question.
        String url = ApiUrls.getQuestionAnalysisUrl(questionId);
        return new RequestBuilder<QuestionAnalysis>().get(url, new QuestionAnalysis(), -1);
    }

    @Override
    public void onGet(int action, int updateType, DataResponse dataResponse, Object... objects) {
        super.onGet(action, updateType, dataResponse, objects);
        // A null response or a response of another type leaves both the views and mQuestion
        // unchanged.
        if (dataResponse instanceof QuestionAnalysis) {
            mQuestion = (QuestionAnalysis) dataResponse;
            showQuestion((QuestionAnalysis) dataResponse);
        }
    }

    private void showQuestion(QuestionAnalysis questionAnalysis) {
        mQuestionText.setText(questionAnalysis.question);
        // the answer text starts with a two-character prefix that is not shown
        if (questionAnalysis.rightAnswer != null && questionAnalysis.rightAnswer.length() > 2) {
            // For example, "A.Water" has length 7, and substring(2, 7) gives "Water". A value of
            // two characters or fewer leaves the view's text as it was.
            mRightAnswerText.setText(questionAnalysis.rightAnswer.substring(2, questionAnalysis.rightAnswer.length()));
        }
        mAnalysisText.setText(questionAnalysis.text);
        ImageLoader.getInstance().loadImage(questionAnalysis.imageUrl, mAnalysisImage, 0);
        // The listener is attached only after the analysis is shown, so the story button is inert
        // before the first successful load.
        mStoryButton.setOnClickListener(this);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns the two idiom map fragment classes to the base fragment through an unchecked
        // array cast.
        Class<?>[] result = {IdiomMapFragment.class, IdiomMapFragment2.class};
        return (Class<? extends BaseFragment<?>>[]) result;
    }

    @Override
    public void onClick(View view) {
        // The sound plays for every click, including a story tap that opens nothing.
        this.getUIFragmentHelper().playMusic("music/science/science_click.mp3", false);
        switch (view.getId()) {
            case R.id.btn_story:
                // Needs both a loaded analysis and a non-empty webUrl; otherwise the click does
                // nothing beyond the sound.
                if (mQuestion != null && !TextUtils.isEmpty(mQuestion.webUrl)) {
                    AnalyticsUtils.trackEventName("b_science_level_mission_analyze_story");
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "星光学堂");
                    bundle.putString("weburl", mQuestion.webUrl);
                    this.getUIFragmentHelper().openWebPage(bundle);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
