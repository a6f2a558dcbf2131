/*
 * Base for a fetch job run on an executor: subclasses implement run, and onPostExecute hands the
 * outcome to postExecute through a Handler created on the constructing thread. abort sets the
 * cancelled flag and calls the empty onAbort hook.
 */
package com.melnerio.consumer.beans.parkable;

import android.os.Handler;

import java.util.List;

public abstract class ParkableFetchTask implements Runnable {
	public Handler	handler;
	public OnFinish	onFinished;
	public boolean		isCancelled;
	public int outcome = 0;
	
	public interface OnFinish<T extends Parkable>
	{
		void onFinish(int outcome, List<T> parkables);
	}
	
	public ParkableFetchTask(OnFinish onFinish)
	{
		handler = new Handler();
		this.onFinished = onFinish;
	}
	
	public boolean isTaskCancelled()
	{
		return isCancelled;
	}
	
	public void abort()
	{
		isCancelled = true;
		onAbort();
	}
	
	public void onPostExecute(final Integer outcome)
	{
		handler.post(new Runnable() {
            @Override
            public void run() {
				postExecute(outcome);
			}
		});
	}
	
	public void onAbort()
	{
		
	}
	
	public abstract void postExecute(final Integer outcome);
}
