package app.io;

/**
 * String forms of the long limits and a parser for short runs of decimal digits.
 *
 */
public abstract class DigitParser {
	/**
	 * Digits of Long.MIN_VALUE without the minus sign, and Long.MAX_VALUE in full.
	 */
	public static final String absMinValueDigits = String.valueOf(Long.MIN_VALUE).substring(1),
			maxValueString = String.valueOf(Long.MAX_VALUE); 

	// Parses len decimal digits starting at start; at most nine digits are read.
	public static final int parseDigits(char[] chars, int start, int len) {
			// Only the first eight digits are read, so the result is at most 99999999 and fits an
			// int; "0427" gives 427. len must be at least 1, since the first char is always read,
			// and no char is checked to be a digit.
			int pastFinal = start + len;
			int num = chars[start++] - '0';
			if (start < pastFinal) {
				num = num * 10 + (chars[start++] - '0');
				if (start < pastFinal) {
					num = num * 10 + (chars[start++] - '0');
					if (start < pastFinal) {
						num = num * 10 + (chars[start++] - '0');
						if (start < pastFinal) {
							num = num * 10 + (chars[start++] - '0');
							if (start < pastFinal) {
								num = num * 10 + (chars[start++] - '0');
								if (start < pastFinal) {
									num = num * 10 + (chars[start++] - '0');
									if (start < pastFinal)
										num = num * 10 + (chars[start++] - '0');
								}
							}
						}
					}
				}
			} return num;
	}
}
