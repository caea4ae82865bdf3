/*
 * Closes the web page activity on click. It first records a select_item analytics event when
 * analytics are present, then destroys the WebView if one exists, and finally finishes the
 * activity.
 */
package app.webpage.listeners;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.daldedex.novid.webpage.WebPageActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;

public final class WebPageCloseClickListener implements View.OnClickListener {

    public final WebPageActivity activity;

    public WebPageCloseClickListener(final WebPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View it) {
        WebPageActivity activity = this.activity;
        int initMarker = WebPageActivity.initMarker;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The item_name parameter tags this event as the FAQ page being closed during onboarding.
        Bundle params = new Bundle();
        params.putString("item_name", "Closed FAQ Web Page in Onboarding");
        FirebaseAnalytics analytics = activity.firebaseAnalytics;
        // Analytics may be unset, in which case the event is skipped and closing still goes ahead.
        if (analytics != null) {
            analytics.logEvent("select_item", params);
        }

        WebView webView = activity.webView;
        // The WebView is destroyed before finish; it must not be used after destroy, and a null
        // view is skipped.
        if (webView != null) {
            webView.destroy();
        }

        activity.finish();


    }
}
