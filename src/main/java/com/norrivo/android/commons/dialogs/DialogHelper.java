/*
 * Shows and dismisses dialogs only while the injected context can still host them: when that
 * context is an Activity that is finishing, show and dismiss calls are skipped. The alert methods
 * build an error-titled dialog whose single button closes it through the same guard.
 */
package com.norrivo.android.commons.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.inject.Inject;
import com.norrivo.android.commons.R;

/**
 * Common class to ease showing dialogs while preventing leaks.
 *
 */
public class DialogHelper {

  private Context context;

  @Inject
  public DialogHelper(Context context) {
    this.context = context;
  }

  /**
   * Shows an alert dialog with the given message.
   */
  public void showAlertDialog(int stringResourceId) {
    // Resolves the resource id against the injected context, then takes the String overload.
    showAlertDialog(context.getString(stringResourceId));
  }

  public void showAlertDialog(String message) {
    AlertDialog dialog =
        new AlertDialog.Builder(context).setTitle(R.string.error_dialog)

                                        .setMessage(message)
                                        .setPositiveButton(R.string.error_dialog_button,
                                                           new DialogInterface.OnClickListener() {

                                                             @Override
                                                             public void onClick(DialogInterface dialog,
                                                                                 int which) {
                                                               // The listener receives a DialogInterface, so this
                                                               // calls the DialogInterface overload of
                                                               // safeCloseDialog.
                                                               safeCloseDialog(dialog);
                                                             }
                                                           })
                                        .create();

    safeShowDialog(dialog);
  }

  /**
   * Safely shows the given dialog.
   */
  public boolean safeShowDialog(Dialog dialog) {
    // Returns false without showing when the dialog or context is null or the Activity is
    // finishing; a non-Activity context passes the check.
    if (dialog != null && context != null
        && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
      dialog.show();
      return true;
    } else {
      return false;
    }
  }

  public void safeCloseDialog(Dialog dialog) {
    if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
      dialog.dismiss();
    }
  }

  /**
   * Same guard as the Dialog overload, for button listeners that get only a DialogInterface.
   */
  public void safeCloseDialog(DialogInterface dialog) {
    if (context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
      dialog.dismiss();
    }
  }

}
