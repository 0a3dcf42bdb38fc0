package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

public class Util {

    private static final String tag = Util.class.getSimpleName();
    private static final String[] strings = {"E\t!v^S:\u0016,}'v\u0015!qJ:\u001Eov5", "@6}\rX@'1\r#ecXo\r7eHa", "E5\u001F", "E&\u000B?a\u0011\u000F;}q\u001F", "T\b'v\u0001\u000E*pm", "A7\u0015/v3\u001F)8\"dT l\u0017r\u0019/<s2IX*bI;T=|K%\u001F", ":T\u0002\u001Dj\u0000nU5~C-=y(D&;k<\u0018#l-", "", "E\u001F(\u0012"};

    public static String getTag() {
        return strings[0];
    }

    /** returns the number of non-null arguments passed in */
    public static int countNonNull(Object... objects) {
        int result = 0;
        for (Object obj : objects) {
            if (obj != null) {
                result++;
            }
        }
        return result;
    }

    public static <T, U extends T, V> Map<U, V> filterByKeyType(Map<T, V> map, Class<U> type) {
        Map<U, V> result = new HashMap<U, V>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (type.isInstance(entry.getKey())) {
                result.put(type.cast(entry.getKey()), entry.getValue());
            }
        }
        return result;
    }

    public static String stackTraceToString(final Exception e) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        printWriter.println(e.getClass().getName() + strings[1] + e.getMessage());
        e.printStackTrace(printWriter);

        return result.toString();
    }

    /**
     * Deletes a file, or a directory recursively.
     * @param directory - a File object representing a file or directory to delete.
     */
    public static void deleteRecursively(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child != null) {
                    deleteRecursively(child);
                }
            }
        }
        directory.delete();
    }

    public static boolean equalsNullSafe(Object lhs, Object rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }

    public static boolean valuesEqual(Object value, Object right) {
        if (value instanceof Number && right instanceof Number) {
            return NumberUtil.numbersEqual((Number)value, (Number)right);
        }
        return equalsNullSafe(value, right);
    }

    public static String readFileText(File file) {
        String result = null;
        final StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try {
            if (file.exists()) {
                Logger.debug(tag, strings[2] + file.getAbsolutePath());
                Scanner scanner = null;
                try {
                    scanner = new Scanner(file, strings[8])
                            .useDelimiter(strings[7]);
                    result = scanner.hasNext() ? scanner.next().trim()
                            : "";
                } catch (Exception e) {
                    Logger.warn(tag, strings[6] + file.getAbsolutePath(), e);
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
            } else {
                Logger.debug(tag, strings[5] + file.getAbsolutePath());
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }

        Logger.debug(tag, strings[3] + file.getAbsolutePath()
                + strings[4]
                + result);
        return result;
    }

    public static Class<?> classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
        }
        return null;
    }

    public static <T> T setAndReturn(AtomicReference<T> reference, T value) {
        reference.set(value);
        return value;
    }

}
