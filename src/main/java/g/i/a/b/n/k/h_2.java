/*
 * Rebuilds GroundOverlayOptions from a SafeParcel-encoded parcel. Each tagged field is routed by
 * the low 16 bits of its header into a local that starts at a default; unknown ids are skipped,
 * the end offset is checked, and the collected values go to the constructor. The image arrives as
 * a raw IBinder and is passed on unwrapped. A location with width and height and a bounds are read
 * independently, and any of them that is absent stays at its default.
 */
package g.i.a.b.n.k;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class h_2 implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        IBinder image = null;
        LatLng location = null;
        LatLngBounds bounds = null;
        float width = 0.0f;
        float height = 0.0f;
        float bearing = 0.0f;
        float zIndex = 0.0f;
        // Transparency stays 0 when field 10 is absent, and the anchors stay 0 when fields 11 and
        // 12 are absent.
        float transparency = 0.0f;
        boolean visible = false;
        float anchorU = 0.0f;
        float anchorV = 0.0f;
        float unusedPadding = 0.0f;
        boolean clickable = false;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 2:
                    // The image is kept as a raw IBinder; unlike f_2, no wrapper is built around
                    // it here.
                    image = SafeParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    // Fields 3 to 5 carry location, width and height, while field 6 carries
                    // bounds; each is stored without regard to the others.
                    location = (LatLng) SafeParcelReader.createParcelable(parcel, header, LatLng.CREATOR);
                    break;
                case 4:
                    width = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 5:
                    height = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 6:
                    bounds = (LatLngBounds) SafeParcelReader.createParcelable(parcel, header, LatLngBounds.CREATOR);
                    break;
                case 7:
                    bearing = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 8:
                    zIndex = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 9:
                    // Id 9 is visibility and id 10 is transparency, so the two do not follow the
                    // order in which the locals are declared.
                    visible = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 10:
                    transparency = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 11:
                    anchorU = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 12:
                    anchorV = SafeParcelReader.readFloat(parcel, header);
                    break;
                case 13:
                    clickable = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Ids outside 2 to 13 are skipped using the size in their header, so later
                    // fields are still read in step.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails unless parsing stopped exactly at the end offset.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Constructor arguments follow field-id order from 2 to 13.
        return new GroundOverlayOptions(image, location, width, height, bounds, bearing, zIndex, visible, transparency, anchorU, anchorV, clickable);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new GroundOverlayOptions[size];
    }
}
