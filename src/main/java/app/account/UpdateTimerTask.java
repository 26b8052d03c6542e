/*
 * A TimerTask that hands each firing of its Timer to the held UpdateController by calling
 * onTimerTick.
 */
package app.account;

import app.store.UpdateController;

import java.util.TimerTask;

public final class UpdateTimerTask extends TimerTask {
    public final UpdateController target;

    public UpdateTimerTask(UpdateController controller) {
        this.target = controller;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        this.target.onTimerTick();
    }
}
