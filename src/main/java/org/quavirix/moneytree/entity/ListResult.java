/*
 * Wraps a list that the backend returns in its data field.
 */
package org.quavirix.moneytree.entity;

import java.util.List;

/**
 * 接口返回的列表结果
 */

public class ListResult<T> {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
