// Stand-in for Google Play services' Maps (the Play services host app this machine lacks): a polyline
// added to a GoogleMap, with its points, colour, clickable flag, width and tag.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final int color;
    private final boolean clickable;
    private float width = 10f;
    private Object tag;

    public Polyline(List<LatLng> points, int color, boolean clickable) {
        this.points = new ArrayList<>(points);
        this.color = color;
        this.clickable = clickable;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public boolean isClickable() {
        return clickable;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
