/*
 * Stand-in for Play services maps, whose map never becomes ready without Google Play services.
 * This map keeps its markers, camera and projection, draws itself as a plain view (a flat
 * background with the markers' icons and the open info window) in its MapView, and turns taps,
 * long presses and drags on that view into the click, camera and idle callbacks.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private Marker infoMarker;
    private Bitmap infoWindow;
    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    };

    private final Marker.Host host = new Marker.Host() {
        @Override
        public void onMarkerChanged(Marker marker) {
            view.invalidate();
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            hideInfoWindow(marker);
            view.invalidate();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            infoMarker = marker;
            infoWindow = renderInfoWindow(marker);
            view.invalidate();
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoMarker == marker) {
                infoMarker = null;
                infoWindow = null;
                view.invalidate();
            }
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(host, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        infoMarker = null;
        infoWindow = null;
        view.invalidate();
    }

    /** Moves at once; the idle callback follows on the main thread. */
    public void animateCamera(CameraUpdate update) {
        moveTo(update.applyTo(camera));
        cameraIdle();
    }

    void moveTo(CameraPosition position) {
        camera = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        view.invalidate();
    }

    void cameraIdle() {
        view.removeCallbacks(cameraIdle);
        view.post(cameraIdle);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only kept as a flag: no location dot or button is drawn and no permission is checked,
        // whereas Play services maps shows both and throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /** The adapter's window, else its contents; none without either. Drawn as it looks now. */
    private Bitmap renderInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) window = infoWindowAdapter.getInfoContents(marker);
        }
        // With no adapter, or with both methods returning null, no window shows, whereas Play
        // services maps then draws its default window with the marker's title and snippet;
        // contents are also not framed here as they are there.
        if (window == null) return null;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        window.measure(unspecified, unspecified);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getMeasuredWidth()),
                Math.max(1, window.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Markers from the bottom up: by z-index, then in the order added. */
    private List<Marker> drawOrder() {
        List<Marker> list = new ArrayList<>();
        for (Marker marker : markers) {
            if (marker.isVisible()) list.add(marker);
        }
        Collections.sort(list, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return list;
    }

    /** A marker's icon stands with its bottom centre on the marker's point. */
    private Rect iconBounds(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIconBitmap();
        int size = (int) (24 * view.getResources().getDisplayMetrics().density);
        int width = icon != null ? icon.getWidth() : size;
        int height = icon != null ? icon.getHeight() : size;
        return new Rect(point.x - width / 2, point.y - height, point.x - width / 2 + width, point.y);
    }

    private Rect infoWindowBounds(Projection projection) {
        Rect icon = iconBounds(infoMarker, projection);
        int left = icon.centerX() - infoWindow.getWidth() / 2;
        return new Rect(left, icon.top - infoWindow.getHeight(), left + infoWindow.getWidth(), icon.top);
    }

    void draw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE4, 0xEC, 0xDF));
        Projection projection = getProjection();
        for (Marker marker : drawOrder()) {
            Rect bounds = iconBounds(marker, projection);
            Bitmap icon = marker.getIconBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, bounds.left, bounds.top, paint);
            } else {
                paint.setColor(Color.rgb(0xD3, 0x3F, 0x3F));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, paint);
            }
        }
        if (infoMarker != null && infoWindow != null) {
            Rect bounds = infoWindowBounds(projection);
            canvas.drawBitmap(infoWindow, bounds.left, bounds.top, paint);
        }
    }

    /** The open info window first, then the topmost marker under the tap, else the map. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        if (infoMarker != null && infoWindow != null && infoWindowBounds(projection).contains((int) x, (int) y)) {
            if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(infoMarker);
            return;
        }
        List<Marker> order = drawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            if (iconBounds(marker, projection).contains((int) x, (int) y)) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        if (infoMarker != null) host.hideInfoWindow(infoMarker);
        if (onMapClickListener != null) onMapClickListener.onMapClick(projection.fromScreen(x, y));
    }

    void onLongPress(float x, float y) {
        if (onMapLongClickListener != null) onMapLongClickListener.onMapLongClick(getProjection().fromScreen(x, y));
    }

    /** Drags the map by the given pixels. */
    void panBy(float dx, float dy) {
        LatLng target = getProjection().fromScreen(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy);
        moveTo(new CameraPosition(target, camera.zoom));
    }
}
