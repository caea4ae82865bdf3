/*
 * Holds two self-report flags: whether the user reported, and whether verified.
 */
package app.status.cache

data class ExposureSelfReportInfo(val hasSelfReported: Boolean, val isVerified: Boolean)
