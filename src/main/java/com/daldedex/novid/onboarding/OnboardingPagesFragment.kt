/*
 * Shows one page of a multi-page onboarding flow, with the page chosen by the "pageType" argument
 * and its text, buttons and animations taken from the shared onboarding view model's page
 * contents. onCreateView adjusts the card layout for the two closing pages, and onViewCreated then
 * fills the views and attaches click listeners. Each listener receives this fragment, so it can
 * call advance or request permissions, and the results come back through
 * onRequestPermissionsResult and onActivityResult. Page changes are made by writing the page index
 * in the shared view model; the last page instead pops the navigation stack.
 */
package com.daldedex.novid.onboarding

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.navGraphViewModels
import com.airbnb.lottie.LottieAnimationView
import app.audio.AppPermissions
import app.audio.DeviceUtils
import app.onboarding.AddCommunityJob
import app.onboarding.CommunityLoadObserver
import app.onboarding.FaqNavigationClickListener
import app.onboarding.FaqWebClickListener
import app.onboarding.IntroAnimationListener
import app.onboarding.NavigateUpAltClickListener
import app.onboarding.NavigateUpClickListener
import app.onboarding.NextPageClickListener
import app.onboarding.OnboardingDialogViewModel
import app.onboarding.OnboardingPageType
import app.onboarding.OnboardingViewModelFactory
import app.onboarding.OptOutClickListener
import app.onboarding.PageEntryObserver
import app.onboarding.RequestBackgroundLocationClickListener
import app.onboarding.RequestFirstPermissionClickListener
import app.onboarding.RequestSecondPermissionClickListener
import app.onboarding.RequestThirdPermissionClickListener
import app.onboarding.SettingsNavigationClickListener
import app.onboarding.StartBluetoothClickListener
import app.onboarding.SurveyAcceptClickListener
import app.onboarding.SurveyDeclineClickListener
import com.daldedex.novid.R
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.Message
import com.google.android.gms.nearby.messages.PublishOptions
import com.google.android.material.button.MaterialButton
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class OnboardingPagesFragment : Fragment() {
  companion object {
    const val INITIAL_VALUE = 0
  }

  /**
   * Scoped to the navigation_onboarding graph, so every page fragment in that graph shares one
   * instance. The factory, with its "isHowItWorks" flag (false when absent) and optional
   * community, only runs when the graph has no instance yet.
   */
  val viewModel: OnboardingDialogViewModel by navGraphViewModels(R.id.navigation_onboarding) {
    OnboardingViewModelFactory(requireContext(), arguments?.getBoolean("isHowItWorks") ?: false, arguments?.getString("communityToJoin"))
  }

  /**
   * Read once on first access. The arguments must carry a "pageType"; a missing value fails the
   * cast to the non-null type.
   */
  val pageType by lazy { arguments?.getSerializable("pageType") as OnboardingPageType }
  private val isLastPage by lazy { arguments?.getBoolean("isLastPage") ?: false }

  /**
   * Moves forward one step: the last page leaves the onboarding graph, and any other page bumps
   * the shared index, for example from 2 to 3.
   */
  fun advance() {
    if (isLastPage) {
      try {
        // Any exception from navigating up is swallowed, so advancing from the last page never
        // crashes and may simply do nothing.
        NavHostFragment.findNavController(this).navigateUp()
      } catch (e: Exception) {
        // Do nothing
      }
    } else {
      viewModel.setPageIndex(viewModel.pageIndex.value + 1)
    }
  }

  /**
   * Navigate up once the launched activity returns OK
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // Only request code 52200 with RESULT_OK closes the flow; cancelled results and other codes
    // leave the page as it is.
    if (requestCode == 52200 && resultCode == Activity.RESULT_OK) {
      NavHostFragment.findNavController(this).navigateUp()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Inflates by section, description, button
    val view = inflater.inflate(R.layout.fragment_info_popup_individual_page, container, false)

    // Reduce slop around end/settings card
    val endPages = arrayOf(OnboardingPageType.ALL_DONE, OnboardingPageType.HOW_IT_WORKS_DONE)
    // The two closing pages wrap their content and center the card vertically instead of filling
    // the scroll area.
    if (pageType in endPages) {
      val cardView = view.findViewById<CardView>(R.id.cardView)

      cardView.layoutParams = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL)
      // Don't expand
      view.findViewById<NestedScrollView>(R.id.scrollView).layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
    }

    // Start at top
    if (pageType == OnboardingPageType.HOW_IT_WORKS_DONE) {
      val descriptionView = view.findViewById<AppCompatTextView>(R.id.textDescription)
      val params = descriptionView.layoutParams as ViewGroup.MarginLayoutParams
      params.topMargin = 0
      // Reassigning the params object makes the view lay out again with the zero top margin.
      descriptionView.layoutParams = params
    }

    return view
  }


  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    // Each request code matches a permission request started from this fragment. Note that all()
    // is true on an empty array, so an empty grant result counts as granted.
    when (requestCode) {
      // Granted or not, this request ends by showing the permissions page.
      52197 -> {
        val appPermissions = AppPermissions(requireContext())

        // Check for initial grant
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
          viewModel.goToPermissionsPage()
        } else {
          viewModel.goToPermissionsPage()
        }
      }
      52198 -> {
        // Check if both are granted
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
          viewModel.repository.setCompletedSetup(true)
          advance()
        } else {
          // Figure out if it was only rejected once
          if (permissions.all { shouldShowRequestPermissionRationale(it) }) {
            viewModel.repository.setCompletedSetup(false)
          } else {
            // If it was refused permanently
            viewModel.repository.setCompletedSetup(false)
            advance()
          }
        }
      }
      52199 -> {
        // Check if both are granted
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
          advance()
        } else {
          // Figure out if it was only rejected once
          if (permissions.all { shouldShowRequestPermissionRationale(it) }) {
            // Stay on this page
          } else {
            // If it was refused permanently
            advance()
          }
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Load views
    val section = view.findViewById<AppCompatTextView>(R.id.sectionTitle)
    val title = view.findViewById<AppCompatTextView>(R.id.title)
    val textDescription = view.findViewById<AppCompatTextView>(R.id.textDescription)
    val textDisclaimer: AppCompatTextView? = view.findViewById(R.id.disclaimerText)
    val buttonPrimary = view.findViewById<MaterialButton>(R.id.buttonPrimary)
    val buttonSecondary = view.findViewById<MaterialButton>(R.id.buttonSecondary)
    val logoImage = view.findViewById<View>(R.id.location_permissions_image)
    val animationIntro = view.findViewById<LottieAnimationView>(R.id.onboardingAnimationIntro)
    val animationAmbient = view.findViewById<LottieAnimationView>(R.id.onboardingAnimationAmbient)
    val imageContainer = view.findViewById<View>(R.id.onboardingImageContainer)

    // Map.getValue throws if the view model has no contents for this page type.
    val pageInfo = viewModel.pageContents.getValue(pageType)


    // View for completion card
    val checkImageView = view.findViewById<AppCompatImageView>(R.id.onboardingCheckImage)

    // Set button actions
    buttonPrimary.setOnClickListener(NextPageClickListener(this@OnboardingPagesFragment))

    if (pageType == OnboardingPageType.ALL_DONE) {
      val entryPoint = viewModel.entryPoint
      // With a community to join, the description and secondary button are updated by
      // CommunityLoadObserver. The job runs in viewModelScope, so it is tied to the view model and
      // not to this view.
      if (entryPoint != null) {
        // Update description on post load
        viewModel.pageEntriesLive.observe(viewLifecycleOwner, CommunityLoadObserver(textDescription, this, buttonSecondary, checkImageView))

        val onboardingViewModel = viewModel
        onboardingViewModel.viewModelScope.launch {
          AddCommunityJob(onboardingViewModel, entryPoint)()
        }
      }
    }

    // Set optional back action if multipart
    if (viewModel.multipage) {
      // The switch below may replace this listener; PRIVACY only does so when the flow is not
      // multipage.
      buttonSecondary.setOnClickListener(NavigateUpClickListener(this))
    }

    // Load page info
    // Section
    if (pageInfo.headerString != null) {
      // The !! re-reads the property that was just checked for null.
      section?.text = getString(pageInfo.headerString!!)
    } else {
      section?.visibility = View.GONE
    }

    // Title
    title?.text = getString(pageInfo.subheaderString)

    // Description
    if (textDescription != null) {
      with(pageInfo.bodyString) {
        // HTML bodies are parsed in compact mode, and LinkMovementMethod lets links inside them be
        // tapped.
        if (this.isHtml) {
          textDescription.text = HtmlCompat.fromHtml(this@OnboardingPagesFragment.getString(this.resourceId), HtmlCompat.FROM_HTML_MODE_COMPACT)
          textDescription.movementMethod = LinkMovementMethod.getInstance()
        } else {
          textDescription.text = this@OnboardingPagesFragment.getString(this.resourceId)
        }
      }
    }

    // Button
    buttonPrimary.text = getString(pageInfo.primaryButtonTextResId)
    // Disclaimer
    textDisclaimer?.apply {
      // Visible if set
      if (pageInfo.disclaimerString == null) {
        // A null disclaimer removes the view from the layout; otherwise it is filled the same way
        // as the description.
        visibility = View.GONE
      } else {
        with(pageInfo.disclaimerString) {
          if (this!!.isHtml) {
            text = HtmlCompat.fromHtml(this@OnboardingPagesFragment.getString(this.resourceId), HtmlCompat.FROM_HTML_MODE_COMPACT)
            movementMethod = LinkMovementMethod.getInstance()
          } else {
            text = this@OnboardingPagesFragment.getString(this.resourceId)
          }
        }
      }
    }

    // Secondary button
    if (pageInfo.secondaryButtonTextResId != null) {
      buttonSecondary?.visibility = View.VISIBLE
      buttonSecondary?.text = getString(pageInfo.secondaryButtonTextResId!!)
    } else {
      buttonSecondary?.visibility = View.GONE
    }

    // Animation
    val isDark: Boolean? = context?.let {
      // Masking uiMode leaves only the night bits; an undefined night mode gives null and is
      // treated as light.
      val currentNightMode = it.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

      when (currentNightMode) {
        Configuration.UI_MODE_NIGHT_YES -> true
        Configuration.UI_MODE_NIGHT_NO -> false
        else -> null
      }
    }
    // File names are the page's animation name plus a theme suffix, for example "x" in dark mode
    // gives "x_intro_dark.json". They are built even when the name is null, but are only used
    // inside the non-null branch.
    val jsonIntro = if (isDark == true) {
      "_intro_dark.json"
    } else {
      "_intro_light.json"
    }
    val jsonAmbient = if (isDark == true) {
      "_ambient_dark.json"
    } else {
      "_ambient_light.json"
    }

    // Intro animation
    val introFile = "${pageInfo.explainerAnimationName}$jsonIntro"
    // Ambient animation
    val ambientFile = "${pageInfo.explainerAnimationName}$jsonAmbient"

    // Check if intro finished
    val introFinished = Ref.BooleanRef()

    // The ambient animation is loaded but starts invisible. The intro view, the ambient view and
    // the shared introFinished flag are all handed to IntroAnimationListener on every intro frame
    // update.
    if (pageInfo.explainerAnimationName != null) {
      // Use animation
      logoImage?.visibility = View.GONE
      animationAmbient?.visibility = View.INVISIBLE

      animationAmbient?.setAnimation(ambientFile)

      animationIntro?.setAnimation(introFile)
      animationIntro?.addAnimatorUpdateListener(IntroAnimationListener(introFinished, animationIntro, animationAmbient))

      animationIntro?.playAnimation()
    } else {
      // Clear if not specified
      animationIntro?.clearAnimation()
      // INVISIBLE rather than GONE keeps the space these views take in the layout.
      animationIntro?.visibility = View.INVISIBLE

      animationAmbient?.clearAnimation()
      animationAmbient?.visibility = View.INVISIBLE
    }

    when (pageType) {
      OnboardingPageType.PRIVACY -> {
        // Navigate to FAQ
        if (!viewModel.multipage) {
          buttonSecondary.setOnClickListener(FaqWebClickListener(this@OnboardingPagesFragment))
        }
      }
      OnboardingPageType.MIC_PERMISSIONS -> {
        val appPermissions = AppPermissions(requireContext())

        // Request mic
        if (!appPermissions.isGranted("android.permission.RECORD_AUDIO")) {
          buttonPrimary.setOnClickListener(RequestThirdPermissionClickListener(this@OnboardingPagesFragment))
        } else {
          buttonPrimary.text = resources.getString(R.string.multipage_continue)
        }

        if (!viewModel.multipage) {
          buttonSecondary.setOnClickListener(OptOutClickListener(this@OnboardingPagesFragment))
        }
      }
      OnboardingPageType.LOC_PERMISSIONS -> {
        val appPermissions = AppPermissions(requireContext())

        // Request fine location
        if (!appPermissions.isGranted("android.permission.ACCESS_FINE_LOCATION")) {
          buttonPrimary.setOnClickListener(RequestSecondPermissionClickListener(this@OnboardingPagesFragment))
        } else {
          buttonPrimary.text = resources.getString(R.string.multipage_continue)
        }

        if (!viewModel.multipage) {
          // Outside a multipage flow, the secondary button starts a different permission request
          // instead of going back.
          buttonSecondary.setOnClickListener(RequestFirstPermissionClickListener(this@OnboardingPagesFragment))
        }
      }
      OnboardingPageType.ANDROID_11_PERMISSIONS -> {
        // Show the location permissions image
        logoImage.visibility = View.VISIBLE

        val appPermissions = AppPermissions(requireContext())

        // Request background location
        if (!appPermissions.isGranted("android.permission.ACCESS_BACKGROUND_LOCATION")) {
          buttonPrimary.setOnClickListener(RequestBackgroundLocationClickListener(this@OnboardingPagesFragment))
        } else {
          buttonPrimary.text = resources.getString(R.string.multipage_continue)
        }
      }
      OnboardingPageType.RESEARCH_AGREEMENT -> {
        buttonPrimary.setOnClickListener(SurveyAcceptClickListener(this@OnboardingPagesFragment))
        buttonSecondary.setOnClickListener(SurveyDeclineClickListener(this@OnboardingPagesFragment))
      }
      OnboardingPageType.ALL_DONE -> {
        // Hide the images
        animationAmbient.visibility = View.GONE
        animationIntro.visibility = View.GONE
        logoImage.visibility = View.GONE

        // Publish an empty message through the Nearby API
        context?.let {
          // Publishing happens only when getCachedFlag returns true.
          if (DeviceUtils.getCachedFlag()) {
            val message: Message = Message("".toByteArray())

            Nearby.getMessagesClient(it).publish(message, PublishOptions.DEFAULT)
          }
        }

        buttonSecondary.setOnClickListener(SettingsNavigationClickListener(this@OnboardingPagesFragment))
        if (viewModel.entryPoint != null) {
          // When joining a community, the settings button starts hidden; CommunityLoadObserver was
          // given the same button.
          buttonSecondary.visibility = View.GONE
        }

        buttonPrimary.setOnClickListener(StartBluetoothClickListener(this@OnboardingPagesFragment))
      }
      OnboardingPageType.HOW_IT_WORKS_DONE -> {
        // Hide the images
        animationAmbient.visibility = View.GONE
        animationIntro.visibility = View.GONE
        logoImage.visibility = View.GONE
        // Unlike ALL_DONE, this page also removes the image container itself, which matches the
        // zero top margin set in onCreateView.
        imageContainer.visibility = View.GONE

        // Navigate back
        buttonPrimary.setOnClickListener(NavigateUpAltClickListener(this@OnboardingPagesFragment))
        // Navigate to FAQ
        buttonSecondary.setOnClickListener(FaqNavigationClickListener(this@OnboardingPagesFragment))
      }
      else -> {
        // No custom onclicks
      }
    }

    // Scroll to top if required
    viewModel.scrollPositionLive.observe(viewLifecycleOwner, PageEntryObserver(this))
  }
}
