/*
 * Runs a repeating cycle of speech bubbles over the reading screen, driven by numbered messages on
 * a main-thread Handler. A cycle first tries a special bubble, then builds a new order of styles
 * and shows one normal, mood or prompt bubble per step, hiding each one five seconds later and
 * waiting five more before the next. Each bubble is built by LeadingWordsWindowFactory, added to
 * the shared layout, voiced through the fragment's audio helper, and reported to the BookPage
 * listener. setup must supply the data, and setReady(true) must be called, before any bubble can
 * appear; stop ends the cycle and resume restarts it from the current step.
 */
package com.cyvorio.rc.modules.reading.leadingwords;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.ReadingMediaInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.role.BookPage;
import com.cyvorio.rc.modules.reading.level.ReadingWord;
import com.cyvorio.rc.modules.reading.level.RoleConfig;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.modules.reading.level.SpecialWord;
import com.cyvorio.rc.modules.reading.level.WordBank;
import com.cyvorio.rc.modules.util.RandomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读主界面讲话管理类，包括底层界面的调用
 */

public class LeadingWordsManager {
    /**
     * Filled only by setup and read without null checks once a bubble is due. config gives the
     * remaining time and achievement count, lesson the role words, data the word pools and
     * progress the mood, upgrade and prop counts.
     */
    private ReadingMediaInfo config;
    private RoleConfig lesson;
    private WordBank data;
    private BookPage listener;
    private RoleInfo progress;

    /**
     * Style sequence for the current cycle, rebuilt by message 3; step indexes it and showStyle
     * maps each entry to a bubble type.
     */
    private int[] order;

    /**
     * Count of order entries already handled in this cycle. Message 4 treats 3 as the end of a
     * cycle and 0 as "build a new order".
     */
    private int step;

    private BaseFragment<MainNavigationFragment> fragment;

    private RoleLeadingWordsWindow window;

    private RelativeLayout layout;

    private Handler handler;

    /**
     * Both flags must be true for any bubble to show, and ready starts false. A skipped show still
     * advances step and keeps the timers running, so the cycle carries on silently.
     */
    private boolean enabled = true;
    private boolean ready = false;

    public LeadingWordsManager(BaseFragment<MainNavigationFragment> fragment, RelativeLayout layout){
        this.fragment = fragment;
        this.layout = layout;
    }

    /**
     * 生命周期，setup
     * @param data 文字数据
     */
    public void setup(WordBank data, BookPage listener, RoleConfig lesson, RoleInfo progress, ReadingMediaInfo config){
        this.data = data;
        this.lesson = lesson;
        this.listener = listener;
        this.progress = progress;
        this.config = config;
    }

    /**
     * 生命周期，start
     */
    public void start(){
        if(handler == null){
            // Message codes: 1 shows the next ordered bubble, 2 tries a special bubble, 3 builds a
            // new order, 4 hides the bubble and picks what comes next. Each case posts exactly one
            // follow-up, so only one chain of messages runs at a time.
            handler = new Handler(Looper.getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        switch (msg.what){
                            case 1:
                                // Once step reaches order.length, nothing is posted and the chain
                                // stops here.
                                if(step < order.length){
                                    showStyle(order[step]);
                                    step++;
                                    handler.sendEmptyMessageDelayed(4, 5000);
                                }
                                break;
                            case 2:
                                // If no special bubble was shown, the code goes straight to a new
                                // order with no delay, so the ordered bubbles start at once.
                                if(showSpecialWindow()){
                                    handler.sendEmptyMessageDelayed(4, 5000);
                                }else{
                                    handler.sendEmptyMessage(3);
                                }
                                break;
                            case 3:
                                order = createOrder();
                                handler.sendEmptyMessage(1);
                                break;
                            case 4:
                                if(window != null){
                                    window.hide();
                                }
                                // Example trace: after the third ordered bubble, step is 3, so
                                // step resets to 0 and a special attempt follows in 5 s. After a
                                // special bubble, step is 0, so a new order is built in 5 s. After
                                // the first or second bubble, step is 1 or 2, so the next bubble
                                // follows in 5 s.
                                if(step == 3){
                                    step = 0;
                                    handler.sendEmptyMessageDelayed(2, 5000);
                                }else {
                                    if(step == 0){
                                        handler.sendEmptyMessageDelayed(3, 5000);
                                    }else{
                                        handler.sendEmptyMessageDelayed(1, 5000);
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // Every start opens with a special attempt after 3 s, whatever step was. Calling start
        // while a handler exists adds a second chain next to the first.
        handler.sendEmptyMessageDelayed(2, 3000);
    }

    /**
     * 生命周期，stop
     */
    public void stop(){
        if(handler != null){
            // step and order are kept. resume does nothing once the handler is null, so only start
            // can restart the cycle.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 隐藏讲话窗口
     */
    public void hideWindow(){
        if(window != null){
            window.hide();
        }
    }

    /**
     * 创建讲话顺序
     */
    private int[] createOrder(){
        // The result's length must cover the step values 0 to 2 that message 1 reads. Each value
        // selects a style in showStyle.
        return RandomUtils.randomDistinctInts(0, 2, 3);
    }

    /**
     * 展示讲话窗口
     */
    private void showStyle(int style){
        switch (style){
            case 0:
                showNormalWindow();
                break;
            case 1:
                showMoodWindow();
                break;
            case 2:
                showPromptWindow();
                break;
        }
    }

    /**
     * 展示普通窗口
     */
    private void showNormalWindow(){
        if(enabled && ready){
            ReadingWord readingWord = RandomUtils.pickRandom(lesson.roleWords);
            // Placed 120 dp left of the layout's horizontal centre and 40 dp from its top. The
            // layout must already be measured, or getWidth returns 0.
            window = LeadingWordsWindowFactory.create(fragment, LeadingWordsWindowFactory.WindowStyle.STYLE_NORMAL,
                    layout, layout.getWidth()/2 - 120* Units.ONE_DP, 40* Units.ONE_DP, readingWord);
            window.show();
            fragment.getUIFragmentHelper().playAudio(readingWord.getSoundUrl(), false);
            if(listener != null){
                listener.playOutro();
            }
        }

    }

    /**
     * 展示情绪窗口
     */
    private void showMoodWindow(){
        if(enabled && ready){
            ReadingWord beans = null;
            // Mood 2 picks from idleWords and 3 from happyWords. Every other value, including 0
            // and 1, picks from sadWords.
            if(progress.mood == 2){
                beans = RandomUtils.pickRandom(data.idleWords);
            }else if(progress.mood == 3){
                beans = RandomUtils.pickRandom(data.happyWords);
            }else{
                beans = RandomUtils.pickRandom(data.sadWords);
            }

            window = LeadingWordsWindowFactory.create(fragment, LeadingWordsWindowFactory.WindowStyle.STYLE_MOOD,
                    layout, layout.getWidth()/2, 40* Units.ONE_DP, beans);
            window.show();
            fragment.getUIFragmentHelper().playAudio(beans.getSoundUrl(), false);
            if(listener != null){
                listener.playByMode();
            }
        }

    }

    /**
     * 展示提示窗口
     */
    private void showPromptWindow(){
        if(enabled && ready){
            ReadingWord readingWord = RandomUtils.pickRandom(data.promptWords);
            window = LeadingWordsWindowFactory.create(fragment, LeadingWordsWindowFactory.WindowStyle.STYLE_PROMPT,
                    layout, layout.getWidth()/2, 80* Units.ONE_DP, readingWord);
            window.show();
            fragment.getUIFragmentHelper().playAudio(readingWord.getSoundUrl(), false);
            if(listener != null){
                listener.playHint();
            }
        }

    }

    /**
     * 展示特殊窗口，从满足条件的文字中随机选取一条
     * @return 成功弹窗返回true
     */
    private boolean showSpecialWindow(){
        if(enabled && ready){
            // Each condition below adds all special words of one type. Several conditions can hold
            // at once, so the random pick covers the union. For example, needUpgrade together with
            // canGainAchieveNum > 0 pools the type 3 and type 4 words.
            List<SpecialWord> specialWords = new ArrayList<>();
            // 升级
            if(progress.needUpgrade){
                for(SpecialWord word : data.specialWords){
                    if(word.type == 3){
                        specialWords.add(word);
                    }
                }
            }
            // 倒计时
            if(config.remainderTime > 0){
                // Type 1 words qualify only while time remains and the first element returned by
                // splitTime is at most 3.
                if((int)TimeFormatUtils.splitTime(config.remainderTime).get(0) <= 3){
                    for(SpecialWord word : data.specialWords){
                        if(word.type == 1){
                            specialWords.add(word);
                        }
                    }
                }
            }
            // Type 2 words qualify only when havePropCount is exactly one below propCount.
            if(progress.havePropCount + 1 == progress.propCount){
                for(SpecialWord word : data.specialWords){
                    if(word.type == 2){
                        specialWords.add(word);
                    }
                }
            }
            // 成就
            if(config.canGainAchieveNum > 0){
                for(SpecialWord word : data.specialWords){
                    if(word.type == 4){
                        specialWords.add(word);
                    }
                }
            }
            // An empty pool returns false, and message 2 then skips straight to building a new
            // order.
            if(specialWords.size() > 0){
                SpecialWord specialWord = RandomUtils.pickRandom(specialWords);
                // Placed 160 dp left of centre and 150 dp down. SpecialWord is passed where a
                // ReadingWord is expected.
                window = LeadingWordsWindowFactory.create(fragment, LeadingWordsWindowFactory.WindowStyle.STYLE_SPECIAL,
                        layout, layout.getWidth()/2 - 160* Units.ONE_DP, 150* Units.ONE_DP, specialWord);
                window.show();
                fragment.getUIFragmentHelper().playAudio(specialWord.getSoundUrl(), false);
                if(listener != null){
                    listener.playReplay();
                }
                return true;
            }

        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(BookPage listener) {
        this.listener = listener;
    }

    /**
     * Only acts while started. It clears pending messages and continues at once. At step 2 or
     * more, the rest of the cycle is dropped and a special attempt follows. At step 0 a new order
     * is built. At step 1 the next ordered bubble shows using the existing order.
     */
    public void resume(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            if(step >= 2){
                step = 0;
                handler.sendEmptyMessage(2);
            }else {
                if(step == 0){
                    handler.sendEmptyMessage(3);
                }else{
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    public boolean isWindowShowing(){
        // False until a bubble has been created. Only the most recently created bubble is checked.
        return window == null ? false : window.isShowing();
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
