/*
 * Turns ExposureTokenState changes into view updates for the exposure token dialog. SUCCESS swaps
 * the entry card and icon for the success view and repurposes the primary button. Every other
 * state shows a snackbar with its own message. The snackbar holder is shared by reference with the
 * caller, and each snackbar shown here is stored in it, so SUCCESS can dismiss whichever one is
 * current. On every change, whatever the state, the soft keyboard is hidden first.
 */
package app.status.exposuretoken.listeners

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.daldedex.novid.R
import com.daldedex.novid.status.exposuretoken.ExposureTokenDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref

/**
 * The nullable views are updated only when present, while iconView and successView are always
 * changed on success. SUCCESS calls dismiss on the held snackbar, so the holder must already
 * contain one. That is the case once LOADING or any error state has been observed.
 */
class ExposureTokenObserver(
    private val fragment: ExposureTokenDialogFragment,
    private val rootView: View,
    private val snackBarHolder: Ref.ObjectRef<Snackbar>,
    private val descriptionText: AppCompatTextView?,
    private val primaryButton: MaterialButton?,
    private val cardView: CardView?,
    private val iconView: AppCompatImageView,
    private val subheaderText: AppCompatTextView?,
    private val successView: View
) : Observer<ExposureTokenState> {
    override fun onChanged(state: ExposureTokenState?) {
        // Error snackbar duration in milliseconds
        val snackbarLongLength = 5000

        // Expects the fragment to be attached, since the cast to a non-null InputMethodManager
        // needs a non-null activity.
        val imm =
            fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Runs for every state, LOADING included, before any snackbar or view change.
        imm.hideSoftInputFromWindow(rootView.windowToken, 0)

        when (state) {
            ExposureTokenState.SUCCESS -> {
                // Removes the current snackbar, which would otherwise persist. For example, the
                // indefinite submitting message from LOADING stays until something dismisses it.
                snackBarHolder.element.dismiss()

                this.descriptionText?.text =
                    fragment.getString(R.string.exposure_token_success_description)

                this.primaryButton?.let {
                    it.visibility = View.VISIBLE
                    it.text = fragment.getString(R.string.exposure_token_success_primary_button)
                    // After success the primary button navigates up through
                    // NavigateUpSafeClickListener instead of submitting.
                    it.setOnClickListener(NavigateUpSafeClickListener(fragment))
                }

                // Hides the token entry card and icon so that only the success text and
                // successView remain.
                this.cardView?.visibility = View.GONE
                this.iconView.visibility = View.GONE
                this.subheaderText?.text =
                    fragment.getString(R.string.exposure_token_success_subheader)
                this.successView.visibility = View.VISIBLE
            }
            ExposureTokenState.LOADING -> {
                // LENGTH_INDEFINITE keeps this shown until it is dismissed or replaced. It is
                // stored in the holder so that SUCCESS can dismiss it.
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.popup_button_submitting,
                    Snackbar.LENGTH_INDEFINITE
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.EXPIRED -> {
                val snackbar =
                    Snackbar.make(rootView, R.string.token_expired_error, snackbarLongLength)

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.DOES_NOT_EXIST -> {
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.verified_report_invalid_code_error,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.FAIL_TYPEISCONTACT -> {
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.verified_report_wrong_page_error,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.FAIL_TYPEISPOSITIVE -> {
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.exposure_token_wrong_page_error,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.FAIL_TYPEISCOMMUNITY -> {
                val snackbar = Snackbar.make(
                    rootView, R.string.exposure_token_community_error,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.ALREADY_USED -> {
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.verified_report_already_used_error,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.GENERIC_SERVER_ERROR -> {
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.popup_self_report_server_error_generic,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            ExposureTokenState.NO_INTERNET -> {
                val snackbar = Snackbar.make(
                    rootView,
                    R.string.verified_report_bad_connection,
                    snackbarLongLength
                )

                snackBarHolder.element = snackbar
                snackbar.show()
            }
            else -> {
                val snackbar =
                    Snackbar.make(rootView, R.string.verified_report_generic_error, snackbarLongLength)

                snackBarHolder.element = snackbar
                snackbar.show()
            }
        }
    }
}
