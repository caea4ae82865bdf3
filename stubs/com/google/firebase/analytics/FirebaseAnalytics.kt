// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry serves
// here. It keeps, in memory, every event the app logs (setCurrentScreen as a "screen_view" event), so
// tests can read what would have been sent. Only the members the app calls are written.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import java.util.Collections

class FirebaseAnalytics private constructor() {

    /** One logged event: its name and a copy of its parameters. */
    class LoggedEvent(val name: String, val params: Bundle?)

    /** Every event logged in this process, oldest first. */
    val loggedEvents: MutableList<LoggedEvent> = Collections.synchronizedList(mutableListOf())

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents.add(LoggedEvent(name, params?.let { Bundle(it) }))
    }

    @Deprecated("Log a screen_view event instead")
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        val params = Bundle()
        params.putString(Param.SCREEN_NAME, screenName)
        params.putString(Param.SCREEN_CLASS, screenClassOverride ?: activity.javaClass.simpleName)
        logEvent(Event.SCREEN_VIEW, params)
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
        const val SELECT_ITEM = "select_item"
    }

    object Param {
        const val ITEM_NAME = "item_name"
        const val SCREEN_CLASS = "screen_class"
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        /** The one instance of the process; it needs no context here. */
        internal val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
