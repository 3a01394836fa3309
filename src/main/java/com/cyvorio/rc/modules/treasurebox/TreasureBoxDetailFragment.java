/*
 * Shows the detail card for one treasure box and acts on the user's choice. setBoxInfo must be
 * called before the view is created, because onViewCreatedImpl reads boxInfo.type and
 * boxInfo.productType to choose the card and how it looks. Type 1 inflates the discount card and
 * types 2 and 3 inflate the other card into fl_content. The add methods fill the view fields that
 * the switch writes to, so they run first. onClick uses the same pair of values to log an
 * analytics event and open a payment, product or feature screen, and every click then finishes
 * this fragment. A falling-pieces animation runs while the view exists and is stopped when it is
 * destroyed.
 */
package com.cyvorio.rc.modules.treasurebox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.chinese.ExerciseChinesePayPageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseChinesePayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExerciseEnglishPayPageFragment;
import com.cyvorio.exercise.studycard.StudyCardExercisePayPageFragment;
import com.cyvorio.rc.base.bean.TreasureBoxInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.ability.AbilityBuyFragment;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.arena.ArenaPagerFragment;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.gmc.GmcMainFragment;
import com.cyvorio.rc.modules.graded.GradedPayFragment2;
import com.cyvorio.rc.modules.idiom.IdiomMainFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.payment.PaymentGmcFragment;
import com.cyvorio.rc.modules.payment.PaymentListFragment;
import com.cyvorio.rc.modules.payment.PaymentMapsFragment;
import com.cyvorio.rc.modules.payment.PkPaymentFragment;
import com.cyvorio.rc.modules.payment.SciencePackageFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.reading.ReadingPaymentFragment;
import com.cyvorio.rc.modules.sas.SasGradeListFragment;
import com.cyvorio.rc.modules.sas.SasVipCenterFragment;
import com.cyvorio.rc.modules.science.ScienceMainFragment;
import com.cyvorio.rc.modules.studycard.StudyCardPayFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

import java.util.HashMap;

import org.apache.http.NameValuePair;

public class TreasureBoxDetailFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener {

    /**
     * Box being shown; set through setBoxInfo before the view is built and read by
     * onViewCreatedImpl, onClick, addDiscountCard and addOtherCard without a null check.
     */
    private TreasureBoxInfo boxInfo;

    /**
     * Assigned only by addDiscountCard; its background is swapped per product type in the type-1
     * branch.
     */
    private RelativeLayout cardLayout;
    private FrameLayout contentLayout;
    private SnowFall snowFallView;

    /**
     * Assigned by both add methods, so it always points at the button of whichever card was
     * inflated last.
     */
    private Button okButton;
    /**
     * Assigned only by addOtherCard; the type 2 and 3 branches call addOtherCard before they
     * relabel this button.
     */
    private Button cancelButton;
    private ImageView cardCloseView;
    /**
     * Assigned in addDiscountCard and loaded with boxInfo.categoryImg there.
     */
    private ImageView cardTitleImage;
    /**
     * Part of the discount card; made visible only for product type 44.
     */
    private ImageView newProductView;
    private TextView cardTitleView;
    private TextView cardTimeView;
    /**
     * Part of the discount card; holds the styled discount figure, which product type 44 blanks.
     */
    private TextView cardTextView;
    /**
     * Part of the other card; left without an image by addOtherCard and filled per product type in
     * onViewCreatedImpl.
     */
    private ImageView otherImageView;


    /**
     * Fades from transparent to opaque over 300 ms, speeding up as it goes, and mirrors
     * getAnimationOut.
     */
    @Override
    protected Animation getAnimationIn() {
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(0f, 1f);
        outAlphaAnimation.setDuration(300);
        outAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        return outAlphaAnimation;
    }


    /**
     * Declares MainFragment as the single friend class, whatever the argument Bundle holds.
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arg) {
        return new Class[]{MainFragment.class};
    }

    /**
     * Fades from opaque to transparent over 300 ms with the same accelerating curve as
     * getAnimationIn.
     */
    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation outAlphaAnimation = new AlphaAnimation(1f, 0f);
        outAlphaAnimation.setDuration(300);
        outAlphaAnimation.setInterpolator(new AccelerateInterpolator());
        return outAlphaAnimation;
    }

    /**
     * Builds the card for the current box: it picks the layout from type, then the title,
     * background or image from productType, then starts the animation.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // type picks the card: 1 is the discount card, and 2 and 3 are the other card. Any other
        // value adds no card, and fl_content keeps what the layout inflated.
        int type = boxInfo.type;
        int productType = boxInfo.productType;
        switch (type) {
            // Must run before the inner switch, because it assigns cardTitleView, cardLayout,
            // cardTextView and newProductView.
            case 1:
                addDiscountCard(view);
                // Each listed product type sets a title string and a matching background. Types 3
                // and 99 share the reading look, and 10 and 41 share the VIP look. Unlisted types
                // keep the layout's defaults.
                switch (productType) {
                    case 1:
                        cardTitleView.setText(getResources().getString(R.string.discount_through));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_through);
                        break;
                    case 3:
                    case 99:
                        cardTitleView.setText(getResources().getString(R.string.discount_reading));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_reading);
                        break;
                    case 10:
                        cardTitleView.setText(getResources().getString(R.string.discount_vip));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_vip);
                        break;
                    case 11:
                        cardTitleView.setText(getResources().getString(R.string.discount_arena));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_arena);
                        break;
                    case 12:
                        cardTitleView.setText(getResources().getString(R.string.discount_ability));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_ability);
                        break;
                    case 30:
                        cardTitleView.setText(getResources().getString(R.string.discount_gmc));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_gmc);
                        break;
                    case 32:
                        cardTitleView.setText(getResources().getString(R.string.discount_adapter));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_adapter);
                        break;
                    case 33:
                        cardTitleView.setText(getResources().getString(R.string.discount_idiom));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_idiom);
                        break;
                    case 34:
                        cardTitleView.setText(getResources().getString(R.string.discount_science));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_science);
                        break;
                    case 41:
                        cardTitleView.setText(getResources().getString(R.string.discount_vip));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_vip);
                        break;
                    // Replaces the discount figure set in addDiscountCard with an empty background
                    // and empty text, and shows the new-product badge in its place.
                    case 44:
                        cardTitleView.setText(getResources().getString(R.string.discount_book_new));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_new_product);
                        cardTextView.setBackgroundResource(R.drawable.bg_discount_card_empty);
                        cardTextView.setText("");
                        newProductView.setVisibility(View.VISIBLE);
                        break;
                    case 123:
                        cardTitleView.setText(getResources().getString(R.string.discount_excerice_english));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_excercise_english);
                        break;
                    case 124:
                        cardTitleView.setText(getResources().getString(R.string.discount_excerice_chinese));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_excercise_chinese);
                        break;
                    case 125:
                        cardTitleView.setText(getResources().getString(R.string.discount_excerice_math));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_excercise_math);
                        break;
                    case 127:
                        cardTitleView.setText(getResources().getString(R.string.discount_graded));
                        cardLayout.setBackgroundResource(R.drawable.bg_discount_card_graded);
                        break;
                }
                break;
            // Type 2 reuses the other card, relabels both buttons and picks an image by product
            // type. Unlisted product types leave otherImageView without an image.
            case 2:
                addOtherCard(view);
                okButton.setText("现在使用");
                cancelButton.setText("暂不使用");
                switch (productType) {
                    case 1:
                        otherImageView.setImageResource(R.drawable.treasure_box_learning_master_img);
                        break;
                    case 11:
                        otherImageView.setImageResource(R.drawable.treasure_box_shield_img);
                        break;
                    case 12:
                        otherImageView.setImageResource(R.drawable.treasure_box_diamond_img);
                        break;
                    case 30:
                        otherImageView.setImageResource(R.drawable.treasure_box_brain_master_img);
                        break;
                    case 33:
                        otherImageView.setImageResource(R.drawable.treasure_box_idom_img);
                        break;
                    case 34:
                        otherImageView.setImageResource(R.drawable.treasure_box_baike_key_img);
                        break;
                }
                break;
            // Type 3 uses the same card as type 2 with different button labels and its own set of
            // product images.
            case 3:
                addOtherCard(view);
                okButton.setText("去看看");
                cancelButton.setText("取消");
                switch (productType) {
                    case 10:
                        otherImageView.setImageResource(R.drawable.treasure_box_experience_img);
                        break;
                    case 11:
                        otherImageView.setImageResource(R.drawable.treasure_box_pk_experience_img);
                        break;
                    case 12:
                        otherImageView.setImageResource(R.drawable.treasure_box_magic_experience_img);
                        break;
                    case 32:
                        otherImageView.setImageResource(R.drawable.treasure_box_buke_img);
                        break;

                }
                break;
        }

        // Looked up from the root view after the switch, so the animation runs for every box type;
        // onDestroyViewImpl stops it.
        snowFallView = (SnowFall) view.findViewById(R.id.spill_flower_view);
        snowFallView.setSnowRes(new int[]{R.drawable.piece_1, R.drawable.piece_2, R.drawable.piece_3, R.drawable.piece_4, R.drawable.piece_5, R.drawable.piece_6, R.drawable.piece_7, R.drawable.piece_8});
        snowFallView.start(2);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with no parent; the card for the box is added into its fl_content later, in
        // onViewCreatedImpl.
        return View.inflate(getActivity(), R.layout.layout_treasure_box_detail, null);
    }

    /**
     * TreasureBoxEntryFragment calls this right after newFragment and before showFragment, which
     * puts boxInfo in place before onViewCreatedImpl reads it.
     */
    public void setBoxInfo(TreasureBoxInfo boxInfo) {
        this.boxInfo = boxInfo;
    }


    /**
     * Handles the card's buttons. Any id other than btn_ok or btn_cancel, such as the discount
     * card's close image, skips both cases and only reaches finish().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                int type = boxInfo.type;
                int productType = boxInfo.productType;
                // The open event is logged with productType as a string before routing, so it is
                // recorded even for pairs that have no route below.
                HashMap<String, String> map = new HashMap<>();
                map.put("studentapp_box_type", boxInfo.productType + "");
                AnalyticsUtils.trackEvent("studentapp_discountbox_open_click", map);
                // Routing follows the same type/productType pairs as onViewCreatedImpl. A pair not
                // listed here logs the event and then just finishes.
                switch (type) {
                    case 1:
                        switch (productType) {
                            case 1:
                                // Built through Fragment.instantiate with no arguments, unlike the
                                // other branches, which use newFragment.
                                showFragment((PaymentMapsFragment) Fragment.instantiate(getActivity(), PaymentMapsFragment.class.getName(), null));
                                break;
                            case 3:
                            case 99:
                                showFragment(newFragment(getActivity(), ReadingPaymentFragment.class));
                                break;
                            case 10:
                                showFragment(newFragment(getActivity(), VipCenterFragment.class));
                                break;
                            case 11:
                                showFragment(newFragment(getActivity(), PkPaymentFragment.class));
                                break;
                            case 12:
                                showFragment(AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class));
                                break;
                            case 30:
                                // Both targets get the same Bundle: "level" is sectionId as a
                                // string and "args_level" is the stored gmc level, 0 if unset. The
                                // isStudyCardUser flag, false if unset, picks which target
                                // receives it.
                                Bundle bundle = new Bundle();
                                bundle.putString("level", boxInfo.sectionId + "");
                                bundle.putInt("args_level", PrefsUtils.getInt("pref_gmc_level", 0));
                                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                                    StudyCardPayFragment fragment = newFragment(getActivity(), StudyCardPayFragment.class);
                                    fragment.setArguments(bundle);
                                    showFragment(fragment);
                                } else {
                                    PaymentGmcFragment paymentGmcFragment = newFragment(getActivity(), PaymentGmcFragment.class);
                                    paymentGmcFragment.setArguments(bundle);
                                    showFragment(paymentGmcFragment);
                                }
                                break;
                            case 32:
                                showFragment(newFragment(getActivity(), SasVipCenterFragment.class));
                                break;
                            case 33:
                                // jump_position is passed as the string "-1", not an int.
                                Bundle idomBundle = new Bundle();
                                idomBundle.putString("jump_position", "-1");
                                PaymentListFragment idomFragment = newFragment(getActivity(), PaymentListFragment.class);
                                idomFragment.setArguments(idomBundle);
                                showFragment(idomFragment);
                                break;
                            case 34:
                                Bundle scienceBundle = new Bundle();
                                scienceBundle.putString("jump_position", "-1");
                                scienceBundle.putString("params_science_title", "科学嘉年华");
                                SciencePackageFragment scienceFragment = newFragment(getActivity(), SciencePackageFragment.class);
                                scienceFragment.setArguments(scienceBundle);
                                showFragment(scienceFragment);
                                break;
                            case 41:
                                showFragment(newFragment(getActivity(), VipCenterFragment.class));
                                break;
                            case 44:
                                // Opens a web page, not a fragment: the product-list path goes
                                // through ApiUrls.buildUrl with no extra parameters and is handed
                                // to the UI helper under "weburl".
                                String url = ApiUrls.buildUrl("kickstarter/dist/production/product-list", new NameValuePair[0]);
                                Bundle webBundle = new Bundle();
                                webBundle.putString("weburl", url);
                                getUIFragmentHelper().openWebPage(webBundle);
                                break;
                            case 123:
                                // The study-card flag, false if unset, chooses between the
                                // study-card and regular English pay pages; type 124 below does
                                // the same for Chinese.
                                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                                    showFragment(newFragment(getActivity(), StudyCardExerciseEnglishPayPageFragment.class));
                                } else {
                                    showFragment(newFragment(getActivity(), ExerciseEnglishPayPageFragment.class));
                                }
                                break;
                            case 124:
                                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                                    showFragment(newFragment(getActivity(), StudyCardExerciseChinesePayPageFragment.class));
                                } else {
                                    showFragment(newFragment(getActivity(), ExerciseChinesePayPageFragment.class));
                                }
                                break;
                            case 125:
                                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                                    showFragment(newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
                                } else {
                                    showFragment(newFragment(getActivity(), StudyCardExercisePayPageFragment.class));
                                }
                                break;
                            case 127:
                                showFragment(newFragment(getActivity(), GradedPayFragment2.class));
                                break;
                        }
                        break;
                    case 2:
                        switch (productType) {
                            case 1:
                                showFragment(newFragment(getActivity(), SelectMapFragment.class));
                                break;
                            case 11:
                                showFragment(newFragment(getActivity(), ArenaPagerFragment.class));
                                break;
                            case 12:
                                // Opens no screen. It sends a tab-change action with tabId 2 to
                                // the friend fragments and removes all fragments; finish() still
                                // runs after the switch.
                                Bundle args = new Bundle();
                                args.putString(BroadcastActions.extraAction, BroadcastActions.tabChangeAction);
                                args.putSerializable("tabId", 2);
                                notifyFriendsDataChange(args);
                                removeAllFragment();
                                break;
                            case 30:
                                showFragment(newFragment(getActivity(), GmcMainFragment.class));
                                break;
                            case 33:
                                showFragment(newFragment(getActivity(), IdiomMainFragment.class));
                                break;
                            case 34:
                                Bundle scienceEntryBundle = new Bundle();
                                scienceEntryBundle.putString("params_title", "科学嘉年华");
                                ScienceMainFragment scienceEntryFragment = newFragment(getActivity(), ScienceMainFragment.class);
                                scienceEntryFragment.setArguments(scienceEntryBundle);
                                showFragment(scienceEntryFragment);
                                break;
                        }
                        break;
                    case 3:
                        switch (productType) {
                            case 10:
                                showFragment(newFragment(getActivity(), VipCenterFragment.class));
                                break;
                            case 11:
                                showFragment(newFragment(getActivity(), ArenaPagerFragment.class));
                                break;
                            case 12:
                                showFragment(MainAbilityFragment.newFragment(getActivity(), MainAbilityFragment.class));
                                break;
                            case 32:
                                // The grade id is stored per user, with the user id appended to
                                // the key. If it is empty the grade list opens so one can be
                                // chosen; otherwise jumpToSasMain is broadcast.
                                String gradeId = PrefsUtils.getString("sp_args_grade_id" + AppUtils.getUserId(), "");
                                if (TextUtils.isEmpty(gradeId)) {
                                    showFragment(newFragment(getActivity(), SasGradeListFragment.class));
                                } else {
                                    BroadcastActions.jumpToSasMain();
                                }
                                break;
                        }
                        break;
                }
                break;
            // This id comes from com.cyvorio.dotread.R, the same R class used when cancelButton is
            // looked up in addOtherCard. Mixing R classes would make this case never match.
            case com.cyvorio.dotread.R.id.btn_cancel:
                // Cancel only logs the close event with productType; it opens nothing before
                // finish().
                HashMap<String, String> map1 = new HashMap<>();
                map1.put("studentapp_box_type", boxInfo.productType + "");
                AnalyticsUtils.trackEvent("studentapp_discountbox_close_click", map1);
                break;
        }
        // Runs on every click, after any navigation, so the detail card always closes once the
        // user acts.
        finish();
    }

    /**
     * Consumes the back key so the card can only be left through its buttons; other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Stops the animation started in onViewCreatedImpl so it does not outlive the view.
        snowFallView.stop();
    }

    /**
     * 添加折扣卡UI
     *
     * @param view
     */
    public void addDiscountCard(View view) {
        // If the root has no fl_content, nothing is built and the card fields stay unassigned.
        // removeAllViews clears earlier content so only one card is shown.
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            View typeView = View.inflate(getActivity(), R.layout.layout_treasure_box_diacount, null);
            cardTitleView = (TextView) typeView.findViewById(R.id.card_title);
            newProductView = (ImageView) typeView.findViewById(R.id.new_product);
            cardTimeView = (TextView) typeView.findViewById(R.id.card_time);
            // Prefixes the raw discountExpireTime value from boxInfo; no date formatting is done
            // here.
            cardTimeView.setText("有效期：" + boxInfo.discountExpireTime);
            cardTitleImage = (ImageView) typeView.findViewById(R.id.title_img);
            // Loads the category image from boxInfo.categoryImg into the title image view.
            ImageLoader.getInstance().loadImage(boxInfo.categoryImg, cardTitleImage, 0);
            cardTextView = (TextView) typeView.findViewById(R.id.card_text);
            // Styles the first character with discount_card_text1 and the second with
            // discount_card_text2. For discount 8 the text is "8折", so "8" covers 0–1 and "折"
            // covers 1–2. With more digits, only the first two characters are styled.
            SpannableString span = new SpannableString(boxInfo.discount + "折");
            //改变字符串中指定字段的显示样式
            span.setSpan(new TextAppearanceSpan(getActivity(), R.style.discount_card_text1),
                    0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //改变字符串中指定字段的显示样式
            span.setSpan(new TextAppearanceSpan(getActivity(), R.style.discount_card_text2),
                    1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Set as SPANNABLE so the two TextAppearanceSpans are kept in the displayed text.
            cardTextView.setText(span, TextView.BufferType.SPANNABLE);
            // This is the layout whose background onViewCreatedImpl swaps per product type.
            cardLayout = (RelativeLayout) typeView.findViewById(com.cyvorio.exercise.R.id.rl_content);
            okButton = (Button) typeView.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(this);
            // Type 1 keeps this label; the type 2 and 3 branches use addOtherCard and set their
            // own labels.
            okButton.setText("现在使用");
            // onClick has no case for this close image, so a tap finishes the fragment without
            // logging an analytics event.
            cardCloseView = (ImageView) typeView.findViewById(com.cyvorio.dotread.R.id.btn_close);
            cardCloseView.setOnClickListener(this);
            contentLayout.addView(typeView);
        }
    }

    /**
     * 添加其他宝箱UI
     *
     * @param view
     */
    public void addOtherCard(View view) {
        // Same guard and clearing as addDiscountCard: without fl_content nothing is built, and
        // earlier content is removed first.
        contentLayout = (FrameLayout) view.findViewById(R.id.fl_content);
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            View otherView = View.inflate(getActivity(), R.layout.layout_treasure_box_other, null);
            okButton = (Button) otherView.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(this);
            cancelButton = (Button) otherView.findViewById(com.cyvorio.dotread.R.id.btn_cancel);
            cancelButton.setOnClickListener(this);
            cardTimeView = (TextView) otherView.findViewById(R.id.card_time);
            // The card_time view here shows boxInfo.desc, not an expiry date.
            cardTimeView.setText(boxInfo.desc);
            otherImageView = (ImageView) otherView.findViewById(R.id.other_img);
            contentLayout.addView(otherView);
        }
    }

}
