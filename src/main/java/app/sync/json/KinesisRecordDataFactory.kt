/*
 * Moshi factory for KinesisRecordDataJson, whose payload is JSON of the type argument carried as a
 * Base64 string under Data. Writing serializes the payload compactly with the delegate and encodes
 * it. Reading decodes the string, parses it with the delegate and requires both Data and
 * PartitionKey.
 */
package app.sync.json

import android.util.Base64
import com.daldedex.novid.api.data.KinesisRecordDataJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class KinesisRecordDataFactory() : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? =
        when {
            // Assumes the requested type is parameterized; its first type argument picks the
            // delegate adapter.
            Types.getRawType(type) == KinesisRecordDataJson::class.java -> KinesisRecordAdapter(moshi.adapter<Any>((type as ParameterizedType).actualTypeArguments.first()))
            else -> null
        }

    internal inner class KinesisRecordAdapter<T : Any>(private val delegate: JsonAdapter<T>) : JsonAdapter<KinesisRecordDataJson<T>>() {

        override fun fromJson(reader: JsonReader) : KinesisRecordDataJson<T>? {
            var dataString: String? = null
            var partitionKey: String? = null

            return reader.run {
                beginObject()
                while (hasNext()) {
                    when (nextName()) {
                        "Data" -> dataString = nextString()
                        "PartitionKey" -> partitionKey = nextString()
                    }
                }
                endObject()

                // Decoded bytes become text with the platform default charset before the delegate
                // parses them; a missing Data leaves the payload null.
                val dataObject = dataString?.let { delegate.fromJson(String(Base64.decode(it, Base64.DEFAULT))) }

                // A null result from the delegate also counts as missing.
                if (dataObject == null || partitionKey == null) {
                    throw JsonDataException("Missing required field")
                }
                KinesisRecordDataJson(
                    data = dataObject,
                    partitionKey = partitionKey
                )
            }
        }

        override fun toJson(writer: JsonWriter, value: KinesisRecordDataJson<T>?) {
            value?.run {
                // Setting indent here changes the caller's writer, so later output through it is
                // also compact.
                writer.indent = ""
                writer.beginObject()
                writer.name("PartitionKey").value(partitionKey)
                // The payload is serialized on its own, compactly, and sent Base64-encoded.
                writer.name("Data").value(Base64.encodeToString(delegate.indent("").toJson(data).toByteArray(), Base64.NO_WRAP))
                writer.endObject()
            }
        }
    }
}
