/*
 * Pages through a list of MediaItem images. Each page is a fresh zoomable ImageViewTouch, fitted
 * to the screen, that loads the item's local path. The page view itself is the key object the
 * pager tracks, and destroyItem removes it from the container without reusing it.
 */
package cn.cyvorio.scanthing.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.cyvorio.scanthing.model.MediaItem;
import cn.cyvorio.scanthing.util.ScanImageUtils;
import cn.cyvorio.scanthing.widget.photoView.ImageViewTouch;
import cn.cyvorio.scanthing.widget.photoView.ImageViewTouchBase;

import java.util.List;

public class PreviewAdapter extends PagerAdapter {
    private Context context;
    private List<MediaItem> items;

    public PreviewAdapter(Context context, List<MediaItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the whole match test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final MediaItem item = items.get(position);
        ImageViewTouch photoView = new ImageViewTouch(context);
        photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ScanImageUtils.loadImage(item.path, photoView);
        container.addView(photoView);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
