/*
 * Sends PREVIOUS to the view model's chartSelection, and send may suspend the caller.
 */
package app.home

import app.chart.scanstate.NetworkUserAction

suspend fun SelectPreviousChartAction(homeViewModel: HomeViewModel) {
    homeViewModel.chartSelection.send(NetworkUserAction.PREVIOUS)
}
