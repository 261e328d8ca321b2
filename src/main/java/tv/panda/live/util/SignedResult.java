package tv.panda.live.util;

/**
 * Whether a sign was made, and the sign.
 */
public class SignedResult<A, B> {
	public final A first;
	public final B second;

	public SignedResult(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
