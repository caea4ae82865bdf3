/*
 * Holds the state of an onboarding or how-it-works dialog that pages through a fixed sequence of
 * screens. The content of each page comes from a static map built once per instance. The multipage
 * flag and the repository's Android 11 check together pick which ordered page list is shown. The
 * page index drives a flow that looks up the current page's content, flags whether it is the last
 * visible page, and records onboarding as finished on reaching a final page. The UI observes
 * LiveData copies of the index, scroll position, forward-scroll lock and repository dialog state.
 */
package app.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.daldedex.novid.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The multipage and entryPoint values are fixed for the life of the instance, so the page list and
 * page content never change after construction.
 */
class OnboardingDialogViewModel(
    @JvmField val repository: OnboardingDialogRepository,
    val multipage: Boolean,
    val entryPoint: String?,
) : ViewModel() {

    /**
     * Keyed by page type, so each visible page is looked up here by value rather than by position.
     * When multipage is true, every page except RESEARCH_AGREEMENT, ALL_DONE and HOW_IT_WORKS_DONE
     * gets the close button as its secondary action.
     */
    val pageContents = mapOf(
        OnboardingPageType.WELCOME to OnboardingPageState(
            pageType = OnboardingPageType.WELCOME,
            headerString = R.string.onboarding_landing_header,
            subheaderString = R.string.onboarding_landing_subheader,
            bodyString = ResourceStringInfo(R.string.onboarding_landing_body, true),
            disclaimerString = if (multipage) null else {
                // Only the single-flow welcome page shows this disclaimer.
                ResourceStringInfo(R.string.onboarding_landing_disclaimer, true)
            },
            primaryButtonTextResId = if (multipage) R.string.multipage_continue else {
                // In the multipage flow the welcome page uses the same continue label as the later
                // pages.
                R.string.onboarding_landing_primary_button_text
            },
            secondaryButtonTextResId = if (multipage) R.string.how_it_works_multipage_close else null,
            explainerAnimationName = "landing"
        ),
        OnboardingPageType.INTRO to OnboardingPageState(
            pageType = OnboardingPageType.INTRO,
            headerString = R.string.onboarding_technology_overview_header,
            subheaderString = R.string.onboarding_technology_overview_subheader,
            bodyString = ResourceStringInfo(R.string.onboarding_technology_overview_body),
            disclaimerString = null,
            explainerAnimationName = "technology",
            primaryButtonTextResId = R.string.multipage_continue,
            secondaryButtonTextResId = if (multipage) R.string.how_it_works_multipage_close else null,
        ),
        OnboardingPageType.PRIVACY to OnboardingPageState(
            pageType = OnboardingPageType.PRIVACY,
            headerString = R.string.onboarding_privacy_overview_header,
            subheaderString = R.string.onboarding_privacy_overview_subheader,
            bodyString = ResourceStringInfo(R.string.onboarding_privacy_overview_body),
            disclaimerString = null,
            explainerAnimationName = "lock",
            primaryButtonTextResId = R.string.multipage_continue,
            secondaryButtonTextResId = if (multipage) R.string.how_it_works_multipage_close else {
                // Outside the multipage flow, the privacy page uses its own secondary button text
                // instead of none.
                R.string.onboarding_privacy_overview_secondary_button
            },
        ),
        OnboardingPageType.MIC_PERMISSIONS to OnboardingPageState(
            pageType = OnboardingPageType.MIC_PERMISSIONS,
            headerString = R.string.onboarding_microphone_header,
            subheaderString = R.string.onboarding_microphone_subheader,
            bodyString = ResourceStringInfo(R.string.onboarding_microphone_body, true),
            disclaimerString = null,
            explainerAnimationName = "ultrasound",
            primaryButtonTextResId = R.string.multipage_grant_permission,
            secondaryButtonTextResId = if (multipage) R.string.how_it_works_multipage_close else {
                // Outside the multipage flow, the microphone page offers its own secondary action
                // instead of the close button.
                R.string.onboarding_microphone_secondary_button
            },
        ),
        OnboardingPageType.LOC_PERMISSIONS to OnboardingPageState(
            pageType = OnboardingPageType.LOC_PERMISSIONS,
            headerString = R.string.onboarding_location_header_android,
            subheaderString = R.string.onboarding_location_subheader_android,
            bodyString = ResourceStringInfo(R.string.onboarding_location_body_android, true),
            disclaimerString = null,
            explainerAnimationName = "bluetooth",
            primaryButtonTextResId = R.string.multipage_grant_permission,
            secondaryButtonTextResId = if (multipage) R.string.how_it_works_multipage_close else null,
        ),
        OnboardingPageType.ANDROID_11_PERMISSIONS to OnboardingPageState(
            pageType = OnboardingPageType.ANDROID_11_PERMISSIONS,
            headerString = R.string.onboarding_location_header_android_11,
            subheaderString = R.string.onboarding_location_subheader_android_11,
            bodyString = ResourceStringInfo(R.string.onboarding_location_body_android_11, true),
            disclaimerString = null,
            primaryButtonTextResId = R.string.onboarding_location_primary_button_android_11,
            secondaryButtonTextResId = if (multipage) R.string.how_it_works_multipage_close else null,
            explainerAnimationName = null,
        ),
        OnboardingPageType.RESEARCH_AGREEMENT to OnboardingPageState(
            pageType = OnboardingPageType.RESEARCH_AGREEMENT,
            headerString = R.string.onboarding_research_header,
            subheaderString = R.string.onboarding_research_subheader,
            bodyString = ResourceStringInfo(R.string.onboarding_research_body, true),
            disclaimerString = null,
            primaryButtonTextResId = R.string.onboarding_research_primary_button_text,
            secondaryButtonTextResId = R.string.onboarding_research_secondary_button_text,
            explainerAnimationName = "lab_image",
        ),
        OnboardingPageType.ALL_DONE to OnboardingPageState(
            pageType = OnboardingPageType.ALL_DONE,
            headerString = null,
            subheaderString = R.string.onboarding_final_page_header,
            bodyString = ResourceStringInfo(R.string.onboarding_final_page_body, true),
            disclaimerString = null,
            primaryButtonTextResId = R.string.multipage_continue,
            secondaryButtonTextResId = R.string.onboarding_final_page_secondary_button,
            explainerAnimationName = null,
            finalPage = true,
        ),
        OnboardingPageType.HOW_IT_WORKS_DONE to OnboardingPageState(
            pageType = OnboardingPageType.HOW_IT_WORKS_DONE,
            headerString = null,
            subheaderString = R.string.how_it_works_final_page_header,
            bodyString = ResourceStringInfo(R.string.how_it_works_final_page_body, false),
            disclaimerString = null,
            primaryButtonTextResId = R.string.how_it_works_multipage_close,
            secondaryButtonTextResId = R.string.how_it_works_final_page_secondary_button,
            explainerAnimationName = null,
            finalPage = false,
        ),
    )

    /**
     * This is the order pages are shown in the single flow on Android 11 or later. It ends on
     * ALL_DONE, the only page whose state is shown setting finalPage to true.
     */
    private val onboardingPages = listOf(
        OnboardingPageType.WELCOME,
        OnboardingPageType.INTRO,
        OnboardingPageType.PRIVACY,
        OnboardingPageType.MIC_PERMISSIONS,
        OnboardingPageType.LOC_PERMISSIONS,
        OnboardingPageType.ANDROID_11_PERMISSIONS,
        OnboardingPageType.RESEARCH_AGREEMENT,
        OnboardingPageType.ALL_DONE,
    )
    /**
     * This multipage list for Android 11 or later skips the research agreement and ends on
     * HOW_IT_WORKS_DONE.
     */
    private val multipagePages = listOf(
        OnboardingPageType.WELCOME,
        OnboardingPageType.INTRO,
        OnboardingPageType.PRIVACY,
        OnboardingPageType.MIC_PERMISSIONS,
        OnboardingPageType.LOC_PERMISSIONS,
        OnboardingPageType.ANDROID_11_PERMISSIONS,
        OnboardingPageType.HOW_IT_WORKS_DONE,
    )
    /**
     * The legacy lists leave out ANDROID_11_PERMISSIONS, so index 5 here is RESEARCH_AGREEMENT.
     */
    private val legacyOnboardingPages = listOf(
        OnboardingPageType.WELCOME,
        OnboardingPageType.INTRO,
        OnboardingPageType.PRIVACY,
        OnboardingPageType.MIC_PERMISSIONS,
        OnboardingPageType.LOC_PERMISSIONS,
        OnboardingPageType.RESEARCH_AGREEMENT,
        OnboardingPageType.ALL_DONE,
    )
    /**
     * Contains neither ANDROID_11_PERMISSIONS nor RESEARCH_AGREEMENT, which matters for
     * goToPermissionsPage.
     */
    private val legacyMultipagePages = listOf(
        OnboardingPageType.WELCOME,
        OnboardingPageType.INTRO,
        OnboardingPageType.PRIVACY,
        OnboardingPageType.MIC_PERMISSIONS,
        OnboardingPageType.LOC_PERMISSIONS,
        OnboardingPageType.HOW_IT_WORKS_DONE,
    )
    /**
     * Chosen on first access and then cached, so later changes to the repository's Android version
     * flag have no effect. Every index from pageIndex is used against this list.
     */
    val visiblePages: List<OnboardingPageType> by lazy {
        if (repository.isAndroid11OrLater) {
            if (multipage) multipagePages else onboardingPages
        } else {
            if (multipage) legacyMultipagePages else legacyOnboardingPages
        }
    }

    /**
     * Holds a position in visiblePages. The current-page flow indexes visiblePages directly, so
     * the value must stay below visiblePages.size.
     */
    @JvmField val pageIndex: MutableStateFlow<Int> = MutableStateFlow(0)
    /**
     * LiveData from asLiveData collects the flow only while it has active observers.
     */
    @JvmField val pageIndexLive = pageIndex.asLiveData(viewModelScope.coroutineContext)

    /**
     * Unlike forwardScrollLocked, this flow is public and mutable, so the view writes to it
     * directly.
     */
    val scrollPosition: MutableStateFlow<Int> = MutableStateFlow(0)
    val scrollPositionLive = scrollPosition.asLiveData(viewModelScope.coroutineContext)

    /**
     * This model only stores the flag, and observers of forwardScrollLockedLive decide how to
     * apply it.
     */
    private val forwardScrollLocked: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val forwardScrollLockedLive = forwardScrollLocked.asLiveData(viewModelScope.coroutineContext)

    /**
     * Being a StateFlow, pageIndex skips a value equal to the current one, so setting the same
     * index again does not emit.
     */
    private val currentPageFlow = pageIndex
        .map { index ->
            pageContents[visiblePages[index]]?.run {
                // The second argument is true only for the last entry of visiblePages, for example
                // index 6 of the seven-entry legacy list.
                OnboardingPageInfo(
                    this,
                    index == visiblePages.lastIndex,
                )
            }
        }
        .filterNotNull()
        .onEach {
            // Mark onboarding as finished once the last page is reached.
            if (it.onboardingPageState.finalPage && !repository.isOnboardingFinished) {
                // The isOnboardingFinished check keeps repeated visits to the final page from
                // writing again. This side effect runs only while currentPage has an observer.
                repository.setFinishedOnboarding(true)
            }
        }
    /**
     * This is the only collector of currentPageFlow shown here, so the finished flag depends on
     * this LiveData being observed.
     */
    val currentPage = currentPageFlow
        .asLiveData(viewModelScope.coroutineContext)

    /**
     * Built lazily and collected on the IO dispatcher, so reading the repository's dialog state
     * stays off the main thread.
     */
    val pageEntriesLive by lazy {
        repository.onboardingDialogState.asLiveData(viewModelScope.coroutineContext + Dispatchers.IO)
    }

    /**
     * Only updates the flag, which observers see through forwardScrollLockedLive.
     */
    fun lockForwardScroll(locked: Boolean) {
        forwardScrollLocked.value = locked
    }

    /**
     * Jumps to the last step before the closing page of the active list.
     */
    fun goToPermissionsPage() {
        if (repository.isAndroid11OrLater) {
            // In both Android 11 or later lists this resolves to index 5.
            setPageIndex(visiblePages.indexOf(OnboardingPageType.ANDROID_11_PERMISSIONS))
        } else {
            // In the legacy single flow this is index 5. In the legacy multipage flow indexOf
            // returns -1, which setPageIndex ignores, so the page does not change.
            setPageIndex(visiblePages.indexOf(OnboardingPageType.RESEARCH_AGREEMENT))
        }
    }

    fun setPageIndex(index: Int) {
        // Only negative values, such as -1 from indexOf, are dropped here, and there is no upper
        // bound check.
        if (index >= 0) pageIndex.value = index
    }
}
