/*
 * Builds seven daily interaction summaries and publishes them to the repository's flows. The
 * summaries cover the six full days before today, oldest first, and then today so far. invoke
 * first lays out midnight boundaries, then takes server frames from the copy saved by today's
 * earlier check. When forced or overdue, it instead requests one frame per day from the server and
 * caches the answer in preferences. Each day's boundaries and frame go to
 * repository.computeSummary in its own async job; the newest summary may be emitted as an alert,
 * and all seven replace dailyStatsFlow.
 */
package app.interactions

import app.audio.DeviceUtils
import app.audio.ScanConstants
import app.analytics.NovidApi
import app.debuglog.DebugLog
import app.interactions.model.DailyInteraction
import app.interactions.model.RecordingMode
import app.interactions.model.StartTimeComparator
import app.prefs.SettingsStore
import com.daldedex.novid.interactions.data.FrameRequestJson
import com.daldedex.novid.interactions.data.FrameResponseJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.OffsetDateTime

// Refreshes the daily interaction summaries of the last seven days, fetching server frames when due
class UpdateSharedInteractionsCoroutine(
    private val repository: InteractionsSharedRepository,
    private val force: Boolean,
    private val scope: CoroutineScope
) {

    /**
     * Exceptions from the preference, API and summary calls are not caught here. The one exception
     * is a TimeoutCancellationException while awaiting the jobs, which republishes the current
     * stats instead.
     */
    @Throws(Exception::class)
    suspend fun invoke() {

        // Save date time boundaries that we'll query for
        // Count begins from TODAY, going backwards day by day
        val dateTimesList = ArrayList<OffsetDateTime>(8)
        // Differs from dateTimesList only in its first entry: tomorrow's midnight instead of now,
        // so the server frame for today spans the whole day rather than ending at the current
        // moment.
        val serverDateTimesList = ArrayList<OffsetDateTime>(8)
        val currentDateTime = OffsetDateTime.now()
        // Nanoseconds since local midnight. For example, at 14:30 this is 14.5 hours, so
        // subtracting it from tomorrow 14:30 gives tomorrow 00:00, and from now gives today 00:00.
        val day = currentDateTime.toLocalTime().toNanoOfDay()
        val nextDay = currentDateTime.plusDays(1).minusNanos(day)
        dateTimesList.add(currentDateTime)
        serverDateTimesList.add(nextDay)

        // Index 1 of both lists is today's midnight.
        var lastDay = currentDateTime.minusNanos(day)
        dateTimesList.add(lastDay)
        serverDateTimesList.add(lastDay)

        // Six more midnights bring each list to eight entries. From index 1 on, entry k is the
        // midnight k−1 days before today, so index 7 is six days ago.
        for (daysAgo in 1..6) {
            lastDay = lastDay.minusDays(1)
            dateTimesList.add(lastDay)
            serverDateTimesList.add(lastDay)
        }


        val userId = repository.preferences.userId
        val password = repository.preferences.password
        val lastInteractionsCheckTime =
            repository.preferences.lastServerInteractionsCheckTime

        // Reuse the frames saved by today's last server check, if any
        var frame: MutableList<FrameResponseJson?>? = null
        // Only a check made earlier today counts, so frames saved on a previous date never fill
        // today's slots.
        if (LocalDate.now().isEqual(repository.preferences.lastServerInteractionsCheckTime.toLocalDate())) {
            val savedJson = repository.preferences.prefs
                .getString("novid.lastServerInteractionsCheckJson", null)
            if (savedJson != null) {
                // A parse failure deletes the saved JSON so later runs do not hit the same error.
                // A null parse result also falls through to the empty list below.
                frame = try {
                    SettingsStore.listFrameAdapter.fromJson(savedJson)?.toMutableList()
                } catch (e: Exception) {
                    repository.preferences.prefs.edit()
                        .remove("novid.lastServerInteractionsCheckJson").apply()
                    null
                }
            }
        }
        // One null per day keeps indices 0 to 6 valid for frameFetchDay1 through frameFetchDay7
        // when nothing was cached.
        if (frame == null) {
            frame = mutableListOf()
            for (daysAgo in 1..7) {
                frame.add(null)
            }
        }
        // Stays as the cached or empty frames unless a fresh server answer arrives. Note that
        // force skips both the elapsed-time check and the credential check.
        var serverDailyInteractions: List<FrameResponseJson?> = frame

        // Query the server for information if we haven't checked for quite some time
        if (force || (Duration.between(lastInteractionsCheckTime, OffsetDateTime.now()) >= ScanConstants.MAX_DURATION
                    && userId.isNotEmpty() && password.isNotEmpty())
        ) {

            // Update the time that we check this data before requesting new data
            DeviceUtils.putStringPref(repository.preferences.prefs,
                "novid.lastServerInteractionsCheckTime", OffsetDateTime.now().toString())
            // The check time was written just above, before the request. A request that returns
            // null or throws therefore still counts as a check and blocks another one until
            // MAX_DURATION passes, unless forced.
            DebugLog.log("Getting server interactions count...")

            // Only a registered user can query the server
            if (repository.preferences.prefs.getString("userIdRegisteredDateTime", "NONE") != "NONE") {

                // Construct a list of frames to request, one per day
                val frameRequestJsonList = mutableListOf<FrameRequestJson>();
                // thenIndex equals nowIndex on every pass, so each request pairs boundary i+1
                // (earlier) with boundary i (later), and the bound check stops at i=6, giving
                // seven requests. Request 0 runs from today 00:00 to tomorrow 00:00; request 1
                // from yesterday 00:00 to today 00:00.
                var thenIndex = 0;
                for (nowIndex in 0..serverDateTimesList.size - 1 step 1) {
                    if (thenIndex + 1 < serverDateTimesList.size) {
                        frameRequestJsonList.add(
                            FrameRequestJson(
                                serverDateTimesList[thenIndex + 1],
                                serverDateTimesList[nowIndex]
                            )
                        )
                    }
                    thenIndex++
                }

                // A null result leaves the cached or empty frames in use and writes no new cache.
                val latestFrameResult: List<FrameResponseJson?>? =
                    NovidApi.instance.getServerInteractions(userId, password, frameRequestJsonList)

                if (latestFrameResult != null) {
                    val latestServerDailyInteractions: MutableList<FrameResponseJson?> =
                        latestFrameResult.toMutableList();

                    // Padding with trailing nulls brings a short answer up to seven. For example,
                    // five frames gain two nulls.
                    if (latestServerDailyInteractions.size != 7) {

                        // Expand if the length of daily interaction is below 7
                        val howManyNullsToAdd = 7 - latestServerDailyInteractions.size
                        for (index in 1..howManyNullsToAdd) {
                            latestServerDailyInteractions.add(null)
                        }
                    }

                    // After padding, only an answer longer than seven reaches this throw, which
                    // leaves invoke before anything is cached or summarized.
                    if (latestServerDailyInteractions.size != 7) {
                        throw Exception("Frame size must be seven! (was " + latestServerDailyInteractions.size + ")")
                    }

                    // The safe call turns null slots into false, so only real frames whose
                    // endedYesterday() is true are collected.
                    val yesterdays = latestServerDailyInteractions
                        .filter { interaction -> interaction?.endedYesterday() == true }
                        .toMutableList()

                    // When two frames ended yesterday, drop the shorter one
                    var hasEnoughReportsFromYesterday = yesterdays.count() == 2
                    val first =
                        yesterdays.getOrNull(0)
                    val second =
                        yesterdays.getOrNull(1)

                    // Acts only when exactly two frames ended yesterday. The shorter one is
                    // removed, and on equal durations the second is removed. The appended null
                    // keeps the list at seven entries; with one, three or more such frames nothing
                    // changes.
                    if (hasEnoughReportsFromYesterday && first != null && second != null) {
                        if (first.duration < second.duration) {
                            latestServerDailyInteractions.remove(first)
                            latestServerDailyInteractions.add(null)
                        } else {
                            latestServerDailyInteractions.remove(second)
                            latestServerDailyInteractions.add(null)
                        }
                    }

                    // Sort the server frames
                    val sortedLatestServerDailyInteractions = latestServerDailyInteractions.sortedWith(
                        StartTimeComparator()
                    ).toMutableList()

                    // The position after sorting decides which day each frame is paired with,
                    // since frameFetchDayN reads index N−1.
                    serverDailyInteractions = sortedLatestServerDailyInteractions

                    // Save the json records and the current time to the preferences
                    DeviceUtils.putStringPref(repository.preferences.prefs,
                        "novid.lastServerInteractionsCheckJson",
                        SettingsStore.listFrameAdapter.toJson(sortedLatestServerDailyInteractions.toList())
                    )
                    // Written again once the JSON is stored, so the saved time matches the cached
                    // frames that the same-day reuse check above relies on.
                    DeviceUtils.putStringPref(repository.preferences.prefs,
                        "novid.lastServerInteractionsCheckTime", OffsetDateTime.now().toString())

                    DebugLog.log("Got " + serverDailyInteractions.size + " frames!")
                }
            }
        }

        // Produce a list of summarized daily interactions (date, criticalCount, traceCount)
        val jobs: List<Deferred<DailyInteraction>> = listOf<Deferred<DailyInteraction>>(
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay7(dateTimesList, serverDailyInteractions) },
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay6(dateTimesList, serverDailyInteractions) },
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay5(dateTimesList, serverDailyInteractions) },
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay4(dateTimesList, serverDailyInteractions) },
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay3(dateTimesList, serverDailyInteractions) },
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay2(dateTimesList, serverDailyInteractions) },
            this.scope.async { this@UpdateSharedInteractionsCoroutine.frameFetchDay1(dateTimesList, serverDailyInteractions) }
        )

        try {
            // awaitAll returns results in list order, not completion order. Summaries therefore
            // run from frameFetchDay7 (six days ago) to frameFetchDay1 (today), and last() is
            // today. A failed job makes awaitAll throw.
            val summaries: List<DailyInteraction> = jobs.awaitAll()

            // The newest day from the previously published stats, used as the baseline for
            // deciding whether to alert.
            val newAndLastDailyInteraction: DailyInteraction? = repository.dailyStatsFlow.value?.last();
            val currentDailyInteraction: DailyInteraction = summaries.last()

            // Alert about the newest day when it is new or has more interactions than before
            if (repository.notificationAlertStateFlow.value != RecordingMode.NEVER && currentDailyInteraction.totalInteractions > 0) {
                // A newer date means a new day started since the last publish, so any interactions
                // trigger an alert. On the same date, the mode decides instead.
                if (newAndLastDailyInteraction == null || currentDailyInteraction.date.isAfter(
                        newAndLastDailyInteraction.date
                    )
                ) {

                    repository.summaryFlow.emit(currentDailyInteraction)

                } else if (repository.notificationAlertStateFlow.value == RecordingMode.CRITICAL_ONLY) {
                    // For example, critical counts of 2 before and 3 now alert, while going from 2
                    // to 2 stays silent even if the total grew.
                    if (currentDailyInteraction.criticalInteractions > newAndLastDailyInteraction.criticalInteractions) {
                        repository.summaryFlow.emit(currentDailyInteraction)
                    }

                } else if (repository.notificationAlertStateFlow.value == RecordingMode.ALL) {
                    // For example, totals of 5 before and 6 now with critical unchanged still
                    // alert in this mode.
                    if (currentDailyInteraction.totalInteractions > newAndLastDailyInteraction.totalInteractions
                        || currentDailyInteraction.criticalInteractions > newAndLastDailyInteraction.criticalInteractions
                    ) {
                        repository.summaryFlow.emit(currentDailyInteraction)
                    }
                }
            }

            // Only ever set to true here; an empty day does not clear it.
            if (currentDailyInteraction.totalInteractions > 0) {
                DeviceUtils.putBooleanPref(repository.preferences.prefs,
                    "hasRecordedInteractions", true)
            }
            if (summaries.isNotEmpty()) {
                repository.dailyStatsFlow.emit(summaries.toTypedArray())
            } else {
                repository.dailyStatsFlow.emit(arrayOf(DailyInteraction.EMPTY))
            }
        } catch (te: TimeoutCancellationException) {
            // copyOf yields a new array instance. Since arrays compare by identity, a flow that
            // compares values by equality treats it as different from the array it already holds.
            val tempDailyStats: Array<DailyInteraction> =
                repository.dailyStatsFlow.value?.copyOf()
                    ?: arrayOf(DailyInteraction.EMPTY)
            repository.dailyStatsFlow.emit(tempDailyStats)
        }
    }

    /**
     * Today so far: from today's midnight (index 1) to the moment invoke started (index 0), paired
     * with server frame 0.
     */
    private suspend fun frameFetchDay1(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[1],
            dateTimesList[0],
            serverDailyInteractions[0]
        )
    }

    /**
     * Yesterday: midnight yesterday to midnight today, with server frame 1. Each later function
     * shifts both boundaries and the frame index back by one day.
     */
    private suspend fun frameFetchDay2(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[2],
            dateTimesList[1],
            serverDailyInteractions[1]
        )
    }

    private suspend fun frameFetchDay3(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[3],
            dateTimesList[2],
            serverDailyInteractions[2]
        )
    }

    private suspend fun frameFetchDay4(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[4],
            dateTimesList[3],
            serverDailyInteractions[3]
        )
    }

    private suspend fun frameFetchDay5(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[5],
            dateTimesList[4],
            serverDailyInteractions[4]
        )
    }

    private suspend fun frameFetchDay6(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[6],
            dateTimesList[5],
            serverDailyInteractions[5]
        )
    }

    /**
     * The oldest day, from six days ago at midnight to five days ago at midnight, reading the last
     * boundary (index 7) and the last frame (index 6).
     */
    private suspend fun frameFetchDay7(
        dateTimesList: List<OffsetDateTime>,
        serverDailyInteractions: List<FrameResponseJson?>
    ): DailyInteraction {
        return repository.computeSummary(
            dateTimesList[7],
            dateTimesList[6],
            serverDailyInteractions[6]
        )
    }
}
