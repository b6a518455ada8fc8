package hu.obratix.android.hirkereso.util.task.base;

import android.os.AsyncTask;

/**
 * Base of the app's async tasks, so screens can keep them in an AsyncTaskContainer.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
