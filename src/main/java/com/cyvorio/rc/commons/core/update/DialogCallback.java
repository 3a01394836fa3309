package com.cyvorio.rc.commons.core.update;

public class DialogCallback extends com.solsabex.framework.data.DataResponse {
}
