package com.calsarel.cloudcall.Model;

/**
 * A place in the location picker's list: where it is, its name and address, how far it is from
 * the map centre in metres, and whether it is the one picked.
 */
public class BaiDuMapLocationChatModel {
    private double latitude;
    private double longitude;
    private String name;
    private String address;
    private int distance;
    private boolean click;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }
}
