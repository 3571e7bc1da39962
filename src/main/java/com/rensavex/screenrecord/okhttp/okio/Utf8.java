package com.rensavex.screenrecord.okhttp.okio;

/**
 * Computes the UTF-8 encoded size of strings.
 */
public final class Utf8 {
    private Utf8() {
    }

    /**
     * Sizes the whole string, so it throws only when string is null.
     */
    public static long size(String string) {
        return size(string, 0, string.length());
    }

    /**
     * Returns the encoded size in bytes of {@code string}.
     *
     * @param beginIndex The index of the first char to start from
     * @param endIndex   The index (1 after) of the last char to encode
     * @throws IllegalArgumentException if {@code beginIndex < 0} or {@code endIndex} is smaller than
     *                                  {@code beginIndex} or if {@code endIndex} is greater than the string length
     */
    public static long size(String string, int beginIndex, int endIndex) {
        if (string == null) {
            throw new IllegalArgumentException("string == null");
        } else if (beginIndex < 0) {
            throw new IllegalArgumentException("beginIndex < 0: " + beginIndex);
        } else if (endIndex < beginIndex) {
            throw new IllegalArgumentException("endIndex < beginIndex: " + endIndex + " < " + beginIndex);
        } else if (endIndex > string.length()) {
            throw new IllegalArgumentException(
                    "endIndex > string.length: " + endIndex + " > " + string.length());
        }

        long result = 0;
        // i advances by one char, or by two for a surrogate pair, while result counts bytes; for
        // example "aé€" gives 1 + 2 + 3 = 6.
        for (int i = beginIndex; i < endIndex; ) {
            char c = string.charAt(i);

            if (c < 0x80) {
                result++;
                i++;
            } else if (c < 0x800) {
                result += 2;
                i++;
            } else if (c < 0xd800 || c > 0xdfff) {
                result += 3;
                i++;
            } else {
                // A high surrogate that is the last char in the range gets low = 0, which fails
                // the pair check below.
                int low = i + 1 < endIndex ? string.charAt(i + 1) : 0;
                // An unpaired or reversed surrogate counts as one byte; a valid pair such as
                // U+1F600 counts as four.
                if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                    result++;
                    i++;
                } else {
                    result += 4;
                    i += 2;
                }
            }
        }

        return result;
    }
}
