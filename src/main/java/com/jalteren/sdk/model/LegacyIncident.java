/*
 * Implements Incident over fields that Gson fills from JSON, and lets an incident travel through
 * an Android Parcel. The raw type and severity codes and the start and end time strings are turned
 * into IncidentType, IncidentSeverity and Date objects on the first getter call, and the result is
 * cached in public fields. writeToParcel and the Parcel constructor must keep the same field
 * order. The nested Contributor, Community, CrossRoad, ParameterizedDescription and DelayImpact
 * classes follow the same write and read pairing. Each is written with writeValue and read back
 * with its own class loader, and Community and Contributor copy themselves through copy
 * constructors.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class LegacyIncident extends Incident {
    @SerializedName("id")
    public long incidentId = -1L;
    @SerializedName("version")
    public int version;
    @SerializedName("type")
    public int typeCode;
    @SerializedName("severity")
    public int severityCode;
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
    @SerializedName("eventCode")
    public Integer eventCode;
    @SerializedName("impacting")
    public boolean impacting;
    @SerializedName("startTime")
    public String startTimeText;
    @SerializedName("endTime")
    public String endTimeText;
    @SerializedName("source")
    public String source;
    @SerializedName("shortDesc")
    public String shortDescription;
    @SerializedName("fullDesc")
    public String fullDescription;
    @SerializedName("delayImpact")
    public DelayImpact delayImpact;
    @SerializedName("incidentCommunity")
    public Community community;
    @SerializedName("incidentHead")
    public GeoPoint head;
    @SerializedName("incidentTails")
    public List<GeoPoint> tails;
    @SerializedName("incidentLastDetourPoints")
    public List<GeoPoint> lastDetourPoints;
    @SerializedName("incidentParameterizedDescription")
    public ParameterizedDescription parameterizedDescription;
    /**
     * These four fields cache what the getters derive from typeCode, severityCode, startTimeText
     * and endTimeText; they are null until the first getter call or until a Parcel restores them.
     */
    public IncidentType incidentType;
    public IncidentSeverity severity;
    public Date startTime;
    public Date endTime;

    public LegacyIncident() {
    }

    @Override
    public GeoPoint getFallbackLocation() {
        // Both coordinates exactly 0.0 is the value they hold when the JSON omits them, so that
        // case yields GeoPoint.NAN. For example, latitude 0.0 with longitude 12.5 still gives a
        // real GeoPoint.
        return latitude != 0.0 || longitude != 0.0 ? new GeoPoint(latitude, longitude) : GeoPoint.NAN;
    }

    @Override
    public final Incident.Community getCommunity() {
        return community;
    }

    @Override
    public final Incident.DelayImpact getDelayImpact() {
        return delayImpact;
    }

    @Override
    public Date getEndTime() {
        // Parses endTimeText once and keeps the Date. On ParseException the field stays null, so
        // the next call tries to parse again.
        if (endTime == null) {
            try {
                endTime = ModelUtils.getDateFromString(endTimeText);
            } catch (ParseException ignored) {
            }
        }
        return endTime;
    }

    @Override
    public final Integer getEventCode() {
        return eventCode;
    }

    @Override
    public final String getFullDescription() {
        return fullDescription;
    }

    @Override
    public final GeoPoint getHead() {
        return head;
    }

    @Override
    public final long getId() {
        return incidentId;
    }

    @Override
    public final List<GeoPoint> getLastDetourPoints() {
        // Hands out the list through ModelUtils.asReadOnlyList rather than returning the field
        // itself.
        return ModelUtils.asReadOnlyList(lastDetourPoints);
    }

    @Override
    public final Incident.ParameterizedDescription getParameterizedDescription() {
        return parameterizedDescription;
    }

    @Override
    public final IncidentSeverity getSeverity() {
        // Once severity is set, by this getter or by the Parcel constructor, severityCode is no
        // longer read, so changing the code afterwards has no effect on the result.
        return severity != null ? severity : (severity = IncidentSeverity.valueOf(severityCode));
    }

    @Override
    public final String getShortDescription() {
        return shortDescription;
    }

    @Override
    public final String getSource() {
        return source;
    }

    @Override
    public Date getStartTime() {
        // Same lazy, retry-on-failure parse as getEndTime, applied to startTimeText.
        if (startTime == null) {
            try {
                startTime = ModelUtils.getDateFromString(startTimeText);
            } catch (ParseException ignored) {
            }
        }
        return startTime;
    }

    @Override
    public final List<GeoPoint> getTails() {
        // Same read-only wrapping as getLastDetourPoints.
        return ModelUtils.asReadOnlyList(tails);
    }

    @Override
    public final IncidentType getType() {
        // Caches the type the same way getSeverity caches the severity; typeCode is ignored once
        // incidentType is set.
        return incidentType != null ? incidentType : (incidentType = IncidentType.valueOf(typeCode));
    }

    @Override
    public final int getVersion() {
        return version;
    }

    @Override
    public final boolean isImpacting() {
        return impacting;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes both the raw codes and their cached enums, so a value already derived survives
        // the trip. An enum still null is written as null, and the receiving getter derives it
        // again from the code. Any change here must be mirrored in the Parcel constructor in the
        // same order.
        dest.writeLong(incidentId);
        dest.writeInt(version);
        dest.writeInt(typeCode);
        dest.writeSerializable(incidentType);
        dest.writeInt(severityCode);
        dest.writeSerializable(severity);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        ModelUtils.writeInteger(dest, eventCode);
        // The boolean travels as an int, 1 for true and 0 for false, and is read back by comparing
        // with 1.
        dest.writeInt(impacting ? 1 : 0);
        ModelUtils.writeString(dest, startTimeText);
        ModelUtils.writeString(dest, endTimeText);
        ModelUtils.writeString(dest, source);
        ModelUtils.writeString(dest, shortDescription);
        ModelUtils.writeString(dest, fullDescription);
        // writeValue records the class of each nested object, or null, so the constructor can
        // rebuild it with readValue and that class's loader.
        dest.writeValue(delayImpact);
        dest.writeValue(community);
        dest.writeValue(head);
        ModelUtils.writeTypedList(dest, tails);
        ModelUtils.writeTypedList(dest, lastDetourPoints);
        dest.writeValue(parameterizedDescription);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading out of order would shift
     * every later value.
     */
    public LegacyIncident(Parcel in) {
        incidentId = in.readLong();
        version = in.readInt();
        typeCode = in.readInt();
        incidentType = (IncidentType) in.readSerializable();
        severityCode = in.readInt();
        severity = (IncidentSeverity) in.readSerializable();
        latitude = in.readDouble();
        longitude = in.readDouble();
        eventCode = ModelUtils.readInteger(in);
        impacting = in.readInt() == 1;
        startTimeText = ModelUtils.readString(in);
        endTimeText = ModelUtils.readString(in);
        source = ModelUtils.readString(in);
        shortDescription = ModelUtils.readString(in);
        fullDescription = ModelUtils.readString(in);
        delayImpact = (DelayImpact) in.readValue(DelayImpact.class.getClassLoader());
        community = (Community) in.readValue(Community.class.getClassLoader());
        head = (GeoPoint) in.readValue(GeoPoint.class.getClassLoader());
        tails = ModelUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);
        lastDetourPoints = ModelUtils.readTypedListIntoArrayList(in, GeoPoint.CREATOR);
        parameterizedDescription = (ParameterizedDescription) in.readValue(ParameterizedDescription.class.getClassLoader());
    }

    /**
     * Android uses this creator to rebuild a LegacyIncident from a Parcel, for example through
     * readValue or readParcelable.
     */
    public static final Parcelable.Creator<LegacyIncident> CREATOR = new Parcelable.Creator<LegacyIncident>() {
        @Override
        public LegacyIncident createFromParcel(Parcel source) {
            return new LegacyIncident(source);
        }

        @Override
        public LegacyIncident[] newArray(int size) {
            return new LegacyIncident[size];
        }
    };

    /**
     * Contributor data read from JSON; the reporter flag comes from the lower-case key
     * "isreporter".
     */
    public static final class Contributor extends Incident.Contributor {
        @SerializedName("displayName")
        public String displayName;
        @SerializedName("trustLevel")
        public String trustLevel;
        @SerializedName("isreporter")
        public boolean reporter;

        /**
         * Copies through the Incident.Contributor getters, so any implementation can be turned
         * into this class. clone and the Community copy constructor both go through here.
         */
        public Contributor(Incident.Contributor other) {
            displayName = other.getName();
            trustLevel = other.getTrustLevel();
            reporter = other.isReporter();
        }

        @Override
        public Incident.Contributor clone() {
            // Returns a fresh copy built by the copy constructor instead of using Object.clone.
            return new LegacyIncident.Contributor(this);
        }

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
            // Order is display name, trust level, then the reporter flag as 1 or 0, matching the
            // Parcel constructor below.
            dest.writeString(displayName);
            dest.writeString(trustLevel);
            dest.writeInt(reporter ? 1 : 0);
        }

        public Contributor(Parcel in) {
            displayName = in.readString();
            trustLevel = in.readString();
            reporter = in.readInt() == 1;
        }

        public static final Parcelable.Creator<Contributor> CREATOR = new Parcelable.Creator<Contributor>() {
            @Override
            public Contributor createFromParcel(Parcel source) {
                return new Contributor(source);
            }

            @Override
            public Contributor[] newArray(int size) {
                return new Contributor[size];
            }
        };
    }

    public static final class Community extends Incident.Community {
        @SerializedName("accuracy")
        public String accuracy;
        @SerializedName("incidentContributor")
        public Contributor contributor;

        public Community() {
        }

        /**
         * Like Contributor, this copies from any Incident.Community through its getters.
         */
        public Community(Incident.Community other) {
            accuracy = other.getAccuracy();
            // The contributor is copied, not shared. A null contributor stays null in the copy.
            contributor = other.getContributor() != null ? new Contributor(other.getContributor()) : null;
        }

        @Override
        public Incident.Community clone() {
            // The copy owns its own Contributor because the copy constructor rebuilds it.
            return new LegacyIncident.Community(this);
        }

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
            dest.writeString(accuracy);
            // The contributor may be null; writeValue handles that, and the constructor below
            // reads it back with Contributor's class loader.
            dest.writeValue(contributor);
        }

        public Community(Parcel in) {
            accuracy = in.readString();
            contributor = (Contributor) in.readValue(Contributor.class.getClassLoader());
        }

        public static final Parcelable.Creator<Community> CREATOR = new Parcelable.Creator<Community>() {
            @Override
            public Community createFromParcel(Parcel source) {
                return new Community(source);
            }

            @Override
            public Community[] newArray(int size) {
                return new Community[size];
            }
        };
    }

    /**
     * Plain Parcelable value holding a crossroad's code and name; unlike the other nested classes
     * it extends no Incident type, and equality covers both fields.
     */
    public static final class CrossRoad implements Parcelable {
        @SerializedName("tmcCode")
        public String tmcCode;
        @SerializedName("value")
        public String name;

        public CrossRoad() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tmcCode);
            dest.writeString(name);
        }

        public CrossRoad(Parcel in) {
            tmcCode = in.readString();
            name = in.readString();
        }

        public static final Parcelable.Creator<CrossRoad> CREATOR = new Parcelable.Creator<CrossRoad>() {
            @Override
            public CrossRoad createFromParcel(Parcel source) {
                return new CrossRoad(source);
            }

            @Override
            public CrossRoad[] newArray(int size) {
                return new CrossRoad[size];
            }
        };

        /**
         * Equal only to an object of exactly the same class whose name and tmcCode match, with
         * null equal only to null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            CrossRoad other = (CrossRoad) o;
            if (name == null) {
                if (other.name != null) {
                    return false;
                }
            } else if (!name.equals(other.name)) {
                return false;
            }
            if (tmcCode == null) {
                if (other.tmcCode != null) {
                    return false;
                }
            } else if (!tmcCode.equals(other.tmcCode)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields equals compares, so equal crossroads hash alike. With
            // both fields null: result becomes 31*1+0 = 31, then 31*31+0 = 961.
            final int prime = 31;
            int result = 1;
            result = prime * result + (name == null ? 0 : name.hashCode());
            return prime * result + (tmcCode == null ? 0 : tmcCode.hashCode());
        }
    }

    /**
     * Here eventCode is a primitive int, so a missing "eventCode" reads as 0, unlike the nullable
     * eventCode on the incident itself.
     */
    public static final class ParameterizedDescription extends Incident.ParameterizedDescription {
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
        public CrossRoad crossroad1;
        @SerializedName("crossroad2")
        public CrossRoad crossroad2;
        @SerializedName("position1")
        public String position1;
        @SerializedName("position2")
        public String position2;

        public ParameterizedDescription() {
        }

        @Override
        public String getCrossroad1Name() {
            // The four crossroad getters return null when that crossroad is absent instead of
            // throwing.
            return crossroad1 != null ? crossroad1.name : null;
        }

        @Override
        public String getCrossroad1TmcCode() {
            return crossroad1 != null ? crossroad1.tmcCode : null;
        }

        @Override
        public String getCrossroad2Name() {
            return crossroad2 != null ? crossroad2.name : null;
        }

        @Override
        public String getCrossroad2TmcCode() {
            return crossroad2 != null ? crossroad2.tmcCode : null;
        }

        @Override
        public String getDirection() {
            return direction;
        }

        @Override
        public int getEventCode() {
            return eventCode;
        }

        @Override
        public String getEventText() {
            return eventText;
        }

        @Override
        public String getFromLocation() {
            return fromLocation;
        }

        @Override
        public String getPosition1() {
            return position1;
        }

        @Override
        public String getPosition2() {
            return position2;
        }

        @Override
        public String getRoadName() {
            return roadName;
        }

        @Override
        public String getToLocation() {
            return toLocation;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(eventCode);
            dest.writeString(eventText);
            dest.writeString(roadName);
            dest.writeString(direction);
            dest.writeString(fromLocation);
            dest.writeString(toLocation);
            // The crossroads may be null and are written with writeValue; the constructor reads
            // them back at the same positions among the strings.
            dest.writeValue(crossroad1);
            dest.writeValue(crossroad2);
            dest.writeString(position1);
            dest.writeString(position2);
        }

        public ParameterizedDescription(Parcel in) {
            eventCode = in.readInt();
            eventText = in.readString();
            roadName = in.readString();
            direction = in.readString();
            fromLocation = in.readString();
            toLocation = in.readString();
            crossroad1 = (CrossRoad) in.readValue(CrossRoad.class.getClassLoader());
            crossroad2 = (CrossRoad) in.readValue(CrossRoad.class.getClassLoader());
            position1 = in.readString();
            position2 = in.readString();
        }

        public static final Parcelable.Creator<ParameterizedDescription> CREATOR = new Parcelable.Creator<ParameterizedDescription>() {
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
     * Delay figures from JSON; the field names drop the "from" prefix of the JSON keys.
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
            dest.writeDouble(typicalMinutes);
            dest.writeDouble(freeFlowMinutes);
            dest.writeDouble(distance);
            // Written as 1 or 0; the constructor treats only 1 as true.
            dest.writeInt(abnormal ? 1 : 0);
        }

        public DelayImpact(Parcel in) {
            typicalMinutes = in.readDouble();
            freeFlowMinutes = in.readDouble();
            distance = in.readDouble();
            abnormal = in.readInt() == 1;
        }

        public static final Parcelable.Creator<DelayImpact> CREATOR = new Parcelable.Creator<DelayImpact>() {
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
}
