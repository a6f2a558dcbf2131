/*
 * Rebuilds a Cap from a SafeParcel-encoded parcel. Field 2 is the int type, field 3 a binder, and
 * field 4 a nullable Float reference width; unknown ids are skipped. The binder is wrapped only
 * after parsing ends, so a parcel without field 3 yields a Cap with a null descriptor.
 */
package g.i.a.b.n.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.Cap;

public final class f_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        a bitmapDescriptor = null;
        IBinder binder = null;
        // A Float object rather than a float, so an absent width stays null instead of zero.
        Float refWidth = null;
        int type = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            int fieldId = 65535 & header;
            if (fieldId != 2) {
                if (fieldId == 3) {
                    binder = SafeParcelReader.readIBinder(parcel, header);
                } else if (fieldId != 4) {
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    refWidth = SafeParcelReader.readFloatObject(parcel, header);
                }
            } else {
                type = SafeParcelReader.readInt(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Only a present binder is converted through g.i.a.b.h.c_2.a.a and then wrapped in a.
        if (binder != null) {
            g.i.a.b.h.c_2 wrapper = g.i.a.b.h.c_2.a.a(binder);
            bitmapDescriptor = new a(wrapper);
        }
        return new Cap(type, bitmapDescriptor, refWidth);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new Cap[size];
    }
}
