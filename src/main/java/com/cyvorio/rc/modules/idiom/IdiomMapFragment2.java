/*
 * Shows one idiom pack's level map: it fetches the pack's phrase levels, marks each level as
 * locked, playable or passed, and lays them out as tappable nodes in staggered rows.
 * onViewCreatedImpl starts the load, onProcess issues the GET, and onGet stores the result and
 * derives the states, then either builds the node views or rebinds the existing ones. Tapping a
 * playable or passed node that passes an energy check opens a confirmation dialog, which launches
 * the play scene with the whole level list. The energy text follows a shared ProgressView through
 * a listener, and guess-result broadcasts either reload the map or close it.
 */
package com.cyvorio.rc.modules.idiom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.IntegralProgress;
import com.cyvorio.rc.base.bean.Phrase;
import com.cyvorio.rc.base.bean.PhraseLevel;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.core.events.ProgressListener;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

public class IdiomMapFragment2 extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.idiom_map_back)
    private View backButton;
    @AttachViewId(R.id.idiom_map_power)
    private TextView powerText;
    @AttachViewId(R.id.background)
    private ImageView backgroundImage;

    @AttachViewId(R.id.item_content)
    private LinearLayout contentLayout;

    /**
     * Pack id from the arguments; it feeds the music path, the background URL and the level list
     * URL.
     */
    private String packId;
    private String packPath;
    private String levelId;
    /**
     * Latest server response; the order of its levelPhrases sets each node's index, its tag and
     * its slot in levelViews.
     */
    private PhraseLevel levelList;
    /**
     * Index of the last guessed phrase, recomputed in onGet before updateLevelStates reads it.
     */
    private int currentIndex = 0;

    /**
     * Node views in the same order as levelList.levelPhrases, filled only by buildLevelViews;
     * refreshLevelViews rebinds them by matching index.
     */
    private ArrayList<View> levelViews;

    private ProgressView progressManager;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        // The ProgressView comes from the activity's service lookup under a custom name, and the
        // listener added here is removed in onDestroyViewImpl.
        progressManager = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
        progressManager.getListenerSet().addListener(progressListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        packId = getArguments().getString("idiom_pack_id");
        if (!TextUtils.isEmpty(packId)) {
            // The music path is looked up only for a non-empty pack id, and music starts only when
            // a non-empty path comes back.
            packPath = StorageUtils.getPackMusicPath(packId);
        }
        if (!TextUtils.isEmpty(packPath)) {
            getUIFragmentHelper().playMusic(packPath, true);
        }

        levelId = getArguments().getString("idiom_level_id");

        return View.inflate(getActivity(), R.layout.layout_idiom_map_second, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        // Starts the data load whose response reaches onGet, while the click listener and energy
        // text are set up right after.
        loadDefaultData(UPDATE_TYPE_DEFAULT);

        backButton.setOnClickListener(this);
        // Energy is shown as current over maximum, so 30 and 50 give "30/50".
        powerText.setText(progressManager.getProgress() + "/" + progressManager.getMax());

        ImageLoader.getInstance().loadImage(StorageUtils.getPackBackgroundUrl(packId),
                backgroundImage, 0);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        progressManager.getListenerSet().removeListener(progressListener);
    }

    @Override
    public DataResponse onProcess(int type, int flag, Object... params) {
        // Both ids come from the arguments, so onCreateViewImpl must have run before any load.
        String url = ApiUrls.getLevelPhraseListUrl(packId, levelId);

        RequestBuilder<PhraseLevel> billed = new RequestBuilder<PhraseLevel>();
        // The response is parsed into a PhraseLevel, which onGet casts back.
        return billed.get(url, new PhraseLevel(), -1);
    }

    @Override
    public void onGet(int type, int flag, DataResponse response, Object... params) {
        super.onGet(type, flag, response, params);

        // Order matters: currentIndex must be set before updateLevelStates, and the states must be
        // set before any view is bound.
        levelList = (PhraseLevel) response;
        currentIndex = findCurrentLevelIndex();
        updateLevelStates();

        if (contentLayout != null) {
            // An empty container means the first load, so the node views are created; later
            // reloads, such as after a guess result, only rebind the existing nodes.
            if (contentLayout.getChildCount() == 0) {
                buildLevelViews(levelList);
            } else {
                refreshLevelViews(levelList);
            }
        }
    }

    /**
     * Returns the index of the last guessed phrase, not the first, and stays 0 when none is
     * guessed; guessed flags true, false, true give 2.
     */
    private int findCurrentLevelIndex() {
        int result = 0;
        for (int i = 0; i < levelList.levelPhrases.size(); i++) {
            Phrase phrase = levelList.levelPhrases.get(i);
            if (phrase.guessed) {
                result = i;
            }
        }
        return result;
    }

    /**
     * Sets reserved to 2 for guessed (passed), 1 for playable and 0 for locked. The first phrase
     * is playable unless guessed. The phrase after currentIndex opens only when its predecessor
     * did not end up as 1, which the ascending loop has already decided. Guessed flags true, true,
     * false, false give currentIndex 1 and states 2, 2, 1, 0. With nothing guessed the states are
     * 1, 0, 0, 0, because the second phrase's predecessor is 1. Returns 0 in every case.
     */
    private int updateLevelStates() {
        for (int i = 0; i < levelList.levelPhrases.size(); i++) {
            Phrase level = levelList.levelPhrases.get(i);
            if (level.guessed) {
                level.reserved = 2;
            } else if (i == 0) {
                level.reserved = 1;
            } else if (i == currentIndex + 1 && levelList.levelPhrases.get(i - 1).reserved != 1) {
                level.reserved = 1;
            } else {
                level.reserved = 0;
            }
        }
        return 0;
    }

    private void buildLevelViews(PhraseLevel levelList) {
        levelViews = new ArrayList<>();
        // The row gap is 43dp, halved once there are four or more levels, since size / 2 > 1 uses
        // integer division (3 levels give 1, 4 give 2).
        int tmpHeight = DensityUtils.dip2px(43);
        if (levelList.levelPhrases.size() / 2 > 1) {
            tmpHeight = tmpHeight / 2;
        }
        LinearLayout.LayoutParams params = null;
        LinearLayout tempLayout = null;
        for (int i = 0; i < levelList.levelPhrases.size(); i++) {
            final Phrase level = levelList.levelPhrases.get(i);
            View child = View.inflate(getActivity(), R.layout.layout_idiom_map_second_page_item, null);
            if (child != null) {
                child.setOnClickListener(this);
                // The tag carries the phrase index that onClick reads back.
                child.setTag(i);
            }

            // A new row starts at index 0 and wherever i % 5 is 1 or 3. Rows therefore hold 0,
            // then 1-2, 3-5, 6-7, 8-10, 11-12 and so on, alternating two and three nodes after the
            // single first node.
            if (i % 5 % 2 != 0 || i == 0) {
                tempLayout = new LinearLayout(getActivity());
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tempLayout.setOrientation(LinearLayout.HORIZONTAL);
                params.bottomMargin = tmpHeight;
                params.gravity = Gravity.CENTER_HORIZONTAL;
                tempLayout.setLayoutParams(params);
                contentLayout.addView(tempLayout);
            }

            bindLevelView(level, child);

            TextView levelIndex = (TextView) child.findViewById(R.id.index);
            levelIndex.setText("第" + level.levelSeq + "关");

            if (tempLayout != null) {
                tempLayout.addView(child);
                // levelViews is appended in the same order as levelPhrases, which
                // refreshLevelViews relies on.
                levelViews.add(child);
            }

            // Odd indices get a 30dp right margin; the cast holds because adding the child to a
            // LinearLayout gave it LinearLayout params.
            if (i % 2 != 0) {
                LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) child.getLayoutParams();
                levelParams.rightMargin = DensityUtils.dip2px(30);
                child.setLayoutParams(levelParams);
            }
        }

        // Clears the gap under the last row so no space trails the map.
        params = (LinearLayout.LayoutParams) tempLayout.getLayoutParams();
        params.bottomMargin = 0;
    }

    private void refreshLevelViews(PhraseLevel levelList) {
        if (levelList == null) {
            return;
        }
        // A level count that differs from the built nodes leaves the views as they are, since
        // rebinding by index would not line up.
        if (levelList.levelPhrases.size() != levelViews.size()) {
            return;
        }

        for (int i = 0; i < this.levelList.levelPhrases.size(); i++) {
            Phrase level = this.levelList.levelPhrases.get(i);
            bindLevelView(level, levelViews.get(i));
        }
    }

    private void bindLevelView(final Phrase phrase, View levelView) {
        ImageView open = (ImageView) levelView.findViewById(R.id.idiom_map_star_open);
        ImageView close = (ImageView) levelView.findViewById(R.id.idiom_map_star_close);
        ImageView lock = (ImageView) levelView.findViewById(R.id.idiom_map_star_lock);
        TextView isPass = (TextView) levelView.findViewById(R.id.is_pass);

        // Maps reserved to icons: 0 shows only the lock, 1 only the closed star, and 2 the open
        // star plus the passed label; any other value leaves visibility unchanged.
        switch (phrase.reserved) {
            case 0:
                open.setVisibility(View.GONE);
                close.setVisibility(View.GONE);
                lock.setVisibility(View.VISIBLE);
                isPass.setVisibility(View.GONE);
                break;
            case 1:
                open.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);
                lock.setVisibility(View.GONE);
                isPass.setVisibility(View.GONE);
                break;
            case 2:
                open.setVisibility(View.VISIBLE);
                close.setVisibility(View.GONE);
                lock.setVisibility(View.GONE);
                isPass.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.idiom_map_back:
                finish();
                break;
            case R.id.idiom_second_parent:
                // Node clicks carry their phrase index as an Integer tag; any other click on this
                // id is ignored.
                if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                    return;
                }

                int index = (Integer) v.getTag();
                final Phrase level = levelList.levelPhrases.get(index);
                // Locked nodes do nothing; playable and passed nodes need an energy check of 5 and
                // pass their state on as the dialog's passType.
                switch (level.reserved) {
                    case 0:
                        break;
                    case 1:
                        if (getUIFragmentHelper().checkEnergy(5)) {
                            showPowerDialog(index, 1);
                        }
                        break;
                    case 2:
                        if (getUIFragmentHelper().checkEnergy(5)) {
                            showPowerDialog(index, 2);
                        }
                        break;
                }
                break;
        }
    }

    private void showPowerDialog(final int index, int passType) {
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(),
                MessageDialog.class, 20);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIconResource(R.drawable.dialog_idiom_map_power);

        String Content = "";
        // A replay (passType 2) states the 3-minute limit, the 5-energy cost and that no points
        // are awarded again; a first play lists the phrase's rewardIntegral and rewardCoin
        // instead.
        if (passType == 2) {
            Content = "限时<font color=\"#44cdfc\">3分钟</font>&nbsp;" + "消耗体力<font color=\"#44cdfc\">5点</font>"
                    + "<br/>重复闯关不再获得积分奖励";
        } else {
            Content = "限时<font color=\"#44cdfc\">3分钟</font>&nbsp;" + "消耗体力<font color=\"#44cdfc\">5点</font><br/>"
                    + "积分<font color=\"#44cdfc\">+" + levelList.levelPhrases.get(index).rewardIntegral
                    + "</font>&nbsp;&nbsp;&nbsp;&nbsp;金币<font color=\"#44cdfc\">+"
                    + levelList.levelPhrases.get(index).rewardCoin + "</font>";
        }

        dialog.setTitle("第" + levelList.levelPhrases.get(index).levelSeq + "关");
        dialog.setDesc(Html.fromHtml(Content));
        dialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_phrase_level_mission");
                // Index 9 of 10 phrases counts as last; the same key is read back from the
                // guess-result broadcast in onFriendsDataChange.
                boolean isLastLevel = index == levelList.levelPhrases.size() - 1;

                Bundle bundle = new Bundle();
                // Stores the chosen index on the shared level list itself before the list is put
                // into the bundle.
                levelList.level = index;
                String levelSeq = levelList.levelPhrases.get(index).levelSeq;
                bundle.putInt("bundle_args_scene", 8);
                bundle.putString("bundle_args_from", "params_from_idiom_guess");
                bundle.putBoolean("guess_is_last_level", isLastLevel);
                bundle.putString("guess_level_seq", levelSeq);
                bundle.putSerializable("bundle_args_idiom_info", levelList);

                PlaySceneFragment playSceneFragment = BaseFragment.newFragment(getActivity(), PlaySceneFragment.class);
                playSceneFragment.setArguments(bundle);
                showFragment(playSceneFragment);
                dialog.dismiss();
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(IdiomMapFragment2.this);
    }

    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(int progress, int max) {
            // Reads the manager's current values rather than the callback arguments, and applies
            // them through a zero-delay post.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    powerText.setText(progressManager.getProgress() + "/" + progressManager.getMax());
                }
            }, 0);
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);

        // A guess result closes the map when it reports the last level and otherwise reloads with
        // type 2, which rebinds the nodes; a prize-star action also reloads.
        if ("action_guess_result".equals(action)) {
            IntegralProgress integralProgress = (IntegralProgress) intent.getSerializableExtra("guess_result");
            boolean isLastLevel = intent.getBooleanExtra("guess_is_last_level", false);
            if (isLastLevel) {
                finish();
            } else {
                loadDefaultData(2);
            }
        }

        if ("action_learn_prize_star".equals(action)) {
            loadDefaultData(2);
        }
    }
}
