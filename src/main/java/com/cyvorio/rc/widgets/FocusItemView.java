/*
 * Shows one banner image and turns a tap on it into a page change. bindBanner loads the item's
 * picture and sets a click listener that reads the stored picItem at tap time, so rebinding
 * changes the target without a new listener. Type 1 opens the cartoon page. Any other type looks
 * at the item's url: a hybird-scheme link found in its url query parameter opens one of four
 * native pages chosen by method name, and any other link opens as a web page. The parent
 * BlockadeFragment supplies the activity and shows the new fragment.
 */
package com.cyvorio.rc.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.english.ExerciseEnglishHomePageFragment;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.modules.cartoon.CartoonFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.solsabex.framework.codec.UrlUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

public class FocusItemView extends FrameLayout {


    public FocusItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FocusItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FocusItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ImageView imageView;

    private void initView() {
        View.inflate(getContext(), R.layout.layout_focus_item, this);
        imageView = findViewById(R.id.focus_item_image);
    }

    private HomeData.PicItem picItem;

    public void bindBanner(final BlockadeFragment parentFragment, HomeData.PicItem picItem) {
        this.picItem = picItem;
        ImageLoader.getInstance().loadImage(picItem.pic, imageView, 0);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field rather than the parameter, so the latest bindBanner call decides
                // the action.
                switch (FocusItemView.this.picItem.type){
                    case 1:
                        CartoonFragment cartoonFragment = BaseFragment.newFragment(parentFragment.getActivity(), CartoonFragment.class);
                        parentFragment.showFragment(cartoonFragment);
                        break;
                    default:
                        // The title goes into the bundle only when present, and the bundle is used
                        // only on the web-page path below.
                        Bundle bundle = new Bundle();
                        if (!TextUtils.isEmpty(FocusItemView.this.picItem.title)) {
                            bundle.putString("title", FocusItemView.this.picItem.title);
                        }
                        // With an empty url, a tap on a banner of any type other than 1 opens
                        // nothing.
                        if (!TextUtils.isEmpty(FocusItemView.this.picItem.url)) {
                            // The scheme comes from the link held in the url query parameter, not
                            // from the banner url itself.
                            String weburl = UrlUtils.getQueryParam(FocusItemView.this.picItem.url, "url");
                            String scheme = UrlUtils.getScheme(weburl);
                            // The scheme is compared with "hybird" exactly as spelled; any other
                            // scheme, including none, takes the web-page branch.
                            if ("hybird".equals(scheme)) {
                                String method = UrlUtils.getHybridMethod(weburl);
                                // Only these four method names open a page; any other name does
                                // nothing.
                                switch (method) {
                                    case "openSyncMathHomePage":
                                        // Only the math page records an analytics event before it
                                        // opens.
                                        AnalyticsUtils.trackEventName("b_sync_math_app_homepage_banner_click");
                                        // The three exercise pages are built with
                                        // Fragment.instantiate and no arguments, while the graded
                                        // and cartoon pages go through BaseFragment.newFragment.
                                        ExerciseHomePageFragment exerciseHomePageFragment = (ExerciseHomePageFragment) Fragment.instantiate(
                                                parentFragment.getActivity(),
                                                ExerciseHomePageFragment.class.getName(), null);
                                        parentFragment.showFragment(exerciseHomePageFragment);
                                        break;
                                    case "openSyncChineseHomePage":
                                        ExerciseChineseHomePageFragment exerciseChineseHomePageFragment = (ExerciseChineseHomePageFragment) Fragment.instantiate(
                                                parentFragment.getActivity(),
                                                ExerciseChineseHomePageFragment.class.getName(), null);
                                        parentFragment.showFragment(exerciseChineseHomePageFragment);
                                        break;
                                    case "openSyncEnglishHomePage":
                                        ExerciseEnglishHomePageFragment exerciseEnglishHomePageFragment = (ExerciseEnglishHomePageFragment) Fragment.instantiate(
                                                parentFragment.getActivity(),
                                                ExerciseEnglishHomePageFragment.class.getName(), null);
                                        parentFragment.showFragment(exerciseEnglishHomePageFragment);
                                        break;
                                    case "openGradedMainPage":
                                        GradedMainFragment gradedMainFragment = BaseFragment.newFragment(parentFragment.getActivity(), GradedMainFragment.class);
                                        parentFragment.showFragment(gradedMainFragment);
                                        break;
                                }

                            } else {
                                // The web branch passes the full banner url, not the extracted
                                // query value, as weburl along with the optional title.
                                bundle.putString("weburl", FocusItemView.this.picItem.url);
                                HashMap<String, String> event = new HashMap<String, String>();
                                // The title is logged as it stands, so a banner without one
                                // records a null itemTitle.
                                event.put("itemTitle", FocusItemView.this.picItem.title);
                                AnalyticsUtils.trackEvent("b_pk_banner", event);
                                // The parent fragment's UI helper opens the page from this bundle.
                                parentFragment.getUIFragmentHelper().openWebPage(bundle);
                            }
                        }
                        break;
                }
            }
        });
    }
}
