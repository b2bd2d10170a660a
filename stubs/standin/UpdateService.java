/*
 * Part of the stand-in server: the update service (mobileInfoService.asmx). GetVersion answers
 * the published version of the named client; its apk is served from stubs/ at the URL given.
 */
package standin;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;

public class UpdateService implements StandInServer.Service {
	private final Seed seed;
	public String clientName;
	public String appName;
	public String version;
	public String url;
	public String apkFile;

	UpdateService(Seed seed) {
		this.seed = seed;
		String[] row = seed.rows("version").get(0);
		clientName = row[0];
		appName = row[1];
		version = row[2];
		url = row[3];
		apkFile = row[4];
	}

	@Override
	public String call(String method, Map<String, String> params) throws Exception {
		if (!method.equals("GetVersion")) {
			return null;
		}
		if (!clientName.equals(params.get("clientName"))) {
			return "";
		}
		File apk = new File(seed.folder, apkFile);
		return "<root><item name=\"" + appName + "\" version=\"" + version + "\" length=\"" + apk.length()
				+ "\" url=\"" + url + "\"/></root>";
	}

	/** The apk's bytes when the path is the published url's, else null. */
	byte[] download(String path) throws Exception {
		File apk = new File(seed.folder, apkFile);
		if (!path.equals(new URI(url).getPath()) || !apk.isFile()) {
			return null;
		}
		return Files.readAllBytes(apk.toPath());
	}
}
