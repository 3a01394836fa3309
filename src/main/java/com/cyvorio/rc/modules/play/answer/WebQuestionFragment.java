/*
 * Shows a list of questions in a web view built from an HTML template, and records each answer and
 * the time spent on it. loadQuestionsWithOffset stores the list, starts the clocks and renders the
 * page, splicing the questions and the subclass options into the template. The page reports back
 * through onCallMethodImpl. On onReady the content is shown. On onIndexChange the answer goes into
 * a KeyboardManager and the time into timeMap, and the view moves to the next question. Pause
 * intervals are summed into totalPausedTime and taken off the readings, and resetTiming clears
 * them on every question change.
 */
package com.cyvorio.rc.modules.play.answer;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NumberUtils;
import com.cyvorio.rc.base.bean.question.Question;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.callback.BridgeWebFragment;
import com.cyvorio.rc.modules.play.KeyboardManager;
import com.cyvorio.rc.modules.play.PlaySceneFragment.ResultCallback;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebQuestionFragment<T> extends BridgeWebFragment {
    private List<Question> questions;
    private Question currentQuestion;
    /**
     * Static, so the template is read once and then shared by every instance in the process.
     */
    private static String templateHtml = "";
    private HybirdWebView webView;
    private long pageStartTs = System.currentTimeMillis();
    /**
     * Start of the open pause interval, or -1 when none is open.
     */
    private long pauseStartTime = -1;
    private long totalPausedTime = 0;

    private HashMap<String, Long> timeMap = new HashMap<String, Long>();
    private Handler handler = null;
    private KeyboardManager keyboard = new KeyboardManager();


    private ResultCallback<T> playListener;

    /**
     * Start of the time for the current question; it is reset each time the page reports an
     * answer.
     */
    private long answerStartTs;
    private boolean paused = false; // 初始值为 false 由PlaySceneFragment 来最先触发暂停

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        shouldShowLoadingWhenLoadPage(false);
        // A saved 0 counts as nothing saved. Only this clock is saved; pageStartTs is set again by
        // the next loadQuestionsWithOffset.
        if (savedInstanceState != null && savedInstanceState.getLong("answer_start_Ts") != 0) {
            answerStartTs = savedInstanceState.getLong("answer_start_Ts");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putLong("answer_start_Ts", answerStartTs);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Tick messages need this handler, so sendTick and cancelTick must not run before the view
        // is created.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleTimerMessage(msg);
            }
        };
        getLoadingView().showDefaultLoading();
        setWebView((HybirdWebView) view.findViewById(R.id.hwv_play));
    }


    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        if (webView != null) {
            // Focus is turned off so the web view does not take input focus back and reopen the
            // keyboard.
            webView.setFocusable(false);
            webView.setFocusableInTouchMode(false);
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }

    @Override
    public void setWebView(HybirdWebView webView) {
        // The reference is stored before the base call, so this class's own uses of webView see
        // the new view.
        this.webView = webView;
        this.webView.setBackgroundColor(Color.WHITE);
        super.setWebView(webView);
        // On API 19 and above, the web view draws with a software layer.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * After the content is shown, the listener receives onCancel; the page's onReady call leads
     * here.
     */
    @Override
    public void showContent() {
        super.showContent();
        if (playListener != null) {
            playListener.onCancel();
        }
    }

    public void loadQuestions(int currentIndex, List<Question> questions) {
        loadQuestionsWithOffset(currentIndex, 0, questions);
    }

    public void loadQuestionsWithOffset(int currentIndex, long offset, List<Question> questions) {
        if (questions != null) {
            this.questions = questions;
            // A positive offset counts time already spent. Example: an offset of 4000 makes the
            // first readings start near 4000 ms. Both clocks start from the same point. A null
            // list is ignored and nothing is reset.
            answerStartTs = System.currentTimeMillis() - offset;
            pageStartTs = answerStartTs;
            sendTick();
            showQuestion(currentIndex);
        }
    }


    /**
     * Opens a pause interval. Only when not already paused, it stamps the start, drops the pending
     * tick and sets paused.
     */
    public void resume() {
        if (!paused) {
            pauseStartTime = System.currentTimeMillis();
            cancelTick();
            paused = true;
        }
    }

    public void pause() {
        // Closes the open pause interval. Example: opened at 1000 and closed at 4000, it adds 3000
        // to totalPausedTime. It then clears the interval and sends a tick.
        if (pauseStartTime > 0) {
            totalPausedTime += System.currentTimeMillis() - pauseStartTime;
        }

        pauseStartTime = -1;
        paused = false;
        sendTick();
    }


    /**
     * resetTiming clears totalPausedTime on each question change, so only pauses since the last
     * change are taken off the whole-page time.
     */
    public long getElapsed() {
        // 去掉暂停的时间
        return System.currentTimeMillis() - pageStartTs - totalPausedTime;
    }

    protected void resetTiming() {
        totalPausedTime = 0;
        pauseStartTime = -1;
    }

    private void showQuestion(int currentIndex) {
        if (questions == null || questions.isEmpty()) {
            return;
        }

        // The template receives the index as given; only the Java-side choice is clamped. Example:
        // index 5 with 3 questions picks questions.get(2).
        renderPage(currentIndex);
        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= questions.size()) {
            currentIndex = questions.size() - 1;
        }

        currentQuestion = questions.get(currentIndex);
        onQuestionChanged(currentIndex, currentQuestion);
    }

    protected void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The base shouldTick returns false, so a tick does not repeat unless a subclass
                // returns true.
                if (shouldTick()) {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                break;

            default:
                break;
        }
    }

    protected boolean shouldTick() {
        return false;
    }

    protected void sendTick() {
        handler.obtainMessage(1).sendToTarget();
    }

    protected void cancelTick() {
        handler.removeMessages(1);
    }

    protected Handler getHandler() {
        return handler;
    }

    public void setPlayListener(ResultCallback<T> listener) {
        this.playListener = listener;
    }

    public HashMap<String, String> getAnswerMap() {
        return keyboard.getAllAnswers();
    }

    public void setPaperId(String paperId) {
        keyboard.resetAnswer(paperId);
    }


    /**
     * Maps each question id to the milliseconds spent on it; the field itself is returned.
     */
    public HashMap<String, Long> getTimeMap() {
        return timeMap;
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pending ticks are dropped so none is handled after the view is gone. A failure while
        // destroying the web view is ignored.
        cancelTick();

        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
        }

    }


    public void notifyNext() {
        if (playListener != null) {
            playListener.onFail();
        }
    }

    public void onAnswer(T result) {
        if (playListener != null) {
            playListener.onResult(result);
        }
    }

    /**
     * Only forwards to onPausedChanged; the pause clock is not touched.
     */
    public void setPaused(boolean isPaused) {
        onPausedChanged(isPaused);
    }

    /**
     * 当暂停或者继续做题的时候，由该方法通知，由子类自己按需处理
     *
     * @param isPaused 是否暂停
     */
    protected void onPausedChanged(boolean isPaused) {

    }


    private void renderPage(int currentIndex) {
        try {
            // The storage file is tried first; the asset is read only when the file is missing or
            // yields empty text.
            if (TextUtils.isEmpty(templateHtml)) {
                File file = StorageUtils.getTemplateFile();
                if (file != null && file.exists()) {
                    byte[] bytes = FileUtils2.readFile(file);
                    templateHtml = new String(bytes);
                }

                if (TextUtils.isEmpty(templateHtml)) {
                    InputStream is = BaseApp.getAppContext().getResources().getAssets().open("appTemplate.html");
                    byte[] bytes = FileUtils2.readStream(is);
                    templateHtml = new String(bytes);
                }
            }

            JSONArray params = new JSONArray();
            if (questions != null) {

                for (int i = 0; i < questions.size(); i++) {
                    Question question = questions.get(i);
                    JSONObject item = new JSONObject();
                    item.put("rightAnswer", question.rightAnswer);
                    item.put("questionID", question.questionId);
                    item.put("question", question.question);
                    params.put(item);
                }

                String html = templateHtml;
                // Each replace needs the exact placeholder text in the template; if that text is
                // absent, the value is left as the template has it. Line-feed characters are
                // stripped from the JSON before it is spliced in.
                html = html.replace("questions: []", "questions: " + params.toString().replaceAll("\\n", ""));
                html = html.replace("isInterestingMath: false", "isInterestingMath:" + isInterestingMath());
                html = html.replace("currentQuestionIndex: 0", "currentQuestionIndex: " + currentIndex);
                html = html.replace("showResult: true", "showResult:" + isResultShown());
                html = html.replace("seriesRightCount: 0", "seriesRightCount:" + getSeriesRightCount());
                html = html.replace("progress : true", "progress :" + isProgressShown());
                html = html.replace("theme: 'basic'", "theme: " + getThemeName());
                // The asset base URL lets relative links in the template resolve to bundled
                // assets.
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html",
                        "UTF-8", "newest.html");
            }

        } catch (Exception e) {
            // Any read or JSON error is only logged, and the web view is then not loaded.
            e.printStackTrace();
        }

    }

    /**
     * A linear scan in which the first question with an equal id wins. Null comes back for a null
     * id, no list, or no match.
     */
    public Question findQuestionById(String questionId) {
        if (questionId == null || questions == null || questions.isEmpty()) {
            return null;
        }

        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            if (questionId.equals(question.questionId)) {
                return question;
            }
        }

        return null;
    }

    /**
     * Time on the current question, counted from answerStartTs, less the pauses since the last
     * reset.
     */
    protected long getPageElapsed() {
        return System.currentTimeMillis() - answerStartTs - totalPausedTime;
    }

    @Override
    public boolean onCallMethodImpl(String functionName, Hashtable<String, String> params) {
        if ("onIndexChange".equals(functionName)) {
            // The page is told its switch notice was received before the answer is processed.
            runJs("doCallbackAfterSwitchNotify");
            int index = NumberUtils.parseInt(params.get("index"));
            String questionId = params.get("questionID");
            String userAnswer = params.get("userAnswer");
            String isRight = params.get("isRight");
            // The page spells the equals sign as the word equal, so it is mapped back before
            // storing.
            userAnswer = userAnswer.replace("equal", "=");

            // The time must be read before answerStartTs is reset; otherwise the stored time would
            // be near zero.
            timeMap.put(questionId, getPageElapsed());
            answerStartTs = System.currentTimeMillis();
            keyboard.setAnswers(questionId, userAnswer);
            // The index is clamped to the list. Example: index 3 with 3 questions becomes 2.
            if (index < 0) {
                index = 0;
            }

            if (index >= questions.size()) {
                index = questions.size() - 1;
            }

            Question lastQuestion = questions.get(index);
            // Moves to the next question only when there is one; onQuestionChanged resets the
            // pause timing.
            if (index + 1 < questions.size()) {
                currentQuestion = questions.get(index + 1);
                onQuestionChanged(index + 1, currentQuestion);
            }

            // The answer is read back from the keyboard store, and isRight counts only when it is
            // the string true.
            onAnswerResult(index, lastQuestion, keyboard.getAnswer(questionId), "true".equals(isRight));

            // On the last question, the hook is told to continue.
            if (index == questions.size() - 1) {
                // 如果是最后一页，继续播放
                setPaused(false);
            }
        } else if ("onReady".equals(functionName)) {
            showContent();
        }

        // The base class handles every call as well, including the two handled here.
        return super.onCallMethodImpl(functionName, params);

    }

    /**
     * Plays the button click sound after the base handling.
     */
    @Override
    public void onButtonClick() {
        super.onButtonClick();
        //btn的点击音效
        (getUIFragmentHelper()).playAudio("music/button_click.mp3", false);
    }

    /**
     * 通知问题变更
     */
    protected void onQuestionChanged(int index, Question question) {
        // Subclasses overriding this should keep the super call so that pause timing resets on
        // each change.
        resetTiming();
    }

    /**
     * 答题结果
     */
    protected void onAnswerResult(int index, Question question, String userAnswer, boolean isRight) {
        resetTiming();
    }

    protected boolean isResultShown() {
        return true;
    }

    protected boolean isProgressShown() {
        return true;
    }

    /**
     * Placed directly into the template script as a JavaScript literal, so the text carries its
     * own quotes.
     */
    protected String getThemeName() {
        return "'basic'";
    }

    protected boolean isInterestingMath() {
        return false;
    }

    protected int getSeriesRightCount() {
        return 0;
    }

    public Question getCurrentQuestion() {
        return currentQuestion;
    }


}
