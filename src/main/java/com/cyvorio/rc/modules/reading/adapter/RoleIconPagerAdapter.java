/*
 * Pages through role icons, one RoleIconView per RoleInfo, marking the page whose roleId matches
 * selectedRole as selected. setRoles replaces the list, and since getItemPosition reports every
 * page as changed, all pages are rebuilt; the same rebuild is how a change to selectedRole becomes
 * visible. viewMap maps each live page position to its view, filled on creation and cleared on
 * destroy.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.modules.reading.RoleIconView;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.widgets.SuperViewPager.SuperPagerAdapter;

import java.util.HashMap;
import java.util.List;

public class RoleIconPagerAdapter extends SuperPagerAdapter {

    private Context context;
    private List<RoleInfo> roles;
    private OnRoleClickListener listener;
    /**
     * Compared by roleId when pages are built; its roleId must be non-null, because equals is
     * called on it.
     */
    public RoleInfo selectedRole;

    /**
     * Holds only the pages that currently exist in the pager.
     */
    private HashMap<Integer, RoleIconView> viewMap = new HashMap<>();

    public RoleIconPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createView(container, position);
    }


    public void setRoles(List<RoleInfo> roles) {
        this.roles = roles;
        notifyDataSetChanged();
    }

    /**
     * roles must be set before the pager asks for pages; getCount returns 0 while it is null.
     */
    public View createView(ViewGroup container, final int position) {
        RoleIconView roleIconView = new RoleIconView(context, roles.get(position));
        if(selectedRole != null && selectedRole.roleId.equals(roles.get(position).roleId)) {
            roleIconView.setSelected(true);
        } else {
            roleIconView.setSelected(false);
        }
        // Attached only when a listener exists at creation time; the captured position is reported
        // on tap.
        if(listener != null) {
            roleIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
        viewMap.put(position, roleIconView);
        container.addView(roleIconView);
        return roleIconView;
    }

    @Override
    public int getCount() {
        return roles == null ? 0 : roles.size();
    }

    // Always report pages as changed so they are rebuilt on refresh
    @Override
    public int getItemPosition(Object object) {
        // -2 is the value of PagerAdapter.POSITION_NONE.
        return -2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removes the entry by its position key so viewMap does not hold destroyed views.
        viewMap.remove(position);
    }

    public interface OnRoleClickListener {
        void onItemClick(int position);
    }
}
