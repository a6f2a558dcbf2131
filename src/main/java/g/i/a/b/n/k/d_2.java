/*
 * Wraps a remote polyline delegate held in a_4; z builds instances when a click arrives. Each
 * method forwards to the delegate and turns any RemoteException into RuntimeRemoteException.
 */
package g.i.a.b.n.k;

import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class d_2 {
    public final zzz a_4;

    public d_2(zzz delegate) {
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
        if (!(obj instanceof d_2)) {
            return false;
        }
        try {
            return this.a_4.zzb(((d_2) obj).a_4);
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

    /**
     * Sets whether the remote polyline reports clicks. The overload that takes no argument removes
     * the polyline instead.
     */
    public final void a(boolean clickable) {
        try {
            this.a_4.setClickable(clickable);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
