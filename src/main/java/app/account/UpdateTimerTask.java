package app.account;

import app.store.UpdateController;

import java.util.TimerTask;

public final class UpdateTimerTask extends TimerTask {
    public final UpdateController target;

    public UpdateTimerTask(UpdateController updateChecker) {
        // Runs on the Timer's background thread each time the schedule fires.
        this.target = updateChecker;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        this.target.onTimerTick();
    }
}
