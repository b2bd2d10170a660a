/*
 * Part of the stand-in server: the site's CMS service (CMSCordovaService.asmx). An article's
 * details by its number (the numeric file name of its page, which is also its guid), from the
 * "doc" records of stubs/seed.txt; a column's path of column ids by its guid, from the "column"
 * records. Anything unknown is an empty result.
 */
package standin;

import java.util.HashMap;
import java.util.Map;

public class CmsService implements StandInServer.Service {
	private final Map<String, String[]> docs = new HashMap<String, String[]>();
	private final Map<String, String> columns = new HashMap<String, String>();

	CmsService(Seed seed) {
		for (String[] row : seed.rows("doc")) {
			docs.put(row[0], row);
		}
		for (String[] row : seed.rows("column")) {
			columns.put(row[0], row[1]);
		}
	}

	@Override
	public String call(String method, Map<String, String> p) {
		if (method.equals("GetSiteDocumentInfo")) {
			String[] doc = docs.get(p.get("strGuid"));
			return doc == null ? "" : "<document><guid>" + doc[0] + "</guid><title>" + StandInServer.escape(doc[1])
					+ "</title><summary>" + StandInServer.escape(doc[2]) + "</summary><publishdate>" + doc[3] + "</publishdate></document>";
		}
		if (method.equals("GetColumnInfoByGuid")) {
			String path = columns.get(p.get("columnGuid"));
			return path == null ? "" : "<column><path>" + path + "</path></column>";
		}
		return null;
	}
}
