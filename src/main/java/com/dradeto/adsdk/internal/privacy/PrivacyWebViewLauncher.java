/*
 * Validates a URL and activity before opening the web dialog, and shows the user a toast for a
 * missing or rejected URL or a failed show. The Presenter interface lets the package-private
 * constructor swap how the page is displayed. The public constructor uses
 * PrivacyWebViewDialogFragment.
 */
package com.dradeto.adsdk.internal.privacy;

import android.app.Activity;
import android.widget.Toast;

import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class PrivacyWebViewLauncher {
    interface Presenter {
        void show(Activity activity, String url);
    }

    private final Presenter presenter;

    public PrivacyWebViewLauncher() {
        this(new DialogPresenter());
    }

    PrivacyWebViewLauncher(Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Checks run in the order empty, policy, activity. A finishing activity is only logged, with
     * no toast. Returns true once the presenter returns without throwing.
     */
    public boolean open(Activity activity, String url) {
        String value = ValueUtils.trimToEmpty(url);
        if (value.isEmpty()) {
            AdLog.w("privacy webview skipped: url is empty");
            showToast(activity, "链接未配置");
            return false;
        }
        if (!PrivacyUrlPolicy.isAllowed(value)) {
            AdLog.w("privacy webview skipped: unsupported url scheme");
            showToast(activity, "链接格式不支持");
            return false;
        }
        if (!ActivityChecks.isNotFinishing(activity)) {
            AdLog.w("privacy webview skipped: invalid activity");
            return false;
        }
        try {
            // The trimmed value is passed, so the presenter never sees surrounding whitespace.
            presenter.show(activity, value);
            return true;
        } catch (RuntimeException e) {
            AdLog.w("privacy webview failed: " + value, e);
            showToast(activity, "链接打开失败");
            return false;
        }
    }

    private void showToast(Activity activity, String message) {
        // Toast failures never escape, so open() reports only through its return value.
        if (activity == null) {
            return;
        }
        try {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException ignored) {
            // Toast failures are ignored.
        }
    }

    private static final class DialogPresenter implements Presenter {
        @Override
        public void show(Activity activity, String url) {
            PrivacyWebViewDialogFragment.showUrl(activity, url);
        }
    }
}
