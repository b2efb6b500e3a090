/*
 * Records the outcome of one HTTP call: the URL, the protocol, the SDK error code and message, the
 * server status and message, and the total and connect times in milliseconds. The create method
 * fills every field in one call. toString renders a JSON-shaped text, and toJson and fromJson
 * convert the record to and from an org.json JSONObject using the KEY_ constants. Fields a caller
 * never sets keep their defaults: empty strings, -1 for the error code and durations, and 200 for
 * the status.
 */
package cn.mibetia.supersdk.net;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * <p>存放每次访问HTTP结果的信息类</p>
 * 
 */
public class HttpCallRecord {

	/**
	 * The JSON keys don't always match the field they carry: protocol is stored under "path" and
	 * responseMsg under "errorMsg".
	 */
	private static final String KEY_URL = "url";
	private static final String KEY_TOTAL_COST = "totalCost";
	private static final String KEY_CONNECT_COST = "connectCost";
	private static final String KEY_HTTP_STATUS = "httpStatus";
	private static final String KEY_ERROR_CODE = "clientCode";
	private static final String KEY_ERROR_MSG = "errorMsg";
	private static final String KEY_CLIENT_MSG = "clientMsg";
	private static final String KEY_PATH = "path";
	/**
	 * HTTP请求协议，默认为空字符串
	 */
	private String protocol = "";
	/**
	 * 使用的URL
	 */
	private String url = "";
	/**
	 * SDK内部错误码
	 */
	private int errorCode = -1;
	/**
	 * SDK内部错误信息
	 */
	private String errorMsg = "";
	/**
	 * The server's HTTP status, assumed to be 200 until set; responseMsg beside it holds the
	 * server's message text.
	 */
	private int responseCode = 200;
	private String responseMsg = "";
	/**
	 * 耗时，单位毫秒
	 */
	private long costMillis = -1;
	/**
	 * 连接耗时，单位毫秒
	 */
	private long connectCostMillis = -1;

	/**
	 * <p>获取本次HTTP使用的协议</p>
	 * @return HTTP协议，为空则为未设置
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * <p>设置本次HTTP使用的协议</p>
	 * @param protocol 设置HTTP协议
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * <p>获取本次HTTP使用的URL</p>
	 * @return URL的字符串
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * <p>设置本次HTTP使用的URL</p>
	 * @param url URL的字符串
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * <p>获取错误码</p>
	 * @return 错误码，如果小于0则表示没有错误
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * <p>设置错误码</p>
	 * @param errorCode 错误码，如果小于0则表示没有错误
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * <p>获得错误信息</p>
	 * @return 错误信息
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * <p>设置错误信息</p>
	 * @param errorMsg 错误信息
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public long getCostMillis() {
		return costMillis;
	}

	public void setCostMillis(long costMillis) {
		this.costMillis = costMillis;
	}

	public long getConnectCostMillis() {
		return connectCostMillis;
	}

	public void setConnectCostMillis(long connectCostMillis) {
		this.connectCostMillis = connectCostMillis;
	}

	@Override
	public String toString() {
		// Builds the text by hand, quoting string fields and writing numbers bare; a fresh record
		// gives
		// {"protocol":"","url":"","errorCode":-1,"errorMsg":"","responseCode":200,"responseMsg":"","costMillis":-1,"connectCostMillis":-1}.
		StringBuilder builder = new StringBuilder("{");
		builder.append("\"protocol\":\"").append(protocol).append('"');
		builder.append(",\"url\":\"").append(url).append('"');
		builder.append(",\"errorCode\":").append(errorCode);
		builder.append(",\"errorMsg\":\"").append(errorMsg).append('"');
		builder.append(",\"responseCode\":").append(responseCode);
		builder.append(",\"responseMsg\":\"").append(responseMsg).append('"');
		builder.append(",\"costMillis\":").append(costMillis);
		builder.append(",\"connectCostMillis\":").append(connectCostMillis);
		builder.append('}');
		return builder.toString();
	}

	public String toJson() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(KEY_URL, url);
			jsonObject.put(KEY_HTTP_STATUS, responseCode);
			jsonObject.put(KEY_ERROR_MSG, responseMsg);
			jsonObject.put(KEY_ERROR_CODE, errorCode);
			jsonObject.put(KEY_CLIENT_MSG, "");
			jsonObject.put(KEY_TOTAL_COST, costMillis);
			jsonObject.put(KEY_CONNECT_COST, connectCostMillis);
			jsonObject.put(KEY_PATH, protocol);
			return jsonObject.toString();
		} catch (Exception e) {
		}
		// Reached only when a put throws; the exception is swallowed and callers get an empty
		// string instead of an error.
		return "";
	}

	public static HttpCallRecord fromJson(String json) {
		// Null or empty input returns null rather than a record holding default values.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			HttpCallRecord record = new HttpCallRecord();
			// Malformed JSON throws here, so fromJson returns null. Missing keys fall back to the
			// opt defaults, so an absent "httpStatus" gives responseCode 0, not the field default
			// of 200, and absent durations give 0, not -1.
			JSONObject jsonObject = new JSONObject(json);
			record.setUrl(jsonObject.optString(KEY_URL));
			record.setProtocol(jsonObject.optString(KEY_PATH));
			record.setErrorCode(jsonObject.optInt(KEY_ERROR_CODE));
			record.setErrorMsg(jsonObject.optString(KEY_CLIENT_MSG));
			record.setResponseCode(jsonObject.optInt(KEY_HTTP_STATUS));
			record.setResponseMsg(jsonObject.optString(KEY_ERROR_MSG));
			record.setCostMillis(jsonObject.optLong(KEY_TOTAL_COST));
			record.setConnectCostMillis(jsonObject.optLong(KEY_CONNECT_COST));
			return record;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sets every field at once: clientMsg becomes errorMsg, and serverMsg becomes responseMsg.
	 */
	public static HttpCallRecord create(String url, String protocol, int errorCode, String clientMsg,
			int httpStatus, String serverMsg, long totalCost, long connectCost) {
		HttpCallRecord record = new HttpCallRecord();
		record.setProtocol(protocol);
		record.setUrl(url);
		record.setErrorCode(errorCode);
		record.setErrorMsg(clientMsg);
		record.setResponseMsg(serverMsg);
		record.setResponseCode(httpStatus);
		record.setCostMillis(totalCost);
		record.setConnectCostMillis(connectCost);
		return record;
	}
}
