package com.melnerio.consumer.beans;

import com.google.android.gms.maps.model.LatLng;
import com.melnerio.consumer.beans.parkable.Parkable;

import app.support.AppConfig;

import java.util.ArrayList;

/**
 * Wraps a Parkable, copying its cost, rate and sticky flag at construction time.
 */
public class ParkableItem implements Comparable<ParkableItem> {

	public Parkable parking;
	public int cost;
	//whether to show or hide the dot
	public boolean dotDepracated;
	//whether to show the dot
	public boolean shouldShow;

	public boolean sticky;
	public float rate;
	public ArrayList<ParkableItem> collisions;

	/**
	 * Converts on-screen dip to map degrees; for example, 20 dip at 0.0001 gives 0.002 degrees.
	 */
	public final double degreesPerDip;

	public boolean markedClustered;


	public ParkableItem(Parkable item, double degreesPerDip) {
		this.parking = item;
		this.cost = item.getCost();
		this.dotDepracated = false;
		this.shouldShow = true;
		this.sticky = item.sticky;
		this.rate = item.getRate();
		collisions = new ArrayList<>();
		this.degreesPerDip = degreesPerDip;
	}
	
	//check for any overlapping of dot
	public boolean dotOverlapping(ParkableItem cp) {
		LatLng a = this.parking.pos;
		LatLng b = cp.parking.pos;

		//right side off the dot is a half of icon width plus a half of thinner tail (blowing up icon makes problem)
		float widthOfDot = (this.parking.getPinWidth()/2) + 6;
		//half height of tail (top-kind-of-ovel-part) plus a half of thinner tail
		float heightOfDot = this.parking.haveOccupancy && this.parking.isOpen() ?
								a.latitude > b.latitude ? 12 : 10 + this.parking.getPinHeight()
																									     :
								a.latitude > b.latitude ? 12 :
																		      this.parking.getPinHeight();

		/*This method is for covering icon*/
		if (Math.abs(Math.abs(a.longitude) - Math.abs(b.longitude)) < widthOfDot * degreesPerDip &&
				Math.abs(Math.abs(a.latitude) - Math.abs(b.latitude)) < heightOfDot * degreesPerDip) {
			return true;
		}

		return false;
	}


	public boolean markerOverlapping(ParkableItem cp) {
		LatLng presentationLoc = this.parking.pos;
		LatLng nextLoc = cp.parking.pos;

		float iconWidthHalf = this.parking.getPinWidth() /AppConfig.onePixelDp/1.7f; // 1.7f is for approximating
		float iconHeight = this.parking.getPinHeight() /AppConfig.onePixelDp/1.4f; // 1.4f is for approximating

		//x - longitude, y - latitude; this is for checking to see if the markers overlap
		if (Math.abs(Math.abs(presentationLoc.longitude) - Math.abs(nextLoc.longitude)) <= iconWidthHalf*degreesPerDip &&
				Math.abs(Math.abs(presentationLoc.latitude) - Math.abs(nextLoc.latitude)) <= iconHeight*degreesPerDip) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public int compareTo(ParkableItem another) {
		float rate = another.rate;
		// Orders by ascending rate.
		return Float.compare(this.rate, rate);
	}
}
