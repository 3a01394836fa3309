/*
 * Renders one list row per AvatarProp as a single icon. Inflated rows are reused through a
 * PropHolder kept as the view tag, and each icon's image depends on whether the prop is shown.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.ImageLoader;

import java.util.List;

public class PropAdapter extends BaseListAdapter<AvatarProp>{

    public PropAdapter(Context context){
        super(context);
    }

    public RoleInfo roleItem;
    @Override
    public void setItems(List<AvatarProp> data){
        super.setItems(data);
    }

    static class PropHolder {
        ImageView icon;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup){
        PropHolder holder = null;
        if (view == null) {
            // Inflated with no parent, so the row's size comes only from the layout params set
            // below, or from the layout's own params when there are more than four props.
            view = View.inflate(mContext, R.layout.reading_prop_item, null);
            holder = new PropHolder();
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            // with four props or fewer, they share the parent's width equally
            if (getItems().size() <= 4){
                // The width is the parent's current width split evenly, e.g. 600 px with 3 props
                // gives 200 px per row. It is set only on newly inflated rows, so recycled rows
                // keep the width computed when they were created.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        viewGroup.getWidth() / getItems().size(),
                        ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(layoutParams);
            }
            view.setTag(holder);
        } else {
            holder = (PropHolder) view.getTag();
        }

        AvatarProp item = getItem(position);
        // Shown props use the display image URL and all others use the disabled image URL. Both
        // fall back to the same default prop drawable.
        if(item.isShow){
            ImageLoader.getInstance().loadImage(item.getDisplayImgUrl(), holder.icon, R.drawable.reading_prop_default);
        }else {
            ImageLoader.getInstance().loadImage(item.disabledImgUrl, holder.icon, R.drawable.reading_prop_default);
        }

        return view;
    }
}
