package com.jalteren.sdk.telemetry;

import com.jalteren.sdk.radio.RadioType;
import com.jalteren.sdk.stats.StatsKey;
import com.jalteren.sdk.stats.ValueConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One sample of the phone's network and position statistics, by key.
 */
public class StatsData {

    /**
     * Headings and speeds in whole numbers, as they are uploaded.
     */
    private static final ValueConverter ROUNDED = value -> Math.round(((Number) value).floatValue());

    public static final List<StatsKey> KEYS = new ArrayList<>();

    static {
        for (String name : new String[] {"tg", "lat", "lon", "alt", "sp", "ber", "cr", "nns", "nnsc", "ncr", "ncrc",
                "nt", "dcp", "tz", "dws", "ups", "tc", "ns", "ps", "rm", "asu", "ss", "mcc", "mnc", "cid", "lac",
                "lvl", "dbm", "cqi", "rssnr", "rsrq", "rsrp", "efcn", "lta", "pci", "act", "stl", "la"}) {
            KEYS.add(new StatsKey(name, null));
        }
        KEYS.add(new StatsKey("ha", ROUNDED));
        KEYS.add(new StatsKey("va", ROUNDED));
    }

    public final Map<String, Object> values = new HashMap<>();
    public final RadioType radioType;
    public final Date date;

    public StatsData(RadioType radioType, Date date) {
        this.radioType = radioType;
        this.date = date;
    }
}
