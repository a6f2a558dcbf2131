/*
 * Holds one incident record as read from JSON by Gson (field names come from the SerializedName
 * keys) and carried between Android components in a Parcel. Raw codes and strings from the payload
 * are turned into richer values lazily: getType and getSeverity map the int codes to enums,
 * getStartTime and getEndTime parse schedule strings, and the description getters pick an entry by
 * its type. Each of these results is cached in a transient field, which Gson skips but the parcel
 * code still writes. The nested classes mirror the JSON sub-objects, and each write method has a
 * reading constructor that must consume values in the same order.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The concrete implementation of {@link com.jalteren.sdk.model.Incident}.
 */
public class XDIncident extends Incident implements Parcelable {

  @SerializedName("id") public long incidentId;

  @SerializedName("version") public int version;

  @SerializedName("type") public int typeCode;

  /**
   * Transient, so Gson neither fills nor writes it; getType computes it from typeCode on first
   * use, and the parcel carries it so a rebuilt object needs no new lookup.
   */
  public transient Incident.IncidentType incidentType;

  @SerializedName("severity") public int severityCode;

  /**
   * Same lazy pattern as incidentType, filled by getSeverity from severityCode.
   */
  public transient Incident.IncidentSeverity severity;

  /**
   * Source of the point returned by getFallbackLocation.
   */
  @SerializedName("geometry") public XDCoordinate geometry;

  /**
   * Kept as the raw string; isImpacting reduces it to a boolean, so only "Y" in either case counts
   * as impacting.
   */
  @SerializedName("impacting") public String impacting;

  @SerializedName("status") public String status;

  @SerializedName("parameterizedDescription") public EnhancedIncident.ParameterizedDescription parameterizedDescription;

  @SerializedName("head") public XDGeometry head;

  /**
   * Stays as XDGeometry wrappers; getTails converts them to GeoPoints on every call.
   */
  @SerializedName("tail") public List<XDGeometry> tail;

  @SerializedName("lastDetourPoints") public List<XDGeometry> lastDetourPoints;

  @SerializedName("delayImpact") public EnhancedIncident.DelayImpact delayImpact;

  @SerializedName("descriptions") public List<XDDescription> descriptions;

  @SerializedName("location") public XDLocation location;

  @SerializedName("schedule") public XDSchedule schedule;

  /**
   * Parsed from the schedule strings by getStartTime and kept here; in the parcel it travels as
   * epoch milliseconds, with -1 meaning null.
   */
  public transient Date startTime;

  /**
   * Same as startTime, filled by getEndTime from schedule.endTime or schedule.occurrenceEndTime.
   */
  public transient Date endTime;

  @SerializedName("messages") public XDMessages messages;

  @SerializedName("source") public String source;

  @SerializedName("score") public double score;

  @SerializedName("community") public EnhancedIncident.Community community;

  // === CACHED FIELDS ===
  public transient String cachedShortDescription;

  /**
   * Set by getFullDescription, as cachedShortDescription is by getShortDescription; a null or
   * empty value counts as "not cached yet", so the descriptions list is scanned again.
   */
  public transient String cachedFullDescription;

  // --- CONSTRUCTOR ---

  public XDIncident() {
    // Gson can build instances through this constructor and then set the serialized fields
    // directly, which leaves every transient cache null until a getter fills it.
    super();
  }

  // --- GETTERS ---

  @Override
  public GeoPoint getFallbackLocation() {
    // Falls back to GeoPoint.NAN when there is no geometry or its coordinate list doesn't hold
    // exactly two values, because getPoint returns null in that case; getPoint runs twice and
    // builds a new GeoPoint each time.
    return geometry != null && geometry.getPoint() != null ? geometry.getPoint() : GeoPoint.NAN;
  }

  /**
   * Requires the superclass to agree first. Type and severity are compared through their getters,
   * so a comparison fills the enum caches on both objects. Head and last detour points are
   * compared after conversion to GeoPoints, not as XDGeometry.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof XDIncident)) return false;
    if (!super.equals(o)) return false;

    XDIncident that = (XDIncident) o;

    if (incidentId != that.incidentId) return false;
    if (version != that.version) return false;
    if (getType() != that.getType()) return false;
    if (getSeverity() != that.getSeverity()) return false;
    // Compares the boolean view, so "y" and "Y" match, and so do null and "N".
    if (isImpacting() != that.isImpacting()) return false;
    if (geometry != null ? ! geometry.equals(that.geometry) : that.geometry != null) return false;
    if (status != null ? ! status.equals(that.status) : that.status != null) return false;
    if (parameterizedDescription != null ? ! parameterizedDescription.equals(that.parameterizedDescription)
        : that.parameterizedDescription != null) return false;
    if ((getHead() != null) ? ! getHead().equals(that.getHead()) : (that.getHead() != null)) return false;
    if (tail != null ? ! tail.equals(that.tail) : (that.tail != null)) return false;
    if ((getLastDetourPoints() != null) ? ! getLastDetourPoints().equals(that.getLastDetourPoints()) :
        (that.getLastDetourPoints() != null)) return false;
    if (delayImpact != null ? ! delayImpact.equals(that.delayImpact) : that.delayImpact != null) return false;
    if (descriptions != null ? ! descriptions.equals(that.descriptions) : that.descriptions != null) return false;
    if (! getLocation().equals(that.getLocation())) return false;
    if (schedule != null ? ! schedule.equals(that.schedule) : that.schedule != null) return false;
    if (messages != null ? ! messages.equals(that.messages) : that.messages != null) return false;
    if (source != null ? ! source.equals(that.source) : that.source != null) return false;
    if (community != null ? ! community.equals(that.community) : that.community != null) return false;
    // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which agrees with
    // the doubleToLongBits hashing in hashCode.
    if (Double.compare(score, that.score) != 0) return false;
    if (startTime != null ? ! startTime.equals(that.startTime) : that.startTime != null) return false;
    // Last null-safe comparison, negated because the check yields true on a mismatch.
    return ! (endTime != null ? ! endTime.equals(that.endTime) : that.endTime != null);

  }

  @Override
  public Community getCommunity() {
    return community;
  }

  @Override
  public Incident.DelayImpact getDelayImpact() {
    return delayImpact;
  }

  /**
   * Prefers schedule.endTime and falls back to occurrenceEndTime; TextUtils.isEmpty treats "" like
   * null, so endTime "" with occurrenceEndTime set uses the occurrence value. When neither is set,
   * or schedule is null, null is passed to ModelUtils.getDateFromString.
   */
  @Override
  public Date getEndTime() {
    if (endTime == null) {
      String incidentEndTime = null;
      if (schedule != null && ! TextUtils.isEmpty(schedule.endTime)) incidentEndTime = schedule.endTime;
      else if (schedule != null && ! TextUtils.isEmpty(schedule.occurrenceEndTime)) incidentEndTime = schedule.occurrenceEndTime;

      // A ParseException is swallowed and endTime stays null, so the next call parses the string
      // again rather than caching the failure.
      try {
        endTime = ModelUtils.getDateFromString(incidentEndTime);
      } catch (ParseException e) {
        // do nothing
      }
    }
    return endTime;
  }

  /**
   * Picks the event code in three steps: the first alert-C message whose level is exactly
   * "Primary" (case-sensitive), else the first alert-C message of any level, else the code in
   * parameterizedDescription. For levels ["Secondary", "Primary"] the second message wins; for an
   * empty list the parameterized description is used.
   */
  @Override
  public Integer getEventCode() {
    // Returns null here without looking at parameterizedDescription, so its event code is only
    // reached when messages exists but has no alert-C entries.
    if (messages == null) return null;

    XDMessages.AlertCMessage alertCMessage = null;

    // 1. Check for Alert C Messages with "Primary" Priority.
    List<XDMessages.AlertCMessage> aCMessages = messages.alertCMessages;
    if (aCMessages != null)
      for (XDMessages.AlertCMessage message : aCMessages)
        if (! TextUtils.isEmpty(message.level) && message.level.equals("Primary")) {
          alertCMessage = message;
          break;
        }

    // 2.  Check for Alert C Messages w/o "Primary" Priority.
    if (alertCMessage == null && messages.alertCMessages != null && messages.alertCMessages.size() > 0)
      alertCMessage = messages.alertCMessages.get(0);

    // If the chosen message has a null eventCode, the result is null; the code does not fall
    // through to parameterizedDescription in that case.
    Integer eventCode;
    // 3. Parse Event Code from AlertCMessage if exists.
    if (alertCMessage != null) eventCode = alertCMessage.eventCode;
    else if (parameterizedDescription != null) eventCode = parameterizedDescription.eventCode;
    else return null;

    return eventCode;
  }

  @Override
  public String getFullDescription() {
    // The first entry whose type is "long", in any case, is returned and cached; the scan stops at
    // the first match, so a later "long" entry is never used.
    if (! TextUtils.isEmpty(cachedFullDescription)) return cachedFullDescription;

    if (descriptions != null)
      for (XDDescription description : descriptions)
        if (description.type.equalsIgnoreCase("long")) return cachedFullDescription = description.desc;

    return null;
  }

  @Override
  public GeoPoint getHead() {
    // Returns null when head is absent or its coordinate list doesn't hold exactly two values.
    return head != null ? head.coordinate.getPoint() : null;
  }

  @Override
  public long getId() {
    return incidentId;
  }

  @Override
  public List<GeoPoint> getLastDetourPoints() {
    // Delegates to toGeoPoints, so a null list gives null and each call builds a new list.
    return toGeoPoints(lastDetourPoints);
  }

  @Override
  public ParameterizedDescription getParameterizedDescription() {
    return parameterizedDescription;
  }

  @Override
  public final Incident.IncidentSeverity getSeverity() {
    // A null result from the enum lookup isn't cached, so the lookup repeats on each call.
    if (severity != null) return severity;

    return severity = Incident.IncidentSeverity.valueOf(severityCode);
  }

  @Override
  public String getShortDescription() {
    // Mirrors getFullDescription, matching type "short" instead of "long".
    if (! TextUtils.isEmpty(cachedShortDescription)) return cachedShortDescription;

    if (descriptions != null)
      for (XDDescription description : descriptions)
        if (description.type.equalsIgnoreCase("short")) return cachedShortDescription = description.desc;

    return null;
  }

  @Override
  public String getSource() {
    return source;
  }

  @Override
  public Date getStartTime() {
    // Same selection and retry rules as getEndTime, using schedule.startTime first and then
    // occurrenceStartTime.
    if (startTime == null) {
      String incidentStartTime = null;
      if (schedule != null && ! TextUtils.isEmpty(schedule.startTime)) incidentStartTime = schedule.startTime;
      else if (schedule != null && ! TextUtils.isEmpty(schedule.occurrenceStartTime)) incidentStartTime = schedule.occurrenceStartTime;

      try {
        startTime = ModelUtils.getDateFromString(incidentStartTime);
      } catch (ParseException e) {
        // do nothing
      }
    }

    return startTime;
  }

  @Override
  public List<GeoPoint> getTails() {
    return toGeoPoints(tail);
  }

  @Override
  public final Incident.IncidentType getType() {
    // Declared final, as getSeverity is, so the equals, hashCode and toString calls to it can't be
    // redirected by a subclass.
    if (incidentType != null) return incidentType;

    return incidentType = Incident.IncidentType.valueOf(typeCode);
  }

  @Override
  public int getVersion() {
    return version;
  }

  /**
   * Uses the same fields and the same getter-based views as equals, so objects that equal treats
   * as equal hash alike; calling it also fills the type and severity caches.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Folds the 64-bit id into an int by XOR of its two halves: id 0x100000005 gives 0x100000004
    // after the XOR, and the int cast keeps 4.
    result = 31 * result + (int) (incidentId ^ (incidentId >>> 32));
    result = 31 * result + version;
    result = 31 * result + (getType() != null ? getType().hashCode() : 0);
    result = 31 * result + (getSeverity() != null ? getSeverity().hashCode() : 0);
    result = 31 * result + (geometry != null ? geometry.hashCode() : 0);
    // Hashes the boolean view so "y" and "Y" hash alike, matching equals.
    result = 31 * result + (isImpacting() ? 1 : 0);
    result = 31 * result + (status != null ? status.hashCode() : 0);
    result = 31 * result + (parameterizedDescription != null ? parameterizedDescription.hashCode() : 0);
    result = 31 * result + (getHead() != null ? getHead().hashCode() : 0);
    result = 31 * result + (tail != null ? tail.hashCode() : 0);
    result = 31 * result + (getLastDetourPoints() != null ? getLastDetourPoints().hashCode() : 0);
    result = 31 * result + (delayImpact != null ? delayImpact.hashCode() : 0);
    result = 31 * result + (descriptions != null ? descriptions.hashCode() : 0);
    result = 31 * result + getLocation().hashCode();
    result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
    result = 31 * result + (messages != null ? messages.hashCode() : 0);
    result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
    result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
    result = 31 * result + (source != null ? source.hashCode() : 0);
    result = 31 * result + (community != null ? community.hashCode() : 0);
    long temp;
    // The score is folded the same way as the id, from its raw bit pattern, in step with
    // Double.compare in equals.
    temp = Double.doubleToLongBits(score);
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public boolean isImpacting() {
    return impacting != null && impacting.equalsIgnoreCase("Y");
  }

  // --- COMMON ---

  @Override
  public String toString() {
    // Prints both the raw typeCode and the mapped enum; calling getType and getSeverity here fills
    // their caches as a side effect. Score, source and community are left out of the output.
    final StringBuilder sb = new StringBuilder("XDIncident{");
    sb.append("id=").append(incidentId);
    sb.append(", version=").append(version);
    sb.append(", type=").append(typeCode);
    sb.append(", incidentType=").append(getType());
    sb.append(", severity=").append(getSeverity());
    sb.append(", geometry=").append(geometry);
    sb.append(", impacting='").append(impacting).append('\'');
    sb.append(", status='").append(status).append('\'');
    sb.append(", parameterizedDescription=").append(parameterizedDescription);
    sb.append(", head=").append(head);
    sb.append(", tail=").append(tail);
    sb.append(", lastDetourPoints=").append(lastDetourPoints);
    sb.append(", delayImpact=").append(delayImpact);
    sb.append(", descriptions=").append(descriptions);
    sb.append(", location=").append(location);
    sb.append(", schedule=").append(schedule);
    sb.append(", messages=").append(messages);
    sb.append(", startTimeDate=").append(startTime);
    sb.append(", endTimeDate=").append(endTime);
    sb.append('}');
    return sb.toString();
  }

  /**
   * The write order here is the read order in XDIncident(Parcel): any field added, removed or
   * moved must change both together, or every later value is read into the wrong field.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(incidentId);
    dest.writeInt(version);
    dest.writeInt(typeCode);
    // The enum caches go in as Serializable values, so null is carried too.
    dest.writeSerializable(incidentType);
    dest.writeInt(severityCode);
    dest.writeSerializable(severity);
    dest.writeParcelable(geometry, flags);
    dest.writeString(impacting);
    dest.writeString(status);
    dest.writeParcelable(parameterizedDescription, flags);
    dest.writeParcelable(head, flags);
    dest.writeTypedList(tail);
    dest.writeTypedList(lastDetourPoints);
    dest.writeParcelable(delayImpact, flags);
    dest.writeTypedList(descriptions);
    dest.writeParcelable(location, flags);
    dest.writeParcelable(schedule, flags);
    // Dates travel as epoch milliseconds, with -1 standing for a null Date on both sides.
    dest.writeLong(startTime != null ? startTime.getTime() : - 1L);
    dest.writeLong(endTime != null ? endTime.getTime() : - 1L);
    // Score is written between the end time and messages, and must be read back at the same
    // position.
    dest.writeDouble(score);
    dest.writeParcelable(messages, flags);
    dest.writeString(source);
    dest.writeParcelable(community, flags);
  }

  /**
   * Android uses this to rebuild instances and arrays from a Parcel; it must stay public static
   * and named CREATOR.
   */
  public static final Parcelable.Creator<XDIncident> CREATOR = new Parcelable.Creator<XDIncident>() {
    @Override
    public XDIncident createFromParcel(Parcel source) {
      return new XDIncident(source);
    }

    @Override
    public XDIncident[] newArray(int size) {
      return new XDIncident[size];
    }
  };

  /**
   * Reads every value in the exact order writeToParcel wrote it.
   */
  public XDIncident(Parcel in) {
    this.incidentId = in.readLong();
    this.version = in.readInt();
    this.typeCode = in.readInt();
    this.incidentType = (Incident.IncidentType) in.readSerializable();
    this.severityCode = in.readInt();
    this.severity = (Incident.IncidentSeverity) in.readSerializable();
    this.geometry = in.readParcelable(XDCoordinate.class.getClassLoader());
    this.impacting = in.readString();
    this.status = in.readString();
    this.parameterizedDescription = in.readParcelable(EnhancedIncident.ParameterizedDescription.class.getClassLoader());
    this.head = in.readParcelable(XDGeometry.class.getClassLoader());
    // The three lists are created before readTypedList fills them in place, so after unparceling
    // tail, lastDetourPoints and descriptions are never null even if they were null when written.
    this.tail = new ArrayList<XDGeometry>();
    in.readTypedList(tail, XDGeometry.CREATOR);
    this.lastDetourPoints = new ArrayList<XDGeometry>();
    in.readTypedList(lastDetourPoints, XDGeometry.CREATOR);
    this.delayImpact = in.readParcelable(EnhancedIncident.DelayImpact.class.getClassLoader());
    this.descriptions = new ArrayList<XDDescription>();
    in.readTypedList(descriptions, XDDescription.CREATOR);
    this.location = in.readParcelable(XDLocation.class.getClassLoader());
    this.schedule = in.readParcelable(XDSchedule.class.getClassLoader());
    long tmpStartTime = in.readLong();
    // The -1 sentinel written for a null Date turns back into null here.
    this.startTime = tmpStartTime == - 1 ? null : new Date(tmpStartTime);
    long tmpEndTime = in.readLong();
    this.endTime = tmpEndTime == - 1 ? null : new Date(tmpEndTime);
    score = in.readDouble();
    this.messages = in.readParcelable(XDMessages.class.getClassLoader());
    this.source = in.readString();
    this.community = in.readParcelable(EnhancedIncident.Community.class.getClassLoader());
  }

  /**
   * Null input gives null and an empty list gives an empty list. Otherwise each wrapper maps
   * through its coordinate's getPoint, so an entry without exactly two values becomes a null
   * element instead of being dropped. Each call returns a new list.
   */
  public final List<GeoPoint> toGeoPoints(List<XDGeometry> geometries) {
    List<GeoPoint> results = geometries != null ? new ArrayList<GeoPoint>() : null;

    // If not null, then convert to GeoPoints.
    if (results != null) for (XDGeometry xdGeometry : geometries) results.add(xdGeometry.coordinate.getPoint());

    return results;
  }

  // ------------- SUB CLASS OF [messages]

  public static final class XDMessages implements Parcelable, Cloneable {

    /**
     * JSON key "jalterenMessage" (singular) fills this list.
     */
    @SerializedName("jalterenMessage") public List<JalterenMessage> jalterenMessages;

    @SerializedName("alertCMessageCodes") public List<AlertCMessage> alertCMessages;

    /**
     * Copies both lists into new ArrayLists, so later changes to the caller's lists don't show up
     * here; the message objects themselves are shared.
     */
    public XDMessages(List<AlertCMessage> alertCMessages, List<JalterenMessage> jalterenMessages) {
      this.alertCMessages = new ArrayList<AlertCMessage>(alertCMessages);
      this.jalterenMessages = new ArrayList<JalterenMessage>(jalterenMessages);
    }

    /**
     * Deep copy: every message is rebuilt, and a null or empty source list becomes an empty list
     * in the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      List<AlertCMessage> alertCMessages = new ArrayList<AlertCMessage>();
      if (this.alertCMessages != null && ! this.alertCMessages.isEmpty()) for (AlertCMessage aCMessage : this.alertCMessages)
        alertCMessages.add(new AlertCMessage(aCMessage.eventCode, aCMessage.level));

      List<JalterenMessage> jalterenMessages = new ArrayList<JalterenMessage>();
      if (this.jalterenMessages != null && ! this.jalterenMessages.isEmpty()) for (JalterenMessage jalterenMessage : this.jalterenMessages)
        jalterenMessages.add(new JalterenMessage(jalterenMessage.jalterenCode, jalterenMessage.type));

      return new XDMessages(alertCMessages, jalterenMessages);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      // Requires the exact class, so a subclass instance is never equal.
      if (o == null || XDMessages.class != o.getClass()) return false;

      XDMessages xdMessages = (XDMessages) o;

      return (alertCMessages != null ? alertCMessages.equals(xdMessages.alertCMessages) :
          xdMessages.alertCMessages == null) && (jalterenMessages != null ? jalterenMessages.equals(xdMessages.jalterenMessages) :
              xdMessages.jalterenMessages == null);

    }

    @Override
    public int hashCode() {
      int result = alertCMessages != null ? alertCMessages.hashCode() : 0;
      result = 31 * result + (jalterenMessages != null ? jalterenMessages.hashCode() : 0);
      return result;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Alert-C messages first, then the other list; the Parcel constructor reads them in that
      // order.
      ModelUtils.writeTypedList(dest, alertCMessages);
      ModelUtils.writeTypedList(dest, jalterenMessages);
    }

    public static final Parcelable.Creator<XDMessages> CREATOR = new Parcelable.Creator<XDMessages>() {
      @Override
      public XDMessages createFromParcel(Parcel source) {
        return new XDMessages(source);
      }

      @Override
      public XDMessages[] newArray(int size) {
        return new XDMessages[size];
      }
    };

    public XDMessages(Parcel in) {
      this.alertCMessages = ModelUtils.readTypedListIntoArrayList(in, AlertCMessage.CREATOR);
      this.jalterenMessages = ModelUtils.readTypedListIntoArrayList(in, JalterenMessage.CREATOR);
    }

    /**
     * One alert-C entry; eventCode is an Integer so a code missing from the JSON stays null.
     */
    public static final class AlertCMessage implements Parcelable, Cloneable {

      @SerializedName("eventCode") public Integer eventCode;

      @SerializedName("level") public String level;

      /**
       * The int argument is boxed, so objects built here never hold a null eventCode.
       */
      public AlertCMessage(int eventCode, String level) {
        this.eventCode = eventCode;
        this.level = level;
      }

      @Override
      public Object clone() throws CloneNotSupportedException {
        return new AlertCMessage(eventCode, level);
      }

      @Override
      public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AlertCMessage.class != o.getClass()) return false;

        AlertCMessage that = (AlertCMessage) o;
        return (eventCode != null ? eventCode.equals(that.eventCode) : that.eventCode == null)
            && (level != null ? level.equals(that.level) : that.level == null);

      }

      @Override
      public int hashCode() {
        // With eventCode 5 and a null level this gives 31 * 5 + 0 = 155.
        final int PRIME = 31;
        int result = eventCode != null ? eventCode.hashCode() : 0;
        result = PRIME * result + (level != null ? level.hashCode() : 0);
        return result;
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used so a null Integer survives the round trip; readValue restores it.
        dest.writeValue(eventCode);
        dest.writeString(level);
      }

      public static final Parcelable.Creator<AlertCMessage> CREATOR = new Parcelable.Creator<AlertCMessage>() {
        @Override
        public AlertCMessage createFromParcel(Parcel source) {
          return new AlertCMessage(source);
        }

        @Override
        public AlertCMessage[] newArray(int size) {
          return new AlertCMessage[size];
        }
      };

      public AlertCMessage(Parcel in) {
        // Reads with readValue to match the writeValue call in writeToParcel.
        this.eventCode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.level = in.readString();
      }
    }

    // ------------- SUB CLASS OF XDMessages

    public static final class JalterenMessage implements Parcelable, Cloneable {

      @SerializedName("jalterenCode") public int jalterenCode;

      @SerializedName("type") public String type;

      public JalterenMessage(int jalterenCode, String type) {
        this.jalterenCode = jalterenCode;
        this.type = type;
        XDMessages.JalterenMessage.Type.fromValue(type);
      }

      @Override
      public Object clone() throws CloneNotSupportedException {
        return new JalterenMessage(jalterenCode, type);
      }

      @Override
      public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || JalterenMessage.class != that.getClass()) return false;

        JalterenMessage aThat = (JalterenMessage) that;
        // Compares the code as an int and the type text exactly, including case.
        return jalterenCode == aThat.jalterenCode && (type != null ? type.equals(aThat.type) : aThat.type == null);
      }

      @Override
      public int hashCode() {
        final int PRIME = 31;
        // With code 2 and a null type this gives 62.
        return PRIME * jalterenCode + (type != null ? type.hashCode() : 0);
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jalterenCode);
        dest.writeString(type);
      }

      public static final Parcelable.Creator<JalterenMessage> CREATOR = new Parcelable.Creator<JalterenMessage>() {
        @Override
        public JalterenMessage createFromParcel(Parcel source) {
          return new JalterenMessage(source);
        }

        @Override
        public JalterenMessage[] newArray(int size) {
          return new JalterenMessage[size];
        }
      };

      public JalterenMessage(Parcel in) {
        this.jalterenCode = in.readInt();
        this.type = in.readString();
        XDMessages.JalterenMessage.Type.fromValue(type);
      }

      public enum Type {
        /**
         * Each constant carries the exact label text that fromValue matches against.
         */
        CAUSE("Cause"), EFFECT("Effect"), INFORMATION("Information");

        /**
         * Shared across all callers and filled on the first fromValue call, because Type.values()
         * builds a new array every time it is called.
         */
        public static Type[] cachedValues;

        public String label;

        Type(String label) {
          this.label = label;
        }

        /**
         * Matches labels exactly and case-sensitively: "Cause" gives CAUSE, while "cause", an
         * unknown label or null all give INFORMATION.
         */
        public static Type fromValue(String value) {
          if (cachedValues == null) cachedValues = Type.values();

          for (Type type : cachedValues) if (type.label.equals(value)) return type;

          return INFORMATION;
        }
      }
    }
  }

  public static final class XDCoordinate implements Parcelable, Cloneable {

    /**
     * Holds the point as a two-element list, longitude first and latitude second, as the
     * constructor stores them.
     */
    @SerializedName("coordinates") public List<Double> coordinates;

    public XDCoordinate(double longitude, double latitude) {
      this.coordinates = new ArrayList<Double>(2);
      this.coordinates.add(longitude);
      this.coordinates.add(latitude);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || XDCoordinate.class != o.getClass()) return false;

      XDCoordinate that = (XDCoordinate) o;

      return coordinates != null ? coordinates.equals(that.coordinates) : that.coordinates == null;

    }

    /**
     * Passes the first and second list values to GeoPoint; any list that isn't exactly two long
     * gives null. For [13.4, 52.5] this is new GeoPoint(13.4, 52.5), while a three-element list
     * gives null.
     */
    public GeoPoint getPoint() {
      return coordinates != null && coordinates.size() == 2 ?
          new GeoPoint(coordinates.get(0), coordinates.get(1)) :
          null;
    }

    @Override
    public int hashCode() {
      return coordinates != null ? coordinates.hashCode() : 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Written through ModelUtils.writeList and read back by the Parcel constructor with
      // ModelUtils.readListIntoArrayList.
      ModelUtils.writeList(dest, coordinates);
    }

    public static final Parcelable.Creator<XDCoordinate> CREATOR = new Parcelable.Creator<XDCoordinate>() {
      @Override
      public XDCoordinate createFromParcel(Parcel source) {
        return new XDCoordinate(source);
      }

      @Override
      public XDCoordinate[] newArray(int size) {
        return new XDCoordinate[size];
      }
    };

    public XDCoordinate(Parcel in) {
      this.coordinates = ModelUtils.readListIntoArrayList(in, Double.class.getClassLoader());
    }

    @Override
    public XDCoordinate clone() {
      // Rebuilds the copy from the first two values only, through the longitude-then-latitude
      // constructor.
      return new XDCoordinate(coordinates.get(0), coordinates.get(1));
    }
  }

  // ------------- SUB CLASS OF XDIncident

  public static final class XDGeometry implements Parcelable, Cloneable {

    /**
     * The JSON key is "geometry", but the value is a coordinate object that getPoint turns into a
     * GeoPoint.
     */
    @SerializedName("geometry") public XDCoordinate coordinate;

    public XDGeometry(XDCoordinate coordinate) {
      this.coordinate = coordinate;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      // Deep copy: the coordinate is cloned, so the copy shares no list with this object.
      XDCoordinate coordinate = this.coordinate.clone();

      return new XDGeometry(coordinate);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || XDGeometry.class != o.getClass()) return false;

      XDGeometry that = (XDGeometry) o;

      return coordinate != null ? coordinate.equals(that.coordinate) : that.coordinate == null;

    }

    @Override
    public int hashCode() {
      return coordinate != null ? coordinate.hashCode() : 0;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The coordinate is nested as a Parcelable; the Parcel constructor reads it back with
      // XDCoordinate's class loader.
      dest.writeParcelable(coordinate, flags);
    }

    public static final Parcelable.Creator<XDGeometry> CREATOR = new Parcelable.Creator<XDGeometry>() {
      @Override
      public XDGeometry createFromParcel(Parcel source) {
        return new XDGeometry(source);
      }

      @Override
      public XDGeometry[] newArray(int size) {
        return new XDGeometry[size];
      }
    };

    public XDGeometry(Parcel in) {
      this.coordinate = in.readParcelable(XDCoordinate.class.getClassLoader());
    }
  }

  public static final class XDDescription implements Parcelable, Cloneable {

    /**
     * XDIncident picks entries whose type is "short" or "long", ignoring case, for its description
     * getters.
     */
    @SerializedName("type") public String type;

    @SerializedName("lang") public String lang;

    @SerializedName("desc") public String desc;

    /**
     * Copy constructor; the three strings are copied by reference, which is enough because String
     * is immutable.
     */
    public XDDescription(XDDescription clone) {
      String type = clone.type;
      String lang = clone.lang;
      String desc = clone.desc;

      this.type = type;
      this.lang = lang;
      this.desc = desc;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return new XDDescription(this);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || XDDescription.class != o.getClass()) return false;

      XDDescription that = (XDDescription) o;

      return (type != null ? type.equals(that.type) : that.type == null)
          && (lang != null ? lang.equals(that.lang) : that.lang == null)
          && (desc != null ? desc.equals(that.desc) : that.desc == null);

    }

    @Override
    public int hashCode() {
      int result = type != null ? type.hashCode() : 0;
      result = 31 * result + (lang != null ? lang.hashCode() : 0);
      result = 31 * result + (desc != null ? desc.hashCode() : 0);
      return result;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // Order type, lang, desc; the Parcel constructor reads the same order.
      dest.writeString(type);
      dest.writeString(lang);
      dest.writeString(desc);
    }

    public static final Parcelable.Creator<XDDescription> CREATOR = new Parcelable.Creator<XDDescription>() {
      @Override
      public XDDescription createFromParcel(Parcel source) {
        return new XDDescription(source);
      }

      @Override
      public XDDescription[] newArray(int size) {
        return new XDDescription[size];
      }
    };

    public XDDescription(Parcel in) {
      this.type = in.readString();
      this.lang = in.readString();
      this.desc = in.readString();
    }
  }

  // ------------- SUB CLASS OF XDIncident

  public static final class XDSchedule implements Parcelable, Cloneable {

    @SerializedName("planned") public boolean planned;

    @SerializedName("advanceWarning") public boolean advanceWarning;

    @SerializedName("reoccurring") public XDRecurrence reoccurring;

    /**
     * The occurrence times are fallbacks: XDIncident uses them only when startTime or endTime is
     * null or empty.
     */
    @SerializedName("occurrenceStartTime") public String occurrenceStartTime;

    @SerializedName("occurrenceEndTime") public String occurrenceEndTime;

    /**
     * Read first by XDIncident.getStartTime, and endTime by getEndTime, ahead of the occurrence
     * values.
     */
    @SerializedName("startTime") public String startTime;

    @SerializedName("endTime") public String endTime;

    @SerializedName("descriptions") public XDScheduleDescription descriptions;

    /**
     * Gson can build instances through this constructor and fill the fields afterwards.
     */
    public XDSchedule() {}

    /**
     * Deep copy: the recurrence and the description block are rebuilt, and a null in the source
     * stays null.
     */
    public XDSchedule(XDSchedule clone) {
      this.planned = clone.planned;
      this.advanceWarning = clone.advanceWarning;
      this.reoccurring = clone.reoccurring == null ? null : new XDRecurrence(clone.reoccurring);
      this.occurrenceStartTime = clone.occurrenceStartTime;
      this.occurrenceEndTime = clone.occurrenceEndTime;
      this.startTime = clone.startTime;
      this.endTime = clone.endTime;
      this.descriptions = clone.descriptions != null ? new XDScheduleDescription(clone.descriptions) : null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return new XDSchedule(this);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || XDSchedule.class != o.getClass()) return false;

      XDSchedule that = (XDSchedule) o;

      // Compares all eight fields, with null-safe checks for the reference ones.
      return planned == that.planned
          && advanceWarning == that.advanceWarning
          && (reoccurring != null ? reoccurring.equals(that.reoccurring) : that.reoccurring == null)
          && (occurrenceStartTime != null ? occurrenceStartTime.equals(that.occurrenceStartTime) : that.occurrenceStartTime == null)
          && (occurrenceEndTime != null ? occurrenceEndTime.equals(that.occurrenceEndTime) : that.occurrenceEndTime == null)
          && (startTime != null ? startTime.equals(that.startTime) : that.startTime == null)
          && (endTime != null ? endTime.equals(that.endTime) : that.endTime == null)
          && (descriptions != null ? descriptions.equals(that.descriptions) : that.descriptions == null);

    }

    @Override
    public int hashCode() {
      int result = planned ? 1 : 0;
      result = 31 * result + (advanceWarning ? 1 : 0);
      result = 31 * result + (reoccurring != null ? reoccurring.hashCode() : 0);
      result = 31 * result + (occurrenceStartTime != null ? occurrenceStartTime.hashCode() : 0);
      result = 31 * result + (occurrenceEndTime != null ? occurrenceEndTime.hashCode() : 0);
      result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
      result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
      result = 31 * result + (descriptions != null ? descriptions.hashCode() : 0);
      return result;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Writes eight values through ModelUtils wrappers; the Parcel constructor reads them back in
     * this exact order with the matching ModelUtils readers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      ModelUtils.writeBoolean(dest, planned);
      ModelUtils.writeBoolean(dest, advanceWarning);
      ModelUtils.writeParcelable(dest, flags, reoccurring);
      ModelUtils.writeString(dest, occurrenceStartTime);
      ModelUtils.writeString(dest, occurrenceEndTime);
      ModelUtils.writeString(dest, startTime);
      ModelUtils.writeString(dest, endTime);
      ModelUtils.writeParcelable(dest, flags, descriptions);
    }

    public static final Parcelable.Creator<XDSchedule> CREATOR = new Parcelable.Creator<XDSchedule>() {
      @Override
      public XDSchedule createFromParcel(Parcel source) {
        return new XDSchedule(source);
      }

      @Override
      public XDSchedule[] newArray(int size) {
        return new XDSchedule[size];
      }
    };

    public XDSchedule(Parcel in) {
      this.planned = ModelUtils.readBoolean(in);
      this.advanceWarning = ModelUtils.readBoolean(in);
      this.reoccurring = ModelUtils.readParcelable(in, XDRecurrence.class.getClassLoader());
      this.occurrenceStartTime = ModelUtils.readString(in);
      this.occurrenceEndTime = ModelUtils.readString(in);
      this.startTime = ModelUtils.readString(in);
      this.endTime = ModelUtils.readString(in);
      this.descriptions = ModelUtils.readParcelable(in, XDScheduleDescription.class.getClassLoader());
    }

    /**
     * Recurrence fields are kept as the raw strings from the payload; no parsing happens in this
     * class.
     */
    public static class XDRecurrence implements Parcelable, Cloneable {

      @SerializedName("daysOfWeek") public String daysOfWeek;

      @SerializedName("from") public String from;

      @SerializedName("until") public String until;

      /**
       * Copy constructor used by XDSchedule's deep copy; the strings are shared because they are
       * immutable.
       */
      public XDRecurrence(XDRecurrence clone) {
        this.daysOfWeek = clone.daysOfWeek;
        this.from = clone.from;
        this.until = clone.until;
      }

      @Override
      public Object clone() throws CloneNotSupportedException {
        return new XDRecurrence(this);
      }

      /**
       * Declared final, so subclasses can't alter equality; the exact-class check also makes
       * subclass instances unequal.
       */
      @Override
      public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || XDRecurrence.class != o.getClass()) return false;

        XDRecurrence that = (XDRecurrence) o;

        return (daysOfWeek != null ? daysOfWeek.equals(that.daysOfWeek) : that.daysOfWeek == null)
            && (from != null ? from.equals(that.from) : that.from == null)
            && (until != null ? until.equals(that.until) : that.until == null);

      }

      @Override
      public final int hashCode() {
        int result = daysOfWeek != null ? daysOfWeek.hashCode() : 0;
        result = 31 * result + (from != null ? from.hashCode() : 0);
        result = 31 * result + (until != null ? until.hashCode() : 0);
        return result;
      }

      @Override
      public final int describeContents() {
        return 0;
      }

      @Override
      public final void writeToParcel(Parcel dest, int flags) {
        // Order daysOfWeek, from, until; the Parcel constructor reads the same order.
        dest.writeString(daysOfWeek);
        dest.writeString(from);
        dest.writeString(until);
      }

      public static final Parcelable.Creator<XDRecurrence> CREATOR = new Parcelable.Creator<XDRecurrence>() {
        @Override
        public XDRecurrence createFromParcel(Parcel source) {
          return new XDRecurrence(source);
        }

        @Override
        public XDRecurrence[] newArray(int size) {
          return new XDRecurrence[size];
        }
      };

      public XDRecurrence(Parcel in) {
        this.daysOfWeek = in.readString();
        this.from = in.readString();
        this.until = in.readString();
      }
    }

    /**
     * Not Cloneable, but its clone override builds the copy through the copy constructor and never
     * calls Object.clone, so no CloneNotSupportedException is thrown.
     */
    public static class XDScheduleDescription implements Parcelable {

      @SerializedName("lang") public String lang;

      @SerializedName("desc") public String desc;

      /**
       * Used by XDSchedule's copy constructor to give the copy its own description block.
       */
      public XDScheduleDescription(XDScheduleDescription clone) {
        this.lang = clone.lang;
        this.desc = clone.desc;
      }

      @Override
      public Object clone() throws CloneNotSupportedException {
        return new XDScheduleDescription(this);
      }

      @Override
      public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || XDScheduleDescription.class != o.getClass()) return false;

        XDScheduleDescription that = (XDScheduleDescription) o;

        return (lang != null ? lang.equals(that.lang) : that.lang == null)
            && (desc != null ? desc.equals(that.desc) : that.desc == null);

      }

      @Override
      public final int hashCode() {
        int result = lang != null ? lang.hashCode() : 0;
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        return result;
      }

      @Override
      public final int describeContents() {
        return 0;
      }

      @Override
      public final void writeToParcel(Parcel dest, int flags) {
        // Order lang, desc; the Parcel constructor reads the same order.
        dest.writeString(lang);
        dest.writeString(desc);
      }

      public static final Parcelable.Creator<XDScheduleDescription> CREATOR =
          new Parcelable.Creator<XDScheduleDescription>() {
            @Override
            public XDScheduleDescription createFromParcel(Parcel source) {
              return new XDScheduleDescription(source);
            }

            @Override
            public XDScheduleDescription[] newArray(int size) {
              return new XDScheduleDescription[size];
            }
          };

      public XDScheduleDescription(Parcel in) {
        this.lang = in.readString();
        this.desc = in.readString();
      }
    }
  }

  // ------------- SUB CLASS OF XDIncident

  public static final class XDLocation implements Parcelable {

    @SerializedName("countryCode") public String countryCode;

    @SerializedName("direction") public String direction;

    @SerializedName("biDirectional") public boolean biDirectional;

    /**
     * Holds Segment objects; the parcel code writes them with writeList and reads them back with
     * the Segment class loader.
     */
    @SerializedName("segments") public List<Segment> segments;

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || XDLocation.class != o.getClass()) return false;

      XDLocation that = (XDLocation) o;
      // The boolean is checked first because it is cheapest; the string and list checks follow.
      if (biDirectional != that.biDirectional) return false;
      //noinspection SimplifiableIfStatement
      if (countryCode != null ? ! countryCode.equals(that.countryCode) : that.countryCode != null) return false;
      if (direction != null ? ! direction.equals(that.direction) : that.direction != null) return false;
      // List.equals compares elements in order, so the LinkedList made by the no-arg constructor
      // and the ArrayList made by the Parcel constructor compare equal when their segments match.
      return segments != null ? segments.equals(that.segments) : that.segments == null;

    }

    @Override
    public int hashCode() {
      int result = countryCode != null ? countryCode.hashCode() : 0;
      result = 31 * result + (direction != null ? direction.hashCode() : 0);
      result = 31 * result + (biDirectional ? 1 : 0);
      result = 31 * result + (segments != null ? segments.hashCode() : 0);
      return result;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.countryCode);
      dest.writeString(this.direction);
      // The boolean travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
      dest.writeByte(biDirectional ? (byte) 1 : (byte) 0);
      // writeList writes each segment as a generic value, so readList needs Segment's class loader
      // to rebuild it.
      dest.writeList(this.segments);
    }

    public static final Parcelable.Creator<XDLocation> CREATOR = new Parcelable.Creator<XDLocation>() {
      @Override
      public XDLocation createFromParcel(Parcel source) {
        return new XDLocation(source);
      }

      @Override
      public XDLocation[] newArray(int size) {
        return new XDLocation[size];
      }
    };

    /**
     * Starts with an empty segment list rather than null, so code that iterates segments on a
     * fresh location won't hit null before data arrives.
     */
    public XDLocation() {
      this.countryCode = null;
      this.direction = null;
      this.biDirectional = false;
      this.segments = new LinkedList<Segment>();
    }

    public XDLocation(Parcel in) {
      this.countryCode = in.readString();
      this.direction = in.readString();
      this.biDirectional = in.readByte() != 0;
      // A new ArrayList is filled in place by readList, so the segment list is never null after
      // unparceling.
      this.segments = new ArrayList<Segment>();
      in.readList(this.segments, Segment.class.getClassLoader());
    }

    /**
     * One location segment kept as three raw strings; equality and hashing use all three.
     */
    public static final class Segment implements Parcelable {

      @SerializedName("type") public String type;

      @SerializedName("offset") public String offset;

      @SerializedName("code") public String code;

      @Override
      public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || XDLocation.Segment.class != o.getClass()) return false;

        Segment segment = (Segment) o;

        // Null-safe comparison of all three strings; two segments with all fields null are equal.
        return (type != null ? type.equals(segment.type) : segment.type == null)
            && (offset != null ? offset.equals(segment.offset) : segment.offset == null)
            && (code != null ? code.equals(segment.code) : segment.code == null);

      }

      @Override
      public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (offset != null ? offset.hashCode() : 0);
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
      }

      @Override
      public int describeContents() {
        return 0;
      }

      @Override
      public void writeToParcel(Parcel dest, int flags) {
        // Order type, offset, code; the Parcel constructor reads the same order.
        dest.writeString(this.type);
        dest.writeString(this.offset);
        dest.writeString(this.code);
      }

      public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel source) {
          return new Segment(source);
        }

        @Override
        public Segment[] newArray(int size) {
          return new Segment[size];
        }
      };

      /**
       * Gson can create segments through this constructor; every field stays null until the
       * payload sets it.
       */
      public Segment() {
        this.type = null;
        this.offset = null;
        this.code = null;
      }

      public Segment(Parcel in) {
        this.type = in.readString();
        this.offset = in.readString();
        this.code = in.readString();
      }
    }
  }
}
