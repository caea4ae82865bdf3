/*
 * Report body in which every field defaults to null except isDebugBuild. toString serializes it
 * with the adapter that the shared MoshiProvider Moshi returns for ReportJson.
 */
package com.daldedex.novid.api.data

import app.sync.json.MoshiProvider
import org.threeten.bp.OffsetDateTime

class ReportJson(

    val reportType: String? = null,

    val symptomatic: Boolean? = null,

    val timeAnySympStart: OffsetDateTime? = null,
    val timeRecovered: OffsetDateTime? = null,

    val confirmationCode: String? = null,

    val isDebugBuild: Boolean) {

    override fun toString(): String {
        return MoshiProvider.moshi.adapter(ReportJson::class.java).toJson(this)
    }

}
