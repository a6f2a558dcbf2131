/*
 * Holds one traffic incident as read from JSON by Gson and passed between Android components as a
 * Parcelable, and exposes it through the getters that Incident declares. Gson fills the annotated
 * fields directly, including the nested description, delay, community and
 * parameterized-description objects. The unannotated incidentType, severity, startDate and endDate
 * fields are filled lazily on the first getter call from their raw code or text counterparts. Each
 * nested class and the outer class write their fields to a Parcel and read them back in their
 * Parcel constructor in the same order, so the two sequences must always be edited together.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.model.json.GeometryJsonAdapter;
import com.jalteren.sdk.utils.ModelUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Represents a traffic incident.
 */
public class EnhancedIncident extends Incident {

    /**
     * Leaves every field at its default, so incidentId is -1 and every object field is null until
     * something fills it.
     */
    public EnhancedIncident() {
    }

    /**
     * Gson keeps this initializer when the JSON has no id key, so -1 marks an incident that
     * arrived without an id.
     */
    @SerializedName("id")
    public long incidentId = -1;

    @SerializedName("version")
    public int version;

    /**
     * Raw type code from JSON; getType converts it into incidentType on first use and caches the
     * result there.
     */
    @SerializedName("type")
    public int typeCode;

    /**
     * Cache for getType, not mapped from JSON; null means the conversion has not yet produced a
     * value.
     */
    public IncidentType incidentType;

    /**
     * Raw severity code; getSeverity converts and caches it in severity the same way getType does
     * for the type.
     */
    @SerializedName("severity")
    public int severityCode;

    public IncidentSeverity severity;

    /**
     * Decoded by GeometryJsonAdapter instead of Gson's default field mapping; getFallbackLocation
     * substitutes GeoPoint.NAN when this is null.
     */
    @JsonAdapter(GeometryJsonAdapter.class)
    @SerializedName("geometry")
    public GeoPoint geometry;
    /**
     * Returned boxed by getEventCode; a JSON without this key leaves it at 0.
     */
    @SerializedName("eventCode")
    public int eventCode;

    @SerializedName("impacting")
    public boolean impacting;

    /**
     * Timestamp text as received; getStartTime parses it into startDate lazily, and only this
     * text, not the parsed date, is written to a Parcel.
     */
    @SerializedName("startTime")
    public String startTimeText;

    /**
     * Parsed form of startTimeText; stays null until a parse succeeds.
     */
    public Date startDate;

    @SerializedName("endTime")
    public String endTimeText;

    public Date endDate;

    @SerializedName("source")
    public String source;

    /**
     * Holds the long and short description lists; getFullDescription and getShortDescription read
     * only the first entry of each.
     */
    @SerializedName("descriptions")
    public FullDescription descriptions;

    /**
     * The Parcel form of this class is the long list followed by the short list.
     */
    public static class FullDescription implements Parcelable {
        @SerializedName("long")
        public List<Description> longDescriptions;

        @SerializedName("short")
        public List<Description> shortDescriptions;

        public FullDescription() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeList stores each element together with its class, which is why the constructor
            // below passes Description's class loader to readList.
            dest.writeList(this.longDescriptions);
            dest.writeList(this.shortDescriptions);
        }

        /**
         * Creates both lists before reading into them, and reads the long list first to match the
         * write order.
         */
        public FullDescription(Parcel in) {
            longDescriptions = new ArrayList<>();
            in.readList(longDescriptions, Description.class.getClassLoader());

            shortDescriptions = new ArrayList<>();
            in.readList(shortDescriptions, Description.class.getClassLoader());
        }

        public static final Creator<FullDescription> CREATOR = new Creator<FullDescription>() {
            @Override
            public FullDescription createFromParcel(Parcel source) {
                return new FullDescription(source);
            }

            @Override
            public FullDescription[] newArray(int size) {
                return new FullDescription[size];
            }
        };
    }

    /**
     * One description text with its language tag and a local flag.
     */
    public static class Description implements Parcelable {

        public Description() {

        }

        @SerializedName("value")
        public String value;

        @SerializedName("isLocal")
        public boolean local;

        @SerializedName("lang")
        public String lang;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
            // The boolean travels as 1 or 0, and the constructor below treats only 1 as true.
            dest.writeInt(this.local ? 1 : 0);
            dest.writeString(this.lang);
        }

        public Description(Parcel in) {
            this.value = in.readString();
            this.local = in.readInt() == 1;
            this.lang = in.readString();
        }

        public static final Creator<Description> CREATOR = new Creator<Description>() {
            @Override
            public Description createFromParcel(Parcel source) {
                return new Description(source);
            }

            @Override
            public Description[] newArray(int size) {
                return new Description[size];
            }
        };
    }

    /**
     * Delay the incident causes, given in minutes against typical and against free-flow travel
     * time plus a distance and an abnormal flag, exposed through the Incident.DelayImpact getters.
     */
    public static final class DelayImpact extends Incident.DelayImpact {

        @SerializedName("fromTypicalMinutes")
        public double typicalMinutes;

        @SerializedName("fromFreeFlowMinutes")
        public double freeFlowMinutes;

        @SerializedName("distance")
        public double distance;

        @SerializedName("abnormal")
        public boolean abnormal;

        public DelayImpact() {

        }

        @Override
        public double getDistance() {
            return distance;
        }

        @Override
        public double getFreeFlowMinutes() {
            return freeFlowMinutes;
        }

        @Override
        public double getTypicalMinutes() {
            return typicalMinutes;
        }

        @Override
        public boolean isAbnormal() {
            return abnormal;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(this.typicalMinutes);
            dest.writeDouble(this.freeFlowMinutes);
            dest.writeDouble(this.distance);
            dest.writeInt(this.abnormal ? 1 : 0);
        }

        /**
         * Must read in the same order as writeToParcel: typical, free-flow, distance, flag.
         * Swapping two of the double reads would silently exchange the values instead of failing.
         */
        public DelayImpact(Parcel in) {
            this.typicalMinutes = in.readDouble();
            this.freeFlowMinutes = in.readDouble();
            this.distance = in.readDouble();
            this.abnormal = in.readInt() == 1;
        }

        public static final Creator<DelayImpact> CREATOR = new Creator<DelayImpact>() {
            @Override
            public DelayImpact createFromParcel(Parcel source) {
                return new DelayImpact(source);
            }

            @Override
            public DelayImpact[] newArray(int size) {
                return new DelayImpact[size];
            }
        };
    }

    /**
     * Stays null when the JSON has no delayImpact object; getDelayImpact returns it unchanged.
     */
    @SerializedName("delayImpact")
    public DelayImpact delayImpact;

    /**
     * Community report data for the incident: an accuracy string and the contributor who reported
     * it.
     */
    public static final class Community extends Incident.Community implements Parcelable, Cloneable {

        public Community() {

        }

        /**
         * Copies the accuracy and wraps the other's contributor in a new Contributor, so the copy
         * does not share that object. The Contributor constructor calls getters on its argument,
         * so the other community's contributor must not be null.
         */
        public Community(Incident.Community other) {
            String accuracy = other.getAccuracy();
            Contributor contributor = new Contributor(other.getContributor());
            this.accuracy = accuracy;
            this.contributor = contributor;
        }

        @SerializedName("accuracy")
        public String accuracy;

        @SerializedName("contributor")
        public Contributor contributor;

        @Override
        public String getAccuracy() {
            return accuracy;
        }

        @Override
        public Incident.Contributor getContributor() {
            return contributor;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Paired with the ModelUtils read calls in Community(Parcel); the accuracy must come
            // before the contributor on both sides.
            ModelUtils.writeString(dest, this.accuracy);
            ModelUtils.writeParcelable(dest, flags, this.contributor);
        }

        public Community(Parcel in) {
            this.accuracy = ModelUtils.readString(in);
            this.contributor = ModelUtils.readParcelable(in, Contributor.class.getClassLoader());
        }

        public static final Creator<Community> CREATOR = new Creator<Community>() {
            @Override
            public Community createFromParcel(Parcel source) {
                return new Community(source);
            }

            @Override
            public Community[] newArray(int size) {
                return new Community[size];
            }
        };

        /**
         * Builds the copy through the copy constructor rather than Object.clone, so the clone also
         * gets its own Contributor.
         */
        @Override
        public Incident.Community clone() {
            return new Community(this);
        }
    }

    /**
     * Person behind a community report: display name, trust level and whether they are the
     * reporter.
     */
    public static final class Contributor extends Incident.Contributor implements Parcelable, Cloneable {

        /**
         * Copies the three values through the Incident.Contributor getters, so any implementation
         * can be converted; getName supplies displayName.
         */
        public Contributor(Incident.Contributor other) {
            String name = other.getName();
            String trustLevel = other.getTrustLevel();
            boolean reporter = other.isReporter();
            this.displayName = name;
            this.trustLevel = trustLevel;
            this.reporter = reporter;
        }

        @SerializedName("displayName")
        public String displayName;

        @SerializedName("trustLevel")
        public String trustLevel;

        /**
         * The key is matched exactly as isreporter, all lowercase.
         */
        @SerializedName("isreporter")
        public boolean reporter;

        @Override
        public String getName() {
            return displayName;
        }

        @Override
        public String getTrustLevel() {
            return trustLevel;
        }

        @Override
        public boolean isReporter() {
            return reporter;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here is display name, trust level, reporter flag; Contributor(Parcel) reads
            // them back in that order.
            ModelUtils.writeString(dest, this.displayName);
            ModelUtils.writeString(dest, this.trustLevel);
            ModelUtils.writeBoolean(dest, this.reporter);
        }

        public Contributor(Parcel in) {
            this.displayName = ModelUtils.readString(in);
            this.trustLevel = ModelUtils.readString(in);
            this.reporter = ModelUtils.readBoolean(in);
        }

        public static final Creator<Contributor> CREATOR = new Creator<Contributor>() {
            @Override
            public Contributor createFromParcel(Parcel source) {
                return new Contributor(source);
            }

            @Override
            public Contributor[] newArray(int size) {
                return new Contributor[size];
            }
        };

        /**
         * Copies through the copy constructor; the fields are two strings and a primitive, so the
         * copy shares no mutable state with the original.
         */
        @Override
        public Incident.Contributor clone() {
            return new Contributor(this);
        }
    }

    /**
     * Stays null when the JSON has no community object; getCommunity returns it unchanged.
     */
    @SerializedName("community")
    public Community community;

    /**
     * Structured parts of the incident text (event, road, direction, from and to locations, two
     * crossroads with their TMC codes, two positions) exposed through the
     * Incident.ParameterizedDescription getters.
     */
    public static final class ParameterizedDescription extends Incident.ParameterizedDescription {

        public ParameterizedDescription() {

        }

        /**
         * Separate from the outer incident's eventCode: both map a JSON key named eventCode, but
         * at different nesting levels.
         */
        @SerializedName("eventCode")
        public int eventCode;

        @SerializedName("eventText")
        public String eventText;

        @SerializedName("roadName")
        public String roadName;

        @SerializedName("direction")
        public String direction;

        @SerializedName("fromLocation")
        public String fromLocation;

        @SerializedName("toLocation")
        public String toLocation;

        @SerializedName("crossroad1")
        public String crossroad1Name;

        @SerializedName("crossRoad1TmcCode")
        public String crossroad1TmcCode;

        @SerializedName("crossroad2")
        public String crossroad2Name;

        @SerializedName("crossRoad2TmcCode")
        public String crossroad2TmcCode;

        @SerializedName("position1")
        public String position1;

        @SerializedName("position2")
        public String position2;

        @Override
        public int getEventCode() {
            return eventCode;
        }

        @Override
        public String getEventText() {
            return eventText;
        }

        @Override
        public String getRoadName() {
            return roadName;
        }

        @Override
        public String getDirection() {
            return direction;
        }

        @Override
        public String getFromLocation() {
            return fromLocation;
        }

        @Override
        public String getToLocation() {
            return toLocation;
        }

        @Override
        public String getCrossroad1Name() {
            return crossroad1Name;
        }

        @Override
        public String getCrossroad1TmcCode() {
            return crossroad1TmcCode;
        }

        @Override
        public String getCrossroad2Name() {
            return crossroad2Name;
        }

        @Override
        public String getCrossroad2TmcCode() {
            return crossroad2TmcCode;
        }

        @Override
        public String getPosition1() {
            return position1;
        }

        @Override
        public String getPosition2() {
            return position2;
        }

        /**
         * Writes the event code and then eleven strings. The Parcel constructor reads them back by
         * position, so a new field must be added at the same place in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.eventCode);
            dest.writeString(this.eventText);
            dest.writeString(this.roadName);
            dest.writeString(this.direction);
            dest.writeString(this.fromLocation);
            dest.writeString(this.toLocation);
            dest.writeString(this.crossroad1Name);
            dest.writeString(this.crossroad1TmcCode);
            dest.writeString(this.crossroad2Name);
            dest.writeString(this.crossroad2TmcCode);
            dest.writeString(this.position1);
            dest.writeString(this.position2);
        }

        public ParameterizedDescription(Parcel in) {
            this.eventCode = in.readInt();
            this.eventText = in.readString();
            this.roadName = in.readString();
            this.direction = in.readString();
            this.fromLocation = in.readString();
            this.toLocation = in.readString();
            this.crossroad1Name = in.readString();
            this.crossroad1TmcCode = in.readString();
            this.crossroad2Name = in.readString();
            this.crossroad2TmcCode = in.readString();
            this.position1 = in.readString();
            this.position2 = in.readString();
        }

        public static final Creator<ParameterizedDescription> CREATOR = new Creator<ParameterizedDescription>() {
            @Override
            public ParameterizedDescription createFromParcel(Parcel source) {
                return new ParameterizedDescription(source);
            }

            @Override
            public ParameterizedDescription[] newArray(int size) {
                return new ParameterizedDescription[size];
            }
        };
    }

    /**
     * Head point of the incident. The tails and lastDetourPoints lists are handed to callers only
     * as read-only views.
     */
    @SerializedName("head")
    public GeoPoint head;

    @SerializedName("tails")
    public List<GeoPoint> tails;

    @SerializedName("lastDetourPoints")
    public List<GeoPoint> lastDetourPoints;

    @SerializedName("parameterizedDescription")
    public ParameterizedDescription parameterizedDescription;


    @Override
    public final long getId() {
        return this.incidentId;
    }

    @Override
    public final int getVersion() {
        return this.version;
    }

    /**
     * Converts typeCode on the first call and caches it. If valueOf returns null, the conversion
     * repeats on every call. After unparcelling, the cached value comes straight from the Parcel.
     */
    @Override
    public final IncidentType getType() {
        if (this.incidentType == null) {
            this.incidentType = IncidentType.valueOf(typeCode);
        }
        return this.incidentType;
    }

    @Override
    public final Integer getEventCode() {
        return eventCode;
    }

    @Override
    public final boolean isImpacting() {
        return impacting;
    }

    @Override
    public GeoPoint getFallbackLocation() {
        // Never returns null: a missing geometry yields the GeoPoint.NAN sentinel.
        return this.geometry == null ? GeoPoint.NAN : this.geometry;
    }

    @Override
    public Date getStartTime() {
        // Parses startTimeText only while startDate is null. A ParseException is swallowed and
        // leaves startDate null, so a bad timestamp returns null and is parsed again on every
        // call.
        if (this.startDate == null) {
            try {
                this.startDate = ModelUtils.getDateFromString(startTimeText);
            } catch (ParseException ignored) {

            }
        }
        return startDate;
    }

    @Override
    public Date getEndTime() {
        // Same lazy parse and caching as getStartTime, applied to endTimeText.
        if (this.endDate == null) {
            try {
                this.endDate = ModelUtils.getDateFromString(endTimeText);
            } catch (ParseException ignored) {

            }
        }
        return endDate;
    }

    @Override
    public final String getSource() {
        return source;
    }

    @Override
    public final Incident.DelayImpact getDelayImpact() {
        return this.delayImpact;
    }

    @Override
    public final Incident.Community getCommunity() {
        return this.community;
    }

    /**
     * Lazily converts severityCode and caches it, the same way getType handles the type code.
     */
    @Override
    public final IncidentSeverity getSeverity() {
        if (this.severity == null) {
            this.severity = IncidentSeverity.valueOf(severityCode);
        }
        return this.severity;
    }

    @Override
    public final GeoPoint getHead() {
        return this.head;
    }

    @Override
    public final List<GeoPoint> getTails() {
        // Wraps tails in an unmodifiable view, so callers cannot change the list, though later
        // changes to the field's list still show through. A null list is returned as null, not as
        // an empty list.
        return this.tails == null ? null : Collections.unmodifiableList(this.tails);
    }

    @Override
    public final List<GeoPoint> getLastDetourPoints() {
        // Same read-only wrapping and null pass-through as getTails.
        return this.lastDetourPoints == null ? null : Collections.unmodifiableList(this.lastDetourPoints);
    }

    @Override
    public final Incident.ParameterizedDescription getParameterizedDescription() {
        return this.parameterizedDescription;
    }

    /**
     * Returns the value of the first short description. It returns null when descriptions or the
     * short list is missing, the list is empty, or its first entry is null. Example: with short
     * entries for lang en and then de, the en text is returned, because lang and local are never
     * consulted.
     */
    @Override
    public final String getShortDescription() {
        String result = null;
        if (this.descriptions != null) {
            List<Description> descriptions = this.descriptions.shortDescriptions;
            if (descriptions != null && descriptions.size() > 0) {
                Description description = descriptions.get(0);
                if (description != null) {
                    result = description.value;
                }
            }
        }

        return result;
    }

    /**
     * Same first-entry lookup as getShortDescription, applied to the long description list.
     */
    @Override
    public final String getFullDescription() {
        String result = null;
        if (this.descriptions != null) {
            List<Description> descriptions = this.descriptions.longDescriptions;
            if (descriptions != null && descriptions.size() > 0) {
                Description description = descriptions.get(0);
                if (description != null) {
                    result = description.value;
                }
            }
        }

        return result;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor mirrors step by step. The
     * cached incidentType and severity travel as serializable values beside their raw codes.
     * startDate and endDate are left out and rebuilt from the text when first requested.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.incidentId);
        dest.writeInt(this.version);
        dest.writeInt(this.typeCode);
        dest.writeSerializable(this.incidentType);
        dest.writeInt(this.severityCode);
        dest.writeSerializable(this.severity);
        ModelUtils.writeParcelable(dest, flags, this.geometry);
        dest.writeInt(this.eventCode);
        ModelUtils.writeBoolean(dest, this.impacting);
        ModelUtils.writeString(dest, this.startTimeText);
        ModelUtils.writeString(dest, this.endTimeText);
        ModelUtils.writeString(dest, this.source);
        ModelUtils.writeParcelable(dest, flags, this.descriptions);
        ModelUtils.writeParcelable(dest, flags, this.delayImpact);
        ModelUtils.writeParcelable(dest, flags, this.community);
        ModelUtils.writeParcelable(dest, flags, this.head);
        ModelUtils.writeTypedList(dest, this.tails);
        ModelUtils.writeTypedList(dest, this.lastDetourPoints);
        ModelUtils.writeParcelable(dest, flags, this.parameterizedDescription);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Each nested object is read
     * with its own class's loader, and both point lists are rebuilt through GeoPoint.CREATOR.
     */
    public EnhancedIncident(Parcel in) {
        this.incidentId = in.readLong();
        this.version = in.readInt();
        this.typeCode = in.readInt();
        this.incidentType = (IncidentType) in.readSerializable();
        this.severityCode = in.readInt();
        this.severity = (IncidentSeverity) in.readSerializable();
        this.geometry = ModelUtils.readParcelable(in, GeoPoint.class.getClassLoader());
        this.eventCode = in.readInt();
        this.impacting = ModelUtils.readBoolean(in);
        this.startTimeText = ModelUtils.readString(in);
        this.endTimeText = ModelUtils.readString(in);
        this.source = ModelUtils.readString(in);
        this.descriptions = ModelUtils.readParcelable(in, FullDescription.class.getClassLoader());
        this.delayImpact = ModelUtils.readParcelable(in, DelayImpact.class.getClassLoader());
        this.community = ModelUtils.readParcelable(in, Community.class.getClassLoader());
        this.head = ModelUtils.readParcelable(in, GeoPoint.class.getClassLoader());
        this.tails = ModelUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);
        this.lastDetourPoints = ModelUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);
        this.parameterizedDescription = ModelUtils.readParcelable(in,
                ParameterizedDescription.class.getClassLoader());
    }

    /**
     * Android rebuilds an EnhancedIncident from a Parcel through this creator, which delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<EnhancedIncident> CREATOR = new Parcelable.Creator<EnhancedIncident>() {
        @Override
        public EnhancedIncident createFromParcel(Parcel source) {
            return new EnhancedIncident(source);
        }

        @Override
        public EnhancedIncident[] newArray(int size) {
            return new EnhancedIncident[size];
        }
    };
}
