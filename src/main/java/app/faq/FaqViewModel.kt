/*
 * Exposes the repository's FAQ list, re-sorted by sequence number on every emission, and starts a
 * background refresh when the ViewModel is created. Seen FAQ ids are kept in a mutable set that
 * callers fill.
 */
package app.faq

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.faq.data.FaqRepository
import com.daldedex.novid.faq.data.FAQJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.HashSet

class FaqViewModel constructor(
    private val repository: FaqRepository
) : ViewModel() {

    private var isFaqExpandedLiveData = MutableLiveData<Boolean>()

    /**
     * Built on first access, so the sorting map is attached to the repository only once.
     */
    val faqsLiveData: LiveData<List<FAQJson>> by lazy {
        var listLiveData: LiveData<List<FAQJson>> = repository.getFaqs()
        listLiveData = Transformations.map(listLiveData, FaqListSorter())
        listLiveData
    }

    @JvmField val seenFaqIds = HashSet<String>()

    init {
        viewModelScope.launch(Dispatchers.IO) { repository.updateFaqs() }
    }
}
