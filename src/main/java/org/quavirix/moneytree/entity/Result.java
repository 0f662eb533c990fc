/*
 * Wraps a single value that the backend returns in data.
 */
package org.quavirix.moneytree.entity;

/**
 * 接口返回的单个结果
 */

public class Result<T> {

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
