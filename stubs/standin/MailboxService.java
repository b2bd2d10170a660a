/*
 * Part of the stand-in server: the government mailbox (ZFXXWebService.asmx, LetterService.asmx,
 * MailWebService.asmx). One letter store, seeded from the "letter", "followup", "attachment" and
 * "degree" records of stubs/seed.txt; lists are sorted by date, newest first, and paged. A letter
 * is opened with its follow-ups and attachments, found by its query code, rated, and asked again
 * (by its writer or with its query code) once its last question has been answered. Letters are
 * written to the departments of the "dept" records under a question type of the "qtype" records.
 * A page of the letter lists past the last letter is a list with no letters; one of a writer's own
 * letters is an empty result.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailboxService implements StandInServer.Service {

	private static final Pattern ATTRIBUTE = Pattern.compile("<attribute id=\"(\\w+)\"[^>]*>((?:<!\\[CDATA\\[.*?\\]\\]>)+|[^<]*)</attribute>", Pattern.DOTALL);

	/** A letter with its reply, follow-up questions (date, content, department, replier, reply date, reply), attachments and rating. */
	public static class Letter {
		public String guid, title, writer, userGuid, dept, date, seekCode, content, respDate, respContent;
		/** Question type code and mobile number of a letter written through the app. */
		public String type = "", mobile = "";
		public boolean open;
		/** Satisfaction score 1..5, 0 while not rated. */
		public int degree;
		public final List<String[]> followUps = new ArrayList<String[]>();
		public final List<String[]> attachments = new ArrayList<String[]>();

		/** The date a list shows: the reply's, or the letter's own while it has none. */
		String listDate() {
			return respDate.isEmpty() ? date : respDate;
		}

		/** Whether the last question, the letter's own or its last follow-up's, has been answered. */
		boolean canGoOn() {
			return !(followUps.isEmpty() ? respContent : followUps.get(followUps.size() - 1)[5]).isEmpty();
		}
	}

	public final List<Letter> letters = new ArrayList<Letter>();
	/** Departments (group, name) and question types (code, name), in seed order. */
	private final List<String[]> depts, types;
	/** Uploaded attachment bytes by their file URL. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final java.util.Random random = new java.util.Random();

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
		for (String[] row : seed.rows("degree")) {
			find(row[0]).degree = Integer.parseInt(row[1]);
		}
		depts = seed.rows("dept");
		types = seed.rows("qtype");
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
		if (method.equals("GetQAListByUserId")) {
			return mine(params);
		}
		if (method.equals("GetAllDeptmentInfoByWeb")) {
			StringBuilder xml = new StringBuilder("<elements des=\"部门\">");
			String group = null;
			for (String[] dept : depts) {
				if (!dept[0].equals(group)) {
					xml.append(group == null ? "" : "</element>").append("<element des=\"").append(StandInServer.escape(dept[0])).append("\">");
					group = dept[0];
				}
				xml.append(attribute("DeptName", dept[1]));
			}
			return xml.append(group == null ? "" : "</element>").append("</elements>").toString();
		}
		if (method.equals("GetAllQuestionStyleByWeb")) {
			StringBuilder xml = new StringBuilder("<elements>");
			for (String[] type : types) {
				xml.append("<element code=\"").append(type[0]).append("\">").append(StandInServer.escape(type[1])).append("</element>");
			}
			return xml.append("</elements>").toString();
		}
		if (method.equals("SaveSubmitDataByWeb")) {
			return submit(params.get("infoXml"));
		}
		if (method.equals("AppGetLetterInfoByWeb")) {
			Letter letter = find(params.get("letterGuid"));
			return letter == null ? "" : detail(letter, params.get("adGuid"));
		}
		if (method.equals("GetQueGuidBySeekCode")) {
			for (Letter letter : letters) {
				if (!letter.seekCode.isEmpty() && letter.seekCode.equals(params.get("seekCode"))) {
					return letter.guid;
				}
			}
			return "false";
		}
		if (method.equals("GetDegreeDataByQueGuid")) {
			Letter letter = find(params.get("queGuid"));
			return letter == null || letter.degree == 0 ? ""
					: "<elements des=\"评价\">" + element("satisfactionDegree", String.valueOf(letter.degree)) + "</elements>";
		}
		if (method.equals("SaveDegreeData")) {
			Map<String, String> info = attributes(params.get("infoXml"));
			Letter letter = find(info.get("queGuid"));
			if (letter == null || info.get("satisfactionDegree") == null || !info.get("satisfactionDegree").matches("[1-5]")) {
				return "false";
			}
			letter.degree = Integer.parseInt(info.get("satisfactionDegree"));
			return "true";
		}
		if (method.equals("SaveNextQuestionByWeb")) {
			return ask(attributes(params.get("infoXml")));
		}
		return null;
	}

	/** The letter's detail: its fields, follow-ups and attachments; the query code only for its writer. */
	private String detail(Letter letter, String adGuid) {
		boolean writer = !letter.userGuid.isEmpty() && letter.userGuid.equals(adGuid);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><elements des=\"信件详情\">")
				.append(element("Title", letter.title))
				.append(element("FileFrom", letter.writer))
				.append(element("SeekCode", writer ? letter.seekCode : ""))
				.append(element("IsSecret", letter.open ? "公开" : "不公开"))
				.append(element("AdGuid", letter.userGuid))
				.append(element("ReceiveDate", letter.date))
				.append(element("Content", letter.content))
				.append(element("DutyPerson", letter.dept))
				.append(element("RespDate", letter.respDate))
				.append(element("RespContent", letter.respContent))
				.append(element("isCanGoon", letter.canGoOn() ? "1" : "0"));
		String[] tags = { "receivedate", "ReceiveDate", "content", "Content", "dutyperson", "DutyPerson", "person", "Person",
				"respdate", "RespDate", "respcontent", "RespContent" };
		for (String[] followUp : letter.followUps) {
			xml.append("<nextcontent>");
			for (int i = 0; i < followUp.length; i++) {
				xml.append(tag(tags[2 * i], tags[2 * i + 1], followUp[i]));
			}
			xml.append(tag("issuestatus", "IssueStatus", followUp[5].isEmpty() ? "未答复" : "已答复")).append("</nextcontent>");
		}
		for (String[] file : letter.attachments) {
			xml.append("<attachment>").append(tag("filename", "filename", file[0])).append(tag("fileurl", "fileurl", file[1])).append("</attachment>");
		}
		return xml.append("</elements>").toString();
	}

	/** A follow-up question: from the letter's writer or with its query code, once the last question has an answer. */
	private String ask(Map<String, String> info) {
		Letter letter = find(info.get("queGuid"));
		String uid = info.get("uid") == null ? "" : info.get("uid");
		String content = info.get("Content") == null ? "" : info.get("Content");
		if (letter == null || content.trim().isEmpty() || !letter.canGoOn()) {
			return "false";
		}
		boolean writer = !uid.isEmpty() && uid.equals(letter.userGuid);
		if (!writer && (letter.seekCode.isEmpty() || !letter.seekCode.equals(info.get("seekCode")))) {
			return "false";
		}
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		letter.followUps.add(new String[] { now, content, letter.dept, "", "", "" });
		return "true";
	}

	/**
	 * A new letter with its attachments: the query code for an anonymous writer, "0" for a logged-in
	 * one; an empty result when it lacks a title, content or a department of the mailbox.
	 */
	private String submit(String infoXml) {
		String xml = infoXml == null ? "" : infoXml;
		int end = xml.indexOf("<attachments");
		Map<String, String> info = attributes(end < 0 ? xml : xml.substring(0, end));
		Letter letter = new Letter();
		letter.title = info.containsKey("Title") ? info.get("Title") : "";
		letter.content = info.containsKey("Content") ? info.get("Content") : "";
		letter.dept = info.get("DutyPerson");
		boolean known = false;
		for (String[] dept : depts) {
			known |= dept[1].equals(letter.dept);
		}
		if (!known || letter.title.trim().isEmpty() || letter.content.trim().isEmpty()) {
			return "";
		}
		letter.guid = java.util.UUID.randomUUID().toString();
		letter.writer = info.containsKey("username") ? info.get("username") : "";
		letter.userGuid = info.containsKey("uid") ? info.get("uid") : "";
		letter.mobile = info.containsKey("mobile") ? info.get("mobile") : "";
		letter.type = info.containsKey("Questyle") ? info.get("Questyle") : "";
		letter.open = "1".equals(info.get("IsSecret"));
		letter.date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
		letter.respDate = letter.respContent = "";
		do {
			letter.seekCode = String.valueOf(100000 + random.nextInt(900000));
		} while (seekCodeTaken(letter.seekCode));
		for (String part : xml.split("<attachment>")) {
			Map<String, String> file = attributes(part);
			if (file.containsKey("fileName")) {
				String url = "http://govmail.example/upload/" + letter.guid + "/" + file.get("fileName");
				files.put(url, java.util.Base64.getMimeDecoder().decode(file.get("content")));
				letter.attachments.add(new String[] { file.get("fileName"), url });
			}
		}
		letters.add(letter);
		return letter.userGuid.isEmpty() ? letter.seekCode : "0";
	}

	private boolean seekCodeTaken(String code) {
		for (Letter letter : letters) {
			if (letter.seekCode.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/** A page of one writer's letters, newest first. */
	private String mine(Map<String, String> params) {
		List<Letter> found = new ArrayList<Letter>();
		for (Letter letter : letters) {
			if (!letter.userGuid.isEmpty() && letter.userGuid.equals(params.get("userId"))) {
				found.add(letter);
			}
		}
		Collections.sort(found, new Comparator<Letter>() {
			@Override
			public int compare(Letter a, Letter b) {
				return b.date.compareTo(a.date);
			}
		});
		StringBuilder xml = new StringBuilder("<elements des=\"我的信件\">");
		List<Letter> page = page(found, params);
		for (Letter letter : page) {
			xml.append("<element>")
					.append(attribute("GUID", letter.guid))
					.append(attribute("Title", letter.title))
					.append(attribute("DutyPerson", letter.dept))
					.append(attribute("ReceiveDate", letter.date))
					.append(attribute("content", letter.content))
					.append(attribute("responsecontent", letter.respContent))
					.append(attribute("responser", letter.respContent.isEmpty() ? "" : letter.dept))
					.append(attribute("responsetime", letter.respDate))
					.append(attribute("nickname", letter.writer))
					.append("</element>");
		}
		return page.isEmpty() ? "" : xml.append("</elements>").toString();
	}

	/** The attributes of an infoXml document by id (CDATA or escaped text). */
	static Map<String, String> attributes(String xml) {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(xml == null ? "" : xml);
		while (m.find()) {
			String text = m.group(2);
			map.put(m.group(1), text.startsWith("<![CDATA[") ? text.replaceAll("(?s)<!\\[CDATA\\[(.*?)\\]\\]>", "$1") : StandInServer.unescape(text));
		}
		return map;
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
		List<Letter> page = page(found, params);
		for (Letter letter : page) {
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

	static String element(String id, String text) {
		return tag("element", id, text);
	}

	static String tag(String name, String id, String text) {
		return "<" + name + " id=\"" + id + "\">" + StandInServer.escape(text) + "</" + name + ">";
	}

	static String attribute(String id, String text) {
		return "<attribute id=\"" + id + "\">" + StandInServer.escape(text) + "</attribute>";
	}
}
