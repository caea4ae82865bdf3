package app.report.popup

data class CanReportResponse(
    val response: Response?
) {
    /**
     * Either a boolean body, or an error with an optional code and cause.
     */
    sealed class Response {
        data class SuccessResponse(
            val body: Boolean
        ) : Response()

        data class ErrorResponse(
            val code: Int?,
            val message: String,
            val error: Exception?
        ) : Response()
    }
}
