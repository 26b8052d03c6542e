package app.actions;

import android.os.Looper;

import com.welrevel.star.MainActivity;

/** Runnable selected by `kind`; `index` and `payload` are that kind's arguments. */
public final class ActivityTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final int index;

    /**
     * For kind 0, `index` is passed unchanged to TaskRunnable together with the fetched result.
     */
    public ActivityTask(int index, int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.index = index;
    }

    /**
     * This constructor always builds kind 1.
     */
    public ActivityTask(x.H_2 rendererFactory, int index, boolean releaseNow) {
        kind = 1;
        this.payload = rendererFactory;
        this.index = index;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                // Loads the account data off the main thread and posts the result back.
                MainActivity activity = (MainActivity) payload;
                Object result;
                try {
                    // Any Throwable is caught, so the main thread always receives a result, either
                    // data or the error.
                    result = activity.store.fetchAccountData();
                } catch (Throwable error) {
                    result = new P0.b_2(error);
                }
                activity.mainHandler.post(new TaskRunnable(index, 0, activity, result));
                return;
            }
            case 1: {
                x.H_2 handler = (x.H_2) payload;
                y.d_2 playbackState = handler.z;
                int position = handler.d[index].a.e;
                playbackState.M(playbackState.L(), 1033, new y.b_2(3));
                return;
            }
            default: {
                x.y_2 playerController = ((J.G_2) payload).b;
                String str = t.x_2.a;
                o1.o_2 listeners = playerController.a.E_3;
                C.c_2 event = new C.c_2(index, 4);
                listeners.getClass();
                t.a_2.i(Looper.myLooper() == ((t.v_2) listeners.d).a.getLooper());
                listeners.b++;
                listeners.d(new E.w_2(listeners, event, 13));
                Integer value = (Integer) listeners.a;
                listeners.f(index);
                return;
            }
        }
    }
}
