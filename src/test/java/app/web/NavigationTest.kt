/*
 * Checks how the activity's WebView clients steer navigation. It covers which links leave for
 * another app, how settings carried in a link change that choice and the screen, how pop-up
 * windows stack and unwind under the back key, and when a load error shows the exit dialog. Every
 * test starts from a freshly launched activity. pageLoaded reports the start address as finished,
 * which several rules wait for. follow and popUp call the clients as the WebView would, and
 * startedView reads back any ACTION_VIEW intent the activity started.
 */
package app.web

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.view.WindowCompat
import com.ujv.c.bn.k8.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    private val activity = launch()
    private val home = "http://www.webapp-host.example/home"

    /**
     * A host-lookup failure as the WebView reports it; only the code and the description are
     * given.
     */
    private val offline = object : WebResourceError() {
        override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }
    /**
     * An HTTP 500 response with no headers and no body.
     */
    private val serverError = WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null)

    private fun pageLoaded() = activity.client.onPageFinished(activity.webView, activity.requestUrl)

    /** Follows a link as the WebView asks: true keeps it from the WebView. */
    private fun follow(url: String, view: WebView = activity.webView) =
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request(url))

    /**
     * Consumes the next started intent and returns its address only when it is a view intent;
     * returns null when nothing was started.
     */
    private fun startedView(): String? = shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun linksToAnotherHostOpenOutsideOnceAPageHasLoaded() {
        // Before any page has finished, even a link to another host stays in the WebView.
        assertFalse(follow("https://other.example/a"))
        assertNull(startedView())
        pageLoaded()
        assertTrue(follow("https://other.example/b"))
        assertEquals("https://other.example/b", startedView())
        assertFalse(follow("http://www.webapp-host.example/next"))
        assertNull(startedView())
    }

    @Test
    fun jumpSettingsChooseWhichForeignLinksOpenOutside() {
        pageLoaded()
        // The link is not left; the activity loads the part before the first ? and stores the
        // settings after the marker. innerJump and landscape are still read after the #, so the
        // settings are taken from the text as written and not from the Uri query, which would end
        // at #.
        assertFalse(follow("$home?wulltov?jump=true&jumpKey=pay#shop&innerJump=false&landscape=true"))
        assertEquals(home, shadowOf(activity.webView).lastLoadedUrl)
        assertTrue(activity.jumpEnabled && activity.landscape && !activity.innerJump)
        assertEquals("pay#shop", activity.jumpKey)

        // With jump on, a link containing shop, one of the #-joined keys, opens outside.
        assertTrue(follow("https://mall.example/shop/1"))
        assertEquals("https://mall.example/shop/1", startedView())
        // With innerJump false, a foreign link that matches no key is kept from the WebView, yet
        // nothing is started.
        assertTrue(follow("https://news.example/"))
        assertNull(startedView())

        // The next settings link replaces the earlier settings: with innerJump true, unmatched
        // foreign links load inside.
        follow("$home?wulltov?jump=true&jumpKey=pay&innerJump=true")
        assertFalse(follow("https://news.example/"))
        assertNull(startedView())

        // A matched link that no installed app opens is still kept from the WebView.
        shadowOf(activity.application).checkActivities(true)
        // Robolectric now makes startActivity throw when no app resolves the intent, yet follow
        // must still return true.
        assertTrue(follow("https://pay.example/1"))
    }

    @Test
    fun landscapeIsSetOnceWhenThePageIsRevealed() {
        follow("$home?wulltov?landscape=true")
        activity.client.onPageStarted(activity.webView, home, null)
        // The reveal comes three seconds after the start and applies landscape, edge-to-edge
        // drawing and dark status-bar icons.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertFalse(ReflectionHelpers.getField<Boolean>(activity.window, "mDecorFitsSystemWindows"))
        assertTrue(WindowCompat.getInsetsController(activity.window, activity.window.decorView)!!.isAppearanceLightStatusBars)

        // Orientation is reset by hand; a later reveal, here on finish for another host, must not
        // apply landscape again.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity.client.onPageStarted(activity.webView, "https://other.example/", null)
        activity.client.onPageFinished(activity.webView, "https://other.example/")
        assertSame(activity.webView, activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    /** window.open from [opener]: the child WebView handed back through the transport message. */
    private fun popUp(opener: WebView): WebView {
        var sent: Any? = null
        val transport = opener.WebViewTransport()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) { sent = msg.obj }
        }
        // onCreateWindow must return true and send the message back carrying the same transport,
        // with its webView set. idle() runs the handler, so sent is filled before the check.
        assertTrue(shadowOf(opener).webChromeClient.onCreateWindow(opener, false, true, Message.obtain(handler, 0, transport)))
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(transport, sent)
        return transport.webView!!
    }

    @Test
    fun popUpsStackOverTheMainWebViewOnTheirFirstNavigation() {
        val first = popUp(activity.webView)
        // A pop-up stays detached until its first navigation. It then loads inside and is added
        // over the view that opened it.
        assertNull(first.parent)
        assertFalse(follow(home, first))
        assertSame(activity.webView, first.parent)
        val second = popUp(first)
        follow(home, second)
        // A later navigation moves nothing: each pop-up stays over its opener, and popupViews
        // lists them in opening order.
        follow("$home/2", first)
        assertSame(first, second.parent)
        assertEquals(listOf(first, second), activity.popupViews)
    }

    private fun back() {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun backKeyGoesBackInTheTopPopUpThenClosesItThenTheMainWebView() {
        val popup = popUp(activity.webView)
        follow(home, popup)
        shadowOf(popup).setCanGoBack(true)
        shadowOf(activity.webView).setCanGoBack(true)
        // First back press: the top pop-up can go back, so it steps back in its own history.
        back()
        assertEquals(1, shadowOf(popup).goBackInvocations)
        shadowOf(popup).setCanGoBack(false)
        // Once the pop-up cannot go back, back destroys it and drops it from the list without
        // stepping the main WebView back.
        back()
        assertTrue(shadowOf(popup).wasDestroyCalled())
        assertTrue(activity.popupViews.isEmpty())
        assertEquals(0, shadowOf(activity.webView).goBackInvocations)
        back()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        shadowOf(activity.webView).setCanGoBack(false)
        assertFalse(activity.isFinishing)
        // Only when the main WebView cannot go back does the back key finish the activity.
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadErrorBeforeAnyPageShowsTheExitDialog() {
        // An error on the start request before any page has finished blanks the WebView and shows
        // a non-cancelable exit dialog; its positive button finishes the activity.
        activity.client.onReceivedError(activity.webView, request(activity.requestUrl), offline)
        assertEquals("about:blank", shadowOf(activity.webView).lastLoadedUrl)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Internet Error", shadowOf(dialog).title)
        assertEquals(R.drawable.ic_launcher, shadowOf(dialog).iconId)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertFalse(dialog.isShowing)

        val other = launch()
        // An HTTP error on a fresh activity's start request must show a new dialog the same way.
        other.client.onReceivedHttpError(other.webView, request(other.requestUrl), serverError)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().let { it !== dialog && it.isShowing })
    }

    @Test
    fun loadErrorAfterAPageLoadedShowsNothing() {
        pageLoaded()
        // After a page has finished, neither kind of error blanks the WebView or shows a dialog.
        activity.client.onReceivedError(activity.webView, request(activity.requestUrl), offline)
        activity.client.onReceivedHttpError(activity.webView, request(activity.requestUrl), serverError)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(activity.requestUrl, shadowOf(activity.webView).lastLoadedUrl)
    }
}
