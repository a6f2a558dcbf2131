/*
 * Holds the parkables fetched for one map region and turns them into map markers. fetch runs the
 * assigned fetchTask on a one-thread executor. onFetchCompletion records timestamps, reports
 * errors, swaps in the new list and asks the region manager to refresh the map. show filters the
 * list on a background thread and hands it to the subclass's showMarkers; drawMarkers sorts, marks
 * overlaps, culls, colors and clusters items, then posts marker changes to the activity's
 * refreshHandler. The isCancelled flag is checked by posted runnables and drawing loops, so work
 * queued before cancelFetch exits early.
 */
package com.melnerio.consumer.beans.parkable;

import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.ParkableItem;
import com.melnerio.consumer.beans.Region;
import com.melnerio.consumer.beans.facility.Facility;

import app.parkings.ParkingPrefs;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ParkableCollection<T extends Parkable> {
	/**
	 * Static, so one executor reference is shared by every collection; each fetch replaces it, and
	 * cancelFetch shuts down whichever was created last.
	 */
	public static ExecutorService fetchExecutor;
    public final Region region;
    public List<T> parkables;
    /**
     * Clusters currently on the map; drawMarkers replaces this list after reusing state from
     * matching old clusters and hiding the rest.
     */
    public List<ClusterItem<Parkable>> clusterItems = new ArrayList();
    public boolean shown;
    public boolean loaded;
    public boolean fetching;
    /**
     * Epoch milliseconds of the last completed fetch; 0 makes the collection stale at once, see
     * timeToStale.
     */
    public long lastFetchTime;
    /**
     * Also passed to ClusterItem.drawIcon, so cluster drawing sees the same cancellation.
     */
    public AtomicBoolean isCancelled;
	
    /**
     * Must be assigned before fetch is called; cancelFetch and onFetchCompletion read its
     * cancelled state.
     */
    public ParkableFetchTask	fetchTask;
	public final Logger logger = LoggerFactory.getLogger(Collection.class);

    public ParkableCollection(Region r) {
        region = r;
        parkables = new ArrayList<T>();
        isCancelled = new AtomicBoolean(false);
    }
    
    /**
     * A parkingPriceMax of 0 means no price limit and returns the input list itself. Otherwise it
     * keeps items whose rate is at most the max; for example, a max of 3 keeps rates 2 and 3 but
     * drops 3.5.
     */
    private List<Parkable> filterByPrice(List<Parkable> parkables) {
        List<Parkable> resultList = new ArrayList();
        if (ParkingPrefs.parkingPriceMax == 0)
        {
            return parkables;
        }
        for (Parkable parkable : parkables) {
            if (ParkingPrefs.parkingPriceMax >= parkable.getRate()) {
                resultList.add(parkable);
            }
        }
        return resultList;
    }

	/**
	 * Builds one cluster for each still-visible item that has collisions, taking only collisions
	 * not already claimed by an earlier cluster. Every collision is hidden even when it is already
	 * clustered elsewhere. The main item is hidden and becomes the cluster's main parkable only if
	 * at least one collision was taken, so input order (the cost order from drawMarkers) decides
	 * which item heads each cluster.
	 */
	private List<ClusterItem<Parkable>> generateClusters(
            final List<ParkableItem> list) {
        List<ClusterItem<Parkable>> clusterItems = new ArrayList();
        for (ParkableItem mainItem : list) {
            if (mainItem.shouldShow && mainItem.collisions.size() > 0) {
                ClusterItem<Parkable> clusterItem = new ClusterItem();
                for (ParkableItem collisionItem : mainItem.collisions) {
                    if (!collisionItem.markedClustered) {
                        clusterItem.appendClustered(collisionItem.parking);
                        collisionItem.markedClustered = true;
                    }
                    collisionItem.shouldShow = false;
                }
                if (clusterItem.getClusteredParkables().size() > 0) {
                    mainItem.shouldShow = false;
                    clusterItem.setMainItem(mainItem.parking);
                    clusterItems.add(clusterItem);
                }
            }
        }
        return clusterItems;
    }
	
	/**
	 * Posts the hide so it runs on the refreshHandler thread after runnables already queued, and
	 * skips it if the collection was cancelled in the meantime.
	 */
	private void hideMarker(final MapActivity activity, final ParkableItem item) {
        activity.refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled.get()) {
                    return;
                }
                item.parking.hide();
            }
        });
    }
	
	/**
	 * Each posted runnable captures its own cluster, so clearing the list right away does not stop
	 * the queued hides.
	 */
	private void hideOldClusterItems(final MapActivity activity) {
        for (final ClusterItem<Parkable> clusterMarker : clusterItems) {
            activity.refreshHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled.get()) {
                        return;
                    }
                    clusterMarker.hideMarker();
                }
            });
        }
        clusterItems.clear();
    }

	/**
	 * For each new cluster, copies state from every equal old cluster and removes that old one
	 * from clusterItems. Only old clusters with no counterpart are left for hideOldClusterItems to
	 * hide.
	 */
	private void mergeClusterItems(final List<ClusterItem<Parkable>> newClusters) {
        for (ClusterItem<Parkable> newCluster : newClusters) {
            Iterator<ClusterItem<Parkable>> oldClusters = clusterItems.iterator();
            while (oldClusters.hasNext()) {
                ClusterItem<Parkable> oldCluster = oldClusters.next();
                if (newCluster.equals(oldCluster)) {
                    newCluster.copy(oldCluster);
                    oldClusters.remove();
                }
            }
        }
    }
	
	private void setColorToParkableItems(List<ParkableItem> parkables, Parkable.Color color) {
        for (ParkableItem parkable : parkables) {
            parkable.parking.setColor(color);
        }
    }
	
	private void showMarker(final MapActivity activity, final ParkableItem item) {
        activity.refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled.get()) {
                    return;
                }
                item.parking.showMarker(activity);
            }
        });
    }

	/**
	 * Uses the lot filters when the facility layer is on and the meter filters otherwise. An empty
	 * filter array returns the input list unchanged; otherwise only items passing checkOnAmenities
	 * are kept.
	 */
	public List<Parkable> applyFilters(List<Parkable> list) {
        int[] filters;
        if (ParkingPrefs.facilityLayer) {
            filters = ParkingPrefs.lotParkingFilters;
        } else {
            filters = ParkingPrefs.meterParkingFilters;
        }
        if (filters.length == 0) {
            return list;
        }
        ArrayList results = new ArrayList();
        for (Parkable item : list) {
            if (item.checkOnAmenities(filters)) {
                results.add(item);
            }
        }
        return results;
    }

	/**
	 * Runs only when the facility layer is off, and colors only open Facility items with a nonzero
	 * calculated rate; all other items keep their current color.
	 */
	public void calculateRatesItems(List<ParkableItem> parkables) {
        if (ParkingPrefs.facilityLayer) {
            return;
        }
        List<ParkableItem> parkingItems = new ArrayList<>();

        //Finding only open lots with calculated rates
        for (ParkableItem parkableItem : parkables) {
            if (parkableItem.parking instanceof Facility &&
                    parkableItem.parking.isOpen() &&
                    parkableItem.parking.getCalculatedRates() != 0) {
                parkingItems.add(parkableItem);
            }
        }

        //Sorting by rate
        Collections.sort(parkingItems, costComparator);

        //Dividing parkables by 3 parts
        int countOfParking = parkingItems.size();
        // Integer division happens before widening to float. With 10 rated lots, 10 / 4 is 2, so
        // indexes 0-1 are green, 2-5 (below 6) orange and 6-9 red. With fewer than 4 lots the
        // value is 0 and every lot goes red.
        float partOfAllCount = countOfParking / 4;
        List<ParkableItem> green = new ArrayList<ParkableItem>();
        List<ParkableItem> orange = new ArrayList<ParkableItem>();
        List<ParkableItem> red = new ArrayList<ParkableItem>();

        for (int i = 0; i < countOfParking; i++) {
            if (i < partOfAllCount) {
                green.add(parkingItems.get(i));
            } else if (i < partOfAllCount * 3) {
                orange.add(parkingItems.get(i));
            } else {
                red.add(parkingItems.get(i));
            }
        }

        //Marking different parking items with different colors
        setColorToParkableItems(green, Parkable.Color.Green);
        setColorToParkableItems(orange, Parkable.Color.Orange);
        setColorToParkableItems(red, Parkable.Color.Red);
    }
	
	/**
	 * Does nothing unless a fetch is running. It shuts down the shared executor, aborts the task,
	 * clears the global outstanding-request flag and sets isCancelled so queued drawing work
	 * exits.
	 */
	public void cancelFetch() {
        if (fetchTask != null && fetching) {
            if (fetchExecutor != null)
                fetchExecutor.shutdownNow();
            fetchTask.abort();
            Region.requestsOutstanding = false;
            fetching = false;
            isCancelled.set(true);
            logger.debug("Canceled " + this + " fetch: " + region + ", requests: " + Region.requestsOutstanding);
        }
    }
	
	/**
	 * Depends on the cost order: a still-visible item hides every item it collides with, so an
	 * item already hidden by an earlier one does not hide its own collisions. Hidden items whose
	 * dots also overlap are flagged dotDepracated.
	 */
	public void cullCollisions(List<ParkableItem> markerItems) {
        for (ParkableItem item : markerItems) {
            if (!item.shouldShow) {
                continue;
            }
            for (ParkableItem collision : item.collisions) {
                if (isCancelled.get()) {
                    return;
                }
                collision.shouldShow = false;
                if (item.dotOverlapping(collision)) {
                    collision.dotDepracated = true;
                }
            }
        }
    }
	
	/**
	 * Synchronized on the collection, so one redraw computes at a time and the posted cluster loop
	 * can lock the same monitor. Overlaps, culling, colors and clusters are computed on the
	 * calling thread; only marker changes are posted to refreshHandler.
	 */
	public synchronized void drawMarkers(final MapActivity activity, final List<Parkable> parkables) {
        if (isCancelled.get()) {
            return;
        }
        logger.trace("Updating markers");
        final AtomicLong	drawTimer = new AtomicLong(System.currentTimeMillis());

        List<ParkableItem> itemsView = new ArrayList();
        for (final Parkable parkable : parkables) {
            itemsView.add(new ParkableItem(parkable, activity.degreesPerPixel));
        }
        if (itemsView.size() == 0)
            return;
        try {
            // Collections.sort throws IllegalArgumentException when it detects an inconsistent
            // comparator; the rethrow carries the region bounds and layer so the failing data can
            // be located.
            Collections.sort(itemsView, costComparator);
        } catch (IllegalArgumentException ex) {
            throw new AssertionError("Compare exception in region = " + region.getNe() + " " + region.getSw() + "\nlayout " + ParkingPrefs.meterLayer + "\nitems = " + itemsView.size());
        }
        // Order matters: overlaps must be recorded before culling, and culling must set shouldShow
        // before clustering reads it.
        markOverlappingItems(itemsView);
        cullCollisions(itemsView);
        calculateRatesItems(itemsView);
        List<ClusterItem<Parkable>> tempClusters = generateClusters(itemsView);
        // Merging before hiding removes old clusters that match a new one from clusterItems, so
        // those are not hidden.
        mergeClusterItems(tempClusters);
        hideOldClusterItems(activity);
        this.clusterItems = tempClusters;
        activity.refreshHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled.get()) {
                    return;
                }
                synchronized (ParkableCollection.this) {
					// Reads the field under the same lock that drawMarkers holds while replacing
					// it, and draws icons only for clusters not drawn yet.
					for (ClusterItem mClusterItem : clusterItems) {
                        if (!mClusterItem.isMarkerIsDrawn()) {
                            mClusterItem.drawIcon(activity, isCancelled);
                        }
                    }
				}
                int markersAdded = 0;
                int markersRemoved = 0;
                for (ParkableItem item : itemsView) {

					//Skips the currently selected parkable
                    if (activity.getSelectedParkableManager() != null && activity.getSelectedParkableManager().getCurrentParkable() == item.parking)
                        continue;

                    // Each item is handled by its state. Out of view and shown means hide; should
                    // show and not shown means show; shown but culled means hide; every other
                    // state is left alone. hideMarker and showMarker post again, so the actual
                    // changes run after this runnable.
                    if (!activity.visibleBounds.contains(item.parking.pos) && item.parking.isMarkerShown()) {
                        hideMarker(activity, item);
                        markersRemoved++;
                    } else if (item.shouldShow || !item.parking.isMarkerShown()) {
                        if (item.shouldShow && !item.parking.isMarkerShown()) {
                            showMarker(activity, item);
                            markersAdded++;
                        }
                    } else {
                        hideMarker(activity, item);
                        markersRemoved++;
                    }

                }
                // Stores the time elapsed since drawMarkers started, including the time this
                // runnable spent queued on the handler.
                drawTimer.set((System.currentTimeMillis() - drawTimer.get()));
                logger.trace("Added " + markersAdded + " markers, removed " + markersRemoved + " (" + drawTimer + "ms)");
            }
        });
    }

	/**
	 * Builds a new one-thread pool on each call; shutdown lets the queued task finish and then
	 * ends the thread.
	 */
	public void fetch(final LatLngBounds bounds, final MapActivity activity) {
        Region.requestsOutstanding = true;
        fetching = true;
        fetchExecutor   = Executors.newFixedThreadPool(1);
		fetchExecutor.execute(fetchTask);
		fetchExecutor.shutdown();
    }
	
	public List<ClusterItem<Parkable>> getClusterItems() {
        return this.clusterItems;
    }

	/**
	 * Shares the collection lock with drawMarkers, hide and showDetails. The raw cast views the
	 * List<T> as a List<Parkable>.
	 */
	public synchronized List<Parkable> getFilteredParkables() {
        return applyFilters((List<Parkable>) (List) parkables);
    }
	
	/**
	 * Hides markers directly on the calling thread rather than posting to refreshHandler.
	 */
	public synchronized void hide()
    {
        for (T item : parkables) {
            item.hide();
        }
		
        for (ClusterItem<Parkable> clusterItem : clusterItems) {
            clusterItem.hideMarker();
        }

        shown = false;
    }

	/**
	 * Zeroing every fetch time makes timeToStale return 0 in both branches. The earliest time
	 * becomes 0, and 0 plus 60000 or 10000 minus any current epoch time is negative, which is
	 * clamped to 0.
	 */
	public void invalidate() {
		for (T item : parkables)
		{
			item.markerFetchTime = 0;
		}
		lastFetchTime = 0;
	}

	/**
	 * Unlike invalidate, this also marks the region unloaded and empties the list, so it has to be
	 * fetched again.
	 */
	public void invalidateAndHide() {
        loaded = false;
        lastFetchTime = 0;
        if (shown) {
            hide();
        }
        parkables.clear();
    }

	/**
	 * Compares each item with every later one in cost order. Two reservable items may overlap
	 * freely. For a mixed pair, only the non-reservable item is recorded as a collision of the
	 * reservable one. Two non-reservable items record each other.
	 */
	public void markOverlappingItems(List<ParkableItem> markerItems) {
        for (int i = 0; i < markerItems.size(); i++) {
            ParkableItem item = markerItems.get(i);
            for (int j = i + 1; j < markerItems.size(); j++) {
                if (isCancelled.get()) {
                    return;
                }
                ParkableItem collision = markerItems.get(j);
                if (item.markerOverlapping(collision)) {
                    if (!item.parking.isReservable() || !collision.parking.isReservable()) {
                        if (collision.parking.isReservable()) {
							collision.collisions.add(item);
							// When the later item is the reservable one, the earlier item drops
							// the collisions it gathered from indexes between i and j and stops
							// scanning.
							for (int k = i + 1; k < j; k++) {
								item.collisions.remove(markerItems.get(k));
							}
							break;
						} else if (item.parking.isReservable()) {
                            item.collisions.add(collision);
                        } else {
                            item.collisions.add(collision);
                            collision.collisions.add(item);
                        }
                    }
                }
            }
        }
    }
    
	public void onFetchCompletion(int outcome, final List<T> parkables, final MapActivity activity) {
        // A cancelled task's result is ignored entirely, leaving the list and timestamps
        // untouched.
        if (fetchTask.isTaskCancelled()) {
			return;
		}
		fetching = false;
		lastFetchTime = System.currentTimeMillis();
		// Stamps each newly fetched parkable even on failure, so timeToStale measures from this
		// fetch.
		for (T parkable : parkables)
		{
            parkable.markerFetchTime = System.currentTimeMillis();
		}

		Region.requestsOutstanding = false;
        if (outcome != 0) {
            logger.error("Network error: unable to fetch region " + region);
            Region.networkUnavailable = true;
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            Calendar last = Region.networkUnavailableMessageLast;
            // Throttles the toast: after one is shown, the next allowed time is set 10 seconds
            // ahead, so repeated failures within 10 seconds show it once.
            if (last == null || now.compareTo(last) == 1) {
                if (outcome == Outcome.NETWORK_ERROR) {
                    ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
                } else {
					// Outcomes other than a network error use the message resource that Outcome
					// maps for that code.
					ToastUtils.showToast(Outcome.getResource(outcome), Toast.LENGTH_LONG);
				}
				now.add(Calendar.SECOND, 10);
				Region.networkUnavailableMessageLast = now;
			}
		} else {
			Region.networkUnavailable = false;
		}

		// Only a successful fetch replaces the list; on failure the previous parkables stay. The
		// old list object is cleared before the reference is swapped.
		if (outcome == 0) {
			loaded = true;
			// This local shadows the shown field and only feeds the log line.
			boolean shown = region.visible();
			logger.info(String.format("Obtained region: %s, request: %2b, visible: %b", region, Region.requestsOutstanding, shown));
			this.parkables.clear();
			this.parkables = parkables;
		}
		// requestsOutstanding is a static flag that other collections' fetches also set. The map
		// is refreshed only if it is still clear and the task was not cancelled.
		if (!Region.requestsOutstanding && !fetchTask.isTaskCancelled()) {
			logger.info("No more outstanding requests");
			if (activity != null) {
				activity.regionManager.updateMap();
			}
		}
	}
	
	public void setClusterItems(List<ClusterItem<Parkable>> items) {
        this.clusterItems = items;
    }

	/**
	 * Filtering, showMarkers and showDetails run on a fresh single-thread executor, off the
	 * calling thread; only the empty-result toast is posted to refreshHandler. shown is set only
	 * when at least one parkable passes the filters.
	 */
	public void show(final MapActivity activity) {
        ExecutorService showExecutor = Executors.newSingleThreadExecutor();
        showExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (isCancelled.get()) {
                    return;
                }
                List<Parkable> parkables = getFilteredParkables();
                // The price limit is applied after the amenity filters.
                parkables = filterByPrice(parkables);

                if (parkables.size() == 0) {
                    activity.refreshHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(R.string.no_nearby_parking_blurb, Toast.LENGTH_LONG, Gravity.RIGHT);
                        }
                    });
                    return;
                }

                shown = true;
                showMarkers(activity, parkables);

                showDetails(activity, parkables);

                if (activity.getSelectedParkableManager() != null) {
                    activity.getSelectedParkableManager().updatecurrentMarker(region);
                }
            }
        });
        showExecutor.shutdown();
    }
	
	/**
	 * Stops partway through if the collection is cancelled.
	 */
	public synchronized void showDetails(MapActivity activity, List<Parkable> parkables) {
		for (Parkable parkable : parkables) {
			if (isCancelled.get()) {
				return;
			}
			parkable.showDetails(activity, false);
		}
	}
	
	/**
	 * Orders sticky items first, then reservable, then open and rated items, then by ascending
	 * cost. This order drives drawing priority and color bands.
	 */
	public Comparator<ParkableItem> costComparator = new Comparator<ParkableItem>() {
        @Override
        public int compare(ParkableItem lhs, ParkableItem rhs) {
            if (lhs.sticky && !rhs.sticky) {
                return -1;
            }
            if (rhs.sticky && !lhs.sticky) {
                return 1;
            }
            Parkable firstParkable = lhs.parking;
            Parkable secondParkable = rhs.parking;
            if (!firstParkable.isReservable() && secondParkable.isReservable()) {
                return 1;
            }
            if (firstParkable.isReservable() && !secondParkable.isReservable()) {
                return -1;
            }
            if ((firstParkable.isOpen() && firstParkable.haveRate()) && (!secondParkable.isOpen() || !secondParkable.haveRate())) {
                return -1;
            }
            // Reaching this point with lhs open and rated means rhs is too, because the previous
            // check returned otherwise, so both are ordered by ascending cost (2.5 before 4.0). If
            // only rhs qualifies, the inner test is false and lhs sorts after it. Items where
            // neither qualifies compare equal.
            if ((firstParkable.isOpen() && firstParkable.haveRate()) || (secondParkable.isOpen() && secondParkable.haveRate())) {
                if ((firstParkable.isOpen() && firstParkable.haveRate()) || (!secondParkable.isOpen() && !secondParkable.haveRate())) {
                    return Float.compare(lhs.cost, rhs.cost);
                }
                return 1;
            }
            return 0;
        }
    };
	
	public abstract int getMaxVisibleMarkersCount();
	
	/**
	 * Implemented by subclasses; show calls it on its background thread with the amenity-filtered,
	 * price-limited list.
	 */
	public abstract void showMarkers(MapActivity activity, List<Parkable> parkables);

	@Override
	public abstract String toString();
	
	/**
	 * While a fetch runs it reports 60 seconds. Otherwise, when online and loaded, staleness comes
	 * 60 seconds after the oldest parkable fetch time, or after lastFetchTime if the list is
	 * empty. Offline or not loaded, it comes 10 seconds after lastFetchTime. Example: fetched at T
	 * and called at T + 45000 gives 15000 online and 0 offline.
	 */
	public long timeToStale(long currentTime) {
		if (fetching)
		{
			return 60000;
		}
		else {
			long earliestTime = lastFetchTime;
            boolean isNetworkAvailable = ConnectivityUtils.isNetworkAvailable(MelnerioApplication.instance);
            if (isNetworkAvailable && loaded) {
                if (parkables.size() > 0) {
					earliestTime = parkables.get(0).markerFetchTime;
					for (T item : parkables)
					{
						earliestTime = earliestTime > item.markerFetchTime ? item.markerFetchTime : earliestTime;
					}
				}
				return Math.max((earliestTime + 60000) - currentTime, 0);
			} else {
				return Math.max((earliestTime + 10000) - currentTime, 0);
			}
		}
	}
}
