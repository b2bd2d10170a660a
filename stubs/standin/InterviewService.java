/*
 * Part of the stand-in server: the online-interview service (WebService.asmx on the interview,
 * portal and gov-service hosts). Interview rooms, interviews and the questions asked in them,
 * seeded from the "room", "interview" and "question" records of stubs/seed.txt. Interview lists
 * are newest first and paged; a list that finds nothing is the service's zero-count document.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class InterviewService implements StandInServer.Service {
	/** The reply to a list that finds nothing. */
	public static final String NONE = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><elements des=\"访谈信息\">0</elements>";

	public static class Room {
		public String guid, letter, name;
	}

	public static class Interview {
		public String guid, room, title, guest, describe, begin, end;

		public Interview(String... f) {
			guid = f[0]; room = f[1]; title = f[2]; guest = f[3]; describe = f[4]; begin = f[5]; end = f[6];
		}
	}

	public static class Question {
		public String guid, interview, user, nickname, time, content, responser, responseTime, response;

		public Question(String... f) {
			guid = f[0]; interview = f[1]; user = f[2]; nickname = f[3]; time = f[4]; content = f[5];
			responser = f[6]; responseTime = f[7]; response = f[8];
		}
	}

	public final List<Room> rooms = new ArrayList<Room>();
	public final List<Interview> interviews = new ArrayList<Interview>();
	public final List<Question> questions = new ArrayList<Question>();

	InterviewService(Seed seed) {
		for (String[] row : seed.rows("room")) {
			Room room = new Room();
			room.guid = row[0];
			room.letter = row[1];
			room.name = row[2];
			rooms.add(room);
		}
		for (String[] row : seed.rows("interview")) {
			interviews.add(new Interview(row));
		}
		for (String[] row : seed.rows("question")) {
			questions.add(new Question(row));
		}
	}

	@Override
	public String call(String method, Map<String, String> p) {
		if (method.equals("GetInterviewRoomList")) {
			return roomList();
		}
		if (method.equals("GetOverInterviews")) {
			return interviewList(p.get("roomId"), "", true, p.get("pageIndex"), p.get("pageSize"));
		}
		if (method.equals("GetOverInterviewsBySearchKey")) {
			return interviewList(p.get("roomId"), p.get("searchKey"), true, p.get("pageIndex"), p.get("pageSize"));
		}
		if (method.equals("GetInterviewsBySearchKey")) {
			return interviewList("", p.get("searchKey"), false, p.get("pageIndex"), p.get("pageSize"));
		}
		if (method.equals("GetInterviewQuestionList")) {
			return questionList(p.get("interviewId"));
		}
		if (method.equals("GetMyQuestion")) {
			return myQuestions(p.get("guid"), p.get("pageindex"), p.get("pagesize"));
		}
		return null;
	}

	/** Rooms grouped under their sort letter: element id = letter, attribute id = room guid. */
	private String roomList() {
		Map<String, StringBuilder> byLetter = new TreeMap<String, StringBuilder>();
		for (Room room : rooms) {
			if (!byLetter.containsKey(room.letter)) {
				byLetter.put(room.letter, new StringBuilder());
			}
			byLetter.get(room.letter).append("<attribute id=\"").append(room.guid).append("\">")
					.append(StandInServer.escape(room.name)).append("</attribute>");
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, StringBuilder> e : byLetter.entrySet()) {
			sb.append("<element id=\"").append(e.getKey()).append("\">").append(e.getValue()).append("</element>");
		}
		return document("访谈室", sb);
	}

	/** A page of interviews, of one room when roomId is given, finished ones only when over is set. */
	private String interviewList(String roomId, String key, boolean over, String pageIndex, String pageSize) {
		key = key == null ? "" : key;
		Date now = new Date();
		List<Interview> found = new ArrayList<Interview>();
		for (Interview iv : interviews) {
			if ((roomId == null || roomId.isEmpty() || iv.room.equals(roomId)) && (!over || time(iv.end).before(now))
					&& (iv.title.contains(key) || iv.guest.contains(key))) {
				found.add(iv);
			}
		}
		if (found.isEmpty()) {
			return NONE;
		}
		found.sort((a, b) -> time(b.begin).compareTo(time(a.begin)));
		StringBuilder sb = new StringBuilder();
		for (Interview iv : page(found, pageIndex, pageSize)) {
			String status = now.before(time(iv.begin)) ? "未开始" : now.after(time(iv.end)) ? "已结束" : "进行中";
			sb.append(element("guid", iv.guid, "title", iv.title, "guestname", iv.guest, "guestdescribe", iv.describe,
					"interviewroomname", room(iv.room).name, "begintime", iv.begin, "endtime", iv.end, "status", status));
		}
		return document("访谈信息", sb);
	}

	/** Every question asked in one interview, in the order they were asked, with its reply if any. */
	private String questionList(String interviewId) {
		StringBuilder sb = new StringBuilder();
		for (Question q : questions) {
			if (q.interview.equals(interviewId)) {
				sb.append(element("guid", q.guid, "nickname", q.nickname, "submittime", q.time, "content", q.content,
						"responser", q.responser, "responsetime", q.responseTime, "responsecontent", q.response));
			}
		}
		return sb.length() == 0 ? NONE : document("访谈信息", sb);
	}

	/** A page of one user's questions, newest first, each with its interview's title and room. */
	private String myQuestions(String user, String pageIndex, String pageSize) {
		List<Question> found = new ArrayList<Question>();
		for (Question q : questions) {
			if (q.user.equals(user)) {
				found.add(q);
			}
		}
		if (found.isEmpty()) {
			return NONE;
		}
		found.sort((a, b) -> time(b.time).compareTo(time(a.time)));
		StringBuilder sb = new StringBuilder();
		for (Question q : page(found, pageIndex, pageSize)) {
			Interview iv = interview(q.interview);
			sb.append(element("guid", q.guid, "title", iv.title, "interviewroomName", room(iv.room).name, "submittime", q.time,
					"content", q.content, "responsecontent", q.response, "responser", q.responser,
					"responsetime", q.responseTime, "nickname", q.nickname));
		}
		return document("我的问题", sb);
	}

	private Room room(String guid) {
		for (Room room : rooms) {
			if (room.guid.equals(guid)) {
				return room;
			}
		}
		throw new IllegalStateException("no room " + guid);
	}

	private Interview interview(String guid) {
		for (Interview iv : interviews) {
			if (iv.guid.equals(guid)) {
				return iv;
			}
		}
		throw new IllegalStateException("no interview " + guid);
	}

	private static <T> List<T> page(List<T> list, String pageIndex, String pageSize) {
		int size = Integer.parseInt(pageSize);
		int from = Math.min(list.size(), (Integer.parseInt(pageIndex) - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	private static Date time(String text) {
		try {
			return new SimpleDateFormat("yyyy/M/d H:mm:ss").parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String element(String... idsAndValues) {
		StringBuilder sb = new StringBuilder("<element>");
		for (int i = 0; i < idsAndValues.length; i += 2) {
			sb.append("<attribute id=\"").append(idsAndValues[i]).append("\">")
					.append(StandInServer.escape(idsAndValues[i + 1])).append("</attribute>");
		}
		return sb.append("</element>").toString();
	}

	private static String document(String des, CharSequence elements) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?><elements des=\"" + des + "\">" + elements + "</elements>";
	}
}
