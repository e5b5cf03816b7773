/*
 * Invokes the consumer only for a non-null value; a null consumer is not tolerated.
 */
package com.dradeto.adsdk.internal.util;

import java.util.function.Consumer;

public final class CallbackUtils {

    private CallbackUtils() {
    }

    public static <T> void ifPresent(T value, Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
