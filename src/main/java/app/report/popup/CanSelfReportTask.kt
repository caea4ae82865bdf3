/*
 * Emits a pending response with no result first, then asks the view model's repository for a token
 * using the stored userId and password. It finishes with either a success flag, true when the
 * returned data is non-empty, or an error response built from the result's error.
 */
package app.report.popup

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<CanReportResponse>.canSelfReport(viewModel: PopupViewModel) {
        emit(CanReportResponse(null))
        val sharedPreferences = viewModel.sharedPreferences
        val repository = viewModel.repository
        val userId = sharedPreferences.getString("userId", "") ?: ""
        val password = sharedPreferences.getString("password", "") ?: ""
        val result = repository.getToken(userId, password)
        val data = result.data
        if (data != null) {
            emit(CanReportResponse(CanReportResponse.Response.SuccessResponse(data.isNotEmpty())))
            return
        }
        // When data is null, error may also be null; code and exception then become null and the
        // message falls back to a fixed text.
        val error = result.error
        emit(
            CanReportResponse(
                CanReportResponse.Response.ErrorResponse(
                    code = error?.code,
                    message = error?.message ?: "Unknown message",
                    error = error?.exception as? Exception
                )
            )
        )
    }
