/*
 * Tests the self-report popup that the status screen opens, which depends on how long ago the user
 * registered. openPopup backdates the registration time in the prefs, launches MainActivity,
 * clicks the self-report tile and builds the popup from the intent that click fires. pickDate
 * drives the date dialog and then the time dialog that follows it. The cases are a symptomatic
 * self-report whose onset time lands in the prefs, a user too new to report, and an official
 * result code that the backend rejects or accepts before a verified report is stored.
 */
package com.daldedex.novid.report

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.status.cache.ExposuresRepository
import backend.Backend
import com.daldedex.novid.R
import com.daldedex.novid.status.StatusTesting
import com.daldedex.novid.status.StatusTesting.idle
import com.daldedex.novid.status.StatusTesting.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SelfReportPopupTest {

    private lateinit var backend: Backend

    @Before
    fun setUp() {
        backend = StatusTesting.startBackend()
        StatusTesting.finishedOnboarding(*StatusTesting.allPermissions)
    }

    @After
    fun tearDown() = backend.stop()

    /** The user registered [daysAgo] days ago opens the popup from the status screen. */
    private fun openPopup(daysAgo: Long): PopupSelfReportActivity {
        // The popup works out its waiting period from this registration time.
        StatusTesting.prefs().edit().putString("userIdRegisteredDateTime", OffsetDateTime.now().minusDays(daysAgo).toString()).apply()
        val main = StatusTesting.launch()
        StatusTesting.openStatus(main).requireView().findViewById<View>(R.id.status_self_report).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PopupSelfReportActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PopupSelfReportActivity::class.java, intent).setup().get().also { idle() }
    }

    /** Picks yesterday, 9:30, in the date and time dialogs the date button opens. */
    private fun pickDate(button: View) {
        button.performClick()
        val day = OffsetDateTime.now().minusDays(1)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog counts months from zero, hence the minus one.
            updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(9, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        idle()
    }

    @Test
    fun aUserRegisteredEightDaysAgoReportsSymptomsWithTheirOnsetDate() {
        val popup = openPopup(8)
        // The select button is enabled only after the popup's own background check, so the test
        // waits for it.
        idleUntil { popup.selectSelfReportButton!!.isEnabled }
        popup.selectSelfReportButton!!.performClick()
        popup.editText!!.setText("yes")
        popup.submitButton!!.performClick()
        popup.symptomaticButton!!.performClick()
        pickDate(popup.datePickerButton!!)
        // The confirmation, the symptomatic choice and the onset date are each taken in turn, and
        // this last submit sends the report.
        popup.submitButton!!.performClick()

        idleUntil { popup.titleText!!.text == popup.getString(R.string.popup_success_header) }
        assertEquals(popup.getString(R.string.popup_self_report_success_details), popup.descriptionText!!.text.toString())
        assertEquals(1, backend.storedFor(StatusTesting.userId())["reports"])
        idleUntil { ExposuresRepository.getInstance(popup).selfReportInfoState.value.hasSelfReported }
        // The onset is stored in the prefs as a string. Comparing local date-times checks
        // yesterday at 9:30 while ignoring the offset.
        val onset = OffsetDateTime.parse(StatusTesting.prefs().getString("positiveSymptomsDateTime", null))
        assertEquals(OffsetDateTime.now().minusDays(1).toLocalDate().atTime(9, 30), onset.toLocalDateTime())
    }

    @Test
    fun aUserRegisteredYesterdayIsToldToWait() {
        val popup = openPopup(1)
        idleUntil { popup.tooEarlyText!!.visibility == View.VISIBLE }
        // Registered 1 day ago with 6 days left, which fits the seven-day wait that the eight-day
        // case clears.
        assertEquals("You can self-report in 6 days.", popup.tooEarlyText!!.text.toString())
        // An extra idle lets any late enabling happen before the test checks that the button
        // stayed disabled.
        idle()
        assertFalse(popup.selectSelfReportButton!!.isEnabled)
        // The backend holds 0 reports, not null, for this kind.
        assertEquals(0, backend.storedFor(StatusTesting.userId())["reports"])
    }

    @Test
    fun anOfficialResultCodeIsCheckedByTheBackend() {
        val popup = openPopup(8)
        popup.officialResultsButton!!.performClick()
        popup.notSymptomaticButton!!.performClick()
        popup.submitButton!!.performClick()
        // On the official-results path, submit moves to code entry, shown by the placeholder hint.
        assertEquals(popup.getString(R.string.popup_enter_code_placeholder), popup.editText!!.hint.toString())

        // The backend rejects this code: a toast appears and no report is stored.
        popup.editText!!.setText("POS-9999-9999")
        popup.submitButton!!.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(popup.getString(R.string.verified_report_invalid_code_error), ShadowToast.getTextOfLatestToast())
        assertEquals(0, backend.storedFor(StatusTesting.userId())["reports"])

        // The backend accepts this code. The report is stored and the repository marks the user as
        // verified.
        popup.editText!!.setText("POS-4821-7730")
        popup.submitButton!!.performClick()
        idleUntil { popup.titleText!!.text == popup.getString(R.string.popup_success_header) }
        assertEquals(1, backend.storedFor(StatusTesting.userId())["reports"])
        idleUntil { ExposuresRepository.getInstance(popup).selfReportInfoState.value.isVerified }
    }
}
