package sh.bowen.spoofmy

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.security.Security
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import sh.bowen.spoofmy.data.AppMode
import sh.bowen.spoofmy.data.RelayClient
import sh.bowen.spoofmy.data.TokenStore
import sh.bowen.spoofmy.stubs.AndroidKeyStoreProvider
import sh.bowen.spoofmy.stubs.RelayStandIn

/** Every job of the screen, from MainActivity, against the relay and Keystore stand-ins. */
@RunWith(AndroidJUnit4::class)
class MainActivityTest {

    /**
     * An empty rule starts no activity itself; the tests launch MainActivity with ActivityScenario
     * and the rule finds its Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Each test gets its own server on a free port that accepts only TOKEN.
     */
    private val relay = RelayStandIn(TOKEN)
    private lateinit var prefs: SharedPreferences
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun setUp() {
        // Security.addProvider ignores a provider whose name is already installed, so later setUp
        // calls keep the first instance.
        Security.addProvider(AndroidKeyStoreProvider())
        prefs = ApplicationProvider.getApplicationContext<Context>()
            .getSharedPreferences(SpoofMyViewModel.PREFS_NAME, Context.MODE_PRIVATE)
        // commit writes synchronously, so the relay URL is in place before any launch reads it.
        prefs.edit().putString(SpoofMyViewModel.KEY_RELAY_URL, relay.url).commit()
    }

    @After
    fun tearDown() {
        scenario?.close()
        relay.close()
    }

    @Test
    fun startOnSetupThenConnectStoresTheTokenEncrypted() {
        launch()
        compose.onNodeWithText("Connect SpoofMy").assertIsDisplayed()
        // Fifteen characters, one below MIN_TOKEN_LENGTH of 16, so the Connect button must stay
        // disabled.
        compose.onNodeWithText("Writer token").performTextReplacement("fifteen-chars-x")
        compose.onNodeWithText("Connect").assertIsNotEnabled()

        // The surrounding spaces check trimming: what is stored must equal TOKEN exactly.
        compose.onNodeWithText("Writer token").performTextReplacement("  $TOKEN  ")
        compose.onNodeWithText("Connect").assertIsEnabled().performClick()
        waitFor("iPhone synced")
        // No preference value may contain the plain token; only ciphertext, IV and the relay URL
        // are stored.
        assertFalse(prefs.all.values.any { it.toString().contains(TOKEN) })
        assertEquals(TOKEN, TokenStore(prefs).read())

        // After a relaunch the new view model finds the stored token and refreshes on its own.
        launch()
        waitFor("iPhone synced")
        compose.onNodeWithText("Forget phone token").assertExists()
    }

    @Test
    fun shortTokenSentWithDoneIsInvalidAndNotStored() {
        launch()
        // Eleven characters; Done skips the disabled button, so the view model's own length check
        // has to reject it.
        compose.onNodeWithText("Writer token").performTextReplacement("short-token")
        compose.onNodeWithText("Writer token").performImeAction()
        waitFor("invalid", substring = true)
        compose.onNodeWithText("Connect SpoofMy").assertIsDisplayed()
        assertNull(TokenStore(prefs).read())
    }

    @Test
    fun forgetRemovesTheTokenAndARelaunchStaysOnSetup() {
        launchSynced()
        compose.onNodeWithText("Forget phone token").performScrollTo().performClick()
        compose.onNodeWithText("Connect SpoofMy").assertIsDisplayed()
        // Forgetting removes both token entries and leaves only the relay URL that setUp wrote.
        assertEquals(setOf(SpoofMyViewModel.KEY_RELAY_URL), prefs.all.keys)

        launch()
        compose.onNodeWithText("Connect SpoofMy").assertIsDisplayed()
    }

    @Test
    fun aStoredTokenThatCannotBeDecryptedCountsAsNone() {
        TokenStore(prefs).save(TOKEN)
        // Replacing the ciphertext with other Base64 text makes the GCM tag check fail, so read
        // returns null and the app opens on setup.
        prefs.edit().putString("writer_token_ciphertext", "bm90IHRoZSB0b2tlbg==").commit()
        launch()
        compose.onNodeWithText("Connect SpoofMy").assertIsDisplayed()
    }

    @Test
    fun refreshShowsWhatTheRelayHolds() {
        launchSynced()
        // A second client changes the relay behind the app's back; the screen shows the new mode
        // only after the click triggers another status read.
        RelayClient(relay.url, TOKEN).setLocation(AppMode.MANUAL, 48.8584, 2.2945)
        compose.onNodeWithText("iPhone synced").performClick()
        waitFor("Manual  •  48.8584, 2.2945")
    }

    @Test
    fun liveModeIsSentToTheRelay() {
        launchSynced()
        compose.onNodeWithText("Live").performClick()
        // Waits on the relay's own record, so the POST has really arrived and not only the button
        // press.
        compose.waitUntil(TIMEOUT_MS) { relay.mode == "live" }
        waitFor("iPhone synced")
        compose.onNodeWithText("Using precise iPhone location").assertIsDisplayed()
    }

    @Test
    fun offModeIsSentAndTheCardSaysSo() {
        launchSynced()
        compose.onNodeWithText("Off").performClick()
        compose.waitUntil(TIMEOUT_MS) {
            // Waiting for both occurrences means the relay's reply has been rendered, so
            // relay.mode is read only after the request finished.
            compose.onAllNodesWithText("Location simulation is off").fetchSemanticsNodes().size == 2
        }
        assertEquals("off", relay.mode)
    }

    @Test
    fun manualModeAndTimesSquareRestoreTheDefaults() {
        launchSynced()
        // The mode is switched to off first, so the later check shows that pressing Manual alone
        // sends nothing.
        compose.onNodeWithText("Off").performClick()
        waitFor("The iPhone appears", substring = true)
        compose.onNodeWithText("Manual").performClick()
        compose.onNodeWithText("Choose a place").assertIsDisplayed()
        assertEquals("off", relay.mode)

        compose.onNodeWithText("Latitude").performTextReplacement("10")
        compose.onNodeWithText("Longitude").performTextReplacement("20")
        // Typing coordinates clears the resolved place name, so it must be gone before Times
        // Square restores it.
        assertEquals(0, compose.onAllNodesWithText("Times Square, New York").fetchSemanticsNodes().size)
        compose.onNodeWithText("Times Square").performClick()
        compose.onNodeWithText("Times Square, New York").assertExists()
        compose.onNodeWithText("40.7580").assertExists()
        compose.onNodeWithText("-73.9855").assertExists()
    }

    @Test
    fun searchFillsInTheFoundPlace() {
        launchSynced()
        compose.onNodeWithText("Place").performTextReplacement("eiffel")
        compose.onNodeWithText("Search").performScrollTo().performClick()
        waitFor("Eiffel Tower, Paris")
        compose.onNodeWithText("48.8584").assertExists()
        compose.onNodeWithText("2.2945").assertExists()
    }

    @Test
    fun searchWithoutAMatchOrAQueryChangesNothing() {
        launchSynced()
        // An empty query is rejected before any request is made.
        compose.onNodeWithText("Search").performScrollTo().performClick()
        waitFor("Type a place", substring = true)

        compose.onNodeWithText("Place").performTextReplacement("Atlantis")
        compose.onNodeWithText("Search").performScrollTo().performClick()
        waitFor("Could not find Atlantis")
        compose.onNodeWithText("Times Square, New York").assertExists()
        compose.onNodeWithText("40.7580").assertExists()
    }

    @Test
    fun setIPhoneLocationSendsTheTypedCoordinates() {
        launchSynced()
        compose.onNodeWithText("Latitude").performTextReplacement("51.5007")
        compose.onNodeWithText("Longitude").performTextReplacement("-0.1246")
        compose.onNodeWithText("Set iPhone location").performScrollTo().performClick()
        waitFor("Manual  •  51.5007, -0.1246")
        assertEquals(Triple("manual", 51.5007, -0.1246), Triple(relay.mode, relay.latitude, relay.longitude))
    }

    @Test
    fun coordinatesThatDoNotParseOrAreOutOfRangeAreNotSent() {
        // The token is saved once; each relaunch in the loop refreshes with it.
        TokenStore(prefs).save(TOKEN)
        for (latitude in listOf("north", "91")) {
            launch()
            waitFor("iPhone synced")
            compose.onNodeWithText("Latitude").performTextReplacement(latitude)
            compose.onNodeWithText("Set iPhone location").performScrollTo().performClick()
            waitFor("invalid", substring = true)
        }
        // Only GET /status reached the relay, which sets no mode, so mode staying null proves
        // nothing was sent.
        assertNull(relay.mode)
    }

    @Test
    fun aRefusedTokenOrAnUnreachableRelayGivesACouldNotMessage() {
        // The stored token differs from the one the relay accepts, so the first automatic refresh
        // is answered with 401.
        launchConnected("another-writer-token")
        waitFor("Could not refresh the status: the relay answered HTTP 401")

        // With the server stopped the next refresh fails to connect; send clears the old message
        // first, so the 401 text must vanish while a new "Could not" message appears.
        relay.close()
        compose.onNodeWithText("Checking status").performClick()
        compose.waitUntil(TIMEOUT_MS) {
            compose.onAllNodesWithText("Could not", substring = true).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodesWithText("HTTP 401", substring = true).fetchSemanticsNodes().isEmpty()
        }
    }

    private fun launch() {
        // Closing the earlier scenario destroys its activity and view model, so the relaunch
        // builds a new one that reads the preferences again.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun launchConnected(token: String = TOKEN) {
        TokenStore(prefs).save(token)
        launch()
    }

    private fun launchSynced() {
        launchConnected()
        waitFor("iPhone synced")
    }

    /**
     * waitUntil throws once TIMEOUT_MS passes without a match, which fails the test.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(TIMEOUT_MS) {
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private companion object {
        /**
         * Twenty-three characters, above the 16-character minimum.
         */
        const val TOKEN = "writer-token-0123456789"
        const val TIMEOUT_MS = 10_000L
    }
}
