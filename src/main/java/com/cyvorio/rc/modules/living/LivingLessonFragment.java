/*
 * Shows one live lesson's card: its title, teacher, status line, main button, homework entry and a
 * list of daily exercises, all filled in from a lesson-info object fetched through the base
 * fragment's action pipeline. loadData with action 1 leads to onProcess, which builds the
 * lesson-info GET, and then to onGet, which stores the result in lessonInfo and calls
 * bindLessonData to repaint every view. For an upcoming lesson starting within the hour,
 * bindLessonData starts a one-minute main-thread Handler loop that counts minutesUntilClass down
 * and reloads the lesson when it runs out. Click listeners branch on lessonInfo.status and the
 * exercise flags to open the replay player, a help dialog, the homework, grade or overview pages,
 * or the teacher's course list. Opening fragments get callbacks that reload the lesson, as do
 * becoming visible and the "action_play_result" broadcast.
 */
package com.cyvorio.rc.modules.living;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.OnlineLivingExerciseLessonInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.living.award.LiveHowToDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.m.VideoPlayerFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.DynamicListView;
import com.cyvorio.rc.widgets.RatingBar;

import java.util.HashMap;

public class LivingLessonFragment extends BaseFragment<MainNavigationFragment> {
    private static final String TAG = LivingLessonFragment.class.getName();
    private int lessonId;               // 课程ID
    private String classId;             // 班级ID
    private String courseId;            // 课程ID
    private int courseType;             // 课程类型
    private String teacherId;           // 老师ID
    private String courseName;          // 课程名称
    /**
     * Read from the arguments; when false, tapping the teacher name only records the analytics
     * event and opens nothing.
     */
    private boolean isRenewCourse;

    private View lessonContainer;
    private TextView lessonNameText;
    private TextView lessonTypeText;
    private TextView teacherText;
    private TextView lessonDescText;
    private TextView liveButton;
    private RatingBar lessonRating;

    private View generalExercisesView;
    private TextView generalDescText;
    private ImageView generalLockIcon;
    private RatingBar generalRating;
    private TextView teacherCommentText;
    private View teacherCommentLayout;

    private TextView baseDescText;
    private DynamicListView exerciseList;
    private LivingExerciseAdapter exerciseAdapter;
    private TextView basePopText;

    private View chainLeftBottomView;
    private View chainRightBottomView;

    private LottieAnimationView teacherAnimView;

    /**
     * Latest server result; it stays null until the first action-1 response arrives, and every
     * handler that reads it checks it or is reached only after such a check.
     */
    private OnlineLivingExerciseLessonInfo lessonInfo;
    /**
     * Whole minutes left before class while the countdown runs; -1 means no countdown. Only
     * resolveStatusText sets it, and handleTimerMessage decrements it once per tick.
     */
    private int minutesUntilClass = -1;

    /**
     * Created lazily by ensureHandler the first time a countdown starts, so lessons that never
     * need one never create it.
     */
    private Handler handler;

    /**
     * One tick of the countdown. Each tick shows the current minute value, schedules the next tick
     * 60 s later and then decrements. Example: with 3 left, ticks show 3, 2, 1, then the
     * under-a-minute text; at that point the value has reached -1, so the next tick reloads the
     * lesson and clears the queue instead of rescheduling.
     */
    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A value of -1 here means the countdown has passed zero, so the lesson should now
                // have a new status on the server.
                if (minutesUntilClass >= 0) {
                    if (minutesUntilClass == 0) {
                        lessonDescText.setText("距离上课不足1分钟");
                    } else if (minutesUntilClass > 0) {
                        lessonDescText.setText("距离上课" + minutesUntilClass + "分钟");
                    }
                    // Reschedule before decrementing so that the chain continues until the else
                    // branch stops it.
                    handler.sendEmptyMessageDelayed(1, 60 * 1000);
                    minutesUntilClass--;
                } else {
                    // The reload calls bindLessonData again, which either starts a new countdown
                    // or leaves it stopped, depending on the new status and start time.
                    loadData(1, 2);
                    handler.removeMessages(1);
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the handler on the main looper so that ticks can touch views, and sends every message
     * to handleTimerMessage.
     */
    private void ensureHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    handleTimerMessage(msg);
                }
            };
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        Logger.d(TAG, " setVisibleToUser  isInited():" + isInited() + "  visible:" + isVisibleToUser);
        if (isInited() && isVisibleToUser) {
            loadData(1, 2);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            lessonId = bundle.getInt("living_task_lesson_id");
            classId = bundle.getString("living_task_class_id");
            courseId = bundle.getString("living_task_course_id");
            teacherId = bundle.getString("living_task_teacher_id");
            courseType = bundle.getInt("living_task_course_type");
            courseName = bundle.getString("living_task_course_name");
            isRenewCourse = bundle.getBoolean("living_task_teacher_course_isrenew");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflates with a null parent, so the layout params of the root view come only from what
        // the framework does with the returned view.
        return View.inflate(getActivity(), R.layout.layout_living_exercise_lesson_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bindViews(view);

        liveButton.setOnClickListener(viewClickListener);
        exerciseList.setOnItemClickListener(itemClickListener);
        loadData(1, 2);
    }

    /**
     * Looks up each view once and keeps it in a field; all later code uses these fields instead of
     * calling findViewById again.
     */
    private void bindViews(View view) {
        lessonContainer = view.findViewById(R.id.rl_lesson_container);
        teacherAnimView = (LottieAnimationView) view.findViewById(R.id.anima_teacher_btn);
        // Draws the Lottie animation at half its size.
        teacherAnimView.setScale(0.5f);
        lessonNameText = (TextView) view.findViewById(R.id.tv_lesson_name);
        lessonTypeText = (TextView) view.findViewById(R.id.tv_lesson_type);
        teacherText = (TextView) view.findViewById(R.id.tv_lesson_teacher);
        lessonDescText = (TextView) view.findViewById(R.id.tv_lesson_desc);
        liveButton = (TextView) view.findViewById(R.id.tv_lesson_live);
        lessonRating = (RatingBar) view.findViewById(R.id.rb_lesson_star);

        generalExercisesView = view.findViewById(R.id.rl_general_exercises);
        generalDescText = (TextView) view.findViewById(R.id.tv_general_desc);
        generalLockIcon = (ImageView) view.findViewById(R.id.iv_general_lock);
        generalRating = (RatingBar) view.findViewById(R.id.rb_general_star);
        teacherCommentText = (TextView) view.findViewById(R.id.text_teacher_comment);
        teacherCommentLayout = view.findViewById(R.id.layout_teacher_commment);

        baseDescText = (TextView) view.findViewById(R.id.tv_base_desc);
        exerciseList = (DynamicListView) view.findViewById(R.id.base_list);
        basePopText = (TextView) view.findViewById(R.id.tv_base_pop);

        chainLeftBottomView = view.findViewById(R.id.iv_chain_left_bottom);
        chainRightBottomView = view.findViewById(R.id.iv_chain_right_bottom);

        // When the view is rebuilt while lessonInfo is still held, this repaints from the old data
        // at once; on first creation lessonInfo is null and nothing happens.
        bindLessonData();
    }

    @Override
    public void onPreAction(int action, int type) {

    }

    @Override
    public DataResponse onProcess(int action, int type, Object... objects) {
        super.onProcess(action, type, objects);
        DataResponse response = null;
        if (action == 1) {
            String url = ApiUrls.getNewLessonInfoUrl(lessonId, classId);
            // The passed instance is the object the response is read into, which is why onGet can
            // cast the result for action 1.
            response = new RequestBuilder<OnlineLivingExerciseLessonInfo>().get(url, new OnlineLivingExerciseLessonInfo(), -1L);
        } else if (action == 2) {
            String url = ApiUrls.getWatchAudioUrl(lessonId, classId);
            // Only the fact that this request finished is used; onGet ignores its response body.
            response = new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1L);
        }
        return response;
    }

    @Override
    public void onGet(int action, int type, DataResponse response, Object... objects) {
        super.onGet(action, type, response, objects);
        if (action == 1) {
            lessonInfo = (OnlineLivingExerciseLessonInfo) response;
            bindLessonData();
        } else if (action == 2) {
            loadData(1, 2);
        }
    }

    /**
     * Repaints every section from lessonInfo, and is safe to call again on each reload because
     * each branch sets both visibility and text. Status 1 is upcoming, 2 live, 3 missed and 4 or 5
     * ended; any other value leaves the status line empty and keeps the button's previous look.
     */
    private void bindLessonData() {
        if (lessonInfo != null) {
            // Wraps the lesson name in dashes with two spaces on each side, for example "—  Unit 3
            // —".
            lessonNameText.setText("—  " + lessonInfo.name + "  —");
            lessonTypeText.setText(lessonInfo.modsText);

            teacherText.setText(lessonInfo.teacherNickname);
            if (!TextUtils.isEmpty(lessonInfo.comment)) {
                teacherCommentLayout.setVisibility(View.VISIBLE);
                teacherCommentText.setText(lessonInfo.comment);
            } else {
                teacherCommentLayout.setVisibility(View.GONE);
            }
            teacherText.setOnClickListener(viewClickListener);

            // Resets the status color on each bind, because status 2 switches it to the highlight
            // color and a later reload with another status must undo that.
            lessonDescText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_728ca3));
            String statusDesc = "";
            // Upcoming: resolveStatusText picks the text and may set minutesUntilClass, which
            // decides whether the countdown below starts.
            if (lessonInfo.status == 1) {
                statusDesc = resolveStatusText(lessonInfo.startTime, lessonInfo.lessonDuration);
                // Any pending tick is removed before a new one is sent, so repeated reloads keep
                // one tick chain rather than stacking several.
                if (minutesUntilClass >= 0) {
                    ensureHandler();
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 60 * 1000);
                }
                liveButton.setText("如何上课");
                liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_569DFE));
                setRightDrawable(liveButton, R.drawable.icon_living_attend_class_help);
            } else if (lessonInfo.status == 2) {
                statusDesc = "正在进行";
                liveButton.setText("观看直播");
                lessonDescText.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534));
                liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534));
                setRightDrawable(liveButton, R.drawable.icon_living_look_live);
            } else if (lessonInfo.status == 3) {
                statusDesc = "缺课哦，请观看课程回放";
                liveButton.setText("观看回放");
                liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_569DFE));
                setRightDrawable(liveButton, R.drawable.icon_living_playback);
            } else if (lessonInfo.status == 4 || lessonInfo.status == 5) {
                statusDesc = "已结束，可观看课程回放";
                liveButton.setText("观看回放");
                liveButton.setTextColor(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_569DFE));
                setRightDrawable(liveButton, R.drawable.icon_living_playback);
            }
            lessonDescText.setText(statusDesc);

            lessonRating.setStar(lessonInfo.star);
            // All three views are shown first and then hidden again when there is no homework to
            // show, so a reload that brings homework back shows them again.
            generalExercisesView.setVisibility(View.VISIBLE);
            chainLeftBottomView.setVisibility(View.VISIBLE);
            chainRightBottomView.setVisibility(View.VISIBLE);
            // A null general block counts the same as isShow being false: the homework card and
            // its two chain decorations are hidden.
            if (lessonInfo.general == null || !lessonInfo.general.isShow) {
                generalExercisesView.setVisibility(View.GONE);
                chainLeftBottomView.setVisibility(View.GONE);
                chainRightBottomView.setVisibility(View.GONE);
            } else if (lessonInfo.general.isLock) {
                generalLockIcon.setVisibility(View.VISIBLE);
                generalRating.setVisibility(View.GONE);
                // No click listener is set in this branch; the homework click handler also checks
                // isLock, because a listener set by an earlier unlocked bind stays attached.
                if (lessonInfo.status == 3) {
                    generalDescText.setText("观看回放后才会开启哦~");
                } else {
                    generalDescText.setText("上课后才会开启哦~");
                }
            } else {
                generalLockIcon.setVisibility(View.GONE);
                generalRating.setVisibility(View.VISIBLE);
                generalRating.setStar(lessonInfo.general.star);
                if (lessonInfo.general.isDone) {
                    if (lessonInfo.general.isMarking) {
                        // The span 6 to 10 colors the last four characters, "点击查看" (tap to view),
                        // in "作业已批改，点击查看".
                        generalDescText.setText(highlightText("作业已批改，点击查看", 6, 10));
                    } else {
                        generalDescText.setText("作业待批改");
                    }
                } else {
                    // The span 4 to 8 colors the last four characters, "点击进入" (tap to enter), in
                    // "已开启，点击进入".
                    generalDescText.setText(highlightText("已开启，点击进入", 4, 8));
                }
                // The listener is attached only while the homework is unlocked.
                generalExercisesView.setOnClickListener(viewClickListener);
            }

            String baseDesc = "星数越多代表知识点掌握的越好哦";
            // The footer hint under the exercise list follows the same status groups as above;
            // other statuses keep the default star hint.
            if (lessonInfo.status == 1 || lessonInfo.status == 2) {
                baseDesc = "上课后才会开启哦～";
            } else if (lessonInfo.status == 3) {
                baseDesc = "观看回放后才会开启哦～";
            } else if (lessonInfo.status == 4 || lessonInfo.status == 5) {
                baseDesc = "每天五分钟,学习更轻松";
            }
            baseDescText.setText(baseDesc);

            // A new adapter is built on each bind, so the list always reflects the latest
            // dailyExercises.
            exerciseAdapter = new LivingExerciseAdapter(getActivity(), lessonInfo.dailyExercises);
            exerciseList.setAdapter(exerciseAdapter);
            // For a current index above 0, the pop label moves down 54 dp per row from a 34 dp
            // base. Example: index 2 gives a top margin of 2 * 54 + 34 = 142 dp and a left margin
            // of 38 dp.
            if (lessonInfo.currentIndex > 0) {
                basePopText.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) basePopText.getLayoutParams();
                params.setMargins(DensityUtils.dip2px(38.0f), DensityUtils.dip2px(lessonInfo.currentIndex * 54 + 34), 0, 0);
            } else {
                basePopText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Times are in seconds. The result is the duration text if the class starts an hour or more
     * from now, "in progress" if it has already started, and a minutes-left text otherwise. Only
     * that last case sets minutesUntilClass to a value from 0 to 59.
     */
    private String resolveStatusText(long beginTime, String duration) {
        minutesUntilClass = -1;
        // Dividing milliseconds by 1000 gives the same units as beginTime, which is compared as
        // seconds.
        long current = System.currentTimeMillis() / 1000;
        String statusText = duration;
        // A start time that has passed while the server still reports status 1 shows "in progress"
        // text without starting a countdown.
        if (beginTime <= current) {
            statusText = "正在进行";
        } else if (beginTime - current < 3600) {
            // Integer division rounds down: 150 s left gives 2, 59 s left gives 0, and 3599 s
            // gives 59.
            int minute = (int) ((beginTime - current) / 60);
            minutesUntilClass = minute;
            if (minute == 0) {
                statusText = "距离上课不足1分钟";
            } else {
                statusText = "距离上课" + minute + "分钟";
            }
        }
        return statusText;
    }

    /**
     * Colors characters from start up to but not including end in the orange highlight color. The
     * indices must lie inside the text, or setSpan throws.
     */
    private SpannableString highlightText(CharSequence text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), com.cyvorio.dotread.R.color.color_fe6534)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Puts an icon on the right side of a TextView, 3 dp from the text.
     */
    private void setRightDrawable(TextView textView, int resId) {
        Drawable drawable = ContextCompat.getDrawable(getActivity(), resId);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to the
        // intrinsic size first; without them the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        textView.setCompoundDrawablePadding(DensityUtils.dip2px(3.0f));
    }

    /**
     * 打开直播回放页面
     */
    private void openPlayback(String url) {
        // An empty or null URL means the replay is not ready; the user gets a toast and no player
        // is opened.
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToast(getActivity(), "回放视频正在整理中，请稍等");
        } else {
            AnalyticsUtils.trackEventName("b_liveclass_task_video_load");
            Bundle args = new Bundle();
            args.putString(VideoPlayerFragment.pathUriKey, url);
            // lessonInfo is read here and in the completion callback; the only caller checks it is
            // non-null first.
            args.putString(VideoPlayerFragment.titleKey, lessonInfo.name);
            args.putBoolean("bundle_args_auto_record_seek", true);
            VideoPlayerFragment fragment =
                    BaseFragment.newFragment(getActivity(), VideoPlayerFragment.class);
            fragment.setArguments(args);
            // Only a missed lesson (status 3) reports the finished replay through action 2; onGet
            // then reloads the lesson so the locked sections can be repainted.
            fragment.setCompleteListener(new VideoPlayerFragment.OnCompleteListener() {
                @Override
                public void onComplete() {
                    if (lessonInfo.status == 3) {
                        loadData(2, 2);
                    }
                }
            });
            showFragment(fragment);
        }
    }

    /**
     * Opens the homework page with the ids and the general block's done and marking flags. The
     * caller makes sure the general block exists and is unlocked, since lessonInfo.general is read
     * without a check.
     */
    private void openHomework() {
        AnalyticsUtils.trackEventName("b_liveclass_task_zonghe_click");
        Bundle bundle = new Bundle();
        bundle.putString("living_task_class_id", classId);
        bundle.putString("living_task_course_id", courseId);
        bundle.putString("living_task_lesson_id", String.valueOf(lessonId));
        bundle.putBoolean("living_task_class_is_done", lessonInfo.general.isDone);
        bundle.putBoolean("living_task_class_is_marking", lessonInfo.general.isMarking);
        bundle.putString("living_class_teacher_head_photo", lessonInfo.teacherAvatar);
        bundle.putString("living_task_course_name", "家庭作业");
        LivingExerciseFragment fragment =
                BaseFragment.newFragment(getActivity(), LivingExerciseFragment.class);
        fragment.setArguments(bundle);
        // After homework is submitted, the lesson is reloaded so the homework text and stars
        // update.
        fragment.setCallback(new LivingExerciseFragment.ExerciseCallback() {
            @Override
            public void onSubmitted() {
                loadData(1, 2);
            }
        });
        showFragment(fragment);
    }

    /**
     * BaseDialog.create may return null, in which case nothing is shown.
     */
    private void showAttendDialog() {
        LiveHowToDialog attendClassDialog = (LiveHowToDialog) BaseDialog.create(getActivity(), LiveHowToDialog.class, 0);
        if (attendClassDialog != null) {
            attendClassDialog.setAlign(13);
            attendClassDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_SCALE);
            attendClassDialog.setCanceledOnTouchOutside(false);
            attendClassDialog.show(LivingLessonFragment.this);
        }
    }

    /**
     * Handles taps on daily exercise rows, keyed by the row position that is also used to index
     * typeNames. Status 1 rows are locked and only show a toast; every other row first sends a
     * stats event with the course id.
     */
    DynamicListView.ItemClickListener itemClickListener =
            new DynamicListView.ItemClickListener() {
                @Override
                public void onItemClick(View parent, View child, final int position, long id) {
                    OnlineLivingExerciseLessonInfo.DailyExercise dailyExercise =
                            (OnlineLivingExerciseLessonInfo.DailyExercise) ((DynamicListView) parent).getAdapter().getDataItem(position);
                    if (dailyExercise != null) {
                        if (dailyExercise.status == 1) {
                            ToastUtil.showToast(getContext(), getString(R.string.living_day_exercise_lock));
                        } else {
                            // Stats are sent before the exercise data is checked, so this event is
                            // also recorded for taps that end in the error toast.
                            HashMap<String, String> conditions = new HashMap<>();
                            conditions.put("courseID", courseId);
                            StatsReporter.sendStats("s10b", conditions, false);
                            // Exercises without sub-exercises open by their own status; those that
                            // have sub-exercises always go to the grade page.
                            if (dailyExercise.subExercises == null ||
                                dailyExercise.subExercises.size() == 0) {
                                // With no sub-exercises, rows 0 and 2 show a data-error toast
                                // whatever their status.
                                if (position == 0 || position == 2) {
                                    ToastUtil.showToast(getContext(), getString(R.string.living_day_exercise_data_error));
                                } else if (dailyExercise.status == 2) {
                                    AnalyticsUtils.trackEventName("b_liveclass_task_basic_click");
                                    getUIFragmentHelper().openLessonPlayByIds(72, OnlineLivingExerciseLessonInfo.DailyExercise.typeNames[position], classId,
                                                              "" + dailyExercise.courseSectionId,
                                                              "" + lessonInfo.id, null);
                                } else if (dailyExercise.status == 3) {
                                    // getArguments returns this fragment's own Bundle, so the keys
                                    // added here stay in it and go to the new fragment along with
                                    // the original launch keys.
                                    Bundle bundle = getArguments();
                                    bundle.putString("course_section_id", "" + dailyExercise.courseSectionId);
                                    bundle.putString("class_id", "" + classId);
                                    bundle.putString("lesson_id", "" + lessonId);
                                    bundle.putString("title", OnlineLivingExerciseLessonInfo.DailyExercise.typeNames[position]);
                                    HomeworkOverviewFragment fragment = BaseFragment.newFragment(getActivity(), HomeworkOverviewFragment.class);
                                    fragment.setArguments(bundle);
                                    showFragment(fragment);
                                }
                            } else {
                                // Like the overview branch, this adds the list and position to
                                // this fragment's own argument Bundle before passing it on.
                                Bundle bundle = getArguments();
                                bundle.putParcelableArrayList("living_grade_list", dailyExercise.subExercises);
                                bundle.putInt("living_grade_list_position", position);
                                LivingGradeFragment fragment = BaseFragment.newFragment(getActivity(), LivingGradeFragment.class);
                                fragment.setArguments(bundle);
                                showFragment(fragment);
                            }
                        }
                    }
                }
            };

    /**
     * One listener for the teacher name, the main button and the homework card, chosen by view id.
     */
    DebouncedClickListener viewClickListener =
            new DebouncedClickListener(0) {
                @Override
                public void onDebouncedClick(View view) {
                    super.onDebouncedClick(view);
                    switch (view.getId()) {
                        case R.id.tv_lesson_teacher:
                            AnalyticsUtils.trackEventName("b_liveclass_task_teacher_name_click");
                            // The analytics event is recorded on every tap, but the course list
                            // opens only for renew courses.
                            if (isRenewCourse) {
                                Bundle bundle = new Bundle();
                                bundle.putString("living_task_class_id", classId);
                                bundle.putString("living_task_teacher_id", teacherId);
                                bundle.putString("living_task_course_id", courseId);
                                TeacherCourseListFragment fragment = BaseFragment.newFragment(getActivity(), TeacherCourseListFragment.class);
                                fragment.setArguments(bundle);
                                fragment.setAnimationType(AnimationType.RIGHT_TO_LEFT);
                                showFragment(fragment);
                            }
                            break;
                        case R.id.tv_lesson_live:
                            if (lessonInfo != null) {
                                // Upcoming or live lessons open the how-to-attend dialog; any
                                // other status tries the replay URL.
                                if (lessonInfo.status == 1 || lessonInfo.status == 2) {
                                    showAttendDialog();
                                } else {
                                    openPlayback(lessonInfo.liveUrl);
                                }
                            }
                            break;
                        case R.id.rl_general_exercises:
                            // Checks the lock again here because a listener set while unlocked is
                            // not removed when a later reload locks the card.
                            if (lessonInfo != null && lessonInfo.general != null && !lessonInfo.general.isLock) {
                                openHomework();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if (TextUtils.equals(action, "action_play_result")) {
            loadData(1, 2);
        } else if (TextUtils.equals(action, "com.cyvorio.rc.action_living_pay_success")) {
            courseType = 0;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{LivingTaskMainFragment.class};
    }

    /**
     * Lets other code trigger the same lesson-info reload used everywhere else in this class.
     */
    public void refreshData() {
        loadData(1, 2);
    }
}
