/*
 * Full-screen, non-cancelable onboarding dialog that shows its pages in a ViewPager2 with tab
 * indicators. The pages and their state come from an OnboardingDialogViewModel that is scoped to
 * the onboarding navigation graph. Data flows both ways. Pager callbacks push scroll state and the
 * selected index into the view model. The view model's LiveData drives the pager back through
 * PageSelectObserver and UserInputObserver, and drives the confetti view through KonfettiObserver.
 * All observers are bound to the view lifecycle, so they detach when the view is destroyed.
 */
package com.daldedex.novid.onboarding

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.navGraphViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.daldedex.novid.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.onboarding.BackKeyListener
import app.onboarding.DefaultSingleton
import app.onboarding.KonfettiObserver
import app.onboarding.OnboardingDialogViewModel
import app.onboarding.OnboardingPageType
import app.onboarding.OnboardingViewModelFactory
import app.onboarding.PageSelectObserver
import app.onboarding.UserInputObserver
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape

class OnboardingDialogFragment : DialogFragment() {

  // Shared with the onboarding navigation graph's back stack entry.
  val viewModel: OnboardingDialogViewModel by navGraphViewModels(R.id.navigation_onboarding) {
    // The factory runs only when the view model is first created; a missing isHowItWorks argument
    // becomes false, and communityToJoin may be null.
    OnboardingViewModelFactory(
      requireContext(),
      arguments?.getBoolean("isHowItWorks") ?: false,
      arguments?.getString("communityToJoin")
    )
  }

  /* Configures the dialog: not cancelable, transparent background
   * and a semi-opaque status bar.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.window?.apply {
      setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
      statusBarColor = ContextCompat.getColor(requireContext(), R.color.semi_opaque)
    }
    // Because cancelling is disabled, the back key does not dismiss the dialog by itself; key
    // events are left to BackKeyListener.
    dialog.setOnKeyListener(BackKeyListener(this))
    return dialog
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Frameless dialog using the app theme.
    setStyle(STYLE_NO_FRAME, R.style.AppTheme)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_fragment_onboarding, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val viewPager = view.findViewById<ViewPager2>(R.id.viewPager)
    val pagerAdapter = OnboardingPagerAdapter(this)
    val tabLayout = view.findViewById<TabLayout>(R.id.tabs)
    val konfettiView = view.findViewById<KonfettiView>(R.id.confetti)
    // The !! throws if a drawable cannot be loaded; these three shapes feed the confetti observer
    // below.
    val starShape = Shape.DrawableShape(requireContext().getDrawable(R.drawable.ic_star)!!, true)
    val dropShape = Shape.DrawableShape(requireContext().getDrawable(R.drawable.ic_drop)!!, true)
    val wiggleShape = Shape.DrawableShape(requireContext().getDrawable(R.drawable.ic_wiggle)!!, true)
    // Set up the ViewPager with the sections adapter
    viewPager.adapter = pagerAdapter
    // Setting the limit to the page count keeps every page within reach of the current one alive,
    // so a page's state survives swiping away and back.
    viewPager.offscreenPageLimit = viewModel.visiblePages.size
    // Set up the tab selection mediator
    TabLayoutMediator(tabLayout, viewPager, DefaultSingleton.INSTANCE).attach()
    viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
      override fun onPageScrollStateChanged(state: Int) {
        // LiveData notifies observers on every set, even with an equal value, so the value is
        // written only when the scroll state actually changes.
        with(viewModel.scrollPosition) {
          if (value != state) value = state
        }
      }

      override fun onPageSelected(position: Int) {
        viewModel.setPageIndex(position)
      }
    })
    viewModel.currentPage.observe(viewLifecycleOwner, KonfettiObserver(konfettiView, wiggleShape, dropShape, starShape))
    // Set up input observers
    viewModel.pageIndexLive.observe(viewLifecycleOwner, PageSelectObserver(viewPager))
    viewModel.forwardScrollLockedLive.observe(viewLifecycleOwner, UserInputObserver(viewPager))
  }

  companion object {

    const val INITIAL_PAGE = 0
  }

  /**
   * This is an inner class so it can read the fragment's viewModel; the pager's page count and
   * order both come straight from visiblePages.
   */
  inner class OnboardingPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun createFragment(position: Int): Fragment {
      // This calls the invoke operator below on the page type; for example, with four visible
      // pages, position 3 builds a fragment whose isLastPage is true.
      return viewModel.visiblePages[position]()
    }

    override fun getItemCount(): Int {
      return viewModel.visiblePages.size
    }

    /**
     * A new page fragment for this page type; it is the last page when it ends visiblePages.
     */
    operator fun OnboardingPageType.invoke(): Fragment {
      // The check is by equality with the last entry, so if the final page type also appears
      // earlier in the list, those earlier pages are marked last too.
      val isLastPage = this == viewModel.visiblePages.last()
      return OnboardingPagesFragment().apply {
        arguments = bundleOf("pageType" to this@invoke, "isLastPage" to isLastPage)
      }
    }
  }

}
