/*
 * Outcomes of an exposure token submission, which ExposureTokenObserver maps to a snackbar or the
 * success view.
 */
package app.status.exposuretoken.listeners

enum class ExposureTokenState {
    LOADING,
    SUCCESS,
    EXPIRED,
    DOES_NOT_EXIST,
    FAIL_TYPEISCONTACT,
    FAIL_TYPEISPOSITIVE,
    FAIL_TYPEISCOMMUNITY,
    ALREADY_USED,
    GENERIC_SERVER_ERROR,
    NO_INTERNET,
    ERROR
}
