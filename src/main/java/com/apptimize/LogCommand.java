/*
 * Command that, when executed, sends two unmasked strings to the info log. The strings are
 * unmasked once, in the static array initializer, before execute can run.
 */
package com.apptimize;

public class LogCommand implements Command {
    public static int counter = 0;

    // Strings are stored XOR-masked and unmasked when the class loads.
    private static final String[] STRINGS = {
            decode(""), decode("")
    };

    @Override
    public void execute() {
        // The first unmasked string is passed as the first argument and the second as the message.
        Logger.info(STRINGS[0], STRINGS[1]);
    }

    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles through five values by character position (index mod 5). XOR is its
            // own inverse, so applying the same key twice restores the original text.
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }
}
