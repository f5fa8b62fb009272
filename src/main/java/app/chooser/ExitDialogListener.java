/*
 * A dialog button listener that closes the owning activity.
 */
package app.chooser;

import app.web.WebViewActivity;

import android.content.DialogInterface;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

  public final /* @NonNull */ WebViewActivity owner;

  public ExitDialogListener(final /* @NonNull */ WebViewActivity owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(final /* @NonNull */ DialogInterface dialog, final int which) {
    // Finishing is requested first and the dialog is dismissed afterwards, whichever button was
    // pressed.
    owner.finish();
    dialog.dismiss();
  }
}
