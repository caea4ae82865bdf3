/*
 * Source of FAQs: an observable list plus a suspending refresh.
 */
package app.faq.data

import androidx.lifecycle.LiveData
import com.daldedex.novid.faq.data.FAQJson

interface FaqRepository {

    fun getFaqs(): LiveData<List<FAQJson>>

    suspend fun updateFaqs()
}
