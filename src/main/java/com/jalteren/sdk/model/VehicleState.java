/*
 * Models a vehicle sensor upload: a VehicleState holds Reports, each pairing a sensor Identity
 * with Measurements. Each Measurement carries an optional Location, an observation time and a list
 * of typed MeasurementAttribute values. Measurement is read from and written to JSON by
 * MeasurementAdapter through its @JsonAdapter annotation, while the other types use Gson's field
 * mapping. On reading, every measurement key other than location and observationTime goes to
 * MeasurementAttributeFactory, which finds the attribute class in classesByName and builds it by
 * reflection from the string value. On writing, each attribute emits its own name and value, so
 * the name constants, the map and the subclass constructors must stay in step.
 */
package com.jalteren.sdk.model;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.utils.ModelUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VehicleState {
	@SerializedName("reports")
	public final List<Report> reports;

	public VehicleState(final List<Report> reports) {
		this.reports = reports;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// Reports are compared as a list, so order matters, and a null list equals only another
		// null list.
		if (o == null || getClass() != o.getClass()) return false;
		final VehicleState that = (VehicleState) o;
		return reports != null ? reports.equals(that.reports) : that.reports == null;
	}

	@Override
	public int hashCode() {
		return reports != null ? reports.hashCode() : 0;
	}

	/**
	 * Turns a JSON key and its string value into a typed attribute. Each concrete attribute passes
	 * one of these constants to super, and classesByName maps the same constant back to its class,
	 * so the constants serve both reading and writing.
	 */
	public static final class MeasurementAttributeFactory {
		private static final String ATTR_AMBIENT_TEMPERATURE          = "ambienttemp";
		private static final String ATTR_ROAD_TEMPERATURE             = "roadtemp";
		private static final String ATTR_RAIN_INTENSITY               = "rainintensity";
		private static final String ATTR_HUMIDITY                     = "humidity";
		private static final String ATTR_LIGHT_LEVEL                  = "lightlevel";
		private static final String ATTR_ATMOSPHERIC_PRESSURE         = "pressure";
		private static final String ATTR_OZONE                        = "ozonelevel";
		private static final String ATTR_DEW_POINT                    = "dewpoint";
		private static final String ATTR_ENGINE_RPM                   = "rpm";
		private static final String ATTR_THROTTLE_POSITION            = "throttle";
		private static final String ATTR_WIPER_STATUS                 = "wiperstatus";
		private static final String ATTR_BRAKES_ACTIVE                = "breaks";
		private static final String ATTR_ANTI_BRAKING_SYSTEM_ACTIVE   = "abs";
		private static final String ATTR_ELECTRONIC_STABILITY_CONTROL = "esc";
		private static final String ATTR_TRACTION_CONTROL_ENGINE      = "tcse";
		private static final String ATTR_TRACTION_CONTROL_BRAKES      = "tcsb";
		private static final String ATTR_MAX_AIR_FLOW_RATE            = "mafs";
		private static final String ATTR_INTAKE_MANIFOLD_PRESSURE     = "imap";
		private static final String ATTR_ENGINE_COOLANT_TEMPERATURE   = "coolanttemp";
		private static final String ATTR_FUEL_LEVEL                   = "fuellevel";
		private static final String ATTR_FUEL_TANK_CAPACITY           = "fueltanksizeingallon";
		private static final String ATTR_AVERAGE_MILEAGE              = "averagempg";
		private static final String ATTR_PARKED_IN                    = "parkedIn";
		private static final String ATTR_PARKED_IN_TRACE              = "parkedInTrace";
		private static final String ATTR_PARKED_OUT                   = "parkedOut";


		/**
		 * Built once in the static initializer, with one entry for each of the 25 concrete
		 * attribute classes; a key with no entry makes fromName return null.
		 */
		public static final Map<String, Class<?>> classesByName;
		static {
			Map<String, Class<?>> temp = new HashMap<String, Class<?>>();

			// temperatures
			temp.put(ATTR_AMBIENT_TEMPERATURE, AmbientTemperature.class);
			temp.put(ATTR_ROAD_TEMPERATURE, RoadTemperature.class);
			temp.put(ATTR_DEW_POINT, DewPointTemperature.class);
			temp.put(ATTR_ENGINE_COOLANT_TEMPERATURE, CoolantTemperature.class);

			// atmospheric
			temp.put(ATTR_RAIN_INTENSITY, RainIntensity.class);
			temp.put(ATTR_HUMIDITY, Humidity.class);
			temp.put(ATTR_LIGHT_LEVEL, LightLevel.class);
			temp.put(ATTR_ATMOSPHERIC_PRESSURE, AtmosphericPressure.class);
			temp.put(ATTR_OZONE, OzoneLevel.class);

			// on board vehicle
			temp.put(ATTR_ENGINE_RPM, Rpm.class);
			temp.put(ATTR_THROTTLE_POSITION, Throttle.class);
			temp.put(ATTR_WIPER_STATUS, Wipers.class);

			temp.put(ATTR_BRAKES_ACTIVE, Brakes.class);
			temp.put(ATTR_ANTI_BRAKING_SYSTEM_ACTIVE, Abs.class);
			temp.put(ATTR_ELECTRONIC_STABILITY_CONTROL, Esc.class);
			temp.put(ATTR_TRACTION_CONTROL_ENGINE, TractionControlEngine.class);
			temp.put(ATTR_TRACTION_CONTROL_BRAKES, TractionControlBrakes.class);

			temp.put(ATTR_MAX_AIR_FLOW_RATE, MaxAirFlowRate.class);
			temp.put(ATTR_INTAKE_MANIFOLD_PRESSURE, IntakeManifoldPressure.class);

			temp.put(ATTR_FUEL_LEVEL, FuelLevel.class);
			temp.put(ATTR_FUEL_TANK_CAPACITY, FuelTankCapacity.class);
			temp.put(ATTR_AVERAGE_MILEAGE, AverageMileage.class);

			temp.put(ATTR_PARKED_IN, ParkedIn.class);
			temp.put(ATTR_PARKED_IN_TRACE, ParkedInTrace.class);
			temp.put(ATTR_PARKED_OUT, ParkedOut.class);

			classesByName = temp;
		}

		/**
		 * Returns null when the name is unknown or its class is neither an IntegerAttribute nor an
		 * BooleanAttribute. Exceptions from reflection or from the constructor are thrown to the
		 * caller; MeasurementAdapter.read swallows them, so a bad value drops only that one
		 * attribute.
		 */
		public static MeasurementAttribute<?> fromName(final String name, final String value) throws Exception {
			Constructor<?> ctor = null;
			Object[] params = null;
			final Class<?> clazz = classesByName.get(name);
			if (clazz == null) {
				return null;
			}

			// Integer classes are looked up by their declared constructor taking a primitive int,
			// which getDeclaredConstructor finds whatever its access; setAccessible allows calling
			// it.
			if (IntegerAttribute.class.isAssignableFrom(clazz)) {
				ctor = clazz.getDeclaredConstructor(Integer.TYPE);
				ctor.setAccessible(true);
				params = new Object[] { ValueConverter.tryParseInt(value) };
			} else if (BooleanAttribute.class.isAssignableFrom(clazz)) {
				// Booleans arrive as integers: only a result of 1 gives true. Any other result,
				// including the fallback 0 passed to the converter, gives false, so "0" and "2"
				// both give false. This lookup uses getConstructor, so the boolean constructor
				// must be public.
				final int intValue = ValueConverter.tryParseInt(value, 0);
				ctor = clazz.getConstructor(Boolean.TYPE);
				params = new Object[] { intValue == 1 };
			}

			if (ctor == null) {
				return null;
			}

			return (MeasurementAttribute<?>) ctor.newInstance(params);
		}
	}

	/**
	 * Gson adapter for Measurement: location and observationTime are fixed keys, and every other
	 * key of the object is treated as an attribute name.
	 */
	public static final class MeasurementAdapter extends TypeAdapter<Measurement> {

		public static final String ATTR_OBSERVATION_TIME = "observationTime";
		public static final String ATTR_LOCATION = "location";
		public static final String ATTR_COORDINATES = "coordinates";
		public static final String ATTR_HEADING = "heading";
		public static final String ATTR_SPEED = "speed";
		public static final String ATTR_SPEED_METRIC = "speedmetric";

		@Override
		public Measurement read(final JsonReader in) throws IOException {
			// A JSON null must be consumed with nextNull before returning, or the reader would
			// stay on that token.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return null;
			}

			List<MeasurementAttribute> attributes = new ArrayList<MeasurementAttribute>();
			MeasurementAttribute attribute;
			Date observationTime = null;
			Location location = null;

			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				// A repeated location or observationTime key overwrites the earlier value, while
				// each repeated attribute key adds another attribute.
				switch (name) {
					case ATTR_LOCATION:
						location = readLocationInformation(in);
						break;
					case ATTR_OBSERVATION_TIME:
						// Cleared first so that an unparseable time gives null rather than the
						// value of an earlier duplicate key; the ParseException is swallowed.
						observationTime = null;
						try {
							observationTime = ModelUtils.getDateFromString(in.nextString());
						} catch (ParseException ignored) { }
						break;
					default:
						// The value is read before the lookup, so the reader moves past it even
						// when the attribute is unknown or fails to build. JsonReader.nextString
						// also accepts a numeric token and returns its text.
						final String value = in.nextString();
						try {
							attribute = MeasurementAttributeFactory.fromName(name, value);
							if (attribute == null) {
								// Inside the switch, continue goes on to the next key of the while
								// loop, which has the same effect as the break below.
								continue;
							}

							attributes.add(attribute);
						} catch (Exception ignored) { }
						break;
				}
			}
			in.endObject();

			// Attributes keep the order of their keys in the JSON object.
			return new Measurement(location, observationTime, attributes.toArray(new MeasurementAttribute[attributes.size()]));
		}

		@Override
		public void write(final JsonWriter out, final Measurement value) throws IOException {
			if (value == null) {
				out.nullValue();
				return;
			}

			out.beginObject();

			if (value.location != null) {
				out.name(ATTR_LOCATION);
				writeLocationInformation(out, value.location);
			}

			// The observation time key is written even when there is no location. Attributes
			// follow in list order, each writing its own name and value, and null entries are
			// skipped.
			out.name(ATTR_OBSERVATION_TIME);
			out.value(ModelUtils.getStringFromDateUtc(value.observationTime, true));

			for (MeasurementAttribute attribute:value.attributes) {
				if (attribute == null)
					continue;

				out.name(attribute.name);
				attribute.writeValue(out);
			}

			out.endObject();
		}

		/**
		 * Parses the nested location object into an Android Location with provider "sdk".
		 * Coordinates are a two-element array read as latitude then longitude, matching
		 * writeLocationInformation. speedmetric is consumed and ignored, so speed is stored as
		 * given, with no unit conversion.
		 */
		private Location readLocationInformation(final JsonReader in) throws IOException {
			Location location = new Location("sdk");

			in.beginObject();
			while (in.hasNext()) {
				String name = in.nextName();
				switch (name) {
					case ATTR_HEADING:
						location.setBearing((float) in.nextDouble());
						break;
					case ATTR_COORDINATES:
						in.beginArray();
						location.setLatitude(in.nextDouble()); // latitude
						location.setLongitude(in.nextDouble()); // longitude
						in.endArray();
					break;
					case ATTR_SPEED:
						location.setSpeed((float) in.nextDouble());
						break;
					case ATTR_SPEED_METRIC:
						in.nextString();
				}
			}
			in.endObject();

			return location;
		}

		/**
		 * Always writes the coordinates, the heading taken from the bearing, and the speed,
		 * labelled as meters per second, which is the unit of Location.getSpeed.
		 */
		private void writeLocationInformation(JsonWriter out, Location location) throws IOException {
			out.beginObject();

			out.name(ATTR_COORDINATES);
			out.beginArray(); // [
			out.value(location.getLatitude()).value(location.getLongitude());
			out.endArray(); // ]

			out.name(ATTR_HEADING).value(location.getBearing());
			out.name(ATTR_SPEED).value(location.getSpeed());
			out.name(ATTR_SPEED_METRIC).value("MetersPerSecond");

			out.endObject();
		}
	}

	/**
	 * Gson sends every Measurement through MeasurementAdapter, both when reading and when writing.
	 */
	@JsonAdapter(MeasurementAdapter.class)
	public static final class Measurement {
		public final Location location;
		public final Date observationTime;
		public final List<MeasurementAttribute> attributes;

		public Measurement(final Location location, final Date observationTime, final MeasurementAttribute... attributes) {
			this.location = location;
			this.observationTime = observationTime;
			// A null varargs array gives an empty ArrayList. Otherwise Arrays.asList wraps the
			// given array without copying, so the list is fixed-size (add and remove throw
			// UnsupportedOperationException) and later writes to the array show through.
			this.attributes = attributes == null ? new ArrayList<MeasurementAttribute>() : Arrays.asList(attributes);
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Measurement that = (Measurement) o;
			// The Location is compared only by latitude, longitude, speed and bearing, the fields
			// the adapter writes; time, accuracy and provider are ignored. Attributes are compared
			// as a list, so their order matters.
			return ((location != null)
					? that.location != null
						&& Double.compare(location.getLatitude(), that.location.getLatitude()) == 0
						&& Double.compare(location.getLongitude(), that.location.getLongitude()) == 0
						&& Float.compare(location.getSpeed(), that.location.getSpeed()) == 0
						&& Float.compare(location.getBearing(), that.location.getBearing()) == 0
					 : that.location == null)
						&& attributes.equals(that.attributes)
						&& (observationTime != null ? observationTime.equals(that.observationTime) : that.observationTime == null);
		}

		@Override
		public int hashCode() {
			int result;
			// Combines the observation time, the attribute list and, when a location is present,
			// its coordinate, speed and bearing bits using the usual 31 multiplier; a zero speed
			// or bearing adds 0.
			result = observationTime != null ? observationTime.hashCode() : 0;
			result = 31 * result + attributes.hashCode();
			if (location != null) {
				long temp = Double.doubleToLongBits(location.getLatitude());
				result = 31 * result + (int) (temp ^ (temp >>> 32));
				temp = Double.doubleToLongBits(location.getLongitude());
				result = 31 * result + (int) (temp ^ (temp >>> 32));
				temp = Double.doubleToLongBits(location.getLongitude());
				result = 31 * result + (int) (temp ^ (temp >>> 32));
				result = 31 * result + (location.getSpeed() != 0.0f ? Float.floatToIntBits(location.getSpeed()) : 0);
				result = 31 * result + (location.getBearing() != 0.0f ? Float.floatToIntBits(location.getBearing()) : 0);
			}
			return result;
		}
	}

	public static final class Report {
		@SerializedName("identity")
		public Identity identity;

		@SerializedName("measurements")
		public List<Measurement> measurements;

		/**
		 * Only the identity is set; measurements stays null until assigned, and equals and
		 * hashCode match a null list only with another null list.
		 */
		public Report(final String sensorId) {
			identity = new Identity(sensorId);
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Report report = (Report) o;
			// Requires a non-null identity, which the constructor provides.
			if (!identity.equals(report.identity)) return false;
			return measurements != null ? measurements.equals(report.measurements) : report.measurements == null;
		}

		@Override
		public int hashCode() {
			int result = identity.hashCode();
			result = 31 * result + (measurements != null ? measurements.hashCode() : 0);
			return result;
		}
	}

	public static final class Identity {
		@SerializedName("sensorId")
		public final String sensorId;

		public Identity(final String sensorId) {
			this.sensorId = sensorId;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Identity identity = (Identity) o;
			// Requires a non-null sensorId. The constructor stores whatever it is given, so a null
			// id makes equals and hashCode throw NullPointerException.
			return sensorId.equals(identity.sensorId);
		}

		@Override
		public int hashCode() {
			return sensorId.hashCode();
		}
	}

	/**
	 * Base for typed sensor values: name is the JSON key and value the payload. The adapter writes
	 * the name, then each subclass's writeValue decides how the value is encoded.
	 */
	public static abstract class MeasurementAttribute<TValue> {
		public String name;
		public TValue value;

		public MeasurementAttribute(final String name, final TValue value) {
			// Rejects a null or empty name with a JalterenException carrying the field name and
			// code 1003.
			if (TextUtils.isEmpty(name)) {
				throw new JalterenException("name", 1003);
			}

			this.name = name;
			this.value = value;
		}

		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			// Comparing exact classes makes two different attribute classes unequal even with the
			// same name and value. value must be non-null here and in hashCode.
			if (o == null || getClass() != o.getClass()) return false;
			final MeasurementAttribute<?> that = (MeasurementAttribute<?>) o;
			if (!name.equals(that.name)) return false;
			return value.equals(that.value);
		}

		@Override
		public int hashCode() {
			int result = name.hashCode();
			result = 31 * result + value.hashCode();
			return result;
		}

		public abstract void writeValue(final JsonWriter out) throws IOException;
	}

	public static abstract class BooleanAttribute extends MeasurementAttribute<Boolean> {

		public BooleanAttribute(final String name, final Boolean value) {
			super(name, value);
		}

		@Override
		public void writeValue(final JsonWriter out) throws IOException {
			// Written as the number 1 or 0 rather than a JSON boolean; the factory reads it back
			// by testing for 1, so true round-trips as 1 and false as 0.
			out.value(value ? 1L : 0L);
		}
	}

	public static abstract class IntegerAttribute extends MeasurementAttribute<Integer> {
		public IntegerAttribute(final String name, final Integer value) {
			super(name, value);
		}

		@Override
		public void writeValue(final JsonWriter out) throws IOException {
			out.value(value);
		}
	}

	/**
	 * Adds no behaviour of its own; it groups the four temperature attributes under one type.
	 */
	public static abstract class TemperatureAttribute extends IntegerAttribute {
		/**
		 * Do not use directly
		 */
		public TemperatureAttribute(final String name, final Integer value) {
			super(name, value);
		}
	}

	/**
	 * Each concrete integer attribute passes its wire-name constant to super and takes a primitive
	 * int, the parameter type that MeasurementAttributeFactory.fromName looks up.
	 */
	public static final class AmbientTemperature       extends TemperatureAttribute { public AmbientTemperature(final int value) { super(MeasurementAttributeFactory.ATTR_AMBIENT_TEMPERATURE, value); } }
	public static final class RoadTemperature         extends TemperatureAttribute { public RoadTemperature(final int value) { super(MeasurementAttributeFactory.ATTR_ROAD_TEMPERATURE, value); } }
	public static final class DewPointTemperature     extends TemperatureAttribute { public DewPointTemperature(final int value) { super(MeasurementAttributeFactory.ATTR_DEW_POINT, value); } }
	public static final class CoolantTemperature      extends TemperatureAttribute { public CoolantTemperature(final int value) { super(MeasurementAttributeFactory.ATTR_ENGINE_COOLANT_TEMPERATURE, value); } }

	public static final class RainIntensity           extends IntegerAttribute     { public RainIntensity(final int value) { super(MeasurementAttributeFactory.ATTR_RAIN_INTENSITY, value); } }
	public static final class Humidity                extends IntegerAttribute     { public Humidity(final int value) { super(MeasurementAttributeFactory.ATTR_HUMIDITY, value); } }
	public static final class LightLevel              extends IntegerAttribute     { public LightLevel(final int value) { super(MeasurementAttributeFactory.ATTR_LIGHT_LEVEL, value); } }
	public static final class AtmosphericPressure     extends IntegerAttribute     { public AtmosphericPressure(final int value) { super(MeasurementAttributeFactory.ATTR_ATMOSPHERIC_PRESSURE, value); } }
	public static final class OzoneLevel              extends IntegerAttribute     { public OzoneLevel(final int value) { super(MeasurementAttributeFactory.ATTR_OZONE, value); } }

	public static final class Rpm                     extends IntegerAttribute     { public Rpm(final int value) { super(MeasurementAttributeFactory.ATTR_ENGINE_RPM, value); } }
	public static final class Throttle                extends IntegerAttribute     { public Throttle(final int value) { super(MeasurementAttributeFactory.ATTR_THROTTLE_POSITION, value); } }
	public static final class Wipers                  extends IntegerAttribute     { public Wipers(final int value) { super(MeasurementAttributeFactory.ATTR_WIPER_STATUS, value); } }

	/**
	 * Boolean attributes need a public constructor taking a primitive boolean, because the factory
	 * looks it up with getConstructor.
	 */
	public static final class Brakes                  extends BooleanAttribute     { public Brakes(final boolean value) { super(MeasurementAttributeFactory.ATTR_BRAKES_ACTIVE, value); } }
	public static final class Abs                     extends BooleanAttribute     { public Abs(final boolean value) { super(MeasurementAttributeFactory.ATTR_ANTI_BRAKING_SYSTEM_ACTIVE, value); } }
	public static final class Esc                     extends BooleanAttribute     { public Esc(final boolean value) { super(MeasurementAttributeFactory.ATTR_ELECTRONIC_STABILITY_CONTROL, value); } }
	public static final class TractionControlEngine   extends BooleanAttribute     { public TractionControlEngine(final boolean value) { super(MeasurementAttributeFactory.ATTR_TRACTION_CONTROL_ENGINE, value); } }
	public static final class TractionControlBrakes   extends BooleanAttribute     { public TractionControlBrakes(final boolean value) { super(MeasurementAttributeFactory.ATTR_TRACTION_CONTROL_BRAKES, value); } }

	public static final class MaxAirFlowRate          extends IntegerAttribute     { public MaxAirFlowRate(final int value) { super(MeasurementAttributeFactory.ATTR_MAX_AIR_FLOW_RATE, value); } }
	public static final class IntakeManifoldPressure  extends IntegerAttribute     { public IntakeManifoldPressure(final int value) { super(MeasurementAttributeFactory.ATTR_INTAKE_MANIFOLD_PRESSURE, value); } }

	public static final class FuelLevel               extends IntegerAttribute     { public FuelLevel(final int value) { super(MeasurementAttributeFactory.ATTR_FUEL_LEVEL, value); } }
	public static final class FuelTankCapacity        extends IntegerAttribute     { public FuelTankCapacity(final int value) { super(MeasurementAttributeFactory.ATTR_FUEL_TANK_CAPACITY, value); } }
	public static final class AverageMileage          extends IntegerAttribute     { public AverageMileage(final int value) { super(MeasurementAttributeFactory.ATTR_AVERAGE_MILEAGE, value); } }

	// The int value is ignored; these attributes always carry 1
	public static final class ParkedIn                extends IntegerAttribute     { public ParkedIn() { super(MeasurementAttributeFactory.ATTR_PARKED_IN, 1); } public ParkedIn(final int value) { super(MeasurementAttributeFactory.ATTR_PARKED_IN, 1); } }
	/**
	 * Besides the no-argument constructor, each of these has an int constructor, the signature the
	 * factory looks up for IntegerAttribute classes, so reading the key from JSON builds the
	 * attribute whatever number it carries.
	 */
	public static final class ParkedInTrace           extends IntegerAttribute     { public ParkedInTrace() { super(MeasurementAttributeFactory.ATTR_PARKED_IN_TRACE, 1); } public ParkedInTrace(final int value) { super(MeasurementAttributeFactory.ATTR_PARKED_IN_TRACE, 1); } }
	public static final class ParkedOut               extends IntegerAttribute     { public ParkedOut() { super(MeasurementAttributeFactory.ATTR_PARKED_OUT, 1); } public ParkedOut(final int value) { super(MeasurementAttributeFactory.ATTR_PARKED_OUT, 1); } }
}
