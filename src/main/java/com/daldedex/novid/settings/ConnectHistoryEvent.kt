/*
 * Holds one connection-history entry with its outcome, scan state and display position.
 */
package com.daldedex.novid.settings

import app.nearby.ScanState

data class ConnectHistoryEvent(val id: Long, val success: Boolean = false, val scanState: ScanState? = ScanState.CONNECTING, val position: Int, val type: Int?, val viewId: Int?)
