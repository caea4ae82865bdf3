/*
 * Maps string keys to lists of ints with an update epoch; toJson serializes it through the shared
 * Moshi instance.
 */
package com.daldedex.novid.api.data

import app.sync.json.MoshiProvider
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BluetoothCalibrationDataJson(
    val updatedEpoch: Long,
    val data: Map<String, List<Int>>
) {
    fun toJson(): String = MoshiProvider.moshi.adapter(BluetoothCalibrationDataJson::class.java).toJson(this)
}
