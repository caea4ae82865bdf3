/*
 * Groups twelve report flags as unverified and verified pairs for six kinds: positive, negative,
 * manual exposure, received automatic exposure, symptoms and vaccination.
 */
package app.status.cache

data class StatusInfo(val hasReportedPositiveUnverified: Boolean, val hasReportedPositiveVerified: Boolean,

                      val hasReportedNegativeUnverified: Boolean, val hasReportedNegativeVerified: Boolean,

                      val hasReportedExposureManualUnverified: Boolean, val hasReportedExposureManualVerified: Boolean,

                      val hasReceivedExposureAutoUnverified: Boolean, val hasReceivedExposureAutoVerified: Boolean,

                      val hasReportedSymptomsUnverified: Boolean, val hasReportedSymptomsVerified: Boolean,

                      val hasReportedVaccinationUnverified: Boolean, val hasReportedVaccinationVerified: Boolean)
