package hu.obratix.android.hirkereso.util.task.container;

import android.os.AsyncTask;

import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tasks a screen started; when the screen stops, the unfinished ones are cancelled.
 */
public class AsyncTaskContainer {
    private final List<BaseAsyncTask> tasks = new ArrayList<>();

    public void addTask(BaseAsyncTask task) {
        tasks.add(task);
    }

    public void onStop() {
        for (BaseAsyncTask task : tasks) {
            if (task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
        tasks.clear();
    }
}
