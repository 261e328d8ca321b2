package tv.panda.live.util;

public class HashUtil {

	/**
	 * The String hash of the value, 0 for null.
	 */
	public static int hash(String value) {
		return value == null ? 0 : value.hashCode();
	}
}
