package app.refresh

class RefreshStatusButtonsMerge {
    /**
     * Returns Unit, so callers get nothing back from it.
     */
    operator fun invoke(restartEmission: Boolean) {
        // The message is built but not written anywhere
        "restart refresh emission exposures: $restartEmission"
    }
}
