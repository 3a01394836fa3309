/*
 * Shows a grid of readable JPEG and PNG images from external storage and lets the user pick them
 * through the shared SelectionManager. View setup reads AlbumConfig, sizes the grid, wires the
 * adapter and starts an AsyncTask that queries MediaStore off the main thread and appends the
 * results to mediaList. Adapter selection changes refresh the buttons, while tapping an item or
 * Preview opens a PreviewFragment over the whole list or over the current selection. Button
 * presses and preview callbacks go to an optional AlbumListener, and destroying the fragment
 * cancels the load and clears the shared selection.
 */
package cn.cyvorio.scanthing.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.adapter.AlbumAdapter;
import cn.cyvorio.scanthing.model.MediaItem;
import cn.cyvorio.scanthing.util.ColumnUtils;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumFragment extends BaseFragment<FragmentHost> implements View.OnClickListener,
        AlbumAdapter.AlbumAdapterItemListener, AlbumAdapter.AlbumAdapterCheckListener {
    private RecyclerView recyclerView;
    private TextView previewButton;
    private TextView applyButton;
    private View emptyView;

    private AlbumConfig config;
    /**
     * Copied from config.source; the value 1 shows the tips view and switches the apply label in
     * refreshButtons.
     */
    private int comeFrom;

    /**
     * The adapter is given this same list, so items appended after loading become visible once
     * notifyDataSetChanged runs.
     */
    private ArrayList<MediaItem> mediaList = new ArrayList<>();
    /**
     * Index 0 is the file path and index 1 the add date; doInBackground reads columns through
     * these indexes.
     */
    private String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
    private SelectionManager selection;
    private AlbumAdapter adapter;
    /**
     * Kept so onDestroyImpl can cancel a load that is still running.
     */
    private AsyncTask<Void, Void, ArrayList<MediaItem>> loadTask;
    /**
     * May be null; every call through it is guarded.
     */
    private AlbumListener listener;
    private TextView tipsView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_album, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        config = AlbumConfig.getInstance();
        comeFrom = config.source;
        selection = SelectionManager.getInstance();
        // SelectionManager only tests its own limit for equality with 1, so this just picks single
        // mode (select replaces) or multi mode (select adds); isFull compares against
        // AlbumConfig.maxCount instead, e.g. maxCount 9 sets 2 here while isFull still waits for
        // 9.
        selection.setMaxCount(config.maxCount > 1 ? 2 : 1);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(config.maxCount > 1 ? "检查多张" : "检查单张");

        previewButton = (TextView) view.findViewById(R.id.button_preview);
        applyButton = (TextView) view.findViewById(R.id.button_apply);
        tipsView = (TextView) view.findViewById(R.id.submit_tips);

        previewButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // Must run after previewButton, applyButton and tipsView are looked up, since it uses all
        // three.
        refreshButtons();
        emptyView = view.findViewById(R.id.empty_view);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        AlbumConfig config = AlbumConfig.getInstance();
        int columnCount;
        // A positive columnWidth takes priority and ColumnUtils derives the count from it;
        // otherwise the fixed columnCount (default 4) is used. The same count goes to the spacing
        // decoration so its gaps match the grid.
        if (config.columnWidth > 0) {
            columnCount = ColumnUtils.getColumnCount(getContext(), config.columnWidth);
        } else {
            columnCount = config.columnCount;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columnCount));
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        // includeEdge false puts spacing only between cells, with no gap along the grid's outer
        // edges.
        recyclerView.addItemDecoration(new GridSpacingDecoration(columnCount, spacing, false));
        adapter = new AlbumAdapter(getContext(), mediaList, selection, recyclerView);
        adapter.setSelectionListener(this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Started only after the adapter is attached, because onPostExecute notifies it.
        loadMedia();
    }

    /**
     * Both buttons are enabled only while something is selected; the label and tips depend on
     * comeFrom.
     */
    protected void refreshButtons() {
        previewButton.setEnabled(!selection.isEmpty());
        applyButton.setEnabled(!selection.isEmpty());

        if (comeFrom == 1) {
            tipsView.setVisibility(View.VISIBLE);
            applyButton.setText("确定提交");
        } else {
            tipsView.setVisibility(View.GONE);
            applyButton.setText("确定");
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // After the preview closes, the shared selection may have changed, so visible cells and
        // buttons are redrawn, but only once isInited() reports true.
        if (isInited() && visibleToUser) {
            adapter.refreshVisibleItems();
            refreshButtons();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_preview) {
            // getSelectedItems returns a copy in pick order, so the preview starts on the first
            // item picked.
            ArrayList<MediaItem> selectedItems = selection.getSelectedItems();
            if(selectedItems.size() > 0){
                openPreview(selectedItems, selectedItems.get(0), "extra_type_selected");
            }
            if (listener != null) {
                listener.onPreview();
            }
        } else if (v.getId() == R.id.button_apply) {
            // Apply reports onApply and then onConfirm, and the fragment closes whether or not a
            // listener is set.
            if (listener != null) {
                listener.onApply();
                listener.onConfirm();
            }
            finish();
        } else if (v.getId() == R.id.iv_back) {
            if (listener != null) {
                listener.onBack();
            }
            finish();
        }
    }

    /**
     * Each call builds and runs a new task whose results are appended to mediaList.
     */
    public void loadMedia() {
        loadTask = new AsyncTask<Void, Void, ArrayList<MediaItem>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.d("dev", "onPreExecute");
                // Runs on the main thread before the query; showContent in onPostExecute takes the
                // loading state down.
                getLoadingView().showDefaultLoading();
            }

            @Override
            protected ArrayList<MediaItem> doInBackground(Void... params) {
                Logger.d("dev", "doInBackground");
                ContentResolver resolver = getContext().getContentResolver();
                // Two bound arguments restrict rows to JPEG or PNG, and the query asks for
                // DATE_ADDED ordering.
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "mime_type=? or mime_type=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_ADDED);
                ArrayList<MediaItem> result = new ArrayList<>();
                // A null cursor yields an empty list, which onPostExecute shows as the empty view.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                        File file = new File(path);
                        // Rows whose file is missing or unreadable are skipped, so the list can be
                        // shorter than the cursor.
                        if (file.exists() && file.canRead()) {
                            long date = cursor.getLong(cursor.getColumnIndex(projection[1]));
                            MediaItem item = new MediaItem();
                            item.path = path;
                            item.timestamp = date;
                            result.add(item);
                        }
                    }
                    cursor.close();
                    // The final order comes from MediaItem's natural ordering, replacing the
                    // query's DATE_ADDED order.
                    Collections.sort(result);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<MediaItem> items) {
                Logger.d("dev", "onPostExecute");
                super.onPostExecute(items);
                showContent();
                // A null or empty result shows the empty view and leaves mediaList untouched.
                if (items == null || items.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    mediaList.addAll(items);
                    adapter.notifyDataSetChanged();
                    // INVISIBLE hides the empty view but keeps its layout space.
                    emptyView.setVisibility(View.INVISIBLE);
                }
            }
        };
        loadTask.execute();
    }

    @Override
    public void onSelectionChanged() {
        refreshButtons();
    }

    @Override
    public void onItemClick(MediaItem item, int position) {
        // Item taps preview the whole album, starting at the tapped item.
        openPreview(mediaList, item, "preview_type_media");
    }

    /**
     * PreviewFragment reads "extra_type", "extra_album_media" and "extra_item" from these
     * arguments and finds its start page with indexOf, so the item must equal an entry of the
     * list.
     */
    protected void openPreview(ArrayList<MediaItem> mediaList, MediaItem item, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_type", type);
        bundle.putInt("fragment_come_from", comeFrom);
        bundle.putSerializable("extra_album_media", mediaList);
        bundle.putSerializable("extra_item", item);
        final PreviewFragment fragment = newFragment(getActivity(), PreviewFragment.class);
        fragment.setArguments(bundle);
        // Because the preview's apply calls onConfirm and then onApply, the album listener
        // receives onConfirm, this fragment finishes, and then onPreviewApply follows. Back only
        // forwards onPreviewBack.
        fragment.setListener(new PreviewFragment.PreviewListener() {
            @Override
            public void onConfirm() {
                if (listener != null) {
                    listener.onConfirm();
                }
                finish();
            }

            @Override
            public void onApply() {
                if (listener != null) {
                    listener.onPreviewApply();
                }
            }

            @Override
            public void onBack() {
                if (listener != null) {
                    listener.onPreviewBack();
                }
            }
        });
        showFragment(fragment);
    }

    public void setListener(AlbumListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // cancel(true) also allows the running query thread to be interrupted.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // The singleton outlives this fragment, so clearing it makes the next album start with
        // nothing selected.
        selection.clear();
    }

    /**
     * Callbacks for the album's buttons and for the preview it opens.
     */
    public interface AlbumListener {
        void onConfirm();
        void onPreviewApply();
        void onPreviewBack();

        void onApply();
        void onBack();
        void onPreview();
    }
}
