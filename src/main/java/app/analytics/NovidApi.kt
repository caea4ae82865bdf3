/*
 * Wraps a Retrofit service over an OkHttp client whose interceptor fails each request with an
 * IOException while killSwitched is set. Each suspend wrapper except submitReport runs its request
 * through respond. respond turns a 2xx response into data through a reader lambda and turns any
 * other outcome into an error value, so callers check isSuccess or data instead of catching.
 * registerUser and uploadAlterEgos instead block on Call.execute and map an IOException to false.
 * The companion keeps one shared client, built on first use from baseUrl and built again after
 * baseUrl changes.
 */
package app.analytics

import android.content.SharedPreferences
import app.sync.json.MoshiProvider
import app.velvazo.store.VelvaZo
import com.daldedex.novid.BuildConfig
import com.daldedex.novid.api.data.AnalyticsRequestJson
import com.daldedex.novid.api.data.AnonymizedResultsJson
import com.daldedex.novid.api.data.BluetoothCalibrationDataJson
import com.daldedex.novid.api.data.BssidRequestJson
import com.daldedex.novid.api.data.IntercomIdJson
import com.daldedex.novid.api.data.InteractionServerJson
import com.daldedex.novid.api.data.KinesisRequestJson
import com.daldedex.novid.api.data.PublicIpResponse
import com.daldedex.novid.api.data.RegisterJson
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.api.data.TokenJson
import com.daldedex.novid.api.data.UpdateUserRequestJson
import com.daldedex.novid.api.data.UpdateUserResponseJson
import com.daldedex.novid.api.data.UserAgreementRequestJson
import com.daldedex.novid.api.data.VelvaZoServerJson
import com.daldedex.novid.api.data.VersionJson
import com.daldedex.novid.communities.data.AddCommunityRequestJson
import com.daldedex.novid.communities.data.CommunityJson
import com.daldedex.novid.faq.data.FAQJson
import com.daldedex.novid.fcm.FcmTokenRequestJson
import com.daldedex.novid.interactions.data.FrameRequestJson
import com.daldedex.novid.interactions.data.FrameResponseJson
import com.daldedex.novid.interactions.data.InteractionRequestJson
import com.daldedex.novid.local.velvazo.VelvaZoJson
import com.daldedex.novid.network.data.NetworkChartResponseJson
import com.daldedex.novid.settings.LogLineJson
import com.daldedex.novid.settings.data.TotalUserCountJson
import com.daldedex.novid.status.data.Exposure
import com.daldedex.novid.status.data.ExposureResponseJson
import com.daldedex.novid.status.data.StatusButtonJson
import com.daldedex.novid.status.data.StatusButtonResponseJson
import com.daldedex.novid.status.data.StatusLogItemJson
import com.daldedex.novid.status.data.StatusLogResponseJson
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import org.threeten.bp.OffsetDateTime
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import java.io.IOException

/**
 * Client of the backend. Every call made for a user sends the user's id and password from the
 * prefs in the X-User-Id and X-Password headers. A failed call gives a NovidResponse whose error
 * holds the HTTP code, or no code when no answer came; the calls that give a Boolean or a nullable
 * value give false or null instead.
 */
class NovidApi private constructor(baseUrl: String) {

    /**
     * Paths are relative to the base URL.
     */
    interface ApiService {
        /**
         * This is a blocking Call and takes no auth headers, because the body itself carries the
         * new id and password.
         */
        @POST("users")
        fun registerUser(@Body register: RegisterJson): Call<Unit>

        @PUT("users/me")
        suspend fun updateUser(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body request: UpdateUserRequestJson): Response<UpdateUserResponseJson>

        @POST("users/me/agreements")
        suspend fun updateUserAgreements(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body request: UserAgreementRequestJson): Response<Unit>

        @GET("users/me/token")
        suspend fun getToken(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<TokenJson>

        @GET("users/me/intercom-id")
        suspend fun getIntercomId(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<IntercomIdJson>

        @POST("users/me/fcm-token")
        suspend fun postFcmToken(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body request: FcmTokenRequestJson): Response<Unit>

        /**
         * This is a blocking Call, run through execute by uploadAlterEgos.
         */
        @POST("users/me/alter-egos")
        fun uploadAlterEgos(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body alterEgos: List<VelvaZoServerJson>): Call<Unit>

        @POST("reports")
        suspend fun submitReport(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body report: ReportJson): Response<Unit>

        @GET("communities")
        suspend fun getCommunities(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<List<CommunityJson>>

        @POST("communities")
        suspend fun addCommunity(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body request: AddCommunityRequestJson): Response<List<CommunityJson>>

        /**
         * The path parameter comes before the headers here. Retrofit binds arguments by their
         * annotations, so only callers have to follow this order.
         */
        @DELETE("communities/{communityId}")
        suspend fun removeCommunity(@Path("communityId") communityId: String, @Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<List<CommunityJson>>

        @POST("announcements/{announcementId}/viewed")
        suspend fun updateViewedAnnouncement(@Path("announcementId") announcementId: String, @Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<Unit>

        @GET("exposures")
        suspend fun getExposures(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<ExposureResponseJson>

        @GET("status/buttons")
        suspend fun getStatusButtons(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<StatusButtonResponseJson>

        @GET("status/log")
        suspend fun getStatusLog(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<StatusLogResponseJson>

        @GET("network-chart")
        suspend fun getNetworkChartData(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Response<NetworkChartResponseJson>

        /**
         * The list may hold null entries, which keeps each answer at the same index as its
         * requested frame.
         */
        @POST("interactions/frames")
        suspend fun getServerInteractions(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body request: InteractionRequestJson): Response<List<FrameResponseJson?>>

        /**
         * Here the body comes first and the headers last, unlike most methods above, and the same
         * holds for uploadInteractions.
         */
        @POST("logs")
        fun log(@Body lines: List<LogLineJson>, @Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Call<Unit>

        @POST("analytics")
        fun uploadAnalytics(@Header("X-User-Id") userId: String?, @Header("X-Password") password: String?, @Body analytics: AnalyticsRequestJson): Call<Unit>

        @POST("kinesis")
        fun uploadInteractions(@Body records: KinesisRequestJson<InteractionServerJson>, @Header("X-User-Id") userId: String?, @Header("X-Password") password: String?): Call<Unit>

        /**
         * This call and every call below it send no X-User-Id or X-Password headers.
         */
        @POST("kinesis")
        suspend fun putBssidRecords(@Body records: KinesisRequestJson<BssidRequestJson>): Response<Unit>

        @GET("faqs")
        suspend fun getFaqs(): Response<List<FAQJson>>

        @GET("users/count")
        suspend fun getTotalUserCount(): Response<TotalUserCountJson>

        @GET("calibration")
        suspend fun getCalibrationData(): Response<BluetoothCalibrationDataJson>

        @GET("version")
        suspend fun getVersion(): Response<VersionJson>

        @GET("ip")
        suspend fun getPublicIp(): Response<PublicIpResponse>

        @POST("wifi/anonymize")
        suspend fun anonymizeWifiBssid(@Body request: BssidRequestJson): Response<AnonymizedResultsJson>
    }

    /**
     * The client is built once for each NovidApi. The interceptor reads killSwitched on every
     * request, so changing the flag takes effect without a rebuild. Retrofit rejects a base URL
     * whose path does not end in "/", so a bad baseUrl makes this construction throw.
     */
    private val apiService: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder()
            // While the kill switch is on no request leaves the app.
            .addInterceptor { chain ->
                if (killSwitched) throw IOException("Kill switch is on")
                // The request goes on unchanged. The interceptor only decides whether it may leave
                // the app at all.
                chain.proceed(chain.request())
            }
            .build())
        .addConverterFactory(MoshiConverterFactory.create(MoshiProvider.moshi))
        .build()
        .create(ApiService::class.java)

    /**
     * Registers the user whose id and password are in prefs, and on success stores the
     * registration time under userIdRegisteredDateTime. Blocks the calling thread.
     */
    fun registerUser(prefs: SharedPreferences): Boolean = try {
        // "NONE" is sent as the id or password when prefs lack that key. Registration is still
        // attempted in that case.
        val register = RegisterJson(
            userId = prefs.getString("userId", "NONE"),
            password = prefs.getString("password", "NONE"),
            isDebugBuild = BuildConfig.DEBUG
        )
        // A non-2xx answer gives false without throwing. Only IOException is caught, so other
        // exceptions reach the caller.
        val registered = apiService.registerUser(register).execute().isSuccessful
        if (registered) {
            // The time is stored as OffsetDateTime's ISO-8601 text. apply writes it in the
            // background, so the method does not wait for the disk.
            prefs.edit().putString("userIdRegisteredDateTime", OffsetDateTime.now().toString()).apply()
        }
        // The result reflects only the HTTP outcome, not whether the timestamp was written.
        registered
    } catch (e: IOException) {
        false
    }

    /**
     * The body is passed through as is. A 2xx answer with no body gives null data that still
     * counts as success.
     */
    suspend fun updateUser(userId: String?, password: String?, fcmToken: String, privacyPolicyId: String?): NovidResponse<UpdateUserResponseJson> =
        respond({ apiService.updateUser(userId, password, UpdateUserRequestJson(fcmToken = fcmToken, lastSeenPrivacyPolicyId = privacyPolicyId)) }) { it }

    suspend fun updateUserAgreements(userId: String?, password: String?, agreementId: String, agreed: Boolean): NovidResponse<Unit> =
        respond({ apiService.updateUserAgreements(userId, password, UserAgreementRequestJson(agreementId, agreed)) }) { it }

    /**
     * Only the token string is kept. data is null when the body is missing.
     */
    suspend fun getToken(userId: String?, password: String?): NovidResponse<String> =
        respond({ apiService.getToken(userId, password) }) { it.token }

    suspend fun receiveIntercomId(userId: String?, password: String?): NovidResponse<String> =
        respond({ apiService.getIntercomId(userId, password) }) { it.intercomId }

    /**
     * Only the success flag is kept. A null userId is sent in the body as an empty string.
     */
    suspend fun postFcmTokenAsync(userId: String?, password: String?, token: String): Boolean =
        respond({ apiService.postFcmToken(userId, password, FcmTokenRequestJson(userId.orEmpty(), token)) }) { it }.isSuccess

    /**
     * Blocks the calling thread.
     */
    fun uploadAlterEgos(userId: String, password: String, alterEgos: List<VelvaZo>): Boolean = try {
        // A new adapter is looked up on every call.
        val adapter = MoshiProvider.moshi.adapter(VelvaZoJson::class.java)
        val serverJson = alterEgos.map {
            // A stored JSON "null" gives a null VelvaZoJson, so that entry is sent with null time
            // and velvaZo. A parse error thrown as an IOException ends the whole upload with
            // false, and nothing is sent.
            val velvaZoJson = adapter.fromJson(it.velvaZoJson)
            VelvaZoServerJson(userId, velvaZoJson?.time, velvaZoJson?.velvaZo, BuildConfig.DEBUG)
        }
        // The boolean reflects only a 2xx status. Any response body is ignored.
        apiService.uploadAlterEgos(userId, password, serverJson).execute().isSuccessful
    } catch (e: IOException) {
        false
    }

    /**
     * The response is given as it is: callers read its code and error body. Network errors are
     * thrown.
     */
    suspend fun submitReport(report: ReportJson, userId: String?, password: String?): Response<Unit> =
        apiService.submitReport(userId, password, report)

    /**
     * The community calls below each give the community list as the server returns it after the
     * call.
     */
    suspend fun getCommunities(userId: String?, password: String?): NovidResponse<List<CommunityJson>> =
        respond({ apiService.getCommunities(userId, password) }) { it }

    /**
     * Joins the community with this code. The error code is 404 for an unknown code and 403 when
     * the user has already joined.
     */
    suspend fun addCommunity(communityId: String, userId: String?, password: String?): NovidResponse<List<CommunityJson>> =
        respond({ apiService.addCommunity(userId, password, AddCommunityRequestJson(communityId)) }) { it }

    /**
     * The list comes back even though this is a delete.
     */
    suspend fun removeCommunity(communityId: String, userId: String?, password: String?): NovidResponse<List<CommunityJson>> =
        respond({ apiService.removeCommunity(communityId, userId, password) }) { it }

    suspend fun updateViewedAnnouncement(userId: String?, password: String?, announcementId: String): NovidResponse<Unit> =
        respond({ apiService.updateViewedAnnouncement(announcementId, userId, password) }) { it }

    /**
     * A successful answer without items gives an empty array. A missing body gives null data.
     */
    suspend fun getExposures(userId: String?, password: String?): NovidResponse<Array<Exposure>> =
        respond({ apiService.getExposures(userId, password) }) { response ->
            response.items.orEmpty().map {
                // Each server item is copied field by field into the app's Exposure type.
                Exposure(it.id, it.retrievalCode, it.graphDist, it.time, it.message, it.confirmationAuthority)
            }.toTypedArray()
        }

    /**
     * A null status_buttons field gives an empty array, not null data.
     */
    suspend fun getStatusButtons(userId: String?, password: String?): NovidResponse<Array<StatusButtonJson>> =
        respond({ apiService.getStatusButtons(userId, password) }) { it.status_buttons.orEmpty().toTypedArray() }

    suspend fun getStatusLog(userId: String?, password: String?): NovidResponse<Array<StatusLogItemJson>> =
        respond({ apiService.getStatusLog(userId, password) }) { it.items.orEmpty().toTypedArray() }

    /**
     * This call and getTotalUserCount send no user credentials.
     */
    suspend fun getFaqs(): NovidResponse<List<FAQJson>> = respond({ apiService.getFaqs() }) { it }

    suspend fun getNetworkChartData(id: String?, password: String?): NovidResponse<NetworkChartResponseJson> =
        respond({ apiService.getNetworkChartData(id, password) }) { it }

    suspend fun getTotalUserCount(): NovidResponse<TotalUserCountJson> = respond({ apiService.getTotalUserCount() }) { it }

    /**
     * One answer per requested frame, in the same order; null when the call fails.
     */
    suspend fun getServerInteractions(userId: String?, password: String?, frames: List<FrameRequestJson>): List<FrameResponseJson?>? =
        respond({ apiService.getServerInteractions(userId, password, InteractionRequestJson(frames)) }) { it }.data

    suspend fun getCalibrationData(): NovidResponse<BluetoothCalibrationDataJson> = respond({ apiService.getCalibrationData() }) { it }

    /**
     * The current Android version of the app, or null.
     */
    suspend fun getVersionAsync(): String? = respond({ apiService.getVersion() }) { it.android }.data

    /**
     * This device's public IPv4 address as the backend sees it, or null.
     */
    suspend fun getPublicIp(): String? = respond({ apiService.getPublicIp() }) { it.ip }.data

    /**
     * The result is null both on failure and on a 2xx answer with no body.
     */
    suspend fun anonymizeWifiBssid(request: BssidRequestJson): AnonymizedResultsJson? =
        respond({ apiService.anonymizeWifiBssid(request) }) { it }.data

    /**
     * The result is true for any 2xx answer. There is no body to read, since the type is Unit.
     */
    suspend fun checkWifiBssidNearby(records: KinesisRequestJson<BssidRequestJson>): Boolean =
        respond({ apiService.putBssidRecords(records) }) { it }.isSuccess

    /**
     * The request lambda runs in the caller's coroutine. read runs only on a non-null body of a
     * successful response.
     */
    private suspend fun <T, R> respond(request: suspend () -> Response<T>, read: (T) -> R): NovidResponse<R> = try {
        val response = request()
        val body = response.body()
        // isSuccessful covers the codes 200 to 299.
        if (response.isSuccessful) {
            // For example, a 204 with no body gives data null while isSuccess stays true, because
            // only error decides success.
            NovidResponse(data = body?.let(read), fromCache = false)
        } else {
            // The error body's text is preferred. When it is null or blank, the HTTP reason phrase
            // is used instead, so a 404 with an empty body carries the status line's text.
            val message = response.errorBody()?.string()?.takeIf { it.isNotBlank() } ?: response.message()
            // exception stays null here, because an answer did arrive.
            NovidResponse(error = NovidResponse.NovidError(message, response.code(), null))
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so that it stops the coroutine instead of becoming an error
        // value. This catch has to come before the Exception catch, because CancellationException
        // is a subclass of Exception.
        throw e
    } catch (e: Exception) {
        // A null code marks that no answer arrived. This covers the kill switch's IOException,
        // connection failures and converter errors. toString stands in when the exception has no
        // message.
        NovidResponse(error = NovidResponse.NovidError(e.message ?: e.toString(), null, e))
    }

    companion object {
        /**
         * Read when the client is built. Setting it drops the client, so the next use builds one
         * for the new URL.
         */
        @JvmStatic
        var baseUrl: String = BuildConfig.API_BASE_URL
            /**
             * The setter and the instance getter are both synchronized on the companion, so a
             * build cannot interleave with a URL change.
             */
            @Synchronized set(value) {
                field = value
                // Only later calls to instance see the new URL. Code that already holds a NovidApi
                // or an ApiService keeps using the old one.
                current = null
            }

        /**
         * Set from the FCM kill_switch message; while true every request fails.
         */
        @Volatile
        @JvmStatic
        var killSwitched: Boolean = false

        /**
         * This field is read and written only inside the synchronized accessors.
         */
        private var current: NovidApi? = null

        @JvmStatic
        val instance: NovidApi
            /**
             * The first read builds the client with the baseUrl current at that moment, and later
             * reads reuse it until baseUrl is set again.
             */
            @Synchronized get() = current ?: NovidApi(baseUrl).also { current = it }

        /**
         * Each read goes through instance, so a fresh read reflects a changed baseUrl.
         */
        @JvmStatic
        val service: ApiService
            get() = instance.apiService

        @JvmStatic
        fun ensureInitialized() {
            // Reading instance builds the client now instead of on the first request.
            instance
        }
    }
}
