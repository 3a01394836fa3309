/*
 * Presents a drill-down region picker inside a dialog. The list shows the children of one region;
 * tapping a region that has children steps into it, and tapping a leaf hands it to the caller's
 * listener. Views are bound in initViews when onCreateView runs, so show must come after that.
 * show wires a CityDataLoader whose start and finish callbacks toggle the list, loading and empty
 * views. The adapter's selected city acts as the current position in the tree, and the back button
 * walks up from it through getParent.
 */
package com.cyvorio.rc.modules.profile;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.profile.city.CityAdapter;
import com.cyvorio.rc.modules.profile.city.CityDataLoader;
import com.cyvorio.rc.modules.profile.city.CityLoadListener;
import com.cyvorio.rc.modules.util.DialogHelper.CitySelectListener;
import com.cyvorio.rc.student.pk.R;

public class CityChooseDialog extends BaseDialog {
    /**
     * Holds both the displayed items and the selected city, which is the node whose children are
     * currently listed.
     */
    private CityAdapter adapter;
    private View loadingView;
    private View emptyView;
    private ListView listView;
    private TextView cityNameView;

    @Override
    public View onCreateView() {
        View rootView = View.inflate(getActivityIn(), R.layout.dialog_choose_city, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view) {
        TextView textView = (TextView) view.findViewById(R.id.dialog_choose_city_header_title);
        textView.setText("选择地区");
        cityNameView = (TextView) view.findViewById(R.id.dialog_choose_city_name);
        loadingView = view.findViewById(com.cyvorio.dotread.R.id.loading);
        emptyView = view.findViewById(com.cyvorio.dotread.R.id.empty);
        listView = ((ListView) view.findViewById(R.id.dialog_choose_city_list));
        adapter = new CityAdapter(BaseApp.getAppContext());
        listView.setAdapter(adapter);

        View viewLeft = view.findViewById(R.id.dialog_choose_city_back);
        viewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps up one level: when the selection has a parent, the parent becomes
                // selected and its children are shown. With no selection, or a selection that has
                // no parent, the dialog closes. Example: from a region under a parent coded "0",
                // back lists that parent's children and hides the name header.
                CityModel selectCity = adapter.getSelectedCity();
                if (selectCity != null) {
                    if (selectCity.getParent() != null) {
                        adapter.setSelectedCity(selectCity.getParent());
                        adapter.setItems(selectCity.getParent().getChildren());
                        if ("0".equals(selectCity.getParent().getCode())) {
                            cityNameView.setVisibility(View.GONE);
                        } else {
                            cityNameView.setVisibility(View.VISIBLE);
                            cityNameView.setText(selectCity.getParent().getName());
                        }
                    } else {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });

        if (getRootView() != null) {
            // Any touch reaching the root view closes the dialog and returns true, consuming the
            // event. Anything thrown by dismiss is printed rather than propagated.
            getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        CityChooseDialog.this.dismiss();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    return true;
                }
            });
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRootView().getLayoutParams();
            // Sizes are given in dp and scaled to pixels; at density 2.0 the dialog becomes 640 by
            // 900 pixels. The existing params object is edited in place.
            float density = BaseApp.getAppContext().getResources().getDisplayMetrics().density;
            layoutParams.width = (int) (320 * density);
            layoutParams.height = (int) (450 * density);
        }
        // Disables cancel-on-outside-touch. In this class, the back button and the root touch
        // listener are the paths that dismiss the dialog.
        this.setCanceledOnTouchOutside(false);
    }

    public void show(final CityDataLoader cityDataLoader, final CityModel city, final CitySelectListener citySelectListener) {
        // A null starting city hides the region name header; the list then falls back to whatever
        // the loader delivers.
        if (city == null) {
            cityNameView.setVisibility(View.GONE);
        }
        cityDataLoader.setListener(new CityLoadListener() {
            @Override
            public void onLoadStart() {
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFinish(CityModel citySelect) {
                // A caller-supplied city takes priority over the loaded one. A null result, null
                // children or an empty child list all end in the empty view.
                CityModel c = city != null ? city : citySelect;
                if (c != null && c.getChildren() != null) {
                    if (c.getChildren().size() > 0) {
                        adapter.setItems(c.getChildren());
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        // The listener is set before load, so load's start and finish callbacks reach it.
        cityDataLoader.load();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A region with at least one child replaces the list with those children, resets
                // the adapter, scrolls to the top and shows the region name. A region with no
                // children, or a null item, goes to citySelectListener as the final choice.
                CityModel citySelect = (CityModel) parent.getItemAtPosition(position);
                if (citySelect != null && citySelect.getChildren() != null && citySelect.getChildren().size() > 0) {
                    adapter.setSelectedCity(citySelect);
                    adapter.setItems(citySelect.getChildren());
                    listView.setAdapter(adapter);
                    listView.setSelection(0);
                    cityNameView.setVisibility(View.VISIBLE);
                    cityNameView.setText(citySelect.getName());
                } else {
                    citySelectListener.onCityChosen(citySelect);
                }
            }
        });
    }
}
