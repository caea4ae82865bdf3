/*
 * Backs a self-report popup. The init block reads encrypted preferences to decide whether
 * self-reporting is open, which happens PREV_REG_TIME minutes after a recovery or registration
 * timestamp, and how many minutes are left. It also reads whether a report was already submitted.
 * submitPositiveCoronaToServer builds a report body from symptomsDateTime, posts it with the
 * stored credentials and streams progress as LiveData. On success it records the submission in
 * preferences and in the exposures repository. The init fields are set on the calling thread,
 * while the submit flow runs on Dispatchers.IO and therefore posts its LiveData updates.
 */
package app.report.popup

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.audio.DeviceUtils
import app.status.cache.ExposuresRepository
import app.analytics.NovidApi
import app.sync.json.MoshiProvider
import com.daldedex.novid.BuildConfig
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.report.ReportResponseErrorJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime

class PopupViewModel(application: Application) :
    AndroidViewModel(application) {
    @JvmField
    var isSubmitting = false
    /**
     * Also read by canSelfReport through this property.
     */
    val repository: NovidApi = NovidApi.instance
    val exposuresRepository: ExposuresRepository
    /**
     * Holds userId, password and the submission and timestamp keys read and written below.
     */
    val sharedPreferences: SharedPreferences
    private val confirmationText: String
    val selfReportSubmitted = MutableLiveData<Boolean>()
    @JvmField
    val selfReportEnabled = MutableLiveData<Boolean>()
    @JvmField
    val canSelfReport = MutableLiveData<Boolean>()
    @JvmField
    val popupVisible = MutableLiveData<Boolean>()
    /**
     * Minutes until self-reporting opens, or 0 once the waiting period has passed; it is set only
     * in init.
     */
    val minutesLeft = MutableLiveData<Long>()

    /**
     * Built in init from canSelfReport and selfReportEnabled.
     */
    val selfReportState: PairMediator<Boolean, Boolean>
    /**
     * Snapshot of "submittedSelfReportUi" at construction; a later submission does not change it.
     */
    val hasSubmittedSelfReportUi: Boolean
    @JvmField
    val symptomsDateTime: MutableLiveData<OffsetDateTime?>

    /**
     * Emits LOADING, then FINISHED with the HTTP code. A failed response is followed by a second
     * FINISHED carrying parsed details. Any exception inside the outer try, including from the
     * preference writes, yields NO_INTERNET instead.
     */
    fun submitPositiveCoronaToServer(secretMessage: String?): LiveData<SelfReportResponse> {
        // Captured at call time and stored as the submission time on success.
        val dateTime = OffsetDateTime.now()
        // Read once before the flow starts, so the body uses the value at call time.
        val dt = symptomsDateTime.value
        // The flow starts when the returned LiveData gets an active observer and runs on
        // Dispatchers.IO within viewModelScope.
        return flow<SelfReportResponse> {
            emit(SelfReportResponse(ReportState.LOADING))
            val userId = sharedPreferences.getString("userId", "") ?: ""
            // The second argument is true only when a symptoms date is present; the last one flags
            // debug builds.
            val body: ReportJson = if (dt == null) {
                ReportJson(
                    "positive",
                    false,
                    null,
                    null,
                    secretMessage,
                    BuildConfig.DEBUG
                )
            } else {
                ReportJson(
                    "positive",
                    true,
                    dt,
                    null,
                    secretMessage,
                    BuildConfig.DEBUG
                )
            }
            try {
                val password = sharedPreferences.getString("password", "") ?: ""
                val response = repository.submitReport(
                    body,
                    userId,
                    password
                )
                // Emitted before the success check, so observers see FINISHED with the code even
                // for error responses.
                emit(SelfReportResponse(ReportState.FINISHED, response.raw().code()))
                if (response.isSuccessful) {
                    // Together with the next two writes, this records the report and clears the
                    // recovery state; init can no longer parse the cleared recovery time and falls
                    // back to the registration time.
                    DeviceUtils.putStringPref(
                        sharedPreferences,
                        "submittedSelfReportUiDateTime",
                        dateTime.toString()
                    )
                    DeviceUtils.putBooleanPref(sharedPreferences, "submittedSelfReportRecoveredServer", false)
                    DeviceUtils.putStringPref(sharedPreferences, "submittedSelfRecoverUiDateTime", "")
                    // Read again: the symptoms date may have changed while the request was running
                    val symptomsTime = symptomsDateTime.value
                    if (symptomsTime != null) {
                        DeviceUtils.putStringPref(
                            sharedPreferences,
                            "positiveSymptomsDateTime",
                            symptomsTime.toString()
                        )
                    } else {
                        // Without a symptoms date, the current time is stored as the positive
                        // symptoms date.
                        DeviceUtils.putStringPref(
                            sharedPreferences,
                            "positiveSymptomsDateTime",
                            OffsetDateTime.now().toString()
                        )
                    }
                    DeviceUtils.putBooleanPref(sharedPreferences, "submittedSelfReportServer", true)
                    // The second argument is true only for a non-null, non-blank secretMessage.
                    exposuresRepository.updateSelfReportInfo(
                        true,
                        secretMessage?.isNotBlank() ?: false
                    )
                    // postValue is used because this runs off the main thread, where setValue
                    // would throw.
                    selfReportSubmitted.postValue(true)
                } else {
                    try {
                        val errorBody = response.errorBody()
                        if (errorBody != null) {
                            val moshi = MoshiProvider.moshi
                            // fromJson may return null, in which case message and reasonCode are
                            // emitted as null.
                            val responseJson = moshi.adapter(
                                ReportResponseErrorJson::class.java
                            ).fromJson(errorBody.string())
                            emit(
                                SelfReportResponse(
                                    ReportState.FINISHED,
                                    response.raw().code(),
                                    responseJson?.message,
                                    responseJson?.reasonCode
                                )
                            )
                        } else {
                            emit(SelfReportResponse(ReportState.FINISHED, response.raw().code()))
                        }
                    } catch (e: Exception) {
                        // Reading or parsing the error body failed; the exception message is
                        // reported with the HTTP code.
                        emit(
                            SelfReportResponse(
                                ReportState.FINISHED, response.raw()
                                    .code(), e.message
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                emit(SelfReportResponse(ReportState.NO_INTERNET))
            }
        }.asLiveData(viewModelScope.coroutineContext + Dispatchers.IO)
    }

    fun getConfirmationText(): String {
        return confirmationText
    }

    init {
        // Shared repository instance, created on first use
        if (ExposuresRepository.INSTANCE == null) {
            ExposuresRepository.INSTANCE = ExposuresRepository(application.applicationContext)
        }
        exposuresRepository = ExposuresRepository.INSTANCE as ExposuresRepository
        sharedPreferences =
            (application.applicationContext as NovidApplication).encryptedPrefs
        confirmationText =
            application.getString(R.string.popup_confirmation_text_match)
        // Wired to canSelfReport and selfReportEnabled before either has a value.
        val state =
            PairMediator<Boolean, Boolean>(canSelfReport, selfReportEnabled)
        selfReportState = state
        val submitted = DeviceUtils.getBooleanPref(
            sharedPreferences,
            "submittedSelfReportUi",
            false
        )
        hasSubmittedSelfReportUi = submitted ?: false
        symptomsDateTime = MutableLiveData()
        var selfReportAvailable: OffsetDateTime
        // The waiting period starts at the recovery time, else the registration time, else now; a
        // missing key yields "NONE", which, like any malformed value, fails to parse.
        try {
            selfReportAvailable = OffsetDateTime.parse(
                sharedPreferences.getString(
                    "submittedSelfRecoverUiDateTime",
                    "NONE"
                )
            )
        } catch (e: Exception) {
            try {
                selfReportAvailable = OffsetDateTime.parse(
                    sharedPreferences.getString(
                        "userIdRegisteredDateTime",
                        "NONE"
                    )
                )
            } catch (ex: Exception) {
                // With no stored time, the full period remains: canSelfReport is false and
                // minutesLeft is PREV_REG_TIME.
                selfReportAvailable = OffsetDateTime.now()
            }
        }
        // QA builds always allow self-reporting, but minutesLeft is still computed below.
        if (BuildConfig.BUILD_TYPE == "qa") {
            canSelfReport.value = true
        } else {
            // For example, registration 3 days ago gives 4320 minutes, which is less than 10080,
            // so the value is false.
            canSelfReport.value =
                Duration.between(selfReportAvailable, OffsetDateTime.now()).toMinutes() >= PREV_REG_TIME
        }
        var nextAvailable = selfReportAvailable.plusMinutes(PREV_REG_TIME)
        val now = OffsetDateTime.now()
        if (now >= nextAvailable) {
            minutesLeft.value = 0L
        } else {
            // toMinutes truncates: 4320 minutes elapsed gives 5760, and 30 seconds left gives 0.
            minutesLeft.value = Duration.between(now, nextAvailable).toMinutes()
        }
        Log.i("PopupViewModel", "Mins left " + minutesLeft.value)
        // Reads the same key as hasSubmittedSelfReportUi; a successful submit then sets this
        // LiveData directly.
        selfReportSubmitted.value = DeviceUtils.getBooleanPref(
            sharedPreferences,
            "submittedSelfReportUi",
            false
        )
        symptomsDateTime.value = null
        popupVisible.value = false
    }

    companion object {
        /**
         * Waiting period in minutes, as used with plusMinutes and toMinutes; 10080 minutes is
         * seven days.
         */
        const val PREV_REG_TIME = 10080L
    }
}
