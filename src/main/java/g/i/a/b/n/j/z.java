/*
 * Handles polyline click callbacks over Binder. Code 1 turns the binder into a polyline delegate,
 * wraps it in d_2, and passes it to field a of the g.i.a.b.n.v subclass before acknowledging.
 * Other codes return false.
 */
package g.i.a.b.n.j;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaa;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzz;

public abstract class z extends zzb implements y {
    public z() {
        super("com.google.android.gms.maps.internal.IOnPolylineClickListener");
    }

    @Override // com.google.android.gms.internal.maps.zzb
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        zzz polylineDelegate = zzaa.zzi(data.readStrongBinder());
        // The cast requires the concrete instance to be g.i.a.b.n.v.
        g.i.a.b.n.v bridge = (g.i.a.b.n.v) this;
        bridge.a.a(new g.i.a.b.n.k.d_2(polylineDelegate));
        reply.writeNoException();
        return true;
    }
}
