package app.analytics

/**
 * Result of one backend call, or of a cached copy of one (fromCache). A failed call carries no
 * data and an error holding the HTTP code, or no code when the request never got an answer.
 */
data class NovidResponse<T>(
    val data: T? = null,
    val fromCache: Boolean = false,
    val error: NovidError? = null,
) {
    val isSuccess: Boolean
        get() = error == null

    data class NovidError(
        val message: String,
        val code: Int?,
        val exception: Throwable?,
    )
}
