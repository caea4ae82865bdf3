/*
 * Sends NOOP before refreshing repository data, and NOOP is an action NetworkChartFilterFlow
 * drops.
 */
package app.home

import app.chart.scanstate.NetworkUserAction

suspend fun UpdateNetworkChartAction(homeViewModel: HomeViewModel) {
    homeViewModel.chartSelection.send(NetworkUserAction.NOOP)
    homeViewModel.repository.updateNetworkChartData()
}
