package com.jalteren.sdk.stats.providers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports identity and signal of the serving cell, falling back to the legacy cell location when
 * no registered cell yields an identity.
 */
public class CellInfoProvider extends StatsProvider {

    private final static Logger LOGGER = LoggerFactory.getLogger(CellInfoProvider.class);

    public CellInfoProvider(final Context context, AndroidIdSource config, DeviceIdProvider host) {

        super(context, config, host);
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(17)
    public void snapshot(StatsData stats) {

        // Without coarse location permission, no cell values are written at all.
        if (!Security.hasPermission(config.context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }

        // No host gives null and no telephony manager gives an empty list. Both skip the loop, as
        // does a null from getAllCellInfo.
        final List<CellInfo> cellInfos;
        if (host == null) {
            cellInfos = null;
        } else if (host.telephonyManager == null) {
            cellInfos = Collections.emptyList();
        } else {
            cellInfos = host.telephonyManager.getAllCellInfo();
        }

        CellInfo regInfo = null;

        // prefer a registered LTE cell, else the first registered cell
        if (cellInfos != null) {
            for (CellInfo info : cellInfos) {
                if (info.isRegistered()) {
                    if (info instanceof CellInfoLte) {
                        regInfo = info;
                        break;
                    } else if (regInfo == null) {
                        regInfo = info;
                    }
                }
            }
        }

        // Each branch returns only after writing identity. If identity is null, the signal values
        // stay and the legacy location below may add identity keys.
        if (regInfo != null) {

            if (regInfo instanceof CellInfoLte) {

                CellInfoLte info = (CellInfoLte)regInfo;
                CellIdentityLte identityLte = info.getCellIdentity();
                CellSignalStrengthLte signalStrengthLte = info.getCellSignalStrength();

                if (signalStrengthLte != null) {

                    stats.values.put("lta", signalStrengthLte.getTimingAdvance());
                    stats.values.put("dbm", signalStrengthLte.getDbm());
                    stats.values.put("lvl", signalStrengthLte.getLevel());

                    // RSRP, RSRQ, RSSNR and CQI are only read on API 26 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        stats.values.put("rsrp", signalStrengthLte.getRsrp());
                        stats.values.put("rsrq", signalStrengthLte.getRsrq());
                        stats.values.put("rssnr", signalStrengthLte.getRssnr());
                        stats.values.put("cqi", signalStrengthLte.getCqi());
                    }
                }

                if (identityLte != null) {

                    stats.values.put("pci", identityLte.getPci());
                    stats.values.put("mcc", identityLte.getMcc());
                    stats.values.put("mnc", identityLte.getMnc());
                    stats.values.put("cid", identityLte.getCi());
                    // The tracking area code goes under "lac" so every cell type uses the same
                    // key.
                    stats.values.put("lac", identityLte.getTac());

                    // EARFCN is only read on API 24 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        stats.values.put("efcn", identityLte.getEarfcn());
                    }

                    return;
                }
            } else if (regInfo instanceof CellInfoGsm) {

                CellInfoGsm info = (CellInfoGsm)regInfo;
                CellIdentityGsm identityGsm = info.getCellIdentity();
                CellSignalStrengthGsm signalStrengthGsm = info.getCellSignalStrength();

                if (signalStrengthGsm != null) {
                    // GSM timing advance is only read on API 26 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stats.values.put("lta", signalStrengthGsm.getTimingAdvance());
                    }
                    stats.values.put("dbm", signalStrengthGsm.getDbm());
                    stats.values.put("lvl", signalStrengthGsm.getLevel());
                }

                if (identityGsm != null) {

                    stats.values.put("mcc", identityGsm.getMcc());
                    stats.values.put("mnc", identityGsm.getMnc());
                    stats.values.put("cid", identityGsm.getCid());
                    stats.values.put("lac", identityGsm.getLac());
                    return;
                }
            } else if (regInfo instanceof CellInfoWcdma) {

                CellInfoWcdma info = (CellInfoWcdma)regInfo;
                CellIdentityWcdma identityWcdma = info.getCellIdentity();
                CellSignalStrengthWcdma signalStrengthWcdma = info.getCellSignalStrength();

                if (signalStrengthWcdma != null) {
                    stats.values.put("dbm", signalStrengthWcdma.getDbm());
                    stats.values.put("lvl", signalStrengthWcdma.getLevel());
                }

                if (identityWcdma != null) {

                    stats.values.put("mcc", identityWcdma.getMcc());
                    stats.values.put("mnc", identityWcdma.getMnc());
                    stats.values.put("cid", identityWcdma.getCid());
                    stats.values.put("lac", identityWcdma.getLac());
                    return;
                }
            }
        }

        // Fallback for when no registered cell supplied identity values.
        CellLocation currentLocation;

        try {
            TelephonyManager telephonyManager = host == null ? null : host.telephonyManager;
            currentLocation = telephonyManager == null ? null : telephonyManager.getCellLocation();

            if (currentLocation == null) {
                return;
            }

        } catch (SecurityException e) {
            LOGGER.debug(e.getLocalizedMessage());
            return;
        } catch (Throwable th) {
            return;
        }

        // Only GSM-style locations are written; other CellLocation types add nothing.
        if (currentLocation instanceof GsmCellLocation) {

            GsmCellLocation gsmCellLocation = (GsmCellLocation)currentLocation;
            // operator string: three-digit country code followed by the network code
            String networkCode = host.getNetworkOperator();

            int countryCode  = 0;
            int networkCode2;
            // For example, "310260" gives mcc 310 and mnc 260. An empty or null operator reports 0
            // for both.
            if (TextUtils.isEmpty(networkCode)) {
                countryCode = 0;
            }
            else {
                countryCode = ValueConverter.tryParseInt(networkCode.substring(0, 3), 0);
            }
            if (TextUtils.isEmpty(networkCode)) {
                networkCode2 = 0;
            }
            else {
                networkCode2 = ValueConverter.tryParseInt(networkCode.substring(3), 0);
            }
            final int cellIdentity = gsmCellLocation.getCid();
            final int locationAreaCode = gsmCellLocation.getLac();

            stats.values.put("mcc", countryCode);
            stats.values.put("mnc", networkCode2);
            stats.values.put("cid", cellIdentity);
            stats.values.put("lac", locationAreaCode);
        }
    }
}
