/*
 * To evaluate, it takes the URL template kept under its key and fills it with the context's
 * placeholder values and user id through TargetingRule.buildUrl. It then returns the response
 * mapped to that URL. It gives null when there are no responses, when no response matches, or when
 * building the URL fails, and it writes its key into the rule JSON only when the key is non-empty.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

// Looks up a response through the URL built from the value stored under its key
class LookupPredicate extends RulePredicate
{
    private String key;

    public LookupPredicate(String key)
    {
        super();
        this.key = key;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        // Null or empty responses return null before any URL is built.
        if ((context.getResponses() != null) && !context.getResponses().isEmpty())
        {
            try {
                // A built URL with no entry in the responses map also yields null.
                return context.getResponses()
                        .get(TargetingRule.buildUrl(context.urlTemplates().get(key), context.placeholderValues(), context.userId()));
            } catch (MalformedURLException e) {
                // Both build errors are logged with a string-table message and turned into null,
                // so evaluate does not throw them.
                Logger.logException(TargetingRule.logTag, strings[1], e);
                return null;
            } catch (UnsupportedEncodingException e) {
                Logger.logException(TargetingRule.logTag, strings[2], e);
                return null;
            }
        }
        return null;
    }

    @Override
    public void writeTo(JSONObject json) throws JSONException {
        // A null or empty key writes nothing and leaves the JSON unchanged.
        if ((key != null) && ("".compareTo(key) != 0))
        {
            json.put(strings[0], key);
        }
    }

    @Override
    public void reset() {
    }

    /**
     * Static accessor for the key of a given predicate.
     */
    static String keyOf(LookupPredicate parser) {
        return parser.key;
    }

    private static final String[] strings;

    // String table
    static {
        // Filled once when the class loads: entry 0 is the JSON field name, and entries 1 and 2
        // are the messages for the two build errors.
        strings = new String[] {
            decode(""), decode(""), decode("")
        };
    }

    // In-place string decryption
    private static String decode(final String value) {
        // Each char is XORed with the key for its index modulo 5, and the result is interned, so
        // equal strings share one instance.
        final char[] data = value.toCharArray();
        for (int i = 0; i < data.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 36;
                    break;
            }
            data[i] = (char) (data[i] ^ key);
        }
        return new String(data).intern();
    }
}
