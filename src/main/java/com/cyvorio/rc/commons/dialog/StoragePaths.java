package com.cyvorio.rc.commons.dialog;

import com.cyvorio.rc.base.utils.StorageUtils;

import java.io.File;

/**
 * Folders shared by the player screens; modules extend it with their own.
 */
public class StoragePaths {

    public static File getVideoDir() {
        return StorageUtils.getVideoDir();
    }
}
