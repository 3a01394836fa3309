/*
 * Shows one role entry either as a role avatar with an optional VIP tag or, when the role has no
 * book list, as an arrow image alone. init inflates the role-icon layout into this frame and
 * caches its four child views; setRole then switches which of them are visible and loads the
 * avatar chosen by the signed-in user's sex. setArrowImg only swaps the arrow's image, so it can
 * be called before or after setRole.
 */
package com.cyvorio.rc.modules.reading.View;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.BookLevelList;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;

public class RoleIconView2 extends FrameLayout {

    /**
     * Public so callers can read the role; assigning it directly does not refresh the views, only
     * setRole does.
     */
    public BookLevelList.BookLevel role;
    private ImageView tagView;
    private ImageView iconView;
    private ImageView arrowView;
    private FrameLayout iconLayout;
    private float scale = 1.0f;

    public RoleIconView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoleIconView2(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Inflated with a null root and then added without params, so this frame gives it default
        // layout params in place of the layout's root params.
        View roleIconView = inflate(getContext(), R.layout.reading_select_role_icon2, null);
        tagView = (ImageView) roleIconView.findViewById(R.id.tv_tag);
        iconView = (ImageView) roleIconView.findViewById(R.id.iv_icon);
        arrowView = (ImageView) roleIconView.findViewById(R.id.iv_icon_arrow);
        iconLayout = (FrameLayout) roleIconView.findViewById(R.id.icon_layout);
        addView(roleIconView);
        if (role != null) {
            setRole(role);
        }
    }

    public void setArrowImg(int arrowImgId) {
        arrowView.setImageResource(arrowImgId);
    }

    public void setRole(BookLevelList.BookLevel role) {
        // A role whose books list is null is drawn as a connector: the arrow shows and the avatar
        // block is gone.
        if (role.books != null) {
            iconLayout.setVisibility(VISIBLE);
            arrowView.setVisibility(GONE);
            if ("1".equals(role.vip)) {
                tagView.setVisibility(VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the tag's space reserved in the layout.
                tagView.setVisibility(INVISIBLE);
            }
            // Sex "1" picks girlHeadImg; any other value, including null, picks boyHeadImg, since
            // TextUtils.equals accepts null. The placeholder drawable shows until the image loads.
            if (TextUtils.equals(AccountManager.getUserInfo().sex, "1")) {
                ImageLoader.getInstance().loadImage(role.girlHeadImg, iconView, R.drawable.book_role_defalt);
            } else {
                ImageLoader.getInstance().loadImage(role.boyHeadImg, iconView, R.drawable.book_role_defalt);
            }
        } else {
            arrowView.setVisibility(VISIBLE);
            iconLayout.setVisibility(GONE);
        }
    }
}
