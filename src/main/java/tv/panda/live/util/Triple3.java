package tv.panda.live.util;

/**
 * Immutable holder of three values of possibly different types. of() lets the compiler infer the
 * type parameters.
 */
public class Triple3<T1, T2, T3> {
	public final T1 first;
	public final T2 second;
	public final T3 third;
	public Triple3(T1 first, T2 second, T3 third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
	public static <T1, T2, T3> Triple3<T1, T2, T3> of(T1 first, T2 second, T3 third) {
		return new Triple3<T1, T2, T3>(first, second, third);
	}

}
