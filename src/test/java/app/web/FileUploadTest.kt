/*
 * Drives the activity's file chooser through its WebChromeClient and checks which dialog, picker
 * or camera it starts and what it answers back. openChooser passes a recorder and the accepted
 * types to onShowFileChooser and returns the dialog just shown. Clicking a dialog button starts an
 * activity. answerLaunched then takes that intent from Robolectric's queue and returns a result to
 * the activity, which should answer the recorder. Each test gets a freshly launched activity and
 * one shared recorder as the default callback.
 */
package app.web

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.widget.TextView
import com.ujv.c.bn.k8.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FileUploadTest {
    /**
     * JUnit builds a new instance for each test method, so no chooser state carries over between
     * tests.
     */
    private val activity = launch()
    private val answers = Answers()

    /**
     * Tests pass a fresh Answers to keep one request's answers apart from another's. Returns the
     * last dialog shown, so it only suits types that lead to a dialog.
     */
    private fun openChooser(vararg types: String, callback: Answers = answers): Dialog {
        activity.chrome.onShowFileChooser(activity.webView, callback, accepting(*types))
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.click(id: Int) = findViewById<TextView>(id).performClick()

    /**
     * Each call consumes one started intent, in launch order, and returns resultCode and data to
     * the activity as that intent's result.
     */
    private fun answerLaunched(resultCode: Int, data: Intent?): Intent {
        val launched = shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(launched, resultCode, data)
        return launched
    }

    @Test
    fun imageTypesOrNoneShowTheBottomPhotoDialog() {
        for (types in listOf(arrayOf("image/*"), arrayOf())) {
            val dialog = openChooser(*types)
            assertTrue(dialog.isShowing)
            // Not cancelable, so the dialog closes only through its buttons.
            assertFalse(shadowOf(dialog).isCancelable)
            assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
            assertEquals(listOf("Choose photo", "Take photo", "Cancel"),
                listOf(R.id.choosePhoto, R.id.takePhoto, R.id.cancel).map { dialog.findViewById<TextView>(it).text.toString() })
            dialog.dismiss()
        }
    }

    @Test
    fun choosePhotoOpensImagePickerAndAnswersItsResult() {
        val picked = Uri.parse("content://media/external/images/1")
        val dialog = openChooser("image/*")
        dialog.click(R.id.choosePhoto)
        assertFalse(dialog.isShowing)
        // The picker is wrapped: the started intent is a chooser whose EXTRA_INTENT holds a
        // GET_CONTENT request for openable images.
        val chooser = answerLaunched(Activity.RESULT_OK, Intent().setData(picked))
        val get = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_GET_CONTENT, get.action)
        assertEquals("image/*", get.type)
        assertTrue(get.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals(listOf(listOf(picked)), answers.got)

        // A cancelled result, even with data, and an OK result without data must both answer null.
        for ((code, data) in listOf(Activity.RESULT_CANCELED to Intent().setData(picked), Activity.RESULT_OK to null)) {
            val more = Answers()
            openChooser("image/*", callback = more).click(R.id.choosePhoto)
            answerLaunched(code, data)
            assertEquals(listOf(null), more.got)
        }
    }

    @Test
    fun takePhotoSharesANewJpegWithTheCameraAndAnswersItsAddress() {
        val dialog = openChooser("image/*")
        dialog.click(R.id.takePhoto)
        assertFalse(dialog.isShowing)
        // The photo file must exist before the camera returns; single() fails if there are zero
        // files or several.
        val file = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        // The file name is the failure message, so a mismatch shows the name that was produced.
        assertTrue(file.name, file.name.matches(Regex("JPEG_\\d{8}_\\d{6}_.*\\.jpg")))
        val camera = answerLaunched(Activity.RESULT_OK, null)
        // The page gets the file provider's URI that was handed to the camera, not the result's
        // data, which is null here.
        val shared = Uri.parse("content://com.ujv.c.bn.k8.file_provider/pictures/" + file.name)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals(shared, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))
        assertEquals(listOf(listOf(shared)), answers.got)

        // The next pick is read from its own data, not from the earlier photo, nor from a cancelled one.
        val picked = Uri.parse("content://media/external/images/2")
        fun pick() = Answers().also {
            openChooser("image/*", callback = it).click(R.id.choosePhoto)
            answerLaunched(Activity.RESULT_OK, Intent().setData(picked))
        }.got
        assertEquals(listOf(listOf(picked)), pick())
        openChooser("image/*", callback = Answers()).click(R.id.takePhoto)
        answerLaunched(Activity.RESULT_CANCELED, null)
        assertEquals(listOf(listOf(picked)), pick())
    }

    @Test
    fun cancelAndANewChooserAnswerTheWaitingOneNull() {
        val dialog = openChooser("image/*")
        dialog.click(R.id.cancel)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(null), answers.got)

        val first = Answers()
        // A second chooser opened while the first still waits answers the first with null. The
        // shared recorder keeps only the earlier cancel's null.
        openChooser("image/*", callback = first)
        openChooser("image/*")
        assertEquals(listOf(null), first.got)
        assertEquals(1, answers.got.size)
    }

    @Test
    fun videoOnlyOpensTheVideoCameraAndAnswersItsRecording() {
        val video = Uri.parse("content://media/video/1")
        activity.chrome.onShowFileChooser(activity.webView, answers, accepting("video/*"))
        assertTrue(answers.got.isEmpty())
        val camera = answerLaunched(Activity.RESULT_OK, Intent().setData(video))
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.action)
        // Quality 1 asks for high quality; the default 0 makes a missing extra fail.
        assertEquals(1, camera.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0))
        // Unlike the photo camera, the recording's address comes from the result's data.
        assertEquals(listOf(listOf(video)), answers.got)
    }
}
