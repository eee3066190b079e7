/*
 * Runs each submitted Task on a cached thread pool, wrapped in a TaskRunnable that also receives
 * this executor. The pool creates threads as needed, and submitTask always reports acceptance.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TaskExecutor extends BaseTaskHandler {
    static final String TAG = TaskExecutor.class.getSimpleName();

    private ThreadPoolExecutor executor;
    TaskSource source;
    int limit;

    public TaskExecutor(TaskSource source, int limit) {
        this.source = source;
        this.limit = limit;
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
    }

    @Override
    public final boolean submitTask(Task task) {
        executor.submit(new TaskRunnable(this, task));

        return true;
    }

}
