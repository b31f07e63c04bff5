/*
 * Fails an RxJava emitter with a plain Exception; tryOnError skips an emitter that is already
 * disposed.
 */
package com.taltalia.bell.utils;

import io.reactivex.ObservableEmitter;

public class EmitterErrors {
    public static void emitError(ObservableEmitter<Object> emitter, String message) {
        emitter.tryOnError(new Exception(message));
    }
}
