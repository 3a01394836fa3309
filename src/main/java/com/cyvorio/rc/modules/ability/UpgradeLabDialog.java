/*
 * Dialog that asks the user to upgrade, with a line of text that shows small coin and stone icons
 * inline. The text is built as HTML, and its img tags are resolved to local drawables. A "look up"
 * button passes control to an optional listener and then dismisses the dialog, and the close
 * button only dismisses it.
 */
package com.cyvorio.rc.modules.ability;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class UpgradeLabDialog extends BaseDialog {

    private TextView sourceText;

    /**
     * It is optional, since the look-up click checks it for null. It is set through setListener,
     * normally before the user can click.
     */
    private UpgradeListener listener;

    @Override
    public View onCreateView() {

        View view = View.inflate(getActivityIn(), R.layout.dialog_ability_upgrade_lab, null);

        view.findViewById(R.id.tv_look_up).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_close).setOnClickListener(clickListener);

        sourceText = (TextView) view.findViewById(R.id.tv_crystal_dialog_src);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The root view gets a dark translucent backdrop once the base class has finished its
        // setup.
        mRootView.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_black_80));

        // Each img src is a key for the ImageGetter below, not a file or URL.
        String content = "升级魔法学院获更多<img src=\"gold\"/>和<img src=\"stone\"/>";
        Spanned spanned = Html.fromHtml(content, new
                Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Only the keys "gold" and "stone" map to drawables, and any other source
                        // returns null.
                        Drawable drawable = null;
                        if ("gold".equals(source)) {
                            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_ability_coin_small);
                        } else if ("stone".equals(source)) {
                            drawable = ContextCompat.getDrawable(getActivity(), R.drawable.icon_ability_stone_small);
                        }
                        // Both icons are forced to an 18dp square so they sit inline with the
                        // text, whatever their own size.
                        if (drawable != null)
                            drawable.setBounds(0, 0,
                                    DensityUtils.dip2px(18.0F),
                                    DensityUtils.dip2px(18.0F));
                        return drawable;
                    }
                },
                null);
        sourceText.setText(spanned);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.iv_close:
                    AppUtils.playClickSound();
                    dismiss();
                    break;

                case R.id.tv_look_up:
                	AppUtils.playClickSound();
                    // The listener runs before dismiss, so it acts while the dialog is still
                    // showing.
                    if (listener != null) {
                        listener.onLookUpClick();
                    }
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    public interface UpgradeListener {
        void onLookUpClick();
    }
}
