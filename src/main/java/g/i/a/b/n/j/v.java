/*
 * Client-side proxy for a remote camera update factory. Each method gets a parcel from zza(),
 * writes its arguments, sends it under a fixed transaction code through zza(int, Parcel), and
 * hands the reply parcel to g.b.a.a.a.a for the g.i.a.b.h.c_2 result. Codes 7 to 10 select camera
 * position, target, target with zoom, and bounds with padding.
 */
package g.i.a.b.n.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class v extends zza implements a {
    public v(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override // g.i.a.b.n.j.a
    public final g.i.a.b.h.c_2 a(CameraPosition cameraPosition) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, cameraPosition);
        return g.b.a.a.a.a(zza(7, data));
    }

    @Override // g.i.a.b.n.j.a
    public final g.i.a.b.h.c_2 a(LatLng latLng) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, latLng);
        return g.b.a.a.a.a(zza(8, data));
    }

    /**
     * The point is written first and the zoom float after it, and the remote reader must take them
     * in that order.
     */
    @Override // g.i.a.b.n.j.a
    public final g.i.a.b.h.c_2 a(LatLng latLng, float zoom) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, latLng);
        data.writeFloat(zoom);
        return g.b.a.a.a.a(zza(9, data));
    }

    /**
     * The padding int follows the bounds in the parcel, under code 10.
     */
    @Override // g.i.a.b.n.j.a
    public final g.i.a.b.h.c_2 a(LatLngBounds latLngBounds, int padding) throws RemoteException {
        Parcel data = zza();
        zzc.zza(data, latLngBounds);
        data.writeInt(padding);
        return g.b.a.a.a.a(zza(10, data));
    }
}
