/*
 * Hosts one web app inside a WebView, showing a loading image until page state allows the WebView
 * to replace it as the content view. WebClient tracks page state in pageLoaded, foreignResource
 * and currentUrl. Every navigation passes through handleUrl, which either keeps it in the WebView
 * or hands it to an outside app through ACTION_VIEW. A link carrying the marker string sets the
 * jump, jumpKey, innerJump and landscape flags, which later navigations and resetLandscape read.
 * Pages that open new windows get child WebViews stacked in popupViews, which the back key unwinds
 * before the main history; page file inputs are answered through filePathCallback.
 */
package app.web

import android.annotation.SuppressLint
import android.app.ActionBar
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import app.chooser.CameraCaptureListener
import app.chooser.DeferredTask
import app.chooser.ExitDialogListener
import app.chooser.FileChooserClickListener
import app.chooser.FileChooserResultCallback

import com.ujv.c.bn.k8.R

import java.net.URI
import java.util.regex.Pattern

class WebViewActivity : AppCompatActivity() {
    /**
     * Created during construction because result launchers must be registered before the activity
     * starts; results go to FileChooserResultCallback, which is given this activity.
     */
    @JvmField
    val videoCaptureLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), FileChooserResultCallback(this)
    )

    companion object {
        // Shared by the main WebView and every popup so they behave alike. Multiple-window support
        // together with javaScriptCanOpenWindowsAutomatically is what lets pages reach
        // ChromeClient.onCreateWindow.
        @SuppressLint("SetJavaScriptEnabled")
        fun configureWebView(webView: WebView) {
            // Assignments run in order, so for the zoom options that are set twice, the later
            // false values are the ones that hold.
            webView.settings.apply {
                javaScriptEnabled = true
                allowFileAccess = false  // 是否可以访问本地文件
                layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS // 支持内容重新布局
                setSupportZoom(true)  // 设置可以支持缩放，设置是否支持变焦
                builtInZoomControls = true  // 设置内置的缩放控件。若为false，则该WebView不可缩放
                useWideViewPort = true  // 让 WebView 能够支持使用 HTML 的标签。
                setSupportMultipleWindows(true)  // 多窗口
                domStorageEnabled = true
                setGeolocationEnabled(true)  // 是否使用地理位置
                javaScriptCanOpenWindowsAutomatically = true
                loadsImagesAutomatically = true  // 是否自动加载图片
                defaultTextEncodingName = "utf-8" // 设置编码格式
                builtInZoomControls = false //原来默认就是false。若为false，则该WebView不可缩放
                displayZoomControls = false
                setSupportZoom(false) //原来默认就是true,支持缩放
                allowFileAccessFromFileURLs = false
                allowUniversalAccessFromFileURLs = false
                loadWithOverviewMode = true //缩放适应
                textZoom = 100; //字体缩放不缩放
            }
        }

        // Lets code outside the class reach the private resetLandscape through the activity
        // instance.
        @JvmStatic
        fun resetLandscape(activity: WebViewActivity) = activity.resetLandscape()
    }

    /**
     * These flags are filled from the marker query by handleUrl; jumpEnabled and jumpKey decide
     * which other-host links go to an outside app.
     */
    var jumpEnabled = false
    var landscape = false
    /**
     * Becomes true once a page starts on another host, finishes loading, or loads a foreign
     * resource; after that, load errors no longer raise the error dialog.
     */
    var pageLoaded = false
    /**
     * Set by onLoadResource when any resource differs from requestUrl; it stops onPageStarted from
     * scheduling the deferred task and lets onPageFinished show the WebView.
     */
    var foreignResource = false
    /**
     * True once a marker link has been seen; while it is false, every other-host link leaves the
     * app.
     */
    var hasJumpParams = false
    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    @JvmField
    var pendingUri: Uri? = null
    lateinit var imageView: ImageView
    lateinit var webView: WebView
    lateinit var requestUrl: String
    /**
     * Address of the first page seen; handleUrl compares hosts against it, falling back to
     * requestUrl while it is blank.
     */
    var currentUrl = ""
    /**
     * When true, other-host links that are not sent outside stay in the WebView, because handleUrl
     * returns !innerJump in those cases.
     */
    var innerJump = true
    var jumpKey = ""
    /**
     * Stack of popup WebViews, newest last; each one is added as a child of the previous popup, or
     * of webView for the first.
     */
    val popupViews = ArrayList<WebView>()
    /**
     * Shows the loading image as the whole content first; the WebView loads offscreen and is only
     * set as content by onPageFinished.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        imageView = ImageView(this)
        imageView.layoutParams = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.drawable.app_loading)
        setContentView(imageView)
        requestUrl = "http://www.webapp-host.example/android/APP_ID_PLACEHOLDER"
        webView = WebView(this)
        configureWebView(webView)
        webView.webChromeClient = ChromeClient()
        webView.webViewClient = WebClient()
        webView.loadUrl(requestUrl)
    }

    /**
     * Back first walks the newest popup's history. A popup with no history is destroyed, hidden
     * and popped, so the next press reaches the popup below it. Only when no popups remain does it
     * use webView's history, and otherwise it falls back to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupViews.isNotEmpty()) {
                if (!popupViews.last().canGoBack()) {
                    popupViews.last().run {
                        destroy()
                        visibility = View.GONE
                        popupViews.remove(this)
                    }
                    return true
                }
                popupViews.last().goBack()
                return true
            }
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Bottom action sheet offering choose photo, take photo or cancel; it is not cancelable, so it
     * closes only through one of its three buttons.
     */
    private fun showPhotoDialog() {
        Dialog(this, R.style.ActionSheetDialogStyle).apply {
            setCancelable(false)
            // webView is passed as parent only to resolve layout params; attachToRoot false keeps
            // the sheet out of the WebView.
            LayoutInflater.from(this@WebViewActivity).inflate(R.layout.dialog_takephotos, webView, false).apply view@{
                setContentView(this)
                findViewById<TextView>(R.id.choosePhoto).setOnClickListener(FileChooserClickListener(this@apply, this@WebViewActivity, 0))
                findViewById<TextView>(R.id.takePhoto).setOnClickListener(CameraCaptureListener(this@apply, this@WebViewActivity))
                findViewById<TextView>(R.id.cancel).setOnClickListener(FileChooserClickListener(this@apply, this@WebViewActivity, 1))
            }
            window!!.run {
                setGravity(Gravity.BOTTOM)
                // With bottom gravity, this lifts the sheet 100 px above the bottom edge.
                attributes.y = 100
                show()
            }
        }
    }

    inner class ChromeClient : WebChromeClient() {
        /**
         * Answers window.open or target links by building a fresh WebView with the same settings
         * and handing it back through the WebViewTransport. It is not shown yet; PopupClient
         * attaches it to the view tree on its first kept navigation.
         */
        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            WebView(webView.context).apply {
                configureWebView(this)
                webChromeClient = ChromeClient()
                webViewClient = PopupClient(this)
                (resultMsg.obj as WebView.WebViewTransport).webView = this
                resultMsg.sendToTarget()
            }
            return true
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            this@WebViewActivity.filePathCallback?.onReceiveValue(null)
            this@WebViewActivity.filePathCallback = filePathCallback
            val acceptTypes = fileChooserParams.acceptTypes.joinToString(", ")
            if (acceptTypes.contains("image/") || !acceptTypes.contains("video/")) {
                showPhotoDialog()
            } else {
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1) /* high quality */
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 0)
                videoCaptureLauncher.launch(intent)
            }
            // Returning true tells the WebView that filePathCallback will be answered later.
            return true
        }

        /**
         * Returning true marks every console message as handled, so none reach the default log.
         */
        override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
            return true
        }
    }

    open inner class WebClient : WebViewClient() {
        /**
         * Load errors show the blocking dialog only before any page counts as loaded; later
         * errors, such as a failing image, are ignored.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
            if (pageLoaded) return
            showErrorDialog(view)
            super.onReceivedError(view, request, error)
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse) {
            if (pageLoaded) return
            showErrorDialog(view)
            super.onReceivedHttpError(view, request, errorResponse)
        }

        /**
         * A start on requestUrl's host, before any foreign resource, schedules DeferredTask 3000
         * ms later on the current looper and leaves pageLoaded false. Any other address marks the
         * page loaded at once and records it. about:blank, which showErrorDialog loads, is skipped
         * so it changes no state.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (url == "about:blank") {
                return
            }
            if (Uri.parse(url).host == URI(requestUrl).host && !foreignResource) {
                Handler(Looper.myLooper()!!).postDelayed(DeferredTask(0, this@WebViewActivity), 3000)
            } else {
                pageLoaded = true
                currentUrl = url.toString()
            }
        }

        /**
         * The WebView replaces the loading image only if pageLoaded or foreignResource was already
         * true here. A first finish with neither flag only records the address and sets
         * pageLoaded, so the swap waits for a later finish.
         */
        override fun onPageFinished(view: WebView, url: String) {
            if (url == "about:blank") {
                return
            }
            if (pageLoaded || foreignResource) {
                setContentView(webView)
                resetLandscape()
            }
            if (!pageLoaded) {
                currentUrl = url
                pageLoaded = true
            }
        }

        /**
         * Any resource whose parsed address differs from requestUrl flags the page as foreign and
         * loaded. currentUrl then takes the WebView's current address, which becomes the string
         * "null" when it has none.
         */
        override fun onLoadResource(view: WebView, url: String) {
            if (Uri.parse(url).toString() != Uri.parse(requestUrl).toString()) {
                foreignResource = true
                pageLoaded = true
                currentUrl = view.url.toString()
            }
        }

        /**
         * Returning true stops the WebView from loading the address itself; handleUrl makes that
         * decision.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleUrl(request.url.toString())
        }

        /**
         * Blanks the failed view and drops its child views, then shows a modal dialog whose only
         * button goes to ExitDialogListener.
         */
        fun showErrorDialog(webView: WebView) {
            webView.loadUrl("about:blank")
            webView.removeAllViews()
            AlertDialog.Builder(this@WebViewActivity)
                .setTitle("Internet Error")
                .setMessage("Please check your internet connection and try again.")
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton("OK", ExitDialogListener(this@WebViewActivity))
                .create().show()
        }
    }

    /**
     * When handleUrl keeps a navigation inside, the popup is attached over webView if the stack is
     * empty, otherwise over the newest popup, and then pushed. The contains check prevents a
     * second attach on later navigations.
     */
    private inner class PopupClient(private val popupView: WebView) : WebClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleUrl(request.url.toString()).also {
                if (!it && !popupViews.contains(popupView)) {
                    val params = ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    if (popupViews.isEmpty()) {
                        webView.addView(popupView, params)
                    } else {
                        popupViews.last().addView(popupView, params)
                    }
                    popupViews.add(popupView)
                }
            }
        }
    }

    private fun handleUrl(url: String): Boolean {
        var handled = false
        if (url.contains("?wulltov?")) {
            hasJumpParams = true
            // Only pieces 0 and 1 are used, so text after a second marker is ignored.
            val jumpUrl = url.split("?wulltov?")
            val homeUrl = jumpUrl[0]
            val params = jumpUrl[1].split("&")
            webView.loadUrl(homeUrl)

            for (p in params) {
                val entry = p.split("=")

                val key = entry[0]
                val value = entry[1]
                when (key) {
                    "jump" -> {
                        // toBoolean gives true only for "true" in any letter case; any other value
                        // gives false.
                        jumpEnabled = value.toBoolean()
                    }

                    "jumpKey" -> {
                        jumpKey = value
                    }

                    "innerJump" -> {
                        innerJump = value.toBoolean()
                    }

                    "landscape" -> {
                        landscape = value.toBoolean()
                    }
                }
            }
        } else {
            // Before a page has loaded, the url itself becomes currentUrl, so the host check
            // compares the url with itself and the first navigation always stays inside.
            if (!pageLoaded)
                currentUrl = url
            val currentHost = URI(url).host
            // Fall back to the start address while no page address is known
            var baseUrl = currentUrl
            if (baseUrl.isBlank()) baseUrl = requestUrl
            val requestHost = URI(baseUrl).host
            // Only hosts are compared, so a scheme or path change on the same host stays inside,
            // while a subdomain counts as a different host.
            val differentHost = requestHost != currentHost
            if (differentHost) {
                if (hasJumpParams) {
                    if (jumpEnabled && jumpKey.isNotEmpty()) {
                        // jumpKey is a "#"-separated list of fragments: "pay#bank" becomes
                        // ".*pay.*|.*bank.*", which matches any url containing either word. Other
                        // characters in the key act as regex syntax.
                        val regex = ".*" + jumpKey.replace("#", ".*|.*") + ".*"
                        if (Pattern.compile(regex).matcher(url).matches()) {
                            try {
                                // If no app can open the link, the failure is only logged, but the
                                // link still counts as handled, so the WebView stays where it was.
                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            handled = true
                        } else
                            handled = !innerJump
                    } else
                        handled = !innerJump
                } else {
                    // Without marker parameters, every other-host link is sent outside.
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    handled = true
                }
            }
        }
        return handled
    }

    /**
     * Applies a requested landscape once. Clearing the flag stops later page finishes from
     * repeating it. The screen is locked to sensor landscape, and content draws behind the system
     * bars while they stay visible, with dark status bar icons.
     */
    private fun resetLandscape() {
        if (landscape) {
            landscape = false
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsControllerCompat = WindowCompat.getInsetsController(
                window, window.decorView
            )
            windowInsetsControllerCompat.show(WindowInsetsCompat.Type.systemBars())
            windowInsetsControllerCompat.isAppearanceLightStatusBars = true
        }
    }


}
