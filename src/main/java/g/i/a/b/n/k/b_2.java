/*
 * Wraps a remote marker delegate behind plain getters and setters. Every method forwards to the
 * zzt held in a_4 and rethrows any RemoteException as the unchecked RuntimeRemoteException.
 * Equality and hashing are also decided by the remote delegate. The tag and the icon are not sent
 * directly: the tag goes through g.i.a.b.h.e_2, and the icon goes through the g.i.a.b.h.c_2 held
 * by a.
 */
package g.i.a.b.n.k;

import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

public final class b_2 {
    /**
     * Final, so a wrapper talks to the same delegate for its whole life.
     */
    public final zzt a_4;

    public b_2(zzt delegate) {
        c.z.a.a(delegate);
        this.a_4 = delegate;
    }

    /**
     * Asks the remote side to remove the marker. The wrapper keeps its delegate, so later calls
     * are still sent to it.
     */
    public final void a() {
        try {
            this.a_4.remove();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Non-b_2 objects, including null, are unequal without any remote call. Otherwise the
        // delegate's zzj, given the other wrapper's delegate, decides.
        if (!(obj instanceof b_2)) {
            return false;
        }
        try {
            return this.a_4.zzj(((b_2) obj).a_4);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final float getAlpha() {
        try {
            return this.a_4.getAlpha();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final String getId() {
        try {
            return this.a_4.getId();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final LatLng getPosition() {
        try {
            return this.a_4.getPosition();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final float getRotation() {
        try {
            return this.a_4.getRotation();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final String getSnippet() {
        try {
            return this.a_4.getSnippet();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    /**
     * Reads the remote tag value and passes it through g.i.a.b.h.e_2.d. This pairs with setTag,
     * which wraps the tag in g.i.a.b.h.e_2.
     */
    public final Object getTag() {
        try {
            return g.i.a.b.h.e_2.d(this.a_4.zzk());
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final String getTitle() {
        try {
            return this.a_4.getTitle();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final float getZIndex() {
        try {
            return this.a_4.getZIndex();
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

    public final void setAlpha(float alpha) {
        try {
            this.a_4.setAlpha(alpha);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setDraggable(boolean draggable) {
        try {
            this.a_4.setDraggable(draggable);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setFlat(boolean flat) {
        try {
            this.a_4.setFlat(flat);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setIcon(a bitmapDescriptor) {
        try {
            // A null descriptor is sent as null instead of being rejected; a non-null one sends
            // its a_4 wrapper.
            if (bitmapDescriptor == null) {
                this.a_4.zzg(null);
                return;
            }
            g.i.a.b.h.c_2 wrapper = bitmapDescriptor.a_4;
            this.a_4.zzg(wrapper);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setPosition(LatLng latLng) {
        // Unlike the other setters, a null position is rejected here with IllegalArgumentException
        // before any remote call is made.
        if (latLng == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        try {
            this.a_4.setPosition(latLng);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setRotation(float rotation) {
        try {
            this.a_4.setRotation(rotation);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setSnippet(String snippet) {
        try {
            this.a_4.setSnippet(snippet);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setTag(Object tag) {
        try {
            // A new wrapper is built on every call, and this method does not check the tag for
            // null.
            this.a_4.zze(new g.i.a.b.h.e_2<>(tag));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setTitle(String title) {
        try {
            this.a_4.setTitle(title);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setVisible(boolean visible) {
        try {
            this.a_4.setVisible(visible);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void setZIndex(float zIndex) {
        try {
            this.a_4.setZIndex(zIndex);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
