/*
 * Shares a URL and a message as LiveData; urlData and messageData expose the mutable fields
 * read-only.
 */
package communities.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.communities.model.CommunityRepository

class CommunityViewModel(private val repository: CommunityRepository): ViewModel() {

    val urlLiveData = MutableLiveData<String>()
    val messageLiveData = MutableLiveData<String>()

    val urlData: LiveData<String> by lazy { urlLiveData }
    val messageData: LiveData<String> by lazy { messageLiveData }
}
