/*
 * Static factory helpers that build the app's dialogs and popup windows. Each helper inflates a
 * layout, fills it with the caller's text, lists or click listeners, and then either hands the
 * view to a framework dialog class or wraps it in a PopupWindow through createPopup. Most dialog
 * helpers cast the Context to Activity, so callers must pass an Activity. The two list adapters
 * follow the view-holder pattern. The static cityPicker is the only state shared between calls.
 */
package com.cyvorio.rc.modules.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.dialog.DialogDismissListener;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.dotread.R;
import com.cyvorio.rc.base.bean.CityModel;
import com.cyvorio.rc.base.bean.PinyinIndexModel;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.core.update.DialogCallback;
import com.cyvorio.rc.commons.core.update.UpdateInfo;
import com.cyvorio.rc.commons.player.question.QuestionSolveView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.list.PkListAdapter;
import com.cyvorio.rc.modules.exercise.answer.ExerciseDialog;
import com.cyvorio.rc.modules.homework.dialog.CommonConfirmDialog;
import com.cyvorio.rc.modules.play.UpdateVersionDialog;
import com.cyvorio.rc.modules.profile.CityChooseDialog;
import com.cyvorio.rc.modules.profile.SchoolChooseDialog;
import com.cyvorio.rc.modules.profile.city.CityDataLoader;

import java.util.List;

/**
 * 
 * 对话框助手
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class DialogHelper {
    /**
     * Callback for CommonDialog-based helpers; receives the dialog and the index chosen by its
     * setupDialog code.
     */
    public static interface OnDialogItemSelectListener {
        void onItemSelected(BaseDialog dlg, int idx);
    }

    /**
     * Created lazily by the first showCityDialog call from that call's context, then reused by
     * every later call.
     */
    private static CityDataLoader cityPicker;

    /**
     * Delegates with dialogHeight 0, the value every short-form overload in this class passes.
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showMessageDialog(Context context, String title, String leftTitle, String rightTitle, String msg, final OnDialogItemSelectListener listener) {
        return showMessageDialogAt(context, title, 0, leftTitle, rightTitle, msg, listener);
    }

    /**
     * Puts msg into the centered message layout, then passes title, leftTitle and rightTitle on in
     * the positions showViewDialogAt calls leftTitle, rightTitle and msg.
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showMessageDialogAt(Context context, String title, int dialogHeight, String leftTitle, String rightTitle, String msg, final OnDialogItemSelectListener listener) {
        View view = View.inflate(context, R.layout.dialog_message, null);
        TextView txt = (TextView) view.findViewById(R.id.dialog_message_txt);
        txt.setText(msg);

        return showViewDialogAt(context, view, title, leftTitle, rightTitle, dialogHeight, listener);
    }

    /**
     * Same as showMessageDialog but with the left-aligned message layout and height 0.
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showLeftMessageDialog(Context context, String title, String leftTitle, String rightTitle, String msg, final OnDialogItemSelectListener listener) {
        return showLeftMessageDialogAt(context, title, 0, leftTitle, rightTitle, msg, listener);
    }

    /**
     * Differs from showMessageDialogAt only in the inflated layout, dialog_message_left.
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showLeftMessageDialogAt(Context context, String title, int dialogHeight, String leftTitle, String rightTitle, String msg, final OnDialogItemSelectListener listener) {
        View view = View.inflate(context, R.layout.dialog_message_left, null);
        TextView txt = (TextView) view.findViewById(R.id.dialog_message_txt);
        txt.setText(msg);

        return showViewDialogAt(context, view, title, leftTitle, rightTitle, dialogHeight, listener);
    }

    /**
     * Row model for DialogListAdapter and for the month titles read by showMessageDialog's sibling
     * showMonthPopup; only title is read there.
     */
    public static class DialogListItem {
        /**
         * A value of 0 or below hides the row icon in DialogListAdapter.getView.
         */
        public int iconRes;
        public String title;
        public String desc;

        public DialogListItem(String title, String desc) {
            this.title = title;
            this.desc = desc;
        }
    }

    /**
     * Adapter that renders DialogListItem rows for showListDialog.
     */
    public static class DialogListAdapter extends BaseListAdapter<DialogListItem> {
        public int getItemLayoutId() {
            return R.layout.dialog_common_list_item;
        }

        private class DialogListItemViewHolder {
            public ImageView icon;
            public TextView titleText;
            public TextView descText;
            public View divider;
        }

        public DialogListAdapter(Context context) {
            super(context);
        }

        /**
         * Inflates a row only when no recycled view is given and keeps its child views in a holder
         * stored as the view tag, so recycled rows skip findViewById.
         */
        @Override
        public View getView(int idx, View view, ViewGroup viewGroup) {
            DialogListAdapter.DialogListItemViewHolder holder = null;
            DialogListItem item = null;
            if (view == null) {
                view = View.inflate(mContext, getItemLayoutId(), null);
                holder = new DialogListAdapter.DialogListItemViewHolder();
                holder.icon = (ImageView) view.findViewById(R.id.dialog_common_list_item_icon);
                holder.titleText = (TextView) view.findViewById(R.id.dialog_common_list_item_title);
                holder.descText = (TextView) view.findViewById(R.id.dialog_common_list_item_desc);
                holder.divider = view.findViewById(R.id.dialog_common_list_item_devider);
                view.setTag(holder);
            } else {
                holder = (DialogListAdapter.DialogListItemViewHolder) view.getTag();
            }

            item = getItem(idx);

            // Icons are toggled per row because recycled rows may still carry the previous item's
            // visibility.
            if (item.iconRes > 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(item.iconRes);
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            holder.titleText.setText(item.title);
            // An empty or null desc collapses the description line so the title stands alone.
            if (!TextUtils.isEmpty(item.desc)) {
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(item.desc);
            } else {
                holder.descText.setVisibility(View.GONE);
            }

            // The last row's divider is made INVISIBLE, so it keeps its space; for 3 items only
            // index 2 hides it.
            if (idx == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    /**
     * Builds a list dialog from datas and forwards row clicks unchanged to listener, so position
     * matches the index in datas.
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showListDialog(Context context, String title, List<DialogListItem> datas, AdapterView.OnItemClickListener listener) {
        View view = View.inflate(context, R.layout.dialog_common_list, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_common_list);
        DialogListAdapter adapter = new DialogListAdapter(context);
        adapter.setItems(datas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        // Passes title in the leftTitle slot with no buttons, message or
        // OnDialogItemSelectListener; selection reaches the caller only through the list's item
        // listener.
        return showViewDialog(context, view, title, null, null, null);
    }

    /**
     * Shorthand for showViewDialogAt with dialogHeight 0.
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showViewDialog(Context context, View view, String leftTitle, String rightTitle, String msg, OnDialogItemSelectListener listener) {
        return showViewDialogAt(context, view, leftTitle, rightTitle, msg, 0, listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showViewDialogAt(Context context, View view, String leftTitle, String rightTitle, String msg, int dialogHeight, OnDialogItemSelectListener listener) {
        // Requires an Activity context; any other Context type throws ClassCastException here. The
        // dialog is set up and returned without a show call in this method.
        com.cyvorio.rc.modules.base.dialog.CommonDialog dialog = (com.cyvorio.rc.modules.base.dialog.CommonDialog) BaseDialog.createCenterDialog( (Activity) context, com.cyvorio.rc.modules.base.dialog.CommonDialog.class, 0);
        dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setupDialog(view,  leftTitle, rightTitle,msg, dialogHeight,listener);
        return dialog;
    }

    /**
     * Raw android.app.Dialog with a fixed style and window animation, used by the read-tip and
     * new-word guide dialogs, which set their own content view.
     */
    private static Dialog createPlainDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.IphoneDialog);
        dialog.getWindow().setWindowAnimations(com.cyvorio.exercise.R.style.DialogAnim);
        return dialog;
    }

    /**
     * Receives the city picked in CityChooseDialog.
     */
    public static interface CitySelectListener {
        void onCityChosen(CityModel city);
    }

    /**
     * The CityDataLoader passed to the dialog is the shared static one, so city data is loaded
     * once per process rather than per dialog.
     */
    public static CityChooseDialog showCityDialog(Context context, CityModel city, CitySelectListener listener) {
        CityChooseDialog dialog = (CityChooseDialog) BaseDialog.createCenterDialog((Activity) context, CityChooseDialog.class, 0);
        // Later calls with a different context still get the loader built from the first context.
        if (cityPicker == null) {
            cityPicker = new CityDataLoader(context);
        }
        dialog.show(cityPicker, city, listener);
        return dialog;
    }

    /**
     * Callback for SchoolChooseDialog, which can report either a city or a pinyin index entry.
     */
    public static interface CityPinyinSelectListener {
        void onCitySelected(CityModel city);

        void onPinyinSelected(PinyinIndexModel pinyin);
    }

    /**
     * Unlike showCityDialog, this dialog gets no shared loader, only the starting city and
     * listener.
     */
    public static SchoolChooseDialog showCityPinyinDialog(Context context, CityModel city, CityPinyinSelectListener listener) {
        SchoolChooseDialog dialog = (SchoolChooseDialog) BaseDialog.createCenterDialog((Activity) context, SchoolChooseDialog.class, 0);
        dialog.show(city, listener);
        return dialog;
    }

    /**
     * Adapter for the class-list popup; items are set once in the constructor from the given list.
     */
    public static class ClassListAdapter extends BaseListAdapter<ClassInfo> {
        public ClassListAdapter(Context context, List<ClassInfo> list) {
            super(context);
            setItems(list);
        }

        private class ClassItemViewHolder {
            public ImageView newFlag;
            public TextView nameText;

            public View divider;
        }

        /**
         * Same holder pattern as DialogListAdapter, but with the class-list row layout.
         */
        @Override
        public View getView(int idx, View view, ViewGroup viewGroup) {
            ClassItemViewHolder holder = null;
            ClassInfo item = null;
            if (view == null) {
                view = View.inflate(mContext, com.cyvorio.rc.student.pk.R.layout.classlist_popup_item, null);
                holder = new ClassItemViewHolder();
                holder.newFlag = (ImageView) view.findViewById(com.cyvorio.rc.student.pk.R.id.item_class_has_new);
                holder.nameText = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.item_class_name_text);
                holder.divider = view.findViewById(com.cyvorio.rc.student.pk.R.id.divider_line);
                view.setTag(holder);
            } else {
                holder = (ClassItemViewHolder) view.getTag();
            }

            item = getItem(idx);
            holder.nameText.setText(item.className);
            // The new-flag badge needs both conditions: the item's newFlag equal to 1 and
            // AccountManager.isPkUpdated true for that classId.
            if (item.newFlag == 1 && AccountManager.isPkUpdated(item.classId)) {
                holder.newFlag.setVisibility(View.VISIBLE);
            } else {
                holder.newFlag.setVisibility(View.GONE);
            }
            // Here the last divider is GONE, removing its space, unlike DialogListAdapter which
            // uses INVISIBLE.
            if (idx == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

    /**
     * Shows classItems in a popup of the given width and full height; row clicks go straight to
     * listener with list positions.
     */
    public static PopupWindow showClassListPopup(Context context, int width, List<ClassInfo> classItems, AdapterView.OnItemClickListener listener) {
        View view = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.layout_classlist_popup, null);
        ListView listView = (ListView) view.findViewById(com.cyvorio.rc.student.pk.R.id.dialog_popup_list);

        ClassListAdapter adapter = new ClassListAdapter(context, classItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(listener);

        // The popup is only created here; the caller must show it against an anchor.
        return createPopup(view, width, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Wraps view in a focusable PopupWindow of the given size and makes a tap on the root view
     * close it, so full-screen popups close when their backdrop is tapped.
     */
    public static PopupWindow createPopup(View view, int width, int height) {
        PopupWindow popup;
        // The final local is needed because the anonymous click listener below captures it to
        // dismiss.
        final PopupWindow pop = new PopupWindow(view, width, height, true);
        pop.setOutsideTouchable(false);
        // An empty BitmapDrawable gives the window a background without drawing anything over the
        // view's own.
        pop.setBackgroundDrawable(new BitmapDrawable());
        popup = pop;
        // Clicks on children that consume them, such as list rows, do not reach this listener, so
        // only taps on the root area dismiss.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        return popup;
    }

    /**
     * Shows rankListItems in a full-screen popup whose adapter reports PK actions to listener;
     * tapping other_group reloads the list from the server for homeworkId.
     */
    public static PopupWindow showThroughResultPopup(final Context context, final String classId, final String homeworkId, List<HomeworkRankInfo.RankItem> rankListItems, PkListAdapter.PkListener listener) {
        View view = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.layout_through_result_studentlist, null);

        View otherGroup = view.findViewById(com.cyvorio.rc.student.pk.R.id.other_group);

        ListView rankList = (ListView) view.findViewById(com.cyvorio.rc.student.pk.R.id.through_result_pk_list);
        final PkListAdapter adapter = new PkListAdapter(context);
        adapter.setItems(rankListItems);
        adapter.setListener(listener);
        rankList.setAdapter(adapter);

        // Each tap starts a new request; nothing prevents overlapping requests from repeated taps.
        otherGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network call runs on a new background thread so the UI thread is not
                // blocked.
                new Thread(new Runnable() {
                    public void run() {
                        final String url = ApiUrls.getHomeworkRightRankUrl(homeworkId);
                        final HomeworkRankInfo rankInfo = new RequestBuilder<>().get(url, new HomeworkRankInfo(), -1L);
                        // Adapter updates and toasts must run on the UI thread, so the result is
                        // posted back there.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                // On success the adapter's items are replaced by the fetched
                                // rankList; otherwise the current list stays.
                                if (rankInfo.isAvailable()) {
                                    adapter.setItems(rankInfo.rankList);
                                } else {
                                    // The numeric error code is turned into a String by
                                    // concatenation because getErrorHint is called with a String
                                    // key.
                                    String error = ErrorCodeMapper.getInstance().getErrorHint("" + rankInfo.getErrorCode(), null);
                                    ToastUtil.showToast(context, error);
                                }
                            }
                        });
                    }
                }).start();
            }
        });

        // Full-screen popup; tapping empty backdrop dismisses it through createPopup.
        return createPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Single-text hint popup of the given width whose height wraps its text.
     */
    public static PopupWindow showHintPopup(Context context, String hint, int width) {
        View view = View.inflate(context, R.layout.popup_hint, null);

        TextView hintText = (TextView) view.findViewById(R.id.popup_hint_txt);
        hintText.setText(hint);

        return createPopup(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a month filter popup from up to four titles: index 0 labels the all option and 1 to 3
     * label the months.
     */
    public static PopupWindow showMonthPopup(Context context, List<DialogListItem> monthTitles, final AdapterView.OnItemClickListener itemClickListener) {
        PopupWindow popupWindow;
        // Returns null for a null or empty list, so callers must check before showing.
        if (monthTitles == null || monthTitles.isEmpty()) {
            popupWindow = null;
        } else {
            final View view = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.popup_select_month, null);
            final TextView allText = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.all_text);
            final TextView firstMonthText = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.first_month_text);
            final TextView secondMonthText = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.second_month_text);
            final TextView thirdMonthText = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.third_month_text);
            // Each label is shown only if a title exists for it; with 2 titles, only all and the
            // first month get text and VISIBLE, and the others keep the layout's visibility.
            if (monthTitles.size() >= 1) {
                allText.setVisibility(View.VISIBLE);
                allText.setText(monthTitles.get(0).title);
            }
            if (monthTitles.size() >= 2) {
                firstMonthText.setVisibility(View.VISIBLE);
                firstMonthText.setText(monthTitles.get(1).title);
            }
            if (monthTitles.size() >= 3) {
                secondMonthText.setVisibility(View.VISIBLE);
                secondMonthText.setText(monthTitles.get(2).title);
            }
            if (monthTitles.size() >= 4) {
                thirdMonthText.setVisibility(View.VISIBLE);
                thirdMonthText.setText(monthTitles.get(3).title);
            }
            // One shared listener marks exactly one label selected and maps its id to a position
            // from 0 to 3.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int positon = 0;
                    switch (v.getId()) {
                        case com.cyvorio.rc.student.pk.R.id.all_text:
                            allText.setSelected(true);
                            firstMonthText.setSelected(false);
                            secondMonthText.setSelected(false);
                            thirdMonthText.setSelected(false);
                            positon = 0;
                            break;
                        case com.cyvorio.rc.student.pk.R.id.first_month_text:
                            allText.setSelected(false);
                            firstMonthText.setSelected(true);
                            secondMonthText.setSelected(false);
                            thirdMonthText.setSelected(false);
                            positon = 1;

                            break;
                        case com.cyvorio.rc.student.pk.R.id.second_month_text:
                            allText.setSelected(false);
                            firstMonthText.setSelected(false);
                            secondMonthText.setSelected(true);
                            thirdMonthText.setSelected(false);
                            positon = 2;

                            break;
                        case com.cyvorio.rc.student.pk.R.id.third_month_text:
                            allText.setSelected(false);
                            firstMonthText.setSelected(false);
                            secondMonthText.setSelected(false);
                            thirdMonthText.setSelected(true);
                            positon = 3;

                            break;
                    }
                    if (itemClickListener != null) {
                        // Reports to an AdapterView listener with a null parent, the popup root as
                        // view, the mapped position, and the clicked label's view id as the row
                        // id.
                        itemClickListener.onItemClick(null, view, positon, v.getId());
                    }
                }
            };
            allText.setOnClickListener(listener);
            firstMonthText.setOnClickListener(listener);
            secondMonthText.setOnClickListener(listener);
            thirdMonthText.setOnClickListener(listener);
            // Starts with the all option selected, matching position 0.
            allText.setSelected(true);
            firstMonthText.setSelected(false);
            secondMonthText.setSelected(false);
            thirdMonthText.setSelected(false);
            // Full-screen popup; a tap outside the labels dismisses it, while a label tap only
            // changes selection and notifies.
            popupWindow = createPopup(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return popupWindow;
    }

    /**
     * Shows an UpdateVersionDialog whose left and right buttons report index 0 and 1 to
     * listener.onDismiss.
     */
    public static void showPlayDialog(Activity context, DialogCallback mCallback,
                                      UpdateInfo mUpdateInfo, String leftBtnText, String rightBtnText, String info, final String diatitle, final boolean ifReward,
                                      final DialogDismissListener listener) {
        // Nothing is shown when context or listener is null.
        if (context != null && listener != null) {
            // An empty info falls back to the update's own info text, or to an empty string when
            // there is no UpdateInfo, so setDesc never gets null from this method when mUpdateInfo
            // is null.
            if (mUpdateInfo != null) {
                if (TextUtils.isEmpty(info)) {
                    info = mUpdateInfo.info;
                }
            } else {
                if (TextUtils.isEmpty(info)) {
                    info = "";
                }
            }

            // The close control is hidden, so the dialog offers only the buttons configured below.
            final UpdateVersionDialog dialog = (UpdateVersionDialog) BaseDialog.createCenterDialog(context, UpdateVersionDialog.class, 0);
            dialog.setShowClose(false);
            // Title and update icon are set together and only when diatitle is non-empty.
            if (!TextUtils.isEmpty(diatitle)) {
                dialog.setIconResource(com.cyvorio.rc.student.pk.R.drawable.ic_update_icon);
                dialog.setTitle(diatitle);
            }
            if (!TextUtils.isEmpty(leftBtnText)) {
                // The handler only notifies listener; this code does not dismiss the dialog
                // itself, leaving that to the listener or the dialog class.
                dialog.setCancelButton(leftBtnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDismiss(dialog, 0);
                        }
                    }
                });
            }
            // A button whose text is empty is not configured at all.
            if (!TextUtils.isEmpty(rightBtnText)) {
                dialog.setOkButton(rightBtnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onDismiss(dialog, 1);
                        }
                    }
                });
            }

            dialog.setDesc(info);
            dialog.setCallback(mCallback);
            dialog.setUpdateInfo(mUpdateInfo);
            dialog.setCanceledOnTouchOutside(false);
            dialog.isReward = ifReward;
            // Outside taps do not cancel this dialog, so it closes only through its buttons or the
            // dialog class.
            dialog.show(null);
        }
    }

    /**
     * Builds the read-tip dialog with a coloured quote and a confirm button; it is returned
     * unshown.
     */
    public static Dialog showReadTipDialog(Activity context) {
        View view = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.dialog_read_tip, null);
        final TextView confirmButton = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.read_confirm);
        View layout = view.findViewById(com.cyvorio.rc.student.pk.R.id.dialog_read_layout);
        TextView descTxt = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.read_tip_desc);

        SpannableString spanString = new SpannableString("对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！");
        //先赋值颜色
        ForegroundColorSpan fcSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_149dfd));
        // Colours the opening phrase: its start comes from indexOf in the full sentence and its
        // end adds the phrase length. The second span below colours the closing phrase the same
        // way.
        spanString.setSpan(fcSpan, "对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！".indexOf("对于沙漠中的旅行者"), "对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！".indexOf("对于沙漠中的旅行者") + "对于沙漠中的旅行者".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ForegroundColorSpan fcSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.color_fd5464));
        spanString.setSpan(fcSpan2, "对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！".indexOf("而是心中没有绿洲"), "对于沙漠中的旅行者，最可怕的不是眼前无尽的荒漠，而是心中没有绿洲！".indexOf("而是心中没有绿洲") + "而是心中没有绿洲".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置给重新设置给TextView
        descTxt.setText(spanString);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Centers the content panel by giving both sides half of the leftover width: with a screen
        // width of 1080 and dip2px(295) returning 885, each margin is (1080 - 885) / 2 = 97.
        lp.leftMargin = lp.rightMargin = (DensityUtils.getScreenWidth(context) - DensityUtils.dip2px(295.0f)) / 2;
        layout.setLayoutParams(lp);

        // The layout params are changed before setContentView so the margins take effect on the
        // first layout.
        final Dialog dialog = createPlainDialog(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        // The confirm button is the only way to close it, since outside touches are disabled.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Guide overlay pointing at textView. Type 0 shows a pointer positioned over the word, and any
     * other type shows a copy of the word instead.
     */
    public static Dialog showNewWordGuide(Activity context, final TextView textView, int type) {
        View view = View.inflate(context, com.cyvorio.rc.student.pk.R.layout.dialog_newword_guide, null);
        final Dialog dialog = createPlainDialog(context);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        final int wordPosition[] = new int[2];
        // The first reading may be taken before the dialog lays out; type 0 rereads it on each
        // layout pass, and the other branch uses this reading as is.
        textView.getLocationInWindow(wordPosition);

        final View guide1 = view.findViewById(com.cyvorio.rc.student.pk.R.id.newword_guide_1);
        final View guide2 = view.findViewById(com.cyvorio.rc.student.pk.R.id.newword_guide_2);
        // Type 0 positions the first guide relative to the word's window location.
        if (type == 0) {
            guide1.setVisibility(View.VISIBLE);
            guide2.setVisibility(View.GONE);

            ViewTreeObserver vto = guide1.getViewTreeObserver();
            // The listener is never removed, so the margins are recomputed on every global layout
            // pass; they are set (which lays out again) only when the word has moved.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    textView.getLocationInWindow(wordPosition);
                    RelativeLayout.LayoutParams guide1Lp = (RelativeLayout.LayoutParams) guide1.getLayoutParams();
                    // Puts the guide 65 dp above the word's top, less one word height: with y at
                    // 600, height 50 and dip2px(65) returning 195, top is 600 - 50 - 195 = 355.
                    // Left is 10 dp left of the word.
                    int top = wordPosition[1] - textView.getHeight() - DensityUtils.dip2px(65.0F);
                    int left = wordPosition[0] - DensityUtils.dip2px(10.0F);
                    if (guide1Lp.topMargin != top || guide1Lp.leftMargin != left) {
                        guide1Lp.topMargin = top;
                        guide1Lp.leftMargin = left;
                        guide1.setLayoutParams(guide1Lp);
                    }
                }
            });

        } else {
            // The other type shows the word's text in a separate view instead of pointing at it.
            guide1.setVisibility(View.GONE);
            guide2.setVisibility(View.VISIBLE);
            TextView wordView = (TextView) view.findViewById(com.cyvorio.rc.student.pk.R.id.word_view);
            wordView.setText(textView.getText().toString());

            RelativeLayout.LayoutParams guide2Lp = (RelativeLayout.LayoutParams) guide2.getLayoutParams();
            // The top margin is 10 dp below the word's top, less one word height, computed from
            // the first location reading.
            guide2Lp.topMargin = wordPosition[1] - textView.getHeight() + DensityUtils.dip2px(10.0F);
        }
        // A tap anywhere on the overlay closes the guide.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Shown after a wrong answer. Its single button pauses answering through callback.onPause and
     * closes the dialog.
     */
    public static void showProblemErrorDialog(Activity activity, int questionIndex, int count, final QuestionSolveView.AnswerCallback callback) {
        final ExerciseDialog dialog = (ExerciseDialog) BaseDialog.createCenterDialog(activity, ExerciseDialog.class, 0);
        // The button label depends on whether this is the last question: with count 5, index 4
        // gets the submit label and indexes 0 to 3 get the next-question label.
        dialog.setContent(R.drawable.hw_problem_solve_error_icon, "很遗憾，此问回答错误","这道大题已经无法继续作答","", questionIndex == count-1 ? "完成提交" : "继续下一道题", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    // Only the ok button id is handled; other clicks passed to this listener do
                    // nothing.
                    case com.cyvorio.rc.student.pk.R.id.btn_ok:
                        callback.onPause();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.getTitleView().setTextColor(activity.getResources().getColor(R.color.color_fd733d));
        dialog.getOkButton().setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.problem_solve_dialog_confirm_bg);
        // Clearing the root click, together with disabling outside cancel, leaves the button as
        // the way out.
        dialog.clearRootClick();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show(null);
    }

    /**
     * Shown after a right answer. Ok advances with callback.onNextStep(nextStepinfo), and cancel
     * explores another method through callback.onResume.
     */
    public static void showProblemRightDialog(final QuestionSolveView.StepInfo nextStepinfo, Activity activity, int questionIndex, int count, final QuestionSolveView.AnswerCallback callback, int methodIndex) {
        final ExerciseDialog dialog = (ExerciseDialog) BaseDialog.createCenterDialog(activity, ExerciseDialog.class, 0);
        // The title is a string resource formatted with methodIndex; the ok label uses the same
        // last-question rule as the error dialog.
        dialog.setContent(R.drawable.hw_problem_solve_right_icon, activity.getString(com.cyvorio.rc.student.pk.R.string.problem_solve_multi_answer_title, methodIndex), "作答其它解法期间,不计入时间和正确率", questionIndex == count - 1 ? "完成提交" : "继续下一道题", "探索新解法", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each handled branch calls the callback before dismissing, so the callback runs
                // while the dialog is still attached.
                switch (view.getId()) {
                    case com.cyvorio.rc.student.pk.R.id.btn_ok:
                        callback.onNextStep(nextStepinfo);
                        dialog.dismiss();
                        break;
                    case R.id.btn_cancel:
                        callback.onResume();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.getTitleView().setTextColor(activity.getResources().getColor(R.color.color_8cd442));
        dialog.clearRootClick();
        dialog.show(null);
    }


    /**
     * Configures a CommonConfirmDialog with title, desc and two button labels and returns it
     * without showing it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static CommonConfirmDialog showHomeworkDialog(Context context, String title, String desc, String leftText, String rightText, OnDialogItemSelectListener listener) {
        CommonConfirmDialog dialog = (CommonConfirmDialog) BaseDialog.createCenterDialog((Activity) context, CommonConfirmDialog.class, 0);
        dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setDialogContent(title, desc,leftText, rightText, listener);
        // Unlike most dialogs here, a touch outside cancels this one.
        dialog.setOutsideTouchCancelable(true);
        return dialog;
    }

    /**
     * 显示html格式的文本对话框
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showHtmlMessageDialog(Context context, String title, String okTitle, String cancelTitle, String msg, final OnDialogItemSelectListener listener) {
        // Builds the body from msg parsed as HTML, so tags in msg become styled text rather than
        // literal characters.
        View view = View.inflate(context, R.layout.dialog_message, null);
        TextView txt = (TextView) view.findViewById(R.id.dialog_message_txt);
        // Html.fromHtml parses msg as HTML markup before display.
        txt.setText(Html.fromHtml(msg));
        txt.setTextColor(context.getResources().getColor(R.color.color_666666));
        return showCenterViewDialog(context, view, title, okTitle, cancelTitle, listener);
    }

    /**
     * 显示指定内容的对话框
     */
    public static com.cyvorio.rc.modules.base.dialog.CommonDialog showCenterViewDialog(Context context, View view, String title, String okTitle, String cancelTitle, OnDialogItemSelectListener listener) {
        // Same as showViewDialogAt with height 0, but arguments reach setupDialog in the order
        // title, okTitle, cancelTitle.
        com.cyvorio.rc.modules.base.dialog.CommonDialog dialog = (com.cyvorio.rc.modules.base.dialog.CommonDialog) BaseDialog.createCenterDialog((Activity) context, com.cyvorio.rc.modules.base.dialog.CommonDialog.class, 0);
        dialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setupDialog(view, title, okTitle, cancelTitle,0, listener);
        return dialog;
    }

    /**
     * Empty interface with no members.
     */
    public static interface DialogTag {

    }
}
