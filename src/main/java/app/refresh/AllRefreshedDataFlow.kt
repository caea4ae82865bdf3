/*
 * Pairs the two update flags unchanged, contacts first, network graph second.
 */
package app.refresh

class AllRefreshedDataFlow {
    operator fun invoke(
        contactsUpdated: Boolean,
        networkGraphUpdated: Boolean
    ): Pair<Boolean, Boolean> = Pair(
        contactsUpdated,
        networkGraphUpdated
    )
}
