package app.community.announcements

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.communities.announcements.CommunityAnnouncementViewRepresentation
import app.communities.announcements.CommunityAnnouncementsViewRepresentation
import app.communities.model.CommunityRepository
import com.daldedex.novid.communities.data.CommunityJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.scan
import org.threeten.bp.OffsetDateTime

class CommunityViewModel(
    val repository: CommunityRepository
) : ViewModel() {

    val communityState = MutableStateFlow<CommunityJson?>(null)
    val communityFlow by lazy { communityState.asStateFlow() }
    val communityLiveData by lazy { communityFlow.asLiveData(viewModelScope.coroutineContext) }

    var previousEvents : Flow<PageDirection>? = null
    var nextEvents : Flow<PageDirection>? = null
    var announcementIdSets : Flow<Pair<Set<String>, Set<String>>>? = null
    lateinit var pageState : LiveData<OperationState>

    /**
     * Shows the community with this id from the repository's loaded list; false when it is not
     * there, and the shown community is then left as it was.
     */
    fun loadCommunity(communityId: String): Boolean {
        val community = repository.findCommunityById(communityId) ?: return false
        communityState.value = community
        return true
    }

    /**
     * Each tapped announcement is marked read and its expanded state toggled; the read and
     * expanded id sets start from the repository's read ids and nothing expanded.
     */
    fun setAnnouncementClickFlow(clicks: Flow<CommunityAnnouncementViewRepresentation>) {
        val handler = AnnouncementClickedHandler(this)
        announcementIdSets = clicks.scan(Pair(repository.getSubscribedTopics(), emptySet<String>())) { idSets, announcement ->
            handler.handle(idSets, announcement)
        }
    }

    /**
     * The switch starts at the shown community's stored state; each switch change is stored for
     * the community shown at that moment and passed on.
     */
    fun notificationState(switchStates: Flow<Boolean>): LiveData<Boolean> {
        val handler = NotificationSwitchHandler(this)
        return merge(
            NotificationSwitchFlow(communityState.filterNotNull(), this),
            switchStates.map { state -> handler(state, communityState.value) }
        ).asLiveData(viewModelScope.coroutineContext)
    }

    data class IntermediatePaginatedAnnouncement(
        val announcements: List<List<CommunityAnnouncementViewRepresentation>>,
        val event: PageDirection
    )

    data class IndexedPaginatedAnnouncement(val announcements: List<List<CommunityAnnouncementViewRepresentation>>, val index: Int)

    /*
     * Pages of five announcements together with the current page index, moved by the page events.
     * Returns null while either event flow or the id sets are not set.
     */
    fun announcements() : LiveData<CommunityAnnouncementsViewRepresentation>? {
        val nexts = previousEvents ?: return null
        val previous = nextEvents ?: return null
        val idSets = announcementIdSets ?: return null

        val events = merge(nexts, previous)

        // A null community or one without announcements gives an empty list, so there are no
        // pages.
        val pages = communityState.map { it?.announcements ?: listOf() }.
            combine(idSets) { announcements, (readIds, expandedIds) ->
            announcements.map { json ->
                "description is ${json.description}"
                val hasBeenRead = readIds.contains(json.id)
                val isExpanded = expandedIds.contains(json.id)
                // Keeps the same instant but shows it at the device's current offset; a missing
                // date falls back to now.
                val date = json.date?.withOffsetSameInstant(OffsetDateTime.now().offset) ?: OffsetDateTime.now()

                // A missing title or description becomes an empty string rather than null.
                CommunityAnnouncementViewRepresentation(json.id, json.title ?: "", json.description ?: "", hasBeenRead, isExpanded, date)
            }.chunked(5)
        }
            .flatMapLatest { pages -> merge(flowOf(IntermediatePaginatedAnnouncement(pages, PageDirection.NONE)), events.map { IntermediatePaginatedAnnouncement(pages, it) })}
            .scan(IndexedPaginatedAnnouncement(listOf(), 0)) { acc, (pages, event) -> when (event) {
                // Stops at the last page: NEXT on index 2 of 3 pages stays at 2.
                PageDirection.NEXT -> if (acc.index + 1 <= pages.lastIndex) IndexedPaginatedAnnouncement(pages, acc.index + 1) else IndexedPaginatedAnnouncement(pages, acc.index)
                // Stops at the first page: PREVIOUS on index 0 stays at 0.
                PageDirection.PREVIOUS -> if (acc.index - 1 >= 0) IndexedPaginatedAnnouncement(pages, acc.index - 1) else IndexedPaginatedAnnouncement(pages, acc.index)
                PageDirection.NONE -> IndexedPaginatedAnnouncement(pages, acc.index)
            } }
            .map { CommunityAnnouncementsViewRepresentation(allAnnouncements = it.announcements, index = it.index) }

        // Every call builds a new chain and a new LiveData.
        return pages.asLiveData(viewModelScope.coroutineContext)
    }
}
