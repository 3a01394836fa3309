// Stand-in for the textbook reader SDK's reader screen: it names the open book and, in trial mode,
// offers the purchase, which it hands to the app as an SdkEvent of type 2 on EventBus.
package com.rjsz.booksdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rjsz.booksdk.event.SdkEvent;

import org.greenrobot.eventbus.EventBus;

public class BookReaderActivity extends Activity {
    public static final String EXTRA_BOOK_ID = "rj_book_id";
    public static final String EXTRA_BOOK_NAME = "rj_book_name";
    public static final String EXTRA_TRIAL = "rj_book_trial";
    public static final String EXTRA_FROM_SHELF = "rj_book_from_shelf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rj_book_reader);
        final String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        boolean trial = getIntent().getBooleanExtra(EXTRA_TRIAL, true);
        ((TextView) findViewById(R.id.rj_book_title)).setText(getIntent().getStringExtra(EXTRA_BOOK_NAME));
        Button buy = (Button) findViewById(R.id.rj_book_buy);
        buy.setVisibility(trial ? View.VISIBLE : View.GONE);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SdkEvent(SdkEvent.TYPE_PAY, BookReaderActivity.this, bookId));
            }
        });
        findViewById(R.id.rj_book_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
