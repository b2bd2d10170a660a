/*
 * Part of the stand-in server: the message-notification service (MessageWebService.asmx), which
 * holds each user's favourites and each device's push and login state.
 */
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationService implements StandInServer.Service {

	NotificationService(Seed seed) {
	}

	@Override
	public String call(String method, Map<String, String> params) {
		String result = favourites(method, params);
		return result != null ? result : devices(method, params);
	}

	/** The favourites methods, null for any other method. */
	private String favourites(String method, Map<String, String> params) {
		return null;
	}

	/** A device as one user uses it: push on or off, logged in or out. */
	public static class Device {
		public String name;
		public String os;
		public boolean push;
		public boolean login = true;
	}

	private static final Pattern ATTRIBUTE = Pattern.compile("<attribute id=\"(\\w+)\"[^>]*>(.*?)</attribute>", Pattern.DOTALL);
	/** Devices by device id and user guid ("deviceid|adguid"). */
	public final Map<String, Device> devices = new HashMap<String, Device>();

	/** The device methods, null for any other method. */
	private String devices(String method, Map<String, String> params) {
		if (method.equals("GetDeviceInfoByDeviceID")) {
			Device device = devices.get(params.get("deviceID") + "|" + params.get("adGuid"));
			return device != null && device.push ? "1" : "0";
		}
		if (method.equals("AddDeviceInfo")) {
			// docXmlInfo: <root><element><attribute id="deviceid|adguid|devicename|deviceos|type">...</attribute>...
			Map<String, String> info = new HashMap<String, String>();
			Matcher m = ATTRIBUTE.matcher(params.get("docXmlInfo"));
			while (m.find()) {
				info.put(m.group(1), m.group(2));
			}
			Device device = device(info.get("deviceid"), info.get("adguid"));
			if (device == null) {
				return "0";
			}
			device.name = info.get("devicename");
			device.os = info.get("deviceos");
			if (info.containsKey("type")) {
				device.push = info.get("type").equals("0");// 0 开启 1 关闭
			}
			return "1";
		}
		if (method.equals("SetUserCheckLogin")) {
			Device device = device(params.get("deviceID"), params.get("adGuid"));
			if (device == null) {
				return "0";
			}
			device.login = "1".equals(params.get("type"));// 0 未登录
			return "1";
		}
		return null;
	}

	/** The device's record for the user, made when new; null without a device id. */
	private Device device(String id, String user) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		Device device = devices.get(id + "|" + user);
		if (device == null) {
			device = new Device();
			devices.put(id + "|" + user, device);
		}
		return device;
	}
}
