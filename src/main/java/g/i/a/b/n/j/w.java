package g.i.a.b.n.j;

import android.os.IInterface;

/**
 * Binder interface type that x implements; it adds nothing to IInterface.
 */
public interface w extends IInterface {
}
