package app.report.popup

// Popup model enum
enum class ReportState {
    /**
     * Emitted first, before the request is sent.
     */
    LOADING,
    /**
     * Used for any server response, including error codes.
     */
    FINISHED,
    /**
     * Used for any exception during submission, not only connectivity failures.
     */
    NO_INTERNET
}
