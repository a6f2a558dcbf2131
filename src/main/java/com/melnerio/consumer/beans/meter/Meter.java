/*
 * Models an on-street metered block as a map parkable. It holds segments, each with rate fields,
 * raw coordinate lists and the map polylines drawn from them, and it renders either one block-wide
 * line or per-segment lines depending on zoom. Drawing goes through runnables posted to
 * MapActivity's refreshHandler, so a segment's mapPolyLines fill only after those runnables run.
 * Selection is shared through selectedSegment, selectedSegmentId and selectedPolylineIndex, which
 * drive the rate, label, marker and position getters. The state round-trips through a Bundle, with
 * segments, rates and payment ids written as Parcelables.
 */
package com.melnerio.consumer.beans.meter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.FlaggedModeFilter;
import com.melnerio.consumer.beans.TimeBucket;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.ui.ShadowTextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import app.parkings.ParkingPrefs;
import app.support.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A block is identified only by blockId (see equals), and most getters read from the selected
 * segment or from segments.get(0), so segments must not be empty.
 */
public class Meter extends Parkable {
    public static final Logger logger = LoggerFactory.getLogger(Meter.class);
    /**
     * Amenity ids matched by findAmenityResourseById; that method also recognises one extra
     * literal id that has no constant here.
     */
    public static final int MeterAmenityTypeFree = 1;
    public static final int MeterAmenityTypeMetered = 2;
    public static final int MeterAmenityTypeOvernight = 3;
    public static final int MeterAmenityTypeResidential = 4;
    public static final String TYPE = "Meter";

    /**
     * The only field compared by equals, and it is copied into and out of the Bundle.
     */
    public String blockId;
    /**
     * Wider highlight lines added by showHighlight and removed by hideHighlight; a non-empty list
     * makes showHighlight return early.
     */
    public List<Polyline> selectedPolylines = new ArrayList<>();
    /**
     * Used by getSelectedSegment to find the segment when selectedSegment is not yet cached; set
     * by setSelectedSegmentBy and restored from the Bundle.
     */
    public String selectedSegmentId;
    /**
     * Ids resolved by flagInCurrentDate through FlaggedModeFilter buckets; isFlagged treats any
     * entry as flagged.
     */
    public List<String> evaluationTimes = new ArrayList<>();

    /**
     * Cached selection. While it is null, getRate, haveRate and getRates aggregate over all
     * segments instead of reading one segment.
     */
    public Segment selectedSegment;
    /**
     * Index into the selected segment's polylines and mapPolyLines lists, consumed by
     * getMarkerPos.
     */
    public int selectedPolylineIndex; // map polylines and polyline segments could be distributed unevenly
    /**
     * Block-wide line shown below zoom 16; null whenever it is not on the map.
     */
    public Polyline mainPolyline;
    /**
     * Coordinates for the block-wide mainPolyline, separate from the per-segment coordinate lists.
     */
    public List<LatLng> polyline;
    public ArrayList<Segment> segments = new ArrayList<>();

    /**
     * Parcelable rate entry. writeToParcel and readFromParcel must keep the same field order,
     * because Parcel reads values back positionally.
     */
    static public class StructuredRate implements Parcelable {
        public String time;
        public float rate;
        public String startDay;
        public String endDay;
        public int max;
        public int increment;
        public boolean repeats;

        @Override
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(time);
            dest.writeFloat(rate);
            dest.writeString(startDay);
            dest.writeString(endDay);
            dest.writeInt(max);
            dest.writeInt(increment);
            // The boolean is stored as a byte 1 or 0 and read back as true for any non-zero byte.
            dest.writeByte((byte) (repeats ? 1 : 0));
        }

        public void readFromParcel(Parcel source) {
            time = source.readString();
            rate = source.readFloat();
            startDay = source.readString();
            endDay = source.readString();
            max = source.readInt();
            increment = source.readInt();
            repeats = source.readByte() != 0;
        }

        /**
         * Required by the Parcelable contract; it rebuilds entries through the Parcel constructor,
         * which reads the fields in write order.
         */
        public static final Parcelable.Creator<StructuredRate> CREATOR
                = new Parcelable.Creator<StructuredRate>() {
            @Override
            public StructuredRate createFromParcel(Parcel in) {
                return new StructuredRate(in);
            }

            @Override
            public StructuredRate[] newArray(int size) {
                return new StructuredRate[size];
            }
        };

        public StructuredRate(Parcel in) {
            readFromParcel(in);
        }

        public StructuredRate() {}
    }

    /**
     * One stretch of the block. polylines holds the raw coordinate lists; mapPolyLines holds the
     * drawn lines, appended in the same order by showPoly, so equal indexes refer to the same
     * stretch.
     */
    static public class Segment implements Parcelable {
        public String segmentId;
        public int start;
        public int end;
        public String side;
        /**
         * -1 until set; haveRate and getRates treat only values above 0 as having calculated
         * rates.
         */
        public int calculated_rates = -1;
        public float rate;
        public int rate_type;
        /**
         * Tri-state int. isOpen() is true only for 1, getMarkerColor paints gray only for 0, so
         * the default -1 counts as not open yet still takes the occupancy colour.
         */
        public int isOpen = -1;
        public String[] rates;
        public List<StructuredRate> structuredRates = new ArrayList<>(1);
        public boolean generatedId;
        public List<List<LatLng>> polylines = new ArrayList<>(1);
        /**
         * Never parcelled, so segments restored from a Bundle start with no drawn lines until
         * showPoly runs again.
         */
        public final List<Polyline> mapPolyLines = new ArrayList<>(1);

        /**
         * Parcelable id/company pair; the constructor reads in the same order writeToParcel
         * writes.
         */
        public static class PaymentID implements Parcelable {
            public String id;
            public String company;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(company);
            }

            public PaymentID(Parcel in) {
                id = in.readString();
                company = in.readString();
            }

            public PaymentID() {}

            public static final Creator<PaymentID> CREATOR = new Creator<PaymentID>() {
                @Override
                public PaymentID createFromParcel(Parcel in) {
                    return new PaymentID(in);
                }

                @Override
                public PaymentID[] newArray(int size) {
                    return new PaymentID[size];
                }
            };
        }

        public ArrayList<PaymentID> paymentIds = new ArrayList<>(1);

        public Segment(Parcel in) {
            readFromParcel(in);
        }

        public Segment() {}

        public boolean isOpen() {
            return isOpen == 1;
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Mirrors writeToParcel field for field; any added field must go into both methods at the
         * same position.
         */
        public void readFromParcel(Parcel source) {
            segmentId = source.readString();
            start = source.readInt();
            end = source.readInt();
            side = source.readString();
            calculated_rates = source.readInt();
            rate = source.readFloat();
            rate_type = source.readInt();
            isOpen = source.readInt();
            rates = source.createStringArray();
            generatedId = source.readByte() != 0;
            // readArrayList needs a class loader so the nested Parcelables written by writeList
            // can be recreated.
            structuredRates = source.readArrayList(StructuredRate.class.getClassLoader());
            polylines = source.readArrayList(LatLng.class.getClassLoader());
            paymentIds = source.readArrayList(PaymentID.class.getClassLoader());
        }

        /**
         * Linear search by equals over the drawn lines; returns -1 when the line was not drawn for
         * this segment.
         */
        public int getSelectedPolyIndex(Polyline polyline) {
            for (int i = 0; i < mapPolyLines.size(); i++) {
                if (polyline.equals(mapPolyLines.get(i))) {
                    return i;
                }
            }
            return -1;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(segmentId);
            dest.writeInt(start);
            dest.writeInt(end);
            dest.writeString(side);
            dest.writeInt(calculated_rates);
            dest.writeFloat(rate);
            dest.writeInt(rate_type);
            dest.writeInt(isOpen);
            dest.writeStringArray(rates);
            dest.writeByte((byte) (generatedId ? 1 : 0));
            dest.writeList(structuredRates);
            dest.writeList(polylines);
            dest.writeList(paymentIds);
        }

        public static final Parcelable.Creator<Segment> CREATOR
                = new Parcelable.Creator<Segment>() {
            @Override
            public Segment createFromParcel(Parcel in) {
                return new Segment(in);
            }

            @Override
            public Segment[] newArray(int size) {
                return new Segment[size];
            }
        };

        /**
         * Returns the centroid of one coordinate list by averaging its points, e.g. (10,20) and
         * (12,24) give (11,22). An index past the end is logged and clamped to the last list.
         */
        public LatLng getSegmentMarkerPos(int index) {
            if (index >= polylines.size()) {
                logger.error("Incorrect polylines : " + index + " selected but size of map polylines list is " + mapPolyLines.size() + " for " + polylines);
                FirebaseCrashlytics.getInstance().log("Incorrect polylines : " + index + " selected but size of map polylines list is " + mapPolyLines.size() + " for " + polylines);
                index = polylines.size() - 1;
            }
            double lat = 0;
            double lng = 0;
            List<LatLng> segment = polylines.get(index);
            for (LatLng latLng : segment) {
                lat += latLng.latitude;
                lng += latLng.longitude;
            }
            return new LatLng(lat / segment.size(), lng / segment.size());
        }
    }

    /**
     * Removes the line if present and always resets the field to null, so later null checks read
     * as "not drawn".
     */
    private void hideMainPolyline() {
        if (mainPolyline != null) {
            mainPolyline.remove();
        }
        mainPolyline = null;
    }

    /**
     * Removes every segment's drawn lines at once and empties each list so showDetails will redraw
     * them.
     */
    private void hidePoly() {
        for (Segment segment : segments) {
            if (segment.mapPolyLines.size() > 0) {
                for (Polyline poly : segment.mapPolyLines) {
                    poly.remove();
                }
                segment.mapPolyLines.clear();
            }
        }
    }

    /**
     * Removes and forgets one segment's drawn lines; showPoly posts this before redrawing that
     * segment.
     */
    private void hideSegmentPoly(Segment segment) {
        for (Polyline polyline : segment.mapPolyLines) {
            polyline.remove();
        }
        segment.mapPolyLines.clear();
    }

    /**
     * Both the removal and the drawing are posted to refreshHandler, so they run in queue order
     * after earlier posted drawing. The runnable calls hideMainPolyline again just before adding,
     * so a line added by an earlier queued runnable is replaced rather than left on the map. The
     * color is the updated tint in internal mode for an updated, unselected meter, else
     * getBlockColor.
     */
    private void showMainPolyline(final MapActivity mapActivity) {
        if (mainPolyline != null) {
            mapActivity.refreshHandler.post(this::hideMainPolyline);
        }
        mapActivity.refreshHandler.post(() -> {
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.addAll(polyline);
            if (isUpdated(mapActivity) && ParkingPrefs.userInternalMode && !isSelected()) {
                polylineOptions.color(mapActivity.getResources().getColor(R.color.updated_parking));
            } else {
                polylineOptions.color(getBlockColor());
            }
            // Width is 3 dp converted with the app-wide pixel factor.
            polylineOptions.width(3 * AppConfig.onePixelDp);
            hideMainPolyline();
            mainPolyline = mapActivity.googleMap.addPolyline(polylineOptions);
        });
    }

    /**
     * Posts one runnable per coordinate list; each appends its drawn line to mapPolyLines. Because
     * the handler runs posts in order, mapPolyLines ends up in the same order as polylines, which
     * getSelectedPolyIndex and selectedPolylineIndex depend on. Lines are clickable so a tap can
     * be mapped back through getSelectedSegmentBy.
     */
    private void showPoly(final MapActivity mapActivity, final Segment segment) {
        if (segment.mapPolyLines.size() > 0) {
            mapActivity.refreshHandler.post(() -> hideSegmentPoly(segment));
        }
        for (final List<LatLng> polyline : segment.polylines) {
            mapActivity.refreshHandler.post(() -> {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(polyline);
                if (isUpdated(mapActivity) && ParkingPrefs.userInternalMode && !isSelected()) {
                    polylineOptions.color(mapActivity.getResources().getColor(R.color.updated_parking));
                } else {
                    polylineOptions.color(getColor(segment));
                }
                polylineOptions.width(3 * AppConfig.onePixelDp);
                Polyline mapPolyLine = mapActivity.googleMap.addPolyline(polylineOptions);
                mapPolyLine.setClickable(true);
                segment.mapPolyLines.add(mapPolyLine);
            });
        }
    }

    public String getTitle() {
        return name;
    }

    /**
     * Resolves the selection in three steps: cached segment, then lookup by selectedSegmentId
     * (cached on a match), then segments.get(0), which is not cached. Segment ids must be non-null
     * for the equals call, and an empty segments list makes get(0) throw.
     */
    public Segment getSelectedSegment() {
        if (selectedSegment != null) {
            return selectedSegment;
        }
        for (Segment segment : segments) {
            if (segment.segmentId.equals(selectedSegmentId)) {
                selectedSegment = segment;
                return selectedSegment;
            }
        }
        return segments.get(0);
    }

    /**
     * Maps a tapped line back to its segment; null when the line was not drawn by this meter.
     */
    public Segment getSelectedSegmentBy(Polyline polyline) {
        for (Segment segment : segments) {
            for (Polyline segmentPoly : segment.mapPolyLines) {
                if (polyline.equals(segmentPoly)) {
                    return segment;
                }
            }
        }
        return null;
    }

    /**
     * The break ends only the inner loop, so the outer scan continues; with distinct drawn lines
     * no later segment matches. Expects a line drawn by this meter; otherwise the previous
     * selection stays and its index search yields -1.
     */
    public void setSelectedSegmentBy(Polyline polyline) {
        for (Segment segment : segments) {
            for (Polyline segmentPoly : segment.mapPolyLines) {
                if (polyline.equals(segmentPoly)) {
                    selectedSegment = segment;
                    selectedSegmentId = selectedSegment.segmentId;
                    break;
                }
            }
        }
        // Records which of the segment's lines was tapped, so getMarkerPos can center on that
        // piece.
        selectedPolylineIndex = selectedSegment.getSelectedPolyIndex(polyline);
    }

    /**
     * Removes lines directly on the calling thread instead of posting, unlike the show methods.
     */
    public void hideDetails() {
        hideMainPolyline();
        hidePoly();
    }

    /**
     * Inflates the marker layout, measures it with UNSPECIFIED specs to get its natural size, lays
     * it out and snapshots the drawing cache. The cache bitmap is copied before
     * destroyDrawingCache releases it.
     */
    public Bitmap generateDot(Activity activity) {
        FrameLayout frameLayout =
                (FrameLayout) activity.getLayoutInflater().inflate(R.layout.marker, null);
        ImageView dot = frameLayout.findViewById(R.id.dot);
        dot.setBackgroundResource(getDotResource());
        frameLayout.setDrawingCacheEnabled(true);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        frameLayout.measure(measureSpec, measureSpec);
        frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
        frameLayout.buildDrawingCache(true);
        Bitmap b = frameLayout.getDrawingCache();
        if (b == null) {
            throw new AssertionError("Could not generate marker!");
        }
        Bitmap bitmap = Bitmap.createBitmap(b);
        frameLayout.destroyDrawingCache();
        frameLayout.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Builds the price text as currency, a space, the label, then one space per currency character
     * plus one more. For "$" and "2.50" the text is "$ 2.50  ": the first character is superscript
     * at 10sp and the rest is 16sp. With no currency the whole text is 16sp.
     */
    public Bitmap generateMarker(Activity activity) {
        FrameLayout frameLayout = (FrameLayout) activity.getLayoutInflater().inflate(R.layout.marker, null);
        ShadowTextView currency = frameLayout.findViewById(R.id.currency);
        ShadowTextView textView = frameLayout.findViewById(R.id.amount);
        ShadowTextView occupancy = frameLayout.findViewById(R.id.occupancy);
        String label = getLabel();
        if (label.length() > 0) {
            StringBuilder curAmt = new StringBuilder();
            boolean big = this.currency != null && !this.currency.isEmpty();
            if (big) {
                curAmt.append(this.currency).append(' ');
            }
            curAmt.append(label);
            if (big) {
                for (int i = 0; i < this.currency.length(); i++) {
                    curAmt.append(' ');
                }
                curAmt.append(' ');
            }
            SpannableString ss = new SpannableString(curAmt.toString());
            if (big) {
                ss.setSpan(new SuperscriptSpan(), 0, this.currency.length(), 0);
                ss.setSpan(new AbsoluteSizeSpan(10, true), 0, this.currency.length(), 0);
                ss.setSpan(new AbsoluteSizeSpan(16, true), this.currency.length(), ss.length(), 0);
            } else {
                ss.setSpan(new AbsoluteSizeSpan(16, true), 0, ss.length(), 0);
            }
            textView.setAllCaps(false);
            textView.setText(ss);
        }
        // Called even when the label is empty; setCurrencyPadding leaves padding unchanged for
        // label lengths other than 1 to 3.
        setCurrencyPadding(label, currency, textView);
        textView.setBackgroundResource(getMarkerResource());
        // The updated tint applies only in internal mode to an unselected meter; every other case
        // clears the filter, because the background drawable may still carry a filter set earlier.
        if (isUpdated(activity) && ParkingPrefs.userInternalMode) {
            if (!isSelected()) {
                textView.getBackground().setColorFilter(new PorterDuffColorFilter(
                        activity.getResources().getColor(R.color.updated_parking), PorterDuff.Mode.SRC_ATOP));
            } else {
                textView.getBackground().clearColorFilter();
            }
        } else {
            textView.getBackground().clearColorFilter();
        }
        frameLayout.setDrawingCacheEnabled(true);
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        frameLayout.measure(measureSpec, measureSpec);
        frameLayout.layout(0, 0, frameLayout.getMeasuredWidth(), frameLayout.getMeasuredHeight());
        frameLayout.buildDrawingCache(true);
        Bitmap b = frameLayout.getDrawingCache();
        if (b == null) {
            throw new AssertionError("Could not generate marker!");
        }
        Bitmap bitmap = Bitmap.createBitmap(b);
        frameLayout.destroyDrawingCache();
        frameLayout.setDrawingCacheEnabled(false);
        // The copy made by createBitmap is independent, so the cache bitmap can be recycled here.
        b.recycle();
        // Zero sizes are ignored so the last good size stays in markerWidth and markerHeight for
        // getPinWidth and getPinHeight.
        if (bitmap.getWidth() != 0) {
            markerWidth = bitmap.getWidth();
        }
        if (bitmap.getHeight() != 0) {
            markerHeight = bitmap.getHeight();
        }
        return bitmap;
    }

    /**
     * Always adds the highlight, while the two-argument overload adds it only on request.
     */
    @Override
    public void showMarker(MapActivity activity) {
        super.showMarker(activity);
        showHighlight(activity);
    }

    @Override
    public void showMarker(MapActivity activity, boolean showHighlight) {
        super.showMarker(activity, showHighlight);
        if (showHighlight) {
            showHighlight(activity);
        }
    }

    /**
     * Removes the highlight along with the marker so the highlight lines are not left on the map.
     */
    @Override
    public void hideMarker() {
        super.hideMarker();
        hideHighlight();
    }

    private void hideHighlight() {
        for (Polyline polyline : selectedPolylines) {
            polyline.remove();
        }
        selectedPolylines.clear();
    }

    /**
     * Draws 6 dp translucent lines over every segment coordinate list, but only in internal mode
     * while this meter is selected. Options are built on the calling thread; the lines are added
     * and recorded in selectedPolylines inside posted runnables.
     */
    private void showHighlight(final MapActivity activity) {
        if (selectedPolylines.size() > 0) { //already visible
            logger.error("Highlight is already shown !");
            return;
        }
        for (Segment segment : segments) {
            for (List<LatLng> polyline : segment.polylines) {
                if (ParkingPrefs.userInternalMode && isSelected()) {
                    final PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.addAll(polyline);
                    polylineOptions.color(activity.getResources().getColor(R.color.updated_parking_transparent));
                    polylineOptions.width(6 * AppConfig.onePixelDp);
                    activity.refreshHandler.post(
                            () -> {
                                Polyline mapPolyLine = activity.googleMap.addPolyline(polylineOptions);
                                mapPolyLine.setClickable(true);
                                selectedPolylines.add(mapPolyLine);
                            }
                    );
                }
            }
        }
    }

    /**
     * Below zoom 16 only the block-wide line is drawn. At 16 or above that line is removed and
     * each segment lying wholly inside visibleBounds is drawn if it has no lines yet or reload is
     * true; showPoly removes the old lines first. Segments outside the bounds keep whatever lines
     * they already have.
     */
    @Override
    public synchronized void showDetails(final MapActivity mapActivity, final boolean reload) {
        if (mapActivity.zoomLevel < 16) {
            showMainPolyline(mapActivity);
        } else {
            if (mainPolyline != null) {
                mapActivity.refreshHandler.post(this::hideMainPolyline);
            }
            for (final Segment segment : segments) {
                if (containsSegment(mapActivity, segment) && (segment.mapPolyLines.size() == 0 || reload)) {
                    showPoly(mapActivity, segment);
                }
            }
        }
    }

    /**
     * True only when every point of every coordinate list lies in visibleBounds, so a partly
     * visible segment counts as outside; a segment with no points counts as inside.
     */
    private boolean containsSegment(MapActivity mapActivity, Segment segment) {
        for (List<LatLng> polyline : segment.polylines) {
            for (LatLng latLng : polyline) {
                if (!mapActivity.visibleBounds.contains(latLng)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Flagged means at least one evaluation bucket id is attached.
     */
    private boolean isFlagged() {
        return evaluationTimes.size() > 0;
    }

    /**
     * Counts points, not segments: two segments with three points each, four of them inside the
     * bounds, return 4. A result of 0 means no point is visible.
     */
    public int existsInBounds(LatLngBounds bounds) {
        int points = 0;
        for (Segment segment : segments) {
            for (List<LatLng> polyline : segment.polylines) {
                for (LatLng latLng : polyline) {
                    if (bounds.contains(latLng)) {
                        points++;
                    }
                }
            }
        }
        return points;
    }

    /**
     * Equality rests on blockId alone after the type check, so two meters with the same block
     * compare equal whatever their segments hold.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Meter)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        Meter meter = (Meter) o;
        return blockId.equals(meter.blockId);
    }

    @Override
    public void infoWindowClick(Context context) {

    }

    /**
     * Without a selection the result is the highest segment rate, floored at 0: rates 1.5 and 3.0
     * give 3.0, and only negative rates give 0.
     */
    @Override
    public float getRate() {
        if (selectedSegment == null) {
            float rate = 0;
            for (Segment segment : segments) {
                if (segment.rate > rate) {
                    rate = segment.rate;
                }
            }
            return rate;
        }
        return getSelectedSegment().rate;
    }

    /**
     * Two different criteria: with no selection any positive segment rate counts, while a selected
     * segment needs calculated_rates above 0.
     */
    @Override
    public boolean haveRate() {
        if (selectedSegment == null) {
            float rate = 0;
            for (Segment segment : segments) {
                if (segment.rate > rate) {
                    rate = segment.rate;
                }
            }
            return rate > 0;
        }
        return getSelectedSegment().calculated_rates > 0;
    }

    /**
     * With no cached selection the starting rate comes from getSelectedSegment, which may cache a
     * segment as a side effect. It then takes the rates of a segment with calculated rates and a
     * strictly lower rate. Starting at 2 with segments at 2 and 1, both calculated, the second
     * segment's rates are returned; if none is lower, the result is an empty array.
     */
    @Override
    public String[] getRates() {
        if (selectedSegment != null) {
            return getSelectedSegment().rates;
        }
        String[] rates = new String[0];
        float rate = segments.size() > 0 ? getSelectedSegment().rate : 0;
        for (Segment segment : segments) {
            if (segment.calculated_rates > 0 && segment.rate < rate) {
                rate = segment.rate;
                rates = segment.rates;
            }
        }
        return rates;
    }

    /**
     * Reads from the resolved selection, so it falls back to the first segment when nothing is
     * selected.
     */
    @Override
    public int getCalculatedRates() {
        return getSelectedSegment().calculated_rates;
    }

    @Override
    public Color getMarkerColor() {
        return getMarkerColor(getSelectedSegment());
    }

    /**
     * occPct of -1 means no percentage. Otherwise 30 or less is Green, above 89 is Red and 31 to
     * 89 is Orange; for example, 50 gives Orange. Without a percentage, occFull picks Red and
     * otherwise Green.
     */
    @Override
    public Color getOccupancyColor() {
        if (occPct != -1) {
            if (occPct <= 30) {
                return Color.Green;
            } else if (occPct < 30 || occPct > 89) {
                return Color.Red;
            } else {
                return Color.Orange;
            }
        } else if (occFull) {
            return Color.Red;
        } else {
            return Color.Green;
        }
    }

    public void setSelectedPolylineIndex(int selectedPolylineIndex) {
        this.selectedPolylineIndex = selectedPolylineIndex;
    }

    /**
     * Centers the marker on the selected piece of the selected segment using the coordinate
     * centroid.
     */
    @Override
    public LatLng getMarkerPos() {
        return getSelectedSegment().getSegmentMarkerPos(selectedPolylineIndex);
    }

    public String getSelectedSegmentId() {
        return selectedSegmentId;
    }

    public void setSelectedSegmentId(String id) {
        selectedSegmentId = id;
    }

    public int getSelectedPolylineIndex() {
        return selectedPolylineIndex;
    }

    public List<String> getEvaluationTimes() {
        return evaluationTimes;
    }

    /**
     * Open state comes from the resolved selected segment, so with no selection it reflects the
     * first segment.
     */
    @Override
    public boolean isOpen() {
        return getSelectedSegment().isOpen == 1;
    }

    @Override
    public boolean isReservable() {
        return reservations.size() > 0;
    }

    @Override
    public String mainAddress() {
        return address;
    }

    /**
     * Uses the first segment's colour only. Green, Orange and Red all share the low dot, and any
     * colour not listed keeps dot_open.
     */
    private int getDotResource() {
        int drawableId = R.drawable.dot_open;
        switch (getMarkerColor(segments.get(0))) {
            case Green:
            case Orange:
            case Red:
                drawableId = R.drawable.dot_low;
                break;
            case Gray:
            case GrayR:
                drawableId = R.drawable.dot_closed;
                break;
            case DarkGray:
            case DarkGrayR:
                drawableId = R.drawable.dot_no_rate;
                break;
        }
        return drawableId;
    }

    /**
     * Rates with a fraction whose ceiling is below 10 keep two decimals, so 2.5 gives "2.50".
     * Otherwise the ceiling is used: 12.3 gives "13" and 4.0 gives "4". The format uses the
     * default locale, so the decimal separator can vary.
     */
    private String getLabel() {
        Segment segment = getSelectedSegment();
        // show up to 2 decimal points
        String label = segment.rate % 1 != 0 && (int) Math.ceil(segment.rate) < 10
                ? String.format("%.2f", segment.rate)
                : String.format("%d", (int) Math.ceil(segment.rate));

        // A closed segment or a meter without rates shows no text, and rates of 100 or more are
        // capped to "99+".
        if (getMarkerColor(segment) == Color.Gray || !haveRate()) {
            label = "";
        } else if (segment.rate >= 100) {
            label = "99+";
        }
        return label;
    }

    /**
     * Flagging mode in internal mode overrides the colour mapping and picks between two open-style
     * pins by open state. Otherwise each colour has a plain pin and a tinted pin used while
     * selected.
     */
    @Override
    public int getMarkerResource() {
        if (ParkingPrefs.userInternalMode && ParkingPrefs.userFlaggingMode) {
            if (!isOpen()) {
                return R.drawable.pin_onstreet_open_tint;
            } else {
                return R.drawable.pin_onstreet_open;
            }
        }
        switch (getMarkerColor(getSelectedSegment())) {
            case Gray:
                return isSelected() ? R.drawable.pin_onstreet_closed_tint : R.drawable.pin_onstreet_closed;
            case Green:
                return isSelected() ? R.drawable.pin_onstreet_low_tint : R.drawable.pin_onstreet_low;
            case Orange:
                return isSelected() ? R.drawable.pin_onstreet_medium_tint : R.drawable.pin_onstreet_medium;
            case Red:
                return isSelected() ? R.drawable.pin_onstreet_high_tint : R.drawable.pin_onstreet_high;
            default:
                return isSelected() ? R.drawable.pin_onstreet_open_tint : R.drawable.pin_onstreet_open;
        }
    }

    /**
     * Thresholds differ from getOccupancyColor: text is medium only up to 45, while the colour
     * stays Orange up to 89.
     */
    private String getOccupancyLevelText() {
        Context context = MelnerioApplication.instance;
        if (occPct <= 30) {
            return context.getString(R.string.low_occupancy);
        } else if (occPct <= 45) {
            return context.getString(R.string.medium_occupancy);
        } else {
            return context.getString(R.string.high_occupancy);
        }
    }

    /**
     * With a percentage this shares the level text with getPillText; without one it returns the
     * longer full/available strings.
     */
    @Override
    public String getOccupancyText() {
        Context context = MelnerioApplication.instance;
        if (occPct != -1) {
            return getOccupancyLevelText();
        } else {
            if (occFull) {
                return context.getString(R.string.lot_full);
            } else {
                return context.getString(R.string.spaces_available);
            }
        }
    }

    /**
     * The short variant used when no percentage is known; its full/available strings differ from
     * getOccupancyText.
     */
    public String getPillText() {
        Context context = MelnerioApplication.instance;
        if (occPct != -1) {
            return getOccupancyLevelText();
        } else {
            if (occFull) {
                return context.getString(R.string.full);
            } else {
                return context.getString(R.string.avail);
            }
        }
    }

    @Override
    public int getPinWidth() {
        return markerWidth;
    }

    @Override
    public int getPinHeight() {
        return markerHeight;
    }

    /**
     * Concatenates every input that changes the marker bitmap, so any change to resource, label,
     * currency, occupancy or updated state yields a different id. A null currency is formatted as
     * "null".
     */
    @Override
    public String getMarkerId(Context context) {
        return String.format("m%d%s%s%s%s%s", getMarkerResource(), getLabel(), currency, occPct, getIsUpdatedId(context), "_marker");
    }

    /**
     * Same key scheme as getMarkerId but without the updated-state part, ending in "_dot".
     */
    @Override
    public String getDotId() {
        return String.format("m%d%s%s%s%s", getMarkerResource(), getLabel(), currency, occPct, "_dot");
    }

    @Override
    public boolean isPep(Marker marker) {
        return false;
    }

    /**
     * Returns the selected or unselected icon for a known amenity id and 0 for any other id.
     */
    @Override
    public int findAmenityResourseById(int amenityId, boolean selected) {
        if (amenityId == MeterAmenityTypeFree) {
            return selected ? R.drawable.amenity_free_blue : R.drawable.amenity_free;
        }
        if (amenityId == MeterAmenityTypeMetered) {
            return selected ? R.drawable.amenity_metered_blue : R.drawable.amenity_metered;
        }
        if (amenityId == MeterAmenityTypeOvernight) {
            return selected ? R.drawable.amenity_overnight_blue : R.drawable.amenity_overnight;
        }
        if (amenityId == MeterAmenityTypeResidential) {
            return selected ? R.drawable.amenity_residental_blue : R.drawable.amenity_residental;
        }
        if (amenityId == 223) {
            return selected ? R.drawable.amenity_open_blue : R.drawable.amenity_open;
        }
        return 0;
    }

    /**
     * Succeeds only when every requested id is present in this meter's amenities: requesting {1,2}
     * with only 1 present returns false. An empty request returns true.
     */
    @Override
    public boolean checkOnAmenities(int[] amenities) {
        boolean success = true;
        for (int amenity : amenities) {
            boolean exists = false;
            for (int i = 0; i < this.amenities.size(); i++) {
                if (this.amenities.get(i).id == amenity) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * Keys here must match those read in createFromBundle; segments go through Segment's
     * Parcelable form, which leaves out drawn lines.
     */
    @Override
    public Bundle getBundle() {
        Bundle bundle = super.getBundle();
        String uris[] = new String[reservations.size()];
        String labels[] = new String[reservations.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = reservations.get(i).uri;
        }
        bundle.putString("blockId", blockId);
        bundle.putInt("selectedPolylineIndex", selectedPolylineIndex);
        bundle.putString("selectedSegmentId", selectedSegmentId);
        bundle.putStringArray("reservation_uris", uris);
        bundle.putStringArray("reservation_labels", labels);
        bundle.putParcelableArrayList("segments", segments);
        return bundle;
    }

    /**
     * A null bundle gives null. selectedSegment is not restored, so the first getSelectedSegment
     * call resolves it from selectedSegmentId. Reservations are rebuilt with only their uri, and
     * the bundle must contain reservation_uris.
     */
    static public Meter createFromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Meter meter = new Meter();
        Parkable.inflateFromBundle(meter, bundle);
        meter.blockId = bundle.getString("blockId");
        meter.selectedPolylineIndex = bundle.getInt("selectedPolylineIndex");
        meter.selectedSegmentId = bundle.getString("selectedSegmentId");
        meter.segments = bundle.getParcelableArrayList("segments");
        String[] uris = bundle.getStringArray("reservation_uris");
        bundle.getStringArray("reservation_labels");
        for (int i = 0; i < uris.length; i++) {
            TransactionApi reservation = new TransactionApi();
            meter.reservations.add(reservation);
            reservation.uri = uris[i];
        }
        return meter;
    }

    /**
     * Only isOpen == 0 makes a segment gray; every other segment takes the meter-wide occupancy
     * colour.
     */
    public Parkable.Color getMarkerColor(Segment segment) {
        Color color;
        if (segment.isOpen == 0) {
            color = Color.Gray;
        } else {
            color = getOccupancyColor();
        }
        return color;
    }

    /**
     * Converts the segment's marker colour into a line colour int; colours without a case, such as
     * the dark grays, become blue.
     */
    public int getColor(Segment segment) {
        int res;
        switch (getMarkerColor(segment)) {
            case Green:
                res = R.color.line_green;
                break;
            case Orange:
                res = R.color.line_orange;
                break;
            case Red:
                res = R.color.line_red;
                break;
            case Gray:
                res = R.color.line_gray;
                break;
            default:
                res = R.color.line_blue;
                break;
        }

        return MelnerioApplication.instance.getResources().getColor(res);
    }

    /**
     * Counts line colours over open segments and returns the most frequent one. Because each open
     * segment gets the same meter-wide occupancy colour, the map holds at most one colour. The
     * result is that colour when any segment is open, and otherwise the first segment's colour.
     */
    public int getBlockColor() {
        int color;
        int occurrences = 0;
        HashMap<Integer, Integer> map = new HashMap<>();
        for (Segment segment : segments) {
            if (!segment.isOpen()) {
                continue;
            }
            color = getColor(segment);
            if (map.get(color) == null) {
                map.put(color, 1);
            } else {
                map.put(color, map.get(color) + 1);
            }
        }
        color = getColor(segments.get(0));
        for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (occurrences < entry.getValue()) {
                occurrences = entry.getValue();
                color = entry.getKey();
            }
        }
        return color;
    }

    /**
     * Decides on the first id that resolves to a bucket and ignores the rest; an empty list or no
     * resolvable id gives false.
     */
    private boolean flagInCurrentDate(Context context) {
        FlaggedModeFilter filter = FlaggedModeFilter.getInstance(context);
        Date today = new Date();
        for (String id : evaluationTimes) {
            TimeBucket bucket = filter.getBucketById(id);
            if (bucket != null) {
                return bucket.containsDate(today);
            }
        }
        return false;
    }

    /**
     * Paddings are in dp, scaled by onePixelDp, and chosen by label length. A single-character
     * currency uses one table, and any other currency uses a second table whose three-character
     * case also shrinks the text to 12. Labels of other lengths, such as "" or "2.50", keep the
     * existing padding.
     */
    private void setCurrencyPadding(String label, ShadowTextView currencyTV, ShadowTextView amountTV) {
        float conversion = AppConfig.onePixelDp;

        if (currency != null && currency.length() == 1) {
            switch (label.length()) {
                case 1:
                    currencyTV.setPadding((int) (8 * conversion), (int) (4 * conversion), 0, 0);
                    amountTV.setPadding((int) (2 * conversion), 0, 0, (int) (3 * conversion));
                    break;
                case 2:
                    currencyTV.setPadding((int) (5 * conversion), (int) (4 * conversion), 0, 0);
                    amountTV.setPadding((int) (4 * conversion), 0, 0, (int) (3 * conversion));
                    break;
                case 3:
                    currencyTV.setPadding((int) (2 * conversion), (int) (4 * conversion), 0, 0);
                    amountTV.setPadding((int) (5 * conversion), 0, 0, (int) (3 * conversion));
                    break;
            }
        } else {
            switch (label.length()) {
                case 1:
                    currencyTV.setPadding((int) (2 * conversion), (int) (4 * conversion), 0, 0);
                    amountTV.setPadding((int) (4 * conversion), 1, 0, (int) (5 * conversion));
                    break;
                case 2:
                    currencyTV.setPadding((int) (2 * conversion), (int) (4 * conversion), 0, 0);
                    amountTV.setPadding((int) (7 * conversion), 1, 0, (int) (4 * conversion));
                    break;
                case 3:
                    currencyTV.setPadding((int) (1 * conversion), (int) (2 * conversion), 0, 0);
                    amountTV.setPadding((int) (8 * conversion), 0, 0, (int) (4 * conversion));
                    amountTV.setTextSize(12);
                    break;
            }
        }
    }
}
