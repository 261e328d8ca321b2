package tv.panda.live.util;

/**
 * Lookup tables of frame rate, bitrate and resolution indexed by a quality level, in a normal set
 * and a smaller low set. Each getter returns the entry at the given index, or a fixed fallback
 * entry when the index is out of that table's range.
 */
public class VideoQualityConfig {

	public static final double[] fpsLevels = { 15.0, 24.0, 30.0, 30.0, 30.0,
			30.0 };
	/**
	 * Values are multiples of 1024; the first entry is 400 * 1024 = 409600.
	 */
	public static final int[] bitrates = { 400 * 1024, 500 * 1024, 600 * 1024,
			700 * 1024, 800 * 1024, 1000 * 1024, 1200 * 1024, 1400 * 1024,
			1600 * 1024, 1800 * 1024, 2000 * 1024, 2200 * 1024, 2400 * 1024,
			2600 * 1024, 2800 * 1024, 3000 * 1024, 3400 * 1024, 3600 * 1024,
			3800 * 1024, 4000 * 1024 };
	public static final int[][] resolutions = { { 424, 240 }, { 848, 480 },
			{ 848, 480 }, { 960, 544 }, { 1280, 720 }, { 1280, 720 },
			{ 1920, 1088 } };

	public static final double[] fpsLevelsLow = { 15.0, 24.0 };
	public static final int[] bitratesLow = { 600 * 1024, 800 * 1024,
			1200 * 1024 };
	public static final int[][] resolutionsLow = { { 424, 240 }, { 848, 480 },
			{ 1280, 720 } };

	/**
	 * Out-of-range quality, negative included, gives {848, 480}. getLowBitrate falls back to 1200
	 * * 1024 and getLowFps to 15.0.
	 */
	public static int[] getLowResolution(int quality) {
		return quality >= 0 && quality < resolutionsLow.length ? resolutionsLow[quality]
				: resolutionsLow[1];
	}

	public static int getLowBitrate(int quality) {
		return quality >= 0 && quality < bitratesLow.length ? bitratesLow[quality]
				: bitratesLow[2];
	}

	public static double getLowFps(int quality) {
		return quality >= 0 && quality < fpsLevelsLow.length ? fpsLevelsLow[quality]
				: fpsLevelsLow[0];
	}

	/**
	 * The tables differ in length (6 fps, 20 bitrates, 7 resolutions), so one index can be valid
	 * in one table and fall back in another. For example, quality 6 gives {1920, 1088} here but
	 * 24.0 from getFps.
	 */
	public static int[] getResolution(int quality) {
		return quality >= 0 && quality < resolutions.length ? resolutions[quality]
				: resolutions[4];
	}

	public static int getBitrate(int quality) {
		// For example, getBitrate(25) is out of range and returns bitrates[9] = 1800 * 1024 =
		// 1843200.
		return quality >= 0 && quality < bitrates.length ? bitrates[quality]
				: bitrates[9];
	}

	public static double getFps(int quality) {
		return quality >= 0 && quality < fpsLevels.length ? fpsLevels[quality]
				: fpsLevels[1];
	}
}
