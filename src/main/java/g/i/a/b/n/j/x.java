/*
 * Handles polygon click callbacks over Binder. Code 1 turns the binder into a polygon delegate,
 * wraps it in c_2, and passes it to field a of the g.i.a.b.n.u subclass before acknowledging.
 * Other codes return false.
 */
package g.i.a.b.n.j;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.internal.maps.zzx;

public abstract class x extends zzb implements w {
    public x() {
        super("com.google.android.gms.maps.internal.IOnPolygonClickListener");
    }

    @Override // com.google.android.gms.internal.maps.zzb
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        zzw polygonDelegate = zzx.zzh(data.readStrongBinder());
        // The cast requires the concrete instance to be g.i.a.b.n.u.
        g.i.a.b.n.u bridge = (g.i.a.b.n.u) this;
        bridge.a.a(new g.i.a.b.n.k.c_2(polygonDelegate));
        reply.writeNoException();
        return true;
    }
}
