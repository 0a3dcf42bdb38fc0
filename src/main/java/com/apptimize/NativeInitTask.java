/*
 * Calls a static native-initialization method through reflection with a fixed list of long values,
 * class and method names, the target SDK level, unsafe offsets and flags, and stores its integer
 * result in a static field of NativeBridge. The constructor only captures values; the owner bridge
 * supplies the callback signature and error reporter at run time, and the rollout state is read at
 * the moment run executes. The two reflection exceptions caught here are reported rather than
 * thrown.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends SdkMessage {
    final String callbackClassName;
    final String callbackMethodName;
    final boolean enableQALogs;
    /**
     * Invoked with a null receiver, so it must be a static method whose 21 parameters match the
     * argument list in run, in order.
     */
    final Method initNative;
    final long libArtCompilerEnd;
    final long libArtCompilerEndX;
    final long libArtCompilerStart;
    final long libArtEnd;
    final long libArtEndX;
    final long libArtStart;
    final long libCrashReportEnd;
    final long libCrashReportStart;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final NativeBridge owner;
    final int targetSdkVersion;
    /**
     * Its five offsets are unpacked into separate arguments in run: class, method, field, array
     * base and array index scale.
     */
    final UnsafeOffsets unsafeOffsets;
    private static final String[] labels;
    static {
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // XOR decode with a key that repeats every five characters
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 125;
                        break;
                    case 1:
                        key = 122;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 79;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        labels = decoded;
    }

    NativeInitTask(NativeBridge owner, Method initNative, long libArtStart, long libArtEnd, long libArtEndX, long libArtCompilerStart, long libArtCompilerEnd, long libArtCompilerEndX, long libCrashReportStart, long libCrashReportEnd, String callbackClassName, String callbackMethodName, String nativeLoggerClassName, String nativeLoggerMethodName, int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQALogs) {
        super();
        this.owner = owner;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        try {
            // The long, int and boolean values are boxed into the varargs array and unboxed again
            // by invoke; the result is cast to Integer, so a different return type throws
            // ClassCastException, which is not caught here, nor is IllegalArgumentException from a
            // parameter mismatch. On either caught exception initResult keeps its previous value.
            NativeBridge.initResult = (Integer) this.initNative.invoke(null, this.libArtStart, this.libArtEnd, this.libArtEndX, this.libArtCompilerStart, this.libArtCompilerEnd, this.libArtCompilerEndX, this.libCrashReportStart, this.libCrashReportEnd, this.callbackClassName, this.callbackMethodName, this.owner.callbackSignature, this.nativeLoggerClassName, this.nativeLoggerMethodName, this.targetSdkVersion, this.unsafeOffsets.classOffset, this.unsafeOffsets.methodOffset, this.unsafeOffsets.fieldOffset, this.unsafeOffsets.arrayBaseOffset, this.unsafeOffsets.arrayIndexScale, this.enableQALogs, RolloutManager.isFull());
        }
        catch(IllegalAccessException e) {
            // Raised when the method is not accessible; reported with the second label and the
            // stack trace as text.
            this.owner.dependencies.getErrorReporter().report(NativeBridge.LOG_TAG, labels[1], Util.stackTraceToString(e));
        }
        catch(InvocationTargetException e) {
            // Wraps an exception thrown inside the invoked method itself; reported with the first
            // label.
            this.owner.dependencies.getErrorReporter().report(NativeBridge.LOG_TAG, labels[0], Util.stackTraceToString(e));
        }
    }
}
