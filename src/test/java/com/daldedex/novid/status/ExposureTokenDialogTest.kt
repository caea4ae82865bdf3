/*
 * Tests the exposure-code dialog reached from the status screen against the in-process Backend,
 * which decides whether a code is taken and why one is refused. setUp starts a fresh backend,
 * marks onboarding done with all three permissions, taps the status card and keeps the single
 * dialog fragment found under the nav host. submit types a code, taps submit, waits for the
 * snackbar answer and then lets it time out, so codes can be tried one after another. Success is
 * seen in the dialog itself, not in a snackbar, and storedFor confirms how many reports the
 * backend kept.
 */
package com.daldedex.novid.status

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.daldedex.novid.MainActivity
import com.daldedex.novid.R
import com.daldedex.novid.status.StatusTesting.idle
import com.daldedex.novid.status.StatusTesting.idleUntil
import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExposureTokenDialogTest {

    private lateinit var backend: Backend
    private lateinit var dialog: ExposureTokenDialogFragment

    @Before
    fun setUp() {
        backend = StatusTesting.startBackend()
        // Past onboarding with location, background location and microphone granted and location
        // switched on.
        StatusTesting.finishedOnboarding(*StatusTesting.allPermissions)
        val activity = StatusTesting.launch()
        StatusTesting.openStatus(activity).requireView().findViewById<View>(R.id.status_exposure_token).performClick()
        idle()
        assertEquals(R.id.navigation_exposure_token, StatusTesting.destination(activity))
        // single() fails the test if the nav host holds no such dialog or more than one.
        dialog = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.filterIsInstance<ExposureTokenDialogFragment>().single()
    }

    @After
    fun tearDown() = backend.stop()

    /** Types the code, taps submit and gives the text of the snackbar that answers. */
    private fun submit(code: String): String {
        val view = dialog.requireView()
        view.findViewById<EditText>(R.id.editText).setText(code)
        idle()
        view.findViewById<View>(R.id.editTextSubmit).performClick()
        var answer: String? = null
        // The snackbar first shows the submitting text; the loop waits for the text that replaces
        // it, giving up after StatusTesting.idleUntil's 200 tries of 25 ms.
        idleUntil {
            answer = snackbarText(dialog.dialog!!.window!!.decorView)
            answer != null && answer != dialog.getString(R.string.popup_button_submitting)
        }
        // The snackbar times out before the next code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        return answer!!
    }

    /**
     * Searches the dialog's window depth-first, children last to first, so the most recently added
     * snackbar text view is found before an older one.
     */
    private fun snackbarText(view: View): String? {
        if (view.id == com.google.android.material.R.id.snackbar_text) return (view as TextView).text.toString()
        if (view is ViewGroup) for (i in view.childCount - 1 downTo 0) snackbarText(view.getChildAt(i))?.let { return it }
        return null
    }

    @Test
    fun aWrongCodeIsRefusedAndAGoodOneIsTakenByTheBackend() {
        // This code is not known to the backend, which answers 404, shown as the invalid-code
        // error, and no report is counted.
        assertEquals(dialog.getString(R.string.verified_report_invalid_code_error), submit("CON-0000-0000"))
        assertEquals(0, backend.storedFor(StatusTesting.userId())["reports"])

        val view = dialog.requireView()
        // This code is taken: storedFor counts one report for the user afterwards.
        view.findViewById<EditText>(R.id.editText).setText("CON-3307-2218")
        idle()
        view.findViewById<View>(R.id.editTextSubmit).performClick()
        // The dialog switches to its success state, with the image shown and the code field
        // hidden.
        idleUntil { view.findViewById<TextView>(R.id.title).text == dialog.getString(R.string.exposure_token_success_subheader) }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.popupImageContainer).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.editTextCard).visibility)
        assertEquals(1, backend.storedFor(StatusTesting.userId())["reports"])

        // Done closes the dialog.
        val activity = dialog.requireActivity() as MainActivity
        view.findViewById<View>(R.id.buttonPrimary).performClick()
        idle()
        assertEquals(R.id.navigation_status, StatusTesting.destination(activity))
    }

    @Test
    fun codesMeantForAnotherPageAreSentThere() {
        // Each code is refused by Backend.report with its own reason: a code for a positive report
        // gives typeIsPositive, a community join code typeIsCommunity, and a code past its expiry
        // date expired, because expiry is checked before the report type.
        assertEquals(dialog.getString(R.string.exposure_token_wrong_page_error), submit("POS-4821-7730"))
        assertEquals(dialog.getString(R.string.exposure_token_community_error), submit("CAMPUS21"))
        assertEquals(dialog.getString(R.string.token_expired_error), submit("POS-0000-0001"))
        // None of the refused codes leads to a stored report.
        assertEquals(0, backend.storedFor(StatusTesting.userId())["reports"])
    }
}
