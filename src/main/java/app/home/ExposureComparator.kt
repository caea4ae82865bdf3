/*
 * Orders exposure view items by ascending time, for sorting exposure arrays.
 */
package app.home

import app.status.ui.ExposureViewRepresentation

class ExposureComparator(): Comparator<ExposureViewRepresentation> {

    override fun compare(left: ExposureViewRepresentation, right: ExposureViewRepresentation): Int {
        return compareValues(left.time, right.time)
    }
}
