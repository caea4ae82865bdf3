/*
 * Describes the device OS for JSON, defaulting to Android and the running SDK level.
 */
package com.daldedex.novid.api.data

import android.os.Build
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class OSInfoJson(
    val os: String = "Android",
    val version: String = Build.VERSION.SDK_INT.toString(),
)
