/*
 * Builds a two-list picker from a PublisherListResponse. The left list shows response.publishers,
 * and choosing an entry loads its grades into the right list, whose taps go to
 * OnSelectListener.onPublisherSelected. initView(), called by both constructors, finds the child
 * views, and setup() must follow to wire the adapters, the back and add-book actions, and a
 * two-step guide shown once per user.
 */
package com.cyvorio.dotread.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.adapter.GradeAdapter;
import com.cyvorio.dotread.adapter.PublisherAdapter;
import com.cyvorio.dotread.model2.PublisherListResponse;

/**
 * 途中的选择器
 */
public class SelectPublisherView extends LinearLayout {
    private ListView gradeList, publisherList;
    private View arrowView, addBookTitle, backView;
    private View contentView;
    private TextView titleView;
    private Activity activity;

    private View guideOne, guideTwo;


    /**
     * Preference keys; the user id is appended to them so each user sees the guide once.
     */
    private String stepOneKey = "select_publisher_view_step_one";
    private String stepTwoKey = "select_publisher_view_step_two";

    public SelectPublisherView(Context context) {
        super(context);
        initView();
    }

    public SelectPublisherView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        View view = inflate(getContext(), R.layout.layout_select_publisher_view, this);
        gradeList = (ListView) view.findViewById(R.id.lv_grade);
        publisherList = (ListView) view.findViewById(R.id.lv_publisher);
        addBookTitle = view.findViewById(R.id.ll_add_book_title);
        arrowView = view.findViewById(R.id.v_arrow);
        titleView = (TextView) view.findViewById(R.id.tv_title);

        guideOne = view.findViewById(R.id.guid_one);
        guideTwo = view.findViewById(R.id.guid_two);
        backView = view.findViewById(R.id.v_back);
        contentView = view.findViewById(R.id.rl_content);
    }

    public void setup(final PublisherListResponse response, int currentGradeIndex,
                      final OnSelectListener listener, boolean isDetailView, Activity activity, String title) {
        this.activity = activity;
        // The detail view shows the arrow and makes the title trigger add-book; otherwise the
        // content area gets match-parent RelativeLayout params to fill the screen.
        if (isDetailView) {
            arrowView.setVisibility(VISIBLE);
            addBookTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddBook();
                }
            });
        } else {
            //修改父容器的宽、高满屏
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            contentView.setLayoutParams(lps);
        }
        titleView.setText(title);
        //返回操作
        backView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBack();
                    }
                }
        );


        final GradeAdapter gradeAdapter = new GradeAdapter(getContext());
        final PublisherAdapter publisherAdapter = new PublisherAdapter(getContext());

        // The left adapter holds response.publishers; the right one always holds the grades of one
        // of its entries.
        gradeAdapter.setItems(response.publishers);
        gradeList.setAdapter(gradeAdapter);

        gradeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight moves to the tapped row, and the right list is refilled with that
                // entry's grades.
                gradeAdapter.setSelectedPosition(position);
                gradeAdapter.notifyDataSetChanged();
                publisherAdapter.setItems(response.publishers.get(position).grades);
            }
        });

        // currentGradeIndex counts from 1, and 0 means none chosen: entry 0 is then loaded without
        // a highlight, while 3 highlights and loads entry 2. publishers must be non-empty, because
        // entry 0 or currentGradeIndex - 1 is read.
        if (currentGradeIndex > 0) {
            gradeAdapter.setSelectedPosition(currentGradeIndex - 1);
            publisherAdapter.setItems(response.publishers.get(currentGradeIndex - 1).grades);
        } else {
            publisherAdapter.setItems(response.publishers.get(0).grades);
        }
        publisherList.setAdapter(publisherAdapter);
        publisherList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item comes from the right adapter, so it belongs to whichever
                        // entry's grades are loaded.
                        PublisherListResponse.GradePublisher publisher = publisherAdapter.getItem(position);
                        listener.onPublisherSelected(publisher);
                    }
                }
        );

        // The guide appears only when no grade is chosen, and only while the per-user key is unset
        // or true.
        if (currentGradeIndex == 0) {
            boolean isFirstStepShow = PrefsUtils.getBoolean(stepOneKey + BaseApp.getUserInfo().userId, true);
            if (isFirstStepShow) {
                // The key is cleared as soon as the guide becomes visible, so the guide will not
                // return even if the user leaves without tapping it.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        guideOne.setVisibility(VISIBLE);
                        PrefsUtils.putBoolean(stepOneKey + BaseApp.getUserInfo().userId, false);
                    }
                });

                // Tapping step one swaps it for step two; tapping step two hides the guide.
                guideOne.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideOne.setVisibility(GONE);
                        guideTwo.setVisibility(VISIBLE);
                    }
                });

                guideTwo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guideTwo.setVisibility(GONE);
                    }
                });
            }
        }
    }

    /**
     * Callbacks for the back button, a publisher choice, and the add-book title, which is wired
     * only in the detail view.
     */
    public interface OnSelectListener {

        void onBack();

        void onPublisherSelected(PublisherListResponse.GradePublisher publisher);

        void onAddBook();
    }

}
