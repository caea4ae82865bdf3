package com.daldedex.novid.bluetooth

import app.debuglog.DebugLog
import com.google.android.gms.tasks.OnSuccessListener

/**
 * Success listener of the Nearby publish: marks the alter ego message as published, the
 * counterpart of PublishFailureHandler and PublishStoppedHandler, which clear the flag.
 */
class PublishStartedHandler(val service: BluetoothService) : OnSuccessListener<Void> {

    override fun onSuccess(result: Void?) {
        service.nearbyPublished = true
        DebugLog.logRemote(DebugLog.colorGreen, "Nearby API: Started publishing")
    }
}
