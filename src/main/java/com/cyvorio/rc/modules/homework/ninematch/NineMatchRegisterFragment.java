/*
 * Shows a sign-up screen for a match where the student types a name and starts. Match details come
 * from one of two sources. If the arguments carry a match id and a class id, the details are
 * fetched with action 2. Otherwise they are read directly from a serialized homework item. The
 * start button is enabled only once the name has at least two characters. On click, match type 0
 * signs up with action 1 and then opens homework play followed by NineMatchResultFragment, while
 * match type 2 hands the ids and name to ArenaChooseFragment.
 */
package com.cyvorio.rc.modules.homework.ninematch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.HomeworkMatchInfo;
import com.cyvorio.rc.base.bean.MatchInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.KeyboardUtil;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;
import java.util.Map;

public class NineMatchRegisterFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    @AttachViewId(R.id.id_name_et)
    EditText nameEdit;

    @AttachViewId(R.id.id_certification_info_tv)
    TextView certificationInfoView;

    @AttachViewId(R.id.id_certification_time)
    TextView certificationTimeView;

    @AttachViewId(R.id.id_start_nine_match)
    TextView startButton;

    /**
     * Ids of the match and class, taken from the arguments or, when either is empty, copied as
     * strings from homeworkInfo. Both are sent with the sign-up request and forwarded to the next
     * screens.
     */
    private String matchId;
    private String classId;

    private HomeworkList.HomeworkInfo homeworkInfo;

    /**
     * Optional callback. It receives the match id after a successful direct sign-up and is handed
     * on to the arena screen.
     */
    private OnHomeworkSelectedListener listener;

    /**
     * Decides what the start button does: 0 signs up directly, 2 opens the arena choice screen,
     * and any other value only hides the keyboard. It stays 0 unless homeworkInfo supplies a
     * value, and the match detail response overwrites it.
     */
    private int matchType;
    /**
     * Read from the arguments with a default of false. It adds a stats event when type 2 details
     * load and picks "push" or "list" as the source on click.
     */
    private boolean fromPush = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Pans the window instead of resizing it when the soft keyboard opens, so the layout
        // around the name field is not squeezed.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        matchId = getArguments().getString("nine_match_matchid");
        classId = getArguments().getString("nine_match_classid");
        // This may be absent when the screen is opened by ids, so matchType is only copied from it
        // when it is non-null.
        homeworkInfo = (HomeworkList.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        fromPush = getArguments().getBoolean("nine_match_from_push",false);
        if (null != homeworkInfo) matchType = homeworkInfo.ssmatchType;
        return View.inflate(getActivity(), R.layout.layout_nine_match_register, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(com.cyvorio.dotread.R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //如果有跳转来的 就不显示 比赛列表传来的
        if (!TextUtils.isEmpty(matchId) && !TextUtils.isEmpty(classId)) {
            // The ids are passed as extra objects and read back in onProcess; the response is
            // bound in bindRegisterInfo.
            loadData(2,UPDATE_TYPE_DEFAULT,matchId,classId);
        } else {
            // The string concatenation turns whatever the homework item stores into the same
            // string form the argument path provides, for example a value 42 becomes "42".
            matchId = "" + homeworkInfo.matchId;
            classId = "" + homeworkInfo.classId;
            getUIFragmentHelper().getTitleBar().setTitle(homeworkInfo.sectionName);
            getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The match rule address is handed to WebFragment under the "weburl" key.
                    bundle.putString("weburl", homeworkInfo.matchRule);
                    WebFragment webFragment =
                            WebFragment.newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                }
            });
            getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));

            certificationTimeView.setText(TimeFormatUtils.formatDate(homeworkInfo.pubTime));
            // The section name is wrapped in curly quotes and padded with spaces, then substituted
            // into the resource string, which is parsed as HTML so its markup renders.
            String shareholdID = "“" + homeworkInfo.sectionName + "”";
            certificationInfoView.setText(Html.fromHtml(String.format(getResources().getString(R.string.nine_match_certification_info), " " + shareholdID + " ")));
        }
        startButton.setOnClickListener(this);

        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        // Focus goes to the name field at once so the student can start typing.
        nameEdit.requestFocus();
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit re-evaluates the button, so it switches on or off as the length
                // crosses two characters.
                updateStartButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The initial call sets the disabled look before any typing, because the field starts
        // empty.
        updateStartButton();
    }

    @Override
    public void onPreAction(int action, int flag) {
        // The loading view is shown only for the two requests this screen makes.
        if (action == 1 ||
                action == 2) {
            getLoadingView().setBackgroundColor(0);
            getLoadingView().showDefaultLoading();
        }
    }

    @Override
    public DataResponse onProcess(int action, int flag, Object... objects) {
        DataResponse result = null;
        if (action == 1) {
            // The typed name is sent with zeros for both numeric parameters, and the reply is
            // parsed into HomeworkMatchInfo.
            String signUpUrl = ApiUrls.getMatchSignUpUrl(matchId, classId,
                    0, 0, nameEdit.getText().toString());
            result = new RequestBuilder<>().get(signUpUrl, new HomeworkMatchInfo(), -1);
        } else if (action == 2) {
            // The ids come from the objects passed to loadData rather than from the fields.
            String signUpUrl = ApiUrls.getMatchDetailUrl(objects[0].toString(), objects[1].toString());
            result = new RequestBuilder<>().get(signUpUrl, new MatchInfo(), -1);
        } else {
            result = super.onProcess(action, flag, objects);
        }
        return result;
    }

    @Override
    public void onGet(int action, int flag, DataResponse result, Object... objects) {
        if (action == 1) {
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
            }
            //报名成功,进入答题页
            HomeworkMatchInfo matchInfo = (HomeworkMatchInfo) result;
            // The listener hears about the sign-up before homework play is opened.
            if (listener != null) {
                listener.onHomeworkSelected(matchId);
            }
            // The homework id from the sign-up reply is turned into a string for the play screen.
            openHomeworkResult(""+matchInfo.homeworkId);
        } else if (action == 2) {
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
            }
            MatchInfo matchInfo = (MatchInfo) result;
            // The server's match type replaces any value taken from homeworkInfo, so later clicks
            // follow the fetched match.
            matchType = matchInfo.matchType;
            // The stats event is sent only when the screen came from a push and the fetched match
            // is type 2.
            if(fromPush && matchType == 2){
                //从push进来的竞技场埋点
                Map<String,String> param = new HashMap<>();
                param.put("ssmatchType",matchType+"");
                StatsReporter.sendStats("600058",param,true);
            }
            bindRegisterInfo(matchInfo);
        }
        super.onGet(action, flag, result, objects);
    }

    private void bindRegisterInfo(final MatchInfo info) {
        // This mirrors the homeworkInfo branch of onViewCreatedImpl but uses the fetched fields,
        // with publishTime instead of pubTime.
        getUIFragmentHelper().getTitleBar().setTitle(info.sectionName);
        getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("weburl", info.matchRule);
                WebFragment webFragment =
                        WebFragment.newFragment(getActivity(), WebFragment.class);
                webFragment.setArguments(bundle);
                showFragment(webFragment);
            }
        });

        certificationTimeView.setText(TimeFormatUtils.formatDate(info.publishTime));
        String shareholdID = "“" + info.sectionName + "”";
        certificationInfoView.setText(Html.fromHtml(String.format(getResources().getString(R.string.nine_match_certification_info), " " + shareholdID + " ")));
    }

    private void updateStartButton() {
        String nameStr = nameEdit.getText().toString();
        // In effect only the length matters, and spaces count. For example "A" keeps the button
        // disabled while "Al" enables it with the red background.
        if (nameStr != null && !"".equals(nameStr) && nameStr.length() >= 2) {
            startButton.setEnabled(true);
            startButton.setBackgroundResource(R.drawable.bg_graded_btn_red);
            startButton.setTextColor(getResources().getColor(com.rjsz.booksdk.R.color.white));
        } else {
            startButton.setEnabled(false);
            startButton.setBackgroundResource(R.drawable.bg_can_not_start);
            startButton.setTextColor(getResources().getColor(R.color.color_b6c6d4));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_start_nine_match:
                //点击开始答题
                KeyboardUtil.hideKeyboard(getActivity(), nameEdit);
                // Type 0 signs up here; the name is read again inside onProcess.
                if (matchType == 0) {
                    loadData(1, UPDATE_TYPE_DEFAULT);
                } else if (matchType == 2) {
                    //竞技场 跳转选择场次
                    Map<String,String> param = new HashMap<>();
                    // The source value tells the stats event whether this screen was reached from
                    // a push or from the list.
                    param.put("source",fromPush ? "push" : "list");
                    param.put("ssmatchType",matchType+"");
                    StatsReporter.sendStats("600051",param,true);
                    Bundle bundle = new Bundle();
                    bundle.putString("nine_match_matchid",matchId);
                    bundle.putString("nine_match_classid",classId);
                    // The typed name is forwarded so the arena screen can use it, because no
                    // sign-up request is made from this screen for type 2.
                    bundle.putString("nine_match_sign_up_name",nameEdit.getText().toString());
                    ArenaChooseFragment fragment = newFragment(getActivity(),
                            ArenaChooseFragment.class);
                    fragment.setArguments(bundle);
                    // The same listener is passed on so the arena flow can report the chosen
                    // match.
                    fragment.setOnHomeworkSelectedListener(listener);
                    showFragment(fragment);
                    // This screen is finished right after the arena screen is shown, so it does
                    // not stay behind it.
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void openHomeworkResult(final String homeworkId) {
        // When play returns a null result, this screen just closes. Otherwise it opens the result
        // screen with the match, class and homework ids and then closes.
        getUIFragmentHelper().dispatchHomeworkPlay(homeworkId, 0,
                "params_from_homework", new MainNavigationFragment.ResultCallback() {
                    @Override
                    public void onResult(DataResponse result) {
                        if (result == null) {
                            finish();
                        } else {
                            //比赛结果
                            Bundle bundle = new Bundle();
                            bundle.putString("nine_match_matchid", matchId);
                            bundle.putString("nine_match_classid", classId);
                            bundle.putString("nine_match_homeworkid", homeworkId);
                            BaseFragment fragment = (NineMatchResultFragment) Fragment.instantiate(getActivity(),
                                    NineMatchResultFragment.class.getName(), bundle);
                            fragment.setArguments(bundle);
                            showFragment(fragment);
                            finish();
                        }
                    }
                });
    }

    /**
     * Receives the match id as a string once the student has signed up.
     */
    public interface OnHomeworkSelectedListener {
        public void onHomeworkSelected(String nineMatchId);
    }

    public void setOnHomeworkSelectedListener(OnHomeworkSelectedListener listener) {
        this.listener = listener;
    }
}
