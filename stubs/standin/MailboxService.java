/*
 * Part of the stand-in server: the government mailbox (ZFXXWebService.asmx, LetterService.asmx,
 * MailWebService.asmx). One letter store, seeded from the "letter", "followup" and "attachment"
 * records of stubs/seed.txt; lists are sorted by date, newest first, and paged.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class MailboxService implements StandInServer.Service {

	/** A letter with its reply, follow-up questions and attachments. */
	public static class Letter {
		public String guid, title, writer, userGuid, dept, date, seekCode, content, respDate, respContent;
		public boolean open;
		public final List<String[]> followUps = new ArrayList<String[]>();
		public final List<String[]> attachments = new ArrayList<String[]>();

		/** The date a list shows: the reply's, or the letter's own while it has none. */
		String listDate() {
			return respDate.isEmpty() ? date : respDate;
		}
	}

	public final List<Letter> letters = new ArrayList<Letter>();

	MailboxService(Seed seed) {
		for (String[] row : seed.rows("letter")) {
			Letter letter = new Letter();
			letter.guid = row[0];
			letter.title = row[1];
			letter.writer = row[2];
			letter.userGuid = row[3];
			letter.dept = row[4];
			letter.date = row[5];
			letter.open = row[6].equals("1");
			letter.seekCode = row[7];
			letter.content = row[8];
			letter.respDate = row[9];
			letter.respContent = row[10];
			letters.add(letter);
		}
		for (String[] row : seed.rows("followup")) {
			find(row[0]).followUps.add(java.util.Arrays.copyOfRange(row, 1, row.length));
		}
		for (String[] row : seed.rows("attachment")) {
			find(row[0]).attachments.add(java.util.Arrays.copyOfRange(row, 1, row.length));
		}
	}

	public Letter find(String guid) {
		for (Letter letter : letters) {
			if (letter.guid.equals(guid)) {
				return letter;
			}
		}
		return null;
	}

	@Override
	public String call(String method, Map<String, String> params) {
		if (method.equals("GetAllQAListByPage")) {
			return list(null, params);
		}
		if (method.equals("GetAllDepartQAListByPage")) {
			return list(params.get("departName"), params);
		}
		return null;
	}

	/** A page of letters, by department when one is given, whose title or content holds the search key. */
	private String list(String dept, Map<String, String> params) {
		String key = params.get("searchKey") == null ? "" : params.get("searchKey");
		List<Letter> found = new ArrayList<Letter>();
		for (Letter letter : letters) {
			if ((dept == null || letter.dept.equals(dept)) && (letter.title.contains(key) || letter.content.contains(key))) {
				found.add(letter);
			}
		}
		Collections.sort(found, new Comparator<Letter>() {
			@Override
			public int compare(Letter a, Letter b) {
				return b.listDate().compareTo(a.listDate());
			}
		});
		StringBuilder xml = new StringBuilder("<elements des=\"信件列表\">");
		for (Letter letter : page(found, params)) {
			xml.append("<element>")
					.append(attribute("GUID", letter.guid))
					.append(attribute("Title", letter.title))
					.append(attribute("DutyPerson", letter.dept))
					.append(attribute("RespDate", letter.listDate()))
					.append(attribute("IsSecret", letter.open ? "公开" : "不公开"))
					.append("</element>");
		}
		return xml.append("</elements>").toString();
	}

	static <T> List<T> page(List<T> list, Map<String, String> params) {
		int index = Integer.parseInt(params.get("pageIndex"));
		int size = Integer.parseInt(params.get("pageSize"));
		int from = Math.min(list.size(), Math.max(0, (index - 1) * size));
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static String attribute(String id, String text) {
		return "<attribute id=\"" + id + "\">" + StandInServer.escape(text) + "</attribute>";
	}
}
