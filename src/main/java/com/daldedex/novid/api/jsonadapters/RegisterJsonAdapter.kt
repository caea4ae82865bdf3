/*
 * Moshi adapter between the flat RegisterJson and a nested JSON object. toJson puts device fields
 * under deviceInfo, OS fields under osInfo and app fields under appInfo, and leaves userId,
 * password and isDebugBuild at the top level. fromJson takes the object Moshi has already decoded
 * into a map and reads each field back out of the same groups.
 */
package com.daldedex.novid.api.jsonadapters

import com.daldedex.novid.api.data.RegisterJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class RegisterJsonAdapter {
    @FromJson fun fromJson(json: Map<String, Any?>): RegisterJson {
        val userId = json["userId"] as? String
        val password = json["password"] as? String
        // A missing group, a group that is not an object, or a value that is not a string each
        // give null here; deviceInfo {"brand": 5} yields deviceBrand null.
        val deviceBrand = (json["deviceInfo"] as? Map<*, *>)?.get("brand") as? String
        val deviceModel = (json["deviceInfo"] as? Map<*, *>)?.get("model") as? String
        val deviceDevice = (json["deviceInfo"] as? Map<*, *>)?.get("device") as? String
        val osName = (json["osInfo"] as? Map<*, *>)?.get("os") as? String
        val osVersion = (json["osInfo"] as? Map<*, *>)?.get("version") as? String
        val appVersion = (json["appInfo"] as? Map<*, *>)?.get("version") as? String
        val appCommit = (json["appInfo"] as? Map<*, *>)?.get("commit") as? String
        // Unlike the other fields, this is a hard cast, so a missing or non-boolean isDebugBuild
        // throws and the whole parse fails.
        val isDebugBuild = json["isDebugBuild"] as Boolean

        return RegisterJson(
            userId = userId,
            password = password,
            deviceBrand = deviceBrand,
            deviceModel = deviceModel,
            deviceDevice = deviceDevice,
            osName = osName,
            osVersion = osVersion,
            appVersion = appVersion,
            appCommit = appCommit,
            isDebugBuild = isDebugBuild,
        )
    }

    @ToJson fun toJson(registerJson: RegisterJson): Map<String, Any?> = mapOf(
        "userId" to registerJson.userId,
        "password" to registerJson.password,
        "deviceInfo" to mapOf(
            "brand" to registerJson.deviceBrand,
            "model" to registerJson.deviceModel,
            "device" to registerJson.deviceDevice,
        ),
        "osInfo" to mapOf(
            "os" to registerJson.osName,
            "version" to registerJson.osVersion,
        ),
        "appInfo" to mapOf(
            "version" to registerJson.appVersion,
            "commit" to registerJson.appCommit,
        ),
        "isDebugBuild" to registerJson.isDebugBuild,
    )
}
