/*
 * Lists the kinds of page the onboarding flow can show.
 */
package app.onboarding

enum class OnboardingPageType{
    WELCOME,
    INTRO,
    PRIVACY,
    MIC_PERMISSIONS,
    LOC_PERMISSIONS,
    ANDROID_11_PERMISSIONS,
    RESEARCH_AGREEMENT,
    ALL_DONE,
    HOW_IT_WORKS_DONE
}
