/*
 * Base class for fragments that start BaseAsyncTask work. Subclasses register each task through
 * addAsyncTask in one AsyncTaskContainer per fragment, and onStop notifies that container before
 * the base fragment stops. The other lifecycle overrides only log the event through LogHelper
 * after calling the superclass.
 */
package hu.obratix.android.hirkereso.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import hu.obratix.android.hirkereso.util.LogHelper;
import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;
import hu.obratix.android.hirkereso.util.task.container.AsyncTaskContainer;

/**
 * Base fragment class, which contains a container with all async task.
 * The container is notified in onStop.
 */
public class BaseFragment extends Fragment {

    private AsyncTaskContainer mContainer = new AsyncTaskContainer();

    protected void addAsyncTask(BaseAsyncTask task) {
        mContainer.addTask(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.logLifecycle(this, "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.logLifecycle(this, "onActivityCreated");
    }

    @Override
    public void onStop() {
        mContainer.onStop();
        super.onStop();
        LogHelper.logLifecycle(this, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.logLifecycle(this, "onDestroy");
    }
}
