/*
 * Declares a generic single-method listener that receives one result value of type T.
 */
package com.solsabex.framework.service;

public class Callbacks<T> {
    public interface Listener<T> {
        public void onResult(T result);
    }
}
