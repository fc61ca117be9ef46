package jalmerex.nsd;

/**
 * Runs each task on a thread of its own, named after the task. The threads are daemons, so a task
 * that blocks (an accept loop) does not keep the process alive.
 */
public final class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task, String name) {
        Thread thread = new Thread(task, name == null ? "TaskExecutor" : name);
        thread.setDaemon(true);
        thread.start();
    }
}
