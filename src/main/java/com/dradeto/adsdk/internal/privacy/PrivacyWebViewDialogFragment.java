/*
 * Shows a web page in a dialog, limited to URLs that PrivacyUrlPolicy accepts. showUrl puts the
 * URL in the arguments. onCreateView reads it back, checks it again, configures the WebView and
 * loads the page. onStart sizes the window by orientation, and onDestroyView tears the WebView
 * down. In-page navigation goes through the inner client, which reloads a target itself only when
 * the policy accepts it.
 */
package com.dradeto.adsdk.internal.privacy;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.internal.util.AdLog;
import com.dradeto.adsdk.internal.util.ValueUtils;

public final class PrivacyWebViewDialogFragment extends DialogFragment {
    private static final String TAG = "ADSDKPrivacyWebView";
    private static final String ARG_URL = "url";

    /**
     * Held from onCreateView until onDestroyView, then nulled so a destroyed WebView is not
     * touched again.
     */
    private WebView webView;

    /**
     * Does nothing for a null activity or a rejected URL.
     */
    public static void showUrl(Activity activity, String url) {
        if (activity == null || !PrivacyUrlPolicy.isAllowed(url)) {
            return;
        }
        PrivacyWebViewDialogFragment fragment = new PrivacyWebViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dradeto_adsdk_dialog_privacy_webview, container, false);
        webView = root.requireViewById(R.id.dradeto_adsdk_privacy_webview);
        TextView close = root.requireViewById(R.id.dradeto_adsdk_privacy_webview_close);
        close.setOnClickListener(v -> dismissAllowingStateLoss());

        String url = getUrl();
        // Checked again because the URL is read back from arguments. A rejected URL leaves the
        // WebView blank and unconfigured.
        if (PrivacyUrlPolicy.isAllowed(url)) {
            configureWebView();
            webView.loadUrl(url);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        applyWindowBounds();
    }

    @Override
    public void onDestroyView() {
        // Releases the WebView each time the view is torn down; onCreateView builds a fresh one if
        // the view is recreated.
        destroyWebView();
        super.onDestroyView();
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // No cache, so each opening fetches the page fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // A wide viewport with overview mode fits wide pages to the dialog width. Text zoom is
        // fixed at 100 percent.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Http subresources are never loaded into an https page.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebChromeClient(new WebChromeClient());
        // Set before loadUrl, so navigations started by the loaded page go through the URL policy.
        webView.setWebViewClient(new PrivacyWebViewClient());
    }

    private void applyWindowBounds() {
        if (getDialog() == null || getDialog().getWindow() == null || getActivity() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Square screens count as portrait. For example, a 1080x2400 screen gives a 972x1680
        // window, and 2400x1080 in landscape gives 1920x972.
        boolean portrait = height >= width;
        params.width = Math.round(width * (portrait ? 0.9f : 0.8f));
        params.height = Math.round(height * (portrait ? 0.7f : 0.9f));
        window.setAttributes(params);
    }

    private String getUrl() {
        Bundle args = getArguments();
        if (args == null) {
            return "";
        }
        return ValueUtils.trimToEmpty(args.getString(ARG_URL));
    }

    private void destroyWebView() {
        if (webView == null) {
            return;
        }
        try {
            // Stops, clears and removes children before destroy. Any runtime or linkage error is
            // only logged, so teardown finishes and the field is still cleared.
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        } catch (RuntimeException | LinkageError e) {
            AdLog.w("privacy webview destroy failed", e);
        }
        webView = null;
    }

    private final class PrivacyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                loadAllowedUrl(view, request.getUrl().toString());
            }
            // Always returns true, so the WebView never navigates on its own. Allowed targets are
            // loaded through loadUrl, and others are dropped with a warning.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (TextUtils.isEmpty(url)) {
                return true;
            }
            loadAllowedUrl(view, url);
            return true;
        }

        private void loadAllowedUrl(WebView view, String url) {
            if (view == null || !PrivacyUrlPolicy.isAllowed(url)) {
                AdLog.w("privacy webview blocked unsupported url");
                return;
            }
            view.loadUrl(url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling the handler means the page with the certificate error never loads. A
            // short toast follows only while the fragment is still attached.
            AdLog.w("privacy webview ssl error: " + error);
            if (handler != null) {
                handler.cancel();
            }
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
