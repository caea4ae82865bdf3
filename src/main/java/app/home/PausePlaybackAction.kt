/*
 * Sends PAUSE to the view model's chartSelection, and send may suspend the caller.
 */
package app.home

import app.chart.scanstate.NetworkUserAction

suspend fun PausePlaybackAction(viewModel: HomeViewModel) {
    viewModel.chartSelection.send(NetworkUserAction.PAUSE)
}
