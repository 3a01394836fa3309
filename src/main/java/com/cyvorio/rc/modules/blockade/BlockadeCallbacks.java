package com.cyvorio.rc.modules.blockade;

public class BlockadeCallbacks {
    /**
     * The type parameter T is not used by either method.
     */
    public interface Callback<T> {
        void onSuccess();
        void onFail();
    }

    /**
     * What a result page reports when it closes: onSuccess when it is done, onFailure when the
     * player goes back to play again.
     */
    public interface Callback2<T> {
        void onSuccess();
        void onFailure();
    }

}
