/*
 * Shows one community's page: it loads the community named by the "communityId" argument and hands
 * its views to observers of the view model's LiveData, which fill them in. User input goes the
 * other way as flows. Announcement taps, pagination clicks and the notification switch are each
 * wrapped as a flow and passed to CommunityViewModel, which drives the data the observers receive.
 * Loading must come before any observer is registered, because a failed load navigates home and
 * returns early.
 */
package com.daldedex.novid.communities.views

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import androidx.recyclerview.widget.RecyclerView
import app.communities.announcements.CommunityAnnouncementViewRepresentation as Announcement
import app.communities.announcements.AnnouncementsAdapter
import app.community.announcements.AnnouncementsObserver
import app.community.announcements.CommunityObserver
import app.community.announcements.CommunityViewModel
import app.community.announcements.NotificationStateObserver
import app.community.announcements.NotificationSwitchListener
import app.community.announcements.PageDirection
import communities.viewmodel.CommunityViewModel as CommunitiesViewModel
import app.analytics.flowClick
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.map

class CommunityFragment : Fragment() {

    /**
     * Scoped to the navigation_home back-stack entry, as in HomeFragment, so this view model outlives
     * the fragment while home stays on the back stack; the application's helper supplies the factory.
     */
    val communityViewModel: CommunityViewModel by viewModels({ findNavController().getBackStackEntry(R.id.navigation_home) }) {
        val app = requireContext().applicationContext as NovidApplication
        app.getHelper()
    }

    /**
     * Scoped to the navigation_community back-stack entry, so any fragment that takes it from that
     * same entry shares one instance until that entry is popped.
     */
    val sharedViewModel: CommunitiesViewModel by viewModels({ findNavController().getBackStackEntry(R.id.navigation_community) }) {
        val app = requireContext().applicationContext as NovidApplication
        app.getHelper()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_community, container, false)


    /**
     * Reports the screen to Firebase Analytics on each resume, using the class's simple name both
     * as screen name and as class override.
     */
    override fun onResume() {
        super.onResume()
        // The activity is null when the fragment is detached, and then nothing is logged.
        activity?.let {
            Firebase.analytics
                .setCurrentScreen(
                    it,
                    CommunityFragment::class.java.simpleName,
                    CommunityFragment::class.java.simpleName
                )
        }
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }


    /**
     * Then called when the [CommunityFragment] view is created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.community_toolbar)
        val navController = findNavController()
        // The graph's start destination becomes the only top-level destination, so the toolbar
        // shows an up arrow on this page.
        val appBarConfiguration = AppBarConfiguration(navController.graph)
        toolbar.setupWithNavController(navController, appBarConfiguration)


        val communityHeader = view.findViewById<AppCompatTextView>(R.id.community_header)
        val communityDescription = view.findViewById<AppCompatTextView>(
            R.id.community_description
        )
        val communityAnnouncementsListContainer =
            view.findViewById<ConstraintLayout>(R.id.community_surveys_layout)
        val communityLinksListContainer =
            view.findViewById<ConstraintLayout>(R.id.community_links_layout)
        val communityLogo = view.findViewById<AppCompatImageView>(R.id.community_logo)
        val announcementDockedChipsEmpty =
            view.findViewById<AppCompatTextView>(R.id.community_announcements_default_fallback_text)
        val communityMemberCount =
            view.findViewById<TextView>(R.id.community_page_members_count)
        val dateJoining = view.findViewById<TextView>(R.id.community_nav_date_joined)
        // setHasFixedSize(true) tells RecyclerView that adapter changes never resize the list, and
        // turning off nested scrolling lets the list scroll with its parent.
        val announcementsList: RecyclerView = view.findViewById<RecyclerView>(R.id.community_surveys_list).also {
            it.setHasFixedSize(true)
            it.isNestedScrollingEnabled = false
        }
        val linksList: RecyclerView = view.findViewById<RecyclerView>(R.id.community_links_list).also {
            it.setHasFixedSize(true)
            it.isNestedScrollingEnabled = false
        }
        val leaveCommunityButton =
            view.findViewById<MaterialButton>(R.id.community_leave_button)
        val disableNotificationsSwitch = view.findViewById<Switch>(
            R.id.community_disable_notifications_switch
        )

        // With no id, nothing is loaded, but every observer below is still attached to whatever
        // the view model already holds.
        val communityId = arguments?.getString("communityId")
        communityId?.let {
            val dataLoaded = communityViewModel.loadCommunity(communityId)
            // The return here skips all observer and listener setup, so the view left behind is
            // never bound.
            if (!dataLoaded) {
                // send the user back to home
                findNavController().navigate(R.id.navigation_home, null, null)
                return
            }
        }

        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view never gets updates twice.
        communityViewModel.communityLiveData
            .observe(
                viewLifecycleOwner,
                CommunityObserver(
                    communityHeader,
                    communityDescription,
                    communityLogo,
                    dateJoining,
                    this,
                    communityMemberCount,
                    communityAnnouncementsListContainer,
                    communityLinksListContainer,
                    announcementsList,
                    linksList,
                    leaveCommunityButton,
                    view
                )
            )

        val communityAnnouncementsList: RecyclerView =
            view.findViewById<RecyclerView>(R.id.commmunity_announcements_list).also {
                // Unlike the two lists above, this list may change size as pages of announcements
                // replace each other.
                it.setHasFixedSize(false)
                it.isNestedScrollingEnabled = false
            }

        val announcementsAdapter = AnnouncementsAdapter()
        communityAnnouncementsList.adapter = announcementsAdapter

        // Emits every announcement the user taps while the flow is collected
        val announcementsClickFlow = callbackFlow<Announcement> {
            announcementsAdapter.onItemClick = { announcement -> trySend(announcement) }
            // The adapter has a single onItemClick slot, so clearing it on close stops a later
            // click from going to a closed channel.
            awaitClose { announcementsAdapter.onItemClick = null }
        }
        communityViewModel.setAnnouncementClickFlow(announcementsClickFlow)

        val paginateNextButton =
            view.findViewById<MaterialButton>(R.id.community_announcements_pagination_next)
        val paginateBackButton =
            view.findViewById<MaterialButton>(R.id.community_announcements_pagination_back)
        val paginationLayout =
            view.findViewById<ConstraintLayout>(
                R.id.community_announcements_pagination_layout
            )

        // Each click becomes a PageDirection value, so the view model can merge both buttons into
        // one stream of page moves.
        communityViewModel.nextEvents = paginateNextButton.flowClick().map { PageDirection.NEXT }
        communityViewModel.previousEvents = paginateBackButton.flowClick().map { PageDirection.PREVIOUS }

        // When announcements() returns null, the fallback text is shown and the list and
        // pagination controls are hidden for the life of this view.
        if (communityViewModel.announcements() == null) {
            announcementDockedChipsEmpty.visibility = View.VISIBLE
            communityAnnouncementsList.visibility = View.GONE
            paginationLayout.visibility = View.GONE
        } else {
            // announcements() is called a second time here, and the null-safe call skips observing
            // if this call returns null.
            val data = communityViewModel.announcements()
            data?.observe(viewLifecycleOwner,
                AnnouncementsObserver(
                    communityAnnouncementsList,
                    announcementsAdapter,
                    announcementDockedChipsEmpty,
                    paginationLayout,
                    paginateNextButton,
                    paginateBackButton
                )
            )
            // This hides the fallback only at setup, while AnnouncementsObserver also holds the
            // fallback view.
            announcementDockedChipsEmpty.visibility = View.GONE
        }

        val dangerIcon = view.findViewById<ImageView>(R.id.dangerIcon)

        // Emits the switch state while the flow is collected
        val disabledNotificationFlow = callbackFlow<Boolean> {
            // The listener gets the producer scope, so each checked change can be sent into this
            // flow.
            disableNotificationsSwitch.setOnCheckedChangeListener(NotificationSwitchListener(this))
            // Removing the listener when collection ends keeps the switch from sending into a
            // closed flow.
            awaitClose { disableNotificationsSwitch.setOnCheckedChangeListener(null) }
        }

        // The returned LiveData carries the notification state, which sets the danger icon and the
        // switch on every change.
        communityViewModel.notificationState(disabledNotificationFlow)
            .observe(
                viewLifecycleOwner,
                NotificationStateObserver(dangerIcon, disableNotificationsSwitch)
            )
    }


}
