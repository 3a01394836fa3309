/*
 * Lets a student pick an arena of a league and then starts the homework for it. Loading runs
 * through numbered actions whose requests are built in onProcess and whose replies are handled in
 * onGet. Action 1 fetches the league details. If there is exactly one arena, action 2 starts at
 * once; otherwise two or three arena cards are laid out, and a click on a card starts action 2.
 * Action 2 creates the homework for the chosen arena type and id, notifies the listener and opens
 * the homework, and a result then opens the result fragment. isSingleArena is set by the action 1
 * reply and read when action 2 completes.
 */
package com.cyvorio.rc.modules.homework.ninematch;

import com.solsabex.framework.data.DataResponse;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeworkMatchInfo;
import com.cyvorio.rc.base.bean.MatchInfo2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ArenaChooseFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Read from the arguments in onCreateViewImpl. All three go into the request URLs.
     */
    private String matchId, classId, signUpName;
    /**
     * Optional. Receives matchId each time action 2 completes.
     */
    private NineMatchRegisterFragment.OnHomeworkSelectedListener resultListener;
    /**
     * True only when the league has exactly one arena. It decides whether a cancelled homework
     * closes this screen, and it is passed on to the result fragment.
     */
    private boolean isSingleArena = false;

    /**
     * UI相关
     */
    @AttachViewId(R.id.id_arena_1)
    View arenaView1;
    /**
     * The middle card is hidden when there are two arenas.
     */
    @AttachViewId(R.id.id_arena_2)
    View arenaView2;
    @AttachViewId(R.id.id_arena_3)
    View arenaView3;

    @AttachViewId(R.id.id_arena_title_1)
    TextView arenaTitle1;
    @AttachViewId(R.id.id_arena_title_2)
    TextView arenaTitle2;
    @AttachViewId(R.id.id_arena_title_3)
    TextView arenaTitle3;

    @AttachViewId(R.id.id_arena_content_1)
    TextView arenaContent1;
    @AttachViewId(R.id.id_arena_content_2)
    TextView arenaContent2;
    @AttachViewId(R.id.id_arena_content_3)
    TextView arenaContent3;

    /**
     * These four views are toggled by showArenaItems. Pair 1 is shown only for three arenas, and
     * pair 2 is shown for two or three.
     */
    @AttachViewId(R.id.id_sting_left_1)
    View stingLeft1;
    @AttachViewId(R.id.id_sting_right_1)
    View stingRight1;
    @AttachViewId(R.id.id_sting_left_2)
    View stingLeft2;
    @AttachViewId(R.id.id_sting_right_2)
    View stingRight2;
    @AttachViewId(R.id.id_header_bg)
    View headerBg;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments must be set before the view is created, because getString on null arguments
        // would throw.
        matchId = getArguments().getString("nine_match_matchid");
        classId = getArguments().getString("nine_match_classid");
        signUpName = getArguments().getString("nine_match_sign_up_name");

        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.back_gray, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4f6171));

        View contentView = View.inflate(getActivity(), R.layout.layout_nine_match_sudoku_arena_choose, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Starts action 1. Its request is built in onProcess and its reply is handled in onGet.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(final int action, final int actionType) {
        super.onPreAction(action, actionType);
        // Color 0 is fully transparent, so only the loading indicator shows over the content.
        getLoadingView().setBackgroundColor(0);
        getLoadingView().showDefaultLoading();
    }

    @Override
    public DataResponse onProcess(final int actionId, final int what, final Object... params) {
        DataResponse object = null;
        if (actionId == 1) {
            //联赛详情
            String url = ApiUrls.getMatchInfoUrl(matchId, classId, signUpName);
            RequestBuilder<MatchInfo2> request = new RequestBuilder<MatchInfo2>();
            object = request.get(url, new MatchInfo2(), -1);
        } else if (actionId == 2) {
            //获取作业id
            int arenaType = (Integer) params[0];
            int arenaId = (Integer) params[1];
            String url = ApiUrls.getCreateMatchHomeworkUrl(matchId, classId, arenaType, arenaId, signUpName);
            RequestBuilder<HomeworkMatchInfo> request = new RequestBuilder<HomeworkMatchInfo>();
            object = request.get(url, new HomeworkMatchInfo(), -1);
        } else {
            // Unknown action ids fall back to the base class.
            object = super.onProcess(actionId, what, params);
        }
        return object;
    }

    @Override
    public void onGet(final int actionId, final int what, final DataResponse baseObject, final Object... params) {
        if (actionId == 1) {
            // The loading view is hidden as soon as the reply arrives, whether or not it holds
            // data.
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
            }
            MatchInfo2 matchInfo = (MatchInfo2) baseObject;
            // A null reply leaves the screen without cards.
            if (matchInfo != null) {
                //只有一个竞技场直接进入开始作业
                if (matchInfo.arenas.size() == 1) {
                    // With one arena, the header is hidden, no cards are laid out and no title is
                    // set before the homework opens.
                    headerBg.setVisibility(View.GONE);
                    isSingleArena = true;
                    MatchInfo2.ArenaInfo arenaInfo = matchInfo.arenas.get(0);
                    if (arenaInfo != null) {
                        loadData(2, UPDATE_TYPE_DEFAULT, arenaInfo.arenaType, arenaInfo.arenaId);
                    }
                } else {
                    // Every count other than one takes this branch, including zero. showArenaItems
                    // only handles 2 or 3, so zero or four arenas show the header and title but no
                    // cards.
                    headerBg.setVisibility(View.VISIBLE);
                    isSingleArena = false;
                    getUIFragmentHelper().getTitleBar().setTitle(matchInfo.matchName);
                    showArenaItems(matchInfo.arenas);
                }
            }
        } else if (actionId == 2) {
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
            }
            // The listener is told before the reply is checked, so it is notified even when no
            // homework opens.
            if (resultListener != null) {
                resultListener.onHomeworkSelected(matchId);
            }
            // A null reply opens nothing. homeworkId is turned into a string for startHomework.
            if (baseObject != null) {
                openHomework("" + ((HomeworkMatchInfo) baseObject).homeworkId, isSingleArena);
            }
        }
        // The base class still receives both replies after the branches above.
        super.onGet(actionId, what, baseObject, params);
    }

    /**
     * Opens the created homework through the navigation helper. The callback decides what follows
     * from the homework's outcome.
     */
    private void openHomework(final String homeworkId, final boolean isSingle) {
        getUIFragmentHelper().openHomeworkRematch(homeworkId, 0, "params_from_homework", null, 2, 0, new MainNavigationFragment.ResultCallback() {
            @Override
            public void onResult(DataResponse object) {
                // With no result, a single-arena screen closes, because it has no cards to return
                // to. With several arenas, the user stays on the chooser to pick again.
                if (object == null) {
                    if (isSingle) {
                        finish();
                    }
                } else {
                    // A result opens NineMatchResultFragment with the match, class and homework
                    // ids and the single-arena flag. The chooser itself stays open.
                    Bundle bundle = new Bundle();
                    bundle.putString("nine_match_matchid", matchId);
                    bundle.putString("nine_match_classid", classId);
                    bundle.putString("nine_match_homeworkid", homeworkId);
                    bundle.putBoolean("is_arena_single", isSingle);
                    BaseFragment resultFragment = (NineMatchResultFragment) Fragment.instantiate(getActivity(), NineMatchResultFragment.class.getName(), bundle);
                    // Fragment.instantiate has already set this bundle as the arguments, so this
                    // call sets the same bundle again.
                    resultFragment.setArguments(bundle);
                    showFragment(resultFragment);
                }
            }
        });
    }

    /**
     * The listener must be set before action 2 completes, or that notification is missed.
     */
    public void setOnHomeworkSelectedListener(NineMatchRegisterFragment.OnHomeworkSelectedListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Shared by every card. Each card's tag holds its ArenaInfo, set in showArenaItems, and a card
     * without a tag does nothing when clicked.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MatchInfo2.ArenaInfo info = (MatchInfo2.ArenaInfo) v.getTag();
            if (info != null) {
                loadData(2, UPDATE_TYPE_DEFAULT, info.arenaType, info.arenaId);
            }
        }
    };

    /**
     * Maps arenas onto the three card slots by count. Two arenas use the outer cards 1 and 3 and
     * hide the middle card; three arenas fill cards 1 to 3 in list order. Any other count changes
     * nothing.
     */
    private void showArenaItems(List<MatchInfo2.ArenaInfo> list) {
        switch (list.size()) {
            case 2:
                arenaView1.setVisibility(View.VISIBLE);
                arenaView2.setVisibility(View.GONE);
                arenaView3.setVisibility(View.VISIBLE);
                stingLeft1.setVisibility(View.GONE);
                stingRight1.setVisibility(View.GONE);
                stingLeft2.setVisibility(View.VISIBLE);
                stingRight2.setVisibility(View.VISIBLE);

                // Example: with arenas [A, B], A goes on card 1 and B on card 3, and card 2 stays
                // hidden.
                arenaView1.setTag(list.get(0));
                arenaView3.setTag(list.get(1));
                arenaView1.setOnClickListener(itemClickListener);
                arenaView3.setOnClickListener(itemClickListener);
                arenaTitle1.setText(list.get(0).arenaTitle);
                arenaContent1.setText(list.get(0).arenaDescription);
                arenaTitle3.setText(list.get(1).arenaTitle);
                arenaContent3.setText(list.get(1).arenaDescription);
                break;
            case 3:
                arenaView1.setVisibility(View.VISIBLE);
                arenaView2.setVisibility(View.VISIBLE);
                arenaView3.setVisibility(View.VISIBLE);
                stingLeft1.setVisibility(View.VISIBLE);
                stingRight1.setVisibility(View.VISIBLE);
                stingLeft2.setVisibility(View.VISIBLE);
                stingRight2.setVisibility(View.VISIBLE);

                arenaView1.setTag(list.get(0));
                arenaView2.setTag(list.get(1));
                arenaView3.setTag(list.get(2));
                arenaView1.setOnClickListener(itemClickListener);
                arenaView2.setOnClickListener(itemClickListener);
                arenaView3.setOnClickListener(itemClickListener);
                arenaTitle1.setText(list.get(0).arenaTitle);
                arenaContent1.setText(list.get(0).arenaDescription);
                arenaTitle2.setText(list.get(1).arenaTitle);
                arenaContent2.setText(list.get(1).arenaDescription);
                arenaTitle3.setText(list.get(2).arenaTitle);
                arenaContent3.setText(list.get(2).arenaDescription);
                break;
        }
    }

}
