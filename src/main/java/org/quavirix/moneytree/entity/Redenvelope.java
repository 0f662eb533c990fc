/*
 * A red packet placed on the map at lat and lng, with its sender's nickname and greeting. It is
 * Serializable so it can travel in a Bundle, which is how the open dialog receives it. id names
 * the packet in the unpack call, and redType is passed on to the detail screen.
 */
package org.quavirix.moneytree.entity;

import java.io.Serializable;

/**
 * 地图上的红包
 */

public class Redenvelope implements Serializable {

    private int id;
    private int redType;
    private double lat;
    private double lng;
    private String userNick;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRedType() {
        return redType;
    }

    public void setRedType(int redType) {
        this.redType = redType;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
