/*
 * Only refreshes the repository's network chart data and sends no chart action.
 */
package app.home

suspend fun PauseNetworkChartAction(viewModel: HomeViewModel) {
    viewModel.repository.updateNetworkChartData()
}
