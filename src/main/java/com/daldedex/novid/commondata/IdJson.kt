/*
 * Declares a contract for JSON-mapped types that expose a string id.
 */
package com.daldedex.novid.commondata

interface IdJson {

    val id: String
}
