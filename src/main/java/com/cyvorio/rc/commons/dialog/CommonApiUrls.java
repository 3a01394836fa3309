package com.cyvorio.rc.commons.dialog;

import com.cyvorio.rc.base.utils.ApiUrls;

/**
 * Addresses that the common dialogs and cards load from.
 */
public class CommonApiUrls {

    /** The pupil's cards and coins. */
    public static String getNoviceGiftUrl() {
        return ApiUrls.getCardListUrl();
    }
}
