package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONObject;

/**
 * A circular geofence of this device, as a row of the server's geofence list.
 */
public class Geocerca {

    private int id;
    private String name;
    private double lat;
    private double lon;
    private float radius;

    /**
     * Reads a server row (Id, Nombre, Latitud, Longitud, Radio). False when a value is missing or
     * not a number.
     */
    public boolean parseJson(JSONObject row) {
        try {
            id = row.getInt("Id");
            name = row.getString("Nombre");
            lat = row.getDouble("Latitud");
            lon = row.getDouble("Longitud");
            radius = (float) row.getDouble("Radio");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Geocerca))
            return false;
        Geocerca g = (Geocerca) o;
        return id == g.id && lat == g.lat && lon == g.lon && radius == g.radius
                && (name == null ? g.name == null : name.equals(g.name));
    }

    @Override
    public int hashCode() {
        return id * 31 + (name == null ? 0 : name.hashCode());
    }
}
