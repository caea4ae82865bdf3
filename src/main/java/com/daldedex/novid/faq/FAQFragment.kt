/*
 * Shows the FAQ list and logs the screen to Firebase Analytics on each resume. The view model
 * comes from a factory held by NovidApplication and is stored in this fragment's ViewModelStore.
 * Once the view exists, FaqListObserver receives faqsLiveData updates along with the fragment, the
 * requested topic and the scroll view.
 */
package com.daldedex.novid.faq

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.daldedex.novid.NovidApplication
import com.daldedex.novid.R
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import app.faq.FaqListObserver
import app.faq.FaqViewModel

class FAQFragment : Fragment() {

	@JvmField var analytics: FirebaseAnalytics? = null
	/**
	 * The factory is the application's helper, so the cast throws ClassCastException if the
	 * application is not a NovidApplication.
	 */
	val viewModel: FaqViewModel by createViewModelLazy(
		FaqViewModel::class,
		ViewModelStoreProvider(FragmentProvider(this))
	) {
		(requireContext().applicationContext as NovidApplication).helper
	}
	@JvmField var savedKey: String? = null
	@JvmField var highlightView: View? = null
	@JvmField var topPadding = 0
	@JvmField var bottomPadding = 0
	@JvmField var sidePadding = 0

	/**
	 * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var faqLayout: LinearLayoutCompat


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

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		analytics = Firebase.analytics
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_faq, container, false)
	}

	override fun onResume() {
		super.onResume()
		activity?.apply {
			// The class's simple name is passed both as the screen name and as the screen class
			// override.
			analytics?.setCurrentScreen(
				this,
				FAQFragment::class.java.simpleName,
				FAQFragment::class.java.simpleName
			)
		}
	}

	@SuppressLint("InflateParams", "SetTextI18n")
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		val scrollView: ScrollView = view.findViewById(R.id.scrollView)
		// FAQ item to scroll to, if one was requested
		val topic: Int? = arguments?.getInt(
			"com.novid.actions.ACTION_JUMP_TO_FAQ_ITEM"
		)
		// All three paddings read the same _2sdp dimension, which toInt converts to whole pixels
		// by truncating.
		topPadding = resources
			.getDimension(R.dimen._2sdp)
			.toInt()
		sidePadding = resources
			.getDimension(R.dimen._2sdp)
			.toInt()
		bottomPadding = resources
			.getDimension(R.dimen._2sdp)
			.toInt()
		faqLayout = view.findViewById(R.id.faqLayout)
		// topic is null only when there are no arguments. If arguments exist but lack the jump
		// key, getInt returns 0, and FaqListObserver receives that like any other topic.
		viewModel.faqsLiveData.observe(
			viewLifecycleOwner,
			FaqListObserver(this, topic, scrollView)
		)
	}
}
