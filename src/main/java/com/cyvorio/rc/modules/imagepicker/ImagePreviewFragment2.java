package com.cyvorio.rc.modules.imagepicker;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The image preview opened with the chosen images ("images") and the first one to show
 * ("index"), as the live class exercise hands them; it shows them all through
 * ImagePreviewFragment.
 */
public class ImagePreviewFragment2 extends ImagePreviewFragment {

    @Override
    @SuppressWarnings("unchecked")
    public void setArguments(Bundle args) {
        Bundle preview = new Bundle();
        if (args != null) {
            ArrayList<ImageBean> images = (ArrayList<ImageBean>) args.getSerializable("images");
            preview.putParcelableArrayList("datas", images);
            preview.putInt("position", args.getInt("index"));
        }
        preview.putBoolean("all", true);
        super.setArguments(preview);
    }
}
