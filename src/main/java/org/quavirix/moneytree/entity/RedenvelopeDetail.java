/*
 * What an opened red packet shows: the sender's avatar and nickname, the amount received, the
 * packet type, the users who have received it and a list of image addresses.
 */
package org.quavirix.moneytree.entity;

import java.util.List;

/**
 * 拆开后的红包详细
 */

public class RedenvelopeDetail {

    private String userAvator;
    private String userNick;
    /**
     * Held as an int, so any share arrives already rounded to a whole number, such as 166.
     */
    private int amount;
    private int redType;
    private List<UserEntity> receiveUsers;
    private List<String> images;

    public String getUserAvator() {
        return userAvator;
    }

    public void setUserAvator(String userAvator) {
        this.userAvator = userAvator;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getRedType() {
        return redType;
    }

    public void setRedType(int redType) {
        this.redType = redType;
    }

    public List<UserEntity> getReceiveUsers() {
        return receiveUsers;
    }

    public void setReceiveUsers(List<UserEntity> receiveUsers) {
        this.receiveUsers = receiveUsers;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
