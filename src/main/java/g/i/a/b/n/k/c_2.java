/*
 * Wraps a remote polygon delegate held in a_4. Removal, equality and hashing all go to that
 * delegate, and any RemoteException is rethrown as RuntimeRemoteException. x builds instances when
 * a click arrives.
 */
package g.i.a.b.n.k;

import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class c_2 {
    public final zzw a_4;

    public c_2(zzw delegate) {
        c.z.a.a(delegate);
        this.a_4 = delegate;
    }

    public final void a() {
        try {
            this.a_4.remove();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Objects of other types, and null, are unequal without a remote call; otherwise the
        // delegate's zzb decides.
        if (!(obj instanceof c_2)) {
            return false;
        }
        try {
            return this.a_4.zzb(((c_2) obj).a_4);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            return this.a_4.zzj();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
