package com.solsabex.coretext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A page view that makes its own builders: getBuilder(text) starts a new one for the text, and
 * getBuilder() is the latest one, which is also the text environment of the view.
 */
public class CYSinglePageView extends CYPageView {

    /**
     * A builder bound to a single page view.
     */
    public static class CoreTextBuilder extends TextBuilder {

        public CoreTextBuilder(CYPageView host, String text) {
            super(host, text);
        }
    }

    private CoreTextBuilder mBuilder;

    public CYSinglePageView(Context context) {
        super(context);
    }

    public CYSinglePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreTextBuilder getBuilder(String text) {
        mBuilder = new CoreTextBuilder(this, text);
        return mBuilder;
    }

    /**
     * Makes builder the view's latest builder.
     */
    protected void setBuilder(CoreTextBuilder builder) {
        mBuilder = builder;
    }

    public CoreTextBuilder getBuilder() {
        if (mBuilder == null) {
            mBuilder = new CoreTextBuilder(this, null);
        }
        return mBuilder;
    }

    public TextBuilder getTextEnv() {
        return getBuilder();
    }
}
