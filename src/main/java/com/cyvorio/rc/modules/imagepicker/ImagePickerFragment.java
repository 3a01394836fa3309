/*
 * Lets the pupil choose up to "limit" gallery photos, added straight into the "images" list from
 * the arguments. loadGallery lists the gallery newest first and reuses the already-chosen bean
 * objects, so the grid and the chosen list share the same instances. Selecting and deselecting,
 * from the grid or from the preview, both come back through onImageSelect and onImageDeselect.
 * Those methods keep the limit, number the chosen photos in the order they were chosen, and
 * refresh the done button. Done passes the same list to the callback and closes the page.
 */
package com.cyvorio.rc.modules.imagepicker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks up to "limit" photos of the device's gallery into the list handed in as "images": the
 * list itself is changed, and the callback hears when the pupil is done. Chosen photos are
 * numbered in the order they were chosen, and can be looked at in the preview.
 */
public class ImagePickerFragment extends BaseFragment<MainNavigationFragment> implements OnImageSelectListener {

    public interface SelectCallback {
        void onSelected(List<ImageBean> images);
    }

    @AttachViewId(R.id.image_picker_grid)
    private GridView gridView;
    @AttachViewId(R.id.title_back)
    private TextView backText;
    @AttachViewId(R.id.image_picker_preview)
    private TextView previewText;
    @AttachViewId(R.id.image_picker_done)
    private TextView doneText;

    /**
     * Read from arguments with a default of 9.
     */
    private int limit;
    /**
     * The list object passed in the arguments, changed in place; the callback later receives this
     * same object.
     */
    private ArrayList<ImageBean> selected;
    private SelectCallback selectCallback;
    private ImageGridAdapter adapter;

    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        // getArguments must be non-null here, or this line throws NullPointerException.
        limit = getArguments().getInt("limit", 9);
        selected = (ArrayList<ImageBean>) getArguments().getSerializable("images");
        // With no list given, an empty one is used. The caller then sees the choice only through
        // the callback.
        if (selected == null) {
            selected = new ArrayList<ImageBean>();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_image_picker, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The adapter calls this fragment back on each select or deselect.
        adapter = new ImageGridAdapter(getActivity(), null);
        adapter.setOnImageSelectListener(this);
        adapter.setImages(loadGallery());
        gridView.setAdapter(adapter);
        backText.setOnClickListener(clickListener);
        previewText.setOnClickListener(clickListener);
        doneText.setOnClickListener(clickListener);
        // Sets the first "完成(n/limit)" text and the preview's enabled state before any tap.
        updateDone();
    }

    /** The gallery's photos, newest first; those already chosen keep their numbers. */
    private ArrayList<ImageBean> loadGallery() {
        ArrayList<ImageBean> images = new ArrayList<ImageBean>();
        // Only the file path column is read, newest first by DATE_ADDED. A null cursor gives an
        // empty grid.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Reusing the chosen bean keeps its selected state and number. It also lets
                    // remove(image) find it in selected, since it is the same object.
                    ImageBean chosen = findSelected(path);
                    images.add(chosen != null ? chosen : new ImageBean(path, false, true));
                }
            } finally {
                cursor.close();
            }
        }
        return images;
    }

    private ImageBean findSelected(String path) {
        for (ImageBean image : selected) {
            // A null gallery path never matches a chosen photo.
            if (path != null && path.equals(image.getPath())) {
                return image;
            }
        }
        return null;
    }

    @Override
    public boolean onImageSelect(ImageBean image) {
        // A refused choice returns false. For example, with limit 9 and 9 chosen, the toast reads
        // "最多选择9张" and nothing changes.
        if (selected.size() >= limit) {
            ToastUtil.showToast(getActivity(), "最多选择" + limit + "张");
            return false;
        }
        image.setSelected(true);
        selected.add(image);
        // The index is the list size after adding, so the third photo chosen shows 3.
        image.setSelectedIndex(selected.size());
        adapter.notifyDataSetChanged();
        updateDone();
        return true;
    }

    @Override
    public boolean onImageDeselect(ImageBean image) {
        image.setSelected(false);
        // Later photos are renumbered to close the gap. For example, deselecting B from [A, B, C]
        // leaves A as 1 and C as 2.
        selected.remove(image);
        for (int i = 0; i < selected.size(); i++) {
            selected.get(i).setSelectedIndex(i + 1);
        }
        adapter.notifyDataSetChanged();
        updateDone();
        return true;
    }

    private void updateDone() {
        // For example, 2 of 9 chosen reads "完成(2/9)". Preview is off while nothing is chosen.
        doneText.setText("完成(" + selected.size() + "/" + limit + ")");
        previewText.setEnabled(!selected.isEmpty());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_back:
                    finish();
                    break;
                case R.id.image_picker_preview: {
                    Bundle args = new Bundle();
                    // The preview gets a copy of the chosen list. Its select and deselect calls go
                    // to this fragment, so they keep the same limit and numbering.
                    args.putParcelableArrayList("datas", new ArrayList<ImageBean>(selected));
                    args.putBoolean("all", false);
                    args.putInt("position", 0);
                    ImagePreviewFragment preview = newFragment(getActivity(), ImagePreviewFragment.class);
                    preview.setArguments(args);
                    preview.setOnImageSelectListener(ImagePickerFragment.this);
                    showFragment(preview);
                    break;
                }
                case R.id.image_picker_done:
                    if (selectCallback != null) {
                        // The callback gets the same list object that was passed in, not a copy.
                        selectCallback.onSelected(selected);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
