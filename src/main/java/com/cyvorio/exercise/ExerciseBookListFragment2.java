/*
 * Shows a list of textbooks fetched from the server, lets the user pick one, reports the choice
 * and closes. onViewCreatedImpl sets up the RecyclerView and starts a type-1 load. onProcess turns
 * type 1 into a GET for the textbook list and type 2 into a POST that chooses a textbook, and
 * onGet routes each result. Tapping a row goes through BookAdapter's listener, which updates the
 * title and starts the type-2 request; when that succeeds, the friend fragments are notified and
 * this fragment finishes. bindListeners must run after the adapter is created, because it
 * registers the listener on it.
 */
package com.cyvorio.exercise;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.exercise.common.ActionConstants;
import com.cyvorio.exercise.common.BgAudioUtil;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.model.TextbookListResponse;

import java.util.List;

public class ExerciseBookListFragment2 extends AutoAttachFragment {

    @AttachViewStrId("iv_exercise_book_back")
    public View backButton;

    @AttachViewStrId("tv_exercise_book_name")
    public TextView titleView;

    @AttachViewStrId("rlv_exercise_book_list")
    public RecyclerView recyclerView;

    @AttachViewStrId("empty_view")
    public View emptyView;

    /**
     * Created in onViewCreatedImpl before bindListeners, which needs it to be non-null.
     */
    protected BookAdapter adapter;
    /**
     * Starts as an empty response, so it is not null before the list arrives; onBookListLoaded
     * replaces it.
     */
    protected TextbookListResponse bookInfo;
    /**
     * Name shown in the title; first read from the arguments, then overwritten when a row is
     * tapped.
     */
    protected String currentBook;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.exercise_vertical_booklist_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        BgAudioUtil.playBgAudio("music/exercise/exercise_music_jiemian.mp3", true);

        // The starting book name comes from the fragment arguments under this key and stays in the
        // title until a row is tapped.
        currentBook = getArguments().getString("params_exercise_current_book");

        titleView.setText(currentBook);
        bookInfo = new TextbookListResponse();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BookAdapter();
        recyclerView.setAdapter(adapter);

        bindListeners();

        // Starts the type-1 request with no extra params, since onProcess does not read params for
        // type 1.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter.setListener(new OnBookSelectListener() {
            @Override
            public void onBookSelected(TextbookListResponse.Textbook book) {
                // The title changes at once, before the choose request finishes.
                currentBook = book.textbookName;
                titleView.setText(currentBook);
                // Type 2 carries the textbook id as the only param; onProcess casts params[0] to
                // int, so the id must stay first.
                loadData(2, 2, book.textbookId);
            }
        });
    }

    @Override
    public DataResponse onProcess(int type, int what, Object... params) {
        DataResponse response = null;
        // type picks the request: 1 fetches the list, 2 posts the choice, and any other type
        // returns null.
        if (type == 1) {
            String url = getBookListUrl();
            // A TextbookListResponse is passed as the response object, which is what
            // onBookListLoaded tests for.
            response = new RequestBuilder<DataResponse>().get(url, new TextbookListResponse(), -1L);

        } else if (type == 2) {
            String url = getBookDetailUrl((int)params[0]);
            // The choose request posts no body; onGet does not read its content, only that it
            // arrived.
            response = new RequestBuilder<DataResponse>().post(url, null, null, new DataResponse());
        }
        return response;
    }

    protected String getBookListUrl() {
        return ExerciseUrls.getVerticalTextbookListUrl();
    }

    protected String getBookDetailUrl(int textbook) {
        return ExerciseUrls.getVerticalChooseTextbookUrl(textbook);
    }

    @Override
    public void onGet(int type, int what, DataResponse result, Object... params) {
        super.onGet(type, what, result, params);
        // Only types 1 and 2 act here; other types stop after the base call.
        switch (type) {
            case 1:
                onBookListLoaded(result);
                break;
            case 2:
                Bundle arg = new Bundle();
                // Friends are told the selected textbook changed, and only then does this fragment
                // close.
                arg.putString(ActionConstants.friendAction, ActionConstants.exerciseVerticalBookSelectChange);
                notifyFriendsDataChange(arg);
                finish();
                break;
        }
    }

    protected void onBookListLoaded(DataResponse response) {
        // A result of any other type leaves the shown list as it was.
        if (response instanceof TextbookListResponse) {
            bookInfo = (TextbookListResponse) response;
            adapter.setBooks(bookInfo.textbooks);
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{ExerciseVerticalHomeFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"exerciseVerticalHome"};
    }

    /**
     * Binds the textbook list to rows and passes row taps to the registered OnBookSelectListener.
     */
    protected class BookAdapter extends RecyclerView.Adapter {
        private List<TextbookListResponse.Textbook> books;

        private OnBookSelectListener listener;

        public void setBooks(List<TextbookListResponse.Textbook> books) {
            this.books = books;
            notifyDataSetChanged();
            // The empty view is toggled on each call: a null or empty list shows it, anything else
            // hides it.
            if (books == null || books.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        public void setListener(OnBookSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return (books != null ? books.size() : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(parent.getContext(), R.layout.layout_exercise_book_list_item, null);
            return new BookItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder != null && holder instanceof BookItemHolder) {
                final TextbookListResponse.Textbook book = books.get(position);
                ((BookItemHolder)holder).nameText.setText(book.textbookName);
                // Icons alternate by position: rows 0, 2, 4 get the blue book, rows 1, 3 the
                // orange one.
                if (position % 2 == 0) {
                    ((BookItemHolder)holder).iconView.setImageResource(R.drawable.icon_exercise_book_blue);
                } else {
                    ((BookItemHolder)holder).iconView.setImageResource(R.drawable.icon_exercise_book_orange);
                }
                // The mark icon shows on every row except the last; with 3 books, position 2 hides
                // it.
                if (position == getItemCount() - 1) {
                    ((BookItemHolder)holder).markIcon.setVisibility(View.GONE);
                } else {
                    ((BookItemHolder)holder).markIcon.setVisibility(View.VISIBLE);
                }
                // The click captures this row's book, so a recycled holder gets a new listener on
                // each bind.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBookSelected(book);
                    }
                });
            }
        }

        class BookItemHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public ImageView iconView;
            public ImageView markIcon;

            public BookItemHolder(View itemView) {
                super(itemView);
                nameText = (TextView)itemView.findViewById(R.id.book_name);
                iconView = (ImageView)itemView.findViewById(R.id.book_icon);
                markIcon = (ImageView)itemView.findViewById(R.id.icon);
            }
        }
    }

    public interface OnBookSelectListener {
        public void onBookSelected(TextbookListResponse.Textbook book);
    }
}
