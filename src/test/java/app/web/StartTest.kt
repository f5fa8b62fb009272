/*
 * Checks the start screen and when the WebView replaces the splash image as the content view's
 * first child, which content() returns. The timing tests step the main looper's clock to trace the
 * reveal delay.
 */
package app.web

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.ImageView
import com.ujv.c.bn.k8.R
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val activity = launch()
    private fun content() = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    @Test
    fun startShowsSplashAndLoadsStartAddress() {
        val splash = content() as ImageView
        // The full-height splash shows app_loading while the start address loads behind it.
        assertEquals(R.drawable.app_loading, shadowOf(splash.drawable).createdFromResId)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.layoutParams.height)
        assertEquals(activity.requestUrl, shadowOf(activity.webView).lastLoadedUrl)
        activity.webView.settings.run {
            assertTrue(javaScriptEnabled && domStorageEnabled && javaScriptCanOpenWindowsAutomatically)
            assertEquals(WebSettings.LayoutAlgorithm.NARROW_COLUMNS, layoutAlgorithm)
            assertEquals(100, textZoom)
        }
    }

    @Test
    fun startPageIsRevealedThreeSecondsAfterItBegins() {
        activity.client.onPageStarted(activity.webView, activity.requestUrl, null)
        activity.client.onPageFinished(activity.webView, activity.requestUrl)
        // Finishing early does not reveal the start page: at 2.9 s the splash is still up, and at
        // 3.0 s the WebView replaces it.
        shadowOf(Looper.getMainLooper()).idleFor(2900, TimeUnit.MILLISECONDS)
        assertTrue(content() is ImageView)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        assertSame(activity.webView, content())
    }

    @Test
    fun pageOnAnotherHostIsRevealedWhenItFinishes() {
        // A page on another host is not revealed at start; it waits for its finish instead of the
        // timer.
        activity.client.onPageStarted(activity.webView, "https://other.example/page", null)
        assertTrue(content() is ImageView)
        activity.client.onPageFinished(activity.webView, "https://other.example/page")
        assertSame(activity.webView, content())
    }

    @Test
    fun startPageAfterForeignResourceIsRevealedWhenItFinishes() {
        // After a foreign resource has loaded, the start page skips the timer and is revealed when
        // it finishes.
        activity.client.onLoadResource(activity.webView, "https://cdn.example/app.js")
        activity.client.onPageStarted(activity.webView, activity.requestUrl, null)
        activity.client.onPageFinished(activity.webView, activity.requestUrl)
        assertSame(activity.webView, content())
    }
}
