/*
 * Parses a response status line into a numeric code and a reason phrase, and formats it back as
 * the code followed by the phrase. parse accepts one of two protocol prefixes from its string
 * table, and the prefix fixes where the three-digit code begins; it then reads the code and an
 * optional space-separated message. Failures surface as ProtocolException, thrown through rethrow
 * without being declared.
 */
package com.apptimize;

import java.net.ProtocolException;

/**
 * A parsed status line: a three-digit status code and an optional reason phrase.
 */
public final class StatusLine
{
    public final int statusCode;
    public final String reasonPhrase;

    /**
     * Stores the values as given, with no range check on the code.
     */
    public StatusLine(final int statusCode, final String reasonPhrase)
    {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    /**
     * @param value a complete status line, or null.
     */
    public static StatusLine parse(String value) {
        try {
            final int mode = ModeFlags.mode;
            // Null input returns null rather than throwing.
            if (value == null) return null;

            // Parse the protocol prefix; it decides where the status code starts.
            final int codeStart;
            if (value.startsWith(strings[4])) {
                // The first prefix needs at least nine characters with a space at index 8, so the
                // code starts at index 9.
                if (value.length() < 9 || value.charAt(8) != ' ') {
                    throw new ProtocolException(strings[6] + value);
                }
                codeStart = 9;
            } else if (value.startsWith(strings[0])) {
                // The second prefix puts the code at index 4, with no separator check.
                codeStart = 4;
            } else {
                throw new ProtocolException(strings[3] + value);
            }
            // A non-zero mode rejects the line even after a recognised prefix.
            if (mode != 0) {
                throw new ProtocolException(strings[3] + value);
            }

            // Parse response code. Always 3 digits.
            if (value.length() < codeStart + 3) {
                throw new ProtocolException(strings[2] + value);
            }
            final int code;
            String message;
            try {
                code = Integer.parseInt(value.substring(codeStart, codeStart + 3));
                // Without a message the phrase stays empty rather than null, so toString still
                // appends the separating space.
                message = "";
            }
            catch (NumberFormatException e) {
                throw new ProtocolException(strings[1] + value);
            }

            // Parse an optional response message. If it exists, it is separated
            // from the response code with a space.
            if (value.length() > codeStart + 3) {
                if (value.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(strings[5] + value);
                }
                message = value.substring(codeStart + 4);
            }

            return new StatusLine(code, message);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();
        result.append(statusCode);
        if (reasonPhrase != null) {
            result.append(' ').append(reasonPhrase);
        }
        return result.toString();
    }

    private static final String[] strings;

    // String table
    static {
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    // In-place string decryption
    private static String decode(final String value) {
        // Uses the same position-mod-5 XOR scheme as Experiment, with its own five keys.
        final char[] data = value.toCharArray();
        int i = 0;
        while (i < data.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 77;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
            i++;
        }
        return new String(data).intern();
    }

    /**
     * Lets parse throw the checked ProtocolException unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
