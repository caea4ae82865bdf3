/*
 * Holds exposure display state and exposes two lazily built LiveData streams from the exposure
 * data source. The exposures stream maps responses through ExposuresFlow on the IO dispatcher. The
 * guidelines stream combines exposures, non-null communities and self-report info.
 */
package app.status.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.status.cache.ExposureDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

class ExposuresViewModel(private val exposuresDataRepository: ExposureDataSource): ViewModel() {
    /**
     * Keyed by exposure id and shared with ExposuresFlow, so hidden state carries across
     * emissions.
     */
    val descriptionHiddenByExposureId = HashMap<String, Boolean>()

    /**
     * The last mapped array, which is re-emitted when a response has no data.
     */
    var exposureRepresentations: Array<ExposureViewRepresentation> = emptyArray()

    @ExperimentalCoroutinesApi
    val exposures: LiveData<Array<ExposureViewRepresentation>> by lazy {
        ExposuresFlow(exposuresDataRepository.observeExposures(), this).asLiveData(Dispatchers.IO + viewModelScope.coroutineContext)
    }

    @ExperimentalCoroutinesApi
    val communityGuidelines by lazy {
        exposuresDataRepository.observeExposures().combine(exposuresDataRepository.observeCommunities().filterNotNull(),
                ::ExposuresAndCommunitiesCombiner).combine(exposuresDataRepository.getSelfReportInfo(),
                ::collectCommunityGuidelines).asLiveData(viewModelScope.coroutineContext)
    }
}
