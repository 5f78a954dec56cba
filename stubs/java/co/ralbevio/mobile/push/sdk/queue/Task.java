// Stand-in for the push SDK's missing part: one row of a task queue.
package co.ralbevio.mobile.push.sdk.queue;

public class Task {

    private final long id;
    private final String task;
    private final String extra;

    public Task(long id, String task, String extra) {
        this.id = id;
        this.task = task;
        this.extra = extra;
    }

    public long getId() {
        return id;
    }

    public String getTask() {
        return task;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "Task{" + id + ", " + task + ", " + extra + "}";
    }
}
