/*
 * Stand-in for the third-party sign-in SDK (Sina Weibo / QQ login) that UserLogin hands the user
 * to: the SDK's own service can't be had here. For the chosen client ("sina" or "qq") it hands
 * back what the SDK's sign-in gives the app: the user's id on that client, an access token and
 * the nickname. Worked out from the client, no network.
 */
package signin;

public class SignIn {
	public final String client;
	public final String userId;
	public final String accessToken;
	public final String nickName;

	private SignIn(String client) {
		this.client = client;
		this.userId = client + "_" + Integer.toHexString(client.hashCode());
		this.accessToken = "token_" + userId;
		this.nickName = client + "用户";
	}

	/** Signs in with the given client and returns its user id, access token and nickname. */
	public static SignIn signIn(String client) {
		return new SignIn(client);
	}
}
