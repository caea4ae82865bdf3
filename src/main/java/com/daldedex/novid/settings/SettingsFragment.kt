/*
 * Builds the settings screen. onViewCreated looks up the switches, buttons, ticker and community
 * views and stores most of them in fields, seeds the switches from SettingsViewModel, and wires
 * each control to a listener or a LiveData observer that is handed this fragment. onStart attaches
 * the switch listeners and starts a confetti stream once the confetti view has a width; onStop
 * detaches the first two listeners again. onResume reloads communities, re-reads the
 * battery-optimization exemption and opens the snooze dialog when the arguments ask for it. A
 * TextWatcher on the community field limits digit input and turns postal codes into a community
 * key in the view model.
 */
package com.daldedex.novid.settings

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.LocaleListCompat
import androidx.core.text.isDigitsOnly
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.robinhood.ticker.TickerView
import app.audio.DeviceUtils
import app.debuglog.AttributionsClickListener
import app.debuglog.BatteryOptimizationListener
import app.debuglog.CheckButtonClickListener
import app.debuglog.CommunitiesObserver
import app.debuglog.CommunitiesTooltipListener
import app.debuglog.DisableDeclineListener
import app.debuglog.DisableDurationClickListener
import app.debuglog.DisableOptionObserver
import app.debuglog.EditorDoneListener
import app.debuglog.FacebookClickListener
import app.debuglog.ImplicitDeclineCancelListener
import app.debuglog.InstagramClickListener
import app.debuglog.InteractionModeToggleListener
import app.debuglog.InteractionToggleListener
import app.debuglog.IrbSurveyToggleListener
import app.debuglog.MediumLinkListener
import app.debuglog.PopupButtonObserver
import app.debuglog.PowerExemptionErrorClickListener
import app.debuglog.PrivacyPolicyClickListener
import app.debuglog.PushSwitchObserver
import app.debuglog.RecordAudioToggleListener
import app.debuglog.RefreshingTickerObserver
import app.debuglog.ResearchAgreementErrorClickListener
import app.settings.SettingsViewModel
import app.debuglog.ShareFeedbackClickListener
import app.debuglog.ShareSheetClickListener
import app.debuglog.SwitchStateObserver
import app.debuglog.TermsOfUseClickListener
import app.debuglog.TwitterLinkListener
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.emitters.StreamEmitter
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import java.text.DecimalFormat
import java.text.NumberFormat

class SettingsFragment : Fragment() {
  /**
   * The view model is created by the factory exposed as helper on NovidApplication, on first
   * access, so it needs an attached context, and the cast requires the application object to be a
   * NovidApplication.
   */
  val viewModel: SettingsViewModel by viewModels {
    (requireContext().applicationContext as NovidApplication).helper
  }

  var researchInfoIcon: AppCompatImageView? = null
  var powerExemptionInfoIcon: AppCompatImageView? = null

  @SuppressLint("UseSwitchCompatOrMaterialCode")
  @JvmField var disableNovidSwitch: Switch? = null
  @JvmField var disableUltraSwitch: Switch? = null
  var researchOptinSwitch: Switch? = null
  var powerExemptionSwitch: Switch? = null

  /**
   * Each listener is built once per fragment instance and holds a reference to it; the same
   * objects are attached in onStart and detached in onStop, so they outlive any single start/stop
   * cycle.
   */
  @JvmField val disableNovidListener: CompoundButton.OnCheckedChangeListener = InteractionToggleListener(this)
  @JvmField val disableUltraListener: CompoundButton.OnCheckedChangeListener = RecordAudioToggleListener(this)
  val researchOptinListener: CompoundButton.OnCheckedChangeListener = IrbSurveyToggleListener(this)
  val powerExemptionListener: CompoundButton.OnCheckedChangeListener = BatteryOptimizationListener(this)

  @JvmField var neverButton: MaterialButton? = null
  @JvmField var prolongedButton: MaterialButton? = null
  @JvmField var toggleAllInteractionsButton: MaterialButton? = null

  @JvmField var alertToggles: MaterialButtonToggleGroup? = null

  @JvmField val alertTogglesListener: MaterialButtonToggleGroup.OnButtonCheckedListener =
    InteractionModeToggleListener(this)

  /**
   * Null until onCreate runs, which is why callers go through ?. before using it.
   */
  @JvmField var analytics: FirebaseAnalytics? = null
  var privacyPolicyButton: MaterialButton? = null
  var termsOfServiceButton: MaterialButton? = null
  var sendFeedbackButton: MaterialButton? = null
  var attributionsButton: MaterialButton? = null

  @JvmField var dangerIcon: AppCompatImageView? = null

  // Community posting
  @JvmField var communitiesHeaderLayout: View? = null

  var genericShareButton: MaterialButton? = null
  var shareMediumButton: MaterialButton? = null
  var shareInstagramButton: MaterialButton? = null
  var shareTwitterButton: MaterialButton? = null
  var shareFacebookButton: MaterialButton? = null

  companion object {
    const val REQUEST_CODE = 0
  }

  /**
   * The item, negative-button and cancel listeners all receive the same Bundle instance, so
   * whatever one of them puts into it is visible through that single object.
   */
  fun showSnoozeDialog() {
    val alertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
    val bundle = Bundle()
    alertDialogBuilder
      .setTitle(R.string.disable_novid_popup_duration_prompt)
      .setItems(R.array.disable_novid_popup_time_times, DisableDurationClickListener(bundle, this))
      .setNegativeButton(getString(R.string.disable_novid_popup_duration_cancel), DisableDeclineListener(bundle))
      .setOnCancelListener(ImplicitDeclineCancelListener(bundle, this))
      .show()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Assigned in onCreate rather than at declaration, so it is set before onResume's
    // setCurrentScreen call.
    analytics = Firebase.analytics
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_settings, container, false)
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, so the community list is requested again each time the screen returns
    // to the foreground, not just when the view is first created.
    viewModel.loadCommunities()

    activity?.let {
      analytics?.setCurrentScreen(it, SettingsFragment::class.java.simpleName, SettingsFragment::class.java.simpleName)
    }

    // The listener is removed before isChecked is set, because setting isChecked fires
    // OnCheckedChangeListener; without this, merely refreshing the displayed exemption state would
    // run BatteryOptimizationListener as if the user had tapped the switch.
    powerExemptionSwitch?.apply {
      this.setOnCheckedChangeListener(null)
      isChecked = DeviceUtils.isIgnoringBatteryOptimizations(requireContext())
      this.setOnCheckedChangeListener(powerExemptionListener)
    }
    // The snooze action opens the duration dialog once, then is consumed
    val shouldShowSnooze = arguments?.getBoolean("com.novid.actions.ACTION_SNOOZE") == true
    if (shouldShowSnooze) {
      arguments?.remove("com.novid.actions.ACTION_SNOOZE")
      showSnoozeDialog()
    }
  }

  override fun onStart() {
    super.onStart()
    // onViewCreated has already set the initial isChecked values by this point, so attaching
    // listeners here keeps those programmatic assignments from reaching them.
    disableNovidSwitch?.setOnCheckedChangeListener(disableNovidListener)
    disableUltraSwitch?.setOnCheckedChangeListener(disableUltraListener)
    researchOptinSwitch?.setOnCheckedChangeListener(researchOptinListener)
    powerExemptionSwitch?.setOnCheckedChangeListener(powerExemptionListener)

    // Each shape is null if the fragment has no context or the drawable cannot be loaded;
    // celebrate's !! calls rely on the non-null checks made before each celebrate call.
    val starShape = context?.getDrawable(R.drawable.ic_star)?.let { Shape.DrawableShape(it, true) }
    val dropShape = context?.getDrawable(R.drawable.ic_drop)?.let { Shape.DrawableShape(it, true) }
    val wiggleShape = context?.getDrawable(R.drawable.ic_wiggle)?.let { Shape.DrawableShape(it, true) }
    // Requires the fragment's view to exist and to contain viewKonfetti; otherwise the !! throws
    // during onStart.
    val konfetti = view?.findViewById<KonfettiView>(R.id.viewKonfetti)!!

    // Streams 10 particles per second with no end time, spread along a line at y 0 from x 0 to
    // width, each fading out after 2000 ms; with a 1080-pixel-wide view, particles start anywhere
    // from x 0 to 1080.
    fun celebrate(target: KonfettiView, width: Float) {
      target
        .build()
        .addColors(
          Color.rgb(0x56, 0xCC, 0xF2),
          Color.rgb(0xA9, 0xAC, 0xE7),
          Color.rgb(0xF2, 0xC9, 0x4C),
          Color.rgb(0xF5, 0x5D, 0x61)
        )
        .setDirection(90.0)
        .setSpeed(1f, 3f)
        .setFadeOutEnabled(true)
        .setTimeToLive(2000L)
        .addShapes(wiggleShape!!, dropShape!!, starShape!!)
        .addSizes(Size(20), Size(16), Size(12), Size(8), Size(4))
        .setPosition(0f, width,  0f)
        .streamFor(10, StreamEmitter.INDEFINITE)
    }

    // The confetti needs the view's width, so wait for layout if it has not happened yet
    if (!konfetti.isLaidOut || konfetti.isLayoutRequested) {
      konfetti.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
          v: View,
          left: Int,
          top: Int,
          right: Int,
          bottom: Int,
          oldLeft: Int,
          oldTop: Int,
          oldRight: Int,
          oldBottom: Int
        ) {
          // Removed first, so later relayouts do not start another indefinite stream on top of the
          // first.
          v.removeOnLayoutChangeListener(this)
          if (wiggleShape != null && dropShape != null && starShape != null)
            // The view is looked up again when the callback fires; if the fragment has lost its
            // view by then, ?.let skips the confetti instead of throwing.
            this@SettingsFragment.view?.findViewById<KonfettiView>(R.id.viewKonfetti)?.let {
              celebrate(it, it.width.toFloat())
            }
        }
      })
    } else {
      // Layout is already complete, so width holds the real measured size and the stream can start
      // at once.
      if (wiggleShape != null && dropShape != null && starShape != null)
        view?.findViewById<KonfettiView>(R.id.viewKonfetti)?.let {
          celebrate(it, it.width.toFloat())
        }
    }
  }

  /**
   * While stopped, the first two switches have no listener, so any isChecked change made to them
   * in that time does not reach InteractionToggleListener or RecordAudioToggleListener; the other
   * two switches keep theirs.
   */
  override fun onStop() {
    disableNovidSwitch?.setOnCheckedChangeListener(null)
    disableUltraSwitch?.setOnCheckedChangeListener(null)
    super.onStop()
  }

  @SuppressLint("InflateParams")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    communitiesHeaderLayout = view.findViewById(R.id.communities_header_layout)
    val communitiesHeader = view.findViewById<AppCompatTextView>(R.id.communities_header)

    shareMediumButton = view.findViewById(R.id.share_medium)
    shareInstagramButton = view.findViewById(R.id.share_instagram)
    shareTwitterButton = view.findViewById(R.id.share_twitter)
    shareFacebookButton = view.findViewById(R.id.share_facebook)
    genericShareButton = view.findViewById(R.id.genericShareButton)

    val disableNovidCard = view.findViewById<CardView>(R.id.disable_novid_card)
    this.disableNovidSwitch = view.findViewById(R.id.disable_novid_switch)
    this.disableUltraSwitch = view.findViewById(R.id.disable_ultra_switch)
    this.researchOptinSwitch = view.findViewById(R.id.reearch_optin_switch)
    this.powerExemptionSwitch = view.findViewById(R.id.power_exemption_switch)

    this.dangerIcon = view.findViewById(R.id.dangerIcon)
    this.researchInfoIcon = view.findViewById(R.id.researchInfoIcon)
    this.powerExemptionInfoIcon = view.findViewById(R.id.powerExemptionInfoIcon)

    this.alertToggles = view.findViewById(R.id.alert_toggles)
    // These buttons are searched only inside alertToggles; if the group is missing, all three stay
    // null and their click wiring below is skipped by ?.
    this.neverButton = this.alertToggles?.findViewById(R.id.never)
    this.prolongedButton = this.alertToggles?.findViewById(R.id.prolonged)
    this.toggleAllInteractionsButton = this.alertToggles?.findViewById(R.id.toggle_all_interactions)

    val cardBg = view.findViewById<AppCompatImageView>(R.id.card_bg)

    val totalInstallNumber = view.findViewById<TickerView>(R.id.total_install_number)
    // The ticker animates only through the digits 0 to 9, rolling upward over 1500 ms; any other
    // character has no scrolling path in this list.
    totalInstallNumber.setCharacterLists("0123456789")
    totalInstallNumber.typeface = ResourcesCompat.getFont(requireContext(), R.font.gotham_extra_light)
    totalInstallNumber.animationInterpolator = FastOutSlowInInterpolator()
    totalInstallNumber.animationDuration = 1500L
    totalInstallNumber.gravity = Gravity.CENTER
    totalInstallNumber.setPreferredScrollingDirection(TickerView.ScrollingDirection.UP)

    val locale = LocaleListCompat.getDefault()
    // Uses the first preferred locale's symbols and assumes getNumberInstance returns a
    // DecimalFormat. The pattern groups by threes, so 1234567 is shown as 1,234,567 in a US locale
    // and 1.234.567 in a German one.
    val nf: DecimalFormat = NumberFormat.getNumberInstance(locale[0]) as DecimalFormat
    nf.applyPattern("###,###")

    viewModel.muteIntervalState.observe(
      viewLifecycleOwner,
      RefreshingTickerObserver(totalInstallNumber, this, nf)
    )

    // A single shared listener instance serves all three mode buttons.
    val checkButtonClick = CheckButtonClickListener.instance
    neverButton?.setOnClickListener(checkButtonClick)
    prolongedButton?.setOnClickListener(checkButtonClick)
    toggleAllInteractionsButton?.setOnClickListener(checkButtonClick)

    disableNovidSwitch?.apply {
      // Falls back when the LiveData has no value yet: muteState unset leaves this switch checked,
      // while pushState unset leaves disableUltraSwitch unchecked.
      isChecked = viewModel.muteState.value ?: true
    }
    disableUltraSwitch?.apply {
      isChecked = viewModel.pushState.value ?: false
    }
    disableUltraSwitch?.let {
      // Enabled only while the app is not exempt from battery optimizations. This is evaluated
      // once per view creation; onResume refreshes only powerExemptionSwitch.
      it.isEnabled = !DeviceUtils.isIgnoringBatteryOptimizations(requireContext())
    }
    researchOptinSwitch?.apply {
      // The opt-in state is read from the repository's hidden-community check for a fixed key, not
      // from a LiveData, so it is not updated while the view exists.
      isChecked = viewModel.repository.isCommunityHidden("20210901-irb-survey")
    }
    powerExemptionSwitch?.apply {
      isChecked = DeviceUtils.isIgnoringBatteryOptimizations(requireContext())
    }
    researchInfoIcon?.setOnClickListener(ResearchAgreementErrorClickListener(this))
    powerExemptionInfoIcon?.setOnClickListener(PowerExemptionErrorClickListener(this))

    val displayMetrics = resources.displayMetrics
    // The display metrics are read once here and passed to the tooltip listener.
    communitiesHeaderLayout?.setOnClickListener(CommunitiesTooltipListener(this, displayMetrics))

    viewModel.notificationState.observe(viewLifecycleOwner, DisableOptionObserver(this))
    viewModel.muteState.observe(viewLifecycleOwner, PushSwitchObserver(this))
    viewModel.pushState.observe(viewLifecycleOwner, SwitchStateObserver(this))

    this.genericShareButton?.setOnClickListener(ShareSheetClickListener(this))
    this.shareTwitterButton?.setOnClickListener(TwitterLinkListener(this))
    this.shareFacebookButton?.setOnClickListener(FacebookClickListener(this))
    this.shareInstagramButton?.setOnClickListener(InstagramClickListener(this))
    this.shareMediumButton?.setOnClickListener(MediumLinkListener(this))

    this.privacyPolicyButton = view.findViewById(R.id.privacy_policy_button)
    this.privacyPolicyButton?.setOnClickListener(PrivacyPolicyClickListener(this))

    this.termsOfServiceButton = view.findViewById(R.id.terms_of_service)
    this.termsOfServiceButton?.setOnClickListener(TermsOfUseClickListener(this))

    this.attributionsButton = view.findViewById(R.id.attributionsButton)
    this.attributionsButton?.setOnClickListener(AttributionsClickListener(this))

    this.sendFeedbackButton = view.findViewById(R.id.sendFeedbackButton)
    this.sendFeedbackButton?.setOnClickListener(ShareFeedbackClickListener(this))

    val debugButton: MaterialButton? = view.findViewById(R.id.debugButton)
    // Hidden whenever the layout contains it; ?. tolerates layouts without the button.
    debugButton?.visibility = View.GONE

    val communitiesEntryField = view.findViewById<AppCompatEditText>(R.id.communities_entry_field)
    val communitiesEntrySubmitButton = view.findViewById<MaterialButton>(R.id.communities_entry_submit_button)
    val communitiesList = view.findViewById<LinearLayoutCompat>(R.id.communities_list)

    viewModel.communitiesState.observe(
      viewLifecycleOwner,
      CommunitiesObserver(this, view, communitiesEntryField, communitiesList)
    )
    viewModel.hasCommunityName.observe(
      viewLifecycleOwner,
      PopupButtonObserver(communitiesEntrySubmitButton, this, view)
    )

    // Editing input inside afterTextChanged calls this watcher again. When a sixth digit is typed,
    // as in 123456, the last character is deleted and the nested call handles 12345. The outer
    // call then returns, so the community name is set once, by the nested call.
    communitiesEntryField.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(input: Editable?) {
        // Digit entries are limited to 5 digits, or 4 for Australian postcodes
        if (input?.isDigitsOnly() == true && !input.isNullOrEmpty()) {
          val text = input.toString()
          val locale = resources.configuration.locale
          // isGraphic is true when the text has at least one printable non-whitespace character.
          // In an Australian locale, 12345 fails the length-4 check and is cut back to 1234.
          val canEnterMore = TextUtils.isGraphic(text) && text.isDigitsOnly() &&
            (!viewModel.isAustralian(locale) || text.length <= 4) && text.length <= 5
          if (!canEnterMore) {
            input.delete(input.length - 1, input.length)
            return
          }
        }
        // Reached for non-digit text and for digit text that passed the limits, so letters are
        // stored unchanged: typing ab sets communityName to ab.
        val text = input.toString()
        val locale = resources.configuration.locale
        // Postal codes map to a community key; US ZIPs keep only their first three digits
        if (text.isDigitsOnly() && text.length >= 3) {
          // With 12345 outside Australia the key becomes USZIP-123XX; in Australia, 1234 becomes
          // AUSPOST-1234. Digit strings shorter than three, such as 12, fall through and are
          // stored as typed.
          viewModel.communityName.value = if (viewModel.isAustralian(locale)) {
            "AUSPOST-$text"
          } else {
            "USZIP-${text.substring(0, 3)}XX"
          }
        } else {
          viewModel.communityName.value = text
        }
      }

      override fun beforeTextChanged(s: CharSequence?, startIndex: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

    })
    // The editor-action handling is given this fragment, separate from the text watcher above.
    communitiesEntryField.setOnEditorActionListener(EditorDoneListener(this))
  }
}
