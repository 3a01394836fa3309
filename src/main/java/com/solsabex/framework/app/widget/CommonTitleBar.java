/*
 * Builds a 48dp-high title bar in code as a relative layout, with three parts: the back button
 * pinned left, a title and sub title column centred, and a menu slot on the right that is either
 * an image button or a text, never both at once. The constructor builds the views first and then
 * adds the hint mark. Because the mark is added last, it draws above the menu slot. Menu clicks
 * reach the bar through the base class's listener, which this class sets once to a forwarder. The
 * forwarder hands each click to the page's listener and then to the TitleBarListener, so swapping
 * either listener later needs no rewiring.
 */
package com.solsabex.framework.app.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.utils.DensityUtils;

import java.util.List;

/**
 * The framework's title bar: a back button on the left, the title with a sub title in the middle,
 * and a menu (an icon or a text) on the right. The back button closes the page by default.
 */
public class CommonTitleBar extends TitleBar {

    protected ImageButton backBtn;
    protected TextView titleView;
    protected TextView subTitleView;
    protected ImageButton menuImageBtn;
    protected TextView menuTextView;
    protected View hintView;
    private CircleHintView tipView;
    /**
     * Set by setTitleBarListener; it takes the back click and also hears every menu item click.
     */
    private TitleBarListener titleBarListener;
    /**
     * Set by the overridden setListener; the base class never holds this one directly, only the
     * forwarder that calls it.
     */
    private ItemListener pageListener;

    public CommonTitleBar(Context context) {
        super(context);
        initViews();
        initTipView();
    }

    /** Builds the bar's views; subclasses restyle them after calling this. */
    protected void initViews() {
        Context context = getContext();
        // Full width and a fixed 48dp height, converted to pixels for the current screen density.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(48)));
        setBackgroundColor(Color.WHITE);

        backBtn = new ImageButton(context);
        backBtn.setId(View.generateViewId());
        backBtn.setBackgroundColor(Color.TRANSPARENT);
        backBtn.setImageResource(android.R.drawable.ic_menu_revert);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bar listener, if set, takes over the back click entirely; otherwise the bar
                // asks its activity to go back, and it does nothing when its context is not an
                // activity.
                if (titleBarListener != null) {
                    titleBarListener.onBackPressed(v);
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        // A 48dp-wide slot at the left edge; the menu image button on the right has the same
        // width.
        LayoutParams backLp = new LayoutParams(DensityUtils.dip2px(48), LayoutParams.MATCH_PARENT);
        backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(backBtn, backLp);

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        subTitleView.setTextColor(Color.DKGRAY);
        subTitleView.setVisibility(View.GONE);
        titleLayout.addView(subTitleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // The title column is centred on the whole bar, not between the side buttons, so a long
        // title can run under them.
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(titleLayout, titleLp);

        menuImageBtn = new ImageButton(context);
        menuImageBtn.setBackgroundColor(Color.TRANSPARENT);
        menuImageBtn.setVisibility(View.GONE);
        LayoutParams menuLp = new LayoutParams(DensityUtils.dip2px(48), LayoutParams.MATCH_PARENT);
        menuLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(menuImageBtn, menuLp);

        menuTextView = new TextView(context);
        menuTextView.setGravity(Gravity.CENTER);
        menuTextView.setPadding(DensityUtils.dip2px(10), 0, DensityUtils.dip2px(10), 0);
        menuTextView.setVisibility(View.GONE);
        LayoutParams menuTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        menuTextLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // in a row of its own, whose params the pages that resize the menu text take
        LinearLayout menuTextLayout = new LinearLayout(context);
        menuTextLayout.setGravity(Gravity.CENTER_VERTICAL);
        menuTextLayout.addView(menuTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(menuTextLayout, menuTextLp);

        // Called on super because this class's own setListener only stores pageListener; going
        // through it would never install the forwarder in the base class.
        super.setListener(new ItemListener() {
            @Override
            public void onViewClick(View v) {
                if (pageListener != null) {
                    pageListener.onViewClick(v);
                }
            }

            @Override
            public void onMenuItemClick(MenuItem item) {
                // The page hears the item first and the bar listener second; either one may be
                // null and is then skipped.
                if (pageListener != null) {
                    pageListener.onMenuItemClick(item);
                }
                if (titleBarListener != null) {
                    titleBarListener.onMenuItemClick(item);
                }
            }
        });
    }

    /** Places the hint mark; by default a small dot at the menu's top right, hidden. */
    protected void initTipView() {
        // The mark comes from getTipVew, which creates it once. A subclass may put another view in
        // hintView; showTip then only changes its visibility.
        hintView = getTipVew();
        LayoutParams lp = new LayoutParams(DensityUtils.dip2px(8), DensityUtils.dip2px(8));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = DensityUtils.dip2px(8);
        lp.topMargin = DensityUtils.dip2px(8);
        // Added after every other child, so the mark draws on top of the menu slot it overlaps.
        addView(hintView, lp);
    }

    public CircleHintView getTipVew() {
        if (tipView == null) {
            tipView = new CircleHintView(getContext());
            tipView.setVisibility(View.GONE);
        }
        return tipView;
    }

    public void showTip(String text) {
        if (hintView instanceof CircleHintView) {
            ((CircleHintView) hintView).setText(text);
        }
        hintView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        hintView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(String title, OnClickListener listener) {
        titleView.setText(title);
        titleView.setOnClickListener(listener);
    }

    @Override
    public void setTitle(String title, int iconRes, OnClickListener listener) {
        // Puts the icon to the right of the title text; a resource of 0 clears any icon set
        // before.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        setTitle(title, listener);
    }

    @Override
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setSubTitle(String subTitle) {
        subTitleView.setText(subTitle);
        // The sub title line collapses when it is empty, so a lone title stays vertically centred.
        subTitleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitleVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBackBtnVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the back slot's 48dp of space, so the left side of the
        // bar does not shift.
        backBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setBackBtnResource(int resId) {
        backBtn.setImageResource(resId);
    }

    @Override
    public void setBackButton(int resId, int width, OnClickListener listener) {
        backBtn.setImageResource(resId);
        // A width of 0 or less keeps the current width, 48dp unless it was changed before.
        if (width > 0) {
            backBtn.getLayoutParams().width = width;
            // Changing the layout params in place takes effect only after a new layout pass, which
            // this requests.
            backBtn.requestLayout();
        }
        // This replaces the default back handler, so after this call neither the bar listener nor
        // the activity's back runs on a tap.
        backBtn.setOnClickListener(listener);
        backBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setRightButton(int resId, OnClickListener listener) {
        // The image and text menus share the right edge, so showing one hides the other.
        menuTextView.setVisibility(View.GONE);
        menuImageBtn.setImageResource(resId);
        menuImageBtn.setOnClickListener(listener);
        menuImageBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSubTitleColor(int color) {
        subTitleView.setTextColor(color);
    }

    @Override
    public void setMenuTextColor(int color) {
        menuTextView.setTextColor(color);
    }

    @Override
    public void setTitleMoreEnable(boolean enable) {
        menuImageBtn.setEnabled(enable);
        menuTextView.setEnabled(enable);
    }

    @Override
    public void setMenuText(String text, OnClickListener listener) {
        menuImageBtn.setVisibility(View.GONE);
        menuTextView.setText(text);
        // Empty text hides the text menu. Since the image button was hidden just above, the right
        // slot then ends up empty.
        menuTextView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        menuTextView.setOnClickListener(listener);
    }

    /** The page's menu listener; the bar's own TitleBarListener hears of menu clicks as well. */
    @Override
    public void setListener(ItemListener itemListener) {
        this.pageListener = itemListener;
    }

    @Override
    public void setTitleBarListener(TitleBarListener listener) {
        this.titleBarListener = listener;
    }

    @Override
    public ImageView getIconView() {
        return menuImageBtn;
    }

    @Override
    public TextView getTextView() {
        return menuTextView;
    }

    @Override
    public int getIconResource() {
        // The platform's standard "more" icon, offered for the menu image.
        return android.R.drawable.ic_menu_more;
    }

    @Override
    public PopupWindow createMenu(List<MenuItem> items, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(getContext());
        list.setBackgroundColor(Color.WHITE);
        // The list shows each item through toString, which returns the item's title.
        list.setAdapter(new ArrayAdapter<MenuItem>(getContext(), android.R.layout.simple_list_item_1, items));
        // The popup is 140dp wide, as tall as its list, and focusable. Its listener is set on the
        // list, so whatever handles a tap has to close the popup itself.
        final PopupWindow popup = new PopupWindow(list, DensityUtils.dip2px(140), LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener(listener);
        return popup;
    }
}
