/*
 * The same purchase page as GradedPayFragment2, except that it loads its product list from the
 * renewal URL.
 */
package com.cyvorio.rc.modules.graded;

import com.cyvorio.rc.base.utils.ApiUrls;

/**
 * 续费分级阅读课程：与购买页相同，列出续费方案
 */
public class GradedRenewPayFragment extends GradedPayFragment2 {

    @Override
    protected String getProductListUrl() {
        return ApiUrls.getRenewProductListUrl();
    }
}
