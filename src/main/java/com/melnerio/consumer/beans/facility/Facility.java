/*
 * Represents an off-street parking lot on the map. It is rebuilt from and saved to a Bundle, draws
 * its outline polygons and direction arrows on the MapActivity's GoogleMap, and renders its pin
 * and dot bitmaps from the marker layout. getMarkerColor decides the lot's colour from the open
 * flag, calculated_rates, reservability and occupancy, and the polygon fill, dot, pin and price
 * label all switch on that result. Drawn polygons are kept in mapPolygons and arrow markers in
 * each Pep and the static markers list, so the hide methods remove exactly what the show methods
 * added.
 */
package com.melnerio.consumer.beans.facility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.MapActivity;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.ui.ShadowTextView;

import app.support.AppConfig;
import app.parkings.ParkingPrefs;
import app.location.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Facility extends Parkable {

	public static final Logger logger = LoggerFactory.getLogger(Facility.class);

	public String format;
	public String note;
	public String[] phone_no;
	public int distance;
    public static final String TYPE = "Facility";

	/**
	 * Shared by every instance: showExtraDetails appends each arrow marker here, and
	 * hideExtraDetails removes every marker it holds from the map.
	 */
	public static ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Entry points, each with a position and a heading in degrees that rotates its arrow icon;
	 * markerList stays null until showExtraDetails adds a marker for it.
	 */
	public ArrayList<Pep> peps = new ArrayList<Pep>(1);
	/**
	 * Outline rings in map coordinates; showPoly turns each inner list into one filled polygon.
	 */
	public ArrayList<ArrayList<LatLng>> polygons = new ArrayList<ArrayList<LatLng>>(1);
	public ArrayList<ReservationProduct> products = new ArrayList<>(0);
	/**
	 * Polygons currently on the map for this lot; showDetails draws only while this list is empty,
	 * unless a resize is requested.
	 */
	public final List<Polygon> mapPolygons = new ArrayList<Polygon>(1);
	
	public int reviewCount;
	public int reviewScore;
	public FacilityReview[] reviews;
	public float rate;//rate_cost
	public int rate_type;
	/**
	 * Stays -1 until set. haveRate needs a value above 0, and a value of 0 makes getMarkerColor
	 * return a gray closed colour.
	 */
	public int calculated_rates = -1;
	public String[] rates;
	public String building_address;
	public String[] lotImageUris;
	public boolean nonReservable;
	/**
	 * -1 means unknown and 0 means closed, which forces a gray colour; only 1 satisfies isOpen()
	 * and the open filter.
	 */
	public int isOpen = -1;

  public static final int LotAmenityTypeMaxWeight = 1;
  public static final int LotAmenityTypeMaxHeight = 2;
  public static final int LotAmenityTypeZipCar = 3;
  public static final int LotAmenityTypeEVCharger = 4;
  public static final int LotAmenityTypeCarWash = 5;
  public static final int LotAmenityTypeAirportShuttle = 6;
  public static final int LotAmenityTypeHandicappedSpaces = 7;
  public static final int LotAmenityTypeValidation = 8;
  public static final int LotAmenityTypeCoveredParking = 9;
  public static final int LotAmenityTypeTransOpen247 = 10;
  public static final int LotAmenityTypeInAndOut = 11;
  public static final int LotAmenityTypePrintedPass = 12;
  public static final int LotAmenityTypeUnobstructed = 13;
  public static final int LotAmenityTypeRVParking = 14;
  public static final int LotAmenityTypeTailgatingPermitted = 15;
  public static final int LotAmenityTypeRestrooms = 16;
  public static final int LotAmenityTypeAirportVenueOfficial = 17;
  public static final int LotAmenityTypeCCardAccepted = 18;
  public static final int LotAmenityTypeOver7ftClearance = 19;
  public static final int LotAmenityTypeWomenFamilyParking = 20;
  public static final int LotAmenityTypeSemiParking = 21;
  public static final int LotAmenityTypeVideoMonitoring = 22;
  public static final int LotAmenityTypeBicycleParking = 23;
  public static final int LotAmenityTypeOnsiteElevator = 24;
  public static final int LotAmenityTypeParkingLighting = 25;
  public static final int LotAmenityTypePayAndDisplay = 26;
  public static final int LotAmenityTypeGuidanceSystem = 27;

  /**
   * Pseudo-amenity ids that are not read from the amenities list; checkOnAmenities matches them
   * from isOpen and isReservable instead.
   */
  public static final int LotAmenityTypeOpen = 223;
  public static final int LotAmenityTypeReservable = 222;
	
	public static final String EMPTY = "";
	public static final String FACILITY_PARKING_TYPE = "facility";

	public static class Pep {
		public LatLng loc;
		public int azimuth;
		public List<Marker> markerList;
	}
	
	/**
	 * Expects a bundle written by getBundle. reservation_uris and reviews must be present because
	 * their lengths are read directly, and a null bundle yields null. Each URI becomes a
	 * TransactionApi in reservations, which is what isReservable counts.
	 */
	public static Facility createFromBundle(Bundle b) {
		if (b == null) return null;
		Facility facility = new Facility();
		Parkable.inflateFromBundle(facility, b);
		facility.thumbsUri = b.getStringArray("thumbsUri");
		facility.lotImageUris = b.getStringArray("lotImageUris");
		facility.building_address = b.getString("building_address");

    facility.rate_type = b.getInt("rate_type");
    facility.rate = b.getFloat("rate");
    facility.calculated_rates = b.getInt("calculated_rates");
    facility.rates = b.getStringArray("rates");
		facility.format = b.getString("format");
		facility.note = b.getString("note");
		facility.phone_no = b.getStringArray("phone_no");
		// Book base options
		String[] reservationUris = b.getStringArray("reservation_uris");
		b.getStringArray("reservation_labels");
		for(int i=0; i<reservationUris.length; i++) {
			TransactionApi reservation = new TransactionApi();
			reservation.uri = reservationUris[i];
			facility.reservations.add(reservation);
		}
		// Book base options
	
		// Start reviews
		facility.distance = b.getInt("distance");
		facility.reviewCount = b.getInt("review_count");
		facility.reviewScore = b.getInt("review_score");

		// Each parcel is cast to FacilityReview, so the array may hold only that type.
		Parcelable[] parcels = b.getParcelableArray("reviews");
		facility.reviews = new FacilityReview[parcels.length];

		for(int i=0; i<parcels.length; i++) {
			facility.reviews[i] = (FacilityReview)parcels[i];
		}

    // Replaces the value read from "rate". getBundle stores the same rate under both keys, so both
    // sources give the same number.
    facility.rate = b.getFloat("rate_cost");
    facility.nonReservable = b.getBoolean("non_reservable");
    facility.isOpen = b.getInt("is_open");
		facility.products = (ArrayList)b.getSerializable("products");

		// End reviews
		return facility;
	}

	@Override
	public void showDetails(MapActivity context, boolean resize) {
		// Draws only when nothing is drawn yet or a resize asks for a redraw. showPoly removes the
		// old polygons first, so repeated calls don't stack copies.
		if (mapPolygons.size() == 0 || resize) {
			showPoly(context);
		}
	}

	private void showPoly(MapActivity context) {
		// The last polygon whose points were accepted, reported if adding a polygon fails
		ArrayList<LatLng> lastList = null;
		try {
			if(mapPolygons.size() > 0){
				hidePoly();
			}
			ArrayList<LatLng> list;
			for (Iterator<ArrayList<LatLng>> iterator = polygons.iterator(); iterator.hasNext();) {
				list = iterator.next();
				PolygonOptions polygonOptions = new PolygonOptions()
						.addAll(list);
				lastList = list;
				polygonOptions
						.fillColor(getColorValue())
						.strokeWidth(0)
						;
				Polygon mapPolygon = context.googleMap.addPolygon(polygonOptions);
				// Clickable so the map reports taps on it; containsPolygon then tells whether a
				// tapped polygon belongs to this lot.
				mapPolygon.setClickable(true);
				mapPolygons.add(mapPolygon);

				list.toString();
			}

		}
		catch (Exception e){
			FirebaseCrashlytics.getInstance().recordException(new Error(e + "Current latitude is " + lastList.toString()));
		}

	}

	public boolean containsPolygon(Polygon polygon) {
		return mapPolygons.contains(polygon);
	}


  /**
   * Green, Orange, Red and DarkGray map to poly_green and Gray maps to poly_gray. Any other value,
   * such as Blue, GrayR or DarkGrayR, falls to poly_blue.
   */
  private int getColorValue(){
 		Color color = getMarkerColor("facility", isReservable());
 		int result;
 		switch (color) {
 			case Green:
 			case Orange:
 			case Red:
 			case DarkGray:
 				result = R.color.poly_green;
 				break;
 			case Gray:
 				result = R.color.poly_gray;
 				break;
			default:
				result = R.color.poly_blue;
 		}

 		// In internal mode, a lot flagged for the street team is filled with red_error whatever
 		// its colour.
 		if (ParkingPrefs.userInternalMode &&  isNotifyStreetTeam) {
 			result = R.color.red_error;
 		}
 		// result holds a colour resource id, so it is resolved to an ARGB value before
 		// PolygonOptions receives it.
 		return MelnerioApplication.instance.getResources().getColor(result);
 	}


	/**
	 * Removes each drawn polygon from the map and empties the list, which lets the next
	 * showDetails call draw again.
	 */
	private void hidePoly() {
		if(mapPolygons.size() > 0){
			for (Polygon mapPolygon : mapPolygons) {
				mapPolygon.remove();
			}
			mapPolygons.clear();
		}
	}


	/**
	 * Converts 17 dp to pixels using the system display metrics; at a density of 2.0 this gives 34
	 * pixels, the side of each arrow icon.
	 */
	public int getPepLength() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
				Resources.getSystem().getDisplayMetrics());
	}


	@Override
	public void infoWindowClick(Context context) {
	}

	/**
	 * Inflates the marker layout with the drawable chosen by getDotResource, measures it at its
	 * natural size with UNSPECIFIED specs, lays it out and reads its drawing cache.
	 */
	@Override
	public Bitmap generateDot(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		FrameLayout markerFrame = (FrameLayout)inflater.inflate(R.layout.marker, null);
		
		ImageView dotImage = (ImageView)markerFrame.findViewById(R.id.dot);
		dotImage.setBackgroundResource(getDotResource());
		
		markerFrame.setDrawingCacheEnabled(true);
	    markerFrame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    markerFrame.layout(0, 0, 
	    		markerFrame.getMeasuredWidth(), markerFrame.getMeasuredHeight());
	    markerFrame.buildDrawingCache(true);
	    Bitmap dotBitmap = markerFrame.getDrawingCache();
	    if(dotBitmap == null){
	    	throw new AssertionError("Could not generate marker!");
	    }
	    // The cache belongs to the view and is destroyed just below, so a copy is returned.
	    dotBitmap = Bitmap.createBitmap(dotBitmap);
	    markerFrame.destroyDrawingCache();
	    markerFrame.setDrawingCacheEnabled(false);
	    
		return dotBitmap;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public Bitmap generateMarker(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		FrameLayout markerFrame = (FrameLayout)inflater.inflate(R.layout.marker, null);
		ShadowTextView currencyText = (ShadowTextView)markerFrame.findViewById(R.id.currency);
		ShadowTextView amountText = ((ShadowTextView)markerFrame.findViewById(R.id.amount));
		
		String priceStr = getLabel();
		int length = priceStr.length();
		if (length > 0) {

			StringBuilder text = new StringBuilder();

			// A non-empty currency selects the superscript layout; without one, only the amount is
			// shown.
			boolean isPermitOnly = currency != null && !currency.isEmpty();
			if(isPermitOnly){
				// Currency
				text.append(currency);
				text.append(' ');
			}
			// Amount
			text.append(priceStr);

			// One trailing space per currency character plus one more balances the leading
			// currency and its space. For currency "$" and label "12", the text is "$ 12  ", six
			// characters long.
			if(isPermitOnly) {
				// Спейсы
				for (int i = 0; i < currency.length(); ++i) {
					text.append(' ');
				}
				text.append(' ');
			}
			SpannableString sp = new SpannableString(text.toString());
			// The currency characters are raised and set to 10 dip, and everything after them to
			// 16 dip. In the "$ 12  " example that gives ranges 0–1 and 1–6.
			if(isPermitOnly) {
				sp.setSpan(new SuperscriptSpan(), 0, currency.length(), 0);
				sp.setSpan(new AbsoluteSizeSpan(10, true), 0, currency.length(),
						0);
			}

			if(isPermitOnly) {
				sp.setSpan(new AbsoluteSizeSpan(16, true), currency.length(),
						sp.length(), 0);
			}else{
				sp.setSpan(new AbsoluteSizeSpan(16, true), 0,
						sp.length(), 0);
			}

			amountText.setAllCaps(false);
			amountText.setText(sp);
		}
		// Runs even for an empty label; its length matches no padding case, so the inflated
		// padding stays.
		setCurrencyPadding(priceStr, currencyText, amountText);

		amountText.setBackgroundResource(getMarkerResource());
		// In internal mode, an updated lot is tinted with one of two colours depending on
		// selection; otherwise any earlier filter on the background is cleared.
		if (isUpdated(context) && ParkingPrefs.userInternalMode){
			if (!isSelected()){
				amountText.getBackground().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.updated_parking),PorterDuff.Mode.SRC_ATOP));
			}else {
				amountText.getBackground().setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.updated_parking_selected),PorterDuff.Mode.SRC_ATOP));
			}

		}else{
			amountText.getBackground().clearColorFilter();
		}

        // An empty label on a "Permit Only" lot shows the permit icon in place of a price.
        if (length == 0 && type.equals("Permit Only")) {
            ImageView pinIcon = (ImageView)markerFrame.findViewById(R.id.permit_only);
            pinIcon.setVisibility(View.VISIBLE);
        }

		markerFrame.setDrawingCacheEnabled(true);
	    markerFrame.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    markerFrame.layout(0, 0, markerFrame.getMeasuredWidth(), markerFrame.getMeasuredHeight());
	    markerFrame.buildDrawingCache(true);
	    // Pin size goes into Parkable's static fields, so getPinWidth and getPinHeight report the
	    // size of the last pin rendered by any lot.
	    Parkable.markerWidth = markerFrame.getWidth();
	    Parkable.markerHeight = markerFrame.getHeight();
	    Bitmap drawingCache = markerFrame.getDrawingCache();
	    if(drawingCache == null){
	    	throw new AssertionError("Could not generate marker!");
	    }
	    // The cache is copied before it is recycled, because the returned bitmap must outlive the
	    // view.
	    Bitmap markerBitmap = Bitmap.createBitmap(drawingCache);
	    markerFrame.destroyDrawingCache();
	    markerFrame.setDrawingCacheEnabled(false);
	    drawingCache.recycle();
	    return markerBitmap;
	}

	/**
	 * A fractional rate whose ceiling is below 10 is passed to the formatter as is; any other rate
	 * is passed as its integer ceiling. So 2.5 takes the first branch and 12.5 is passed as 13.
	 * The label is then cleared for a Gray lot, a lot without a rate, or a rate of 1000 or more.
	 */
	private String getLabel() {
		String label = rate % 1 != 0 && (int) Math.ceil(rate) < 10
				? String.format("", rate)
				: String.format("", (int) Math.ceil(rate));
		if (getMarkerColor("facility", isReservable()) != Color.Gray && haveRate()) {
			if (rate >= 1000) {
				label = "";
			}
		} else {
			label = "";
		}
		return label;
	}

	// Padding of the currency and amount labels depends on the currency symbol and label lengths
	private void setCurrencyPadding(String priceStr, ShadowTextView currencyText, ShadowTextView amountText) {
		float density = AppConfig.onePixelDp;
		// Two tables are used: one for a missing or multi-character currency, one for a
		// single-character symbol. Label lengths 1 to 4 pick the row, and any other length changes
		// nothing. Offsets are dp counts times density, truncated to int: at density 2.0, a
		// one-character currency with a two-character label gets 8 px left and 18 px top padding.
		if (currency == null || currency.length() != 1) {
			switch (priceStr.length()) {
				case 1: {
					int padding = (int) (5 * density);
					currencyText.setPadding(padding, (int) (9 * density), 0, 0);
					amountText.setPadding((int) (4 * density), 1, 0, padding);
					break;
				}
				case 2:
					currencyText.setPadding((int) (2 * density), (int) (9 * density), 0, 0);
					amountText.setPadding((int) (7 * density), 1, 0, (int) (4 * density));
					break;
				case 3: {
					int padding = (int) (4 * density);
					currencyText.setPadding((int) (5 * density), padding, 0, 0);
					amountText.setPadding((int) (3 * density), 0, 0, padding);
					// Longer labels shrink the amount text: size 14 for three characters and 12
					// for four.
					amountText.setTextSize(14);
					break;
				}
				case 4: {
					int padding = (int) (4 * density);
					currencyText.setPadding((int) (5 * density), padding, 0, 0);
					amountText.setPadding((int) (3 * density), 0, 0, padding);
					amountText.setTextSize(12);
					break;
				}
			}
		} else {
			// A single-character symbol is always drawn at size 12.
			currencyText.setTextSize(12);
			switch (priceStr.length()) {
				case 1:
					currencyText.setPadding((int) (7 * density), (int) (9 * density), 0, 0);
					amountText.setPadding((int) (2 * density), 1, 0, (int) (5 * density));
					break;
				case 2:
					currencyText.setPadding((int) (4 * density), (int) (9 * density), 0, 0);
					amountText.setPadding((int) (2 * density), 1, 0, (int) (5 * density));
					break;
				case 3: {
					int padding = (int) (1 * density);
					currencyText.setPadding(padding, (int) (8 * density), 0, 0);
					amountText.setPadding(padding, 0, 0, (int) (4 * density));
					amountText.setTextSize(14);
					break;
				}
				case 4: {
					int padding = (int) (1 * density);
					currencyText.setPadding(padding, (int) (8 * density), 0, 0);
					amountText.setPadding(padding, 0, 0, (int) (4 * density));
					amountText.setTextSize(12);
					break;
				}
			}
		}
	}

	@Override
	public String getDotId() {
		int drawableResource = getDotResource();
		String label = getLabel();
		String priceType = currency;
		int reservesCount = reservations.size();
		String pillText = getPillText();
		boolean fanMarker = type.equals("Permit Only");
		String noCacheKey = "_dot";
		
		String id = String.format("",
				drawableResource,
				label,
				priceType,
				reservesCount,
				pillText,
				fanMarker,
				noCacheKey);
		
		return id;
	}
	
	/**
	 * Green, Orange, Red and DarkGray share dot_low, Gray and GrayR use dot_closed, and DarkGrayR
	 * uses dot_no_rate. Blue and any other value fall through to dot_open.
	 */
	private int getDotResource() {

		Color color = getMarkerColor("facility", isReservable());

		switch (color) {
			case Green:
			case Orange:
			case Red:
			case DarkGray:
				return R.drawable.dot_low;
			case Gray:
			case GrayR:
				return R.drawable.dot_closed;
			case DarkGrayR:
				return R.drawable.dot_no_rate;
		}
		return R.drawable.dot_open;
	}
	
	@SuppressWarnings("boxing")
	@Override
	public String getMarkerId(Context context) {
		int drawableResource = getMarkerResource();
		String label = getLabel();
		String priceType = currency;
		int reservesCount = reservations.size();
		String pillText = getPillText();
		boolean fanMarker = type.equals("Permit Only");

		String updateMarker = getIsUpdatedId(context);
		String noCacheKey = "_marker";

		String id = String.format("",
				drawableResource,
				label,
				priceType,
				reservesCount,
				pillText,
				fanMarker,
				updateMarker,
				noCacheKey);
		return id;
	}
	
	/**
	 * Returns occPct as text when it is known (anything but -1); otherwise returns the full or
	 * available string, depending on occFull.
	 */
	public String getPillText() {
		Context context = MelnerioApplication.instance;
		String result = null;
		if (occPct != -1) {
			result = occPct + "";
		} 
		else if (occFull) {
			result = context.getString(R.string.full);
		} 
		else {
			result = context.getString(R.string.avail);
		}
		return result;
	}
	
	/**
	 * An occPct of -1 means unknown, and occFull then chooses Red or Green. Known values up to 64
	 * are Green, 65–89 Orange and anything above 89 Red, so 64 is Green, 65 Orange and 90 Red.
	 */
	@Override
	public Color getOccupancyColor() {
		
		if (occPct != -1) {
			if (occPct <= 64) {
				return Color.Green;
			} 
			else if (occPct >= 65 && occPct <= 89) {
				return Color.Orange;
			} 
			else {
				return Color.Red;
			}
		} 
		else {
			if (occFull) {
				return Color.Red;
			}
			else {
				return Color.Green;
			}
		}
	}

	@Override
	public String getOccupancyText() {
		Context context = MelnerioApplication.instance;
		if (occPct != -1) {
			// pct_full receives occPct as its format argument.
			return context.getString(R.string.pct_full, occPct);
		}
		else if (occFull) {
			return context.getString(R.string.lot_full);
		}
		else {
			return context.getString(R.string.spaces_available);
		}
	}
	
	/**
	 * Gray gets the closed pin; GrayR, DarkGrayR, Blue and any other value get the open pin. Each
	 * pin has a _tint variant used while selected.
	 */
	@Override
	public int getMarkerResource() {
		Color color = getMarkerColor("facility", isReservable());
		switch (color) {
			case Green:
			case Orange:
			case Red:
			case DarkGray:
				return isSelected() ? R.drawable.pin_offstreet_low_tint : R.drawable.pin_offstreet_low;
			case Gray:
				return isSelected() ? R.drawable.pin_offstreet_closed_tint : R.drawable.pin_offstreet_closed;
		}

		return  isSelected() ? R.drawable.pin_offstreet_open_tint : R.drawable.pin_offstreet_open;
	}

	@Override
	public Color getMarkerColor() {
		// Passes a non-facility type and false, so this overload skips the rate branch and never
		// returns GrayR, DarkGrayR or Blue. Closed or zero-rate lots are Gray; others get their
		// occupancy colour or Green.
		return getMarkerColor("", false);
	}

	/**
	 * Checked in order. Closed (isOpen 0) or calculated_rates 0 gives Gray, or GrayR when
	 * reservable. For the "facility" type, no rate (for example calculated_rates still -1) gives
	 * DarkGray or DarkGrayR, a reservable lot with a rate is Blue, and any other lot gets
	 * rateColor from Parkable. Any other type uses the occupancy colour when haveOccupancy is set,
	 * else Green.
	 */
	public Color getMarkerColor(String typeParking, boolean isReservable) {
		if (isOpen == 0 || getCalculatedRates() == 0) {
			if (isReservable) {
				return Color.GrayR;
			} else {
				return Color.Gray;
			}
		}

		if (typeParking.equals(FACILITY_PARKING_TYPE)) {
			if (!haveRate()) {
				if (isReservable) {
					return Color.DarkGrayR;
				} else {
					return Color.DarkGray;
				}
			} else if (isReservable) {
				return Color.Blue;
			} else {
				return rateColor;
			}
		}

		if (haveOccupancy) {
			return getOccupancyColor();
		} else {
			return Color.Green;
		}
	}
	
	@Override
	public LatLng getMarkerPos() {
		return pos;
	}
	
	@Override
	public int getPinHeight() {
		return Parkable.markerHeight;
	}

	@Override
	public int getPinWidth() {
		return Parkable.markerWidth;
	}

	@Override
	public String getTitle() { 
		String[] ad=ToastUtils.normalize(address).split("\n");
		String[] n=ToastUtils.normalize(name).split("\n");

		if (n[0].equals(ad[0])) {
			if(building_address == null) {
				return ToastUtils.normalize(address);
			}
			else {
				return ToastUtils.normalize(building_address);
			}
		}else if (building_address == null) {

			String[] addrAL = ToastUtils.normalize(address).split("\n");
			String firstLAddress = addrAL[0];

			return name + "\n" + firstLAddress;
		}
		else {
			String[] n1=ToastUtils.normalize(building_address).split("\n");
			if(n[0].equals(n1[0])) {
				return ToastUtils.normalize(building_address);
			}
			else {
				String[] addrAL = ToastUtils.normalize(building_address).split("\n");
				String firstLAddress = addrAL[0];

				return name + "\n" +firstLAddress;
			}
		}
	}

	@Override
	public int getCalculatedRates() {
		return calculated_rates;
	}

	@Override
	public float getRate() {
		return rate;
	}

	@Override
	public String[] getRates() {
		return rates;
	}
	
	@Override
	public String mainAddress() { 
		// Uses building_address only when haveNavigationAddress holds.
		return haveNavigationAddress() ? building_address : address;
	}
	
	public boolean haveNavigationAddress() {
		// True only when building_address is set and differs from address. In that case address
		// must be non-null, because equals is called on it.
		return (building_address == null || address.equals(building_address)) ? false : true;
	}
	
	@Override
	public boolean haveRate() {
		return calculated_rates > 0;
	}
	
	/**
	 * Removes every marker in the shared static list, then each Pep's markers, setting markerList
	 * back to null so showExtraDetails starts a fresh list. The static list itself is not emptied.
	 */
	public void hideExtraDetails() {
		for (Marker m : markers) {
			if (m != null) {
				m.remove();
			}
		}
		
		for (Pep pep : peps) {
			if (pep.markerList != null) {
				for (Marker m : pep.markerList) {
					m.remove();
				}
				pep.markerList = null;
			}
		}
	}

	@Override
	public void hideDetails() {
		hidePoly();
	}

	@Override
	public boolean checkOnAmenities(int[] amenitiesId) {

		for(int j = 0; j < amenities.size(); j++){
			if( amenities.get(j).id == LotAmenityTypePrintedPass){
			return false;
			}
		}

		for(int j = 0; j < amenitiesId.length; j++){
			boolean hasAmenity = (amenitiesId[j] == LotAmenityTypeCCardAccepted && ccAccepted() ) ||
						(amenitiesId[j] == Facility.LotAmenityTypeReservable && isReservable()) ||
						(amenitiesId[j] == Facility.LotAmenityTypeOpen && isOpen == 1);
			for(int k = 0; k < amenities.size(); k++){
				if( amenities.get(k).id == amenitiesId[j] ){
					hasAmenity = true;
					break;
				}
			}
			if(!hasAmenity){
				return false;
			}
		}
		return true;
	}

	@Override
	public int findAmenityResourseById(int id, boolean activeMaker){
		int imageId = 0;

			switch (id) {
				case LotAmenityTypeCarWash:
					imageId = !activeMaker ? R.drawable.amenity_carwash : R.drawable.amenity_carwash_blue;
					break;
				case LotAmenityTypeCCardAccepted:
					imageId = !activeMaker ? R.drawable.amenity_ccaccepted : R.drawable.amenity_ccaccepted_blue;
					break;
				case LotAmenityTypeEVCharger:
					imageId = !activeMaker ? R.drawable.amenity_ev_charger : R.drawable.amenity_ev_charger_blue;
					break;
				case LotAmenityTypeHandicappedSpaces:
					imageId = !activeMaker ? R.drawable.amenity_handicapped : R.drawable.amenity_handicapped_blue;
					break;
				case LotAmenityTypeAirportShuttle:
					imageId = !activeMaker ? R.drawable.amenity_shutle : R.drawable.amenity_shutle_blue;
					break;
				case LotAmenityTypeValidation:
					imageId = !activeMaker ? R.drawable.amenity_validation : R.drawable.amenity_validation_blue;
					break;
				case LotAmenityTypeZipCar:
					imageId = !activeMaker ? R.drawable.amenity_zipcar : R.drawable.amenity_zipcar_blue;
					break;
				case LotAmenityTypeCoveredParking:
					imageId = !activeMaker ? R.drawable.amenity_covered : R.drawable.amenity_covered_blue;
					break;
				case LotAmenityTypeTransOpen247:
					imageId = !activeMaker ? R.drawable.amenity_247 : R.drawable.amenity_247_blue;
					break;
				case LotAmenityTypeInAndOut:
					imageId = !activeMaker ? R.drawable.amenity_in_out : R.drawable.amenity_in_out_blue;
					break;
				case LotAmenityTypeUnobstructed:
					imageId = !activeMaker ? R.drawable.amenity_unobstructed : R.drawable.amenity_unobstructed_blue;
					break;
				case LotAmenityTypeRVParking:
					imageId = !activeMaker ? R.drawable.amenity_rv_parking : R.drawable.amenity_rv_parking_blue;
					break;
				case LotAmenityTypeTailgatingPermitted:
					imageId = !activeMaker ? R.drawable.amenity_tailgating_permitted : R.drawable.amenity_tailgating_permitted_blue;
					break;
				case LotAmenityTypeRestrooms:
					imageId = !activeMaker ? R.drawable.amenity_restrooms : R.drawable.amenity_restrooms_blue;
					break;
				case LotAmenityTypeAirportVenueOfficial:
					imageId = !activeMaker ? R.drawable.amenity_venue_official : R.drawable.amenity_venue_official_blue;
					break;
				case LotAmenityTypeOver7ftClearance:
					imageId = !activeMaker ? R.drawable.amenity_7ftclearence : R.drawable.amenity_7ftclearence_blue;
					break;
				case LotAmenityTypePrintedPass:
					imageId = !activeMaker ? R.drawable.amenity_printed_pass : R.drawable.amenity_printed_pass_blue;
					break;
				case LotAmenityTypeMaxWeight:
					imageId = !activeMaker ? R.drawable.amenity_maxweight : R.drawable.amenity_maxweight_blue;
					break;
				case LotAmenityTypeMaxHeight:
					imageId = !activeMaker ? R.drawable.amenity_maxheight : R.drawable.amenity_maxheight_blue;
					break;
				case LotAmenityTypeWomenFamilyParking:
					imageId = !activeMaker ? R.drawable.amenity_family : R.drawable.amenity_family_blue;
					break;
				case LotAmenityTypeSemiParking:
					imageId = !activeMaker ? R.drawable.amenity_semi : R.drawable.amenity_semi_blue;
					break;
				case LotAmenityTypeVideoMonitoring:
					imageId = !activeMaker ? R.drawable.amenity_video : R.drawable.amenity_video_blue;
					break;
				case LotAmenityTypeBicycleParking:
					imageId = !activeMaker ? R.drawable.amenity_bycycle : R.drawable.amenity_bycycle_blue;
					break;
				case LotAmenityTypeOnsiteElevator:
					imageId = !activeMaker ? R.drawable.amenity_onsite : R.drawable.amenity_onsite_blue;
					break;
				case LotAmenityTypeParkingLighting:
					imageId = !activeMaker ? R.drawable.amenity_lighting : R.drawable.amenity_lighting_blue;
					break;
				case LotAmenityTypePayAndDisplay:
					imageId = !activeMaker ? R.drawable.amenity_pay_display : R.drawable.amenity_pay_display_blue;
					break;
				case LotAmenityTypeGuidanceSystem:
					imageId = !activeMaker ? R.drawable.amenity_guidance : R.drawable.amenity_guidance_blue;
					break;
				case LotAmenityTypeOpen:
					imageId = !activeMaker ? R.drawable.amenity_open : R.drawable.amenity_open_blue;
					break;
			}

		return imageId;
	}

	@Override
	public boolean isReservable() {
		if (nonReservable) {
			return !nonReservable;
		} else {
			if (reservations.size() > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
    public Bundle getBundle() {
        // Writes the same keys that createFromBundle reads, with rate stored under both "rate" and
        // "rate_cost".
        Bundle b = super.getBundle();
		b.putStringArray("thumbsUri", thumbsUri);
		b.putStringArray("lotImageUris", lotImageUris);
		b.putString("building_address", building_address);
        b.putInt("rate_type", rate_type);
		b.putString("format", format);
		b.putString("note", note);
		b.putStringArray("phone_no", phone_no);
		// Book base options
		String[] reservationUris = new String[reservations.size()];
		String[] reservationLabels = new String[reservations.size()];
		for(int i=0; i<reservationUris.length; i++) {
			reservationUris[i] = reservations.get(i).uri;
		}
		b.putStringArray("reservation_uris", reservationUris);
		b.putStringArray("reservation_labels", reservationLabels);
		// Book base options
		// Start reviews
		b.putInt("distance", distance);
		b.putInt("review_score", reviewScore);
		b.putInt("review_count", reviewCount);
		b.putParcelableArray("reviews", reviews);
        b.putFloat("rate_cost", rate);
        b.putFloat("rate", rate);
        b.putInt("calculated_rates", calculated_rates);
        b.putStringArray("rates", rates);
        b.putBoolean("non_reservable", nonReservable);
		b.putInt("is_open", isOpen);
		b.putSerializable("products", products);
        // End reviews
		return b;
	}

	/**
	 * For each Pep, the arrow is rotated by azimuth about its centre onto a transparent square
	 * whose side is the arrow's larger dimension. The result is scaled to getPepLength pixels and
	 * added as a marker, which is recorded in both the Pep and the shared list. Calling this again
	 * without hideExtraDetails adds a second set, and any exception is rethrown as an
	 * AssertionError.
	 */
	public void showExtraDetails(MapActivity context) {
		try {
			Bitmap imageArrow = BitmapFactory.decodeResource(MelnerioApplication.instance.getResources(), R.drawable.arrow);
	
			MarkerOptions markerOptions;
			for (Pep pep : peps) {
				markerOptions = new MarkerOptions();
				markerOptions.position(pep.loc);
				int maxSize = Math.max(imageArrow.getWidth(), imageArrow.getHeight());
				Bitmap resultBitmap = Bitmap.createBitmap(maxSize, maxSize, Bitmap.Config.ARGB_8888);  
			    Canvas canvas = new Canvas(resultBitmap);  
			    Matrix matrix = new Matrix();
			    matrix.setRotate(pep.azimuth, (float)imageArrow.getWidth() / 2, (float)imageArrow.getHeight() / 2); 
				canvas.drawBitmap(imageArrow, matrix, new Paint());
				
				resultBitmap = Bitmap.createScaledBitmap(resultBitmap, getPepLength(), getPepLength(), true);
				
				markerOptions.icon(BitmapDescriptorFactory.fromBitmap(resultBitmap));
				Marker marker = context.googleMap.addMarker(markerOptions);
				if (pep.markerList == null) {
					pep.markerList = new ArrayList<Marker>();
				}
				pep.markerList.add(marker);
				markers.add(marker);
			}
		} 
		catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean isPep(Marker marker) {
		for (Pep pep : peps) {
			if (pep.markerList != null) {
				for (Marker m : pep.markerList) {
					if (m.equals(marker)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	@Override
	public boolean isOpen() {
		return isOpen == 1;
	}

	/**
	 * A one-thread pool runs FacilityProductTask in the background. shutdown right after
	 * submission lets the queued task finish and then ends the thread, so results arrive only
	 * through callBack.
	 */
	public void requestProducts(FacilityProductTask.ProductsTaskCallBack callBack) {
		ExecutorService executor = Executors.newFixedThreadPool(1);
		executor.execute(new FacilityProductTask(this, callBack));
		executor.shutdown();
	}

	/**
	 * Returns a new list of the products whose getPkReservationProduct equals the argument, empty
	 * when none match; products itself is not changed.
	 */
	public List<ReservationProduct> getReservationProductsBy(String fkBlackOutSchedule)
	{
		ArrayList<ReservationProduct> prods = new ArrayList<>();
		for(ReservationProduct prod : products)
		{
			if(prod.getPkReservationProduct().equals(fkBlackOutSchedule))
			{
				prods.add(prod);
			}
		}
		return prods;
	}
}
