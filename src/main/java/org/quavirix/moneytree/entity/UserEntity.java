/*
 * A user as the backend describes them, with nickname, avatar address, balance and ore count. id
 * and userId are separate fields: the Me page shows id after "ID:", while requests made on the
 * user's behalf send userId.
 */
package org.quavirix.moneytree.entity;

/**
 * 用户信息
 */

public class UserEntity {

    private int id;
    private int userId;
    private String nick;
    private String avator;
    /**
     * The balance as a whole number, which the balance screen shows as, for example, ¥166.
     */
    private int amount;
    private int oreCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvator() {
        return avator;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getOreCount() {
        return oreCount;
    }

    public void setOreCount(int oreCount) {
        this.oreCount = oreCount;
    }
}
