package com.lanvatia.cube.crash;

import com.lanvatia.cube.util.constant.ErrorCode;

/**
 * A required parameter of an SDK call is missing; carries the error it maps to.
 */
public class IllegalParameterException extends RuntimeException {

    private final ErrorCode.ErrorMsg errorMsg;

    public IllegalParameterException(String message, ErrorCode.ErrorMsg errorMsg) {
        super(message);
        this.errorMsg = errorMsg;
    }

    public ErrorCode.ErrorMsg getErrorMsg() {
        return errorMsg;
    }
}
