/*
 * Binds publisher entries to rows showing each publisher's logo and name, recycling rows through a
 * holder kept in the view tag.
 */
package com.cyvorio.dotread.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.model2.PublisherListResponse;

public class PublisherAdapter extends BaseListAdapter<PublisherListResponse.GradePublisher> {

    public PublisherAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PublisherHolder holder = null;
        // A row is inflated only when no recycled view is offered, so scrolling does not build a
        // new row for every item.
        if (convertView == null){
            convertView = View.inflate(context, R.layout.layout_publisher_item,null);
            holder = new PublisherHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (PublisherHolder) convertView.getTag();
        }
        PublisherListResponse.GradePublisher data = getItem(position);
        // Each entry must carry a non-null publisher, because both the logo and the name are read
        // from it. 0 is passed where the other adapters pass a default drawable.
        ImageLoader.getInstance().loadImage(data.publisher.logoUrl,holder.icon,0);
        holder.nameText.setText(data.publisher.name);
        return convertView;
    }

    private class PublisherHolder{
        public ImageView icon;
        public TextView nameText;
        public View root;

        public PublisherHolder(View convertView){
            icon = (ImageView) convertView.findViewById(R.id.iv_publisher_icon);
            nameText = (TextView) convertView.findViewById(R.id.tv_publisher_name);
            root = convertView.findViewById(R.id.rl_publisher);
        }
    }
}
