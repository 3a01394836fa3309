// Stand-in for the textbook reader SDK (com.rjsz.booksdk), which no registry serves. It keeps the SDK's
// catalogue as packaged data (res/raw/rj_booklist.json), answers every book as not bought (a billing
// stand-in), and opens its reader as BookReaderActivity.
package com.rjsz.booksdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.rjsz.booksdk.bean.BookList;
import com.rjsz.booksdk.callback.ReqCallBack;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class RJBookManager {
    /** Error code of a catalogue that can't be read. */
    public static final int ERROR_CATALOGUE = 1001;

    private static RJBookManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized RJBookManager getInstance() {
        if (instance == null) {
            instance = new RJBookManager();
        }
        return instance;
    }

    /** Syncs the orders of a user key; the answer is the order list as JSON (none are bought here). */
    public void syncOrder(Context context, String key, final ReqCallBack callBack) {
        final String json;
        try {
            json = new JSONObject().put("orderKey", key).put("orders", new org.json.JSONArray()).toString();
        } catch (Exception e) {
            fail(callBack, ERROR_CATALOGUE, e.getMessage());
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqSuccess(json);
            }
        });
    }

    /** Reads the catalogue and answers it as a {@link BookList}. */
    public void getAllBookList(Context context, final ReqCallBack callBack) {
        try {
            InputStream in = context.getResources().openRawResource(R.raw.rj_booklist);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            final BookList list = BookList.parse(new JSONObject(out.toString("UTF-8")));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onReqSuccess(list);
                }
            });
        } catch (Exception e) {
            fail(callBack, ERROR_CATALOGUE, String.valueOf(e.getMessage()));
        }
    }

    /** 1: the book is bought and opens in full; anything else opens the trial. No book is bought here: 0. */
    public int getBookState(Context context, String bookId) {
        return 0;
    }

    /** Opens the reader on a book, in trial mode or in full. */
    public void openBook(Context context, BookList.Item book, boolean trial, boolean fromShelf) {
        Intent intent = new Intent(context, BookReaderActivity.class);
        intent.putExtra(BookReaderActivity.EXTRA_BOOK_ID, book.bookid);
        intent.putExtra(BookReaderActivity.EXTRA_BOOK_NAME, book.bookname);
        intent.putExtra(BookReaderActivity.EXTRA_TRIAL, trial);
        intent.putExtra(BookReaderActivity.EXTRA_FROM_SHELF, fromShelf);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void fail(final ReqCallBack callBack, final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onReqFailed(code, msg);
            }
        });
    }
}
