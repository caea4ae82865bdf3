/*
 * Orders status log items by receivedISO in ascending order, so the earliest received item sorts
 * first.
 */
package app.status.ui

class StatusLogItemTimeComparator : Comparator<StatusLogItemViewRepresentation> {
    override fun compare(
        oldStatusLogItem: StatusLogItemViewRepresentation,
        newStatusLogItem: StatusLogItemViewRepresentation
    ): Int {
        return compareValues(oldStatusLogItem.receivedISO, newStatusLogItem.receivedISO)
    }

}
