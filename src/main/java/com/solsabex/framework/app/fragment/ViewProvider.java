/*
 * Builds the three state views a fragment shows: a title bar, a loading cover and an empty-state
 * cover, each made with the fragment's activity as context. The two nested covers place a vertical
 * box in their centre through relative-layout rules, paint themselves white and take clicks. A
 * subclass can override any of the factories to hand out its own view instead.
 */
package com.solsabex.framework.app.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvorio.framework.app.widget.EmptyView;
import com.cyvorio.framework.app.widget.LoadingView;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.app.widget.CommonTitleBar;

/**
 * Makes the title bar, loading view and empty view of a fragment. The app's helper hands its own
 * (FragmentHost.detachVideo); these are the framework's plain ones.
 */
public class ViewProvider {

    /**
     * Each factory builds a new view on every call, so two fragments never share one instance.
     */
    public TitleBar createTitleBar(BaseFragment<?> fragment) {
        return new CommonTitleBar(fragment.getActivity());
    }

    public LoadingView createLoadingView(BaseFragment<?> fragment) {
        return new DefaultLoadingView(fragment.getActivity());
    }

    public EmptyView createEmptyView(BaseFragment<?> fragment) {
        return new DefaultEmptyView(fragment.getActivity());
    }

    /** A spinner above a line of text, over the page. */
    static class DefaultLoadingView extends LoadingView {

        /**
         * Kept in a field so showLoadingMessage can change the line under the spinner after
         * construction.
         */
        private final TextView messageView;

        DefaultLoadingView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            // Clickable, so a tap on the cover is consumed here rather than reaching the page
            // behind it.
            setClickable(true);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.addView(new ProgressBar(context));
            messageView = new TextView(context);
            messageView.setTextColor(Color.DKGRAY);
            box.addView(messageView);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Centres the box within the cover, which accepts relative-layout rules.
            lp.addRule(CENTER_IN_PARENT);
            addView(box, lp);
        }

        @Override
        public void showLoadingMessage(String message) {
            messageView.setText(message);
            // Setting a message also makes the cover visible, so one call both updates and reveals
            // it.
            setVisibility(View.VISIBLE);
        }
    }

    /** An icon, a title, a message and a button, over the page. */
    static class DefaultEmptyView extends EmptyView {

        private final ImageView iconView;
        private final TextView titleView;
        private final TextView messageView;
        private final Button button;

        DefaultEmptyView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            setClickable(true);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER_HORIZONTAL);
            iconView = new ImageView(context);
            box.addView(iconView);
            titleView = new TextView(context);
            titleView.setTextColor(Color.BLACK);
            box.addView(titleView);
            messageView = new TextView(context);
            messageView.setTextColor(Color.DKGRAY);
            box.addView(messageView);
            button = new Button(context);
            box.addView(button);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_IN_PARENT);
            addView(box, lp);
        }

        @Override
        public void showEmpty(int iconResId, String title, String btnName, String message, OnClickListener listener) {
            // An icon resource of 0 means no icon: the image is hidden and its previous drawable
            // is left untouched.
            iconView.setVisibility(iconResId != 0 ? View.VISIBLE : View.GONE);
            if (iconResId != 0) {
                iconView.setImageResource(iconResId);
            }
            titleView.setText(title);
            messageView.setText(message);
            // The message and the button collapse when their text is null or empty, so the box
            // holds only the parts that were given.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            button.setText(btnName);
            button.setOnClickListener(listener);
            button.setVisibility(TextUtils.isEmpty(btnName) ? View.GONE : View.VISIBLE);
            setVisibility(View.VISIBLE);
        }

        @Override
        public void showEmptyMessage(String message) {
            // Traced: showEmptyMessage("No data") calls showEmpty(0, "No data", null, null, null),
            // which shows only the title line, with the icon, message and button gone.
            showEmpty(0, message, null, null, null);
        }

        @Override
        public void hideEmpty() {
            // GONE rather than INVISIBLE, so the hidden cover takes no room in its parent.
            setVisibility(View.GONE);
        }
    }
}
