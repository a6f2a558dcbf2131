/*
 * Rebuilds a CameraPosition from a SafeParcel-encoded parcel. After the object header is
 * validated, tagged fields are read until the end offset, and each is routed by the low 16 bits of
 * its header. The collected values then go to the constructor.
 */
package g.i.a.b.n.k;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class e_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LatLng target = null;
        // Absent fields keep these defaults: a null target and zero zoom, tilt and bearing.
        float zoom = 0.0f;
        float tilt = 0.0f;
        float bearing = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the low 16 bits of the header; for example, a header whose low half
            // is 3 fills zoom.
            int fieldId = 65535 & header;
            if (fieldId == 2) {
                target = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
            } else if (fieldId == 3) {
                zoom = SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId == 4) {
                tilt = SafeParcelReader.readFloat(parcel, header);
            } else if (fieldId != 5) {
                // Unknown ids are skipped by their size, so fields this reader does not know are
                // passed over and do not fail the parse.
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                bearing = SafeParcelReader.readFloat(parcel, header);
            }
        }
        // Fails unless the reads stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CameraPosition(target, zoom, tilt, bearing);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new CameraPosition[size];
    }
}
