package app.account;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * A scope for a group of loads. execute runs a task with this factory as current, so code deep in
 * the task (BoardLoader) can find it and hand it on to the loads it starts on other threads.
 */
public final class CacheFactory {
    /**
     * The factory whose execute is running on this thread, or null.
     */
    public static final ThreadLocal current = new ThreadLocal();

    public final Object execute(Function0 task) {
        Intrinsics.checkNotNullParameter(task, "task");
        Object previous = current.get();
        current.set(this);
        try {
            return task.invoke();
        } finally {
            if (previous == null) {
                current.remove();
            } else {
                current.set(previous);
            }
        }
    }
}
