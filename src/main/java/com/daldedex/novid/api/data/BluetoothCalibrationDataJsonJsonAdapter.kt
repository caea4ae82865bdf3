/*
 * Reads and writes BluetoothCalibrationDataJson with two required keys, "updatedEpoch" and "data".
 * Neither key has a default, so fromJson keeps plain nullable locals instead of a bit mask and
 * checks them after the object closes. A key given as JSON null fails at once through
 * unexpectedNull, and a key never seen fails through missingProperty. toJson writes both keys in a
 * fixed order.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types

class BluetoothCalibrationDataJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<BluetoothCalibrationDataJson>() {
    private val options: JsonReader.Options = JsonReader.Options.of("updatedEpoch", "data")

    private val updatedEpochAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "updatedEpoch")

    /**
     * List elements use the boxed Integer type because the type arguments of a parameterized List
     * cannot be primitive.
     */
    private val dataAdapter: JsonAdapter<Map<String, List<Int>>> = moshi.adapter(Types.newParameterizedType(
        Map::class.java, String::class.java, Types.newParameterizedType(List::class.java,
        Int::class.javaObjectType)), emptySet(), "data")

    override fun toString(): String = buildString(46) {
            append("GeneratedJsonAdapter(").append("BluetoothCalibrationDataJson").append(')') }

    override fun fromJson(reader: JsonReader): BluetoothCalibrationDataJson {
        var updatedEpoch: Long? = null
        var data_: Map<String, List<Int>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and the value lets unknown keys pass without failing
                    // the read.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value, so the last one wins.
                0 -> updatedEpoch = updatedEpochAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedEpoch",
                    "updatedEpoch", reader)
                1 -> data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
                    reader)
            }
        }
        reader.endObject()
        // Example: {"data":{}} with no updatedEpoch throws a missingProperty error before any
        // object is built.
        return BluetoothCalibrationDataJson(
            updatedEpoch = updatedEpoch ?: throw Util.missingProperty("updatedEpoch", "updatedEpoch",
                    reader),
            data = data_ ?: throw Util.missingProperty("data_", "data", reader)
        )
    }

    override fun toJson(writer: JsonWriter, bluetoothCalibrationDataJson: BluetoothCalibrationDataJson?) {
        if (bluetoothCalibrationDataJson == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("updatedEpoch")
        updatedEpochAdapter.toJson(writer, bluetoothCalibrationDataJson.updatedEpoch)
        writer.name("data")
        dataAdapter.toJson(writer, bluetoothCalibrationDataJson.data)
        writer.endObject()
    }
}
