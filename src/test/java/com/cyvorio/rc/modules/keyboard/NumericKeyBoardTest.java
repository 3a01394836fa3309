/*
 * Builds NumericKeyBoard under Robolectric and drives it through its child views. Rows are the
 * keyboard's direct children and keys are each row's children, so press(row, key) clicks a key by
 * its position. One test records the labels the listener receives. The other checks that there are
 * four rows, that each row's weights sum to five, and that the key height follows the screen
 * height.
 */
package com.cyvorio.rc.modules.keyboard;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class NumericKeyBoardTest {
    private NumericKeyBoard keyboard;

    @Before
    public void setUp() {
        keyboard = new NumericKeyBoard(RuntimeEnvironment.getApplication());
    }

    /**
     * This depends on the layout order of rows and keys; reordering keys changes which label each
     * press gives.
     */
    private void press(int row, int key) {
        ((ViewGroup) keyboard.getChildAt(row)).getChildAt(key).performClick();
    }

    @Test
    public void pressedKeysReachTheListenerByTheirLabels() {
        final List<String> keys = new ArrayList<>();
        keyboard.setListener(new KeyboardCallback() {
            @Override
            public void onKeyClick(String key) {
                keys.add(key);
            }
        });
        press(0, 0);
        press(0, 3);
        press(2, 4);
        press(3, 0);
        assertEquals(Arrays.asList("1", "Del", "y", "x\u00b2"), keys);
    }

    @Test
    public void rowsShareFiveWeightUnitsAndKeysScaleWithTheScreen() {
        assertEquals(4, keyboard.getChildCount());
        for (int row = 0; row < 4; row++) {
            ViewGroup keys = (ViewGroup) keyboard.getChildAt(row);
            float weight = 0;
            for (int i = 0; i < keys.getChildCount(); i++) {
                weight += ((LinearLayout.LayoutParams) keys.getChildAt(i).getLayoutParams()).weight;
            }
            assertEquals(5f, weight, 0f);
        }
        int height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
        // The arithmetic is integer: a screen 800 px high gives 800*120/1280 = 75.
        assertEquals(height * 120 / 1280, keyboard.getKeyHeight());
        assertEquals(keyboard.getKeyHeight(), ((ViewGroup) keyboard.getChildAt(0)).getChildAt(0).getLayoutParams().height);
    }
}
