/*
 * Lists course services as rows with a title and a description, fed by setServices, which replaces
 * the list and rebinds every row. It uses the same CourseServiceItem type that ServiceBriefAdapter
 * shows by title only, and a null list counts as empty.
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

public class ServiceDetailAdapter extends RecyclerView.Adapter<ServiceDetailAdapter.ServiceDetailViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<CourseDetail.CourseServiceItem> services;

    public ServiceDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setServices(List<CourseDetail.CourseServiceItem> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public ServiceDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching gives the row layout params from the
        // RecyclerView, which then does the attaching.
        View convertView = inflater.inflate(R.layout.layout_live_service_detail_item,
                viewGroup, false);
        return new ServiceDetailViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ServiceDetailViewHolder holder, int position) {
        holder.nameText.setText(services.get(position).title);
        // Both fields are set on every bind, so a reused holder never keeps the text of its
        // previous row.
        holder.descText.setText(services.get(position).desc);
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    public static class ServiceDetailViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView descText;

        public ServiceDetailViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.service_name);
            // Both views are looked up once per holder, so binding only sets their text.
            descText = (TextView) itemView.findViewById(R.id.service_desc);
        }
    }
}
