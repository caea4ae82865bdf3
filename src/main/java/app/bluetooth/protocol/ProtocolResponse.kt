package app.bluetooth.protocol

import java.util.UUID

/**
 * @param characteristic UUID of the characteristic we are responding to.
 * @param bytes ByteArray to send to the client.
 * @param error Optional error pertaining to the response.
 */
data class ProtocolResponse(
    val characteristic: UUID,
    var bytes: ByteArray = ByteArray(0),
    val error: Throwable? = null
)
