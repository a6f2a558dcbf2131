/*
 * Converts a GeoPoint to and from a GeoJSON-style object with a type and a coordinates array, as a
 * Gson TypeAdapter. Reading ignores the type and any unknown keys and takes its point from the
 * first coordinate pair, whether flat or nested one level deep; writing emits a Point with
 * longitude first, then latitude.
 */
package com.jalteren.sdk.model.json;

import com.jalteren.sdk.model.GeoPoint;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GeometryJsonAdapter extends TypeAdapter<GeoPoint> {

    public static final String TOKEN_TYPE = "type";
    public static final String TOKEN_COORDINATES = "coordinates";

    @Override
    public GeoPoint read(JsonReader in) throws IOException {
        // A JSON null yields a null GeoPoint instead of failing at beginObject.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        double longitude = 0;
        double latitude = 0;
        // Stays null when there is no coordinates key, or when its array starts with neither a
        // number nor an array, e.g. an empty array.
        GeoPoint r = null;
        in.beginObject();
        while(in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case TOKEN_TYPE:
                    in.skipValue(); // the geometry type is not checked
                    break;
                case TOKEN_COORDINATES:
                    // COORDINATES => [a, b]
                    // or
                    // COORDINATES => [[a, b]]
                    in.beginArray();
                    switch (in.peek()) {
                        case NUMBER:
                            // The first number is read as latitude and the second as longitude, so
                            // [5, 7] passes longitude 7 and latitude 5 to GeoPoint.
                            latitude = in.nextDouble();
                            longitude = in.nextDouble();
                            r = new GeoPoint(longitude, latitude);
                            break;
                        case BEGIN_ARRAY:
                            // jump one level inside
                            in.beginArray();
                            latitude = in.nextDouble();
                            longitude = in.nextDouble();
                            r = new GeoPoint(longitude, latitude);
                            in.endArray();
                            break;
                    }
                    in.endArray();
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }

        in.endObject();
        // If coordinates appears more than once, the last one read wins.
        return r;
    }

    @Override
    public void write(JsonWriter out, GeoPoint value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();

        out.name("type").value("Point");
        out.name("coordinates");
        out.beginArray();
        out.value(value.longitude);
        out.value(value.latitude);
        out.endArray();

        out.endObject();
    }
}
