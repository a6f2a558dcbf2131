/*
 * Rebuilds CircleOptions from a SafeParcel-encoded parcel. The object header gives the end offset,
 * each tagged field is dispatched by the low 16 bits of its header into a local, and the
 * constructor runs once the loop reaches the end. Ids 2 to 10 map to center, radius, stroke width,
 * stroke color, fill color, z-index, visibility, clickability and stroke pattern; other ids are
 * skipped.
 */
package g.i.a.b.n.k;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;

public final class g_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LatLng center = null;
        ArrayList strokePattern = null;
        // Absent fields keep these defaults: zero colors, radius and widths, false flags, and a
        // null center and pattern.
        int strokeColor = 0;
        int fillColor = 0;
        boolean visible = false;
        boolean clickable = false;
        double radius = 0.0d;
        float strokeWidth = 0.0f;
        float zIndex = 0.0f;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Masking with 65535 keeps the field id. For example, a header of 196611, which is 3
            // in the low 16 bits plus other bits above them, gives id 3, so radius is read.
            switch (65535 & header) {
                case 2:
                    center = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 3:
                    radius = SafeParcelReader.readDouble(parcel, header);
                    break;
                case 4:
                    strokeWidth = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 5:
                    strokeColor = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    fillColor = SafeParcelReader.readInt(parcel, header);
                    break;
                case 7:
                    zIndex = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 8:
                    visible = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 9:
                    clickable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    // Pattern items are read as a typed list using PatternItem.CREATOR; without
                    // field 10 the pattern stays null.
                    strokePattern = SafeParcelReader.createTypedList(parcel, header, PatternItem.CREATOR);
                    break;
                default:
                    // Skipping uses the size carried in the header, so the reader stays aligned on
                    // the next field.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails unless parsing ended exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow field-id order from 2 to 10.
        return new CircleOptions(center, radius, strokeWidth, strokeColor, fillColor, zIndex, visible, clickable, strokePattern);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new CircleOptions[size];
    }
}
