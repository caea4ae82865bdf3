package app.status.exposuretoken.listeners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

/**
 * Holds the exposure code as typed in the dialog; the submit button is enabled while the code
 * holds any non-blank text.
 */
class ExposureTokenViewModel(val repository: ExposureTokenRepository) : ViewModel() {
    val code: MutableLiveData<String> = MutableLiveData("")

    val buttonState: LiveData<Boolean> = Transformations.map(code) { !it.isNullOrBlank() }
}
