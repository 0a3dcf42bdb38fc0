/*
 * Provides static byte and string helpers: stream reading, gzip packing and unpacking, chunked
 * public-key encryption to Base64, a digest over merged string lists, and order-independent
 * Adler32 hashes of nested collections and maps. Literal names such as charsets, algorithm names,
 * format patterns and log messages are read from the strings table, which the static initializer
 * fills once by running each entry through decode. hashObject and hashMap call each other
 * recursively, and both feed 64-bit child hashes through updateChecksum.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class DataCodec {
    private static final String logTag = DataCodec.class.getSimpleName();
    public static final byte[] publicKey = new byte[] {};

    /**
     * Copies the stream into memory in 4096-byte reads until read returns -1, then closes the
     * stream. Any failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static byte[] readAll(InputStream inputStream) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int rd;
                byte[] temp = new byte[4096];
                while ((rd = inputStream.read(temp)) != -1) {
                    baos.write(temp, 0, rd);
                }
                inputStream.close();

                return baos.toByteArray();

            } finally {
                inputStream.close();
                baos.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] gzip(String data) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The text is encoded with the charset named by strings[1], while gunzipToString
            // decodes with strings[0].
            byte[] dataBytes = data.getBytes(strings[1]);
            GZIPOutputStream gos = new GZIPOutputStream(baos);

            try {
                gos.write(dataBytes);
            }
            finally {
                gos.close();
                baos.close();
            }

            // This read comes after the finally block because closing the GZIP stream is what
            // writes the gzip trailer into baos, so reading earlier would return an incomplete
            // stream.
            return baos.toByteArray();
        }
        catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static String gunzipToString(byte[] gzippedBytes) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(gzippedBytes);
        GZIPInputStream gis = new GZIPInputStream(bais);
        // readAll also closes gis, which closes bais.
        byte[] bytes = DataCodec.readAll(gis);
        return new String(bytes, strings[0]);
    }

    public static String bytesToString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Each byte is formatted separately with the strings[8] pattern and the pieces are
            // appended in order.
            sb.append(String.format(strings[8], b));
        }
        return sb.toString();
    }

    /**
     * Returns an empty string instead of throwing when key setup, cipher work or text encoding
     * fails, after logging the cause.
     */
    public static String encrypt(String data) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(strings[11]);
            // The public key is parsed from the publicKey field as an X.509-encoded key.
            PublicKey publicKeyObj = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));

            Cipher cipher = Cipher.getInstance(strings[9]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKeyObj);

            byte[] encryptedBytes = cipherInBlocks(data.getBytes(strings[13]), Cipher.ENCRYPT_MODE, cipher);
            return Base64.encode(encryptedBytes);
        } catch (GeneralSecurityException e) {
            Logger.error(logTag, strings[10], e);
            return "";
        } catch (UnsupportedEncodingException e) {
            Logger.error(logTag, strings[12], e);
            return "";
        }
    }

    /**
     * Transforms data in fixed chunks, 100 bytes when encrypting and 128 otherwise, calling
     * doFinal once per chunk and joining the outputs. For 250 bytes in encrypt mode, the chunks
     * hold 100, 100 and 50 bytes: at i=100 the next size stays 100 because 200 does not exceed
     * 250, and at i=200 it becomes 250-200=50. Each new chunk is sized to the bytes left, so i %
     * blockSize always indexes inside it. With empty data the loop is skipped and doFinal still
     * runs once on a zero-length chunk.
     */
    private static byte[] cipherInBlocks(byte[] data, int mode, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        int blockSize = mode == Cipher.ENCRYPT_MODE ? 100 : 128;

        byte[] result = new byte[0];
        byte[] block = new byte[Math.min(blockSize, data.length)];

        for (int i=0; i < data.length; i++) {
            if (i > 0 && i % blockSize == 0) {
                byte[] transformed = cipher.doFinal(block);
                result = concatBytes(result, transformed);

                int nextBlockSize = blockSize;
                if (i + blockSize > data.length) {
                    // Final block is smaller than blockSize
                    nextBlockSize = data.length - i;
                }

                block = new byte[nextBlockSize];
            }

            block[i % blockSize] = data[i];
        }
        byte[] transformed = cipher.doFinal(block);
        result = concatBytes(result, transformed);
        return result;
    }

    /**
     * Allocates a new array on every call, so each chunk appended in cipherInBlocks copies all
     * earlier output again.
     */
    private static byte[] concatBytes(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static String digestLists(List<String> a, List<String> b, List<String> c, List<String> d) {
        try {
            // The TreeSet merges the lists, drops duplicates and sorts the result, so neither list
            // order nor which list holds a string changes the digest. Null lists are skipped.
            SortedSet<String> set = new java.util.TreeSet<String>();
            if (a != null) set.addAll(a);
            if (b != null) set.addAll(b);
            if (c != null) set.addAll(c);
            if (d != null) set.addAll(d);

            MessageDigest md = MessageDigest.getInstance(strings[3]);
            for (String s : set) {
                // null separator between elements
                md.update((byte) 0);
                md.update((byte) 0);
                md.update(s.getBytes(strings[4]));
            }

            byte[] digest = md.digest();

            return bytesToString(digest);

        } catch (NoSuchAlgorithmException e) {
            Logger.warning(logTag, strings[5], e);
        } catch (UnsupportedEncodingException e) {
            Logger.warning(logTag, strings[2], e);
        }
        return "";
    }

    /**
     * Turns a Double or Float with no fractional part into a Long, so 3.0 and 3 both hash as "3".
     * Values like 3.5 pass through unchanged.
     */
    private static Object normalizeNumber(Object value) {
        if (value instanceof Double) {
            double d = (Double) value;
            if (d == (long) d) {
                return (long) d;
            }
        }
        if (value instanceof Float) {
            float f = (Float) value;
            if (f == (long) f) {
                return (long) f;
            }
        }
        return value;
    }

    /**
     * Produce an order-independent hash for nested lists and maps
     */
    public static long hashObject(Object object) {
        Adler32 checksum = new Adler32();

        if (object instanceof Collection) {
            long elementHash = 0L;
            // XOR makes the result independent of element order. Equal elements cancel out, so a
            // collection holding x twice hashes the same as an empty one.
            for (Object element : (Collection) object) {
                long childHash = hashObject(element);
                // Use involution (XOR) for order independence
                elementHash = elementHash ^ childHash;
            }
            updateChecksum(checksum, elementHash);
            return checksum.getValue();
        }

        if (object instanceof Map) {
            // The map's combined hash is passed through a new Adler32, just as a collection's XOR
            // result is.
            updateChecksum(checksum, hashMap((Map) object));
            return checksum.getValue();
        }

        if (object == null) {
            // null has no toString(), so a fixed marker string is hashed instead
            String stringValue = strings[6];
            checksum.update(stringValue.getBytes());
        } else {
            object = normalizeNumber(object);
            String stringValue = object.toString();
            // getBytes() without an argument uses the platform default charset.
            checksum.update(stringValue.getBytes());
        }

        return checksum.getValue();
    }

    /**
     * Produce an order-independent hash for a map of objects
     */
    public static long hashMap(Map<?, ?> map) {
        // Within one entry the key hash and then the value hash go into the same checksum, so
        // swapping a key with its value changes the entry hash. The checksum is reset after each
        // entry so entries do not affect each other. An empty map returns 0.
        Adler32 checksum = new Adler32();
        long result = 0L;

        for (Map.Entry<?, ?> dataEntry : map.entrySet()) {
            long keyHash = hashObject(dataEntry.getKey());
            updateChecksum(checksum, keyHash);

            long valueHash = hashObject(dataEntry.getValue());
            updateChecksum(checksum, valueHash);

            long entryHash = checksum.getValue();
            checksum.reset();

            // Use involution (XOR) for order independence
            result = result ^ entryHash;
        }
        return result;
    }

    /**
     * Add a 64 bit number to the checksum (instead of 32)
     */
    public static void updateChecksum(Checksum checksum, long childHash) {
        // ByteBuffer writes the long big-endian, so all eight bytes of the child hash reach the
        // checksum.
        byte[] buf = ByteBuffer.allocate(8).putLong(childHash).array();
        checksum.update(buf, 0, buf.length);
    }

    /**
     * Log a warning if the object is not serializable
     */
    public static void assertSerializable(Object object) {
        // The check runs only when debugging is enabled, so normal runs skip the serialization
        // cost.
        if (!RetryCounter.debugEnabled) {
            return;
        }
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new ByteArrayOutputStream());
            // The bytes are written to a throwaway buffer. An object that cannot be serialized
            // raises NotSerializableException, an IOException, which is logged here instead of
            // thrown.
            oos.writeObject(object);
        } catch (IOException ex) {
            Logger.warning(logTag, strings[7], ex);
        }
    }


    /**
     * Declared above the static block because static initializers run in text order, and the block
     * below writes into this array.
     */
    private static final String strings[] = new String[14];

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // T is inferred as RuntimeException at each call, so checked exceptions get past the
        // compiler. The declared return type lets callers write "throw sneakyThrow(e)" so the
        // compiler knows control ends there.
        throw (T) t;
    }

    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    // Removes the XOR mask from a string table entry
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        // The mask cycles through five values by character position. Since XOR is its own inverse,
        // applying it again restores the stored form. Results are interned so equal table entries
        // share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 33;
                break;

            case 1:
                mask = 34;
                break;

            case 2:
                mask = 87;
                break;

            case 3:
                mask = 86;
                break;

            default:
                mask = 1;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
