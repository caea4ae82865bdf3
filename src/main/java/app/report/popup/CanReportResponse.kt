/*
 * Wraps an optional result: either a success with a Boolean body, or an error with optional code,
 * message and exception.
 */
package app.report.popup

data class CanReportResponse(
    @JvmField val response: Response?
) {
    sealed class Response {
        data class SuccessResponse(
            @JvmField val body: Boolean
        ) : Response()

        data class ErrorResponse(
            @JvmField val code: Int?,
            @JvmField val message: String,
            @JvmField val error: Exception?
        ) : Response()
    }
}
