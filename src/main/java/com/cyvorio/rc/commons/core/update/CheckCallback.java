/*
 * Receives whether an update exists and whether the check succeeded, with an error number.
 */
package com.cyvorio.rc.commons.core.update;

public interface CheckCallback {
    public void onCheckUpdate(boolean hasUpdate, DialogCallback callback);
    public void onCheckResult(boolean isSuccess, int errorno);
}
