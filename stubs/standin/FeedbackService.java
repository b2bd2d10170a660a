/*
 * Part of the stand-in server: the feedback board (MessageService.asmx). AddMessage stores a
 * message document with some content and answers "1"; a blank message is refused with "0".
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackService implements StandInServer.Service {
	private static final Pattern CONTENT = Pattern.compile("<content><!\\[CDATA\\[(.*)\\]\\]></content>", Pattern.DOTALL);
	public final List<String> messages = new ArrayList<String>();

	@Override
	public String call(String method, Map<String, String> params) {
		if (!method.equals("AddMessage")) {
			return null;
		}
		String message = params.get("messageXml");
		Matcher content = CONTENT.matcher(message == null ? "" : message);
		if (!content.find() || content.group(1).replace("]]]]><![CDATA[>", "]]>").trim().isEmpty()) {
			return "0";
		}
		messages.add(message);
		return "1";
	}
}
