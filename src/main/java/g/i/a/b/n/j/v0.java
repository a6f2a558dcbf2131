/*
 * Handles the camera-move-started callback over Binder. Code 1 carries an int reason, which is
 * read and forwarded to field a of the g.i.a.b.n.x subclass before an empty success reply is
 * written. Other codes return false.
 */
package g.i.a.b.n.j;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzb;

public abstract class v0 extends zzb implements u0 {
    public v0() {
        super("com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override // com.google.android.gms.internal.maps.zzb
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return false;
        }
        int reason = data.readInt();
        g.i.a.b.n.x bridge = (g.i.a.b.n.x) this;
        bridge.a.a(reason);
        reply.writeNoException();
        return true;
    }
}
