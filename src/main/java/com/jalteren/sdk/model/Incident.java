/*
 * Defines the abstract model of a traffic incident. Subclasses supply every field through the
 * abstract getters, and this base class builds its behaviour on top of them: value equality and a
 * matching hash over all getters plus the inherited latitude and longitude, a location chooser
 * that prefers the first tail point of congestion incidents, and a JSON toString. Nested enums
 * decode numeric type and severity codes. Nested abstract Community, Contributor, DelayImpact and
 * ParameterizedDescription classes give the parts of an incident the same null-safe, same-class
 * value equality.
 */
package com.jalteren.sdk.model;

import android.os.Parcelable;

import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Incident object contains information about an incident (location & description).
 */
public abstract class Incident extends Bearing implements Parcelable
{
    static
    {
        LoggerFactory.getLogger(Incident.class);
    }

    /**
     * Returns 0 to report no file descriptors in the flattened form; being final, every subclass
     * reports the same.
     */
    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Gets the community.
     *
     * @return The community.
     */
    public abstract Community getCommunity();

    /**
     * The DelayImpact object quantifies the estimated impact the event will have on commuters.
     */
    public abstract DelayImpact getDelayImpact();

    /**
     * End time of the event
     */
    public abstract Date getEndTime();

    /**
     * Gets the event code.
     *
     * @return The event code.
     */
    public abstract Integer getEventCode();

    /**
     * Full description of the event
     */
    public abstract String getFullDescription();

    /**
     * The head coordinate
     */
    public abstract GeoPoint getHead();

    /**
     * Gets the incident Id.
     */
    public abstract long getId();

    public abstract boolean isImpacting();

    /**
     * The points of the partial detour around an event.
     */
    public abstract List<GeoPoint> getLastDetourPoints();

    public abstract ParameterizedDescription getParameterizedDescription();

    /**
     * IncidentSeverity of the event
     */
    public abstract IncidentSeverity getSeverity();

    /**
     * Short description of the event
     */
    public abstract String getShortDescription();

    /**
     * The source of the event
     */
    public abstract String getSource();


    /**
     * Start time of the event
     */
    public abstract Date getStartTime();

    /**
     * Gets the tails.
     *
     * @return The tails.
     */
    public abstract List<GeoPoint> getTails();

    /**
     * IncidentType of the event
     */
    public abstract IncidentType getType();

    /**
     * The version of the event.
     */
    public abstract int getVersion();

    /**
     * Gets the location of this event.
     * <p/>
     * For congestion events this is the first tail point, if there is one.
     * In all other cases the fallback location is returned.
     */
    @Override
    public final GeoPoint getLocation()
    {
        // Stays null unless the congestion branch finds a first tail point; the final return
        // treats null as "use the fallback".
        GeoPoint location = null;
        // getType() must not return null here, because switching on a null enum throws
        // NullPointerException before any case runs. Only CONGESTION has a case, so every other
        // type leaves location null.
        switch (getType())
        {
            case CONGESTION:
                List<GeoPoint> tails = getTails();
                // A null list and an empty list both skip the tail lookup. Example: tails [A, B]
                // give A, while tails [] fall through to getFallbackLocation().
                if (tails != null && tails.size() > 0)
                {
                    location = tails.get(0);
                }
                break;
        }
        // A null first tail element also ends here, so a congestion incident whose tails start
        // with null uses the fallback; the fallback may itself be null, which is then returned as
        // is.
        return (location != null) ? location : getFallbackLocation();
    }

    /**
     * Gets the location used when no other location applies.
     * See {@link #getLocation()} for further documentation.
     *
     * @return Fallback location. May be null.
     */
    public abstract GeoPoint getFallbackLocation();

    /**
     * Value equality over every abstract getter plus the inherited latitude and longitude. Each
     * nullable object field follows one pattern: both null counts as equal, one null does not, and
     * otherwise the field's own equals decides. Nested parts and point lists are compared through
     * their own equals, so their rules carry into this result. Every field checked here is also
     * folded into hashCode; a field added to one must be added to the other so that equal
     * incidents keep hashing alike.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        // Comparing runtime classes rather than using instanceof keeps two different subclasses
        // unequal even with identical data, and keeps the relation symmetric.
        if (getClass() != o.getClass())
        {
            return false;
        }
        // The class check above guarantees this cast succeeds.
        Incident other = (Incident) o;
        if (getCommunity() == null)
        {
            if (other.getCommunity() != null)
            {
                return false;
            }
        }
        else if (!getCommunity().equals(other.getCommunity()))
        {
            return false;
        }
        if (getDelayImpact() == null)
        {
            if (other.getDelayImpact() != null)
            {
                return false;
            }
        }
        else if (!getDelayImpact().equals(other.getDelayImpact()))
        {
            return false;
        }
        if (getEndTime() == null)
        {
            if (other.getEndTime() != null)
            {
                return false;
            }
        }
        else if (!getEndTime().equals(other.getEndTime()))
        {
            return false;
        }
        if (getEventCode() == null)
        {
            if (other.getEventCode() != null)
            {
                return false;
            }
        }
        else if (!getEventCode().equals(other.getEventCode()))
        {
            return false;
        }
        if (getFullDescription() == null)
        {
            if (other.getFullDescription() != null)
            {
                return false;
            }
        }
        else if (!getFullDescription().equals(other.getFullDescription()))
        {
            return false;
        }
        if (getHead() == null)
        {
            if (other.getHead() != null)
            {
                return false;
            }
        }
        else if (!getHead().equals(other.getHead()))
        {
            return false;
        }
        // Primitive fields are compared directly, so the id, the impacting flag and the version
        // need no null handling.
        if (getId() != other.getId())
        {
            return false;
        }
        if (isImpacting() != other.isImpacting())
        {
            return false;
        }
        if (getLastDetourPoints() == null)
        {
            if (other.getLastDetourPoints() != null)
            {
                return false;
            }
        }
        else if (!getLastDetourPoints().equals(other.getLastDetourPoints()))
        {
            return false;
        }
        // Comparing raw bits instead of using == makes NaN equal to NaN and tells 0.0 from -0.0,
        // matching the bit-based hashing of the same coordinates.
        if (Double.doubleToLongBits(getLatitude()) != Double.doubleToLongBits(other.getLatitude()))
        {
            return false;
        }
        if (Double.doubleToLongBits(getLongitude()) != Double.doubleToLongBits(other.getLongitude()))
        {
            return false;
        }
        if (getParameterizedDescription() == null)
        {
            if (other.getParameterizedDescription() != null)
            {
                return false;
            }
        }
        else if (!getParameterizedDescription().equals(other.getParameterizedDescription()))
        {
            return false;
        }
        // Enum constants are singletons, so identity comparison is enough and also covers null on
        // either side.
        if (getSeverity() != other.getSeverity())
        {
            return false;
        }
        if (getShortDescription() == null)
        {
            if (other.getShortDescription() != null)
            {
                return false;
            }
        }
        else if (!getShortDescription().equals(other.getShortDescription()))
        {
            return false;
        }
        if (getSource() == null)
        {
            if (other.getSource() != null)
            {
                return false;
            }
        }
        else if (!getSource().equals(other.getSource()))
        {
            return false;
        }
        if (getStartTime() == null)
        {
            if (other.getStartTime() != null)
            {
                return false;
            }
        }
        else if (!getStartTime().equals(other.getStartTime()))
        {
            return false;
        }
        if (getTails() == null)
        {
            if (other.getTails() != null)
            {
                return false;
            }
        }
        else if (!getTails().equals(other.getTails()))
        {
            return false;
        }
        if (getType() != other.getType())
        {
            return false;
        }
        if (getVersion() != other.getVersion())
        {
            return false;
        }
        return true;
    }

    /**
     * Combines the same fields equals checks, in the same order, by multiplying by 31 and adding
     * each term; a null field contributes 0. Because every input to this hash is also compared by
     * equals, equal incidents always hash alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getCommunity() == null) ? 0 : getCommunity().hashCode());
        result = prime * result + ((getDelayImpact() == null) ? 0 : getDelayImpact().hashCode());
        result = prime * result + ((getEndTime() == null) ? 0 : getEndTime().hashCode());
        result = prime * result + ((getEventCode() == null) ? 0 : getEventCode().hashCode());
        result = prime * result + ((getFullDescription() == null) ? 0 : getFullDescription().hashCode());
        result = prime * result + ((getHead() == null) ? 0 : getHead().hashCode());
        // Folds the 64-bit id into 32 bits by XORing its high and low halves, as Long.hashCode
        // does. Example: id 0x100000002 gives 0x00000002 ^ 0x00000001 = 3.
        result = prime * result + (int) (getId() ^ (getId() >>> 32));
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (isImpacting() ? 1231 : 1237);
        result = prime * result + ((getLastDetourPoints() == null) ? 0 : getLastDetourPoints().hashCode());
        long temp;
        // Coordinates are hashed from their raw bits, so 0.0 contributes 0 while -0.0 (bits
        // 0x8000000000000000) contributes 0x80000000, in step with equals telling them apart.
        temp = Double.doubleToLongBits(getLatitude());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(getLongitude());
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((getParameterizedDescription() == null) ? 0 : getParameterizedDescription().hashCode());
        result = prime * result + ((getSeverity() == null) ? 0 : getSeverity().hashCode());
        result = prime * result + ((getShortDescription() == null) ? 0 : getShortDescription().hashCode());
        result = prime * result + ((getSource() == null) ? 0 : getSource().hashCode());
        result = prime * result + ((getStartTime() == null) ? 0 : getStartTime().hashCode());
        result = prime * result + ((getTails() == null) ? 0 : getTails().hashCode());
        result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
        result = prime * result + getVersion();
        return result;
    }

    /**
     * Serializes the concrete subclass through Gson reflection, so the output lists the fields
     * that subclass declares rather than calling the getters.
     */
    @Override
    public String toString()
    {
        GsonBuilder builder = new GsonBuilder();
        // NAN positions are written as NaN rather than refused
        builder.serializeSpecialFloatingPointValues();
        return builder.create().toJson(this);
    }

    /**
     * Incident categories. The numbers in the constant list are passed to a constructor that
     * stores nothing, so at runtime the constants carry no code and decoding goes only through
     * valueOf(int).
     */
    public enum IncidentType
    {
        CONSTRUCTION(1),
        EVENT(2),
        CONGESTION(3),
        ACCIDENT(4),
        POLICE(6),
        ROAD_CLOSURE(7),
        LANE_CLOSURE(9),
        HAZARD(8),
        WEATHER(5),
        DANGEROUS_SLOWDOWN(999),
        UNKNOWN(-1);

        IncidentType(int value)
        {
        }

        /**
         * Maps a numeric category code to a constant through an explicit switch, independent of
         * declaration order. Codes 1 to 9 each map to one type, and any other value, including 999
         * and -1, returns UNKNOWN, so this never returns null.
         */
        public static IncidentType valueOf(int value)
        {
            switch (value)
            {
                case 1:
                    return CONSTRUCTION;

                case 2:
                    return EVENT;

                case 3:
                    return CONGESTION;

                case 4:
                    return ACCIDENT;

                case 5:
                    return WEATHER;

                case 6:
                    return POLICE;

                case 7:
                    return ROAD_CLOSURE;

                case 8:
                    return HAZARD;

                case 9:
                    return LANE_CLOSURE;

                default:
                    return UNKNOWN;
            }
        }

    }

    /**
     * Severity levels. Unlike IncidentType, each constant stores its numeric code, which here
     * equals its ordinal (0 to 4).
     */
    public enum IncidentSeverity
    {
        MINIMAL_IMPACT(0),
        LOW_IMPACT(1),
        MODERATE_IMPACT(2),
        HIGH_IMPACT(3),
        SEVERE_IMPACT(4);

        public final int code;

        private IncidentSeverity(final int code)
        {
            this.code = code;
        }

        /**
         * Searches the five constants in turn for a matching code. Example: 3 gives HIGH_IMPACT,
         * while 5 or -1 match nothing.
         */
        public static IncidentSeverity valueOf(int value)
        {
            for (IncidentSeverity severity : IncidentSeverity.values())
            {
                if (severity.code == value)
                {
                    return severity;
                }
            }
            // Unknown codes yield null rather than a default constant, so callers must check the
            // result before using it, for example in a switch.
            return null;
        }
    }

    /**
     * Community-report details of an incident. equals and hashCode use exactly the accuracy and
     * the contributor, and the contributor is compared through its own equals. clone is left to
     * subclasses with a covariant return type, so callers need no cast.
     */
    public static abstract class Community implements Parcelable, Cloneable
    {

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null)
            {
                return false;
            }
            // Requiring the same runtime class keeps two different Community subclasses unequal
            // even when their values match.
            if (getClass() != o.getClass())
            {
                return false;
            }
            Community other = (Community) o;
            if (getAccuracy() == null)
            {
                if (other.getAccuracy() != null)
                {
                    return false;
                }
            }
            else if (!getAccuracy().equals(other.getAccuracy()))
            {
                return false;
            }
            if (getContributor() == null)
            {
                if (other.getContributor() != null)
                {
                    return false;
                }
            }
            else if (!getContributor().equals(other.getContributor()))
            {
                return false;
            }
            return true;
        }

        /**
         * The community accuracy
         */
        public abstract String getAccuracy();

        /**
         * The community contributor info
         */
        public abstract Contributor getContributor();

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((getAccuracy() == null) ? 0 : getAccuracy().hashCode());
            result = prime * result + ((getContributor() == null) ? 0 : getContributor().hashCode());
            return result;
        }

        @Override
        public abstract Community clone();

    }

    /**
     * Details of who reported a community incident. Equality and hashing cover the reporter flag,
     * the name and the trust level; as in Incident, null equals only null and strings compare by
     * content.
     */
    public static abstract class Contributor implements Parcelable, Cloneable
    {

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null)
            {
                return false;
            }
            if (getClass() != o.getClass())
            {
                return false;
            }
            Contributor other = (Contributor) o;
            if (isReporter() != other.isReporter())
            {
                return false;
            }
            if (getName() == null)
            {
                if (other.getName() != null)
                {
                    return false;
                }
            }
            else if (!getName().equals(other.getName()))
            {
                return false;
            }
            if (getTrustLevel() == null)
            {
                if (other.getTrustLevel() != null)
                {
                    return false;
                }
            }
            else if (!getTrustLevel().equals(other.getTrustLevel()))
            {
                return false;
            }
            return true;
        }

        /**
         * Contributor name
         */
        public abstract String getName();

        /**
         * Contributor trust level
         */
        public abstract String getTrustLevel();

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Uses the same 1231/1237 boolean encoding as Incident.hashCode, so equal flags
            // contribute equal terms.
            result = prime * result + (isReporter() ? 1231 : 1237);
            result = prime * result + ((getName() == null) ? 0 : getName().hashCode());
            result = prime * result + ((getTrustLevel() == null) ? 0 : getTrustLevel().hashCode());
            return result;
        }

        /**
         * The abstract clone narrows the return type to Contributor. Implementing Cloneable lets a
         * subclass rely on Object.clone without getting CloneNotSupportedException.
         */
        @Override
        public abstract Contributor clone();

        /**
         * Reporter flag
         */
        public abstract boolean isReporter();

    }

    /**
     * Estimated delay figures for an incident: a distance, free-flow and typical drive minutes,
     * and an abnormal flag. equals and hashCode cover these four values only.
     */
    public static abstract class DelayImpact implements Parcelable
    {
        /**
         * Final, like Incident's, so no subclass can report file descriptors in its parcel.
         */
        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null)
            {
                return false;
            }
            if (getClass() != o.getClass())
            {
                return false;
            }
            DelayImpact other = (DelayImpact) o;
            if (isAbnormal() != other.isAbnormal())
            {
                return false;
            }
            // Bit comparison treats NaN as equal to NaN and 0.0 as different from -0.0. hashCode
            // hashes the same bits, so the two methods stay consistent.
            if (Double.doubleToLongBits(getDistance()) != Double.doubleToLongBits(other.getDistance()))
            {
                return false;
            }
            if (Double.doubleToLongBits(getFreeFlowMinutes()) != Double.doubleToLongBits(other.getFreeFlowMinutes()))
            {
                return false;
            }
            if (Double.doubleToLongBits(getTypicalMinutes()) != Double.doubleToLongBits(other.getTypicalMinutes()))
            {
                return false;
            }
            return true;
        }

        /**
         * distance
         */
        public abstract double getDistance();

        /**
         * freeFlow drive time in the event
         */
        public abstract double getFreeFlowMinutes();

        /**
         * typical drive time in the event
         */
        public abstract double getTypicalMinutes();

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Starts from the abnormal flag, then folds each double's 64 bits into 32 by XORing
            // its two halves.
            result = prime * result + (isAbnormal() ? 1231 : 1237);
            long temp;
            temp = Double.doubleToLongBits(getDistance());
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(getFreeFlowMinutes());
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(getTypicalMinutes());
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * Boolean flag to indicate that the delay is abnormal
         */
        public abstract boolean isAbnormal();

    }

    /**
     * Description in parts.
     */
    public static abstract class ParameterizedDescription implements Parcelable
    {
        /**
         * Returns the same fixed 0 as the other parcelable parts of an incident.
         */
        @Override
        public final int describeContents()
        {
            return 0;
        }

        /**
         * Compares all twelve description parts. Eleven of them (direction, event text, from and
         * to locations, both positions, road name, and both crossroad names and codes) are
         * compared by null-safe content, and the int event code is compared directly.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null)
            {
                return false;
            }
            if (getClass() != o.getClass())
            {
                return false;
            }
            ParameterizedDescription other = (ParameterizedDescription) o;
            if (getDirection() == null)
            {
                if (other.getDirection() != null)
                {
                    return false;
                }
            }
            else if (!getDirection().equals(other.getDirection()))
            {
                return false;
            }
            // The event code here is a primitive int, unlike Incident.getEventCode(), which
            // returns a nullable Integer, so no null check is needed.
            if (getEventCode() != other.getEventCode())
            {
                return false;
            }
            if (getEventText() == null)
            {
                if (other.getEventText() != null)
                {
                    return false;
                }
            }
            else if (!getEventText().equals(other.getEventText()))
            {
                return false;
            }
            if (getFromLocation() == null)
            {
                if (other.getFromLocation() != null)
                {
                    return false;
                }
            }
            else if (!getFromLocation().equals(other.getFromLocation()))
            {
                return false;
            }
            if (getPosition1() == null)
            {
                if (other.getPosition1() != null)
                {
                    return false;
                }
            }
            else if (!getPosition1().equals(other.getPosition1()))
            {
                return false;
            }
            if (getPosition2() == null)
            {
                if (other.getPosition2() != null)
                {
                    return false;
                }
            }
            else if (!getPosition2().equals(other.getPosition2()))
            {
                return false;
            }
            if (getRoadName() == null)
            {
                if (other.getRoadName() != null)
                {
                    return false;
                }
            }
            else if (!getRoadName().equals(other.getRoadName()))
            {
                return false;
            }
            if (getToLocation() == null)
            {
                if (other.getToLocation() != null)
                {
                    return false;
                }
            }
            else if (!getToLocation().equals(other.getToLocation()))
            {
                return false;
            }
            if (getCrossroad1Name() == null)
            {
                if (other.getCrossroad1Name() != null)
                {
                    return false;
                }
            }
            else if (!getCrossroad1Name().equals(other.getCrossroad1Name()))
            {
                return false;
            }
            if (getCrossroad1TmcCode() == null)
            {
                if (other.getCrossroad1TmcCode() != null)
                {
                    return false;
                }
            }
            else if (!getCrossroad1TmcCode().equals(other.getCrossroad1TmcCode()))
            {
                return false;
            }
            if (getCrossroad2Name() == null)
            {
                if (other.getCrossroad2Name() != null)
                {
                    return false;
                }
            }
            else if (!getCrossroad2Name().equals(other.getCrossroad2Name()))
            {
                return false;
            }
            if (getCrossroad2TmcCode() == null)
            {
                if (other.getCrossroad2TmcCode() != null)
                {
                    return false;
                }
            }
            else if (!getCrossroad2TmcCode().equals(other.getCrossroad2TmcCode()))
            {
                return false;
            }
            return true;
        }

        /**
         * Crossroad 1 Name
         */
        public abstract String getCrossroad1Name();

        /**
         * Crossroad 1 TmcCode
         */
        public abstract String getCrossroad1TmcCode();

        /**
         * Crossroad 2 Name
         */
        public abstract String getCrossroad2Name();

        /**
         * Crossroad 2 TmcCode
         */
        public abstract String getCrossroad2TmcCode();

        public abstract String getDirection();

        public abstract int getEventCode();

        public abstract String getEventText();

        public abstract String getFromLocation();

        public abstract String getPosition1();

        public abstract String getPosition2();

        public abstract String getRoadName();

        public abstract String getToLocation();

        /**
         * Hashes the same twelve parts as equals, adding the int event code as is; null strings
         * contribute 0.
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((getDirection() == null) ? 0 : getDirection().hashCode());
            result = prime * result + getEventCode();
            result = prime * result + ((getEventText() == null) ? 0 : getEventText().hashCode());
            result = prime * result + ((getFromLocation() == null) ? 0 : getFromLocation().hashCode());
            result = prime * result + ((getPosition1() == null) ? 0 : getPosition1().hashCode());
            result = prime * result + ((getPosition2() == null) ? 0 : getPosition2().hashCode());
            result = prime * result + ((getRoadName() == null) ? 0 : getRoadName().hashCode());
            result = prime * result + ((getToLocation() == null) ? 0 : getToLocation().hashCode());
            result = prime * result + ((getCrossroad1Name() == null) ? 0 : getCrossroad1Name().hashCode());
            result = prime * result + ((getCrossroad1TmcCode() == null) ? 0 : getCrossroad1TmcCode().hashCode());
            result = prime * result + ((getCrossroad2Name() == null) ? 0 : getCrossroad2Name().hashCode());
            result = prime * result + ((getCrossroad2TmcCode() == null) ? 0 : getCrossroad2TmcCode().hashCode());
            return result;
        }

    }
}
