/*
 * Shows a full-screen dialog about permission and consent problems. Its ErrorDialogViewModel is
 * kept in the fragment's own ViewModelStore. The optional SHOW_AS_INFO_PAGE argument sets the page
 * type, and without it the dialog cannot be cancelled. Permission states move one way:
 * refreshPermissions and onRequestPermissionsResult push permission-to-granted pairs into the view
 * model, and ErrorPageObserver renders dialogPageState into the views looked up in onViewCreated.
 */
package com.daldedex.novid.error

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.daldedex.novid.R
import com.google.android.material.button.MaterialButton
import app.audio.AppPermissions
import app.error.dialog.DismissKeyListener
import app.error.dialog.DialogPageType
import app.error.dialog.ErrorDialogViewModel
import app.error.dialog.ErrorDialogViewModelFactory
import app.error.dialog.ErrorPageObserver

class ErrorDialogFragment : DialogFragment() {

	/**
	 * This is first read in onCreate through refreshPermissions, so requireContext in the factory
	 * runs after the fragment is attached. A SHOW_AS_INFO_PAGE value must exactly match a
	 * DialogPageType constant name, or valueOf throws IllegalArgumentException. If the argument is
	 * absent, pageType is null.
	 */
	val viewModel: ErrorDialogViewModel by createViewModelLazy(
		ErrorDialogViewModel::class,
		ViewModelStoreProvider(FragmentProvider(this))
	) {
		val pageType = arguments?.getString("SHOW_AS_INFO_PAGE")?.let {
			DialogPageType.valueOf(it)
		}
		ErrorDialogViewModelFactory(
			requireContext(),
			pageType,
		)
	}

	private class FragmentProvider(private val fragment: Fragment) :
		() -> Fragment {
		override fun invoke(): Fragment {
			return fragment
		}
	}

	private class ViewModelStoreProvider(private val provider: () -> ViewModelStoreOwner) :
		() -> ViewModelStore {
		override fun invoke(): ViewModelStore {
			return provider.invoke().viewModelStore
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)

		// The window background is cleared so that only the inflated layout is drawn.
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor to have any effect.
		dialog.window?.apply {
			setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
			addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			statusBarColor = ContextCompat.getColor(requireContext(), R.color.semi_opaque)
		}

		// Without a page type the dialog must not be dismissed by the user
		if (viewModel.pageType == null) {
			dialog.apply {
				setCancelable(false)
				setCanceledOnTouchOutside(false)
				setOnKeyListener(DismissKeyListener.INSTANCE)
			}
		}
		return dialog
	}

	/**
	 * Builds one name-to-granted pair for each entry of AppPermissions.permissions, creating a new
	 * AppPermissions for each check, and passes the whole list to the view model.
	 */
	fun refreshPermissions() {
		val statePairs =
			AppPermissions.permissions.map { it to AppPermissions(requireContext()).isGranted(it) }
		viewModel.setPermissionStates(statePairs)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_FRAME, R.style.AppTheme)
		refreshPermissions()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_info_popup_error, container, false)
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)

		// Only request codes 52198 and 52199 are handled, and any other result is ignored. Code
		// 52198 also records consent in the dialog repository, while 52199 only updates permission
		// states.
		when (requestCode) {
			52198 -> {
				// If grantResults is empty, as when a request is interrupted, the result is
				// left unhandled.
				if (grantResults.isEmpty()) return
				if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
					viewModel.dialogRepository.setConsent(true)

					viewModel.setPermissionStates(permissions.map { it to (true) })
				} else {
					// shouldShowRequestPermissionRationale returns false for a permission the user
					// chose never to be asked about again. All requested permissions are marked
					// false here only when every one of them still returns true, whatever their
					// own grant results; otherwise the settings page opens.
					if (permissions.all { shouldShowRequestPermissionRationale(it) }) {
						viewModel.dialogRepository.setConsent(false)
						viewModel.setPermissionStates(permissions.map { it to (false) })
					} else {
						// Permanently denied: send the user to the app's settings page
						viewModel.dialogRepository.setConsent(false)
						// Opens this app's details page in system settings as a new task, and
						// assigning flags replaces any flags set earlier. No permission state is
						// pushed here; onResume reads the states again when the user comes back.
						Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.parse("package:${requireContext().packageName}")
						).apply {
							addCategory(Intent.CATEGORY_DEFAULT)
							flags = Intent.FLAG_ACTIVITY_NEW_TASK
						}.also { startActivity(it) }
					}
				}
			}

			// Makes the same decisions as 52198, but leaves consent in the dialog repository
			// unchanged.
			52199 -> {
				if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
					viewModel.setPermissionStates(permissions.map { it to (true) })
				} else {
					if (permissions.all { shouldShowRequestPermissionRationale(it) }) {
						viewModel.setPermissionStates(permissions.map { it to (false) })
					} else {
						Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							Uri.parse("package:${requireContext().packageName}")
						).apply {
							addCategory(Intent.CATEGORY_DEFAULT)
							flags = Intent.FLAG_ACTIVITY_NEW_TASK
						}.also { startActivity(it) }
					}
				}
			}
		}
	}

	/**
	 * Reads permissions again whenever the dialog returns to the foreground, for example after the
	 * settings page opened above is closed.
	 */
	override fun onResume() {
		super.onResume()
		refreshPermissions()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val sectionTitle: AppCompatTextView =
			view.findViewById(R.id.sectionTitle)
		val title: AppCompatTextView = view.findViewById(R.id.title)
		val textDescription: AppCompatTextView =
			view.findViewById(R.id.textDescription)
		val primaryButton: MaterialButton = view.findViewById(R.id.buttonPrimary)
		val secondaryButton: MaterialButton =
			view.findViewById(R.id.buttonSecondary)
		val primaryImage: AppCompatImageView =
			view.findViewById(R.id.primaryImage)
		val locationPermissionsBadge: View =
			view.findViewById(R.id.location_permissions_image)
		val microphonePermissionsBadge10: View =
			view.findViewById(R.id.microphone_permissions_10)
		val microphonePermissionsBadge11: View =
			view.findViewById(R.id.microphone_permissions_11)
		// The observer is bound to viewLifecycleOwner, so it stops receiving page states once this
		// view is destroyed, even though the fragment itself may live on.
		viewModel.dialogPageState.observe(viewLifecycleOwner, ErrorPageObserver(
			title,
			this@ErrorDialogFragment,
			sectionTitle,
			textDescription,
			primaryButton,
			secondaryButton,
			primaryImage,
			locationPermissionsBadge,
			microphonePermissionsBadge10,
			microphonePermissionsBadge11
		))
		refreshPermissions()
	}

	companion object {
		const val NO_FLAGS = 0
	}
}
