/*
 * Calls NovidApi.instance against the running BackendRule server, with each suspending call
 * wrapped in runBlocking. Every test first registers the user whose id and password BackendRule
 * keeps in server.prefs. It then reads back results through their success flag, data or error
 * code, or, for reports, through the raw HTTP response. The companion flag killSwitched is shared
 * state that one test sets and then clears.
 */
package app.analytics

import app.report.popup.ReportReasonCode
import app.sync.json.MoshiProvider
import com.daldedex.novid.api.data.ReportJson
import com.daldedex.novid.report.ReportResponseErrorJson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The backend client against the running replacement. */
@RunWith(RobolectricTestRunner::class)
class NovidApiTest {

    @get:Rule
    val server = BackendRule()

    /**
     * A getter, so each use reads the current NovidApi.instance.
     */
    private val api get() = NovidApi.instance

    @Test
    fun registrationThenAnAuthenticatedCall() = runBlocking {
        assertTrue(api.registerUser(server.prefs))
        assertNotNull(server.prefs.getString("userIdRegisteredDateTime", null))

        val token = api.getToken(server.userId, server.password)
        assertTrue(token.isSuccess)
        // A second request returns the same token, and the fresh backend counts exactly one user.
        assertEquals(token.data, api.getToken(server.userId, server.password).data)
        assertEquals(1, api.getTotalUserCount().data!!.totalUsers)
    }

    @Test
    fun aWrongPasswordIsRefused() = runBlocking {
        assertTrue(api.registerUser(server.prefs))

        // The id exists but the password differs, which gives 401 with no data.
        val refused = api.getCommunities(server.userId, "not-the-password")
        assertFalse(refused.isSuccess)
        assertNull(refused.data)
        assertEquals(401, refused.error!!.code)
        // Registering the same id again with another password is refused as well.
        server.prefs.edit().putString("password", "other").commit()
        assertFalse(api.registerUser(server.prefs))
    }

    @Test
    fun aReportWithAGoodCodeIsTakenAndABadOneRefusedWithItsReason() = runBlocking {
        assertTrue(api.registerUser(server.prefs))
        fun positive(code: String) = ReportJson(reportType = "positive", symptomatic = true, confirmationCode = code, isDebugBuild = false)
        fun reason(body: String) = MoshiProvider.moshi.adapter(ReportResponseErrorJson::class.java).fromJson(body)!!

        // The code is sent in lower case and accepted. The same code in upper case later gets 409,
        // so matching ignores case.
        assertTrue(api.submitReport(positive("pos-4821-7730"), server.userId, server.password).isSuccessful)
        assertEquals(1, server.backend.storedFor(server.userId)["reports"])

        val unknown = api.submitReport(positive("POS-9999-9999"), server.userId, server.password)
        assertEquals(404, unknown.code())
        // A code the backend does not know gives 404, and its error body carries no reason code.
        assertNull(reason(unknown.errorBody()!!.string()).reasonCode)
        val used = api.submitReport(positive("POS-4821-7730"), server.userId, server.password)
        assertEquals(409, used.code())
        val contactCode = api.submitReport(positive("CON-3307-2218"), server.userId, server.password)
        assertEquals(400, contactCode.code())
        assertEquals(ReportReasonCode.CODE_IS_ACTUALLY_FOR_CONTACT, reason(contactCode.errorBody()!!.string()).reasonCode)
        // Of the four submissions, only the first was stored.
        assertEquals(1, server.backend.storedFor(server.userId)["reports"])
    }

    @Test
    fun joiningACommunityByAnUnknownCodeFailsWith404AndTwiceWith403() = runBlocking {
        assertTrue(api.registerUser(server.prefs))

        assertEquals(404, api.addCommunity("NO-SUCH-CODE", server.userId, server.password).error!!.code)
        // The join code comes back upper-cased as OFFICE42, so joining again with that spelling is
        // a duplicate and gets 403.
        val joined = api.addCommunity("officE42", server.userId, server.password)
        assertEquals(listOf("OFFICE42"), joined.data!!.map { it.communityId })
        assertEquals(403, api.addCommunity("OFFICE42", server.userId, server.password).error!!.code)
        assertEquals(1, api.getCommunities(server.userId, server.password).data!!.size)
    }

    @Test
    fun whileTheKillSwitchIsOnNoRequestLeavesTheApp() = runBlocking {
        NovidApi.killSwitched = true
        // With the switch on, registration returns false and getFaqs fails with a null error code,
        // because no HTTP status exists. Turning the switch off lets the same calls succeed.
        assertFalse(api.registerUser(server.prefs))
        val faqs = api.getFaqs()
        assertFalse(faqs.isSuccess)
        assertNull(faqs.error!!.code)

        NovidApi.killSwitched = false
        assertTrue(api.registerUser(server.prefs))
        assertTrue(api.getFaqs().data!!.isNotEmpty())
    }
}
