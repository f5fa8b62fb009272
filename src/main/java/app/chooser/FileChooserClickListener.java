/*
 * Handles the chooser dialog's non-camera buttons. Action 0 opens a system picker for images, and
 * any other action cancels the pending WebView file request.
 */
package app.chooser;

import app.web.WebViewActivity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

// ****** File Chooser. ******

public final class FileChooserClickListener implements View.OnClickListener {

  public final int action;
  public final /* @NonNull */ Dialog dialog;
  public final /* @NonNull */ WebViewActivity owner;

  public FileChooserClickListener(final /* @NonNull */ Dialog dialog,
                                  final /* @NonNull */ WebViewActivity owner,
                                  final int action
  ) {
    this.action = action;
    this.dialog = dialog;
    this.owner = owner;
  }

  @Override
  public final void onClick(final /* @NonNull */ View view) {
    switch (action) {
      // Cancelling still sends null to the callback so the waiting request completes, then clears
      // the field so the callback is not answered twice.
      default: {
        dialog.dismiss();
        if (owner.filePathCallback != null)
          owner.filePathCallback.onReceiveValue(null);
        owner.filePathCallback = null;
        break;
      }

      case 0: {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent = Intent.createChooser(intent, "Image Chooser");
        // pendingUri is not set here, so FileChooserResultCallback takes the picked Uri from the
        // returned intent's data, provided no earlier camera Uri is still pending.
        owner.videoCaptureLauncher.launch(intent);
        break;
      }
    }
  }
}
