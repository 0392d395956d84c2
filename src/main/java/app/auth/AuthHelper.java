package app.auth;

/**
 * Builds and splits the "name:secret" value sent in the Authorization header. The secret is the
 * server-side token or a password; ApiUtils.cleanPassword keeps ':' out of passwords, so the split
 * is at the last ':'.
 */
public class AuthHelper {

	public static String buildAuth(String userName, String secret) {
		return userName + ":" + secret;
	}

	/**
	 * Returns { name, secret }; without a ':' the name is empty and the whole value is the secret.
	 */
	public static String[] splitAuth(String auth) {
		int at = auth.lastIndexOf(':');
		return new String[] { auth.substring(0, Math.max(at, 0)), auth.substring(at + 1) };
	}
}
