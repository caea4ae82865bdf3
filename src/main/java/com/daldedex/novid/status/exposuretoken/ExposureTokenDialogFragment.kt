/*
 * Shows a frameless, full-screen dialog where the user types an exposure token, copying every edit
 * into the view model's code. On each buttonState change, ExposureTokenButtonStateObserver
 * receives the form's widgets. startSubmitCollection reads that code, submits it through the view
 * model's repository, and observes the result with ExposureTokenObserver for as long as the
 * fragment's view lives. It shares a snackbar holder with that observer. The view model factory is
 * taken from NovidApplication, so the application context must be that class.
 */
package com.daldedex.novid.status.exposuretoken

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.status.exposuretoken.listeners.ExposureTokenButtonStateObserver
import app.status.exposuretoken.listeners.ExposureTokenObserver
import app.status.exposuretoken.listeners.ExposureTokenViewModel
import app.status.exposuretoken.listeners.NavigateUpClickListener
import app.status.exposuretoken.listeners.SubmitFlow
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref

class ExposureTokenDialogFragment : DialogFragment() {

    /**
     * The lookup is lazy, so the cast and the helper lookup run on first access, and that access
     * must come after the fragment is attached because requireContext throws before then.
     */
    val viewModel by viewModels<ExposureTokenViewModel> {
        (requireContext().applicationContext as NovidApplication).helper
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The transparent background lets the layout draw its own shape, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the statusBarColor below take effect.
            window?.apply {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = requireContext().getColor(R.color.semi_opaque)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog created after it, which is why it sits in onCreate before
        // onCreateDialog runs.
        setStyle(STYLE_NO_FRAME, R.style.AppTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exposure_token_popup, container, false)
    }

    @SuppressLint("WrongConstant")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Panel: Widgets */

        val sectionTitle = view.findViewById<AppCompatTextView>(R.id.sectionTitle)
        val title = view.findViewById<AppCompatTextView>(R.id.title)
        val textDescription = view.findViewById<AppCompatTextView>(R.id.textDescription)
        val primaryButton = view.findViewById<MaterialButton>(R.id.buttonPrimary)
        val errorPrimaryButton = view.findViewById<MaterialButton>(R.id.buttonSecondary)
        val editTextCard = view.findViewById<CardView>(R.id.editTextCard)
        val editText = view.findViewById<EditText>(R.id.editText)
        val editSubmitButton = view.findViewById<MaterialButton>(R.id.editTextSubmit)
        val popupImage = view.findViewById<AppCompatImageView>(R.id.closeButton)
        val resultsContainer = view.findViewById<View>(R.id.popupImageContainer)

        /* Panel: Widget Configuration */

        resultsContainer.visibility = View.GONE

        // These widgets are reached with safe calls and are skipped if the layout lacks their ids,
        // whereas resultsContainer and editText are dereferenced directly and would throw.
        sectionTitle?.text = (getString(R.string.exposure_token_form_header))
        title?.text = (getString(R.string.exposure_token_form_subheader))
        textDescription?.text = HtmlCompat.fromHtml(
                getString(R.string.exposure_token_form_description), HtmlCompat.FROM_HTML_MODE_COMPACT)

        // Both action buttons start hidden, so the form opens with only the text field and its
        // submit button.
        primaryButton?.visibility = View.GONE
        errorPrimaryButton?.visibility = View.GONE

        popupImage?.setOnClickListener(NavigateUpClickListener(this))

        /* Panel: Observers */

        viewModel.buttonState.observe(viewLifecycleOwner, ExposureTokenButtonStateObserver(
                editSubmitButton,
                this,
                editText,
                view,
                textDescription,
                primaryButton,
                editTextCard,
                popupImage,
                title,
                resultsContainer
        ))

        /* Panel Listeners */

        editText.addTextChangedListener(object : TextWatcher {
            // Every edit is pushed, including an emptied field, so the code read by
            // startSubmitCollection always matches the text box.
            override fun afterTextChanged(s: Editable?) {
                viewModel.code.value = s.toString()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    companion object {
        /**
         * Each call starts a fresh submission and attaches a new observer, so calling it twice
         * submits twice.
         */
        @JvmStatic
        fun startSubmitCollection(
                rootView: View,
                fragment: ExposureTokenDialogFragment,
                descriptionText: AppCompatTextView,
                primaryButton: MaterialButton,
                cardView: CardView,
                iconView: AppCompatImageView,
                subheaderText: AppCompatTextView,
                successView: View
        ) {
            // Shared with the observer, which may replace the snackbar while the submission runs
            val configSnackbar = Ref.ObjectRef<Snackbar>()

            // The snackbar is only created here, with no timeout, and never shown; showing and
            // dismissing it are left to ExposureTokenObserver through the shared holder.
            configSnackbar.element = Snackbar.make(
                    rootView,
                    rootView.resources.getText(R.string.popup_button_submitting),
                    Snackbar.LENGTH_INDEFINITE
            )

            val viewModel = fragment.viewModel
            // A code that was never set is submitted as an empty string.
            val submission = viewModel.repository.submitToken(viewModel.code.value ?: "")
            // The flow is collected in the view model scope's context, and the LiveData is
            // observed with the view's lifecycle, so results stop arriving once the dialog's view
            // is destroyed.
            SubmitFlow(submission, viewModel).asLiveData(viewModel.viewModelScope.coroutineContext).observe(
                    fragment.viewLifecycleOwner,
                    ExposureTokenObserver(
                            fragment,
                            rootView,
                            configSnackbar,
                            descriptionText,
                            primaryButton,
                            cardView,
                            iconView,
                            subheaderText,
                            successView
                    )
            )
        }

        const val initialIndex: Int = 0
    }
}
