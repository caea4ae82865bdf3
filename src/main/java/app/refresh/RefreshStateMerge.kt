package app.refresh

import app.nearby.ScanState
import app.refresh.RefreshViewModel.AllUpdatedState
import app.refresh.data.RefreshStatus

object RefreshStateMerge {
    operator fun invoke(
        allUpdated: AllUpdatedState,
        scanState: Pair<Boolean, ScanState>
    ): RefreshStatus {
        val (isAdvertising, connectionState) = scanState
        // Check order matters: an unfinished refresh wins, then advertising off, then only
        // ScanState.IDLE maps to READY.
        return if (!allUpdated.allUpdatedLazy) {
            RefreshStatus.REFRESHING
        } else if (!isAdvertising) {
            RefreshStatus.DISABLED
        } else {
            when (connectionState) {
                ScanState.IDLE -> RefreshStatus.READY
                else -> RefreshStatus.PINGING
            }
        }
    }
}
