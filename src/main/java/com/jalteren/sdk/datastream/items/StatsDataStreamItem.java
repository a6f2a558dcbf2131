package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.radio.RadioType;
import com.jalteren.sdk.stats.StatsData;
import com.jalteren.sdk.stats.StatsKey;
import com.jalteren.sdk.stats.ValueConverter;
import com.jalteren.sdk.utils.Tuples;

import g.i.a.b.g.n.u.a;
import g.i.d.s;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps one StatsData snapshot for the data stream, with flat encodings for both the stream
 * payload and a Parcel.
 */
public class StatsDataStreamItem extends DataStreamItem<StatsData> {

    public StatsDataStreamItem(StatsData data) {
        super(1, data);
    }

    /**
     * Yields the cell identity only when all four of mcc, mnc, cid and lac are present, so callers
     * get all of them or none. Each value must be an Integer; another type throws
     * ClassCastException.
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
     * Writes every known stat into the payload under its key name, whether or not a value was
     * recorded.
     */
    @Override
    public void addFields(s payload) {
        // Collect the known attributes, converted where the key has a converter
        HashMap<String, Object> stats = new HashMap<>();
        // Null keys, absent values and values the converter turns into null are all left out, so
        // the lookups below see null and fall back to their fill values.
        for (StatsKey key : StatsData.KEYS) {
            Object value = key != null ? this.data.attributes.get(key.name) : null;
            if (value != null) {
                ValueConverter converter = key.converter;
                if (converter != null) {
                    value = converter.convert(value);
                }
            }
            if (value != null) {
                stats.put(key.name, value);
            }
        }

        // Missing values get a fixed fill: "" for text, -1 for numbers and false for rm, so every
        // key except the cell identity is always written. The casts require the stored type to
        // match; a different type throws ClassCastException.
        payload.a("tg", payload.a((Object)(String)(stats.get("tg") == null ? "" : stats.get("tg"))));
        payload.a("lat", payload.a((Double)(stats.get("lat") == null ? -1.0 : stats.get("lat"))));
        payload.a("lon", payload.a((Double)(stats.get("lon") == null ? -1.0 : stats.get("lon"))));
        payload.a("ha", payload.a((Integer)(stats.get("ha") == null ? -1 : stats.get("ha"))));
        payload.a("alt", payload.a((Double)(stats.get("alt") == null ? -1.0 : stats.get("alt"))));
        payload.a("sp", payload.a((Float)(stats.get("sp") == null ? -1.0F : stats.get("sp"))));
        payload.a("ber", payload.a((Float)(stats.get("ber") == null ? -1.0F : stats.get("ber"))));

        // String.valueOf accepts a value of any type, so these keys are sent as text whatever type
        // the attributes hold.
        payload.a("cr", payload.a(stats.get("cr") == null ? "" : (Object) String.valueOf(stats.get("cr"))));
        payload.a("nns", payload.a(stats.get("nns") == null ? "" : (Object) String.valueOf(stats.get("nns"))));
        payload.a("nnsc", payload.a(stats.get("nnsc") == null ? "" : (Object) String.valueOf(stats.get("nnsc"))));
        payload.a("ncr", payload.a(stats.get("ncr") == null ? "" : (Object) String.valueOf(stats.get("ncr"))));
        payload.a("ncrc", payload.a(stats.get("ncrc") == null ? "" : (Object) String.valueOf(stats.get("ncrc"))));
        payload.a("nt", payload.a((Object)(String)(stats.get("nt") == null ? "" : stats.get("nt"))));
        payload.a("dcp", payload.a((Integer)(stats.get("dcp") == null ? -1 : stats.get("dcp"))));
        payload.a("tz", payload.a((Object)(String)(stats.get("tz") == null ? "" : stats.get("tz"))));
        payload.a("dws", payload.a((Integer)(stats.get("dws") == null ? -1 : stats.get("dws"))));
        payload.a("ups", payload.a((Integer)(stats.get("ups") == null ? -1 : stats.get("ups"))));

        payload.a("tc", payload.a((Object)(String)(stats.get("tc") == null ? "" : stats.get("tc"))));
        payload.a("ns", payload.a((Object)(String)(stats.get("ns") == null ? "" : stats.get("ns"))));
        payload.a("ps", payload.a((Integer)(stats.get("ps") == null ? -1 : stats.get("ps"))));
        payload.a("rm", payload.a((Boolean)(stats.get("rm") == null ? false : stats.get("rm"))));
        payload.a("asu", payload.a((Integer)(stats.get("asu") == null ? -1 : stats.get("asu"))));
        payload.a("ss", payload.a((Integer)(stats.get("ss") == null ? -1 : stats.get("ss"))));

        // The cell identity is written as a group, or not at all when any one part is missing.
        Tuples.Quadruple<Integer, Integer, Integer, Integer> cellIdentity = extractCellIdentity(stats);
        if (cellIdentity != null) {
            payload.a("mcc", payload.a((Number) cellIdentity.item1));
            payload.a("mnc", payload.a((Number) cellIdentity.item2));
            payload.a("cid", payload.a((Number) cellIdentity.item3));
            payload.a("lac", payload.a((Number) cellIdentity.item4));
        }
        payload.a("lvl", payload.a((Integer)(stats.get("lvl") == null ? -1 : stats.get("lvl"))));
        payload.a("dbm", payload.a((Integer)(stats.get("dbm") == null ? -1 : stats.get("dbm"))));
        payload.a("cqi", payload.a((Integer)(stats.get("cqi") == null ? -1 : stats.get("cqi"))));
        payload.a("rssnr", payload.a((Integer)(stats.get("rssnr") == null ? -1 : stats.get("rssnr"))));
        payload.a("rsrq", payload.a((Integer)(stats.get("rsrq") == null ? -1 : stats.get("rsrq"))));
        payload.a("rsrp", payload.a((Integer)(stats.get("rsrp") == null ? -1 : stats.get("rsrp"))));
        payload.a("efcn", payload.a((Integer)(stats.get("efcn") == null ? -1 : stats.get("efcn"))));
        payload.a("lta", payload.a((Integer)(stats.get("lta") == null ? -1 : stats.get("lta"))));
        payload.a("pci", payload.a((Integer)(stats.get("pci") == null ? -1 : stats.get("pci"))));
        payload.a("act", payload.a((Integer)(stats.get("act") == null ? -1 : stats.get("act"))));
        payload.a("stl", payload.a((Integer)(stats.get("stl") == null ? -1 : stats.get("stl"))));
        payload.a("la", payload.a((Long)(stats.get("la") == null ? -1L : stats.get("la"))));
        payload.a("va", payload.a((Integer)(stats.get("va") == null ? -1 : stats.get("va"))));
    }

    /**
     * Field order and types here must match the Parcel constructor exactly. The parcel holds no
     * keys, so moving, adding or retyping one value on either side shifts every value read after
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Only the enum ordinal is stored, so the writer and the reader must share the same
        // RadioType.Kind constant order.
        dest.writeInt(this.data.radioType.kind.ordinal());
        dest.writeLong(this.data.date.getTime());

        // A read-only view, so nothing in this method can change the item's attributes.
        Map<String, Object> stats = Collections.unmodifiableMap(this.data.attributes);
        a.writeString(dest, (String)stats.get("cr"));
        a.writeString(dest, (String)stats.get("nns"));
        a.writeString(dest, (String)stats.get("nnsc"));
        a.writeString(dest, (String)stats.get("tc"));
        a.writeInteger(dest, (Integer)stats.get("ps"));
        a.writeString(dest, (String) stats.get("tz"));

        // Each direct dest write unboxes its value, so every key written this way must be present
        // in attributes; a missing one throws NullPointerException.
        dest.writeDouble((Double)stats.get("lat"));
        dest.writeDouble((Double)stats.get("lon"));
        dest.writeFloat((Float)stats.get("ha"));
        dest.writeDouble((Double)stats.get("alt"));
        dest.writeFloat((Float)stats.get("sp"));
        dest.writeFloat((Float)stats.get("ber"));
        a.writeString(dest, (String)stats.get("ncr"));
        a.writeString(dest, (String)stats.get("ncrc"));
        a.writeString(dest, (String)stats.get("ns"));
        a.writeString(dest, (String)stats.get("nt"));
        dest.writeInt((Integer)stats.get("dcp"));
        dest.writeInt((Integer)stats.get("ss"));
        dest.writeInt((Integer)stats.get("asu"));
        a.writeBoolean(dest, (Boolean)stats.get("rm"));

        // The presence flag goes before the four cell values so the reader knows whether to
        // consume them. Writing the values without the flag, or the flag without the values,
        // breaks every later read.
        boolean hasCellIdentity = extractCellIdentity(stats) != null;
        a.writeBoolean(dest, hasCellIdentity);
        if (hasCellIdentity) {
            dest.writeInt((Integer)stats.get("mcc"));
            dest.writeInt((Integer)stats.get("mnc"));
            dest.writeInt((Integer)stats.get("cid"));
            dest.writeInt((Integer)stats.get("lac"));
        }
        dest.writeInt((Integer)stats.get("lvl"));
        dest.writeInt((Integer)stats.get("dbm"));
        dest.writeInt((Integer)stats.get("cqi"));
        dest.writeInt((Integer)stats.get("rssnr"));
        dest.writeInt((Integer)stats.get("rsrq"));
        dest.writeInt((Integer)stats.get("rsrp"));
        dest.writeInt((Integer)stats.get("efcn"));
        dest.writeInt((Integer)stats.get("lta"));
        dest.writeInt((Integer)stats.get("pci"));
        dest.writeInt((Integer)stats.get("dws"));
        dest.writeInt((Integer)stats.get("ups"));
        dest.writeInt((Integer)stats.get("act"));
        dest.writeInt((Integer)stats.get("stl"));
        dest.writeLong((Long)stats.get("la"));
        dest.writeFloat((Float)stats.get("va"));
    }

    /**
     * Parcelable requires this static CREATOR to rebuild items, and arrays of them, from a parcel.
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
     * Rebuilds the item from a parcel written by writeToParcel, after the base class has read its
     * own part.
     */
    public StatsDataStreamItem(Parcel source) {
        super(source);
        // An ordinal outside the current constants throws ArrayIndexOutOfBoundsException.
        RadioType.Kind type = RadioType.Kind.values()[source.readInt()];
        this.data = new StatsData(new RadioType(type), new Date(source.readLong()));

        ((StatsData)this.data).attributes.put("cr", a.readString(source));
        ((StatsData)this.data).attributes.put("nns", a.readString(source));
        ((StatsData)this.data).attributes.put("nnsc", a.readString(source));
        ((StatsData)this.data).attributes.put("tc", a.readString(source));
        ((StatsData)this.data).attributes.put("ps", a.readInteger(source));
        ((StatsData)this.data).attributes.put("tz", a.readString(source));

        ((StatsData)this.data).attributes.put("lat", source.readDouble());
        ((StatsData)this.data).attributes.put("lon", source.readDouble());
        ((StatsData)this.data).attributes.put("ha", source.readFloat());
        ((StatsData)this.data).attributes.put("alt", source.readDouble());
        ((StatsData)this.data).attributes.put("sp", source.readFloat());
        ((StatsData)this.data).attributes.put("ber", source.readFloat());
        ((StatsData)this.data).attributes.put("ncr", a.readString(source));
        ((StatsData)this.data).attributes.put("ncrc", a.readString(source));
        ((StatsData)this.data).attributes.put("ns", a.readString(source));
        ((StatsData)this.data).attributes.put("nt", a.readString(source));

        ((StatsData)this.data).attributes.put("dcp", source.readInt());
        ((StatsData)this.data).attributes.put("ss", source.readInt());
        ((StatsData)this.data).attributes.put("asu", source.readInt());
        ((StatsData)this.data).attributes.put("rm", a.readBoolean(source));

        // The cell values are read only when the writer flagged them. Otherwise mcc, mnc, cid and
        // lac stay absent, and extractCellIdentity again returns null for this item.
        if (a.readBoolean(source)) {
            ((StatsData)this.data).attributes.put("mcc", source.readInt());
            ((StatsData)this.data).attributes.put("mnc", source.readInt());
            ((StatsData)this.data).attributes.put("cid", source.readInt());
            ((StatsData)this.data).attributes.put("lac", source.readInt());
        }
        ((StatsData)this.data).attributes.put("lvl", source.readInt());
        ((StatsData)this.data).attributes.put("dbm", source.readInt());
        ((StatsData)this.data).attributes.put("cqi", source.readInt());
        ((StatsData)this.data).attributes.put("rssnr", source.readInt());
        ((StatsData)this.data).attributes.put("rsrq", source.readInt());
        ((StatsData)this.data).attributes.put("rsrp", source.readInt());
        ((StatsData)this.data).attributes.put("efcn", source.readInt());
        ((StatsData)this.data).attributes.put("lta", source.readInt());
        ((StatsData)this.data).attributes.put("pci", source.readInt());
        ((StatsData)this.data).attributes.put("dws", source.readInt());
        ((StatsData)this.data).attributes.put("ups", source.readInt());
        ((StatsData)this.data).attributes.put("act", source.readInt());
        ((StatsData)this.data).attributes.put("stl", source.readInt());
        ((StatsData)this.data).attributes.put("la", source.readLong());
        ((StatsData)this.data).attributes.put("va", source.readFloat());
    }
}
