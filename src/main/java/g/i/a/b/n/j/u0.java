package g.i.a.b.n.j;

import android.os.IInterface;

/**
 * Binder interface type that v0 implements; it declares nothing beyond IInterface.
 */
public interface u0 extends IInterface {
}
