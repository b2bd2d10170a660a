/*
 * Part of the stand-in server: the message-notification service (MessageWebService.asmx), which
 * holds each user's favourites and each device's push and login state.
 */
package standin;

import java.util.Map;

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

	/** The device methods, null for any other method. */
	private String devices(String method, Map<String, String> params) {
		return null;
	}
}
