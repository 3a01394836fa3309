/*
 * Shows a full-screen pager of guide images that the user taps through. setImageResIds supplies
 * the image ids and page count, onAttach keeps the activity, and onCreateViewImpl builds one
 * ImageView per image and hands them to the adapter. Tapping a page scrolls with animation to the
 * next page, and tapping the last page finishes the fragment. setImageResIds has to be called
 * before the view is created, because the count and images are read there.
 */
package com.cyvorio.rc.modules.homework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class MatchGuideFragment extends BaseFragment<MainNavigationFragment> {
    private ViewPager viewPager;
    private Activity activity;
    private int[] imageResIds;
    private ImageView[] pageViews;
    /**
     * Taken from the array length in setImageResIds; it stays 0 if that is never called, which
     * gives an empty pager.
     */
    private int pageCount;
    private GuidePagerAdapter pagerAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.fragment_match_guide, null);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager_match_guide);
        pageViews = new ImageView[pageCount];
        // Views are created with the activity stored in onAttach.
        if(activity != null){
            for(int i=0;i<pageCount;i++){
                if(pageViews[i] == null){
                    ImageView imageView = new ImageView(activity);
                    // FIT_XY stretches each image to fill the whole page regardless of its aspect
                    // ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(imageResIds[i]);
                    pageViews[i] = imageView;
                } else{
                    pageViews[i].setImageResource(imageResIds[i]);
                }
            }
        }
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        return contentView;
    }

    public void setImageResIds(int[] resIds){
        imageResIds = resIds;
        // pageCount follows the array length, so a null array throws a NullPointerException here.
        pageCount = imageResIds.length;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity)context;
    }

    private class GuidePagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pageViews and is added again by the next
            // instantiateItem for that position.
            container.removeView(pageViews[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews[position]);
            // A fresh listener is set each time the page is instantiated, and it captures the
            // position to choose between advancing and finishing.
            pageViews[position].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every page but the last advances; with 3 pages, taps on pages 0 and 1 scroll
                    // forward and a tap on page 2 finishes.
                    if(position < pageCount - 1){
                        viewPager.setCurrentItem(position + 1, true);
                    } else{
                        finish();
                    }
                }
            });

            return pageViews[position];
        }
    }
}
