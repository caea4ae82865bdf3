/*
 * Orders exposure representations by ascending time for sorting displayed exposures.
 */
package app.status.ui

class ExposureTimeComparator: Comparator<ExposureViewRepresentation> {
    override fun compare(o1: ExposureViewRepresentation, o2: ExposureViewRepresentation) =
            compareValues(o1.time, o2.time)
}
