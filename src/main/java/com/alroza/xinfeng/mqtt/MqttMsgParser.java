/*
 * Turns a received JSON frame into a typed MqttBaseMessage by switching on its cmdId, with one
 * command table for each of three product families. Every branch builds the message with the
 * caller's device id and key, and keeps it only if parse returns 1. An unknown cmdId, a failed
 * parse and a null frame all give null, so callers must null-check the result. The online-status
 * class is shared by the three families under different command numbers.
 */
package com.alroza.xinfeng.mqtt;

import com.alroza.xinfeng.mqtt.msg.MqttAwControl;
import com.alroza.xinfeng.mqtt.msg.MqttAwReport;
import com.alroza.xinfeng.mqtt.msg.MqttAwSetting;
import com.alroza.xinfeng.mqtt.msg.MqttAwSterilizationState;
import com.alroza.xinfeng.mqtt.msg.MqttBaseMessage;
import com.alroza.xinfeng.mqtt.msg.MqttEagleControl;
import com.alroza.xinfeng.mqtt.msg.MqttEagleSetting;
import com.alroza.xinfeng.mqtt.msg.MqttEagleStatusReport;
import com.alroza.xinfeng.mqtt.msg.MqttFanControl;
import com.alroza.xinfeng.mqtt.msg.MqttFanReport;
import com.alroza.xinfeng.mqtt.msg.MqttFanSetting;
import com.alroza.xinfeng.mqtt.msg.MqttOnlineStatus;
import com.alroza.xinfeng.mqtt.msg.MqttSnowReport;
import com.alroza.xinfeng.util.Logger;

import org.json.JSONObject;

public class MqttMsgParser {
	/**
	 * 解析MQTT JSON
	 * 
	 * @param msg
	 * @return
	 */
	public static MqttBaseMessage parseMessage(JSONObject msg, long deviceId, String key) {
		// Stays null for a null frame, a failed parse or an unmapped cmdId; only a successful
		// parse replaces it.
		MqttBaseMessage message = null;
		if (msg == null)
			return message;
		// optInt gives 0 when cmdId is missing or cannot be read as an int, and 0 matches no case,
		// so such frames reach the default branch and return null.
		int cmd = msg.optInt("cmdId");
		switch (cmd) {
		case 20: // 上下线
			MqttOnlineStatus onlineStatus = new MqttOnlineStatus(deviceId, key);
			// Only a return value of 1 counts as success; any other value returns null at once,
			// without the warning that unknown commands get.
			if (onlineStatus.parse(msg) == 1) {
				message = onlineStatus;
			} else
				return message;
			break;
		case 100: // 控制
			MqttEagleControl eagleControl = new MqttEagleControl(deviceId, key);
			if (eagleControl.parse(msg) == 1) {
				message = eagleControl;
			} else
				return message;
			break;
		case 211: // 设置推送
			MqttEagleSetting eagleSetting = new MqttEagleSetting(deviceId, key);
			if (eagleSetting.parse(msg) == 1) {
				message = eagleSetting;
			} else
				return message;
			break;
		// This case and the statistics case take their numbers from the message classes' CMD
		// constants rather than from literals.
		case MqttEagleStatusReport.CMD: // 状态推送
			MqttEagleStatusReport eagleStatus = new MqttEagleStatusReport(deviceId, key);
			if (eagleStatus.parse(msg) == 1) {
				message = eagleStatus;
			} else
				return message;
			break;
		case MqttSnowReport.CMD: // 统计推送
			MqttSnowReport snowReport = new MqttSnowReport(deviceId, key);
			if (snowReport.parse(msg) == 1) {
				message = snowReport;
			} else
				return message;
			break;
		// Reached only for cmdIds with no case; the whole frame is logged under the
		// MqttMsgParseUtils tag and null is returned.
		default:
			Logger.warn("MqttMsgParseUtils", "unknown cmd for parse msg=" + msg);
			break;
		}
		return message;
	}

	/**
	 * Air-water table, following the same pattern as parseMessage with commands in the 1000 range,
	 * where 1012 maps to the sterilization state and 1009 maps to online status.
	 */
	public static MqttBaseMessage parseAwMessage(JSONObject msg, long deviceId, String key) {
		MqttBaseMessage message = null;
		if (msg == null)
			return message;
		int cmd = msg.optInt("cmdId");
		switch (cmd) {
		case 1000: // 控制
			MqttAwControl awControl = new MqttAwControl(deviceId, key);
			if (awControl.parse(msg) == 1) {
				message = awControl;
			} else
				return message;
			break;
		case 1003: // 设置
			MqttAwSetting awSetting = new MqttAwSetting(deviceId, key);
			if (awSetting.parse(msg) == 1) {
				message = awSetting;
			} else
				return message;
			break;
		case 1001: // 上报
			MqttAwReport awReport = new MqttAwReport(deviceId, key);
			if (awReport.parse(msg) == 1) {
				message = awReport;
			} else
				return message;
			break;
		case 1012:
			MqttAwSterilizationState sterilizationReport = new MqttAwSterilizationState(deviceId, key);
			if (sterilizationReport.parse(msg) == 1) {
				message = sterilizationReport;
			} else
				return message;
			break;
		case 1009: // 上下线
			MqttOnlineStatus onlineStatus = new MqttOnlineStatus(deviceId, key);
			if (onlineStatus.parse(msg) == 1) {
				message = onlineStatus;
			} else
				return message;
			break;
		default:
			Logger.warn("MqttMsgParseUtils", "unknown cmd for parse msg=" + msg);
			break;
		}
		return message;
	}

	/**
	 * Fan table in the 2000 range, where 2009 maps to online status. Together with 20 and 1009 in
	 * the other tables, this lets one online-status class serve all three families.
	 */
	public static MqttBaseMessage parseFanMessage(JSONObject msg, long deviceId, String key) {
		MqttBaseMessage message = null;
		if (msg == null)
			return message;
		int cmd = msg.optInt("cmdId");
		switch (cmd) {
		case 2000: // 控制
			MqttFanControl fanControl = new MqttFanControl(deviceId, key);
			if (fanControl.parse(msg) == 1) {
				message = fanControl;
			} else
				return message;
			break;
		case 2001: // 上报
			MqttFanReport fanReport = new MqttFanReport(deviceId, key);
			if (fanReport.parse(msg) == 1) {
				message = fanReport;
			} else
				return message;
			break;
		case 2003: // 设置
			MqttFanSetting fanSetting = new MqttFanSetting(deviceId, key);
			if (fanSetting.parse(msg) == 1) {
				message = fanSetting;
			} else
				return message;
			break;
		case 2009: // 上下线
			MqttOnlineStatus onlineStatus = new MqttOnlineStatus(deviceId, key);
			if (onlineStatus.parse(msg) == 1) {
				message = onlineStatus;
			} else
				return message;
			break;
		default:
			Logger.warn("MqttMsgParseUtils", "unknown cmd for parse msg=" + msg);
			break;
		}
		return message;
	}
}
