/*
 * Names each page the error dialog can show; used as the key for its page state.
 */
package app.error.dialog

enum class DialogPageType {
  ERROR_MIC_PERMISSIONS,
  ERROR_LOC_PERMISSIONS,
  ERROR_LOC_OFF,
  ERROR_KILL_SWITCHED,
  ANDROID_11_PERMISSIONS,
  ERROR_RESEARCH_AGREEMENT,
  ERROR_POWER_EXEMPTION,
  PRIVACY_POLICY,
}
