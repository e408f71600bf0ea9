package app.settings;

/**
 * Action 0 closes the loading dialog and copies the owner's values into the settings dialog if it
 * is open. Any other action closes both dialogs.
 */
public final class DialogRunnable implements Runnable {
    public final int action;
    public final LoggerViewHolder.UpdateTask task;

    public DialogRunnable(LoggerViewHolder.UpdateTask updateTask, int i) {
        this.action = i;
        this.task = updateTask;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                LoggerViewHolder.UpdateTask updateTask = this.task;
                // Dismisses only when the dialog exists and is showing.
                if (!(updateTask.owner.loadingDialog == null || !updateTask.owner.loadingDialog.isShowing())) {
                    updateTask.owner.loadingDialog.dismiss();
                }
                // The values are pushed only while the settings dialog is still open; if it has
                // closed, nothing is done.
                if (updateTask.owner.settingsDialog != null && updateTask.owner.settingsDialog.dialog.isShowing()) {
                    updateTask.owner.settingsDialog.setSettings(updateTask.owner.flag, updateTask.owner.deviceName, updateTask.owner.recordMode, updateTask.owner.logPeriod, updateTask.owner.unitCode, updateTask.owner.sampleInterval, updateTask.owner.logStart, updateTask.owner.logLimit);
                    return;
                }
                return;
            default:
                LoggerViewHolder.UpdateTask updateTask2 = this.task;
                if (!(updateTask2.owner.loadingDialog == null || !updateTask2.owner.loadingDialog.isShowing())) {
                    updateTask2.owner.loadingDialog.dismiss();
                }
                if (updateTask2.owner.settingsDialog != null && updateTask2.owner.settingsDialog.dialog.isShowing()) {
                    updateTask2.owner.settingsDialog.dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
