/*
 * Sends NEXT to the view model's chartSelection, and send may suspend the caller.
 */
package app.home

import app.chart.scanstate.NetworkUserAction

suspend fun SelectNextChartAction(homeViewModel: HomeViewModel) {
    homeViewModel.chartSelection.send(NetworkUserAction.NEXT)
}
