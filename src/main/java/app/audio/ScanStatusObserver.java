/*
 * Turns each RefreshStatus delivered to this lifecycle Observer into toolbar text and an icon.
 * PINGING and REFRESHING render HTML string resources and attach an animation that MainActivity
 * holds and exposes through getValue(). READY and DISABLED set plain strings and a still icon. A
 * null status leaves both views as they were, and REFRESHING also logs an analytics event each
 * time it arrives.
 */
package app.audio;

import android.text.Spanned;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.os.BundleKt;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;

import app.refresh.data.RefreshStatus;

import com.daldedex.novid.MainActivity;
import com.daldedex.novid.R;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

/**
 * Updates the toolbar description text and icon on each RefreshStatus change. Either view may be
 * null; the PINGING (scanning) and REFRESHING branches skip a missing one.
 */
public final class ScanStatusObserver implements Observer {

    public final MainActivity activity;

    public final TextView descriptionView;

    public final ImageView iconView;

    public ScanStatusObserver(MainActivity activity, TextView descriptionView, ImageView iconView) {
        this.activity = activity;
        this.descriptionView = descriptionView;
        this.iconView = iconView;
    }

    @Override
    public final void onChanged(Object obj) {
        MainActivity activity = this.activity;
        TextView textView = this.descriptionView;
        ImageView imageView = this.iconView;
        // The raw Observer type hands over an Object, so anything posted other than a
        // RefreshStatus or null makes this cast throw ClassCastException.
        RefreshStatus refreshStatus = (RefreshStatus) obj;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Ignoring null keeps whatever the previous status displayed.
        if (refreshStatus == null) {
            return;
        }
        switch (refreshStatus) {
            case PINGING: {
                // Markup in the string resource is rendered rather than shown as text.
                Spanned fromHtml = HtmlCompat.fromHtml(activity.getString(R.string.toolbar_description_scanning), HtmlCompat.FROM_HTML_MODE_COMPACT);
                Intrinsics.checkNotNullExpressionValue(fromHtml, "fromHtml(getString(R.string.toolbar_description_scanning), HtmlCompat.FROM_HTML_MODE_COMPACT)");
                if (textView != null) {
                    textView.setText(fromHtml);
                }
                if (imageView != null) {
                    // Clearing first removes any refresh animation still attached before the
                    // scanning one starts.
                    imageView.clearAnimation();
                    imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_ping_icon));
                    imageView.setRotation(-1.0f);
                    imageView.startAnimation((Animation) activity.scanningAnimation.getValue());
                    // The tint is set again in each branch because DISABLED clears it to null, so
                    // the next status must restore the nav_logo colour.
                    imageView.setImageTintList(imageView.getContext().getColorStateList(R.color.nav_logo));
                }
                break;
            }
            case READY:
                if (textView != null) {
                    textView.setText(activity.getString(R.string.toolbar_description_scanning_done));
                }
                if (imageView != null) {
                    // Clearing stops a running scan or refresh animation, so the finished icon
                    // stays still.
                    imageView.clearAnimation();
                    imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_ping_icon));
                    imageView.setImageTintList(imageView.getContext().getColorStateList(R.color.nav_logo));
                }
                break;
            case DISABLED:
                if (textView != null) {
                    textView.setText(activity.getString(R.string.toolbar_description_disabled));
                }
                if (imageView != null) {
                    imageView.clearAnimation();
                    imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_danger));
                    // A null tint list lets the danger drawable show its own colours.
                    imageView.setImageTintList(null);
                }
                break;
            case REFRESHING: {
                Spanned fromHtml2 = HtmlCompat.fromHtml(activity.getString(R.string.toolbar_description_refreshing), HtmlCompat.FROM_HTML_MODE_COMPACT);
                Intrinsics.checkNotNullExpressionValue(fromHtml2, "fromHtml(getString(R.string.toolbar_description_refreshing), HtmlCompat.FROM_HTML_MODE_COMPACT)");
                if (textView != null) {
                    textView.setText(fromHtml2);
                }
                if (imageView != null) {
                    imageView.setImageDrawable(AppCompatResources.getDrawable(imageView.getContext(), R.drawable.ic_refresh_daldedex));
                    // Unlike PINGING, this branch does not clear the previous animation before
                    // attaching the refresh one.
                    imageView.setAnimation((Animation) activity.refreshAnimation.getValue());
                    imageView.setImageTintList(imageView.getContext().getColorStateList(R.color.nav_logo));
                }
                // Fires on every REFRESHING emission, including repeated ones, with a fixed
                // item_name value.
                activity.getAnalytics().logEvent("select_item", BundleKt.bundleOf(new Pair<>("item_name", "User pulled down to refresh home.")));
                break;
            }
            // Any other status leaves both views unchanged.
            default:
                break;
        }
    }
}
