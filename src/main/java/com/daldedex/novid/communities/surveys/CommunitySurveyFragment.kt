/*
 * Provides the survey screen by reusing CommunityLinkFragment's behaviour and inflating the same
 * community link layout instead of a layout of its own.
 */
package com.daldedex.novid.communities.surveys

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldedex.novid.R
import com.daldedex.novid.communities.links.CommunityLinkFragment

class CommunitySurveyFragment : CommunityLinkFragment() {
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		return inflater.inflate(R.layout.fragment_community_link, container, false)
	}
}
