/*
 * Holds the g.i.a.b.h.c_2 value that b_2.setIcon sends to a marker.
 */
package g.i.a.b.n.k;

public final class a {
    public final g.i.a.b.h.c_2 a_4;

    public a(g.i.a.b.h.c_2 wrapper) {
        c.z.a.a(wrapper);
        this.a_4 = wrapper;
    }
}
