/*
 * Shared shape for JSON items carrying a title and url.
 */
package com.daldedex.novid.communities.data.values

interface LinkedJson {
    val title: String
    val url: String
}
