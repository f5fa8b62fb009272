/*
 * Turns a finished camera or picker activity into the answer for the WebView's pending file
 * request. On RESULT_OK, a pending camera Uri takes priority, then the Uri in the returned
 * intent's data, and otherwise null is sent. Any other result code sends null. Both fields are
 * then cleared.
 */
package app.chooser;

import app.web.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FileChooserResultCallback implements ActivityResultCallback<ActivityResult> {

  public final /* @NonNull */ WebViewActivity activity;

  public FileChooserResultCallback(final /* @NonNull */ WebViewActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onActivityResult(final /* @NonNull */ ActivityResult result) {
    if (result.getResultCode() == Activity.RESULT_OK) {
      // A non-null pendingUri means the camera path ran, and the photo sits at that Uri rather
      // than in the returned intent.
      if (activity.pendingUri != null) {
        if (activity.filePathCallback != null)
          activity.filePathCallback.onReceiveValue(new Uri[] { activity.pendingUri });
        activity.pendingUri = null;
      } else {
        Intent data = result.getData();
        // A missing intent, or an intent without a data Uri, counts as no selection and is
        // answered with null.
        if (data != null && data.getData() != null) {
          if (activity.filePathCallback != null)
            activity.filePathCallback.onReceiveValue(new Uri[]
              { data.getData() }
            );
        } else if (activity.filePathCallback != null)
          activity.filePathCallback.onReceiveValue(null);
      }
    } else if (activity.filePathCallback != null)
      activity.filePathCallback.onReceiveValue(null);
    // Cleared on every path so the callback is answered at most once, and a later picker result is
    // read from its own data.
    activity.filePathCallback = null;
    // Clearing pendingUri keeps a stale camera Uri from taking priority over a later picker
    // result.
    activity.pendingUri = null;
  }
}
