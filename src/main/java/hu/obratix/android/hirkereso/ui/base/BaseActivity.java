/*
 * Base activity that logs each lifecycle step through LogHelper and holds an AsyncTaskContainer
 * for background tasks. Subclasses register tasks with addAsyncTask. When the activity stops, the
 * container's onStop is called before the superclass stop runs.
 */
package hu.obratix.android.hirkereso.ui.base;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import hu.obratix.android.hirkereso.util.LogHelper;
import hu.obratix.android.hirkereso.util.task.base.BaseAsyncTask;
import hu.obratix.android.hirkereso.util.task.container.AsyncTaskContainer;

public class BaseActivity extends AppCompatActivity {
	/**
	 * One container per activity instance; it holds every task added through addAsyncTask.
	 */
	private AsyncTaskContainer mContainer = new AsyncTaskContainer();

	public void addAsyncTask(BaseAsyncTask task){
		mContainer.addTask(task);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogHelper.logLifecycle(this, "onCreate");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogHelper.logLifecycle(this, "onPause");
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogHelper.logLifecycle(this, "onStart");
	}

	@Override
	public void onStop() {
		// The container is told first, so its tasks are handled before the activity finishes
		// stopping.
		mContainer.onStop();
		super.onStop();
		LogHelper.logLifecycle(this, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogHelper.logLifecycle(this, "onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogHelper.logLifecycle(this, "onConfigurationChanged");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The press is logged after the default back handling has run.
		LogHelper.logClickAction("Back button");
	}

}
