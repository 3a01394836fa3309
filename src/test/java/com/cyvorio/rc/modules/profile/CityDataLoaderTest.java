/*
 * Loads the city list through CityDataLoader, whose listener collects each finished model. The
 * test polls the main looper until a model arrives, then walks the tree by fixed indices to check
 * codes, full names that chain from province to district, and parent links. A second load must
 * hand back the very same root object.
 */
package com.cyvorio.rc.modules.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.cyvorio.rc.modules.profile.city.CityDataLoader;
import com.cyvorio.rc.modules.profile.city.CityLoadListener;
import com.cyvorio.rc.base.bean.CityModel;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The city picker's places: the app's city list, as a tree whose names chain from the province. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class CityDataLoaderTest {

    @Test
    public void theCityListLoadsAsATreeOnceAndIsHandedBackAgain() throws Exception {
        final List<CityModel> loaded = new ArrayList<>();
        CityDataLoader loader = new CityDataLoader(RuntimeEnvironment.getApplication());
        loader.setListener(new CityLoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinish(CityModel cityModel) {
                loaded.add(cityModel);
            }
        });
        loader.load();
        // Polls for at most 100 rounds of 20 ms, about 2 s. Each round runs what is queued on the
        // main looper, where the listener may be called. If nothing arrives, loaded.get(0) throws
        // and fails the test.
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        CityModel root = loaded.get(0);
        // The indices follow the order of the app's city data: root child 3, then its child 1.
        CityModel guangdong = root.getChildren().get(3);
        CityModel shenzhen = guangdong.getChildren().get(1);
        assertEquals("440300", shenzhen.getCode());
        assertEquals("广东深圳", shenzhen.getFullName());
        // Child 1's full name appends the district name to "广东深圳".
        assertEquals("广东深圳南山区", shenzhen.getChildren().get(1).getFullName());
        assertSame(guangdong, shenzhen.getParent());

        loader.load();
        // Waits for a second callback, with the same bounds as the first wait.
        for (int i = 0; i < 100 && loaded.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // assertSame requires the identical object, not an equal copy.
        assertSame(root, loaded.get(1));
    }
}
