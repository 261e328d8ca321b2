package tv.panda.live.detail.format;

import java.math.BigDecimal;

/** Shortens the profile's numbers for display, in units of 万 (10^4) and 亿 (10^8). */
public class NumberFormatter {

    /**
     * Up to two decimals, trailing zeros dropped: "12345.678" gives "1.23万", "123456789" gives
     * "1.23亿", "12.5" stays "12.5". A value that is no number is returned as it is.
     */
    public static String formatLarge(String value) {
        BigDecimal number = parse(value);
        if (number == null) {
            return value;
        }
        return shorten(number, 2);
    }

    /** A count, whole below 万 and with one decimal above: "999" gives "999", "12345" "1.2万". */
    public static String formatCount(String value) {
        BigDecimal number = parse(value);
        if (number == null) {
            return value;
        }
        return number.abs().compareTo(BigDecimal.valueOf(10000)) < 0
                ? number.setScale(0, BigDecimal.ROUND_DOWN).toPlainString() : shorten(number, 1);
    }

    private static BigDecimal parse(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String shorten(BigDecimal number, int scale) {
        String unit = "";
        if (number.abs().compareTo(BigDecimal.valueOf(100000000)) >= 0) {
            number = number.movePointLeft(8);
            unit = "亿";
        } else if (number.abs().compareTo(BigDecimal.valueOf(10000)) >= 0) {
            number = number.movePointLeft(4);
            unit = "万";
        }
        BigDecimal rounded = number.setScale(scale, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        return rounded.toPlainString() + unit;
    }
}
