/*
 * Holds a nullable time and velvaZo pair and serializes it to JSON through one Moshi adapter
 * shared by all instances.
 */
package com.daldedex.novid.local.velvazo

import app.sync.json.MoshiProvider
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VelvaZoJson(
    var time: String?,
    var velvaZo: String?
) {
    companion object {
        private val adapter = MoshiProvider.moshi.adapter(VelvaZoJson::class.java)
    }

    fun toJson(): String {
        return adapter.toJson(this)
    }

    /**
     * Logging an instance shows its JSON form.
     */
    override fun toString(): String {
        return toJson()
    }
}
