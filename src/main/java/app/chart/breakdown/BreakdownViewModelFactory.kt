/*
 * Supplies InteractionsChartBreakdownViewModel instances to ViewModelProvider, wiring each one to
 * a shared repository and the starting date given to this factory.
 */
package app.chart.breakdown

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BreakdownViewModelFactory(context: Context, startingDateLong: Long) : ViewModelProvider.Factory {
    private val repository: InteractionsChartBreakdownImplementedRepository
    private val startingDate: Long = startingDateLong

    /**
     * The repository is a process-wide instance created from the context of the first factory
     * built; later factories reuse it and do not use their own context here.
     */
    init {
        if(InteractionsChartBreakdownImplementedRepository.instance == null) {
            InteractionsChartBreakdownImplementedRepository.instance = InteractionsChartBreakdownImplementedRepository(context)
            repository = InteractionsChartBreakdownImplementedRepository.instance as InteractionsChartBreakdownImplementedRepository
        }else{
            repository = InteractionsChartBreakdownImplementedRepository.instance as InteractionsChartBreakdownImplementedRepository
        }
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not consulted; every call builds a new view model with the same repository
        // and starting date.
        return InteractionsChartBreakdownViewModel(repository, startingDate) as T
    }
}
