// Stand-in for Google Play services' map renderer, the host program that draws a phone's maps and which Robolectric's
// host lacks. The real play-services-maps client loads it as its "maps_dynamite" module (see ModuleDescriptor) and
// talks to it through the client's delegate interfaces, implemented here as plain proxies over the members the app
// reaches. It keeps what the app adds and the camera, answers the projection from the view's size (Web Mercator),
// calls the app's listeners as a map does, and draws only a plain background. A run does the user's part through
// the map shown (CreatorImpl.shown): tap, long press, drag, pan.
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzw;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.StreetViewPanoramaOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CreatorImpl extends Binder implements zze {

    /** The map shown last: a run reads what is on it and does the user's part there. */
    public static StandInMap shown;

    static final int BACKGROUND = 0xFFE8E4D8;
    static final int GESTURE = 1, DEVELOPER_ANIMATION = 3;

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return this;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IMapFragmentDelegate zzc(IObjectWrapper activity) {
        StandInMap map = new StandInMap((Context) ObjectWrapper.unwrap(activity));
        return proxy(IMapFragmentDelegate.class, (self, m, a) -> map.fragment(m.getName(), a));
    }

    @Override
    public IMapViewDelegate zza(IObjectWrapper context, GoogleMapOptions options) {
        throw new UnsupportedOperationException("MapView");
    }

    @Override
    public ICameraUpdateFactoryDelegate zze() {
        return proxy(ICameraUpdateFactoryDelegate.class, (self, m, a) -> ObjectWrapper.wrap(cameraUpdate(m.getName(), a)));
    }

    /** The bitmap-descriptor factory: a descriptor is what it was made from (resource id, bitmap, asset, hue). */
    @Override
    public com.google.android.gms.internal.maps.zze zzf() {
        return proxy(com.google.android.gms.internal.maps.zze.class,
                (self, m, a) -> ObjectWrapper.wrap(a == null || a.length == 0 ? "default" : a[0]));
    }

    @Override
    public void zza(IObjectWrapper resources, int version) {
    }

    @Override
    public IStreetViewPanoramaViewDelegate zza(IObjectWrapper context, StreetViewPanoramaOptions options) {
        throw new UnsupportedOperationException("StreetViewPanoramaView");
    }

    @Override
    public IStreetViewPanoramaFragmentDelegate zzd(IObjectWrapper activity) {
        throw new UnsupportedOperationException("StreetViewPanoramaFragment");
    }

    interface CameraUpdate {
        CameraPosition apply(StandInMap map, CameraPosition from);
    }

    static CameraUpdate cameraUpdate(String name, Object[] a) {
        switch (name) {
            case "zoomIn": return (map, c) -> at(c.target, c.zoom + 1, c);
            case "zoomOut": return (map, c) -> at(c.target, c.zoom - 1, c);
            case "zoomTo": return (map, c) -> at(c.target, (Float) a[0], c);
            case "zoomBy":
            case "zoomByWithFocus": return (map, c) -> at(c.target, c.zoom + (Float) a[0], c);
            case "scrollBy": return (map, c) -> at(map.fromScreen(c, map.centerX() + (Float) a[0], map.centerY() + (Float) a[1]), c.zoom, c);
            case "newCameraPosition": return (map, c) -> (CameraPosition) a[0];
            case "newLatLng": return (map, c) -> at((LatLng) a[0], c.zoom, c);
            case "newLatLngZoom": return (map, c) -> at((LatLng) a[0], (Float) a[1], c);
            case "newLatLngBounds": return (map, c) -> map.fit((LatLngBounds) a[0], map.view.getWidth(), map.view.getHeight(), (Integer) a[1], c);
            case "newLatLngBoundsWithSize": return (map, c) -> map.fit((LatLngBounds) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3], c);
        }
        throw new UnsupportedOperationException(name);
    }

    static CameraPosition at(LatLng target, float zoom, CameraPosition c) {
        return new CameraPosition(target, zoom, c.tilt, c.bearing);
    }

    // Web Mercator: longitude and latitude to the world's x and y, each from 0 to 1.
    static double x(double lng) {
        return (lng + 180) / 360;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    /** One map: its fragment, its GoogleMap delegate, what is on it and its camera. */
    public static final class StandInMap {
        /** What the app set on the map (map type, padding, listeners…), by the name after "set". */
        public final Map<String, Object> settings = new HashMap<>();
        public final Map<String, Object> uiSettings = new HashMap<>();
        public final List<Shape> shapes = new CopyOnWriteArrayList<>();
        public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
        public FrameLayout view;
        final Context context;
        final Handler main = new Handler(Looper.getMainLooper());
        final IGoogleMapDelegate delegate = proxy(IGoogleMapDelegate.class, (self, m, a) -> map(m.getName(), a));
        int[] padding = {0, 0, 0, 0};
        int made;
        boolean settled;

        StandInMap(Context context) {
            this.context = context;
        }

        Object fragment(String name, Object[] a) {
            switch (name) {
                case "onCreateView":
                    view = new FrameLayout(context);
                    view.setBackgroundColor(BACKGROUND);
                    shown = this;
                    return ObjectWrapper.wrap(view);
                case "getMapAsync":
                    zzap callback = (zzap) a[0];
                    post(() -> callback.zza(delegate));
                    return null;
                case "getMap":
                    return delegate;
                case "isReady":
                    return view != null;
            }
            return null;
        }

        Object map(String name, Object[] a) {
            switch (name) {
                case "getCameraPosition": return camera;
                case "getMaxZoomLevel": return 21f;
                case "getMinZoomLevel": return 2f;
                case "moveCamera":
                case "animateCamera":
                    move(update(a[0]), DEVELOPER_ANIMATION);
                    return null;
                case "animateCameraWithCallback":
                case "animateCameraWithDurationAndCallback":
                    move(update(a[0]), DEVELOPER_ANIMATION);
                    zzc done = (zzc) a[a.length - 1];
                    if (done != null) post(done::onFinish);
                    return null;
                case "addMarker": return add("m", zzt.class, a[0]);
                case "addPolyline": return add("pl", zzz.class, a[0]);
                case "addPolygon": return add("pg", zzw.class, a[0]);
                case "addCircle": return add("ci", com.google.android.gms.internal.maps.zzh.class, a[0]);
                case "clear":
                    shapes.clear();
                    return null;
                case "getUiSettings":
                    return proxy(IUiSettingsDelegate.class, (self, m, args) -> property(uiSettings, m.getName(), args));
                case "getProjection": return projection(camera);
                case "setPadding":
                    padding = new int[]{(Integer) a[0], (Integer) a[1], (Integer) a[2], (Integer) a[3]};
                    return null;
                case "getMapAsync":
                    zzap callback = (zzap) a[0];
                    post(() -> callback.zza(delegate));
                    return null;
                case "setOnMapLoadedCallback":
                    zzal loaded = (zzal) a[0];
                    if (loaded != null) post(loaded::onMapLoaded);
                    return null;
                case "setOnCameraIdleListener":
                    property(settings, name, a);
                    // a map that has loaded settles at its first camera and says so once
                    if (a[0] != null && !settled) {
                        settled = true;
                        post(((zzn) a[0])::onCameraIdle);
                    }
                    return null;
                case "snapshot":
                    Bitmap bitmap = a[1] == null ? null : (Bitmap) ObjectWrapper.unwrap((IObjectWrapper) a[1]);
                    if (bitmap == null) bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(BACKGROUND);
                    Bitmap shot = bitmap;
                    zzbs ready = (zzbs) a[0];
                    post(() -> ready.onSnapshotReady(shot));
                    return null;
            }
            return property(settings, name, a);
        }

        Object add(String kind, Class<? extends IInterface> type, Object options) {
            Shape shape = new Shape(this, kind + made++, options);
            shape.delegate = proxy(type, (self, m, a) -> shape.call(m.getName(), a));
            shapes.add(shape);
            return shape.delegate;
        }

        CameraPosition update(Object wrapped) {
            return ((CameraUpdate) ObjectWrapper.unwrap((IObjectWrapper) wrapped)).apply(this, camera);
        }

        void move(CameraPosition to, int reason) {
            float min = settings.get("MinZoomPreference") != null ? (Float) settings.get("MinZoomPreference") : 2f;
            float max = settings.get("MaxZoomPreference") != null ? (Float) settings.get("MaxZoomPreference") : 21f;
            CameraPosition from = camera;
            camera = at(to.target, Math.max(min, Math.min(max, to.zoom)), to);
            if (camera.equals(from)) {
                return; // nothing moved: no camera events
            }
            post(() -> {
                com.google.android.gms.maps.internal.zzt started = (com.google.android.gms.maps.internal.zzt) settings.get("OnCameraMoveStartedListener");
                if (started != null) started.onCameraMoveStarted(reason);
                zzr moving = (zzr) settings.get("OnCameraMoveListener");
                if (moving != null) moving.onCameraMove();
                zzl changed = (zzl) settings.get("OnCameraChangeListener");
                if (changed != null) changed.onCameraChange(camera);
                zzn idle = (zzn) settings.get("OnCameraIdleListener");
                if (idle != null) idle.onCameraIdle();
            });
        }

        float centerX() {
            return (padding[0] + view.getWidth() - padding[2]) / 2f;
        }

        float centerY() {
            return (padding[1] + view.getHeight() - padding[3]) / 2f;
        }

        double scale(CameraPosition c) {
            return 256 * context.getResources().getDisplayMetrics().density * Math.pow(2, c.zoom);
        }

        Point toScreen(CameraPosition c, LatLng at) {
            double dx = (x(at.longitude) - x(c.target.longitude)) * scale(c);
            double dy = (y(at.latitude) - y(c.target.latitude)) * scale(c);
            double turn = Math.toRadians(-c.bearing);
            return new Point((int) Math.round(centerX() + dx * Math.cos(turn) - dy * Math.sin(turn)),
                    (int) Math.round(centerY() + dx * Math.sin(turn) + dy * Math.cos(turn)));
        }

        LatLng fromScreen(CameraPosition c, double sx, double sy) {
            double turn = Math.toRadians(c.bearing);
            double dx = sx - centerX(), dy = sy - centerY();
            double wx = dx * Math.cos(turn) - dy * Math.sin(turn), wy = dx * Math.sin(turn) + dy * Math.cos(turn);
            return latLng(x(c.target.longitude) + wx / scale(c), y(c.target.latitude) + wy / scale(c));
        }

        CameraPosition fit(LatLngBounds bounds, int width, int height, int pad, CameraPosition c) {
            if (width - 2 * pad <= 0 || height - 2 * pad <= 0)
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
            double west = x(bounds.southwest.longitude), east = x(bounds.northeast.longitude);
            if (east < west) east += 1;
            double north = y(bounds.northeast.latitude), south = y(bounds.southwest.latitude);
            double unit = 256 * context.getResources().getDisplayMetrics().density;
            double zoom = Math.log(Math.min((width - 2 * pad) / (unit * Math.max(east - west, 1e-9)),
                    (height - 2 * pad) / (unit * Math.max(south - north, 1e-9)))) / Math.log(2);
            return new CameraPosition(latLng((west + east) / 2 % 1, (north + south) / 2), (float) zoom, 0, 0);
        }

        IProjectionDelegate projection(CameraPosition c) {
            return proxy(IProjectionDelegate.class, (self, m, a) -> {
                switch (m.getName()) {
                    case "fromScreenLocation":
                        Point p = (Point) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                        return fromScreen(c, p.x, p.y);
                    case "toScreenLocation":
                        return ObjectWrapper.wrap(toScreen(c, (LatLng) a[0]));
                    case "getVisibleRegion":
                        int w = view.getWidth(), h = view.getHeight();
                        LatLng nearLeft = fromScreen(c, 0, h), nearRight = fromScreen(c, w, h);
                        LatLng farLeft = fromScreen(c, 0, 0), farRight = fromScreen(c, w, 0);
                        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, LatLngBounds.builder()
                                .include(nearLeft).include(nearRight).include(farLeft).include(farRight).build());
                }
                return null;
            });
        }

        void post(Call call) {
            main.post(() -> {
                try {
                    call.run();
                } catch (RemoteException e) {
                    throw new RuntimeRemoteException(e);
                }
            });
        }

        public List<Shape> shapes(String kind) {
            List<Shape> found = new ArrayList<>();
            for (Shape shape : shapes)
                if (shape.id.startsWith(kind) && Character.isDigit(shape.id.charAt(kind.length()))) found.add(shape);
            return found;
        }

        /** The user pans and zooms the map to a place, as a gesture. */
        public void pan(LatLng target, float zoom) {
            move(at(target, zoom, camera), GESTURE);
        }

        /**
         * The user taps a point: the marker nearest within reach, else a clickable polyline passing by it or polygon
         * holding it, else the map itself.
         */
        public void tap(LatLng at) throws RemoteException {
            Point p = toScreen(camera, at);
            float reach = 24 * context.getResources().getDisplayMetrics().density;
            Shape hit = null;
            double nearest = reach;
            for (Shape marker : shapes("m")) {
                if (!marker.is("Visible")) continue;
                Point q = toScreen(camera, (LatLng) marker.props.get("Position"));
                double d = Math.hypot(q.x - p.x, q.y - p.y);
                if (d <= nearest) {
                    nearest = d;
                    hit = marker;
                }
            }
            if (hit != null) {
                zzar clicks = (zzar) settings.get("OnMarkerClickListener");
                if (clicks == null || !clicks.zza((zzt) hit.delegate)) {
                    hit.props.put("InfoWindowShown", true);
                    move(at((LatLng) hit.props.get("Position"), camera.zoom, camera), DEVELOPER_ANIMATION);
                }
                return;
            }
            for (int i = shapes.size() - 1; i >= 0; i--) {
                Shape shape = shapes.get(i);
                if (!shape.is("Visible") || !shape.is("Clickable")) continue;
                if (shape.id.startsWith("pl") && nearLine(p, (List<LatLng>) shape.props.get("Points"), reach / 2)) {
                    zzbf clicks = (zzbf) settings.get("OnPolylineClickListener");
                    if (clicks != null) clicks.zza((zzz) shape.delegate);
                    return;
                }
                if (shape.id.startsWith("pg") && inside(p, (List<LatLng>) shape.props.get("Points"))) {
                    zzbd clicks = (zzbd) settings.get("OnPolygonClickListener");
                    if (clicks != null) clicks.zza((zzw) shape.delegate);
                    return;
                }
            }
            for (Shape marker : shapes("m")) marker.props.put("InfoWindowShown", false);
            zzaj clicks = (zzaj) settings.get("OnMapClickListener");
            if (clicks != null) clicks.onMapClick(at);
        }

        /** The user presses long on a point of the map. */
        public void longPress(LatLng at) throws RemoteException {
            zzan presses = (zzan) settings.get("OnMapLongClickListener");
            if (presses != null) presses.onMapLongClick(at);
        }

        /** The user taps the info window a marker shows. */
        public void tapInfoWindow(Shape marker) throws RemoteException {
            zzab clicks = (zzab) settings.get("OnInfoWindowClickListener");
            if (clicks != null) clicks.zze((zzt) marker.delegate);
        }

        /** The user drags a draggable marker to a point. */
        public void drag(Shape marker, LatLng to) throws RemoteException {
            if (!marker.is("Draggable")) return;
            zzat drags = (zzat) settings.get("OnMarkerDragListener");
            if (drags != null) drags.zzb((zzt) marker.delegate);
            marker.props.put("Position", to);
            if (drags != null) {
                drags.zzd((zzt) marker.delegate);
                drags.zzc((zzt) marker.delegate);
            }
        }

        boolean nearLine(Point p, List<LatLng> points, double reach) {
            for (int i = 1; i < points.size(); i++) {
                Point a = toScreen(camera, points.get(i - 1)), b = toScreen(camera, points.get(i));
                double dx = b.x - a.x, dy = b.y - a.y, length = dx * dx + dy * dy;
                double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length));
                if (Math.hypot(a.x + t * dx - p.x, a.y + t * dy - p.y) <= reach) return true;
            }
            return false;
        }

        boolean inside(Point p, List<LatLng> points) {
            boolean in = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                Point a = toScreen(camera, points.get(i)), b = toScreen(camera, points.get(j));
                if ((a.y > p.y) != (b.y > p.y) && p.x < (double) (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) in = !in;
            }
            return in;
        }
    }

    /** A marker, polyline, polygon or circle: its options' values, kept by the name after "get", "is" or "set". */
    public static final class Shape {
        public final String id;
        public final Map<String, Object> props = new HashMap<>();
        public Object delegate;
        final StandInMap map;

        Shape(StandInMap map, String id, Object options) {
            this.map = map;
            this.id = id;
            for (Method getter : options.getClass().getMethods()) {
                String name = getter.getName();
                if (getter.getParameterCount() > 0 || getter.getDeclaringClass() != options.getClass()) continue;
                try {
                    if (name.startsWith("get")) props.put(name.substring(3), getter.invoke(options));
                    else if (name.startsWith("is")) props.put(name.substring(2), getter.invoke(options));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        public boolean is(String property) {
            return Boolean.TRUE.equals(props.get(property));
        }

        Object call(String name, Object[] a) {
            switch (name) {
                case "remove":
                    map.shapes.remove(this);
                    return null;
                case "getId": return id;
                case "zzj":
                case "zzb":
                    return a == null ? id.hashCode() : a[0] == delegate;
                case "zze":
                    props.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "zzk": return ObjectWrapper.wrap(props.get("Tag"));
                case "zzg":
                    props.put("Icon", a[0] == null ? "default" : ObjectWrapper.unwrap((IObjectWrapper) a[0]));
                    return null;
                case "showInfoWindow":
                case "hideInfoWindow":
                    props.put("InfoWindowShown", name.startsWith("show"));
                    return null;
            }
            return property(props, name, a);
        }
    }

    static Object property(Map<String, Object> props, String name, Object[] a) {
        if (name.startsWith("set") && a != null) props.put(name.substring(3), a.length == 1 ? a[0] : a);
        else if (name.startsWith("get")) return props.get(name.substring(3));
        else if (name.startsWith("is")) return props.get(name.substring(2));
        return null;
    }

    interface Call {
        void run() throws RemoteException;
    }

    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == a[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + "@" + System.identityHashCode(self);
                }
            }
            if (m.getName().equals("asBinder")) return null;
            Object result = handler.invoke(self, m, a);
            if (result != null || !m.getReturnType().isPrimitive()) return result;
            Class<?> kind = m.getReturnType();
            return kind == boolean.class ? (Object) false : kind == int.class ? (Object) 0 : kind == float.class ? (Object) 0f
                    : kind == double.class ? (Object) 0d : kind == long.class ? (Object) 0L : null;
        }));
    }
}
