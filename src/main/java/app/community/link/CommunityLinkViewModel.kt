/*
 * State for the link screen: two mutable fields and a token that getToken loads from the
 * repository.
 */
package app.community.link

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.communities.model.CommunityRepository
import kotlinx.coroutines.launch

class CommunityLinkViewModel(private val repository: CommunityRepository): ViewModel() {

    var needsAuth: Boolean? = null
    var pendingUrl: String? = null

    private val token: MutableLiveData<String?> = MutableLiveData()
    val tokenLiveData: LiveData<String?> by lazy { token }

    fun getToken() {
        viewModelScope.launch {
            // Runs in viewModelScope and stores the repository's selected community id as the
            // token.
            token.value = repository.fetchSelectedCommunityId()
        }
    }

}
