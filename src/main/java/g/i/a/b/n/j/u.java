/*
 * Routes marker drag callbacks that arrive over Binder by transaction code. Codes 1 and 2 turn the
 * incoming strong binder into a marker delegate, pass it to c.z.a.a, and require the concrete
 * instance to be g.i.a.b.n.r with a non-null field a. Code 3 only acknowledges, and any other code
 * is reported as not handled.
 */
package g.i.a.b.n.j;

import android.location.Location;
import android.os.Parcel;
import android.os.RemoteException;

import app.ui.fragments.SegmentMarkerFragment;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzu;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.melnerio.consumer.fragment.SuggestUpdateMapFragment.MarkerDragHandler;
import app.maps.model.b_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public abstract class u extends zzb implements t {
    public u() {
        // The descriptor passed up names the remote interface this stub answers for.
        super("com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override // com.google.android.gms.internal.maps.zzb
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 and code 2 run the same three steps; only code 1 writes its reply inside this
        // branch.
        if (code == 1) {
            zzt markerDelegate = zzu.zzg(data.readStrongBinder());
            // The cast needs the concrete subclass to be g.i.a.b.n.r; any other subclass fails
            // here with ClassCastException.
            g.i.a.b.n.r bridge = (g.i.a.b.n.r) this;
            c.z.a.a(markerDelegate);
            // A null handler ends the call with a NullPointerException, so no reply is written.
            if (((MarkerDragHandler) bridge.a) == null) {
                throw null;
            }
            reply.writeNoException();
            return true;
        }
        if (code != 2) {
            if (code != 3) {
                return false;
            }
            // Drag end: its handling stands in SuggestUpdateMapFragment.MarkerDragHandler.onMarkerDragEnd.
        } else {
            zzt markerDelegate = zzu.zzg(data.readStrongBinder());
            g.i.a.b.n.r bridge = (g.i.a.b.n.r) this;
            c.z.a.a(markerDelegate);
            if (((MarkerDragHandler) bridge.a) == null) {
                throw null;
            }
        }
        // Code 3 reaches this point without reading anything from the parcel.
        reply.writeNoException();
        return true;
    }
}
