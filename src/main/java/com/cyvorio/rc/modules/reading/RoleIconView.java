/*
 * Shows one selectable reading role as an avatar, a name, a star rating and an optional corner
 * tag. Each constructor inflates the same layout through initView. Only the role constructor binds
 * data during construction; any other instance shows the bare layout until setRole is called.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RatingBar;

public class RoleIconView extends FrameLayout {


    private TextView tagView;

    private ImageView iconView;

    private TextView nameView;

    private RatingBar starBar;

    /**
     * Not read anywhere in this class.
     */
    private float scale = 0.75f;

    /**
     * Set only by the role constructor; setRole fills the views but does not store its argument
     * here.
     */
    public RoleInfo role;

    public RoleIconView(@NonNull Context context,
                        @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The XML constructors leave role null, so initView skips binding; callers bind later
        // through setRole.
        initView();
    }

    public RoleIconView(@NonNull Context context, RoleInfo role) {
        super(context);
        this.role = role;
        initView();
    }

    public RoleIconView(@NonNull Context context,
                           @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout without a parent, keeps its child views for setRole, and adds it as this
     * frame's content.
     */
    public void initView() {
        View view = View.inflate(getContext(), R.layout.reading_select_role_icon, null);
        tagView = (TextView) view.findViewById(R.id.tv_tag);
        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        starBar = (RatingBar) view.findViewById(R.id.rb_star);
        addView(view);
        // The role constructor assigns role before calling initView, so only that path binds here.
        if (role != null) {
            setRole(role);
        }
    }

    /**
     * The tag follows a fixed order: an unplayed role shows NEW even if it is VIP, a VIP role
     * (isVip equal to "1") shows the member tag, and otherwise the tag is hidden but keeps its
     * space.
     */
    public void setRole(RoleInfo role) {
        if (role.isUnplayed()) {
            tagView.setText("NEW");
            tagView.setBackgroundResource(R.drawable.tag_ff7a5b);
            tagView.setVisibility(View.VISIBLE);
        } else if ("1".equals(role.isVip)) {
            tagView.setText("会员");
            tagView.setBackgroundResource(R.drawable.tag_ffba00);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.INVISIBLE);
        }
        nameView.setText(role.name);
        // The star count is set before the filled stars.
        starBar.setStarCount(role.maxLevel);
        starBar.setStar(role.level);
        // The avatar is loaded by ImageLoader into iconView.
        ImageLoader.getInstance().loadImage(role.getAvatarUrl(), iconView, 0);
    }
}
