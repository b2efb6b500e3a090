package cn.mibetia.supersdk.open;

/**
 * 支付信息
 */
public class PayInfo {
}
