/*
 * Click handler for the error dialog that sends the user to the app's store listing page.
 */
package app.error.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.daldedex.novid.error.ErrorDialogFragment;

import kotlin.jvm.internal.Intrinsics;

public final class OpenStoreClickListener implements View.OnClickListener {
    public final ErrorDialogFragment dialog;

    public OpenStoreClickListener(ErrorDialogFragment errorDialogFragment) {
        this.dialog = errorDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.dialog;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // An implicit VIEW intent on an https URI lets the system choose which installed app opens
        // the page.
        fragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.daldedex.novid")));
    }
}
