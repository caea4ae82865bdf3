package app.interactions.model

/**
 * Modes are declared in order from recording nothing to recording everything.
 */
enum class RecordingMode {
    /**
     * A recording mode where interactions are never recorded.
     */
    NEVER,

    /**
     * A recording mode where only interactions that are part of a critical encounter are recorded.
     */
    CRITICAL_ONLY,

    /**
     * A recording mode where all interactions are always recorded.
     */
    ALL
}
