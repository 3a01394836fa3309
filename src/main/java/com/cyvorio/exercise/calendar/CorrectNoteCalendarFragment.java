/*
 * Shows a month calendar of days that have wrong-answer notes, starting from a "year-month-day"
 * date and a subject taken from the fragment arguments. When the view is created, the calendar
 * scrolls to that date and the month statistics are requested. onProcess builds that request from
 * the current `date` and `subject`, and onGet sorts the returned days into wrongDays and
 * rightDays, which the calendar marks. Tapping a day in either list closes the fragment and passes
 * the date to dateListener. Tapping any other day shows a toast, which HideToastHandler hides
 * three seconds later through a weak reference to the fragment.
 */
package com.cyvorio.exercise.calendar;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.model.DailyStatsResponse;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.widgets.calendarview.Calendar;
import com.cyvorio.rc.commons.widgets.calendarview.CalendarView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CorrectNoteCalendarFragment extends BaseFragment<FragmentHost> implements View.OnClickListener {
    /**
     * Starts as the argument date "year-month-day" and is used both as display text and as the
     * stats URL parameter; a month change overwrites it with "year-month", without a day.
     */
    private String date;
    /**
     * Day-of-month numbers, for the loaded month, whose stat has errorNum > 0; onGet rebuilds it
     * for each response.
     */
    private List<Integer> wrongDays = new ArrayList<>();
    /**
     * Day-of-month numbers whose stat has errorNum 0 or less; together with wrongDays these are
     * the only days a tap accepts.
     */
    private List<Integer> rightDays = new ArrayList<>();
    private int subject;
    /**
     * Created at field initialisation, so it is bound to the thread constructing the fragment; it
     * only reacts to message 17.
     */
    private HideToastHandler toastHandler = new HideToastHandler(this);

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimationType.ANIM_NONE);
        // Without arguments, date stays null and subject stays 0, which reportEvent treats as the
        // first subject.
        if (getArguments() != null) {
            date = getArguments().getString("correct_note_book_date_last");
            subject = getArguments().getInt("correct_note_book_subject");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.exercise_corrent_note_calendar_layout, null);
    }

    @AttachViewStrId("tv_date")
    public TextView dateText;

    @AttachViewStrId("rl_date_layout")
    public RelativeLayout dateLayout;

    @AttachViewStrId("select_date")
    private TextView selectDateText;

    @AttachViewStrId("pre_img")
    private FrameLayout preImage;

    @AttachViewStrId("next_img")
    private FrameLayout nextImage;

    @AttachViewStrId("no_error_toast")
    private TextView noErrorToast;

    @AttachViewStrId("calendarView")
    private CalendarView calendarView;


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        dateText.setText(date);
        // Expected parts are year, month and day; the third part is required by scrollToCalendar
        // below.
        String[] items = date.split("-");
        calendarView.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar, boolean isClick) {
                reportEvent(1);
                selectDateText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月");
                // Only a user tap (isClick true) can close the fragment or show the toast; other
                // selections just update the year/month header.
                if (isClick) {
                    // A day is accepted if it appears in either list, so a day with stats but zero
                    // errors is still selectable; contains matches on the Integer day value.
                    if ((wrongDays != null && wrongDays.contains(calendar.getDay())) || (rightDays != null && rightDays.contains(calendar.getDay()))) {
                        // The joined date is not zero-padded: month 7, day 5 gives "...-7-5",
                        // which differs from a padded argument date.
                        finish();
                        if (dateListener != null) {
                            dateListener.onDateSelected(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
                        }
                        dateText.setText(calendar.getYear() + "-" + calendar.getMonth() + "-" + calendar.getDay());
                    } else {
                        noErrorToast.setVisibility(View.VISIBLE);
                        // 3秒后隐藏提示
                        toastHandler.sendEmptyMessageDelayed(17, 3000L);
                    }
                }
            }
        });

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Drops the day part so that the following stats request targets the newly shown
                // month.
                date=year+"-"+month;
                loadDefaultData(2);
            }
        });

        // Scrolling only happens when the stored year and month are earlier than the current
        // ones; otherwise the view stays where it starts.
        int curYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        if (Integer.parseInt(items[0]) < curYear || (Integer.parseInt(items[0]) == curYear && Integer.parseInt(items[1]) < calendarView.getCurMonth())) {
            calendarView.scrollToCalendar(Integer.parseInt(items[0]), Integer.parseInt(items[1]), Integer.parseInt(items[2]));
        }
        // Receives the raw split parts of the starting date, whether or not the scroll above ran.
        calendarView.setCurrentMonth(items);
        preImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        loadDefaultData(2);
    }

    @Override
    public DataResponse onProcess(int type, int pageNo, Object... objects) {
        super.onProcess(type, pageNo, objects);
        // subject is turned into a string by concatenation; date may be a full date or
        // "year-month", depending on whether the month has changed.
        String url = ExerciseUrls.getNotebookMonthStatisticsUrl(date, subject + "");
        return new RequestBuilder<DailyStatsResponse>().get(url, new DailyStatsResponse(), -1L);
    }

    @Override
    public void onGet(int type, int pageNo, DataResponse result, Object... objects) {
        super.onGet(type, pageNo, result, objects);
        // The cast relies on onProcess having requested a DailyStatsResponse.
        DailyStatsResponse statusResponse = (DailyStatsResponse) result;
        // The previous month's days are cleared first, so an empty or null stats list leaves no
        // days selectable.
        rightDays.clear();
        wrongDays.clear();
        if (statusResponse.dailyStats != null && statusResponse.dailyStats.size() > 0) {
            for (DailyStatsResponse.DailyStat stat : statusResponse.dailyStats) {
                // Only the third part, the day of month, is stored, so stats from another month
                // would mark the same day numbers in the shown month.
                String[] items = stat.date.split("-");
                if (stat.errorNum > 0) {
                    wrongDays.add(Integer.parseInt(items[2]));
                } else {
                    rightDays.add(Integer.parseInt(items[2]));
                }
                // Called once per stat with that stat's date parts, so the last stat's parts are
                // the ones left applied.
                calendarView.setCurrentMonth(items);
            }
        }
        // Runs even when the lists are empty, so the calendar marks are always replaced by the
        // latest response.
        calendarView.setHasWrong(wrongDays, rightDays);
    }

    @Override
    public void onClick(View v) {
        // rl_date_layout closes the fragment without notifying dateListener.
        if (v.getId() == R.id.pre_img) {
            calendarView.scrollToPre();
        } else if (v.getId() == R.id.next_img) {
            calendarView.scrollToNext();
        } else if (v.getId() == R.id.rl_date_layout) {
            finish();
        }
    }

    /**
     * Package-private and optional; it is called only when the user taps a day that has stats.
     */
    DateSelectListener dateListener;

    public void setDateListener(DateSelectListener listener) {
        this.dateListener = listener;
    }

    public interface DateSelectListener {
        void onDateSelected(String selectedDate);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Hiding the fragment drops every pending message and callback, including a queued hide of
        // noErrorToast.
        if (isInited() && !visibleToUser) {
            toastHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Adds "status" as mPayStatus minus one when mPayStatus is not -1 (2 sends "1"). Only type 1
     * sends an event, and its key is chosen by subject 0, 1 or 2; other subjects send nothing.
     */
    protected void reportEvent(int type, Object... objs) {
        HashMap<String, String> sta = new HashMap<>();
        if (ExerciseHomePageFragment.mPayStatus != -1){
            sta.put("status", ExerciseHomePageFragment.mPayStatus - 1 + "");
        }
        switch (type) {
            case 1:
                if (subject == 0) {
                    StatsReporter.sendStats("smay", sta, false);
                } else if (subject == 1) {
                    StatsReporter.sendStats("scay", sta, false);
                } else if (subject == 2) {
                    StatsReporter.sendStats("seay", sta, false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly, so a delayed message does not keep a closed fragment reachable.
     */
    private static class HideToastHandler extends Handler {
        private WeakReference<CorrectNoteCalendarFragment> fragment;
        private HideToastHandler(CorrectNoteCalendarFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 17) {
                // get() is read twice; the first read guards the case where the fragment was
                // already collected.
                if (fragment != null && fragment.get()!=null) {
                    fragment.get().noErrorToast.setVisibility(View.GONE);
                }
            }
        }
    }

}
