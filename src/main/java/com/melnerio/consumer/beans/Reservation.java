/*
 * Holds one parking reservation with its dates and status, converts it to and from an Android
 * Bundle, and feeds lists of reservations to a ListView. The adapter's addAll first sorts the
 * given list so upcoming reservations come first by ascending start, followed by past ones by
 * descending start. It then inserts null placeholder rows where the Upcoming and Previous section
 * titles go and records their positions in titles. getView uses those positions to decide whether
 * a row is a title or a reservation, and colours each reservation row by its status.
 */
package com.melnerio.consumer.beans;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Reservation {
    /**
     * Plain ascending order by start. Both reservations must have a non-null start.
     */
    public static class SortByStartDate implements Comparator<Reservation> {
        @Override
        public int compare(Reservation o1, Reservation o2) {
            return o1.start.compareTo(o2.start);
        }
    }

    public static class ArrayAdapter extends android.widget.ArrayAdapter<Reservation> {
        /**
         * Maps a title string resource to its row position in the adapter. It is rebuilt on each
         * addAll.
         */
        public Map<Integer, Integer> titles = new HashMap<Integer, Integer>();
        public final Activity activity;
        /**
         * Fixed when the adapter is created, so a reservation counts as upcoming or past relative
         * to that moment, not to when rows are drawn.
         */
        public final Date nowDay = new Date();

        /**
         * Caches a reservation row's views in its tag, so a recycled row needs no further lookups.
         */
        public static class ViewHolder {
            public View statusBar;
            public TextView statusText;
            public TextView name;
            public TextView startDate;
            public TextView startTime;
        }

        public ArrayAdapter(Activity activity) {
            super(activity, R.layout.reservation_row, new ArrayList<Reservation>());
            this.activity = activity;
        }

        private ViewHolder makeViewHolder(View row) {
            ViewHolder holder = new ViewHolder();
            holder.name = (TextView) row.findViewById(R.id.name);
            holder.startTime = (TextView) row.findViewById(R.id.start_time);
            holder.startDate = (TextView) row.findViewById(R.id.start_date);
            holder.statusText = (TextView) row.findViewById(R.id.status);
            holder.statusBar = (View) row.findViewById(R.id.status_color);
            return holder;
        }

        /**
         * The caller's collection must be a List, since it is cast and sorted in place.
         */
        private void sortReservationsByDate(Collection<? extends Reservation> collection) {
            // A reservation is upcoming when its start is at or after nowDay. Upcoming ones sort
            // before past ones, upcoming ascending and past descending, so the soonest upcoming
            // and the most recent past each lead their section.
            Collections.sort((List<Reservation>) collection, new Comparator<Reservation>() {
                @Override
                public int compare(Reservation o1, Reservation o2) {
                    // In the case both are upcoming reservations
                    if (o1.start.compareTo(nowDay) >= 0 && o2.start.compareTo(nowDay) >= 0) {
                        if (o1.start.compareTo(o2.start) > 0) {
                            return 1;
                        } else if (o1.start.compareTo(o2.start) < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                    // In the case the first is an upcoming reservation
                    if (o1.start.compareTo(nowDay) >= 0 && o2.start.compareTo(nowDay) < 0)
                        return -1;

                    // In the case the second is an upcoming reservation
                    if (o1.start.compareTo(nowDay) < 0 && o2.start.compareTo(nowDay) >= 0)
                        return 1;

                    // In the case both are expired reservations
                    if (o1.start.compareTo(o2.start) > 0) {
                        return -1;
                    } else if (o1.start.compareTo(o2.start) < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        /**
         * In order to add section titles to the listView, we need to find the position of each title.
         * For each title - go through the given collection until we find the first reservation with
         * the same criteria and add the current title and its position to a Map.
         * In order to add the said titles into the actual list, we need to sort the map based on positions
         * and iterate over it and add them into the list.
         */
        private void findHeadersPos(Collection<? extends Reservation> collection) {
            // In the sorted list the first reservation always opens a section, so one title lands
            // at 0. The other title, if present, lands at the index of the first reservation of
            // the other kind: 3 upcoming and 2 past give Upcoming at 0 and Previous at 3.
            titles = new HashMap<Integer, Integer>();
            int count = 0;
            boolean wasUpcoming = false;
            boolean wasExpired = false;

            for (Reservation reservation : collection) {
                if (!wasUpcoming && reservation.start.compareTo(nowDay) >= 0) {
                    titles.put(R.string.reservations_upcoming, count);
                    wasUpcoming = true;
                }

                if (!wasExpired && reservation.start.compareTo(nowDay) < 0) {
                    titles.put(R.string.reservations_previous, count);
                    wasExpired = true;
                }

                // Once both kinds are found, no later reservation can add a title, so the scan
                // stops.
                if (wasExpired && wasUpcoming)
                    break;

                count++;
            }
            sortTitles();
            // Values come from largest to smallest, so each insert leaves earlier indexes valid.
            // In the example, nulls go in at 3 and then at 0, giving null, three upcoming, null,
            // two past. The collection must be an ArrayList for this cast.
            for (Integer i : titles.values()) {
                ((ArrayList<Reservation>) collection).add(i, null);
            }

            // After the insert at 0, the Previous title actually sits at 4, not 3. This shift
            // corrects the stored value.
            shiftTitlesPosByOne();
        }

        /**
         * When adding a title into the list, all of the following items are shifted by one.
         * In order to avoid corrupting our map (the positions of titles are reordered) we need to adjust the
         * position value.
         * This method elaborates on that and is being used after sorting titles positions from bigger
         * to smaller.
         */
        private void shiftTitlesPosByOne() {
            // With a single title it is at 0 and nothing moved ahead of it. With two, the one at 0
            // stays and the other gains one for the null inserted before it.
            if (titles.size() > 1) {
                for (Integer i : titles.keySet()) {
                    if (titles.get(i) != 0)
                        titles.put(i, titles.get(i) + 1);
                }
            }
        }


        /**
         * Returns the first key whose position matches, or 0 if none does. getView calls it only
         * after checking that the position is present.
         */
        private int findKeyByValue(Map<Integer, Integer> map, int value) {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                if (entry.getValue() == value) {
                    return entry.getKey();
                }
            }

            return 0;
        }

        /**
         * Orders title keys by their positions, largest first, reading positions from the map it
         * was constructed with.
         */
        class ValueComparator implements Comparator<Integer> {
            public Map<Integer, Integer> base;

            public ValueComparator(Map<Integer, Integer> base) {
                this.base = base;
            }

            @Override
            public int compare(Integer o1, Integer o2) {
                if (base.get(o1) < base.get(o2)) {
                    return 1;
                } else if (base.get(o1) == base.get(o2)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }

        /**
         * Every time we add new reservations into the list - we need to recalculate the position of
         * the titles (Upcoming/Previous). This is why we need to sort our Map once we find them.
         * Comparison is being done based on values of the map (positions of first reservations found).
         */
        private void sortTitles() {
            ValueComparator bvc = new ValueComparator(titles);
            // The TreeMap is keyed by title resources but ordered by their positions, so iterating
            // its values yields positions from largest to smallest.
            Map<Integer, Integer> sorted_map = new TreeMap<Integer, Integer>(bvc);
            sorted_map.putAll(titles);
            titles = sorted_map;
        }

        @Override
        public void addAll(final Collection<? extends Reservation> collection) {
            sortReservationsByDate(collection);
            findHeadersPos(collection);
            super.addAll(collection);
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            LayoutInflater inflater = activity.getLayoutInflater();

            // Title rows hold null items, so they are drawn from the title layout and never reach
            // getItem below.
            if (titles.containsValue(position)) {
                rowView = inflater.inflate(R.layout.reservation_title, null);
                TextView sectionTitle = (TextView) rowView.findViewById(R.id.title);
                sectionTitle.setText(activity.getString(findKeyByValue(titles, position)));
            } else {
                ViewHolder holder;
                if (rowView == null) {
                    rowView = inflater.inflate(R.layout.reservation_row, null);
                    holder = makeViewHolder(rowView);
                    rowView.setTag(holder);
                } else if (rowView.getTag() == null) {
                    rowView = inflater.inflate(R.layout.reservation_row, null);
                    holder = makeViewHolder(rowView);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) rowView.getTag();
                }
                Reservation reservation = getItem(position);
                holder.name.setText(reservation.name);
                holder.startDate.setText(Reservation.dateFormat.format(reservation.start));
                holder.startTime.setText(Reservation.timeFormat.format(reservation.start));
                holder.statusText.setText(reservation.getStatusString());
                // Quoted and reserved statuses, and any other value, keep the transparent colour.
                int colorId = android.R.color.transparent;
                switch (reservation.status) {
                    case Reservation.STATUS_REDEEMED:
                        colorId = R.color.redeemed_green;
                        break;
                    case Reservation.STATUS_EXPIRED:
                        colorId = R.color.expired_red;
                        break;
                    case Reservation.STATUS_REFUNDED:
                        colorId = R.color.refunded_blue;
                        break;
                    case Reservation.STATUS_CANCELED:
                        colorId = R.color.cancelled_gray;
                        break;
                }
                int color = rowView.getResources().getColor(colorId);
                holder.statusText.setTextColor(color);
                holder.statusBar.setBackgroundColor(color);
            }
            return rowView;
        }
    }

    public static final String TAG = "MelneRio/Reservation";
    /**
     * Short-style formatters in the default locale, created once and shared by every row.
     */
    public static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    public static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    public static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Status codes as held in status and in the Bundle. getStatusString and getView map them to
     * text and colour.
     */
    final public static int STATUS_QUOTED = 1;
    final public static int STATUS_CANCELED = 2;
    final public static int STATUS_EXPIRED = 3;
    final public static int STATUS_RESERVED = 4;
    final public static int STATUS_REDEEMED = 5;
    final public static int STATUS_REFUNDED = 6;

    public int status;
    public String pk_reservation;
    public String pk_lot;
    public String name;
    public String detailsUrl;
    public Date start;
    public Date end;
    public Date expire;
    public Date scan;
    public String coupon;
    public String receipt;

    /**
     * 0 stands for no date, so a Bundle entry read back as 0 becomes null.
     */
    public static Date decodeDate(long ts) {
        if (ts == 0) {
            return null;
        } else {
            return new Date(ts);
        }
    }

    /**
     * The reverse of decodeDate: null is written as 0.
     */
    public static long encodeDate(Date date) {
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }

    /**
     * Returns null for a null bundle. Each date read back as 0 becomes null through decodeDate.
     */
    public static Reservation createFromBundle(Bundle b) {
        if (b != null) {
            Reservation r = new Reservation();
            r.status = b.getInt("status");
            r.pk_reservation = b.getString("pk_reservation");
            r.pk_lot = b.getString("pk_lot");
            r.name = b.getString("name");
            r.detailsUrl = b.getString("details_url");
            r.start = decodeDate(b.getLong("start"));
            r.end = decodeDate(b.getLong("end"));
            r.expire = decodeDate(b.getLong("expire"));
            r.scan = decodeDate(b.getLong("scan"));
            r.coupon = b.getString("coupon");
            r.receipt = b.getString("receipt");
            return r;
        } else {
            return null;
        }
    }

    /**
     * Writes the same keys that createFromBundle reads, so a reservation survives the round trip.
     */
    public Bundle getBundle() {
        Bundle b = new Bundle();
        b.putInt("status", status);
        b.putString("pk_reservation", pk_reservation);
        b.putString("pk_lot", pk_lot);
        b.putString("name", name);
        b.putString("details_url", detailsUrl);
        b.putLong("start", encodeDate(start));
        b.putLong("end", encodeDate(end));
        b.putLong("expire", encodeDate(expire));
        b.putLong("scan", encodeDate(scan));
        b.putString("coupon", coupon);
        b.putString("receipt", receipt);
        return b;
    }

    public String getStatusString() {
        // Resolves strings through the application-wide context in MelnerioApplication.instance,
        // so no Activity is needed. A status outside the six codes keeps the "Internal error"
        // text.
        Context context = MelnerioApplication.instance;
        String r = "Internal error";
        switch (status) {
            case STATUS_QUOTED:
                r = context.getString(R.string.quoted);
                break;
            case STATUS_CANCELED:
                r = context.getString(R.string.canceled);
                break;
            case STATUS_EXPIRED:
                r = context.getString(R.string.expired);
                break;
            case STATUS_RESERVED:
                r = context.getString(R.string.reserved);
                break;
            case STATUS_REDEEMED:
                r = context.getString(R.string.redeemed);
                break;
            case STATUS_REFUNDED:
                r = context.getString(R.string.refunded);
                break;
            default:
        }
        return r;
    }
}
