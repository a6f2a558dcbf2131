/*
 * Holds one immutable location sample and turns it into a pipe-separated record for upload. The
 * constructor truncates heading to an int and converts speed from meters per second to miles per
 * hour, so the stored values differ from the raw inputs. equals compares every stored field except
 * timestamp, and hashCode also leaves out activity. toString returns the non-bulk form of the
 * record.
 */
package com.jalteren.sdk.phs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Location sample queued for PHS upload.
 */
public final class Phs {

    public final double latitude;
    public final double longitude;
    public final int heading;
    public final float speedMph;
    public final float accuracy;
    public final long timestamp;
    public final String vehicleId;
    public final float activity;

    public Phs(double lat, double lon, float heading, float speedMetersPerSec, float accuracy,
        long timestamp, String vehicleId, float activity) {
        this.latitude = lat;
        this.longitude = lon;
        // The cast truncates toward zero, so 359.9 becomes 359 and -0.5 becomes 0.
        this.heading = (int) heading;
        // 2.2369363 is miles per hour per meter per second, so 10 m/s stores about 22.369 mph.
        this.speedMph = speedMetersPerSec * 2.2369363f;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.vehicleId = vehicleId;
        this.activity = activity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (Phs.class != o.getClass()) return false;
        Phs other = (Phs) o;
        if (vehicleId == null) {
            if (other.vehicleId != null)
                return false;
        } else if (!vehicleId.equals(other.vehicleId))
            return false;
        if (heading != other.heading)
            return false;
        // Bit comparisons make NaN equal to NaN and tell 0.0 from -0.0, matching hashCode.
        if (Float.floatToIntBits(accuracy) != Float.floatToIntBits(other.accuracy)) return false;
        if (Double.doubleToLongBits(latitude) != Double.doubleToLongBits(other.latitude)) return false;
        if (Double.doubleToLongBits(longitude) != Double.doubleToLongBits(other.longitude))
            return false;
        if (Float.floatToIntBits(speedMph) != Float.floatToIntBits(other.speedMph))
            return false;
        if (Float.floatToIntBits(activity) != Float.floatToIntBits(other.activity))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((vehicleId == null) ? 0 : vehicleId.hashCode());
        result = prime * result + (heading);
        result = prime * result + Float.floatToIntBits(accuracy);

        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + Float.floatToIntBits(speedMph);
        return result;
    }

    public String toQueryString(boolean isBulk) {
        // A new formatter per call means no SimpleDateFormat is shared between threads; it uses
        // the default time zone.
        SimpleDateFormat phsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        String formatDate = phsFormat.format(new Date(timestamp));
        // turn the zone offset +0500 into +05:00
        int len = formatDate.length();
        // This works because Z ends in a four-digit offset, so the last two characters are the
        // minutes.
        formatDate = formatDate.substring(0, len - 2) + ':' + formatDate.substring(len - 2);
        StringBuilder sb = new StringBuilder();
        sb.append(latitude).append('|');
        sb.append(longitude).append('|');
        // Math.round on a float gives an int, so activity 2.5 is written as 3.
        sb.append(Math.round(activity)).append('|');
        sb.append(heading).append('|');
        sb.append(speedMph).append('|');
        sb.append(formatDate).append('|');
        // The single form has seven fields; the bulk form adds the vehicle id before accuracy, for
        // eight.
        if (isBulk) {
            sb.append(vehicleId).append('|');
        }
        sb.append(accuracy);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toQueryString(false);
    }
}
