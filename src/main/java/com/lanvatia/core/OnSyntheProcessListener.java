package com.lanvatia.core;

import com.lanvatia.cube.output.JsonResult;
import com.lanvatia.cube.output.SyntheFile;
import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * Follows a speech synthesis: each result of the engine with the synthesized audio file.
 */
public interface OnSyntheProcessListener {

    void onError(int code, ErrorCode.ErrorMsg errorMsg);

    void onAfterSynthe(int resultCode, JsonResult jsonResult, SyntheFile syntheFile);
}
