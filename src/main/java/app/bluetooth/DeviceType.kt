package app.bluetooth

enum class DeviceType {
    ANDROID,             // android device
    IOS,                 // iOS device in the foreground
    IOS_BACKGROUND,      // iOS device in the background
    WIFI,                // wifi based device

    CHROMEBOOK,          // chromebook device

    // catch all
    UNKNOWN,             // when we havent been able to classify a device

    /**
     * UNKNOWN means not yet classified. NON_NOVID is a finished classification.
     */
    NON_NOVID,           // device that isn't a Novid device
}
