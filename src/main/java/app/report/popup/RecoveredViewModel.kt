/*
 * Holds state for the recovered popup and sends the recovery report to the server. Stored
 * preferences seed the submitted flag and the minutes left of a seven-day wait after the self
 * report. canSubmit is derived from those minutes, and submitStatePair joins it with
 * serverSubmitted, which a text watcher sets. submitRecoveredCoronaToServer returns a cold flow
 * that emits LOADING first. It then emits FINISHED with the server code and any parsed error, or
 * NO_INTERNET when an exception is thrown. On success it also clears the self-report flags and
 * stores the recovery times.
 */
package app.report.popup

import android.app.Application
import android.content.SharedPreferences
import androidx.arch.core.util.Function
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.audio.DeviceUtils
import app.audio.DeviceUtils.putBooleanPref
import app.audio.DeviceUtils.putStringPref
import com.daldedex.novid.BuildConfig
import app.status.cache.ExposuresRepository
import app.analytics.NovidApi
import app.sync.json.MoshiProvider
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.report.ReportResponseErrorJson
import kotlinx.coroutines.flow.flow
import org.threeten.bp.Duration
import org.threeten.bp.OffsetDateTime

class RecoveredViewModel(context: Application) : AndroidViewModel(context) {
    private val reportRepository = NovidApi.instance
    /**
     * Creates the shared repository with the application context on first use and reuses it
     * afterwards.
     */
    private val exposuresRepository = run {
        if (ExposuresRepository.INSTANCE == null) {
            ExposuresRepository.INSTANCE = ExposuresRepository(context.applicationContext)
        }
        ExposuresRepository.INSTANCE!!
    }
    private val preferences: SharedPreferences =
        (context.applicationContext as NovidApplication).encryptedPrefs

    /**
     * The user must type this text to enable submitting; the watcher compares it ignoring case.
     */
    val confirmationText: String = context.getString(R.string.popup_confirmation_text_match)
    val submittedSelfRecoverUi: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField
    val submittedDateTime: MutableLiveData<OffsetDateTime> = MutableLiveData()
    val remainingMinutes: MutableLiveData<Long> = MutableLiveData()
    /**
     * Recomputed each time remainingMinutes changes.
     */
    @JvmField
    val canSubmit: LiveData<Boolean> = Transformations.map(remainingMinutes, ProductionOverrideFunction())
    @JvmField
    val serverSubmitted: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Starts from the current values of both sources and updates when either changes.
     */
    @JvmField
    val submitStatePair: PairMediator<Boolean, Boolean> = PairMediator(canSubmit, serverSubmitted)

    /**
     * Nothing runs until the flow is collected. The report's recovery time comes from
     * submittedDateTime, while the time parameter is only stored as the UI submission time.
     */
    fun submitRecoveredCoronaToServer(time: OffsetDateTime) = flow {
        emit(SelfReportResponse(ReportState.LOADING))
        try {
            // Missing userId or password preferences default to empty strings.
            val uid = preferences.getString("userId", "")
            val report = ReportJson(
                reportType = "negative",
                timeRecovered = submittedDateTime.value,
                isDebugBuild = BuildConfig.DEBUG
            )
            val password = preferences.getString("password", "")
            // A thrown network or parsing error falls to the outer catch and is reported as
            // NO_INTERNET.
            val response = reportRepository.submitReport(report, uid!!, password!!)
            if (response.isSuccessful) {
                // FINISHED is emitted before the local exposure and preference state is updated.
                emit(SelfReportResponse(ReportState.FINISHED, response.code()))
                exposuresRepository.apply {
                    updateSelfReportInfo(selfReported = false, verified = false)
                }
                preferences.apply {
                    putStringPref(
                        this,
                        "submittedSelfRecoverUiDateTime", time.toString()
                    )
                    // Marks the recovery as sent and clears the earlier self-report flag.
                    putBooleanPref(this, "submittedSelfReportRecoveredServer", true)
                    putBooleanPref(this, "submittedSelfReportServer", false)
                    putStringPref(this, "recoveredDateTime", "${submittedDateTime.value}")
                }
                // postValue hands the value to the main thread, so it works from whatever thread
                // collects the flow.
                submittedSelfRecoverUi.postValue(true)
            } else {
                try {
                    // With no error body, only the code is emitted. Otherwise the body is parsed
                    // as ReportResponseErrorJson to supply message and reasonCode.
                    response.errorBody()?.apply {
                        val errorMessage = MoshiProvider.moshi.adapter(ReportResponseErrorJson::class.java).fromJson(string())
                        emit(
                            SelfReportResponse(
                                ReportState.FINISHED,
                                response.code(),
                                errorMessage?.message,
                                errorMessage?.reasonCode
                            )
                        )
                    } ?: emit(SelfReportResponse(ReportState.FINISHED, response.code()))
                } catch (e: Exception) {
                    // a failure while reading the error body still finishes with the server's code
                    emit(SelfReportResponse(ReportState.FINISHED, response.code(), e.message))
                }
            }
        }
        catch (e: Exception) {
            // Any failure before or while handling a response is shown as the no-connection state.
            emit(SelfReportResponse(ReportState.NO_INTERNET))
        }
    }

    init {
        // Restores the submitted flag from preferences, false if unset.
        submittedSelfRecoverUi.value = DeviceUtils.getBooleanPref(preferences, "submittedSelfRecoverUi", false)
        // Example: a self report stored 5 days ago leaves 2 days, or 2880 minutes. With no stored
        // time the default is 8 days ago, which gives -1440 minutes, so submitting is allowed.
        val now = OffsetDateTime.now()
        // minutes left until seven days after the stored self report time
        remainingMinutes.value = Duration.between(
            now,
            OffsetDateTime.parse(
                preferences.getString(
                    "submittedSelfReportUiDateTime",
                    now.minusDays(8).toString()
                )
            ).plusDays(7)
        ).toMinutes()
    }

    // Submitting is allowed in QA builds or once no minutes remain
    class ProductionOverrideFunction : Function<Long, Boolean> {
        /**
         * Example: an input of -1 gives true, and 0 or more gives false. The input must not be
         * null.
         */
        override fun apply(input: Long?): Boolean {
            return "production".equals("qa") || input!! < 0
        }
    }
}
