/*
 * Pages through images passed in arguments and lets the user toggle the page shown in the shared
 * SelectionManager. onCreateImpl reads the list, start item and type from arguments, and view
 * setup builds the pager, jumps to the start item and wires the check view. The check view
 * enforces AlbumConfig.maxCount in multi mode and a single pick in single mode, and onPageSelected
 * re-syncs it for each new page. Apply and back forward to an optional PreviewListener and close
 * the fragment.
 */
package cn.cyvorio.scanthing.album;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.adapter.PreviewAdapter;
import cn.cyvorio.scanthing.model.MediaItem;
import cn.cyvorio.scanthing.widget.CheckView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.utils.ToastUtil;

import java.util.ArrayList;

public class PreviewFragment extends BaseFragment<FragmentHost> implements ViewPager.OnPageChangeListener, View.OnClickListener {
    protected ViewPager pager;
    protected TextView applyButton;
    protected TextView indexText;
    protected CheckView checkView;
    protected PreviewAdapter pagerAdapter;

    /**
     * albumConfig and config both end up holding the same AlbumConfig singleton.
     */
    private AlbumConfig albumConfig;
    protected AlbumConfig config;
    private SelectionManager selection;
    private ArrayList<MediaItem> mediaList;
    private MediaItem currentMedia;
    private String type;
    private int comeFrom;
    private PreviewListener listener;

    /**
     * -1 means no page has been recorded yet; onPageSelected skips its check-view sync in that
     * state.
     */
    protected int pageIndex = -1;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        selection = SelectionManager.getInstance();
        // onViewCreatedImpl uses mediaList directly, so arguments carrying "extra_album_media" are
        // required in practice.
        if (getArguments() != null) {
            mediaList = (ArrayList<MediaItem>) getArguments().getSerializable("extra_album_media");
            currentMedia = (MediaItem) getArguments().getSerializable("extra_item");
            type = getArguments().getString("extra_type");
        }
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_album_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        config = AlbumConfig.getInstance();
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        applyButton = (TextView) view.findViewById(R.id.button_apply);
        applyButton.setOnClickListener(this);
        // Set before refreshState, which reads comeFrom, config, applyButton and indexText.
        comeFrom = config.source;
        indexText = (TextView) view.findViewById(R.id.tv_index);
        refreshState();
        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = new PreviewAdapter(getContext(), mediaList);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // When the start item is found, the pager jumps there without animation and the page is
        // recorded. The listener is already attached, so any onPageSelected fired by the jump sees
        // pageIndex -1 and skips. If the item is not found, the pager stays on page 0.
        int index = mediaList.indexOf(currentMedia);
        if (index > -1) {
            pager.setCurrentItem(index, false);
            pageIndex = index;
        }

        albumConfig = AlbumConfig.getInstance();
        checkView = (CheckView) view.findViewById(R.id.check_view);
        checkView.setCountable(config.countable);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the page now showing, not on currentMedia.
                MediaItem item = mediaList.get(pager.getCurrentItem());
                // In multi mode a tap counts when the item is already selected or the selection is
                // below the limit. With maxCount 3 and three picked, tapping a picked item removes
                // it, while tapping another shows the toast and returns without refreshState.
                if (albumConfig.maxCount > 1) {
                    if (selection.isSelected(item) || selection.size() != albumConfig.maxCount) {
                        // Integer.MIN_VALUE marks an unselected item, so this branch selects it
                        // and then shows its 1-based pick position.
                        if (selection.getCheckedNumber(item) == Integer.MIN_VALUE) {
                            selection.select(item);
                            checkView.setCheckedNum(selection.getCheckedNumber(item));
                        } else {
                            selection.deselect(item);
                            checkView.setCheckedNum(Integer.MIN_VALUE);
                        }
                    } else {
                        ToastUtil.showToast(getContext(), "多张模式最多选择" + albumConfig.maxCount + "张");
                        return;
                    }
                } else {
                    // In single mode an empty selection takes the item; otherwise only the item
                    // already picked can be turned off, and any other item shows a toast.
                    if (selection.isEmpty()) {
                        selection.select(item);
                        checkView.setChecked(true);
                    } else {
                        if (selection.getCheckedNumber(item) == Integer.MIN_VALUE) {
                            ToastUtil.showToast(getContext(), "单张模式只能选择一张");
                        } else {
                            selection.deselect(item);
                            checkView.setChecked(false);
                        }
                    }
                }
                refreshState();
            }
        });

        // Sets the initial mark for the start item, as a number when countable and as a tick
        // otherwise; the enabled state is set only in onPageSelected.
        if (config.countable) {
            checkView.setCheckedNum(selection.getCheckedNumber(currentMedia));
        } else {
            checkView.setChecked(selection.isSelected(currentMedia));
        }
    }

    /**
     * The counter reads selected/max, e.g. "2/9". With maxCount 1 it is set to GONE and this
     * method never makes it visible again.
     */
    protected void refreshState() {
        applyButton.setEnabled(!selection.isEmpty());
        indexText.setText(selection.size() + "/" + config.maxCount);
        if (config.maxCount == 1) {
            indexText.setVisibility(View.GONE);
        }
        if (comeFrom == 1) {
            applyButton.setText("确定提交");
        } else {
            applyButton.setText("确定");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Calls onConfirm before onApply, then closes; with AlbumFragment's listener, onConfirm
        // also closes the album.
        if (id == R.id.button_apply) {
            //点击确定
            if (listener != null) {
                listener.onConfirm();
                listener.onApply();
            }
            finish();
        } else if (id == R.id.iv_back) {
            if (listener != null) {
                listener.onBack();
            }
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The sync runs only after a first page has been recorded and the page actually changed.
        // Unselected items are disabled while the selection is full: with maxCount 2 and two
        // picked, a third page's check view is disabled, but a picked page stays enabled.
        if (pageIndex != -1 && pageIndex != position) {
            MediaItem media = mediaList.get(position);
            if (config.countable) {
                int checkedNumOfItem = selection.getCheckedNumber(media);
                checkView.setCheckedNum(checkedNumOfItem);
                if (checkedNumOfItem > 0) {
                    checkView.setEnabled(true);
                } else {
                    checkView.setEnabled(!selection.isFull());
                }
            } else {
                boolean checked = selection.isSelected(media);
                checkView.setChecked(checked);
                if (checked) {
                    checkView.setEnabled(true);
                } else {
                    checkView.setEnabled(!selection.isFull());
                }
            }
        }
        // Recorded even when the sync was skipped, so the next change is compared against this
        // page.
        pageIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the preview's apply (onConfirm, then onApply) and back presses.
     */
    public interface PreviewListener {
        void onConfirm();

        void onApply();

        void onBack();
    }
}
