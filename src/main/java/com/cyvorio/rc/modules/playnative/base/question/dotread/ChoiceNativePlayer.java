/*
 * A RelativeLayout that turns each Question's JSON into a PageInfo and shows it as a
 * DotReadPageFragment in a pager, and drives the shared DotReadPlayer through them. Swiping starts
 * disabled, so progress comes from PlaySourceEvent messages received over EventBus. Each audio
 * event for a valid index submits through the owning PlayFragment, moves the pager and queues that
 * page's segment. An index past the last page ends guided play and unlocks swiping. The
 * constructor registers on EventBus, while reset() or detaching unregisters and releases the
 * player. Most AnswerableQuestion methods return fixed values or do nothing.
 */
package com.cyvorio.rc.modules.playnative.base.question.dotread;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model2.PageInfo;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.commons.player.question.AnswerableQuestion;
import com.cyvorio.rc.modules.playnative.base.PlayFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ForbidSlideViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows dot-read pages in a pager and plays their audio page by page.
 */

public class ChoiceNativePlayer extends RelativeLayout implements AnswerableQuestion{
    private ForbidSlideViewPager pager;
    private TextView progressText;
    private ImageView playButton;
    private BaseFragmentPagerAdapter<DotReadPageFragment> pagerAdapter;
    private int pageCount;
    private DotReadPlayer player;
    private PlayFragment fragment;
    /**
     * Reads player.paused before togglePlayPause, so the icon matches the state after the toggle:
     * a playing player gets the play icon as it pauses.
     */
    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!player.paused){
                playButton.setImageResource(R.drawable.ic_preview_play);
            }else{
                playButton.setImageResource(R.drawable.ic_preview_pause);
            }
            player.togglePlayPause();
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            progressText.setText((position+1)+"/"+pageCount);
            if(player.isPlaying()){
                player.stop();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Handles progress events from the player or from a category pick; only FROM_PLAY_AUDIO
     * changes playback state.
     */
    @Subscribe
    public void changePageEvent(PlaySourceEvent event){
        if(event.source== PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO){
            // Valid indexes run 0 to count-1: with 4 pages, index 3 still advances while index 4
            // takes the end branch.
            if(event.index<=  pager.getAdapter().getCount()-1){
                player.setPlayIndex(event.index);
                fragment.submitAndAdvance();
                // The segment is posted after setCurrentItem, so the stop in onPageSelected cannot
                // cut off the new page's audio.
                pager.setCurrentItem(event.index);
                player.postPlayEvent(new DotReadPlayer.PlaySegment(event.index,1));
            }else{
                // Past the last page: hides the play button, lets the user swipe freely, returns
                // the player to mode 0, clears songLoaded and shows the completion toast.
                playButton.setVisibility(GONE);
                pager.setScrollable(true);
                fragment.refreshNextButton();
                player.setMode(0);
                player.songLoaded=false;
                showContinueToast();
            }
        }else if(event.source==PlaySourceEvent.PlaySource.FROM_CATEGARY){
            // A category event only moves the pager; onPageSelected still stops any audio playing.
            pager.setCurrentItem(event.index);
        }
    }
    public ChoiceNativePlayer(Context context, PlayFragment basePlayFragment) {
        super(context);
        // Registration happens here, before any pages exist, so events arriving before setPages
        // find an empty adapter.
        EventBus.getDefault().register(this);
        player= DotReadPlayer.getInstance(getContext());
        player.setMode(0);
        // fragment must be assigned before initViews, which uses its child fragment manager for
        // the page adapter.
        fragment = basePlayFragment;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_listen_text_question_views,this);
        pager = (ForbidSlideViewPager) findViewById(R.id.vp_dotread);
        progressText = (TextView) findViewById(R.id.tv_progress);
        playButton = (ImageView) findViewById(R.id.iv_play);
        pagerAdapter = new BaseFragmentPagerAdapter<>(fragment.getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(pageChangeListener);
        // Swiping stays off until the last page's audio completes, which keeps the pager in step
        // with the player's index.
        pager.setScrollable(false);
        playButton.setOnClickListener(playClickListener);
    }

    @Override
    public CYSinglePageView.CoreTextBuilder getBuilder() {
        return null;
    }

    @Override
    public View createView(Object question) {
        return null;
    }

    @Override
    public void attachView(View questionView) {

    }

    @Override
    public boolean isAnswered() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean validate() {
        return false;
    }

    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public void setResult(String result, boolean correct) {

    }

    @Override
    public void reset() {
        // Same teardown as onDetachedFromWindow; the null check lets both run without releasing
        // the player twice.
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void setIndexChangeListener(OnIndexChangeListener l) {

    }

    @Override
    public void setNextClickListener(OnNextClickListener l) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void showQuestion(int type) {
        // Switches the player to mode 1 and uses type as the segment index to play.
        player.setMode(1);
        player.postPlayEvent(new DotReadPlayer.PlaySegment(type, 1));
    }
    public View setPages(List<Question> dataInfos){
        // pageCount feeds the counter in onPageSelected; the homework type doubles as the starting
        // page, e.g. type 0 starts on page 1 and shows "1/n".
        pageCount = dataInfos.size();
        progressText.setText((fragment.getHomeworkType()+1)+"/"+dataInfos.size());
        List<DotReadPageFragment> fragments = new ArrayList<>();
        for(int i=0;i<dataInfos.size();i++){
            Bundle pageArgs = new Bundle();
            PageInfo pageInfo = new PageInfo();
            try {
                pageInfo.parse(new JSONObject(dataInfos.get(i).question));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pageInfo.pageIndex = i;
            pageArgs.putSerializable("intent_dotread_pageinfo",pageInfo);
            DotReadPageFragment pageFragment = BaseFragment.newFragment(fragment.getActivity(),DotReadPageFragment.class);
            pageFragment.setAnimationType(AnimationType.ANIM_NONE);
            pageFragment.setArguments(pageArgs);
            fragments.add(pageFragment);
        }
        pagerAdapter.setItems(fragments);
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(fragment.getHomeworkType());
        return this;
    }

    private void showContinueToast(){
        // Builds a long toast from a custom layout whose text comes from an HTML string resource.
        Toast continueReadOverToast = new Toast(getContext());
        View view = inflate(getContext(), R.layout.layout_continue_read_over, null);
        ((TextView)view.findViewById(R.id.tv_desc)).setText(Html.fromHtml(fragment.getString(R.string.continue_read_over)));
        continueReadOverToast.setView(view);
        continueReadOverToast.setDuration(Toast.LENGTH_LONG);
        continueReadOverToast.show();
    }
}
