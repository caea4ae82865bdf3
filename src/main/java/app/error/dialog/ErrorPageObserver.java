/*
 * Renders one dialog page from each DialogPageState the observer receives, writing into the ten
 * views passed in at construction. Texts come either from the privacy policy or from string
 * resources, chosen by the page type. The title and subtitle are hidden first and shown only when
 * a text resolves. The page type's ordinal then selects which image, rows and click listeners
 * appear, and a final check on the view model may replace the buttons with a single close button.
 * A null state instead starts the Bluetooth foreground service and navigates away from the dialog.
 */
package app.error.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.navigation.fragment.NavHostFragment;

import com.daldedex.novid.R;
import com.daldedex.novid.api.data.PrivacyPolicyJson;
import com.daldedex.novid.bluetooth.BluetoothService;
import com.daldedex.novid.error.ErrorDialogFragment;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;


import app.onboarding.ResourceStringInfo;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import java.util.ArrayList;

/**
 * Holds only references to views and the fragment, and all work happens in onChanged. The same
 * views are reused for every state, so whatever a page does not set keeps its value from the
 * previous state.
 */
final public class ErrorPageObserver implements Observer<DialogPageState> {
  final public AppCompatTextView titleView;
  final public ErrorDialogFragment dialog;
  final public AppCompatTextView subtitleView;
  final public AppCompatTextView bodyView;
  final public MaterialButton primaryButton;
  final public MaterialButton secondaryButton;
  final public AppCompatImageView primaryImage;
  final public View extraRow;
  final public View uncheckedRow;
  final public View checkedRow;

  public ErrorPageObserver(AppCompatTextView titleView, ErrorDialogFragment dialog, AppCompatTextView subtitleView, AppCompatTextView bodyView, MaterialButton primaryButton, MaterialButton secondaryButton, AppCompatImageView primaryImage, View extraRow, View uncheckedRow, View checkedRow) {
    this.titleView = titleView;
    this.dialog = dialog;
    this.subtitleView = subtitleView;
    this.bodyView = bodyView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.primaryImage = primaryImage;
    this.extraRow = extraRow;
    this.uncheckedRow = uncheckedRow;
    this.checkedRow = checkedRow;
  }

  @Override
  public final void onChanged(DialogPageState dialogPageState) {
    final AppCompatTextView titleView = this.titleView;
    final ErrorDialogFragment dialog = this.dialog;
    final AppCompatTextView subtitleView = this.subtitleView;
    final AppCompatTextView bodyView = this.bodyView;
    final MaterialButton primaryButton = this.primaryButton;
    final MaterialButton secondaryButton = this.secondaryButton;
    final AppCompatImageView primaryImage = this.primaryImage;
    final View extraRow = this.extraRow;
    final View uncheckedRow = this.uncheckedRow;
    final View checkedRow = this.checkedRow;
    final int NO_FLAGS = ErrorDialogFragment.NO_FLAGS;
    // Secondary button text; it starts empty, so the button is labelled with an empty string when
    // no text resolves.
    String string = "";

    if (dialogPageState != null) {
      DialogPageState state = dialogPageState;
      // Privacy policy pages take their texts from the policy, all others from resources
      final boolean isPrivacyPolicy = state.pageType == DialogPageType.PRIVACY_POLICY;
      final PrivacyPolicyJson policy = state.privacyPolicy;
      Resources resources;

      //   ====   title view   ====
      titleView.setVisibility(View.GONE);

      // The view was just hidden, so it becomes visible again below only when a title resolves; a
      // null policy or a null resource id leaves it hidden.
      resources = dialog.getResources();
      String title = null;
      if (isPrivacyPolicy) {
        if (policy != null) {
          title = policy.getHeader();
        }
      } else {
        final Number headerRes = state.titleStringId;
        if (headerRes != null) {
          title = resources.getString(headerRes.intValue());
        }
      }
      if (title != null) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
      }

      //   ====   subtitle view   ====
      subtitleView.setVisibility(View.GONE);

      // Same hide-then-show rule as the title, using the policy sub-header or the section string
      // id.
      resources = dialog.getResources();
      String subTitle = null;
      if (isPrivacyPolicy) {
        if (policy != null) {
          subTitle = policy.getSubHeader();
        }
      } else {
        final Number subHeaderRes = state.sectionStringId;
        if (subHeaderRes != null) {
          subTitle = resources.getString(subHeaderRes.intValue());
        }
      }
      if (subTitle != null) {
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(subTitle);
      }

      //   ====   body view   ====
      resources = dialog.getResources();
      // Starts empty rather than null, so a missing body still goes through fromHtml and replaces
      // the text of the previous page.
      String body = "";
      if (isPrivacyPolicy) {
        if (policy != null) {
          final String policyBody = policy.getBody();
          if (policyBody != null) {
            body = policyBody;
          }
        }
      } else {
        final ResourceStringInfo bodyRes = state.textDescriptionStringId;
        if (bodyRes != null) {
          body = resources.getString(bodyRes.getResourceId());
        }
      }
      // Compact mode parses the body as HTML, and the link movement method on the next line makes
      // any links in it clickable.
      bodyView.setText(HtmlCompat.fromHtml(body, HtmlCompat.FROM_HTML_MODE_COMPACT));
      bodyView.setMovementMethod(LinkMovementMethod.getInstance());

      //   ====   button views   ====
      resources = dialog.getResources();
      // Like the body, the primary label defaults to an empty string instead of keeping the
      // previous label.
      String primaryButtonText = "";
      if (isPrivacyPolicy) {
        if (policy != null) {
          final String policyPrimaryText = policy.getPrimaryButtonText();
          if (policyPrimaryText != null) {
            primaryButtonText = policyPrimaryText;
          }
        }
      } else {
        final Number primaryButtonTextRes = state.primaryButtonStringId;
        if (primaryButtonTextRes != null) {
          primaryButtonText = resources.getString(primaryButtonTextRes.intValue());
        }
      }
      primaryButton.setText(primaryButtonText);

      resources = dialog.getResources();
      if (isPrivacyPolicy) {
        if (policy != null) {
          final String secondaryButtonText = policy.getSecondaryButtonText();
          if (secondaryButtonText != null) {
            string = secondaryButtonText;
          }
        }
      } else {
        final Number secondaryButtonTextRes = state.secondaryButtonStringId;
        if (secondaryButtonTextRes != null) {
          string = resources.getString(secondaryButtonTextRes.intValue());
        }
      }
      secondaryButton.setText(string);

      // Privacy pages show each button only when the policy flag says so. Other pages show a
      // button exactly when it has a string id; for example, a null secondaryButtonStringId hides
      // the secondary button.
      final boolean showPrimaryButton;
      if (isPrivacyPolicy) {
        showPrimaryButton = policy != null && policy.getShowPrimaryButton();
      } else {
        showPrimaryButton = state.primaryButtonStringId != null;
      }
      primaryButton.setVisibility(showPrimaryButton ? View.VISIBLE : View.GONE);

      final boolean showSecondaryButton;
      if (isPrivacyPolicy) {
        showSecondaryButton = policy != null && policy.getShowSecondaryButton();
      } else {
        showSecondaryButton = state.secondaryButtonStringId != null;
      }
      secondaryButton.setVisibility(showSecondaryButton ? View.VISIBLE : View.GONE);

      //   ====   specifics   ====
      // Cases follow the declaration order of DialogPageType
      switch (state.pageType.ordinal()) {
        // Audio permission page. One of the two rows is shown depending on whether the view model
        // reports Q or above; the primary button requests the audio permissions and the secondary
        // declines consent.
        case 0:
          extraRow.setVisibility(View.GONE);
          primaryImage.setVisibility(View.GONE);

          if (dialog.getViewModel().isQOrAbove()) {
            uncheckedRow.setVisibility(View.GONE);
            checkedRow.setVisibility(View.VISIBLE);

          } else {
            uncheckedRow.setVisibility(View.VISIBLE);
            checkedRow.setVisibility(View.GONE);
          }
          primaryButton.setOnClickListener(new PrimaryPermissionListener(dialog));
          secondaryButton.setOnClickListener(new ConsentDeclineListener(dialog));
          break;
        // Shows the extra row and makes the primary button request the location permissions; the
        // secondary button keeps whatever listener it already had.
        case 1:
          primaryImage.setVisibility(View.GONE);
          extraRow.setVisibility(View.VISIBLE);
          uncheckedRow.setVisibility(View.GONE);
          checkedRow.setVisibility(View.GONE);
          primaryButton.setOnClickListener(new LocationSettingsPermissionListener(dialog));
          break;
        // Location settings page. The settings check is started here, when the page renders, not
        // when the button is clicked; the click only attaches failure handling to this task.
        case 2:
          primaryImage.setVisibility(View.VISIBLE);
          primaryImage.setImageDrawable(dialog.getResources().getDrawable(R.drawable.ic_illustration_location, null));
          extraRow.setVisibility(View.GONE);
          uncheckedRow.setVisibility(View.GONE);
          checkedRow.setVisibility(View.GONE);

          final Context context = dialog.requireContext();
          final SettingsClient client = LocationServices.getSettingsClient(context);

          // A single request with waitForAccurateLocation set; the settings request below neither
          // forces the dialog to always show nor requires BLE.
          final LocationRequest locationRequest = new LocationRequest();
          locationRequest.setWaitForAccurateLocation(true);

          final ArrayList<LocationRequest> listOfRequests = new ArrayList<LocationRequest>();
          listOfRequests.add(locationRequest);
          final LocationSettingsRequest request = new LocationSettingsRequest.Builder().addAllLocationRequests(listOfRequests).setAlwaysShow(false).setNeedBle(false).build();

          // Checks the device location settings against the request above

          final Task<LocationSettingsResponse> locationTask = client.checkLocationSettings(request);
          primaryButton.setOnClickListener(new LocationCheckListener(locationTask, dialog));
          break;
        // Same image and hidden rows as the settings page, but the primary button gets
        // OpenStoreClickListener.
        case 3:
          primaryImage.setVisibility(View.VISIBLE);
          extraRow.setVisibility(View.GONE);
          uncheckedRow.setVisibility(View.GONE);
          checkedRow.setVisibility(View.GONE);
          primaryImage.setImageDrawable(dialog.getResources().getDrawable(R.drawable.ic_illustration_location, null));
          primaryButton.setOnClickListener(new OpenStoreClickListener(dialog));
          break;
        // Same layout as case 1, but the primary button requests the background location
        // permissions instead.
        case 4:
          primaryImage.setVisibility(View.GONE);
          extraRow.setVisibility(View.VISIBLE);
          uncheckedRow.setVisibility(View.GONE);
          checkedRow.setVisibility(View.GONE);
          primaryButton.setOnClickListener(new BackgroundPermissionListener(dialog));
          break;
        // Survey page: accept and decline both write the same agreement. The checked and unchecked
        // rows are not touched here, so they keep their previous visibility.
        case 5:
          extraRow.setVisibility(View.GONE);
          primaryImage.setVisibility(View.VISIBLE);
          primaryImage.setImageResource(R.drawable.ic_lab_image);
          primaryButton.setOnClickListener(new SurveyAcceptListener(dialog));
          secondaryButton.setOnClickListener(new SurveyDeclineListener(dialog));
          break;
        // Hides the secondary button again, overriding the visibility computed from its string id
        // above. Only the primary button remains, wired to NavigateBackClickListener.
        case 6:
          extraRow.setVisibility(View.GONE);
          secondaryButton.setVisibility(View.GONE);
          primaryImage.setVisibility(View.VISIBLE);
          primaryImage.setImageResource(R.drawable.ic_android_image);
          primaryButton.setOnClickListener(new NavigateBackClickListener(dialog));
          break;
        // With no policy, the case stops before touching any view. Otherwise Coil enqueues an
        // asynchronous load of the policy image URL straight into the primary image view, and both
        // buttons get policy link listeners. The rows are left as the previous state set them.
        case 7:
          if (policy == null) {
            break;
          }
          primaryImage.setVisibility(View.VISIBLE);

          final String imageURL = policy.getImageURL();
          final ImageLoader imageLoader = Coil.imageLoader(primaryImage.getContext());
          final ImageRequest.Builder requestBuilder = new ImageRequest.Builder(primaryImage.getContext());
          requestBuilder.data(imageURL);
          requestBuilder.target(primaryImage);
          imageLoader.enqueue(requestBuilder.build());
          primaryButton.setOnClickListener(new PolicyPrimaryLinkListener(dialog, policy));
          secondaryButton.setOnClickListener(new PolicySecondaryLinkListener(dialog, policy));
          break;
        default:
          break;
      }

      // Runs after the switch, so it overrides anything the page set. Whenever the view model
      // holds a page type, the page ends with one visible close button that navigates up, and the
      // secondary button is hidden.
      if (dialog.getViewModel().pageType != null) {
        secondaryButton.setVisibility(View.GONE);

        primaryButton.setVisibility(View.VISIBLE);
        primaryButton.setText(dialog.getResources().getString(R.string.how_it_works_multipage_close));
        primaryButton.setOnClickListener(new DismissNavigationListener(dialog));
      }
    } else {
      // A null state ends the dialog: the Bluetooth service is started as a foreground service,
      // then the dialog navigates up. requireContext throws if the fragment is detached.
      final Context context = dialog.requireContext();
      ContextCompat.startForegroundService(context, new Intent(dialog.getContext(), BluetoothService.class));
      NavHostFragment.findNavController(dialog).navigateUp();
    }
  }
}
