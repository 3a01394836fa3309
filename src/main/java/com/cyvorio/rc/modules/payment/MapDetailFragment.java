/*
 * Shows the unlock page for one map package: it reads the product item from the fragment
 * arguments, fetches that package's map list and fills in the title, prices, friend avatars and a
 * grid of maps. Users flagged in preferences as study card users see prices in cards, a card
 * counter in the title bar and an exchange dialog. Other users start a payment through
 * PaymentHelper with a bundle of product fields. Network work runs through onProcess, onGet and
 * onFail, keyed by action type: 2 exchanges study cards, and any other type loads the package
 * detail into bindData. The card counter's listener, registered by refreshStudyCardCount, is
 * removed in onDestroyImpl.
 */
package com.cyvorio.rc.modules.payment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.cyvorio.framework.app.widget.AccuracGridView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.base.bean.ItemList;
import com.cyvorio.rc.base.bean.ProductPage;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.cards.CardInfo;
import com.cyvorio.rc.commons.core.cards.CardListener;
import com.cyvorio.rc.commons.dialog.BaseDialog;
import com.cyvorio.rc.modules.dialog.base.AppDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.adapter.MapGridAdapter;
import com.cyvorio.rc.modules.studycard.StudyCardDetailDialog;
import com.cyvorio.rc.modules.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.commons.widgets.HorizontalLineTextView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.List;

/** 地图详情 */
public class MapDetailFragment extends BaseFragment<MainNavigationFragment> {
	/**
	 * Product item taken from the "map_detail_info" argument in onCreateViewImpl; every later step
	 * reads it, including the request URL in onProcess.
	 */
	private ProductPage.ProductItem mapInfo;
	private TextView title;
	private TextView subtitle;
	private TextView descText;
	private TextView rewardText;
	private TextView price;
	private TextView detailText;
	private TextView mapCountText;
	private Button buyButton;
	private AccuracGridView mapGrid;
	private MapGridAdapter mapAdapter;
	private TextView originPriceTitle;
	private TextView originPrice;
	private PaymentHelper paymentHelper;
    private LinearLayout detailContent;
	private ImageView bgImage;
	/**支付参数*/
	private Bundle paymentArgs = null;

	private ImageView buyImage1;
	private ImageView buyImage2;
	private ImageView buyImage3;
	private TextView unlockCountText;

	private TextView couponPriceText;
	private HorizontalLineTextView originPriceLine;
	private TextView studyCardCouponPrice;
	private HorizontalLineTextView studyCardOriginPrice;
	private View priceContainer;
	private View studyCardPriceContainer;

	//学优卡
	private boolean isStudyCardUser = false;
	protected StudyCardView studyCardManager;
	private TextView menuCountView;
	/**
	 * Only one listener is kept registered at a time: refreshStudyCardCount removes the previous
	 * one before adding a new one.
	 */
	protected CardListener studyCardListener;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		paymentHelper = new PaymentHelper(this);
		// The card manager comes from a custom system service name, so the hosting activity must
		// return a StudyCardView for it, or this cast fails.
		studyCardManager = (StudyCardView)getActivity().getSystemService("com.cyvorio.card");
		// This must run before onCreateViewImpl, which reads the flag to decide whether to build
		// the title-bar card counter.
		isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser",false);

		
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getTitleBar().setTitle("解锁地图");
		// mapInfo is set here, before onViewCreatedImpl and the first load, which both read it.
		mapInfo = (ProductPage.ProductItem) getArguments().getSerializable("map_detail_info");

		if(isStudyCardUser) {
			initMenuButton();
		}
		return View.inflate(getActivity(), R.layout.layout_payment_map_detail, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		descText = view.findViewById(R.id.tv_map_detail_desc);
		// Chooses a fixed description for product ids "1", "2" and "3"; any other id, null
		// included, gets the default line.
		if("1".equals(mapInfo.productId)){
			descText.setText("让您的孩子全面掌握数学计算技巧,成为奥数尖子");
		}else if("2".equals(mapInfo.productId)){
			descText.setText("让您的孩子在同步学习中,初步培养对奥数的兴趣");
		}else if("3".equals(mapInfo.productId)){
			descText.setText("让您的孩子同步拔高,为小升初评测做好准备");
		}else {
			descText.setText("让您的孩子全面掌握数学计算技巧,成为奥数尖子班");
		}
		buyButton = view.findViewById(R.id.btn_buy);
		rewardText = view.findViewById(R.id.tv_map_detail_reward);
		originPriceTitle = view.findViewById(R.id.tv_map_detail_origin_price_title);
		title = view.findViewById(R.id.tv_map_detail_title);
		mapCountText = view.findViewById(R.id.tv_map_detail_map_count);
		mapGrid = view.findViewById(R.id.gv_map_detail_gridview);
		originPrice = view.findViewById(R.id.tv_map_detail_origin_price);
		price = view.findViewById(R.id.tv_map_detail_price);
		subtitle = view.findViewById(R.id.tv_map_detail_subtitle);
		buyImage1 = view.findViewById(R.id.iv_payment_map_detail_buy1);
		buyImage2 = view.findViewById(R.id.iv_payment_map_detail_buy2);
		buyImage3 = view.findViewById(R.id.iv_payment_map_detail_buy3);
		unlockCountText  = view.findViewById(R.id.tv_payment_map_detail_cnt);
		bgImage = view.findViewById(R.id.iv_pay_map_detail_bg);
        detailContent = view.findViewById(R.id.ll_pay_details_content);
		detailText = view.findViewById(R.id.tv_pay_map_details_container);
		originPriceLine = view.findViewById(R.id.origin_price_txt);
		couponPriceText = view.findViewById(R.id.coupon_price_txt);
		studyCardOriginPrice = view.findViewById(R.id.origin_study_card_price_txt);
		studyCardCouponPrice = view.findViewById(R.id.coupon_study_card_price_txt);
		priceContainer = view.findViewById(R.id.price_container);
		studyCardPriceContainer = view.findViewById(R.id.study_card_price_container);
		// Friend avatars are shown only when there are exactly three friends; a null list, or any
		// other size, hides all three image views.
		if (mapInfo != null && mapInfo.friends != null && mapInfo.friends.size() == 3) {
			List<UserItem> userItems = mapInfo.friends;
			buyImage1.setVisibility(View.VISIBLE);
			buyImage2.setVisibility(View.VISIBLE);
			buyImage3.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadImage(userItems.get(0).headPhoto,
					new RoundedImageDisplayer(buyImage1, 100),
					R.drawable.default_student, null);
			ImageLoader.getInstance().loadImage(userItems.get(1).headPhoto,
					new RoundedImageDisplayer(buyImage2, 100),
					R.drawable.default_student, null);
			ImageLoader.getInstance().loadImage(userItems.get(2).headPhoto,
					new RoundedImageDisplayer(buyImage3, 100),
					R.drawable.default_student, null);
		}else{
			buyImage1.setVisibility(View.GONE);
			buyImage2.setVisibility(View.GONE);
			buyImage3.setVisibility(View.GONE);
		}
		unlockCountText.setText(mapInfo.studentNum + "人已解锁");
		// Starts the first load. Its action type is not 2, so onProcess requests the package
		// detail and onGet passes the result to bindData.
		loadDefaultData(UPDATE_TYPE_DEFAULT);
	}

	@Override
	public DataResponse onProcess(int actionType, int pageType, Object... params) {
		// Action 2 comes from the exchange dialog's loadData(2, 2, productId), so params[0] is the
		// product id used to build the exchange URL.
		if(actionType == 2){
			String studyCardString = (String) params[0];
			String studyCardurl = ApiUrls.getStudyCardExchangeUrl(studyCardString);
			return new RequestBuilder<CardInfo>().get(studyCardurl,new CardInfo(), -1);
		}else{
			String oneurl = ApiUrls.getPackageDetailUrl(mapInfo.productId);
			return new RequestBuilder<ItemList>().get(oneurl,new ItemList(), -1);
		}
	}

	@Override
	public void onGet(int actionType, int pageType, DataResponse result, Object... obj) {
		super.onGet(actionType, pageType, result, obj);
		// After a successful exchange, the manager is given the returned card info, the counter is
		// re-read from local state and the success dialog is shown.
		if(actionType == 2) {
			CardInfo cardInfo = (CardInfo) result;
			studyCardManager.showCardInfo(cardInfo);
			refreshStudyCardCount(false);
			showPurchaseSuccess();
		}else {
			ItemList itemList = (ItemList) result;
			bindData(itemList);
		}
	}

	@Override
	public void onFail(int actionType, int pageType, DataResponse result, Object... obj) {
		// If an exchange fails with the raw result "50301", the page reloads instead of running
		// the base failure handling. Every other failure goes to super.onFail.
		if (actionType == 2 && result != null && !TextUtils.isEmpty(result.getRawResult()) && "50301".equals(result.getRawResult())){
			loadDefaultData(2);
		}
		else {
			super.onFail(actionType, pageType, result, obj);
		}
	}

	/**
	 * Fills the page from the package detail response and mapInfo. The reward tag appears only
	 * when it is non-empty and the product is not yet bought.
	 */
	private void bindData(ItemList data) {
		if (TextUtils.isEmpty(mapInfo.tag)) {
			rewardText.setVisibility(View.GONE);
		} else {
			if (mapInfo.bought) {
				rewardText.setVisibility(View.GONE);
			} else {
				rewardText.setVisibility(View.VISIBLE);
				rewardText.setText(mapInfo.tag);
			}
		}

		if (mapInfo.bought) {
			// A bought product loses its click listener, so the grey button does nothing.
			// Otherwise the red button opens the exchange or the payment.
			buyButton.setOnClickListener(null);
			buyButton.setBackgroundResource(R.drawable.bg_corner_3_c1c1c1);
			buyButton.setTextColor(getActivity().getResources().getColor(com.rjsz.booksdk.R.color.white));
			buyButton.setText(isStudyCardUser?"已兑换":"已购买");
		} else {
			buyButton.setBackgroundResource(R.drawable.bg_corner_5_red_ff6666);
			buyButton.setTextColor(getActivity().getResources().getColor(com.rjsz.booksdk.R.color.white));
			buyButton.setOnClickListener(buyClickListener);
			if (mapInfo.withDiscount) {
                buyButton.setText(isStudyCardUser?"兑换":getString(R.string.coupon_buy));
			} else {
                buyButton.setText(isStudyCardUser?"兑换":getString(R.string.buy));
			}
		}
		updatePriceViews();
		
		// For example, a count of 12 shows the text 包含12张地图:.
		mapCountText.setText("包含" + data.count + "张地图:");

		subtitle.setText(mapInfo.subTitle);
		title.setText(mapInfo.title);

		// The adapter, the rich-text description and the background are set only when the response
		// has at least one map item.
		if (data.items != null && !data.items.isEmpty()) { // 有地图的详情
			mapAdapter = new MapGridAdapter(getActivity());
			mapAdapter.setItems(data.items);
			mapGrid.setAdapter(mapAdapter);
			detailText.setText(HtmlUtils.fromHtml(mapInfo.productDesc));
			// Posted so that it runs after layout, when detailContent has a measured height. The
			// background image is then sized to that height, with a 3dp top margin.
			detailContent.post(new Runnable() {
				@Override
				public void run() {
					RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,detailContent.getMeasuredHeight());
					bgParam.topMargin = DensityUtils.dip2px(3);
					bgImage.setLayoutParams(bgParam);
					ImageLoader.getInstance().loadImage(mapInfo.backgroundUrl,new RoundedImageDisplayer(bgImage, DensityUtils.dip2px(5)),R.drawable.default_student, null);
				}
			});

		}
	}

	private View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Study card users get the exchange dialog. Others fire two analytics events and start
			// the payment.
			if(isStudyCardUser){
				showExchangeDialog();
			}else {


				AnalyticsUtils.trackEventName("b_aoshu_detail_purchase");

				AnalyticsUtils.trackEventName("b_purchase_start");

				// The arguments are copied into a new Bundle, so the product fields added below
				// are not written into the fragment's own arguments.
				paymentArgs = new Bundle(getArguments());
				paymentArgs.putString("product_name", mapInfo.title);
				paymentArgs.putString("product_desc", mapInfo.productDesc);
				paymentArgs.putString("product_price", mapInfo.discountPrice);
				paymentArgs.putString("coupon_price", mapInfo.couponPrice);
				paymentArgs.putString("vip_price", mapInfo.vipPrice);
				paymentArgs.putBoolean("is_with_discount", mapInfo.withDiscount);
				paymentArgs.putBoolean("is_vip", mapInfo.vip);
				paymentArgs.putString("productID", mapInfo.productId);
				paymentArgs.putInt("payment_come_from", 1);
				paymentArgs.putString("ad_title", mapInfo.adTitle);
				paymentArgs.putString("ad_desc", mapInfo.adDesc);
				paymentArgs.putString("ad_url", mapInfo.adUrl);
				paymentArgs.putBoolean("ad_is_show", mapInfo.shown);
				paymentHelper.startPayment(paymentArgs);
			}
		}
	};

	/**
	 * 初始化菜单按钮
	 */

	private void initMenuButton() {
		menuCountView = getUIFragmentHelper().getTitleBar().getTextView();
		menuCountView.setBackgroundResource(R.drawable.study_card_num_bg_game);
		menuCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		menuCountView.setTextColor(Color.parseColor("#f1ab3c"));
		menuCountView.setGravity(Gravity.CENTER);
		// The cast requires the title bar's text view to sit in a LinearLayout; any other parent
		// throws ClassCastException.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuCountView.getLayoutParams();
		layoutParams.height = DensityUtils.dip2px(23);
		layoutParams.width = DensityUtils.dip2px(78);
		layoutParams.setMargins(0,0, DensityUtils.dip2px(15),0);
		menuCountView.setLayoutParams(layoutParams);
		menuCountView.setVisibility(View.VISIBLE);
		menuCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStudyCardDetail();
			}
		});
		// Shows the current local card total and registers the listener that keeps the counter up
		// to date.
		refreshStudyCardCount(false);
	}

	/**
	 * Normal users see the list price with a line through it, then either the coupon price or the
	 * vip price. Study card users see the same three prices as whole card counts in a separate
	 * container.
	 */
	private void updatePriceViews() {
		if (!isStudyCardUser){
			priceContainer.setVisibility(View.VISIBLE);
			studyCardPriceContainer.setVisibility(View.GONE);
			originPriceLine.setText(String.format(getContext().getString(R.string.origin_price), PaymentHelper.formatPrice(mapInfo.discountPrice)));
			originPriceLine.setLineColor(getResources().getColor(com.cyvorio.dotread.R.color.black_leap));
			if (mapInfo.withDiscount) {
				couponPriceText.setText(String.format(getContext().getString(R.string.coupon_price), PaymentHelper.formatPrice(mapInfo.couponPrice)));
			} else {
				couponPriceText.setText(String.format(getContext().getString(R.string.vip_price),  PaymentHelper.formatPrice(mapInfo.vipPrice)));
			}
		}else {
			priceContainer.setVisibility(View.GONE);
			studyCardPriceContainer.setVisibility(View.VISIBLE);
			ImageSpan drawable = new ImageSpan(getActivity(), R.drawable.study_card_icon_small);
			int textColor = BaseApp.getInstance().getResources().getColor(R.color.color_e5453a);
			// Each price string is parsed as a double and cast to int, which drops the fraction,
			// so "19.9" becomes "19". A null or non-numeric price throws here.
			String originCard = (int)Double.parseDouble(mapInfo.discountPrice) + "";
			String couponCard = (int)Double.parseDouble(mapInfo.couponPrice) + "";
			String vipCard = (int)Double.parseDouble(mapInfo.vipPrice) + "";

			SpannableStringBuilder originBuilder = new SpannableStringBuilder("直接兑换需x" + originCard + "张");
			// In 直接兑换需x the "x" sits at index 5, so the image span puts the card icon in its
			// place. The colour span starts at 6 and runs one past the number, so it also covers
			// the final 张. For example, "30" colours indices 6 to 9.
			originBuilder.setSpan(drawable, 5, 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			originBuilder.setSpan(new ForegroundColorSpan(textColor), 6, originCard.length() + 6 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			studyCardOriginPrice.setText(originBuilder);
			// The strike line is coloured when the stored vip flag for this user is set, or when a
			// discount applies. Otherwise colour 0, which is fully transparent, hides the line.
			if(PrefsUtils.getBoolean("sp_is_vip" + AppUtils.getUserName(), false) || mapInfo.withDiscount){
				studyCardOriginPrice.setLineColor(getContext().getResources().getColor(R.color.color_9eabb9));
			}else {
				studyCardOriginPrice.setLineColor(0);
			}

			if (mapInfo.withDiscount) {
				SpannableStringBuilder couponBuilder = new SpannableStringBuilder("限时特惠仅需x" + couponCard + "张");
				// Here the prefix is one character longer, so the "x" is at index 6 and the colour
				// span starts at 7.
				couponBuilder.setSpan(drawable,6,7,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				couponBuilder.setSpan(new ForegroundColorSpan(textColor), 7, couponCard.length() + 7 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				studyCardCouponPrice.setText(couponBuilder);
			}
			else {
				SpannableStringBuilder vipBuilder = new SpannableStringBuilder("超级会员仅需x" + vipCard + "张");
				vipBuilder.setSpan(drawable,6,7,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				vipBuilder.setSpan(new ForegroundColorSpan(textColor), 7, vipCard.length() + 7 + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				studyCardCouponPrice.setText(vipBuilder);
			}
		}
	}

	/**
	 * 购买成功
	 * @param intent
	 */
	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
		// A vip purchase broadcast only sets mapInfo.vip. Any other action switches the button to
		// its bought label and removes its click listener, but leaves mapInfo.bought unchanged.
		if (BroadcastActions.vipPaySuccessAction.equals(action)) {
			mapInfo.vip = true;
			
		} else {
			buyButton.setText(isStudyCardUser?"已兑换":"已购买");
			buyButton.setOnClickListener(null);
		}
	}

	private void showExchangeDialog() {
		// The dialog gets the card total and all three prices, plus the vip and discount flags. On
		// confirm it closes and starts the exchange request (action 2) for this product.
		final StudyCardExchangeDialog studyCardExchangeDialog = (StudyCardExchangeDialog)BaseDialog.showDropDialog(getActivity(), StudyCardExchangeDialog.class, 0);
		studyCardExchangeDialog.setData(
				"开通" + withMapSuffix(mapInfo.title),
				"",
				studyCardManager.getCardTotal(),
				"",
				mapInfo.discountPrice,
				mapInfo.couponPrice,
				mapInfo.vipPrice,
				mapInfo.vip,
				mapInfo.withDiscount);


		studyCardExchangeDialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
			@Override
			public void onConfirm() {
				studyCardExchangeDialog.dismiss();
				loadData(2, 2, mapInfo.productId);
			}
		});
		studyCardExchangeDialog.show(this);
	}

	/**
	 * Adds 地图包 when it is missing, so "A" becomes "A地图包", while "A地图包" stays as it is. A null
	 * title throws.
	 */
	private String withMapSuffix(String source) {
		if(!source.contains("地图包")) {
			return source + "地图包";
		}
		return source;
	}


	private void showStudyCardDetail() {
		StudyCardDetailDialog studyCardDetailDialog = (StudyCardDetailDialog) AppDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0);
		studyCardDetailDialog.setFromType(1005);
		studyCardDetailDialog.show(this);
	}

	/**
	 * Passing true asks the manager to refresh cards and skips the local read; passing false shows
	 * the current total at once. A negative total is shown as "0". Both paths then replace the
	 * card listener.
	 */
	private void refreshStudyCardCount(boolean isNet) {
		if (isNet)
			studyCardManager.refreshCards();
		else {
			int total = studyCardManager.getCardTotal();
			if (menuCountView != null) {
				menuCountView.setText(total < 0 ? "0" : total + "");
			}
		}
		// 监听学优卡数量变化
		if (studyCardListener != null) {
			// Removing the old listener first stops repeated calls from stacking duplicate
			// callbacks on the shared card manager.
			studyCardManager.getCardListener().removeListener(studyCardListener);
		}
		studyCardListener = new CardListener() {
			@Override
			public void onCardsChanged() {
				int total = studyCardManager.getCardTotal();
				if (menuCountView != null) {
					menuCountView.setText(total < 0 ? "0" : total + "");
				}
			}
		};
		studyCardManager.getCardListener().addListener(studyCardListener);
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Unregisters the card listener so the manager no longer calls back into this fragment
		// once it is destroyed.
		studyCardManager.getCardListener().removeListener(studyCardListener);
	}


	/**
	 * Sends the study card success action to the linked fragments, then shows a dialog naming the
	 * map package. Confirming it closes the dialog and reloads the page.
	 */
	private void showPurchaseSuccess() {
		Bundle bundle = new Bundle();
		bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.studyCardPaySuccessAction);
		notifyFriendsDataChange(bundle);
		final String message = new String("已经开通了" + '\n' +withMapSuffix(mapInfo.title));
		final StudyCardUseSuccessDialog  studyCardUseSuccessDialog = (StudyCardUseSuccessDialog) AppDialog.createCenterDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
		studyCardUseSuccessDialog.setInfo(message, new StudyCardUseSuccessDialog.ConfirmCallback() {
			@Override
			public void onConfirm() {
				studyCardUseSuccessDialog.dismiss();
				loadDefaultData(2);
			}
		});
		studyCardUseSuccessDialog.show(this);
	}


	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
		// Returns PaymentFragment as the only class in the friends tag array that the base class
		// reads.
		return new Class[]{PaymentFragment.class};
	}

	
}
