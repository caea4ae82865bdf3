/*
 * Shows the web view behind a status button when it is tapped. With a network connection it swaps
 * the fragment from its refresh layout to the web view container and puts the toolbar in back
 * mode. It then either shows the already loaded web view for that button or, when the copy is
 * missing or stale, shows the section's progress bar and launches LoadWebViewCoroutine. Offline it
 * calls showNoInternet instead.
 */
package app.status.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import androidx.lifecycle.LifecycleOwnerKt;

import app.audio.DeviceStatus;
import com.daldedex.novid.MainActivity;
import com.daldedex.novid.status.StatusFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.jvm.internal.Intrinsics;

public final class StatusButtonClickListener implements View.OnClickListener {
    public final StatusFragment fragment;
    /**
     * Its id keys both sectionWebViews and sectionProgressBars; its lastShownAt and
     * cacheDurationMillis decide whether the view is reloaded.
     */
    public final StatusButtonViewRepresentation statusButton;

    public StatusButtonClickListener(StatusFragment statusFragment, StatusButtonViewRepresentation statusButton) {
        this.fragment = statusFragment;
        this.statusButton = statusButton;
    }

    @Override
    public final void onClick(View view) {
        StatusFragment statusFragment = this.fragment;
        StatusButtonViewRepresentation statusButton = this.statusButton;
        Intrinsics.checkNotNullParameter(statusFragment, "this$0");
        Intrinsics.checkNotNullParameter(statusButton, "$statusButton");
        DeviceStatus deviceStatus = DeviceStatus.INSTANCE;
        Context requireContext = statusFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // Checked before any view is touched, so an offline tap changes nothing on screen apart
        // from what showNoInternet does.
        if (deviceStatus.isNetworkConnected(requireContext)) {
            // Locks on the fragment while currentWebView and the view visibilities change, so
            // other code synchronizing on the same fragment cannot interleave with this block.
            synchronized (statusFragment) {
                // Becomes null when no web view is registered under this id; the later lookups by
                // the same id then skip their visibility changes.
                statusFragment.currentWebView = (WebView) statusFragment.sectionWebViews.get(statusButton.id);
                ViewGroup viewGroup = statusFragment.refreshLayout;
                if (viewGroup != null) {
                    viewGroup.setVisibility(View.GONE);
                }
                FrameLayout frameLayout = statusFragment.webViewContainer;
                if (frameLayout != null) {
                    frameLayout.setVisibility(View.VISIBLE);
                }
                statusFragment.getExploreModel().setState(MainActivity.ToolbarMode.BACK);
                // Every section web view is hidden, this button's included, so at most the one
                // chosen below becomes visible again; INVISIBLE keeps their layout space.
                for (Map.Entry<String, WebView> entry : statusFragment.sectionWebViews.entrySet()) {
                    entry.getValue().setVisibility(View.INVISIBLE);
                }
                // the page is reloaded once the last shown copy is older than the button's cache duration
                Number lastShownAt = statusButton.lastShownAt;
                boolean stale = lastShownAt == null;
                // A button with no timestamp has never been loaded and is loaded now. With
                // cacheDurationMillis 60000, a copy shown 90000 ms ago is stale; one shown exactly
                // 60000 ms ago is not.
                if (lastShownAt != null) {
                    if (System.currentTimeMillis() - lastShownAt.longValue() > statusButton.cacheDurationMillis) {
                        stale = true;
                    }
                }
                if (stale) {
                    WebView webView = (WebView) statusFragment.sectionWebViews.get(statusButton.id);
                    if (webView != null) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                    ProgressBar progressBar = (ProgressBar) statusFragment.sectionProgressBars.get(statusButton.id);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // Runs on the fragment's lifecycle scope, so the load is cancelled if that
                    // lifecycle is destroyed; the click returns without waiting for it.
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(statusFragment), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new LoadWebViewCoroutine(statusFragment, statusButton).load(continuation));
                } else {
                    Intrinsics.stringPlus("Showing webview: ", statusButton.id);
                    WebView webView2 = (WebView) statusFragment.sectionWebViews.get(statusButton.id);
                    if (webView2 != null) {
                        webView2.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            statusFragment.showNoInternet();
        }
        // Logged on both the connected and the offline path, whenever analytics is set.
        FirebaseAnalytics firebaseAnalytics = statusFragment.analytics;
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("item_name", Intrinsics.stringPlus("Clicked on Status Button with ID: ", statusButton.id));
            firebaseAnalytics.logEvent("select_item", bundle);
        }
    }
}
