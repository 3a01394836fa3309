/*
 * Page transformer that first applies delegate, by default the shared ScalePageTransformer, then
 * lets the subclass add effects through transformView.
 */
package com.cyvorio.rc.modules.graded;

import android.annotation.TargetApi;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvorio.rc.widgets.transformer.ScalePageTransformer;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {


    protected ViewPager.PageTransformer delegate = ScalePageTransformer.scaleTransformer;

    @Override
    @TargetApi(11)
    public void transformPage(View page, float position) {
        // A subclass may set delegate to null to rely on transformView alone.
        if (delegate != null) {
            delegate.transformPage(page, position);
        }
        transformView(page, position);
    }


    protected abstract void transformView(View page, float position);

}
