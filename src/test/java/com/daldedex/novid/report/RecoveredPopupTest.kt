/*
 * Tests the recovery popup that the status screen opens after a self-report. A user who reported
 * eight days ago can report recovery through a confirmation, a date and a time, and one who
 * reported two days ago is shown how long to wait and is blocked. Each test starts StatusTesting's
 * backend and marks onboarding finished with all permissions. openPopup submits a real report to
 * the backend, backdates the self-report time in the prefs, and builds the popup from the intent
 * the status screen fires.
 */
package com.daldedex.novid.report

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import app.status.cache.ExposuresRepository
import backend.Backend
import com.daldedex.novid.R
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.status.StatusTesting
import com.daldedex.novid.status.StatusTesting.idle
import com.daldedex.novid.status.StatusTesting.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.OffsetDateTime

@RunWith(RobolectricTestRunner::class)
class RecoveredPopupTest {

    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = StatusTesting.startBackend()
        StatusTesting.finishedOnboarding(*StatusTesting.allPermissions)
    }

    @After
    fun tearDown() = backend.stop()

    /** A user who self-reported [daysAgo] days ago opens the popup from the status screen. */
    private fun openPopup(daysAgo: Long): PopupRecoveredActivity {
        // The first report, so the backend's count for this user starts at 1.
        assertEquals(200, StatusTesting.submit(ReportJson("positive", false, isDebugBuild = true)))
        // These prefs make the status screen treat the user as having self-reported daysAgo days
        // ago, so its button opens the recovery popup.
        StatusTesting.prefs().edit().putBoolean("submittedSelfReportUi", true)
            .putString("submittedSelfReportUiDateTime", OffsetDateTime.now().minusDays(daysAgo).toString()).apply()
        val main = StatusTesting.launch()
        StatusTesting.openStatus(main).requireView().findViewById<View>(R.id.status_self_report).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PopupRecoveredActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PopupRecoveredActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun aWeekAfterTheSelfReportTheRecoveryIsReported() {
        val popup = openPopup(8)
        // The typed confirmation followed by submit moves the popup on to the date step.
        popup.editText!!.setText("YES")
        popup.submitButton!!.performClick()
        popup.datePickerButton!!.performClick()
        val day = OffsetDateTime.now().minusDays(1)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog counts months from zero, hence the minus one.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        popup.submitButton!!.performClick()

        idleUntil { popup.descriptionView!!.text.toString() == popup.getString(R.string.popup_recovered_success_details) }
        // The count is 2: the first report plus the recovery.
        assertEquals(2, backend.storedFor(StatusTesting.userId())["reports"])
        // Once the recovery is stored, the repository clears hasSelfReported, which may take a
        // moment.
        idleUntil { !ExposuresRepository.getInstance(popup).selfReportInfoState.value.hasSelfReported }
    }

    @Test
    fun tooSoonAfterTheSelfReportTheUserIsToldToWait() {
        val popup = openPopup(2)
        assertEquals(View.VISIBLE, popup.tooEarlyText!!.visibility)
        // After 2 days the popup asks for 5 more, which fits a seven-day wait that the eight-day
        // case clears.
        assertEquals("You can report your recovery in 5 days.", popup.tooEarlyText!!.text.toString())
        // Submitting too early only shows a toast: the user stays self-reported and the backend's
        // count stays at 1.
        popup.submitButton!!.performClick()
        assertEquals(popup.getString(R.string.popup_too_early_error_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(ExposuresRepository.getInstance(popup).selfReportInfoState.value.hasSelfReported)
        assertEquals(1, backend.storedFor(StatusTesting.userId())["reports"])
    }
}
