package app.orientation;

import android.app.Activity;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;

import app.location.LocationTracker;

import common.util.QueryStringHelper;

public class OrientationListener implements SensorEventListener {

    public final SensorManager sensorManager;
    public float[] gravity;
    public float[] geomagnetic;
    public Sensor accelerometer;
    public Sensor magnetometer;
    public Sensor rotationVector;
    public GeomagneticField geomagneticField;
    public boolean useRotationVector2;
    public boolean useRotationVector;
    public float pitch;
    public float roll;

    public final Activity activity;


    public OrientationListener(SensorManager sensorManager, Activity activity) {
        this.sensorManager = sensorManager;
        this.activity = activity;

        gravity = new float[3];
        geomagnetic = new float[3];
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        rotationVector = this.sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
    }

    public void unregisterSensors() {
        if (!useRotationVector2) {
            sensorManager.unregisterListener(this, accelerometer);
        } else {
            sensorManager.unregisterListener(this, rotationVector);
        }
        sensorManager.unregisterListener(this, magnetometer);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Location lastLocation = LocationTracker.getLastLocation();
        if (lastLocation == null) {
            return;
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = smooth(sensorEvent.values.clone(), gravity);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = smooth(sensorEvent.values.clone(), geomagnetic);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
            gravity = sensorEvent.values.clone();
        }

        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, new float[9], gravity, geomagnetic)) {
            return;
        }

        float[] orientation = new float[3];
        int displayRotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        // In landscape the matrix is remapped in place before reading the orientation
        if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y,
                    SensorManager.AXIS_MINUS_Z, rotation);
        }

        SensorManager.getOrientation(rotation, orientation);
        float azimuth = (float) (Math.toDegrees(orientation[0]) + 360) % 360;

        geomagneticField = new GeomagneticField((float) lastLocation.getLatitude(),
                (float) lastLocation.getLongitude(), (float) lastLocation.getAltitude(),
                System.currentTimeMillis());

        float declination = geomagneticField.getDeclination();

        pitch = orientation[1];
        roll = orientation[2];

        String.format("Azimuth = %s, Pitch = %s, Roll = %s, declination= %s",
                azimuth, pitch, roll, declination);

        if (this.activity != null) {
            ((AzimuthCallback) this.activity).onAzimuthChanged(azimuth);
        }

    }

    public final float[] smooth(float[] newValues, float[] oldValues) {
        final float ALPHA = 0.01f;

        if (oldValues == null) {
            return newValues;
        }
        float highspeed = (float) 0.01;
        for (int index = 0; index < newValues.length; index++) {
            float delta = Math.abs(Math.abs(newValues[index]) - Math.abs(oldValues[index]));
            float speed = ALPHA * delta;
            if (highspeed < speed) {
                highspeed = speed;
            }
        }

        for (int index = 0; index < newValues.length; index++) {
            oldValues[index] = QueryStringHelper.lerp(newValues[index], oldValues[index], highspeed, oldValues[index]);
        }

        return oldValues;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
}
