package com.cyvorio.base.coretext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextBuilder;

/**
 * The page view the app shows questions in. Beside a new builder for a text it hands out builders
 * cached by host view and cache id, for rows of a list.
 */
public class QuestionTextView extends CYSinglePageView {

    public QuestionTextView(Context context) {
        super(context);
    }

    public QuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The builder cached for this host and id when it was made here for the same text, else a new
     * one, which is cached.
     */
    public CoreTextBuilder getBuilder(View host, String cacheId, String text) {
        TextBuilder cached = CoreTextCache.get(host, cacheId);
        if (cached instanceof CoreTextBuilder && cached.getHost() == this && TextUtils.equals(cached.getText(), text)) {
            setBuilder((CoreTextBuilder) cached);
            return (CoreTextBuilder) cached;
        }
        CoreTextBuilder builder = getBuilder(text);
        CoreTextCache.put(host, cacheId, builder);
        return builder;
    }

    public void resetCache(View host, String cacheId) {
        CoreTextCache.remove(host, cacheId);
    }
}
