/*
 * Shows a paged list of books for one catalog category and lets the user pick one. Creating the
 * view requests the first page; onProcess builds either a page request from nextCursor or, for
 * action 1, a selection request. onGet writes the highlighted header, replaces or appends adapter
 * items and advances nextCursor, while the scroll listener asks for further pages guarded by
 * pageLoading and isEnd. Tapping a book stores currentBookId and sends action 1, whose success
 * notifies the graded task screen and finishes the parent; any failure shows a toast and also
 * finishes the parent.
 */
package com.cyvorio.rc.modules.graded;

import android.view.LayoutInflater;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.BookListInfo2;
import com.cyvorio.rc.base.bean.EmptyResponse;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;
import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.util.List;

@SuppressWarnings("unchecked")
public class BookListFragment extends BaseSubFragment<MainNavigationFragment> {

	@AttachViewId(com.cyvorio.exercise.R.id.recycler_view)
	private RecyclerView recyclerView;

	@AttachViewId(R.id.book_level)
	private TextView bookLevelView;

	/**
	 * Read from the "book_catagory" argument; its groupId selects which category each page request
	 * fetches.
	 */
	BookListInfo2.CatalogItem bookCategory;

	private BookListAdapter adapter;
	private LinearLayoutManager layoutManager;
	private BookListInfo2 bookListResult;

	/**
	 * Id of the last book received so far, sent as the start of the next page; it stays 0 for the
	 * first request.
	 */
	private int nextCursor;

	private String defaultBookId;
	private String currentBookId;

	/**
	 * The first page replaces the adapter contents and every later page is appended.
	 */
	private boolean firstLoad = true;

	/**
	 * Set before each page request and cleared when that request succeeds or fails, so scrolling
	 * cannot start a second overlapping page request.
	 */
	private boolean pageLoading;

	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		setSlideable(false);

		Bundle args = getArguments();
		if (args != null) {
			bookCategory = (BookListInfo2.CatalogItem) args.getSerializable("book_catagory");
			defaultBookId = args.getString("defaultBookId");
		}
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		return LayoutInflater.from(getContext()).inflate(R.layout.graded_book_list_layout, null);
	}

	@Override
	public void onViewCreatedImpl(View contentView, Bundle bundle) {
		super.onViewCreatedImpl(contentView, bundle);

		// Marked before the first request so the scroll listener does not ask for the same page
		// again while it is pending.
		pageLoading = true;
		loadDefaultData(UPDATE_TYPE_DEFAULT);

		adapter = new BookListAdapter(getActivity());
		layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onPreAction(int action, int flag) {
		// Applies to both page and selection requests, so the loading view covers the list without
		// hiding it.
		getLoadingView().setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public DataResponse onProcess(int action, int flag, Object... params) {
		// Action 1 submits the chosen book (its id in params[0]) together with defaultBookId. Any
		// other action fetches the next page of the category from nextCursor.
		if (action == 1) {
			String url = ApiUrls.getSelectBookUrl((String) params[0], defaultBookId);
			EmptyResponse response = new EmptyResponse();
			return new RequestBuilder<EmptyResponse>().get(url, response, -1L);
		} else {
			String url = ApiUrls.getOptionalBookListUrl(-1, bookCategory.groupId, nextCursor);
			BookListInfo2 response = new BookListInfo2();
			return new RequestBuilder<BookListInfo2>().get(url, response, -1L);
		}
	}

	@Override
	public void onGet(int action, int flag, DataResponse dataResponse, Object... params) {
		super.onGet(action, flag, dataResponse, params);
		if (action == 1) {
			ToastUtil.showToast(getActivity(), "选取成功");
			GradedNotifier.notifyRefreshTask(this, currentBookId);
			getParent().finish();
		} else {
			// Only page responses reach this branch, so only they release the paging guard; action
			// 1 leaves pageLoading untouched.
			pageLoading = false;
			bookListResult = (BookListInfo2) dataResponse;

			List<BookListInfo2.BookItem> books = bookListResult.books;
			int num = books != null ? books.size() : 0;

			SpannableString spannableString;
			if(bookListResult.isTypeTwo){
				// Offset 6 is the length of the fixed prefix and the last 2 characters are the
				// fixed suffix, so the span covers just the number; for bookNum 12 the text has 10
				// characters and the span runs from 6 to 8, covering "12".
				spannableString = new SpannableString("-已更新到第" + bookListResult.bookNum
						+ "本-");
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff834e")),
						6, spannableString.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			}else{
				// The prefix is 5 characters and the suffix 6, so the span covers exactly
				// levelName whatever its length.
				spannableString = new SpannableString("-为你提供"
						+ bookListResult.levelName + "的选读图书-");
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff834e")),
						5, spannableString.length() - 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			}
			bookLevelView.setText(spannableString);
			if (firstLoad) {
				adapter.setItems(books);
			} else {
				adapter.addItems(books);
			}
			// The loading footer appears only when more pages may follow and the result is of the
			// second type.
			adapter.setHideFooter(bookListResult.isEnd || !bookListResult.isTypeTwo);
			// An empty page switches the footer from the spinner to its text view.
			adapter.setEmpty(books == null || num == 0);

			//更新下一次请求起始位置
			if (books != null && books.size() != 0) {
				// The cursor is the numeric bookId of the last item; Integer.parseInt throws
				// NumberFormatException if that id is not an integer.
				nextCursor = Integer.parseInt(books.get(num - 1).bookId);
			}
			firstLoad = false;
		}
	}

	@Override
	public void onFail(int action, int flag, DataResponse dataResponse, Object... params) {
		// A failed selection leaves pageLoading as it was; either way the screen is closed after
		// the toast.
		if (action != 1) {
			pageLoading = false;
		}
		getEmptyView().setVisibility(View.GONE);
		String msg = ErrorCodeMapper.getInstance().getErrorHint(dataResponse.getRawResult(),
				dataResponse.getErrorDescription());
		ToastUtil.showToast(getActivity(), msg);
		getParent().finish();
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
		return new Class[]{GradedTaskFragment.class, AccountManager.class};
	}

	private class BookItemHolder extends RecyclerView.ViewHolder {
		private View rootView;

		private ImageView bookImage;

		private TextView bookName;

		private TextView bookDesc;

		private TextView countText;

		private FrameLayout labelLayout;
		private TextView labelText;


		public BookItemHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			bookImage = (ImageView) rootView.findViewById(R.id.book_img);
			bookName = (TextView) rootView.findViewById(R.id.book_name);
			bookDesc = (TextView) rootView.findViewById(R.id.book_desc);
			countText = (TextView) rootView.findViewById(R.id.count);

			labelLayout = (FrameLayout) rootView.findViewById(R.id.fl_label);
			labelText = (TextView) rootView.findViewById(R.id.label_text);
		}

		public void bindBook(final BookListInfo2.BookItem item) {
			// Corners are rounded by 6dp converted to pixels for the current screen density.
			RoundedImageDisplayer imageDisplayer = new RoundedImageDisplayer(bookImage, DensityUtils.dip2px(6.0F));
			ImageLoader.getInstance().loadImage(item.imgUrl, imageDisplayer, 0, null);
			// Holders are recycled, so both branches set the label visibility to avoid showing a
			// previous book's tag.
			if (!TextUtils.isEmpty(item.longTag)) {
				labelLayout.setVisibility(View.VISIBLE);
				labelText.setText(item.longTag);
			} else {
				labelLayout.setVisibility(View.GONE);
			}

			bookName.setText(item.name);
			bookDesc.setText(item.description);
			countText.setText(item.readCount + "人读过");

			// The listener is replaced on every bind so it always captures the book currently
			// shown in this holder.
			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Remembered here because the selection response carries no book id, and onGet
					// passes this value to GradedNotifier.
					currentBookId = item.bookId;
					loadData(1, UPDATE_TYPE_DEFAULT, item.bookId);
				}
			});
		}
	}

	private class BookListAdapter extends SimpleRecycleView.ItemListAdapter<BookListInfo2.BookItem> {

		private boolean hideFooter;
		private boolean empty;

		public BookListAdapter(Context context) {
			super(context);
		}

		public void setHideFooter(boolean isHide) {
			this.hideFooter = isHide;
		}

		public void setEmpty(boolean isEmpty) {
			this.empty = isEmpty;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 0 is a book row and any other type is the loading footer, matching
			// getItemViewType.
			if (viewType == 0) {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.graded_book_item, null);
				return new BookItemHolder(view);
			} else {
				View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_graded_book_long_footer, parent, false);
				return new LoadingFooterHolder(view);
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (getItemViewType(position) == 0) {
				BookItemHolder itemHolder = (BookItemHolder) holder;
				BookListInfo2.BookItem bookItem = getItem(position);
				itemHolder.bindBook(bookItem);
			} else {
				// The footer shows its text view when the last page was empty and the rotating
				// spinner otherwise.
				if(empty){
					((LoadingFooterHolder) holder).hideLoading();
				}else {
					((LoadingFooterHolder) holder).showLoading();
				}
			}
		}

		@Override
		public int getItemViewType(int position) {
			BookListInfo2.BookItem item = getItem(position);
			// A null item marks the footer position, which lies one past the last book when the
			// footer is counted.
			return (item == null) ? 1 : 0;
		}

		@Override
		public int getItemCount() {
			// One extra position is reported for the footer unless it is hidden; with 10 books and
			// the footer visible the list holds 11 positions.
			return hideFooter ? super.getItemCount() : super.getItemCount() + 1;
		}
	}

	private class LoadingFooterHolder extends RecyclerView.ViewHolder {
		private View rootView;
		private LinearLayout loadingLayout;
		private ImageView loadingIcon;
		private TextView processText;

		private LoadingFooterHolder(View view) {
			super(view);
			this.rootView = view;
			loadingLayout = (LinearLayout) rootView.findViewById(R.id.ll_graded_loading);
			loadingIcon = (ImageView) rootView.findViewById(R.id.iv_graded_loading);
			processText = (TextView) rootView.findViewById(R.id.tv_graded_process);
		}

		private void showLoading(){
			processText.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_loading);
			// A linear interpolator keeps the rotation at constant speed instead of easing at each
			// cycle.
			animation.setInterpolator(new LinearInterpolator());

			// The animation is restarted each time the footer is bound and stopped in hideLoading.
			loadingIcon.startAnimation(animation);

		}

		private void hideLoading(){
			processText.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadingIcon.clearAnimation();
		}
	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// These values come from the layout manager, so count includes the footer position
			// when it is shown.
			int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
			int count = layoutManager.getItemCount();
			int childCount = layoutManager.getChildCount();

			// Another page is requested when the last visible position reaches the total, unless a
			// page request is still pending or the final page has been received.
			if (firstVisiblePosition + childCount >= count) {
				if (childCount < 0) {
					return;
				}
				if (pageLoading || (bookListResult != null && bookListResult.isEnd)) {
					return;
				}
				pageLoading = true;
				// Action 2 falls into the page branch of onProcess, which reads from the current
				// nextCursor.
				loadDefaultData(2);
			}

		}
	};
}
