package app.audio

import com.daldedex.novid.MainActivity

/**
 * Signals the toolbar's back arrow through the shared refresh repository, from a coroutine on
 * MainActivity; the status screen answers it by going back.
 */
suspend fun MainActivity.loadWebViewCoroutine() {
    toolbarViewModel.repository.triggerPing()
}
