package g.i.a.b.n.j;

import android.os.IInterface;

/**
 * Binder interface type that z implements; it adds nothing to IInterface.
 */
public interface y extends IInterface {
}
