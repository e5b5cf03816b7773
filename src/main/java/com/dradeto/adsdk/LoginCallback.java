/*
 * Result listener for login: success, failure with a message, or cancellation.
 */
package com.dradeto.adsdk;

public interface LoginCallback {
    void onSuccess();

    void onFailed(String message);

    void onCancel();
}
