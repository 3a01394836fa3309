/*
 * Polled by upload writers; a true result makes them abort with the IOException subtype declared
 * here.
 */
package com.rensaren.sdk.http;

import java.io.IOException;

public interface CancellationHandler {
    boolean isCancelled();

    static class CancellationException extends IOException {
    }
}
