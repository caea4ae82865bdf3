/*
 * Defines marker exception types, nested in one holder class so callers can name a failure
 * exactly, such as Exceptions.ScanAlreadyStartedException. Each nested class only passes an
 * optional message to its base class. Some extend Exception and others extend Throwable directly,
 * so a catch of Exception stops the first kind but not the second.
 */
package com.daldedex.novid.bluetooth

/**
 * Silences the ClassName inspection for this holder and every class nested in it.
 */
@Suppress("ClassName")
class Exceptions {

    class ScanApplicationRegistrationFailedException(message: String): Exception(message)

    /**
     * The message here is nullable, unlike the scan exceptions that take a plain String.
     */
    class GattServiceNotAddedException(message: String?): Exception(message)
    class ScanAlreadyStartedException(message: String): Exception(message)
    class ScanFailedInternalErrorException(message: String): Exception(message)
    class ScanFailedFeatureUnsupportedException(message: String?): Exception(message)
    class ScanFailedOutOfHardwareResourcesException(message: String?): Exception(message)
    class ScanFailedScanningTooFrequentlyException(message: String?): Exception(message)

    /**
     * Advertising failures carry no message; the type alone identifies the case.
     */
    class AdvertiseFailedDataTooLarge: Exception()
    class AdvertiseFailedTooManyAdvertisers: Exception()
    class AdvertiseFailedAlreadyStarted: Exception()
    class AdvertiseFailedInternalError: Exception()
    class AdvertiseFailedFeatureUnsupported: Exception()

    class PublicIPCallFailedException: Exception()
    class ConnectFailedException(message: String?): Exception(message)

    class Gatt133Exception: Exception()
    class Gatt22Exception: Exception()

    /**
     * These extend Throwable, so catch blocks for Exception let them pass.
     */
    class DowntimeOneHourException: Throwable()
    class Downtime6HourException: Throwable()
    class Downtime24HoursException: Throwable()

    class NoScanForOver30MinException: Throwable()
    class NoScanForOver1HourException: Throwable()
    class NoScanForOver3HoursException: Throwable()
    class NoScanForOver6HoursException: Throwable()
    class NoScanForOver12HoursException: Throwable()
    /**
     * Unlike the timing types around it, this one extends Exception.
     */
    class NoDevicesInALongTimeException: Exception()
    class UptimeMoreThan1DayException: Throwable()
    class UptimeMoreThan6HoursException: Throwable()
    class BadPacketFormat: Throwable()
    class BTWakeupFromScan: Throwable()

    /**
     * Exception and Throwable subtypes are mixed in this group, so check the base class before
     * writing a catch.
     */
    class ProtocolSkipToLastWrite: Exception()
    class ErrorParsingBTCalibrationConstants: Throwable()
    class ProtocolTimeoutException: Exception()

    class AudioRecordException(message: String): Exception(message)
    class AudioReadException(message: String): Exception(message)

}
