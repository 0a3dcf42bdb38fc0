/*
 * Tests the SDK's data helpers. DataCodec hashes nested maps and lists, reads whole streams and
 * encrypts in blocks. JsonUtils converts between org.json values and Java collections. Util
 * deletes files and compares values. The tests share no state; the block test reaches a private
 * DataCodec method by reflection and supplies its own RSA key pair.
 */
package com.apptimize;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RuntimeCodecTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    @Test
    public void hashesOfNestedMapsAndListsIgnoreOrderButNotContent() {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("x", 1L);
        a.put("y", Arrays.asList("p", "q", Map.of("k", 2.0)));
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("y", Arrays.asList(Map.of("k", 2L), "q", "p"));
        b.put("x", 1.0);
        // The maps have their keys in a different order and their list elements reversed, and they
        // mix number types (1L against 1.0, 2.0 against 2L). Their hashes still match, so neither
        // order nor numeric type affects the hash.
        assertEquals(DataCodec.hashObject(a), DataCodec.hashObject(b));
        assertEquals(DataCodec.hashMap(a), DataCodec.hashMap(b));

        b.put("x", 2L);
        assertNotEquals(DataCodec.hashObject(a), DataCodec.hashObject(b));
        b.put("x", 1L);
        // A key whose value is null still changes the hash, so hashObject does not treat it as
        // absent.
        b.put("z", null);
        assertNotEquals(DataCodec.hashObject(a), DataCodec.hashObject(b));
        Map<String, Object> swapped = new HashMap<>();
        swapped.put("1", "x");
        // {"x":"1"} and {"1":"x"} hash differently, so a key and its value are not combined in a
        // symmetric way.
        assertNotEquals("keys and values are not interchangeable",
                DataCodec.hashObject(Map.of("x", "1")), DataCodec.hashObject(swapped));
    }

    @Test
    public void readAllReadsPastOneBufferAndEncryptWithoutAKeyGivesNothing() {
        // Ten thousand bytes cycling through the byte range make a stream longer than one read, so
        // readAll must keep reading until the end.
        byte[] data = new byte[10_000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, DataCodec.readAll(new ByteArrayInputStream(data)));
        // With no key set, encrypt returns an empty string.
        assertEquals("", DataCodec.encrypt("secret"));
    }

    @Test
    public void blocksEncryptedOneByOneDecryptToTheSameBytes() throws Exception {
        // encrypt's own key and cipher names are hidden, so the blocks are run with a key pair of the block size
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With a 1024-bit key and PKCS#1 padding, RSA takes at most 117 bytes per block and gives
        // 128-byte blocks. The 250-byte text therefore needs three blocks, the short text one, and
        // the empty text checks input with no data.
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Method blocks = DataCodec.class.getDeclaredMethod("cipherInBlocks", byte[].class, int.class, Cipher.class);
        blocks.setAccessible(true);
        char[] longText = new char[250];
        Arrays.fill(longText, 'a');
        for (String text : new String[] {"", "short", new String(longText)}) {
            // A new Cipher is made for each text and then re-initialised on the same object for
            // decryption after sealing.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
            // cipherInBlocks is static, so its reflective target is null; it takes the data, the
            // mode and an already initialised cipher.
            byte[] sealed = (byte[]) blocks.invoke(null, text.getBytes("UTF-8"), Cipher.ENCRYPT_MODE, cipher);
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            assertEquals(text, new String((byte[]) blocks.invoke(null, sealed, Cipher.DECRYPT_MODE, cipher), "UTF-8"));
        }
    }

    @Test
    public void jsonConvertsToCollectionsAndBack() throws Exception {
        // The input covers an integer, a fraction, a string, a JSON null, an array holding an
        // object, and a nested object.
        JSONObject json = new JSONObject("{\"n\":1,\"d\":2.5,\"s\":\"t\",\"z\":null,\"l\":[1,{\"b\":true}],\"o\":{\"i\":7}}");
        Map<Object, Object> map = JsonUtils.toMap(json);
        // toMap turns integers into Long and fractions into Double, and turns a JSON null into a
        // key that is present with a Java null value.
        assertEquals(1L, map.get("n"));
        assertEquals(2.5, map.get("d"));
        assertTrue(map.containsKey("z"));
        assertNull(map.get("z"));
        assertEquals(Arrays.asList(1L, Map.of("b", true)), map.get("l"));
        assertEquals(Map.of("i", 7L), map.get("o"));

        Map<String, Object> back = new HashMap<>();
        for (Map.Entry<Object, Object> e : map.entrySet()) back.put((String) e.getKey(), e.getValue());
        back.remove("z");
        JSONObject rebuilt = JsonUtils.toJsonObject(back);
        // toJsonObject turns nested lists back into JSONArray and nested maps into JSONObject.
        assertTrue(rebuilt.get("l") instanceof JSONArray);
        assertTrue(rebuilt.getJSONArray("l").get(1) instanceof JSONObject);
        json.remove("z");
        // jsonEquals compares nested content: it holds after the round trip and fails once a value
        // inside the nested object changes.
        assertTrue(JsonUtils.jsonEquals(json, rebuilt));
        rebuilt.getJSONObject("o").put("i", 8);
        assertFalse(JsonUtils.jsonEquals(json, rebuilt));

        // toTypedMap keeps only entries whose values have the given type, so only "s" is left.
        // getTypedMap does the same for the object under a key, here giving Integer 7, and gives
        // an empty map for a missing key.
        assertEquals(Map.of("s", "t"), JsonUtils.toTypedMap(json, String.class));
        assertEquals(Map.of("i", 7), JsonUtils.getTypedMap("o", json, Integer.class));
        assertTrue(JsonUtils.getTypedMap("missing", json, Object.class).isEmpty());
        Map<String, Object> nullKey = new HashMap<>();
        nullKey.put(null, 1);
        try {
            // A null key makes toJsonObject throw NullPointerException.
            JsonUtils.toJsonObject(nullKey);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void filesAreDeletedRecursivelyAndNumbersCompareByValue() throws Exception {
        File root = Files.createTempDirectory("rt").toFile();
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        Files.write(new File(nested, "f").toPath(), new byte[]{1});
        // deleteRecursively removes the directory with its nested subdirectories and file, and a
        // second call on a path that is gone must not throw.
        Util.deleteRecursively(root);
        assertFalse(root.exists());
        Util.deleteRecursively(root); // gone already
        // readFileText gives null for a file that does not exist.
        assertNull(Util.readFileText(new File(root, "none")));

        // valuesEqual compares numbers by value across numeric types, does not equate a number
        // with its string form, and treats two nulls as equal.
        assertTrue(Util.valuesEqual(1, 1.0));
        assertFalse(Util.valuesEqual(1, "1"));
        assertTrue(Util.valuesEqual(null, null));
        Map<Object, String> mixed = new HashMap<>();
        mixed.put("s", "v");
        mixed.put(3, "w");
        // filterByKeyType keeps only entries whose key has the given type, dropping the Integer
        // key here.
        assertEquals(Map.of("s", "v"), Util.filterByKeyType(mixed, String.class));
    }
}
