package unnamed;

/**
 * Task context; BLOCKING marks blocking tasks.
 */
public final class TaskContext {
    public static final TaskContext BLOCKING = new TaskContext();
}
