/*
 * Holds the Android and iOS version strings, either of which may be null, and serializes itself to
 * JSON through the shared Moshi instance. toString returns that same JSON text.
 */
package com.daldedex.novid.api.data

import app.sync.json.MoshiProvider
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VersionJson(
    val android: String?,
    var ios: String?,
) {

    /**
     * Sert à convertir l'objet en JSON
     */
    fun toJson(): String {
        return MoshiProvider.moshi.adapter(VersionJson::class.java)
            .toJson(this)
    }

    override fun toString(): String {
        return toJson()
    }
}
