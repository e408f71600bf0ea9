/*
 * Closes the dialogs of the task's owner when run. Action 0 dismisses a loading dialog that is
 * showing, then refreshes an open settings dialog with the owner's mode, description, sample rate,
 * channel mask, times and start/stop state. Every other action dismisses both dialogs when they
 * are showing.
 */
package app.settings;

public final class DialogRunnable implements Runnable {
    public final int action;
    public final LoggerViewHolder.UpdateTask task;

    public DialogRunnable(LoggerViewHolder.UpdateTask task, int action) {
        this.action = action;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // A null dialog and a hidden dialog both skip the dismiss, so repeat runs do
                // nothing further.
                if (!(task.owner.loadingDialog == null || !task.owner.loadingDialog.isShowing())) {
                    task.owner.loadingDialog.dismiss();
                }
                if (task.owner.settingsDialog != null && task.owner.settingsDialog.dialog.isShowing()) {
                    // Only an open settings dialog is refreshed; a closed one keeps its old
                    // values.
                    task.owner.settingsDialog.setSettings(task.owner.mode, task.owner.description, task.owner.sampleRate, task.owner.channelMask, task.owner.systemTime, task.owner.startTime, task.owner.stopTime, task.owner.startStopState);
                    return;
                }
                return;
            default:
                if (!(task.owner.loadingDialog == null || !task.owner.loadingDialog.isShowing())) {
                    task.owner.loadingDialog.dismiss();
                }
                if (task.owner.settingsDialog != null && task.owner.settingsDialog.dialog.isShowing()) {
                    task.owner.settingsDialog.dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
