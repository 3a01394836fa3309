/*
 * Runs a bookshelf screen for one role: it reads roleId, roleName and level from the arguments,
 * loads that role's level list and fills a horizontal strip of levels plus a book grid padded to
 * rows of three. Tapping a level redraws the title, stars, coupon count, read count and books from
 * that BookLevel. Tapping a book first checks a 30-minute reading budget kept in preferences. It
 * then opens BookDetailFragment when the selected level is within the allowed level; otherwise it
 * fetches that book's detail (request type 1001) and shows it in a dialog. Broadcast-style intents
 * in onFriendsDataChange trigger reloads, closing the screen, or a daily reward dialog that waits
 * until the fragment is visible. On first use a guide highlights the level strip and then the eye
 * icon, and a per-user flag records when both have been dismissed.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookLevelList;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.adapter.RoleIconAdapter;
import com.cyvorio.rc.modules.reading.dialog.CrossRankReadingDialog;
import com.cyvorio.rc.modules.reading.dialog.ProtectEyeDialogHelper;
import com.cyvorio.rc.modules.reading.guide.ReadingBookRackEyeGuide;
import com.cyvorio.rc.modules.reading.guide.ReadingBookRackRoleGuide;
import com.cyvorio.rc.modules.studycard.ReadingStudyCardPaymentFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.BookCardView;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.HorizontalListView;
import com.cyvorio.rc.widgets.RatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 阅读中，书架界面
 */

public class BookRackFragment extends BaseFragment<MainNavigationFragment> implements AdapterView.OnItemClickListener {
    @AttachViewId(R.id.book_rack_show_grade_name)
    private TextView gradeNameView;

    @AttachViewId(R.id.book_rack_show_summary)
    private TextView summaryView;

    @AttachViewId(R.id.book_track_read_title)
    private TextView readTitleView;

    @AttachViewId(R.id.book_rack_title)
    private TextView titleView;

    @AttachViewId(R.id.vip_icon)
    private View vipIconView;

    /**
     * Strip of levels; its adapter shares the same list object as roles, so refilling roles and
     * calling setItems redraws the strip.
     */
    @AttachViewId(R.id.reading_role_listView)
    private HorizontalListView roleListView;
    private RoleIconAdapter roleAdapter;

    @AttachViewId(R.id.book_rack_ticket_text)
    private TextView ticketTextView;

    @AttachViewId(R.id.book_rack_ticket_plus_view)
    private View ticketPlusView;

    @AttachViewId(R.id.book_rack_back)
    private View backView;

    private BookAdapter bookAdapter;
    @AttachViewId(R.id.book_track_gridView)
    private GridView bookGridView;
    @AttachViewId(R.id.book_rack_show_grade_rate)
    private RatingBar gradeRatingBar;


    /**
     * Last level list returned by the role book list request; replaced on each reload.
     */
    private BookLevelList rackData;
    /**
     * Level whose books are on screen; openBook compares its level with the level argument, so a
     * book tap assumes a level has been selected.
     */
    private BookLevelList.BookLevel selectedRole;
    /**
     * Backing list for roleAdapter, created once in onViewCreatedImpl and cleared and refilled on
     * every list load.
     */
    private List<BookLevelList.BookLevel> roles;

    @AttachViewId(R.id.eye)
    private ImageView eyeView;
    /**
     * 1 once the stored reading total has reached 30 minutes, 0 otherwise; chooses between the
     * rest dialog and the remaining-time dialog.
     */
    private int eyeState;
    /**
     * Reading total in seconds as of the last refreshEyeState call; the eye click uses it to
     * compute the remaining time.
     */
    private long totalReadSeconds;

    private String roleId;
    private String roleName;
    /**
     * Highest level whose books open directly; Bundle.getInt yields 0 when the argument is
     * missing.
     */
    private int level;
    // 用户从一个身份，只允许阅读到当前身份为止

    private boolean visibleToUser;
    /**
     * Set when a reward intent arrives while the fragment is hidden; setVisibleToUser replays the
     * dialog and showRewardDialog clears the flag.
     */
    private boolean pendingRewardDialog;
    /**
     * Award count, remind text and payment source from the last reward intent, kept so a deferred
     * dialog can show them later.
     */
    private int awardCount;
    private String remindTime;
    private int paymentFrom;
    /**
     * Suffixed with the user name; an absent value reads as true, which means the guide pair has
     * not been completed yet.
     */
    private final String guideSpKey = "sp_reading_rack_guide_v2";
    private final String roleGuideKey = "guide_role";
    private final String eyeGuideKey = "guide_eye";

    /**
     * Allows the sliding-pane gesture and hides the base title bar, since this layout draws its
     * own title and back button.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated without a parent; the base fragment attaches the returned view.
        return View.inflate(getActivity(), R.layout.fragment_bookrack2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Logs the list view with the current role id stored per user id, or an empty string when
        // none is stored.
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_list",map);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_book_unlock");

        // Registered here and unregistered in onDestroyViewImpl, so eye updates are received only
        // while the view exists.
        PrefsUtils.getPreferences().registerListener(prefsListener);
        // Must run after the views are bound, because it sets the eye icon image.
        refreshEyeState();

        // Created before the first load so onGet can clear and refill it.
        roles = new ArrayList<>();

        // Arguments must be supplied; a null bundle would throw on the next line.
        Bundle bundle = getArguments();
        roleId = bundle.getString("roleId");
        roleName = bundle.getString("roleName");
        level = bundle.getInt("level");
        titleView.setText(getString(R.string.book_rack_title, roleName));
        // This fixed text stays until showRoleDetail sets the formatted role title.
        titleView.setText("书架");

        backView.setOnClickListener(clickListener);
        ticketPlusView.setOnClickListener(clickListener);
        eyeView.setOnClickListener(clickListener);


        bookAdapter = new BookAdapter(getContext());
        bookGridView.setAdapter(bookAdapter);
        bookGridView.setOnItemClickListener(this);

        // 22 dp between level icons, converted to pixels.
        roleListView.setDividerWidth(DensityUtils.dip2px(22.0F));
        roleAdapter = new RoleIconAdapter(getContext());
        roleListView.setAdapter(roleAdapter);
        // A level tap swaps the shown level without a new request; the books come from the already
        // loaded BookLevel.
        roleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选中当前，折叠其他
                BookLevelList.BookLevel tapped = roleAdapter.getItem(position);
                // A role without a book list is ignored, and selectedRole keeps its previous value.
                if (tapped == null || tapped.books == null) {
                    return;
                }
                selectedRole = tapped;
                selectedRole.flagAvailable = true;
                // Clearing flagAvailable on every other level leaves exactly one flagged level for
                // the adapter redraw below.
                for (BookLevelList.BookLevel role : roleAdapter.getItems()) {
                    if (role != selectedRole) {
                        role.flagAvailable = false;
                    }
                }

                showRoleDetail(selectedRole);

                roleAdapter.notifyDataSetChanged();
            }
        });

        // Any type other than 1001 makes onProcess fetch the role book list for roleId.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {
        DataResponse response = null;
        if (type == 1001) {
            // The cast needs an Integer; loadData(1001, 2, item.bookId) boxes the int id.
            String url = ApiUrls.getBookDetailUrl((Integer) params[0]);
            RequestBuilder<BookInfo> builer = new RequestBuilder<>();
            response = builer.get(url, new BookInfo(), -1L);
        } else {
            String url = ApiUrls.getRoleBookListUrl(roleId);
            RequestBuilder<BookLevelList> builder = new RequestBuilder<>();
            response = builder.get(url, new BookLevelList(), -1L);
        }
        return response;
    }

    /**
     * Handles both request kinds: the list result rebuilds the level strip and selects a level,
     * and the 1001 result becomes the cross-level dialog; both end by showing content and possibly
     * the guide.
     */
    @Override
    public void onGet(int type, int what, DataResponse response, Object... params) {
        if (type != 1001) {
            rackData = (BookLevelList) response;
            List<BookLevelList.BookLevel> levels = rackData.items;
            // Picks the first level whose name equals roleName; for names [A, B, C] and roleName
            // B, index 1 is selected and the strip scrolls to it.
            for (int i = 0; i < levels.size(); i++) {
                BookLevelList.BookLevel level = levels.get(i);
                if (TextUtils.equals(level.levelName, roleName)) {
                    selectedRole = level;
                    level.flagAvailable = true;
                    roleListView.setSelection(i);
                    break;
                }
            }
            // The adapter gets the refilled shared list, so items from a previous load are
            // dropped.
            roles.clear();
            roles.addAll(levels);
            roleAdapter.setItems(roles);

            // If no level name matched roleName, selectedRole may still be null here, so the
            // detail is shown only when a role is selected.
            if (selectedRole != null) {
                showRoleDetail(selectedRole);
            }
        } else {
            showResultDialog((BookInfo) response);
        }

        // Called for both result kinds, replacing any loading state the base class shows.
        showContent();

        // While the per-user flag is still true, every result shows the guide again; post queues
        // it to run after this callback returns.
        if (PrefsUtils.getBoolean(guideSpKey + AppUtils.getUserName(), true)) {
            bookGridView.post(new Runnable() {
                @Override
                public void run() {
                    showRoleGuide();
                }
            });
        }
    }

    /**
     * Fills every header field and the grid from one BookLevel, used both on load and on a level
     * tap.
     */
    private void showRoleDetail(BookLevelList.BookLevel role) {
        titleView.setText(getString(R.string.book_rack_title, role.levelName));
        bookAdapter.setItems(role.books);

        // Stars show level out of maxLevel, for example 3 filled of 5.
        gradeRatingBar.setStarCount(role.maxLevel);
        gradeRatingBar.setStar(role.level);

        gradeNameView.setText(role.levelName);
        summaryView.setText(role.desc);

        // Prefixing an empty string turns the numeric coupon count into text, avoiding the int
        // overload of setText that expects a resource id.
        ticketTextView.setText("" + role.couponCnt);

        readTitleView.setText(buildReadText(role));

        if (role.vip) {
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.GONE);
        }

        // The book list has just been replaced, so the grid returns to the first row.
        bookGridView.smoothScrollToPosition(0);

    }

    /**
     * Shows the detail of a book above the allowed level in a dialog with one dismiss button; a
     * null result shows a load-failure toast instead.
     */
    private void showResultDialog(BookInfo bookInfo) {
        if (bookInfo != null) {
            final CrossRankReadingDialog dialog = (CrossRankReadingDialog) BaseDialog.createCenterDialog(getActivity(),
                    CrossRankReadingDialog.class, 40);

            dialog.setTitle(TextUtils.isEmpty(bookInfo.bookName) ? "" : bookInfo.bookName);
            // The middle line is the formatted string filled with the book's category and read
            // count.
            dialog.setMidTitle(getString(R.string.cross_dialog_grade_count, bookInfo.category, bookInfo.readCnt));
            dialog.setSubTitle(TextUtils.isEmpty(bookInfo.bookDesc) ? "" : (CharSequence) bookInfo.bookDesc);
            dialog.setBookCoverUrl(bookInfo.imgUrl);
            dialog.setBookCardType(bookInfo.status);
            dialog.setLevelName(bookInfo.needLevelName);

            dialog.setOkButton("我知道了", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show(BookRackFragment.this);

        } else {
            ToastUtil.showToast(getActivity(), "加载失败");
        }
    }

    /**
     * Builds the read-progress line; for readBookCnt 4 and allBookCnt 12 it yields "已读图书 4 / 12"
     * with only the 4 colored.
     */
    private CharSequence buildReadText(BookLevelList.BookLevel item) {
        SpannableString partOne = new SpannableString("已读图书 ");
        String part = item.readBookCnt + "";
        SpannableString partTwo = new SpannableString(part);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_019cff));
        // The span covers exactly the digits; the exclusive flags keep text appended next to them
        // uncolored.
        partTwo.setSpan(colorSpan, 0, part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString partThree = new SpannableString(" / " + item.allBookCnt);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(partOne).append(partTwo).append(partThree);
        return builder;
    }


    /**
     * Applies the 30-minute budget stored in seconds: the total is reset to 0 if the last reading
     * ended more than 1800 s ago, then the icon closes at 1800 s or more.
     */
    private void refreshEyeState() {
        long endTime = System.currentTimeMillis() / 1000;
        long bookEndTime = PrefsUtils.getLong("sp_reading_book_end_time" + AppUtils.getUserName(), 0L);

        // For an end time of 1000 and a current time of 2900, 1900 exceeds 1800 and the total
        // resets; a missing end time reads as 0, so it also resets.
        if ((endTime - bookEndTime) > 30 * 60) {
            PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserName(), 0L);
        }
        totalReadSeconds = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserName(), 0L);
        // A stored -1 counts as no reading time.
        if (totalReadSeconds == -1) {
            totalReadSeconds = 0;
        }
        if (totalReadSeconds >= 30 * 60) {
            eyeView.setImageResource(R.drawable.reading_eye_close);
            eyeState = 1;
        } else {
            eyeView.setImageResource(R.drawable.reading_eye_open);
            eyeState = 0;
        }
    }

    /**
     * Repeats the 30-minute check from prefs at tap time instead of relying on eyeState, so a tap
     * after a long break resets the total and opens the book.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_click",map);

        // The click sound plays before the budget check, so it also sounds when the rest dialog
        // blocks the book.
        getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
        long endTime = System.currentTimeMillis() / 1000;
        long bookEndTime = PrefsUtils.getLong("sp_reading_book_end_time" + AppUtils.getUserName(), 0L);
        if ((endTime - bookEndTime) > 30 * 60) {
            PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserName(), 0L);
            openBook(parent, position);
        } else {
            // Reached only when the last reading ended within 30 minutes; at 1800 s or more the
            // rest dialog shows and no book opens.
            long totalReadSeconds = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserName(), 0L);
            if (totalReadSeconds >= 30 * 60) {
                // 提示休息眼睛
                ProtectEyeDialogHelper.showProtectEyeDialog(getActivity());
            } else {
                openBook(parent, position);
            }
        }
    }

    /**
     * Opens the tapped book's detail if the selected level is within the allowed level; otherwise
     * requests the book detail so onGet can show the cross-level dialog.
     */
    private void openBook(AdapterView<?> parent, int position) {
        // A null item, such as the empty cells that getView draws for null items, opens nothing.
        BookLevelList.BookItem item = (BookLevelList.BookItem) parent.getItemAtPosition(position);
        if (item != null) {
            if (selectedRole.level <= level) {
                Bundle bundle = new Bundle();
                bundle.putInt("bookId", item.bookId);
                BookDetailFragment fragment =
                        BaseFragment.newFragment(getActivity(), BookDetailFragment.class);
                fragment.setArguments(bundle);
                // Only the close callback matters: after reading, the eye state is refreshed and
                // the rest dialog appears once the stored total reaches 30 minutes.
                fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {

                    }

                    @Override
                    public void onPanelOpened(View panel) {

                    }

                    @Override
                    public void onPanelClosed(View panel) {
                        refreshEyeState();
                        long totalReadSeconds = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserName(), 0L);
                        if (totalReadSeconds >= 30 * 60) {
                            if (eyeState == 1) {
                                // 提示休息眼睛
                                ProtectEyeDialogHelper.showProtectEyeDialog(getActivity());
                            }
                        }
                    }
                });
                // The analytics event is logged only when the detail screen is opened, not for the
                // cross-level request.
                showFragment(fragment);
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                AnalyticsUtils.trackEvent("b_books_list_details",map);
            } else {
                // Type 1001 routes through onProcess to the detail URL and through onGet to
                // showResultDialog.
                loadData(1001, 2, item.bookId);
            }
        }
    }

    /**
     * First guide step; its dismissal reaches guideListener with roleGuideKey, which starts the
     * eye guide.
     */
    private void showRoleGuide() {
        new GuideBuilder(getActivity())
                .setTargetView(roleListView)
                .setHighlightCorner(180)
                .setHighlightPadding(10)
                .setShape(2)
                .addComponent(new ReadingBookRackRoleGuide())
                .setGuideListener(guideListener, roleGuideKey)
                .show(this);
    }

    /**
     * Second guide step; dismissing it clears the per-user guide flag.
     */
    private void showEyeGuide() {
        new GuideBuilder(getActivity())
                .setTargetView(eyeView)
                .setHighlightCorner(180)
                .setHighlightPadding(10)
                .setShape(2)
                .addComponent(new ReadingBookRackEyeGuide())
                .setGuideListener(guideListener, eyeGuideKey)
                .show(this);
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{
                ReadingRoleInfoFragment.class
        };
    }

    /**
     * Pairs with the registration in onViewCreatedImpl so the listener stops outliving the view.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        PrefsUtils.getPreferences().unregisterListener(prefsListener);
    }

    /**
     * Grid adapter that pads the count up to a multiple of three so that every shelf row is
     * complete.
     */
    private class BookAdapter extends SingleTypeAdapter<BookLevelList.BookItem> {

        public BookAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            // 7 items become 9 and 8 become 9, while 6 and 0 stay unchanged.
            if (count % 3 != 0) {
                if (count % 3 == 1) {
                    count += 2;
                } else if (count % 3 == 2) {
                    count += 1;
                }
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the holder stored in the view tag, so findViewById runs only when a cell is
            // first inflated.
            BookViewHolder holder = null;
            if (convertView == null) {
                holder = new BookViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_book_rack_expandble_item, null);
                holder.bookCard = (BookCardView) convertView.findViewById(R.id.book);
                holder.passIcon = (ImageView) convertView.findViewById(R.id.pass_icon);
                holder.bookBottom = (ImageView) convertView.findViewById(R.id.book_bottom);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);

                convertView.setTag(holder);
            } else {
                holder = (BookViewHolder) convertView.getTag();
            }

            BookLevelList.BookItem item = getItem(position);

            // Visibility is reset on every bind because a recycled cell may have been hidden as
            // padding before.
            if (item != null) {
                holder.bookName.setVisibility(View.VISIBLE);
                holder.bookCard.setVisibility(View.VISIBLE);
                holder.passIcon.setVisibility(View.VISIBLE);
                holder.bookName.setText(item.bookName);
                holder.bookCard.setImageUrl(item.cover);
                holder.bookCard.setCardType(item.status);
                // Overrides the visible state set above: the pass icon shows only for status 3.
                holder.passIcon.setVisibility(item.status == 3 ? View.VISIBLE : View.GONE);

            } else {
                holder.bookName.setVisibility(View.INVISIBLE);
                holder.bookCard.setVisibility(View.INVISIBLE);
                holder.passIcon.setVisibility(View.INVISIBLE);
            }
            // The shelf piece depends on the position within its row of three and is drawn for
            // padding cells too; position 7 gives 7 % 3 = 1 and book_bookshel2.
            switch (position % 3) {
                case 0:
                    holder.bookBottom.setBackgroundResource(R.drawable.book_bookshel1);
                    break;
                case 1:
                    holder.bookBottom.setBackgroundResource(R.drawable.book_bookshel2);
                    break;
                case 2:
                    holder.bookBottom.setBackgroundResource(R.drawable.book_bookshel3);
                    break;
                default:
                    break;
            }

            return convertView;
        }
    }

    static class BookViewHolder {
        BookCardView bookCard;
        ImageView passIcon;
        ImageView bookBottom;
        TextView bookName;
    }

    /**
     * Refreshes the eye icon only when the per-user eye-time key changes; other preference changes
     * are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (TextUtils.equals(key, "_sp_reading_book_eye_time" + AppUtils.getUserName())) {
                refreshEyeState();
            }
        }
    };

    /**
     * Records visibility and replays a reward dialog that arrived while the fragment was hidden.
     */
    @Override
    public void setVisibleToUser(boolean flag) {
        super.setVisibleToUser(flag);
        visibleToUser = flag;
        if (visibleToUser && pendingRewardDialog) {
            showRewardDialog(awardCount, remindTime);
        }
    }

        /**
         * Dispatches on the action string in the intent: a passed result with a prop closes the
         * screen, payment success or a book unlock reloads the list, and the card-dialog action
         * may show the reward dialog.
         */
        @Override
        public void onFriendsDataChange(Intent data) {
            super.onFriendsDataChange(data);
            String action = data.getStringExtra(BroadcastActions.ACTION_KEY);
            if ("friend_action_reading_get_result".equals(action)) {
                BookPassInfo info = (BookPassInfo) data.getSerializableExtra("friend_data_reading_get_result");
                if (info != null && info.isPass) {
                    if (info.isGetProp) {
                        finish();
                    }
                }
            } else if ("com.cyvorio.rc.action_reading_pay_success".equals(action)) {
                // Type 2 is not 1001, so this reloads the level list and redraws the selected
                // level.
                loadDefaultData(2);
            } else if ("action_book_unlock".equals(action)) {
                loadDefaultData(2);
            } else if ("com.cyvorio.rc.action_reading_show_card_dialog".equals(action)) {
                // Values are stored before the source check so a deferred dialog still has them.
                awardCount = data.getIntExtra("reading_award_count", 0);
                remindTime = data.getStringExtra("reading_remind_time");
                paymentFrom = data.getIntExtra("reading_payment_from", 0);
                // Only source 2, the value this screen's ticket button passes to both payment
                // screens, leads to the reward dialog.
                if (paymentFrom == 2) {
                    if (visibleToUser) {
                        showRewardDialog(awardCount, remindTime);
                    } else {
                        pendingRewardDialog = true;
                    }
                }
            }
        }

        /**
         * Shows the daily reward dialog with the award count and an optional remind line; clearing
         * the pending flag first prevents a second replay.
         */
        private void showRewardDialog(final int count, String remindTime) {
        pendingRewardDialog = false;
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
            dialog.setIconResource(R.drawable.icon_reading_rewards);
            dialog.setShowClose(false);
            dialog.setTitle("每日奖励");
            dialog.setTitleStyle(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6536), 18, true);

            // Custom body holding the formatted card count and the remind text.
            View view = View.inflate(getActivity(), R.layout.dialog_reading_rewards_month, null);
            TextView cardCountView = (TextView) view.findViewById(R.id.card_count);
            TextView remindTimeView = (TextView) view.findViewById(R.id.remmind_time);
            cardCountView.setText(String.format(getActivity().getString(R.string.reading_reward_cardcount), count));
            // An empty remind text hides its view but keeps its space, so the layout does not
            // shift.
            if(TextUtils.isEmpty(remindTime)){
                remindTimeView.setVisibility(View.INVISIBLE);
            } else {
                remindTimeView.setVisibility(View.VISIBLE);
                remindTimeView.setText(remindTime);
            }

            dialog.setCustomViews(new View[]{view});

            dialog.setOkButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show(BookRackFragment.this);
    }

    /**
     * Handles back, buying reading cards and the eye icon.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener(2) {
        @Override
        public void onDebouncedClick(View v) {
            super.onDebouncedClick(v);
            switch (v.getId()) {
                case R.id.book_rack_back:
                    finish();
                    break;
                // Both payment screens get reading_payment_from 2; the study-card screen reloads
                // through its callback, and the other reloads only if a pay-success action reaches
                // onFriendsDataChange.
                case R.id.book_rack_ticket_plus_view:
                    AnalyticsUtils.trackEventName("new_books_list_buycard");
                    Bundle bundle = new Bundle();
                    bundle.putInt("reading_payment_from", 2);
                    // The study-card flag is read without a user suffix, so one stored value
                    // applies to every user.
                    boolean isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
                    if (isStudyCardUser) {
                        ReadingStudyCardPaymentFragment studyCardfragment = newFragment(getActivity(), ReadingStudyCardPaymentFragment.class);
                        studyCardfragment.setCallback(new ReadingStudyCardPaymentFragment.CompletionListener() {
                            @Override
                            public void onDone() {
                                //支付成功后重新拉取数据
                                loadDefaultData(2);
                            }
                        });
                        studyCardfragment.setArguments(bundle);
                        showFragment(studyCardfragment);
                    } else {
                        ReadingPaymentFragment paymentFragment = newFragment(getActivity(), ReadingPaymentFragment.class);
                        paymentFragment.setArguments(bundle);
                        showFragment(paymentFragment);
                    }
                    break;
                case R.id.eye:
                    // The remaining time is 1800 minus the last refreshed total; 600 s read gives
                    // 1200 s left.
                    if (eyeState == 1) {
                        // 提示休息眼睛
                        ProtectEyeDialogHelper.showProtectEyeDialog(getActivity());
                    } else {
                        // 显示剩余可读时间
                        ProtectEyeDialogHelper.showEyeDialog(getActivity(), 0, 30 * 60 - totalReadSeconds);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chains the two guide steps by tag; onShown does nothing.
     */
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String guideTag) {

        }

        @Override
        public void onDismiss(String guideTag) {
            // Finishing the role step starts the eye step.
            if (TextUtils.equals(guideTag, roleGuideKey)) {
                showEyeGuide();
            }
            // The flag is cleared only after the eye step, so dismissing just the role step shows
            // both steps again on the next load.
            if (TextUtils.equals(guideTag, eyeGuideKey)) {
                PrefsUtils.putBoolean(guideSpKey + AppUtils.getUserName(), false);
            }
        }
    };
}
