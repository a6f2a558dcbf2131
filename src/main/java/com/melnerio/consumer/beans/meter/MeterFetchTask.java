/*
 * Background task that fetches meters for one map bounding box and hands them to an OnFinish
 * callback. run formats the box into a coordinate string and submits one MeterFetchCallable to
 * this task's own single-thread executor. It then waits on the future, merges the meters that are
 * not duplicates, and posts the outcome. Cancellation is checked before submission and before each
 * wait. onAbort shuts the executor down at once, and postExecute drops the results of a cancelled
 * task.
 */
package com.melnerio.consumer.beans.meter;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.parkable.ParkableFetchTask;

import app.parkings.ParkingPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MeterFetchTask extends ParkableFetchTask {
	public static final Logger logger = LoggerFactory.getLogger(MeterFetchTask.class);
		
	public String boundingBoxStr;
	public LatLngBounds boundingBox;
	public final float zoom;
	public final List<Meter> meters;
	/**
	 * Fixed at 1, so the arrays in run hold one callable and one future, and only index 0 is
	 * filled.
	 */
	public final int tasksCount = 1;
	public ExecutorService executor;
	
	public MeterFetchTask(float zoom, LatLngBounds bbox, OnFinish onFinish){
		super(onFinish);
		this.meters = new ArrayList<Meter>();
		
		this.boundingBox = bbox;
		this.zoom = zoom;
		
		// Each task instance creates its own pool, so shutdown in run and shutdownNow in onAbort
		// affect only this task's fetch.
		executor = Executors.newFixedThreadPool(tasksCount);
	}
	
	/**
	 * Matching uses Meter's equals through contains, so the cost is meters.size times
	 * newMeters.size. When meters is empty, the input is returned unchanged, so duplicates within
	 * newMeters itself are kept.
	 */
	private Collection<? extends Meter> excludeDuplicates(List<Meter> newMeters){
		if(meters.isEmpty()){
			return newMeters;
		}
		
		ArrayList<Meter> filteredMeters = new ArrayList<Meter>();
		for(Meter m: newMeters) {
			if(meters.contains(m)){
				logger.trace(new StringBuilder("Found duplicate of ").append(m.id).toString());
				continue;
			}
			
			filteredMeters.add(m);
		}
		
		return filteredMeters;
	}

	@Override
	public void onAbort() {				
		executor.shutdownNow();				
	}

	@Override
	public void postExecute(Integer result) {
		if(isCancelled){
			logger.trace(new StringBuilder("Meter fetch cancelled: (").append(boundingBoxStr).append(")").toString());			
			return;
		}		
		this.onFinished.onFinish(result, meters);
	}

	@Override
	public void run() {
		if(isCancelled){
			outcome = 1;
			return;
		}
		// Initialized before the callable is built, because MeterFetchCallable.call reads the
		// parking values from ParkingPrefs.
		ParkingPrefs.initialize(MelnerioApplication.instance);
		LatLngBounds bbox = boundingBox;			
		LatLng sw = bbox.southwest;
		LatLng ne = bbox.northeast;
		// Locale.US keeps a dot as the decimal separator. For example, a southwest corner of
		// (37.5, -122.25) starts the string "37.50000000|-122.25000000|".
		this.boundingBoxStr = String.format(Locale.US, "%.8f|%.8f|%.8f|%.8f", sw.latitude, sw.longitude, ne.latitude, ne.longitude);
		@SuppressWarnings("unchecked") MeterFetchCallable[] meterFetchers = new MeterFetchCallable[tasksCount];
		@SuppressWarnings("unchecked") FutureTask<List<Meter>>[] meterFetcherFutures = new FutureTask[meterFetchers.length];
		{
			int i = 0;
			{
				meterFetchers[i] = new MeterFetchCallable(boundingBoxStr, zoom);
				try {
					// Submission is rejected once the executor is shut down, for example after
					// onAbort. This path returns before the try block, so nothing is posted.
					meterFetcherFutures[i] = (FutureTask<List<Meter>>) executor.submit(meterFetchers[i]);				
				} catch (RejectedExecutionException e) {
					logger.error(new StringBuilder("isCancelled = ").append(isCancelled).append(", executor shutdown = ").append(executor.isShutdown()).toString());
					outcome = 1;
					return;
				}
			}
		}
		// shutdown lets the submitted callable finish but refuses new work, so the pool thread
		// ends after it.
		executor.shutdown();
		try {
			for(int i = 0; i < meterFetcherFutures.length; i++) {
				if(isCancelled){
					outcome = 1;					
					return;
				}
				// get blocks until call returns. An AssertionError from call arrives here wrapped
				// and lands in the catch with outcome -1.
				List<Meter> repeat = meterFetcherFutures[i].get();
				meters.addAll(excludeDuplicates(repeat));	
			}			
			logger.trace("Meters obtained: " + meters.size());			
			// Taken from the single fetcher. A cancel seen inside the loop instead posts outcome 1
			// through the finally block.
			outcome = meterFetchers[0].getOutcome();
		} catch (Exception e) {
			outcome = -1;
			logger.error(e.getLocalizedMessage());
		} finally {
			// Failed and error outcomes are posted as a finished one is; postExecute drops a
			// cancelled fetch.
			onPostExecute(outcome);
		}		
	}

}
