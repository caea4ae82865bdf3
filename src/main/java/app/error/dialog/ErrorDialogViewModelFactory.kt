/*
 * Builds ErrorDialogViewModel instances wired to the shared ErrorDefaultDialogRepository, creating
 * that repository from the given context only if none exists yet.
 */
package app.error.dialog

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ErrorDialogViewModelFactory(context: Context, private val pageType: DialogPageType?)
  : ViewModelProvider.Factory {

  private val repository : DialogRepository
  init {
    if (ErrorDefaultDialogRepository.instance == null) {
        ErrorDefaultDialogRepository.instance = ErrorDefaultDialogRepository(context)
    }
    repository = ErrorDefaultDialogRepository.instance!!
  }

  /**
   * Returns the view model for any class assignable from ErrorDialogViewModel and throws
   * IllegalArgumentException for any other class.
   */
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    if (modelClass.isAssignableFrom(ErrorDialogViewModel::class.java)) {
      @Suppress("UNCHECKED_CAST")
      return ErrorDialogViewModel(repository, pageType) as T
    }
    throw IllegalArgumentException("Unknown ViewModel class")
  }
}
