package app.chart.scanstate

/**
 * Cases that user actions trigger
 */
enum class NetworkUserAction {
    /**
     * When the user requests a new scan (ie on app start, or by maximizing it).
     */
    UPDATE,

    /**
     * Play button hit after scan already running
     */
    PLAY,

    /**
     * Resume playing a paused scan
     */
    RESUME,

    /**
     * Pause button hit while playing a scan
     */
    PAUSE,

    /**
     * When the user manually changes the charts while playing/paused
     */
    NEXT,

    /**
     * When the user manually navigates to the previous chart while playing/paused
     */
    PREVIOUS,

    /**
     * For anything that shouldn't be acted on
     */
    NOOP
}
