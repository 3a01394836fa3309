/*
 * Fills annotated public fields of a subclass by reflection at two lifecycle points. Once creation
 * finishes, fields marked SystemService receive getSystemService(name). Once the view is created,
 * fields marked AttachViewStrId receive the view whose id is resolved at runtime from the
 * annotation's string. Subclasses must let these super calls run before touching such fields.
 */
package com.cyvorio.exercise;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.utils.ResourceUtils;

import java.lang.reflect.Field;

/**
 * 用来自动关联ui的Fragment类
 */
public class AutoAttachFragment extends BaseFragment<FragmentHost> {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Runs after the base creation step, so service fields are set before the subclass's own
        // onCreateImpl body continues.
        autoAttachAllService();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // View fields are filled only here, after the base view setup, so they stay null before
        // onViewCreatedImpl.
        autoAttachAllView();
    }

    /**
     * 自动关联所有的服务
     */
    private void autoAttachAllService() {
        try {
            // getFields returns only public fields, including inherited public ones, so annotated
            // private or protected fields are never filled.
            Field[] fields = this.getClass().getFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (field.isAnnotationPresent(SystemService.class)) {
                        SystemService temp = field.getAnnotation(SystemService.class);
                        String name = temp.value();
                        // An empty annotation value leaves the field untouched.
                        if (!TextUtils.isEmpty(name)) {
                            field.setAccessible(true);
                            // A type mismatch makes set throw; the catch below then ends the loop,
                            // so later fields in this pass stay unset.
                            field.set(AutoAttachFragment.this, getSystemService(name));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把View和成员变量关联起来
     */
    private void autoAttachAllView() {
        try {
            Field[] fields = this.getClass().getFields();
            if (fields != null) {
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    if (field.isAnnotationPresent(AttachViewStrId.class)) {
                        AttachViewStrId temp = field.getAnnotation(AttachViewStrId.class);
                        String idString = temp.value();
                        if (!TextUtils.isEmpty(idString)) {
                            field.setAccessible(true);
                            // ResourceUtils.getId turns the id name string into a numeric id,
                            // which is then looked up in the fragment's root view.
                            field.set(AutoAttachFragment.this,
                                    getView().findViewById(ResourceUtils.getId(getContext(), idString)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
