/*
 * Holds one WeChat Pay signature string for wallet operations, exposed through a plain getter and
 * setter.
 */
package org.quavirix.moneytree.entity;

/**
 * <p>
 * 钱包操作信息实体
 *
 */

public class PayEntity {

    /**
     * 微信支付签名字符串
     */
    private String wxPaySign;

    public String getWxPaySign() {
        return wxPaySign;
    }

    public void setWxPaySign(String wxPaySign) {
        this.wxPaySign = wxPaySign;
    }

}
