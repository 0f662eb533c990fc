/*
 * One row of the received red packets list. type tells which kind of row it is and so how body, a
 * raw JSON object, should be read; cover and title are shown alongside it.
 */
package org.quavirix.moneytree.entity;

import org.json.JSONObject;

/**
 * 收到的红包列表项，type 决定 body 的内容
 */

public class ReceivedRedPackageEntity {

    private String cover;
    private int type;
    private JSONObject body;
    private String title;

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
