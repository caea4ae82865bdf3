package app.interactions

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.Context
import androidx.lifecycle.asLiveData
import app.bluetooth.RelayState
import app.data.interaction.Interaction
import app.debuglog.DebugLog
import app.interactions.model.DailyInteraction
import app.interactions.model.RecordingMode
import app.prefs.LocalDatabase
import app.prefs.SettingsStore
import app.sync.json.MoshiProvider
import com.daldedex.novid.interactions.data.FrameResponseJson
import com.daldedex.novid.local.interaction.InteractionJson
import com.squareup.moshi.JsonAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * Holds one shared set of state flows for interaction summaries, built once per process through
 * getInstance, which passes the application context.
 */
class InteractionsSharedRepository private constructor(context: Context) {
	private val debugFlag = lazy(ContextLambda(context))
	private val database = LocalDatabase.getInstance(context)
	val preferences = SettingsStore(context)

	/**
	 * The stored string must be the name of a RecordingMode constant; when the key is absent it
	 * starts as NEVER.
	 */
	val notificationAlertStateFlow = MutableStateFlow(
		RecordingMode.valueOf(
			preferences.prefs.getString(
				"notificationAlertState",
				RecordingMode.NEVER.toString()
			)!!
		)
	)
	val summaryFlow = MutableStateFlow<DailyInteraction?>(null)
	val summaryLiveData = summaryFlow.asStateFlow().asLiveData(Dispatchers.IO)
	val dailyStatsFlow = MutableStateFlow<Array<DailyInteraction>?>(null)
	/**
	 * Holds only the starting value; a device with no Bluetooth adapter starts as OFF.
	 */
	val bluetoothStateFlow = MutableStateFlow(
		if (BluetoothAdapter.getDefaultAdapter()?.isEnabled == true) RelayState.ON else RelayState.OFF
	)

	/**
	 * Returns (recorded, critical) counts of distinct detection ids, using each id's longest total
	 * interval within a single format version.
	 */
	private fun countDetections(interactions: List<InteractionJson>): Pair<Int, Int> {
		// distinctBy keeps at most one null id, and mapNotNull then drops it, so interactions
		// without an id never count.
		val distinctDetectionIds = interactions.distinctBy { it.detId }.mapNotNull { it.detId }
		val times = mapOf(
			0 to LinkedHashMap<String, Int>(),
			1 to LinkedHashMap<String, Int>(),
			2 to LinkedHashMap<String, Int>(),
			3 to LinkedHashMap<String, Int>(),
			4 to LinkedHashMap<String, Int>(),
			5 to LinkedHashMap<String, Int>(),
			6 to LinkedHashMap<String, Int>(),
			7 to LinkedHashMap<String, Int>(),
		)
		// Sums intervals per id separately for each version 0..7; interactions with any other
		// version are ignored.
		interactions.forEach { interaction ->
			interaction.detId?.let { id ->
				times[interaction.fmtVr()]?.let {
					it[id] = (it[id] ?: 0) + interaction.intvl()
				}
			}
		}

		val timesKeys = times.keys.toList()

		var recorded = 0
		var critical = 0

		// Example: id "a" with version 1 intervals 600 and 400 plus version 6 interval 300 gives
		// totals 1000 and 300; the highest, 1000, counts as recorded and, being above 900, also as
		// critical.
		distinctDetectionIds.forEach { distinctDetectionId ->
			val timesForId = timesKeys.map { times[it]?.get(distinctDetectionId) ?: 0 }
			val highestValue = timesForId.maxOrNull() ?: 0
			if (highestValue > 0) recorded++
			// magic number minimum seconds required to be considered "recorded" and "critical"
			if (highestValue > 15 * 60) critical++
		}

		return recorded to critical
	}

	suspend fun computeSummary(
		start: OffsetDateTime,
		end: OffsetDateTime,
		interactionContext: FrameResponseJson?
	): DailyInteraction {
		// Range bounds are passed as ISO strings, and rows whose JSON parses to null are dropped.
		val interactions = database.interactionDatabase.interactionDao().getInRange(
			start.toString(), end.toString()
		).map { it?.interactionJson ?: "" }.let { list ->
			list.map { interactionJsonAdapter.fromJson(it) }.filterNotNull()
		}

		val date = start.toLocalDate()
		// The baseline counts use only protocol interactions closer than 5.0.
		val aggregate =
			interactions.filter { it.isProtocol && it.dist < 5.0 }

		val protocolStats = countDetections(aggregate)

		var recorded = protocolStats.first
		var critical = protocolStats.second

		// list of numbers of possible instances for each method
		val btStats = countDetections(interactions.filter { it.fmtVr() == 6 })

		// magic number for 5 meters
		val wifiStats =
			countDetections(interactions.filter { it.fmtVr() == 1 && (it.dist <= 5.0 || it.rssi() >= -85) })
		// magic number for 5 meters
		val usStats = countDetections(interactions.filter { it.fmtVr() == 2 && it.dist <= 5.0 })

		// When the flag is set, the per-method maxima replace the protocol counts outright rather
		// than being compared with them.
		if (debugFlag.value) {
			recorded = maxOf(btStats.first, wifiStats.first, usStats.first)
		}
		if (debugFlag.value) {
			critical = maxOf(btStats.second, wifiStats.second, usStats.second)
		}
		// Server frame counts can only raise the local totals, and only when the frame covers this
		// day.
		if (interactionContext != null && interactionContext.includesDay(date)) {
			critical = maxOf(critical, interactionContext.confirmed ?: 0)
			recorded = maxOf(recorded, interactionContext.possible ?: 0)
		}

		// The per-method fields come from the server frame whenever one is given, even if it does
		// not cover the day.
		return DailyInteraction(
			date,
			recorded,
			critical,
			interactionContext?.possibleWifi ?: 0,
			interactionContext?.confirmedWifi ?: 0,
			interactionContext?.possibleUltrasound ?: 0,
			interactionContext?.confirmedUltrasound ?: 0,
			interactionContext?.possibleBluetooth ?: 0,
			interactionContext?.confirmedBluetooth ?: 0
		)
	}

	suspend fun saveInteraction(it: InteractionJson?) {
		if (it == null) {
			DebugLog.logRemote(DebugLog.colorAmber, "Tried to record a null interaction!")
		} else {
			// The stored timestamp is converted to UTC in ISO offset form.
			database.interactionDatabase.interactionDao().insert(
				Interaction(
					0L,
					OffsetDateTime.now().withOffsetSameInstant(ZoneOffset.UTC)
						.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
					it.toJson(),
					false,
					null
				)
			)
			// An interaction with no info counts as version 0 and so triggers a refresh.
			val fmtVr = it.info?.fmtVr ?: 0
			if ((fmtVr in 0..3) || (fmtVr == 6)) {
				// refresh today's summary after the new interaction is stored
				coroutineScope {
					// Midnight at the current offset; passing a null frame means the refreshed
					// summary's per-method fields are all zero.
					val dayStart = OffsetDateTime.now().truncatedTo(ChronoUnit.DAYS)
					summaryFlow.value = computeSummary(dayStart, dayStart.plusDays(1), null)
				}
			}
		}
	}

	/**
	 * Recomputes the seven daily summaries; force asks the server for its frames even when the last
	 * check is recent.
	 */
	suspend fun updateDailyInteractions(force: Boolean) = coroutineScope {
		UpdateSharedInteractionsCoroutine(this@InteractionsSharedRepository, force, this).invoke()
	}

	companion object {
		@SuppressLint("StaticFieldLeak")
		// Should never leak because of applicationContext
		private var instance: InteractionsSharedRepository? = null
		/**
		 * Creation is synchronized so that concurrent first calls build one instance; contexts
		 * passed after the first are ignored.
		 */
		fun getInstance(context: Context): InteractionsSharedRepository {
			val that = synchronized(this) {
				instance
					?: InteractionsSharedRepository(context.applicationContext).also { instance = it }
			}
			return that
		}

		/**
		 * Shared by all instances and created on first parse.
		 */
		private val interactionJsonAdapter: JsonAdapter<InteractionJson> by lazy {
			MoshiProvider.moshi.adapter(InteractionJson::class.java)
		}
	}
}
