package app.bluetooth

// Comparator class to arrange the device objects by ascending rssi
internal class DeviceComparator<T> : java.util.Comparator<T> {

    /**
     * Both sides are cast, so a non-BluetoothDeviceInfo element throws ClassCastException.
     */
    override fun compare(lhs: T, rhs: T): Int {
        return compareValues((lhs as BluetoothDeviceInfo).rssi, (rhs as BluetoothDeviceInfo).rssi)
    }

}
