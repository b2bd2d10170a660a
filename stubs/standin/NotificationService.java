/*
 * Part of the stand-in server: the message-notification service (MessageWebService.asmx), which
 * holds each user's favourites and each device's push and login state.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

	private static final Pattern FIELD = Pattern.compile("<element id=\"(\\w+)\"[^>]*>(.*?)</element>", Pattern.DOTALL);
	/** Each user's favourites, newest first: file guid, title, url, time added. */
	public final Map<String, List<String[]>> collected = new HashMap<String, List<String[]>>();

	/**
	 * The favourites methods, null for any other method. A favourite is one user's file guid;
	 * without a user or a file the service refuses with "0" (GetCollectDataInfo: empty).
	 */
	private String favourites(String method, Map<String, String> params) {
		if (method.equals("AddCollectDataInfo") || method.equals("CheckCollectByFileInfo")) {
			Map<String, String> doc = new HashMap<String, String>();
			Matcher field = FIELD.matcher(params.get("docXmlInfo"));
			while (field.find()) {
				doc.put(field.group(1), StandInServer.unescape(field.group(2).replace("&#39;", "'")));
			}
			String user = doc.get("AdGuid"), file = doc.get("FileGuid");
			if (user == null || user.isEmpty() || file == null || file.isEmpty()) {
				return "0";
			}
			String[] old = favourite(user, file);
			if (old == null) {
				String time = new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date());
				favouritesOf(user).add(0, new String[] { file, doc.get("fileTitle"), doc.get("FileUrl"), time });
				return "1";
			}
			// adding again keeps the one stored; the toggle removes it
			return method.equals("AddCollectDataInfo") ? "1" : favouritesOf(user).remove(old) ? "3" : "0";
		}
		if (method.equals("CheckIsCollect")) {
			return favourite(params.get("adGuid"), params.get("fileGuid")) != null ? "1" : "0";
		}
		if (method.equals("DeleteCollectDataInfo")) {
			return favouritesOf(params.get("adGuid")).remove(favourite(params.get("adGuid"), params.get("fileGuid"))) ? "1" : "0";
		}
		if (method.equals("GetCollectDataInfo")) {
			String user = params.get("adGuid"), search = params.get("searchTitle");
			if (user == null || user.isEmpty()) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (String[] f : favouritesOf(user)) {
				if (search == null || f[1].contains(search)) {
					sb.append("<elements des=\"收藏信息\">");
					String[] ids = { "FileGuid", f[0], "AdGuid", user, "fileTitle", f[1], "FileUrl", f[2], "subTime", f[3] };
					for (int i = 0; i < ids.length; i += 2) {
						sb.append("<element id=\"").append(ids[i]).append("\">").append(StandInServer.escape(ids[i + 1])).append("</element>");
					}
					sb.append("</elements>");
				}
			}
			return sb.length() == 0 ? "-1" : "<root>" + sb + "</root>";
		}
		return null;
	}

	private List<String[]> favouritesOf(String user) {
		if (!collected.containsKey(user)) {
			collected.put(user, new ArrayList<String[]>());
		}
		return collected.get(user);
	}

	private String[] favourite(String user, String file) {
		for (String[] f : favouritesOf(user)) {
			if (f[0].equals(file)) {
				return f;
			}
		}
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
