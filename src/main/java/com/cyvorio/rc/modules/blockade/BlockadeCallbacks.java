package com.cyvorio.rc.modules.blockade;

public class BlockadeCallbacks {
    /**
     * The type parameter T is not used by either method.
     */
    public interface Callback<T> {
        void onSuccess();
        void onFail();
    }

}
