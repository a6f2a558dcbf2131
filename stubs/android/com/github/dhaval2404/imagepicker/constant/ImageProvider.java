// Stand-in for the image picker library (not served): where a picture comes from.
package com.github.dhaval2404.imagepicker.constant;

public enum ImageProvider {
    GALLERY, CAMERA, BOTH
}
