/*
 * Two load states, SCANNING and READY, for home interactions.
 */
package app.home.interactions

enum class LoadState {
	SCANNING,
	READY
}
