// Stand-in: declares the map renderer stand-in (com.google.android.gms.maps.internal.CreatorImpl) as a local
// "maps_dynamite" module, which the play-services-maps client loads where a phone's Play services would give its own.
package com.google.android.gms.dynamite.descriptors.com.google.android.gms.maps_dynamite;

public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.maps_dynamite";
    public static final int MODULE_VERSION = 1;
}
