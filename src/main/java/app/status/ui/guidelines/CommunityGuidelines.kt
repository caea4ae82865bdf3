package app.status.ui.guidelines

/**
 * The guidelines the user's communities give for the current state; selfReported tells whether
 * they follow a self-report rather than exposures.
 */
data class CommunityGuidelines(val selfReported: Boolean, val guidelines: List<CommunityGuideline>)

/**
 * One community's guideline text.
 */
data class CommunityGuideline(val communityName: String, val guideline: String)
