/*
 * Immutable pair of two signed bytes, rssiCorr and txPwr, compared by value.
 */
package app.bluetooth

data class RssiCorrTxPwr(val rssiCorr: Byte, val txPwr: Byte)
