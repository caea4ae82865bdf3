/*
 * Sends PLAY to the view model's chartSelection, and send may suspend the caller.
 */
package app.home

import app.chart.scanstate.NetworkUserAction

suspend fun PlayPlaybackAction(viewModel: HomeViewModel) {
    viewModel.chartSelection.send(NetworkUserAction.PLAY)
}
