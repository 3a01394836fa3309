/*
 * Shows the schools of one region as a pinyin-indexed list with a pinned section header, a side
 * index bar and a preview overlay. initViews runs from onCreateView, binds the views and caches
 * the display density, so show must be called after that. show starts a PinyinSortTask for the
 * region code and swaps the list, loading and empty views as sorting starts and finishes. It sends
 * each outcome to the caller's CityPinyinSelectListener: a picked school, the region itself from
 * the not-found link, or null from a root touch.
 */
package com.cyvorio.rc.modules.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.base.bean.PinyinIndexModel;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.city.PinyinSortListener;
import com.cyvorio.rc.modules.profile.city.PinyinSortTask;
import com.cyvorio.rc.modules.util.DialogHelper.CityPinyinSelectListener;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.pinned.IndexBarView;
import com.cyvorio.rc.widgets.pinned.PinnedHeaderListView;
import com.cyvorio.rc.widgets.pinned.PinyinIndexAdapter;

import java.util.ArrayList;
import java.util.List;

public class SchoolChooseDialog extends BaseDialog {
    private View loadingView;
    private View emptyView;
    private PinnedHeaderListView listView;
    private TextView cityNameView;
    private TextView notFoundView;

    /**
     * Pixels per dp, read once in initViews and reused for the header row height and the dialog
     * size.
     */
    private float density;

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_choose_school, null);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        density = BaseApp.getAppContext().getResources().getDisplayMetrics().density;

        TextView textView = (TextView) view.findViewById(R.id.dialog_choose_school_header_title);
        textView.setText("选择学校");
        notFoundView = (TextView) view.findViewById(R.id.dialog_choose_school_not_found);
        View viewLeft = view.findViewById(R.id.dialog_choose_school_back);
        viewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only closes the dialog; this picker has no parent level to step up to.
                SchoolChooseDialog.this.dismiss();
            }
        });
        cityNameView = (TextView) view.findViewById(R.id.dialog_choose_school_city_name);

        loadingView = view.findViewById(com.cyvorio.dotread.R.id.loading);
        emptyView = view.findViewById(com.cyvorio.dotread.R.id.empty);
        listView = ((PinnedHeaderListView) view.findViewById(R.id.dialog_choose_school_list));
        this.setCanceledOnTouchOutside(false);
    }


    /**
     * city must not be null, because its name fills the header and its code is the sort task's
     * input.
     */
    public void show(final CityModel city, final CityPinyinSelectListener pinyinListener) {
        notFoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The not-found link hands back the region itself instead of a school.
                pinyinListener.onCitySelected(city);
            }
        });

        cityNameView.setText(city.getName());
        new PinyinSortTask(new PinyinSortListener() {
            @Override
            public void onSortStart() {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onSortFinished(List<PinyinIndexModel> models, ArrayList<Integer> wordIndexList) {
                // Null or empty results show the empty view instead of the list.
                if (models != null && models.size() > 0) {
                    PinyinIndexAdapter adapter = new PinyinIndexAdapter(BaseApp.getAppContext(), models, wordIndexList);

                    listView.setAdapter(adapter);

                    LayoutInflater inflater = (LayoutInflater) BaseApp.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View sectionView = inflater.inflate(R.layout.dialog_choose_school_section_row_view, listView, false);
                    // The section header row is 23 dp tall; at density 3.0 that is 69 pixels.
                    sectionView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (23 * density)));
                    listView.setPinnedHeaderView(sectionView);

                    IndexBarView indexBarView = (IndexBarView) inflater.inflate(R.layout.index_bar_view, listView, false);
                    // The index bar receives the same models and word-index positions as the
                    // adapter, so its letters match the list sections.
                    indexBarView.setData(listView, models, wordIndexList);
                    listView.setIndexBarView(indexBarView);

                    View previewView = inflater.inflate(R.layout.index_bar_preview_view, listView, false);
                    listView.setPreviewView(previewView);
                    // The adapter also serves as the list's scroll listener.
                    listView.setOnScrollListener(adapter);

                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }).execute(city.getCode());

        // Items are PinyinIndexModel entries. The tapped one goes straight to the listener, and
        // this handler does not close the dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PinyinIndexModel citySelect = (PinyinIndexModel) parent.getItemAtPosition(position);
                pinyinListener.onPinyinSelected(citySelect);
            }
        });

        if (getRootView() != null) {
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch on the root view reports a null selection. Returning false leaves
                    // the event unconsumed, so other touch handling still sees it.
                    pinyinListener.onPinyinSelected((PinyinIndexModel) null);
                    return false;
                }
            });
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRootView().getLayoutParams();
            // Sized to 320 by 450 dp using the density cached in initViews; at density 2.0 that is
            // 640 by 900 pixels.
            layoutParams.width = (int) (320 * density);
            layoutParams.height = (int) (450 * density);
        }
    }
}
