package unnamed;

import java.util.Random;

public final class KeyUtil {

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;

	private static final Random random = new Random();

	// multi-tap state: the key being tapped, how many times, and when last
	public static int tapKey = 0;
	public static int tapCount = 0;
	public static long tapTime = 0;

	/**
	 * @return true for the right soft key, which selects
	 */
	public static boolean isSelectKey(int key, int action) {
		return key == SOFT_RIGHT;
	}

	/**
	 * @return true for the left soft key, which pauses
	 */
	public static boolean isPauseKey(int key, int action) {
		return key == SOFT_LEFT;
	}

	/**
	 * @return a random number from lo to hi, both included
	 */
	public static int randomRange(int lo, int hi) {
		return lo + random.nextInt(hi - lo + 1);
	}

	/**
	 * @return the numbers 1..limit that divide n; {0} when n is 0, as any divides it;
	 * null when there are none
	 */
	public static int[] divisors(int n, int limit) {
		if (n == 0) {
			return new int[]{0};
		}
		int count = 0;
		for (int i = 1; i <= limit; i++) {
			if (n % i == 0) {
				count++;
			}
		}
		if (count == 0) {
			return null;
		}
		int[] values = new int[count];
		count = 0;
		for (int i = 1; i <= limit; i++) {
			if (n % i == 0) {
				values[count++] = i;
			}
		}
		return values;
	}

	/**
	 * Forgets the letter being multi-tapped, so that the next tap starts a new one.
	 */
	public static void reset() {
		tapKey = 0;
		tapCount = 0;
		tapTime = 0;
	}
}
