/*
 * Handles the camera option of a chooser dialog by sending an image-capture intent whose output is
 * a new temp JPEG. The file's content Uri is stored in owner.pendingUri first, so the
 * activity-result handler can report that Uri instead of reading it from the returned intent.
 */
package app.chooser;

import app.web.WebViewActivity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraCaptureListener implements View.OnClickListener {

  public final /* @NonNull */ Dialog dialog;
  public final /* @NonNull */ WebViewActivity owner;

  public CameraCaptureListener(final /* @NonNull */ Dialog dialog,
                               final /* @NonNull */ WebViewActivity owner
  ) {
    this.dialog = dialog;
    this.owner = owner;
  }

  @Override
  public final void onClick(final /* @NonNull */ View view) {
    try {
      dialog.dismiss();
      Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      i.putExtra("android.intent.extras.CAMERA_FACING", 0);
      // The pattern gives eight date digits, an underscore and six time digits; createTempFile
      // adds its own unique number between the prefix and ".jpg", so two taps in the same second
      // still get different files.
      String str = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
      File file = File.createTempFile(
        "JPEG_" + str + "_",
        ".jpg",
        owner.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* 文件夹 */
      );
      // The authority is the package name plus ".file_provider", and it must match a FileProvider
      // declared for this app or getUriForFile throws.
      owner.pendingUri = FileProvider.getUriForFile(
        owner, owner.getPackageName() + ".file_provider", file
      );
      i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      i.putExtra(MediaStore.EXTRA_OUTPUT, owner.pendingUri);
      owner.videoCaptureLauncher.launch(i);
    } catch (Throwable error) {
      // Checked failures such as the IOException from createTempFile pass through unwrapped.
      throw rethrow(error);
    }
  }

  /* 不经包装地重新抛出受检异常 */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
    // The unchecked cast to T is erased at runtime, so the original throwable is thrown as-is; the
    // RuntimeException return type only lets callers write "throw rethrow(...)".
    throw (T) thrown;
  }
}
