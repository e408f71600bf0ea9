/*
 * Closes, on the UI thread, the two dialogs that a LoggerViewHolder opens for a settings write:
 * the processing dialog and the settings dialog. LoggerViewHolder posts it through runOnUiThread
 * with action 0 after the write sequence succeeds and with 1 after a ProtocolException. Both
 * values lead to the same two dismissals.
 */
package app.settings;

import android.app.Dialog;

import app.dialog.LoggerDialog;

public final class DismissDialogsTask implements Runnable {

     /**
      * LoggerViewHolder passes 0 or 1; any value other than 0 takes the default branch.
      */
     public final int action;
     public final LoggerViewHolder owner;

     @Override
     public final void run() {
          switch (action) {
               case 0: {
                    final Dialog processingDialog = owner.processingDialog;
                    // Each dialog is checked for null and for being shown, so a dialog that was
                    // never built or is already closed is left alone.
                    if (processingDialog != null && processingDialog.isShowing()) {
                         owner.processingDialog.dismiss();
                    }
                    final LoggerDialog settingsDialog = owner.settingsDialog;
                    if (settingsDialog != null && settingsDialog.dialog.isShowing()) {
                         owner.settingsDialog.dialog.dismiss();
                    }
                    break;
               }
               default: {
                    final Dialog processingDialog = owner.processingDialog;
                    if (processingDialog != null && processingDialog.isShowing()) {
                         owner.processingDialog.dismiss();
                    }
                    final LoggerDialog settingsDialog = owner.settingsDialog;
                    if (settingsDialog != null && settingsDialog.dialog.isShowing()) {
                         owner.settingsDialog.dialog.dismiss();
                    }
                    break;
               }
          }
     }

     public DismissDialogsTask(final LoggerViewHolder owner, final int action) {
          this.action = action;
          this.owner = owner;
     }

}
