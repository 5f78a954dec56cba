// Stand-in for Play services' tasks Tasks (host service not here).
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public class Tasks {

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    public static <T> T await(Task<T> task) throws ExecutionException {
        // There is no main-thread check here, whereas Play services' await throws
        // IllegalStateException on the main thread.
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
