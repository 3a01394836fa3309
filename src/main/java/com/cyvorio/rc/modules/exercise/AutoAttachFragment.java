/*
 * Fills public fields of a fragment subclass by reflection. A field annotated @SystemService gets
 * the object getSystemService returns for the annotation's name, and a field annotated
 * @AttachViewId gets the view found under that id. Services are injected in onCreateImpl and views
 * in onViewCreatedImpl, each after the superclass call, so views are looked up only once getView()
 * has a root.
 */
package com.cyvorio.rc.modules.exercise;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;

import java.lang.reflect.Field;

public class AutoAttachFragment <T extends FragmentHost> extends BaseFragment<MainNavigationFragment> {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        autoAttachAllService();
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        autoAttachAllView();
    }

    /**
     * 为带@SystemService注解的公开字段注入对应的系统服务
     */
    private void autoAttachAllService() {
        try {
            // getFields returns only public fields, inherited ones included, of the runtime
            // subclass, so private or protected annotated fields are never filled.
            Field[] fields = getClass().getFields();
            if (fields != null) {
                for (Field f : fields) {
                    if (!f.isAnnotationPresent(SystemService.class))
                        continue;
                    SystemService sa = f.getAnnotation(SystemService.class);
                    String name = sa.value();
                    // A null or empty service name skips the field and leaves its current value.
                    if (TextUtils.isEmpty(name))
                        continue;
                    f.setAccessible(true);
                    Object service = getSystemService(name);
                    f.set(this, service);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为带@AttachViewId注解的公开字段绑定对应的View
     */
    private void autoAttachAllView() {
        try {
            Field[] fields = getClass().getFields();
            if (fields != null) {
                for (Field f : fields) {
                    if (!f.isAnnotationPresent(AttachViewId.class))
                        continue;
                    AttachViewId sa = f.getAnnotation(AttachViewId.class);
                    int id = sa.value();
                    // Only positive ids are looked up; zero or negative values leave the field
                    // untouched.
                    if (id <= 0)
                        continue;
                    f.setAccessible(true);
                    // An id not present in this fragment's view tree assigns null to the field.
                    View view = getView().findViewById(id);
                    f.set(this, view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
