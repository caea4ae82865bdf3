/*
 * Link entry with title, url and id, all required non-null strings.
 */
package com.daldedex.novid.api.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteLinkJson(

    val title: String,

    val url: String,

    val id: String
    )
