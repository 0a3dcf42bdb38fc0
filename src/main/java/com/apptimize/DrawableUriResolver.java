/*
 * Gives each Drawable a stable URI and stores drawables by URI in the maps held by the shared
 * ImageLoader, so callers can swap a drawable for a URI and later look it up again. Every method
 * here that touches those maps locks on the loader object, which keeps the URI counter and both
 * maps consistent across threads.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

class DrawableUriResolver implements DrawableCache {

    final ImageLoader loader;

    DrawableUriResolver(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        // Asking again for a drawable that is already mapped returns the same URI. A new drawable
        // gets the current map size as its scheme-specific part, so the first gets "0" and the
        // second "1". Reading the size and inserting must share this lock, or two threads could
        // get the same number.
        synchronized (loader) {
            if (loader.uriByDrawable.containsKey(drawable)) {
                return loader.uriByDrawable.get(drawable);
            } else {
                int current = loader.uriByDrawable.size();
                URI uri = new URI(uriScheme, Integer.toString(current), null);
                loader.uriByDrawable.put(drawable, uri);
                return uri;
            }
        }
    }

    @Override
    public void put(Drawable drawable) {
        synchronized (loader) {
            try {
                // Taking the same lock again inside toUri is allowed because Java monitors are
                // reentrant. A failed URI build is logged and rethrown unchecked, so callers of
                // put never handle URISyntaxException.
                loader.drawables.put(toUri(drawable), drawable);
            } catch (URISyntaxException e) {
                Logger.logError(ImageLoader.tag, uriFailedMessage);
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public Drawable get(URI uri) {
        synchronized (loader) {
            return loader.drawables.get(uri);
        }
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }

    static {
        // Both constants are set once at class load, before any instance can build a URI or log a
        // failure.
        uriFailedMessage = decode("");

        uriScheme = decode("");
    }

    // Strings are kept XOR-obfuscated and decoded once when the class loads.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 7 uses the key for 7 % 5 = 2, which is 112. Running the same function on its
        // output gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String uriFailedMessage;

    private static final String uriScheme;
}
