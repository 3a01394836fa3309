/*
 * Lists course service titles in a RecyclerView, one text row per item. setServices replaces the
 * list and rebinds every row. A null list counts as empty, so nothing is bound before data
 * arrives.
 */
package com.cyvorio.rc.modules.ability.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ServiceBriefAdapter extends RecyclerView.Adapter<ServiceBriefAdapter.ServiceBriefViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<CourseDetail.CourseServiceItem> services;

    public ServiceBriefAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setServices(List<CourseDetail.CourseServiceItem> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public ServiceBriefViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = inflater.inflate(R.layout.layout_live_service_brief_item, null);
        return new ServiceBriefViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ServiceBriefViewHolder holder, int position) {
        // Only the title is shown here; ServiceDetailAdapter shows the same item type with its
        // description as well.
        holder.nameText.setText(services.get(position).title);
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    public static class ServiceBriefViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;

        public ServiceBriefViewHolder(View itemView) {
            super(itemView);
            // The holder looks up the title view once, so binding only sets text.
            nameText = (TextView) itemView.findViewById(R.id.service_name);
        }
    }
}
