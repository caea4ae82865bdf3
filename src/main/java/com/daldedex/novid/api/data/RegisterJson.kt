/*
 * Registration body whose device and OS fields default to values taken from android.os.Build, so a
 * caller must supply only isDebugBuild. toString renders it as JSON through the shared
 * MoshiProvider instance.
 */
package com.daldedex.novid.api.data

import android.os.Build
import app.sync.json.MoshiProvider

data class RegisterJson(
    var userId: String? = null,

    var password: String? = null,

    var deviceBrand: String? = Build.MANUFACTURER,
    var deviceDevice: String? = Build.DEVICE,
    var deviceModel: String? = Build.MODEL,
    var osName: String? = "Android",
    var osVersion: String? = Build.VERSION.SDK_INT.toString(),
    var appVersion: String? = "5.2.0",
    var appCommit: String? = "8ce9d",
    var isDebugBuild: Boolean) {

    override fun toString(): String {
        return MoshiProvider.moshi.adapter(RegisterJson::class.java).toJson(this)
    }

}
