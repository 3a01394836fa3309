/*
 * Shows a swipeable set of question pages, one child fragment per Question from the arguments,
 * opening at the given index. It pauses the host's audio when its view is created and resumes it
 * when the fragment is destroyed. It also holds the shared audio player, stops any playback
 * whenever the user switches page, and releases the player on destroy.
 */
package com.cyvorio.rc.modules.homework;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solsabex.framework.app.adapter.BaseFragmentPagerAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.dotread.model2.PageInfo;
import com.solsabex.framework.app.fragment.AnimationType;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenTextPreviewFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * The question list and the start page index are both read from the arguments in onCreateImpl.
     * setupPages reads every entry of the list.
     */
    private List<Question> questionInfos;
    private int currentIndex;
    private ViewPager viewPager;
    private DotReadPlayer audioPlayer;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stopping on a page change keeps audio started on one question from playing under the
            // next.
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        if (getArguments() != null) {
            questionInfos = (List<Question>) getArguments().getSerializable("bundle_args_question_infos");
            currentIndex = getArguments().getInt("bundle_args_index");
        }
        audioPlayer = DotReadPlayer.getInstance(getContext());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_listen_text_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBar().setTitle("题目详情");
        viewPager = (ViewPager) view.findViewById(R.id.vvp_listen_text_preview);
        setupPages();
        // Pairs with resumeAudio in onDestroyImpl, so the host's audio is held back only while
        // this screen exists.
        getUIFragmentHelper().pauseAudio();
    }

    private void setupPages() {
        BaseFragmentPagerAdapter<ListenTextQuestionFragment> vpAdapter = new BaseFragmentPagerAdapter<>(
                getChildFragmentManager());
        ListenTextQuestionFragment fragment;
        Bundle bundle;
        List<ListenTextQuestionFragment> fragmentList = new ArrayList<ListenTextQuestionFragment>();
        // Each page gets its own Bundle carrying just its Question. The pages go to an adapter
        // built on the child fragment manager, which ties them to this fragment.
        for (int i = 0; i < questionInfos.size(); i++) {
            bundle = new Bundle();
            PageInfo pageInfo = new PageInfo();
            try {
                pageInfo.parse(new JSONObject(questionInfos.get(i).question.replaceAll("\n", "").replaceAll("\r", "")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putSerializable("bundle_args_question_info", questionInfos.get(i));
            fragment = newFragment(getContext(), ListenTextQuestionFragment.class);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimationType.ANIM_NONE);
            fragmentList.add(fragment);
        }
        vpAdapter.setItems(fragmentList);
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // The start index is applied after the adapter is set, because the pager can only move to
        // a page it already has.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The field is cleared after release so the player is not released a second time through
        // this reference.
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        getUIFragmentHelper().resumeAudio();
    }
}
