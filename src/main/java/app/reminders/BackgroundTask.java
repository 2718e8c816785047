package app.reminders;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single-thread executor based task that runs background work and
 * delivers results on the main thread.
 *
 * @param <T> type of parameter(s) passed to doInBackground
 * @param <R> type of result returned by doInBackground
 */
public abstract class BackgroundTask<T, R>
{
	R result;
	Handler handler;
	/**
	 * One thread per instance, so tasks on the same object run in order. The executor is also the
	 * monitor used for the completion signal.
	 */
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Set under the executor's monitor when the latest run has finished, even by an exception.
	 */
	boolean done;

	/**
	 * Runs the background work on the executor thread.
	 * Override this to execute the desired task.
	 *
	 * @param params input parameters
	 * @return result to be delivered to onPostExecute
	 */
	protected abstract R doInBackground(T... params);

	/**
	 * Called on the main thread after doInBackground completes.
	 *
	 * @param result the result of doInBackground
	 */
	protected abstract void onPostExecute(R result);

	private void deliverResult()
	{
		this.onPostExecute(this.result);
	}

	/**
	 * Called on the calling thread before the background work is started.
	 */
	protected void onPreExecute() { }

	/**
	 * Hook for UI progress updates.
	 */
	protected void onProgressUpdate(Integer... values) { }

	private void deliverProgress(Integer[] values)
	{
		this.onProgressUpdate(values);
	}

	/**
	 * Publish progress updates from the background thread to
	 * onProgressUpdate on the main thread.
	 *
	 * @param values progress values
	 */
	public void publishProgress(Integer... values)
	{
		if(handler != null)
		{
			handler.post(() -> deliverProgress(values));
		}
	}

	/**
	 * The result is stored before onPostExecute is posted to the main thread. notifyAll then wakes
	 * any thread waiting in executeSync or getResult, also when doInBackground throws.
	 */
	private void runTask(T[] params)
	{
		try
		{
			result = this.doInBackground(params);

			handler.post(() -> {
				deliverResult();
			});
		}
		finally
		{
			// Notify executing thread
			synchronized(executor)
			{
				done = true;
				executor.notifyAll();
			}
		}
	}

	/**
	 * Fire and forget: runs the task in the background and
	 * delivers results to the main thread via onPostExecute.
	 * Returns immediately.
	 *
	 * @param params input parameters
	 */
	public void execute(T... params)
	{
		// Runs on the calling thread before the main-thread handler is created and the work is
		// queued.
		this.onPreExecute();
		handler = new Handler(Looper.getMainLooper());

		synchronized(executor)
		{
			done = false;
			executor.execute(() -> {
				runTask(params);
			});
		}
	}

	/**
	 * Synchronous execution: blocks the calling thread until
	 * the background task completes, then returns the result.
	 * The calling thread WILL be blocked.
	 *
	 * @param params input parameters
	 * @return the result of doInBackground
	 */
	public synchronized R executeSync(T... params)
	{
		this.onPreExecute();
		handler = new Handler(Looper.getMainLooper());
		Runnable doBgTask = new Runnable() {
			@Override
			public void run()
			{
				try
				{
					result = doInBackground(params);
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							onPostExecute(result);
						}
					});
				}
				finally
				{
					// Notify executing thread
					synchronized(executor)
					{
						done = true;
						executor.notifyAll();
					}
				}
			}
		};

		// The monitor is held from submission until wait() releases it. The worker's notifyAll
		// therefore cannot fire before this thread is waiting.
		synchronized(executor)
		{
			done = false;
			executor.execute(doBgTask);
			try
			{
				executor.wait();
			}
			catch(InterruptedException e)
			{
				// After an interrupt, the method returns whatever result currently holds, which
				// may be null or from an earlier run.
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Waits until the background task has finished, then returns
	 * the stored result. Returns at once if it has already finished.
	 * The calling thread WILL be blocked.
	 */
	public R getResult()
	{
		synchronized(executor)
		{
			try
			{
				while(!done)
				{
					executor.wait();
				}
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
