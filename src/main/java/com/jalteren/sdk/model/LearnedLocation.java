/*
 * Extends a Location with learned visit statistics: a terminal id, a prior, a visit count, the
 * latest time as a string, a hide flag, and per-hour and per-day likelihood maps keyed by string.
 * Gson fills the fields from the named JSON keys. A Parcel round trip goes through writeToParcel
 * and the Parcel constructor, which must read values in the same order they were written. equals
 * and hashCode build on Location's versions and add every extra field.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class LearnedLocation extends Location implements Parcelable
{

    @SerializedName("terminalId")
    public String terminalId;

    @SerializedName("prior")
    public double prior;

    @SerializedName("count")
    public int count;

    @SerializedName("latestTime")
    public String latestTime;

    @SerializedName("hide")
    public boolean hide;

    @SerializedName("hourConditionalLikelihoods")
    public Map<String, Double> hourConditionalLikelihoods;

    @SerializedName("dayConditionalLikelihoods")
    public Map<String, Double> dayConditionalLikelihoods;

    /**
     * Reads the Location part through super(in), then reads the extra fields in exactly the order
     * writeToParcel writes them after the five base values; a change to one order must be mirrored
     * in the other.
     */
    public LearnedLocation(Parcel in)
    {
        super(in);
        terminalId = in.readString();
        prior = in.readDouble();
        count = in.readInt();
        latestTime = in.readString();
        hide = ModelUtils.readBoolean(in);
        // The maps are created here and then filled by readMap, so after unparceling they are
        // never null, whereas an instance built by Gson may leave them null.
        hourConditionalLikelihoods = new HashMap<String, Double>();
        in.readMap(hourConditionalLikelihoods, Double.class.getClassLoader());
        dayConditionalLikelihoods = new HashMap<String, Double>();
        in.readMap(dayConditionalLikelihoods, Double.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        LearnedLocation that = (LearnedLocation) o;

        if (hide != that.hide)
            return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // the doubleToLongBits hashing of prior.
        if (Double.compare(that.prior, prior) != 0)
            return false;
        if (count != that.count)
            return false;
        if (terminalId != null ? !terminalId.equals(that.terminalId) : that.terminalId != null)
            return false;
        if (hourConditionalLikelihoods != null ? !hourConditionalLikelihoods.equals(that.hourConditionalLikelihoods) : that.hourConditionalLikelihoods != null)
            return false;
        if (dayConditionalLikelihoods != null ? !dayConditionalLikelihoods.equals(that.dayConditionalLikelihoods) : that.dayConditionalLikelihoods != null)
            return false;
        return latestTime != null ? latestTime.equals(that.latestTime) : that.latestTime == null;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (terminalId != null ? terminalId.hashCode() : 0);
        result = 31 * result + (hourConditionalLikelihoods != null ? hourConditionalLikelihoods.hashCode() : 0);
        result = 31 * result + (dayConditionalLikelihoods != null ? dayConditionalLikelihoods.hashCode() : 0);
        result = 31 * result + (hide ? 1 : 0);
        long temp = Double.doubleToLongBits(prior);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // an int shifted by 32 is unchanged, so this term is always 0
        result = 31 * result + (count ^ (count >>> 32));
        result = 31 * result + (latestTime != null ? latestTime.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the inherited name, address, coordinates and time zone id directly instead of
        // calling a super method. Parcel reads are positional, so these five must be exactly what
        // super(in) consumes, followed by the extra fields in constructor order.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(olsonTimeZoneId);
        dest.writeString(terminalId);
        dest.writeDouble(prior);
        dest.writeInt(count);
        dest.writeString(latestTime);
        ModelUtils.writeBoolean(dest, hide);
        dest.writeMap(hourConditionalLikelihoods);
        dest.writeMap(dayConditionalLikelihoods);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Lets Android recreate instances from a Parcel by delegating to the Parcel constructor;
     * newArray only allocates an empty array of the requested size.
     */
    public static final Creator<LearnedLocation> CREATOR = new Creator<LearnedLocation>()
    {
        @Override
        public LearnedLocation createFromParcel(Parcel in)
        {
            return new LearnedLocation(in);
        }

        @Override
        public LearnedLocation[] newArray(int size)
        {
            return new LearnedLocation[size];
        }
    };
}
