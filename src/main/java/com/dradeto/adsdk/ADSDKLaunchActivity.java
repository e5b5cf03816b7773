/*
 * Launch screen that shows a privacy and compliance page, then runs the launch flow that ends in
 * the game activity. onCreate runs pre-privacy preparation and may finish at once if the shared
 * launch session says to skip; otherwise showCompliancePage binds the views and builds the flow
 * controller. Agreeing records consent and starts the controller, which drives each step through
 * the Actions object. Login, ad init and splash are forwarded to ChannelSdkBridge, while status
 * text, the retry screen and navigation are posted to the main-thread executor. A failed login or
 * game entry shows a message and a Retry button that restarts the same controller.
 */
package com.dradeto.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.adsdk.aggregate.R;
import com.dradeto.adsdk.channel.ad.AdInitCallback;
import com.dradeto.adsdk.channel.ad.SplashCallback;
import com.dradeto.adsdk.internal.launch.AdSdkLaunchConfig;
import com.dradeto.adsdk.internal.launch.AdSdkLaunchFlowController;
import com.dradeto.adsdk.internal.launch.AdSdkLaunchSession;
import com.dradeto.adsdk.internal.launch.UnityEntryNavigator;
import com.dradeto.adsdk.internal.launch.ui.CompliancePageRenderer;
import com.dradeto.adsdk.internal.privacy.AgeInfoDialogFragment;
import com.dradeto.adsdk.internal.privacy.PrivacyWebViewLauncher;
import com.dradeto.adsdk.internal.runtime.MainThreadExecutor;
import com.dradeto.adsdk.internal.util.ActivityChecks;
import com.dradeto.adsdk.internal.util.AdLog;

public final class ADSDKLaunchActivity extends Activity {

    private final MainThreadExecutor mainThreadExecutor = MainThreadExecutor.androidMainThread();
    private final UnityEntryNavigator unityEntryNavigator = new UnityEntryNavigator();
    private final PrivacyWebViewLauncher privacyWebViewLauncher = new PrivacyWebViewLauncher();
    private LinearLayout privacyPanel;
    private TextView statusText;
    private Button retryButton;
    private ViewGroup launchContainer;
    private AdSdkLaunchConfig config;
    private AdSdkLaunchFlowController launchFlowController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Preparation runs before the skip check, so it also happens for launches that finish
        // immediately.
        ChannelSdkBridge.prepareBeforePrivacy(this);
        // The skip decision is based on isTaskRoot; on skip, config and the controller stay null,
        // and onDestroy allows for that.
        if (AdSdkLaunchSession.shared().shouldSkipLaunchFlow(isTaskRoot())) {
            AdLog.d("launch flow skipped: existing unity task");
            finish();
            return;
        }
        config = AdSdkLaunchConfig.fromContext(this);
        showCompliancePage();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early or when showCompliancePage found the activity
        // unusable.
        if (launchFlowController != null) {
            launchFlowController.destroy();
        }
        super.onDestroy();
    }

    private void showCompliancePage() {
        // Returning here also leaves launchFlowController null, which makes later startLaunchFlow
        // calls do nothing.
        if (!ActivityChecks.isUsable(this)) {
            return;
        }
        setContentView(R.layout.dradeto_adsdk_activity_launch);
        View root = findViewById(R.id.dradeto_adsdk_launch_root);
        // onAgree and the flow actions use privacyPanel, statusText and retryButton, which are
        // only filled from the page that bind returns.
        CompliancePageRenderer.Page page = new CompliancePageRenderer(this, config, new CompliancePageRenderer.Callbacks() {
            @Override
            public void onAgree() {
                ChannelSdkBridge.setPrivacyAgreed(ADSDKLaunchActivity.this, true);
                privacyPanel.setVisibility(View.GONE);
                startLaunchFlow();
            }

            @Override
            public void onDisagree() {
                // Declining finishes this activity together with the activities below it in the
                // task that share its affinity.
                finishAffinity();
            }

            @Override
            public void onRetry() {
                startLaunchFlow();
            }

            @Override
            public void onOpenUrl(String url) {
                privacyWebViewLauncher.open(ADSDKLaunchActivity.this, url);
            }

            @Override
            public void onOpenAgeInfo(String ageInfo) {
                AgeInfoDialogFragment.show(ADSDKLaunchActivity.this, ageInfo);
            }
        }).bind(root);
        privacyPanel = page.privacyPanel;
        statusText = page.statusText;
        retryButton = page.retryButton;
        // If the root is not a ViewGroup, launchContainer stays null and showSplash is given a
        // null container.
        if (root instanceof ViewGroup) {
            launchContainer = (ViewGroup) root;
        }
        // The adapter routes the controller's delayed steps and their cancellation through the
        // main-thread executor.
        launchFlowController = new AdSdkLaunchFlowController(createLaunchActions(), new AdSdkLaunchFlowController.DelayedExecutor() {
            @Override
            public void postDelayed(Runnable runnable, long delayMillis) {
                mainThreadExecutor.postDelayed(runnable, delayMillis);
            }

            @Override
            public void removeCallbacks(Runnable runnable) {
                mainThreadExecutor.removeCallbacks(runnable);
            }
        });
        // With consent already stored, the panel is hidden and the flow is queued with zero delay
        // instead of waiting for onAgree.
        if (ChannelSdkBridge.isPrivacyAgreed(this)) {
            privacyPanel.setVisibility(View.GONE);
            mainThreadExecutor.postDelayed(this::startLaunchFlow, 0);
        }
    }

    private void startLaunchFlow() {
        if (!ActivityChecks.isUsable(this) || launchFlowController == null) {
            return;
        }
        // Clears the state left by renderLoginRetry, so a Retry tap starts from the same screen as
        // the first attempt.
        if (retryButton != null) {
            retryButton.setVisibility(View.GONE);
        }
        if (statusText != null) {
            statusText.setText("正在登录...");
            statusText.setVisibility(View.VISIBLE);
        }
        launchFlowController.start();
    }

    private AdSdkLaunchFlowController.Actions createLaunchActions() {
        return new AdSdkLaunchFlowController.Actions() {
            @Override
            public void login(LoginCallback callback) {
                ChannelSdkBridge.login(ADSDKLaunchActivity.this, callback);
            }

            @Override
            public void initAds(AdInitCallback callback) {
                // Only the status text change is posted to the main-thread executor; the ad init
                // call runs on the calling thread.
                mainThreadExecutor.execute(() -> {
                    if (statusText != null) {
                        statusText.setText("正在初始化...");
                    }
                });
                ChannelSdkBridge.initAdsAfterPrivacy(ADSDKLaunchActivity.this, callback);
            }

            @Override
            public void showSplash(SplashCallback callback) {
                mainThreadExecutor.execute(() -> {
                    if (statusText != null) {
                        statusText.setText("正在加载广告...");
                    }
                });
                ChannelSdkBridge.showSplash(ADSDKLaunchActivity.this, launchContainer, callback);
            }

            @Override
            public void showLoginRetry(String message) {
                // Shows the message with a Retry button; tapping it reaches onRetry, which calls
                // startLaunchFlow again.
                mainThreadExecutor.execute(() -> renderLoginRetry(message));
            }

            @Override
            public void enterGame() {
                // Navigation is posted to the main thread like the other UI steps.
                mainThreadExecutor.execute(() -> enterUnityActivity());
            }
        };
    }

    /**
     * Turns the page into an error screen: panel hidden, message shown, Retry visible;
     * startLaunchFlow hides Retry and replaces the text again.
     */
    private void renderLoginRetry(String message) {
        if (privacyPanel != null) {
            privacyPanel.setVisibility(View.GONE);
        }
        if (statusText != null) {
            statusText.setText(message);
            statusText.setVisibility(View.VISIBLE);
        }
        if (retryButton != null) {
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    private void enterUnityActivity() {
        unityEntryNavigator.enter(this, config, new UnityEntryNavigator.FailureHandler() {
            @Override
            public void onFailure(String message) {
                // The controller is notified first, and then the same retry screen used for login
                // failures shows the navigator's message.
                launchFlowController.enterGameFailed();
                renderLoginRetry(message);
            }
        });
    }
}
