/*
 * Wraps one StatsData record as a data stream item and turns its key-value map into two outputs: a
 * flat JSON payload through addFields, and an Android Parcel through writeToParcel, which the
 * Parcel constructor (reached through CREATOR) reads back. extractCellIdentity is shared by both:
 * the four cell-identity keys are written only when all of them are present. The parcel layout is
 * purely positional, so writeToParcel and the Parcel constructor must keep the same fields in the
 * same order with the same primitive types.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.radio.RadioType;
import com.jalteren.sdk.telemetry.StatsData;
import com.jalteren.sdk.stats.StatsKey;
import com.jalteren.sdk.stats.ValueConverter;
import com.jalteren.sdk.utils.Tuples;

import com.jalteren.sdk.utils.ModelUtils;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StatsDataStreamItem extends DataStreamItem<StatsData> {

    /**
     * Passes the fixed kind value 1 to the base class with the record.
     */
    public StatsDataStreamItem(StatsData data) {
        super(1, data);
    }

    /**
     * Returns all four of mcc, mnc, cid and lac, or null if any one is missing, so callers never
     * emit a partial cell identity. A value stored under one of these keys that is not an Integer
     * throws ClassCastException here.
     */
    public final Tuples.Quadruple<Integer, Integer, Integer, Integer> extractCellIdentity(Map<String, Object> stats) {
        Integer mcc = (Integer)stats.get("mcc");
        Integer mnc = (Integer)stats.get("mnc");
        Integer cid = (Integer)stats.get("cid");
        Integer lac = (Integer)stats.get("lac");

        if (mcc == null || mnc == null || cid == null || lac == null) {
            return null;
        }

        return new Tuples.Quadruple<Integer, Integer, Integer, Integer>(
                mcc,
                mnc,
                cid,
                lac);
    }

    /**
     * Fills the payload with every known key, converted where needed, and substitutes a default
     * for each absent key.
     */
    @Override
    public void addFields(JsonObject payload) {
        // Collect the known attributes, converted where the key has a converter
        HashMap<String, Object> stats = new HashMap<>();
        // Only keys listed in StatsData.KEYS reach the payload; any other entries in the values
        // map are ignored.
        for (StatsKey key : StatsData.KEYS) {
            // A null key yields a null value and is skipped, so key.name at the put below is only
            // read for non-null keys.
            Object value = key != null ? this.data.values.get(key.name) : null;
            if (value != null) {
                ValueConverter converter = key.converter;
                // A converter may return null, in which case the key is dropped from stats and the
                // default written below is used instead.
                if (converter != null) {
                    value = converter.convert(value);
                }
            }
            if (value != null) {
                stats.put(key.name, value);
            }
        }

        // Absent keys become "" for strings, -1 for numbers and false for rm. Each cast requires
        // the stored value to have exactly that boxed type; for example a Float under "lat" would
        // throw ClassCastException rather than widen to Double.
        payload.addProperty("tg", (String)(stats.get("tg") == null ? "" : stats.get("tg")));
        payload.addProperty("lat", (Double)(stats.get("lat") == null ? -1.0 : stats.get("lat")));
        payload.addProperty("lon", (Double)(stats.get("lon") == null ? -1.0 : stats.get("lon")));
        payload.addProperty("ha", (Integer)(stats.get("ha") == null ? -1 : stats.get("ha")));
        payload.addProperty("alt", (Double)(stats.get("alt") == null ? -1.0 : stats.get("alt")));
        payload.addProperty("sp", (Float)(stats.get("sp") == null ? -1.0F : stats.get("sp")));
        payload.addProperty("ber", (Float)(stats.get("ber") == null ? -1.0F : stats.get("ber")));

        // These keys go through String.valueOf, so any stored type is accepted and sent as text;
        // for example an Integer 310 becomes "310".
        payload.addProperty("cr", stats.get("cr") == null ? "" : String.valueOf(stats.get("cr")));
        payload.addProperty("nns", stats.get("nns") == null ? "" : String.valueOf(stats.get("nns")));
        payload.addProperty("nnsc", stats.get("nnsc") == null ? "" : String.valueOf(stats.get("nnsc")));
        payload.addProperty("ncr", stats.get("ncr") == null ? "" : String.valueOf(stats.get("ncr")));
        payload.addProperty("ncrc", stats.get("ncrc") == null ? "" : String.valueOf(stats.get("ncrc")));
        payload.addProperty("nt", (String)(stats.get("nt") == null ? "" : stats.get("nt")));
        payload.addProperty("dcp", (Integer)(stats.get("dcp") == null ? -1 : stats.get("dcp")));
        payload.addProperty("tz", (String)(stats.get("tz") == null ? "" : stats.get("tz")));
        payload.addProperty("dws", (Integer)(stats.get("dws") == null ? -1 : stats.get("dws")));
        payload.addProperty("ups", (Integer)(stats.get("ups") == null ? -1 : stats.get("ups")));

        payload.addProperty("tc", (String)(stats.get("tc") == null ? "" : stats.get("tc")));
        payload.addProperty("ns", (String)(stats.get("ns") == null ? "" : stats.get("ns")));
        payload.addProperty("ps", (Integer)(stats.get("ps") == null ? -1 : stats.get("ps")));
        payload.addProperty("rm", (Boolean)(stats.get("rm") == null ? false : stats.get("rm")));
        payload.addProperty("asu", (Integer)(stats.get("asu") == null ? -1 : stats.get("asu")));
        payload.addProperty("ss", (Integer)(stats.get("ss") == null ? -1 : stats.get("ss")));

        // Unlike the other keys, the cell identity gets no -1 defaults: if any of the four is
        // missing, none of mcc, mnc, cid or lac appears in the payload.
        Tuples.Quadruple<Integer, Integer, Integer, Integer> cellIdentity = extractCellIdentity(stats);
        if (cellIdentity != null) {
            payload.addProperty("mcc", (Number) cellIdentity.item1);
            payload.addProperty("mnc", (Number) cellIdentity.item2);
            payload.addProperty("cid", (Number) cellIdentity.item3);
            payload.addProperty("lac", (Number) cellIdentity.item4);
        }
        payload.addProperty("lvl", (Integer)(stats.get("lvl") == null ? -1 : stats.get("lvl")));
        payload.addProperty("dbm", (Integer)(stats.get("dbm") == null ? -1 : stats.get("dbm")));
        payload.addProperty("cqi", (Integer)(stats.get("cqi") == null ? -1 : stats.get("cqi")));
        payload.addProperty("rssnr", (Integer)(stats.get("rssnr") == null ? -1 : stats.get("rssnr")));
        payload.addProperty("rsrq", (Integer)(stats.get("rsrq") == null ? -1 : stats.get("rsrq")));
        payload.addProperty("rsrp", (Integer)(stats.get("rsrp") == null ? -1 : stats.get("rsrp")));
        payload.addProperty("efcn", (Integer)(stats.get("efcn") == null ? -1 : stats.get("efcn")));
        payload.addProperty("lta", (Integer)(stats.get("lta") == null ? -1 : stats.get("lta")));
        payload.addProperty("pci", (Integer)(stats.get("pci") == null ? -1 : stats.get("pci")));
        payload.addProperty("act", (Integer)(stats.get("act") == null ? -1 : stats.get("act")));
        payload.addProperty("stl", (Integer)(stats.get("stl") == null ? -1 : stats.get("stl")));
        payload.addProperty("la", (Long)(stats.get("la") == null ? -1L : stats.get("la")));
        payload.addProperty("va", (Integer)(stats.get("va") == null ? -1 : stats.get("va")));
    }

    /**
     * Writes the radio kind, the timestamp and then every stat in a fixed order that the Parcel
     * constructor reads back one for one.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes its fields first, matching super(source) running first in the
        // reading constructor.
        super.writeToParcel(dest, flags);
        // Stores the enum position, which the reader turns back into a Kind by indexing values(),
        // so both sides need the same Kind declaration order.
        dest.writeInt(this.data.radioType.kind.ordinal());
        dest.writeLong(this.data.date.getTime());

        // A read-only view, so the writes below cannot change the record's values.
        Map<String, Object> stats = Collections.unmodifiableMap(this.data.values);
        ModelUtils.writeString(dest, (String)stats.get("cr"));
        ModelUtils.writeString(dest, (String)stats.get("nns"));
        ModelUtils.writeString(dest, (String)stats.get("nnsc"));
        ModelUtils.writeString(dest, (String)stats.get("tc"));
        ModelUtils.writeInteger(dest, (Integer)stats.get("ps"));
        ModelUtils.writeString(dest, (String) stats.get("tz"));

        // Plain writeDouble, writeFloat, writeInt and writeLong unbox directly, so from here on
        // each key must be present with exactly the cast type; a missing key throws
        // NullPointerException. Only the ModelUtils helpers are given possibly null values.
        dest.writeDouble((Double)stats.get("lat"));
        dest.writeDouble((Double)stats.get("lon"));
        dest.writeFloat((Float)stats.get("ha"));
        dest.writeDouble((Double)stats.get("alt"));
        dest.writeFloat((Float)stats.get("sp"));
        dest.writeFloat((Float)stats.get("ber"));
        ModelUtils.writeString(dest, (String)stats.get("ncr"));
        ModelUtils.writeString(dest, (String)stats.get("ncrc"));
        ModelUtils.writeString(dest, (String)stats.get("ns"));
        ModelUtils.writeString(dest, (String)stats.get("nt"));
        dest.writeInt((Integer)stats.get("dcp"));
        dest.writeInt((Integer)stats.get("ss"));
        dest.writeInt((Integer)stats.get("asu"));
        ModelUtils.writeBoolean(dest, (Boolean)stats.get("rm"));

        // One boolean flag goes first, and the four cell ints follow only when it is true; the
        // reader checks the same flag before reading them.
        boolean hasCellIdentity = extractCellIdentity(stats) != null;
        ModelUtils.writeBoolean(dest, hasCellIdentity);
        if (hasCellIdentity) {
            dest.writeInt((Integer)stats.get("mcc"));
            dest.writeInt((Integer)stats.get("mnc"));
            dest.writeInt((Integer)stats.get("cid"));
            dest.writeInt((Integer)stats.get("lac"));
        }
        // From here the order (lvl through stl, then la, then va) must match the reading
        // constructor exactly, because the parcel stores no key names.
        dest.writeInt((Integer)stats.get("lvl"));
        dest.writeInt((Integer)stats.get("dbm"));
        dest.writeInt((Integer)stats.get("cqi"));
        dest.writeInt((Integer)stats.get("rssnr"));
        dest.writeInt((Integer)stats.get("rsrq"));
        dest.writeInt((Integer)stats.get("rsrp"));
        dest.writeInt((Integer)stats.get("efcn"));
        dest.writeInt((Integer)stats.get("lta"));
        dest.writeInt((Integer)stats.get("pci"));
        // dws and ups sit here in the parcel, after pci, although the JSON payload writes them
        // earlier; the reader follows this parcel order.
        dest.writeInt((Integer)stats.get("dws"));
        dest.writeInt((Integer)stats.get("ups"));
        dest.writeInt((Integer)stats.get("act"));
        dest.writeInt((Integer)stats.get("stl"));
        dest.writeLong((Long)stats.get("la"));
        dest.writeFloat((Float)stats.get("va"));
    }

    /**
     * Android uses this static CREATOR to rebuild items from a Parcel; it delegates to the Parcel
     * constructor and makes arrays of the requested size.
     */
    public static final Parcelable.Creator<StatsDataStreamItem> CREATOR = new Parcelable.Creator<StatsDataStreamItem>() {
        @Override
        public StatsDataStreamItem createFromParcel(Parcel source) {
            return new StatsDataStreamItem(source);
        }

        @Override
        public StatsDataStreamItem[] newArray(int size) {
            return new StatsDataStreamItem[size];
        }
    };

    /**
     * Mirrors writeToParcel read for read; each value is put back under the same key, so a written
     * record comes back with the same key set, cell keys included only when they were written.
     */
    public StatsDataStreamItem(Parcel source) {
        super(source);
        // An ordinal outside the range of Kind.values() throws ArrayIndexOutOfBoundsException.
        RadioType.Kind type = RadioType.Kind.values()[source.readInt()];
        // Builds a new StatsData from the radio kind and the millisecond timestamp; the puts below
        // then refill its values map.
        this.data = new StatsData(new RadioType(type), new Date(source.readLong()));

        ((StatsData)this.data).values.put("cr", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("nns", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("nnsc", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("tc", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("ps", ModelUtils.readInteger(source));
        ((StatsData)this.data).values.put("tz", ModelUtils.readString(source));

        ((StatsData)this.data).values.put("lat", source.readDouble());
        ((StatsData)this.data).values.put("lon", source.readDouble());
        ((StatsData)this.data).values.put("ha", source.readFloat());
        ((StatsData)this.data).values.put("alt", source.readDouble());
        ((StatsData)this.data).values.put("sp", source.readFloat());
        ((StatsData)this.data).values.put("ber", source.readFloat());
        ((StatsData)this.data).values.put("ncr", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("ncrc", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("ns", ModelUtils.readString(source));
        ((StatsData)this.data).values.put("nt", ModelUtils.readString(source));

        ((StatsData)this.data).values.put("dcp", source.readInt());
        ((StatsData)this.data).values.put("ss", source.readInt());
        ((StatsData)this.data).values.put("asu", source.readInt());
        ((StatsData)this.data).values.put("rm", ModelUtils.readBoolean(source));

        // Reads the flag written by writeToParcel; when it is false the four cell keys stay
        // absent, which later makes extractCellIdentity return null again.
        if (ModelUtils.readBoolean(source)) {
            ((StatsData)this.data).values.put("mcc", source.readInt());
            ((StatsData)this.data).values.put("mnc", source.readInt());
            ((StatsData)this.data).values.put("cid", source.readInt());
            ((StatsData)this.data).values.put("lac", source.readInt());
        }
        ((StatsData)this.data).values.put("lvl", source.readInt());
        ((StatsData)this.data).values.put("dbm", source.readInt());
        ((StatsData)this.data).values.put("cqi", source.readInt());
        ((StatsData)this.data).values.put("rssnr", source.readInt());
        ((StatsData)this.data).values.put("rsrq", source.readInt());
        ((StatsData)this.data).values.put("rsrp", source.readInt());
        ((StatsData)this.data).values.put("efcn", source.readInt());
        ((StatsData)this.data).values.put("lta", source.readInt());
        ((StatsData)this.data).values.put("pci", source.readInt());
        ((StatsData)this.data).values.put("dws", source.readInt());
        ((StatsData)this.data).values.put("ups", source.readInt());
        ((StatsData)this.data).values.put("act", source.readInt());
        ((StatsData)this.data).values.put("stl", source.readInt());
        ((StatsData)this.data).values.put("la", source.readLong());
        ((StatsData)this.data).values.put("va", source.readFloat());
    }
}
