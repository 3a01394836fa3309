package com.cyvorio.rc.modules.living;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cyvorio.rc.base.bean.LessonDetail;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A lesson's knowledge row: a locked item's dot is the small one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BasicExerciseAdapterTest {

    @Test
    public void aLockedItemHasTheSmallDot() {
        BasicExerciseAdapter adapter = new BasicExerciseAdapter(RuntimeEnvironment.getApplication());
        LessonDetail.KnowItem item = new LessonDetail.KnowItem();
        item.name = "Fractions";
        item.isLock = true;
        adapter.setItems(Arrays.asList(item));
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        RelativeLayout.LayoutParams dot = (RelativeLayout.LayoutParams) row.findViewById(R.id.iv_nav_dot).getLayoutParams();
        assertEquals(DensityUtils.dip2px(6), dot.width);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_know_lock).getVisibility());
    }
}
