package app.audio

import com.daldedex.novid.MainActivity

/**
 * Runs the view model's repository refresh from a coroutine on MainActivity.
 */
suspend fun MainActivity.loadWebViewCoroutine() {
    getViewModel().repository.refresh()
}
