/*
 * Pairs an order payment number with a PayInfo object through plain getters and setters. Both
 * fields stay null until set.
 */
package cn.mibetia.supersdk.channel;

import cn.mibetia.supersdk.open.PayInfo;

/**
 * 华为支付成功返回数据重新封装的类
 */
public class HuaPayinfo {
    private String orderpayNum;
    private PayInfo payInfo;
    

    public String getOrderpayNum() {
        return orderpayNum;
    }


    public void setOrderpayNum(String orderpayNum) {
        this.orderpayNum = orderpayNum;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }


    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

}
