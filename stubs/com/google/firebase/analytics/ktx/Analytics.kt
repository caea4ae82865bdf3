// Stand-in for the Firebase Analytics Kotlin extensions (com.google.firebase:firebase-analytics-ktx),
// which no registry serves here. `Firebase` itself comes from firebase-common 21.0.0 on the class
// path; this adds only `Firebase.analytics`, the process' recording FirebaseAnalytics.
@file:JvmName("AnalyticsKt")
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
