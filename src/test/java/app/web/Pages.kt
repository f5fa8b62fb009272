/*
 * Shared helpers for these tests. launch runs the activity through Robolectric's full setup, and
 * client and chrome fetch the clients it installed on its WebView. request, accepting and Answers
 * fake a page's input, so tests call the clients directly without loading pages.
 */
package app.web

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// What a page gives the activity's own clients: requests, file-chooser parameters, callbacks.

fun launch(): WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

val WebViewActivity.client: WebViewClient get() = shadowOf(webView).webViewClient
val WebViewActivity.chrome: WebChromeClient get() = shadowOf(webView).webChromeClient

/**
 * A main-frame GET with a gesture, no redirect and no headers; only the URL varies.
 */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

/**
 * Single-file open mode, capture off, no title or hint; only the accept types vary.
 */
fun accepting(vararg types: String) = object : WebChromeClient.FileChooserParams() {
    override fun getMode() = MODE_OPEN
    override fun getAcceptTypes() = arrayOf(*types)
    override fun isCaptureEnabled() = false
    override fun getTitle(): CharSequence? = null
    override fun getFilenameHint(): String? = null
    override fun createIntent() = Intent()
}

/** Records every answer the page gets; null stands for "no file". */
class Answers : ValueCallback<Array<Uri>> {
    val got = ArrayList<List<Uri>?>()
    override fun onReceiveValue(value: Array<Uri>?) {
        // A null answer is stored as null, not as an empty list, so a cancel stays
        // distinguishable.
        got.add(value?.toList())
    }
}
