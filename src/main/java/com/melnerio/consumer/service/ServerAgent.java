/*
 * Wraps the app's JSON web API and a reverse-geocoding lookup as static calls that build an
 * ApiRequest, send it and stream the reply through a Gson JsonReader. Most calls go through
 * sendRequest, which expects a top-level JSON object, turns an "Error" member into a
 * ServerException via throwIfError, and hands the member whose name equals the parser's getKey()
 * to a ResponseParser; callers then read results from that parser's public fields.
 * createReservation and submitReview run their own copy of that loop because they also react to
 * other top-level members. Network and parse failures leave as the unchecked ServerException,
 * which NetworkAsyncTask catches on its background thread and turns into an integer result for its
 * UI-thread callbacks.
 */
package com.melnerio.consumer.service;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import app.support.AppConfig;
import app.location.ApiRequest;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.Coupon;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.Reservation;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.Review;
import com.melnerio.consumer.beans.User;
import com.stripe.android.StripeTextUtils;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerAgent {
    /**
     * Shared by the static calls and the nested parsers, which log only at trace level.
     */
    public static final Logger logger = LoggerFactory.getLogger(ServerAgent.class);

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Each
     * byte is masked with 0xff and written as two hex digits, so the 16-byte digest gives 32
     * characters and a byte of -1 becomes "ff". If MD5 is unavailable the exception is only traced
     * and an empty string is returned.
     */
    public static String md5(String s) {
        String md5 = "";
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte[] hash = m.digest();
            StringBuilder output = new StringBuilder();
            for (byte aHash : hash) {
                output.append(String.format("%02x", 0xff & aHash));
            }
            md5 = output.toString();
        }
        catch (NoSuchAlgorithmException e) {
            logger.trace(e.toString());
        }
        return md5;
    }

    /**
     * PUTs the token to "user/"; UserParser then reads the "Users" member of the reply and
     * overwrites the stored profile through saveToPreferences.
     */
    public static void updateUserToken(String token) {
        UserParser parser = new UserParser();
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.PUT, "user/");
        request.params.put("token", token);
        sendRequest(request, parser);
    }

    /**
     * Queries the Google Geocoding service directly with OkHttp rather than through ApiRequest,
     * and returns the formatted_address of the first result. A non-200 status, an IOException, an
     * empty or missing "results" array or any other JSONException all end in an empty string, so
     * this never throws ServerException; only an unparseable URL raises IllegalArgumentException.
     */
    public static String reverseGeocode(LatLng point) {
        String uri = "https://maps.googleapis.com/maps/api/geocode/json?key=" + AppConfig.googleBrowserKey + "&latlng=";
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        Call httpCall;
        Response response;
        String json = null;
        // Coordinates are appended as Java double strings, so latitude 40.5 and longitude -73.25
        // give "latlng=40.5,-73.25".
        String uri_point = uri + point.latitude + "," + point.longitude + "&sensor=false";
        if (uri_point == null) throw new IllegalArgumentException("url == null");
        if (uri_point.regionMatches(true, 0, "ws:", 0, 3)) {
            uri_point = "http:" + uri_point.substring(3);
        } else if (uri_point.regionMatches(true, 0, "wss:", 0, 4)) {
            uri_point = "https:" + uri_point.substring(4);
        }
        HttpUrl parsed = null;
        parsed = HttpUrl.parse(uri_point);
        if (parsed != null) {
            builder.url(parsed);
            Request httpRequest = builder.build();
            httpCall = httpClient.newCall(httpRequest);
            try {
                response = httpCall.execute();
                // On a non-200 status the body is closed before returning so the connection is
                // released.
                if (response.code() != 200){
                    if (response.body() != null){
                        response.body().close();
                    }
                    return "";
                }
                else{
                    ResponseBody responseBody = response.body();
                    if (responseBody != null){
                        // string() reads the whole body into memory; a null body leaves json null
                        // and falls through to the empty-string return.
                        json = responseBody.string();
                    }
                }
            } catch (IOException e) {
                return "";
            }
        } else {
            throw new IllegalArgumentException("unexpected url: " + uri_point);
        }
        if (json != null){
            try {
                JSONObject mainObject = new JSONObject(json);
                JSONArray results = mainObject.getJSONArray("results");
                JSONObject topResult = results.getJSONObject(0);
                return topResult.getString("formatted_address");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Sends entry date, duration and lot as request headers, not params, on a GET to "product/".
     * ProductsParser is built with the same date so it can pick that day's availability count. The
     * returned list is empty when the reply has no "Products" member.
     */
    public static List<ReservationProduct> getProducts(String date, String duration, String lot) {
        ProductsParser parser = new ProductsParser(date);
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "product/");
        request.headers.put("entry_dt", date);
        request.headers.put("duration", duration);
        request.headers.put("f_id", lot.toString());
        sendRequest(request, parser);
        return parser.products;
    }

    /**
     * POSTs a reservation for the lot and price point and reads the reply itself instead of using
     * sendRequest, because besides the "Reservations" member it may carry a session token to
     * store. Returns the parsed reservations, empty when that member is absent; errors surface as
     * ServerException.
     */
    public static List<Reservation> createReservation(String parking, ReservationProduct.SelectedPricePoint price, String stripeToken, Coupon coupon, boolean isLoggedIn) {

        InputStream stream = null;
        ReservationsParser parser = new ReservationsParser();
        // The same fresh User supplies the name and email sent when isLoggedIn is true and
        // receives the token found in the reply.
        User user = new User();
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "reservation/");


        request.params.put("f_id", parking);
        request.params.put("pk_reservation_product", price.pkId);
        request.params.put("duration", Integer.toString(price.duration));
        if (isLoggedIn) {
            request.params.put("first_name", user.firstName);
            request.params.put("last_name", user.lastName);
            request.params.put("email", user.email);
        }
        // Entry is at least five minutes from now
        Date startDate = new Date(System.currentTimeMillis() + (300000));
        // The later of now plus five minutes and the price point's start is used: if the point
        // starts at 10:00 and it is now 9:58, 9:58 + 5 min = 10:03 is later, so entry is sent as
        // 10:03.
        if (price.startDateTime.after(startDate)) {
            startDate = price.startDateTime;
        }

        // Minute precision with no zone offset, formatted in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        String sDate = sdf.format(startDate);
        request.params.put("entry_time", sDate);

        request.params.put("action", "Reserve");
        // Token and coupon travel together; a coupon passed without a non-blank Stripe token is
        // not sent.
        if (!StripeTextUtils.isBlank(stripeToken)) {
            request.params.put("token", stripeToken);
            if (coupon != null) request.params.put("coupon_id", coupon.getId());
        }
        try {
            stream = request.sendRequest();
            JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                // For an "Error" member this consumes the error object and throws, ending the loop
                // before any later members are read.
                throwIfError(name, reader);

                if (name.equals(parser.getKey())) {
                    parser.parse(reader);
                } else if (name.toLowerCase().equals("token") && isLoggedIn) {
                    user.token = reader.nextString();
                    user.loggedIn = true;
                    user.saveToPreferences();
                } else if (name.equals(parser.getKey())) {
                    parser.parse(reader);
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        }
        catch (IOException e) {
            logger.trace("Recasting IOException as ServerException");
            throw new ServerException(-1, e.toString());
        }
        catch (IllegalStateException e) {
            logger.trace("Unable to parse server response (did the API change?)");
            logger.trace("Stack trace:");
            logger.trace(Log.getStackTraceString(e));
            throw new ServerException(-1, "Error: Unable to parse server response");
        }
        finally {
            // Closes the stream even when parsing threw before reader.close() was reached.
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return parser.reservations;
    }
    /**
     * POSTs a star rating and text for a lot with a "chk" digest, and returns the "success"
     * boolean from the reply. It returns false when "success" is missing or null, and throws
     * ServerException on an "Error" member or a transport or parse failure.
     */
    public static boolean  submitReview(Review review) {
        // chk is the 32-character md5 of the parking id followed by a fixed suffix.
        String chk = md5(review.getParkingId() + "REVIEW_CHECK_SALT");
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "review");
        request.params.put("chk", chk);
        request.params.put("first_name", review.getFirstName());
        request.params.put("last_name", review.getLastName());
        // Email is added only when non-empty; getEmail() must not return null here.
        if (!review.getEmail().isEmpty()) {
            request.params.put("email", review.getEmail());
        }
        request.params.put("pk_lot", review.getParkingId());
        request.params.put("stars", Integer.toString(review.getRatingScore()));
        request.params.put("review", review.getDescription());
        InputStream stream = null;
        boolean submitStatus = false;
        try {
            stream = request.sendRequest();
            JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                throwIfError(name, reader);

                // A null "success" is consumed and the loop goes on, leaving submitStatus false.
                if (name.equals("success")) {
                    JsonToken token = reader.peek();
                    if (token != JsonToken.NULL) {
                        submitStatus = reader.nextBoolean();
                        // Leaving the loop here skips endObject; the unread rest of the body is
                        // dropped when the reader closes.
                        break;
                    } else {
                        reader.nextNull();
                    }
                }
                else {
                    reader.skipValue();
                }
            }
            reader.close();
        }
        catch (IOException e) {
            logger.trace("Recasting IOException as ServerException");
            throw new ServerException(-1, e.toString());
        }
        catch (IllegalStateException e) {
            logger.trace("Unable to parse server response (did the API change?)");
            logger.trace("Stack trace:");
            logger.trace(Log.getStackTraceString(e));
            throw new ServerException(-1, "Error: Unable to parse server response");
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return submitStatus;
    }

    /**
     * Turns each element of the "Products" array into a ReservationProduct whose price points come
     * from its "rates" array, its availability for the requested day, its start time and
     * max_duration. The list is public and is read by getProducts after sendRequest returns.
     */
    public static class ProductsParser implements ResponseParser {
        public final List<ReservationProduct> products;
        public String date;

        public ProductsParser(String date) {
            products = new ArrayList<ReservationProduct>();
            // Keeps only the text before the first 'T', so "D" + "T" + "H" keeps "D"; a value with
            // no 'T' is kept whole. This string must match the keys of "days_available" and feed
            // the start-time pattern.
            String[] parts = date.split("T");
            this.date = parts[0];
        }

        @Override
        public void parse(JsonReader reader) throws IOException {
            // Cleared so that a second "Products" member replaces the list instead of appending to
            // it.
            products.clear();

            reader.beginArray();
            int max_duration;
            int startDayAvailability;
            boolean rateSinglePrice = false;
            // Set once before the product loop rather than per product, so a product without
            // max_duration keeps the value read for the previous one.
            max_duration = 0;
            while (reader.hasNext()) { // Outer loop to construct products
                ReservationProduct product = new ReservationProduct();
                // One slot per entry of ReservationProduct.productDurations; slots the reply does
                // not fill stay 0.0, and null rates are stored as -1.
                double[] rates = new double[ReservationProduct.productDurations.length];
                startDayAvailability = 0;
                rateSinglePrice = false;
                reader.beginObject();
                String startTime = "";
                Date startDateTime = null;
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    try {
                        if (name.equals("printed_pass_required")) {
                            if (reader.nextBoolean()) {
                                product.setPrintedPassRequired(true);
                            }
                        } else if (name.equals("f_id")) {
                            product.setLotId(reader.nextString());
                        } else if (name.equals("name")) {
                            product.setName(reader.nextString());
                        } else if (name.equals("pk_reservation_product")) {
                            product.setPkReservationProduct(reader.nextString());
                        } else if (name.equals("service_fee")) {
                            JsonToken token = reader.peek();
                            if (token != JsonToken.NULL) {
                                // nextString also accepts a JSON number, so the fee may arrive
                                // quoted or unquoted before Float.valueOf converts it.
                                product.setServiceFee(Float.valueOf(reader.nextString()));
                            } else {
                                reader.nextNull();
                            }
                        } else if (name.equals("type")) {
                            product.setType(reader.nextString());
                        } else if (name.equals("promo_text")) {
                            JsonToken token = reader.peek();
                            if (token != JsonToken.NULL) {
                                product.setPromoText(reader.nextString());
                            } else {
                                reader.nextNull();
                            }
                        } else if (name.equals("start_time")) {
                            startTime = reader.nextString();
                        } else if (name.equals("days_available")) {
                            // Of all day/count pairs only the one whose key equals this.date is
                            // kept; when none matches, availability stays 0.
                            reader.beginObject(); // Loop to obtain availability for the date that it was requested for
                            String key;
                            int avail;
                            while (reader.hasNext()) {
                                key = reader.nextName();
                                avail = reader.nextInt();
                                if (this.date.equals(key)) {
                                    startDayAvailability = avail;
                                }
                            }
                            reader.endObject();
                        } else if (name.equals("max_duration")) {
                            max_duration = reader.nextInt();
                        } else if (name.equals("rates")) {
                            JsonToken token = reader.peek();
                            if (token == JsonToken.NULL) {
                                reader.nextNull();
                            } else {
                                reader.beginArray();
                                int i = 0;
                                while (reader.hasNext()) { // Loop to obtain rates
                                    token = reader.peek();
                                    // Rates beyond the array's capacity are skipped but still
                                    // counted in i.
                                    if (i >= rates.length) {
                                        reader.skipValue();
                                    } else if (token == JsonToken.NULL) {
                                        rates[i] = -1;
                                        reader.nextNull();
                                    } else {
                                        rates[i] = reader.nextDouble();
                                    }
                                    i++;
                                }
                                // Exactly one element marks a single-price product; an empty array
                                // or several elements keep the per-duration layout.
                                if (i == 1) {
                                    rateSinglePrice = true;
                                }
                                reader.endArray();
                            }
                        } else {
                            reader.skipValue();
                        }
                        // Checked after every member so that start_time may come before or after
                        // the other fields; it is parsed once with pattern "yyyy-MM-dd h:mma" in
                        // the US locale, so a start_time of "9:30AM" yields 9:30 on the requested
                        // day.
                        if (!startTime.isEmpty() && startDateTime == null) {
                            startDateTime = new SimpleDateFormat("yyyy-MM-dd h:mma", Locale.US).parse(this.date + " " + startTime);
                        }
                    } catch (ParseException e) {
                        logger.trace("Recasting ParseException as ServerException");
                        logger.trace("Stack trace:");
                        logger.trace(Log.getStackTraceString(e));
                        throw new ServerException(-1, "Error: Unable to parse server response");
                    }
                }
                reader.endObject();
                // A multi-price product gets one price point per productDurations slot, including
                // unfilled 0.0 and null -1 rates; a single-price product gets one point built from
                // rates[0] and max_duration.
                if (!rateSinglePrice) {
                    for (int i = 0; i < rates.length; i++) {
                        product.getPricePoints().add(createPricePoint(rateSinglePrice, i, max_duration, startTime, startDateTime, rates, startDayAvailability));
                    }
                } else {
                    product.getPricePoints().add(createPricePoint(rateSinglePrice, 0, max_duration, startTime, startDateTime, rates, startDayAvailability));
                }
                products.add(product);
            } // End of outer loop

            reader.endArray();

            logger.trace("Obtained " + products.size() + " products");
        }

        /**
         * Builds a detached PricePoint through a throwaway ReservationProduct, copying
         * availability, start time and start date. Its duration is productDurations[i], or
         * max_duration for a single price; its rate is rates[i] narrowed to float; its end is
         * start plus duration in minutes.
         */
        public final ReservationProduct.PricePoint createPricePoint(boolean rateSinglePrice, int i, int max_duration, String startTime, Date startDateTime, double[] rates, int startAvail) {
            final ReservationProduct product = new ReservationProduct();
            final ReservationProduct.PricePoint point = product.newPricePoint();

            int endAvail = startAvail;
            double endRate = -1;
            int endDuration;

            point.setAvailableSpots(endAvail);
            point.setStartTime(startTime);
            point.setStartDateTime(startDateTime);

            if (rateSinglePrice) {
                endRate = rates[i];
                endDuration = max_duration;
                point.setDuration(endDuration);
                point.setRate((float) endRate);
            } else {
                endDuration = ReservationProduct.productDurations[i];
                endRate = rates[i];
                point.setDuration(endDuration);
                point.setRate((float) endRate);
            }

            // End time is start plus duration minutes, so a 9:30 start with a 120-minute duration
            // ends at 11:30, rolling into the next day past midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(point.getStartDateTime());
            calendar.add(Calendar.MINUTE, point.getDuration());
            point.setEndDateTime(calendar.getTime());


            return point;
        }

        @Override
        public String getKey() {
            return "Products";
        }
    }

    /**
     * Reads the first object of the "Users" array into a new User and persists it with
     * saveToPreferences; keys it does not list are skipped. The array must hold exactly one
     * object: an empty array fails at beginObject and a second element fails at endArray, both as
     * IllegalStateException that sendRequest maps to ServerException, and in the second case the
     * profile has already been saved.
     */
    public static class UserParser implements ResponseParser {
        @Override
        public void parse(JsonReader reader) throws IOException {
            User user = new User();

            reader.beginArray();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("first_name")) {
                    user.firstName = readString(reader);
                } else if (name.equals("last_name")) {
                    user.lastName = readString(reader);
                }
                else if (name.equals("phone")) {
                    user.phone = readString(reader);
                }
                else if (name.equals("last_login")) {
                    user.lastLogin = readString(reader);
                }
                else if (name.equals("pk")) {
                    user.primaryKey = readString(reader);
                }
                else if (name.equals("str_card_last_four")) {
                    user.cardNumber = readString(reader);
                }
                else if (name.equals("str_card_type")) {
                    user.cardName = readString(reader);
                }
                else if (name.equals("token")) {
                    user.token = readString(reader);
                }
                else if (name.equals("is_staff")) {
                    user.isStaff = reader.nextBoolean();
                }
                else if (name.equals("groups")) {
                    user.groups = new HashSet<String>();
                    reader.beginArray();
                    while (reader.hasNext()) {
                        // Group ids arrive as integers and are stored as decimal strings, so 3
                        // becomes "3"; the set drops duplicates.
                        user.groups.add(String.valueOf(reader.nextInt()));
                    }
                    reader.endArray();
                } else if (name.equals("state")) {
                    user.state = readString(reader);
                } else if (name.equals("postal_code")) {
                    user.postalCode = readString(reader);
                } else if (name.equals("str_language")) {
                    user.language = readString(reader);
                } else if (name.equals("email_allowed")) {
                    // The boolean is kept as the string "true" or "false".
                    user.emailAllowed = String.valueOf(reader.nextBoolean());
                } else if (name.equals("str_vehicle_name")) {
                    user.vehicleName = readString(reader);
                } else if (name.equals("dt_modified_date")) {
                    try {
                        // Parsed in the device's default time zone; an unparseable value,
                        // including the empty string readString returns for null, falls back to
                        // the current time instead of failing.
                        user.lastModifiedDate = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")).parse(readString(reader));
                    } catch (ParseException e) {
                        user.lastModifiedDate = new Date();
                    }
                } else if (name.equals("email_confirmed")) {
                    user.emailConfirmed = Boolean.valueOf(reader.nextBoolean());
                }
                else {
                    reader.skipValue();
                }
            }
            // Saved before endObject and endArray, so a structural error after the object still
            // leaves the new profile stored.
            user.saveToPreferences();
            reader.endObject();
            reader.endArray();
        }

        /**
         * Returns "" for a JSON null instead of null, so the string fields set through it are
         * never null.
         */
        public final String readString(JsonReader reader) throws IOException {
            String out = "";
            JsonToken token = reader.peek();
            if (token == JsonToken.NULL) {
                reader.nextNull();
            } else {
                String value = reader.nextString();
                if (value != null) {
                    out = value;
                }
            }
            return out;
        }

        @Override
        public String getKey() {
            return "Users";
        }
    }

    /**
     * Turns each element of the "Reservations" array into a Reservation. Null receipt, expiration
     * and scan time are stored as null, a null coupon as "", and an empty fullname as the
     * localized no_name string. The list is cleared at the start of each parse and read by callers
     * after the request returns.
     */
    public static class ReservationsParser implements ResponseParser {
        public final List<Reservation> reservations = new ArrayList<Reservation>();

        @Override
        public void parse(JsonReader reader) throws IOException {
            reservations.clear();
            // Pattern has no zone, so server times are read in the device's default time zone; the
            // formatter is local to this call because SimpleDateFormat is not thread-safe.
            final SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            reader.beginArray();
            while (reader.hasNext()) {
                final Reservation reservation = new Reservation();

                reader.beginObject();
                while (reader.hasNext()) {
                    final String name = reader.nextName();

                    try {
                        if (name.equals("str_third_party_receipt")) {
                            final JsonToken token = reader.peek();
                            if (token == JsonToken.NULL) {
                                reservation.receipt = null;
                                reader.nextNull();
                            } else {
                                reservation.receipt = reader.nextString();
                            }
                        }
                        else if (name.equals("pk_reservation_status")) {
                            reservation.status = reader.nextInt();
                        }
                        else if (name.equals("pk_reservation")) {
                            reservation.pk_reservation = reader.nextString();
                        }
                        else if (name.equals("pk_lot")) {
                            reservation.pk_lot = reader.nextString();
                        }
                        else if (name.equals("fullname")) {
                            reservation.name = reader.nextString();
                            if (reservation.name.length() == 0) {
                                // An empty, non-null fullname is replaced with the app's localized
                                // no_name text through MelnerioApplication.instance.
                                reservation.name = MelnerioApplication.instance.getString(R.string.no_name);
                            }
                        }
                        else if (name.equals("str_reservation_url")) {
                            reservation.detailsUrl = reader.nextString();
                        }
                        else if (name.equals("dt_start_time")) {
                            reservation.start = dateParser.parse(reader.nextString());
                        }
                        else if (name.equals("dt_end_time")) {
                            reservation.end = dateParser.parse(reader.nextString());
                        }
                        else if (name.equals("dt_expiration_date")) {
                            final JsonToken token = reader.peek();
                            if (token == JsonToken.NULL) {
                                reservation.expire = null;
                                reader.nextNull();
                            } else {
                                reservation.expire = dateParser.parse(reader.nextString());
                            }
                        }
                        else if (name.equals("dt_scan_time")) {
                            final JsonToken token = reader.peek();
                            if (token == JsonToken.NULL) {
                                reservation.scan = null;
                                reader.nextNull();
                            } else {
                                reservation.scan = dateParser.parse(reader.nextString());
                            }
                        }
                        else if (name.equals("coupon_id")) {
                            final JsonToken token = reader.peek();
                            if (token == JsonToken.NULL) {
                                reservation.coupon = "";
                                reader.nextNull();
                            } else {
                                reservation.coupon = reader.nextString();
                            }
                        }
                        else {
                            // Skip any name/value pair that we aren't ready to handle.
                            reader.skipValue();
                        }
                    }
                    catch (ParseException e) {
                        logger.trace("Recasting ParseException as ServerException");
                        logger.trace("Unable to parse server response (did the API change?)");
                        logger.trace("Stack trace:");
                        logger.trace(Log.getStackTraceString(e));
                        throw new ServerException(-1, "Error: Unable to parse server response");
                    }
                }
                reader.endObject();

                reservations.add(reservation);
            }
            reader.endArray();

            logger.trace("Obtained " + reservations.size() + " reservations");
        }

        @Override
        public String getKey() {
            return "Reservations";
        }
    }

    /**
     * Reads the first object of a "Users" array into public fields without saving anything;
     * registerUser uses it to judge whether the new account is active. Fields whose keys are
     * missing keep their defaults, so a reply without is_active counts as inactive.
     */
    public static class SessionParser implements ResponseParser {
        public boolean active;
        public String primaryKey;
        public String token;
        public String lastLogin;

        @Override
        public void parse(JsonReader reader) throws IOException {
            reader.beginArray();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("pk")) {
                    primaryKey = reader.nextString();
                }
                else if (name.equals("last_login")) {
                    lastLogin = reader.nextString();
                }
                else if (name.equals("is_active")) {
                    active = reader.nextBoolean();
                }
                else if (name.equals("token")) {
                    token = reader.nextString();
                }
                else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.endArray();
        }

        @Override
        public String getKey()
        {
            return "Users";
        }
    }

    /**
     * Unchecked failure carrying the server's ErrorCode, -1 for transport or parse failures, or 2
     * from registerUser. toString returns only the message, which is null when the server's error
     * has no ErrorDescription.
     */
    public static class ServerException extends RuntimeException
    {
        public final String message;
        public final int code;

        public ServerException(int errorCode, String messageString)
        {
            code = errorCode;
            message = messageString;
        }

        @Override
        public String toString()
        {
            return message;
        }
    }

    /**
     * PUTs each map entry as a parameter with newlines removed, so "a\nb" is sent as "ab";
     * UserParser then stores the returned profile.
     */
    public static void updateUser(Map<String, String> userMap) {
        UserParser parser = new UserParser();
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.PUT, "user/");
        for (String key : userMap.keySet()) {
            final String value = userMap.get(key).replaceAll("\n", "");
            request.params.put(key, value);
        }
        sendRequest(request, parser);
    }

    /**
     * GETs "user/" and stores the profile through UserParser; nothing is returned, so callers read
     * the saved User afterwards.
     */
    public static void fetchUser()
            throws ServerException
    {
        UserParser parser = new UserParser();
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, "user/");
        sendRequest(request, parser);
    }

    /**
     * POSTs a registration and returns a User built from the arguments plus the session's key,
     * last login and token; the User is not saved here. If the reply's is_active is not true, it
     * throws ServerException code 2.
     */
    public static User registerUser(String first,
                                    String last,
                                    String email,
                                    String phone,
                                    String password)
            throws ServerException
    {
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.POST, "user/");

        request.params.put("first_name", first);
        request.params.put("last_name", last);
        request.params.put("email", email);
        request.params.put("phone", phone);
        request.params.put("password", password);
        try {
            // The "source" parameter carries the installed version name; if the package lookup
            // fails, the version is left off.
            final String version = MelnerioApplication.instance.getPackageManager().
                    getPackageInfo(MelnerioApplication.instance.getPackageName(), 0).versionName;
            final String source = "SampleApp Android " + version;
            request.params.put("source", source);
        }
        catch (PackageManager.NameNotFoundException e) {
            final String source = "SampleApp Android";
            request.params.put("source", source);
        }
        final SessionParser parser = new SessionParser();
        sendRequest(request, parser);

        if (parser.active) {
            final User user = new User();
            user.firstName = first;
            user.lastName = last;
            user.email = email;
            user.phone = phone;
            user.password = password;
            user.cardNumber = "";
            user.cardName = "";
            user.primaryKey = parser.primaryKey;
            user.lastLogin = parser.lastLogin;
            user.token = parser.token;

            return user;
        }
        else {
            logger.trace("Could not create user: " + email);
            throw new ServerException(2, "Created account is not valid");
        }
    }

    /**
     * GETs "<lot>/reservations/", sending each non-null filter as a header; null arguments are
     * simply left out.
     */
    public static List<Reservation> getReservations(String lot, Date start, Date end, String sixDigitCode)
            throws ServerException
    {
        ApiRequest request = new ApiRequest(ApiRequest.HttpMethod.GET, lot + "/reservations/");

        // "Z" writes an RFC 822 offset, so a time in a zone five hours behind UTC ends in "-0500".
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        if (start != null) {
            request.headers.put("start_date", formatter.format(start));
        }
        if (end != null) {
            request.headers.put("end_date", formatter.format(end));
        }
        if (sixDigitCode != null) {
            request.headers.put("name", sixDigitCode);
        }

        final ReservationsParser parser = new ReservationsParser();
        sendRequest(request, parser);

        return parser.reservations;
    }

    /**
     * Opens the request stream, walks the top-level object, lets throwIfError raise any server
     * error, and passes each member named parser.getKey() to the parser. It returns normally even
     * when that member is absent, so parsers keep their empty or default state.
     */
    public static void sendRequest(ApiRequest request, ResponseParser parser)
            throws ServerException
    {
        InputStream stream = null;

        try {
            stream = request.sendRequest();
            JsonReader reader = new JsonReader(new InputStreamReader(stream, "UTF-8"));
            // The inner finally closes the reader even when parsing or throwIfError throws; the
            // outer finally also covers a failure before the reader exists.
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();

                    throwIfError(name, reader);

                    // Every member with the key is handed to the parser, so a repeated key is
                    // parsed again; ProductsParser and ReservationsParser clear their lists and
                    // keep the last one.
                    if (name.equals(parser.getKey())) {
                        parser.parse(reader);
                    }
                    else {
                        // Skip over anything that we aren't ready to handle.
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
            finally {
                reader.close();
            }
        }
        catch (IOException e) {
            logger.trace("Recasting IOException as ServerException");
            throw new ServerException(-1, e.toString());
        }
        catch (IllegalStateException e) {
            logger.trace("Unable to parse server response (did the API change?)");
            logger.trace("Stack trace:");
            logger.trace(Log.getStackTraceString(e));
            throw new ServerException(-1, "Error: Unable to parse server response");
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns at once for any member other than "Error"; otherwise it reads the error object and
     * always throws. A missing ErrorCode gives code 0 and a missing ErrorDescription a null
     * message; a non-object "Error" value fails at beginObject with IllegalStateException.
     */
    public static void throwIfError(String name, JsonReader reader)
            throws IOException
    {
        if (!name.equals("Error")) {
            return;
        }

        int code = 0;
        String message = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("ErrorCode")) {
                code = reader.nextInt();
            }
            else if (key.equals("ErrorDescription")) {
                message = reader.nextString();
            }
            else {
                reader.skipValue();
            }
        }

        logger.trace("ServerAgent: {}", message);
        reader.endObject();

        throw new ServerException(code, message);
    }

    /**
     * parse is called with the reader positioned at the value of the member named getKey(), and
     * must consume exactly that value so the outer loop continues at the next name.
     */
    public interface ResponseParser
    {
        public void parse(JsonReader reader)
                throws IOException;

        public String getKey();
    }

    /**
     * Runs the subclass's runInBackground off the UI thread and reports through overridable hooks.
     * A ServerException is kept in lastError; the Integer result is its code only if
     * Outcome.shouldReportToMelneRio accepts it, otherwise 0. onPostExecute calls onSuccess for 0
     * or onError for a code, then onFinished; other runtime exceptions are not caught here.
     */
    public static abstract class NetworkAsyncTask<Params, Progress> extends AsyncTask<Params, Progress, Integer>
    {
        public final Logger logger = LoggerFactory.getLogger(NetworkAsyncTask.class);

        public String taskName;
        public ServerException lastError;

        @Override
        public Integer doInBackground(Params... requests)
        {
            if (taskName == null) {
                // Keeps the text after the last '$', so "class a.b.Outer$FetchTask" becomes
                // "FetchTask"; a top-level class has no '$' and keeps the whole string.
                taskName = this.getClass().toString().replaceAll(".*\\$(.*)", "$1");
            }
            logger.trace("Running task: " + taskName);

            try {
                runInBackground(requests);
            }
            catch (ServerException e) {
                lastError = e;
                logger.trace("NetworkAsyncTask: Error #" + e.code + ": " + e);

                // Only errors that should be reported are returned as the task result.
                if (Outcome.shouldReportToMelneRio(e.code)) {
                    // An error the check rejects falls through to return 0, so onPostExecute calls
                    // onSuccess although lastError is set.
                    return e.code;
                }
            }

            return 0;
        }

        @Override
        public void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, overwriting any taskName assigned
            // before execute.
            taskName = this.getClass().toString().replaceAll(".*\\$(.*)", "$1");
            logger.trace("Starting task: " + taskName);
        }

        @Override
        public void onCancelled(Integer result)
        {
            // On cancellation only onFinished runs; neither onSuccess nor onError is called.
            logger.trace("Cancelled task: " + taskName);
            onFinished();
        }

        @Override
        public void onPostExecute(Integer error)
        {
            // The result is unboxed; 0 means either success or an unreported error.
            if (error == 0) {
                logger.trace("Finished task successfully: " + taskName);
                onSuccess();
            }
            else {
                onError(error);
            }
            onFinished();
        }

        public abstract void runInBackground(Params... requests);

        /**
         * Empty by default; subclasses override only the hooks they need, and onFinished runs
         * after onSuccess or onError and also on cancellation.
         */
        public void onSuccess()
        {
        }

        public void onFinished()
        {
        }

        public void onError(int error)
        {
        }
    }

}
