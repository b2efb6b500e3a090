package cn.mibetia.supersdk.channel.open;

/**
 * 渠道实名验证结果
 */
public class VerifyResult {
}
