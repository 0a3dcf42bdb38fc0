/*
 * Static helpers for an SDK that runs inside a host Android app. They read package and process
 * metadata from the PackageManager and ActivityManager, remember first-run and version-change
 * state in PrefsManager, and judge whether the build is debuggable from its flags and signing
 * certificates. They also find the foreground activity, describe the CPU ABI, and move work onto
 * the main thread. Most package lookups go through getPackageInfo, so its countdown failure
 * reaches every caller, and each caller catches RuntimeException next to NameNotFoundException.
 * Cached results live in static fields that are filled lazily on first use.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collection of static methods for working with contexts and system APIs
 */
public class ContextUtils {

    // Strings are stored masked and unmasked once when the class loads.
    static final String[] strings = decodeStrings(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""
    });

    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String className = ContextUtils.class.getSimpleName();

    /**
     * Tokens that a signing certificate's subject name must all contain to count as debuggable.
     */
    private static final Set<String> expectedCertTokens = new HashSet<>(Arrays.asList(
            strings[51],
            strings[50],
            strings[52]
    ));

    /**
     * Null means checkVersion has not run yet; once it runs, both this and versionChanged hold a
     * value.
     */
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;
    /**
     * Null when the process has no main looper; postToMainThread then falls back to the thread
     * pool.
     */
    static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(Looper.getMainLooper()) : null;

    /**
     * Cached result of computeDebuggable, filled under the isDebuggable lock.
     */
    private static Boolean debuggable = null;
    /**
     * Cached ABI string from getAbi; it is filled on the first call and never reset.
     */
    private static String abi = null;

    /**
     * Decodes the array in place and returns the same array. Each character is XORed with a mask
     * picked by its position modulo 5, so the character at index 7 uses the mask for case 2.
     */
    private static String[] decodeStrings(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 12;
                        break;
                    case 1:
                        mask = 114;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            // Interning lets decoded values share instances with equal string literals elsewhere.
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }

    /**
     * Reads the stored install id; when there is none, a new one is made and stored.
     *
     * @return the install id, or null if there isn't one
     */
    public static String loadInstallId(final Context context, SdkContext callbacks) {
        Context appContext = context.getApplicationContext();
        // The reference is handed to InstallIdModifier, and whatever it holds after putEntry
        // returns becomes the result.
        final AtomicReference<String> lockedInstallId = new AtomicReference<>(null);

        // A stored id skips the write below entirely.
        lockedInstallId.set(PrefsManager.getInstance().getString(appContext, strings[38], null));

        if (lockedInstallId.get() == null) {
            PrefsManager.getInstance().putEntry(appContext, new InstallIdModifier(lockedInstallId));
        }

        return lockedInstallId.get();
    }

    /**
     * The first call runs checkVersion, which fills both cached flags, so a later isVersionChanged
     * call does no lookup.
     */
    public static boolean isFirstRun(Context context, SdkContext callbacks) {
        if (firstRun == null) {
            checkVersion(context, callbacks);
        }
        return firstRun.booleanValue();
    }

    public static boolean isVersionChanged(Context context, SdkContext callbacks) {
        if (versionChanged == null) {
            checkVersion(context, callbacks);
        }
        return versionChanged.booleanValue();
    }

    /**
     * Both flags are set to false first, so a failed package lookup leaves them false and not
     * null, and the lookup is not retried.
     */
    private static void checkVersion(Context context, SdkContext callbacks) {
        firstRun = false;
        versionChanged = false;

        PackageInfo info;
        try {
            info = getPackageInfo(context, 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.notice(className, strings[40], e);
            return;
        }

        // The key joins name and code, so versionName 1.2 with versionCode 5 gives "1.2 5". A
        // change in either part counts as a new version.
        String version = info.versionName + " " + info.versionCode;

        String storedVersion = PrefsManager.getInstance().getString(context, strings[42], null);
        // With nothing stored, the run counts as first and also falls through to mark the version
        // changed.
        firstRun = (storedVersion == null);
        if (storedVersion != null && version.equals(storedVersion)) {
            return;
        }
        // This is reached when nothing is stored or the stored value differs; the current version
        // is then written.
        versionChanged = true;
        PrefsManager.getInstance().putString(context, strings[41], version);
    }

    public static String loadStoredSetting(final Context context) {
        return PrefsManager.getInstance().getString(context, strings[43], null);
    }

    public static void registerCallback(Context context, String callbackName) {
        PrefsManager.getInstance().putEntry(context, new NamedCallback(callbackName));
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasWindowFocus(Context context) {
        Activity activity = findCurrentActivity(context);
        return (activity != null && activity.hasWindowFocus());
    }

    /**
     * Tries the context itself, then one level of ContextWrapper base context, then reflection.
     * Returns null when none of these yields an activity.
     */
    public static Activity findCurrentActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context innerContext = ((ContextWrapper) context).getBaseContext();
            if (innerContext instanceof Activity) {
                return (Activity) innerContext;
            }
        }

        // Fall back to reflection on the activity thread's activity records
        if (ReflectionUtils.beginReflection()) {
            try {
                Class<?> activityThreadClass = Class.forName(strings[5]);
                Method activityThreadMethod = activityThreadClass.getMethod(strings[15]);
                Object activityThread = activityThreadMethod.invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField(strings[9]);
                activitiesField.setAccessible(true);

                Object activities = activitiesField.get(activityThread);
                if (activities == null) {
                    return null;
                }

                // Returns the first record whose paused field is false, so the map's iteration
                // order decides which one wins when several are not paused.
                for (Object activityRecord : ((Map) activities).values()) {
                    Class<?> activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField(strings[12]);
                    pausedField.setAccessible(true);
                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField(strings[10]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(activityRecord);
                    }
                }
            } catch (ClassNotFoundException e) {
                Logger.debug(className, strings[7], e);
            } catch (NoSuchMethodException e) {
                Logger.debug(className, strings[6], e);
            } catch (NoSuchFieldException e) {
                Logger.debug(className, strings[8], e);
            } catch (IllegalAccessException e) {
                Logger.debug(className, strings[13], e);
            } catch (InvocationTargetException e) {
                Logger.debug(className, strings[14], e);
            } catch (ClassCastException e) {
                Logger.debug(className, strings[11], e);
            } catch (NullPointerException e) {
                Logger.debug(className, strings[16], e);
            } catch (Exception e) {
                Logger.debug(className, strings[4], e);
            } finally {
                ReflectionUtils.endReflection();
            }
        }

        return null;
    }

    /**
     * Synchronized so that concurrent first callers compute and store the cached value only once.
     */
    public synchronized static boolean isDebuggable(Context context, SdkContext callbacks) {
        if (debuggable == null) {
            debuggable = computeDebuggable(context, callbacks);
        }
        return debuggable;
    }

    /**
     * Returns true on the first signature whose certificate subject holds every expected token.
     * Returns false when the package lookup fails, the certificate factory is missing, or no
     * signature matches.
     */
    private static boolean computeDebuggable(Context context, SdkContext callbacks) {
        // A debuggable application counts as debuggable without any certificate check
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        PackageInfo info;
        try {
            info = getPackageInfo(context, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.error(className, strings[48], e);
            return false;
        }
        CertificateFactory certFactory;
        try {
            certFactory = CertificateFactory.getInstance(strings[47]);
        } catch (CertificateException e) {
            Logger.error(className, strings[46], e);
            return false;
        }
        for (Signature signature : info.signatures) {
            try {
                X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                Set<String> certTokens = new HashSet<>(Arrays.asList(x509Certificate.getSubjectX500Principal().getName().split("")));
                if (certTokens.containsAll(expectedCertTokens)) {
                    return true;
                } else {
                    // This check reads the flags from the PackageInfo just fetched, not from the
                    // context as the first check does.
                    if ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        if (callbacks != null) {
                            // report the certificate of a debuggable package that didn't match
                            callbacks.getEventReporter().report(EventKind.DEBUG_CERTIFICATE, new CertificateEvent(x509Certificate));
                        }
                    }
                }
            } catch (CertificateException e) {
                Logger.info(className, strings[49], e);
            }
        }
        return false;
    }

    /**
     * An explicit name from the options wins. Otherwise the model gets the first six characters of
     * the install id, so "abcdef123" adds "abcdef", and an id shorter than six characters is used
     * whole.
     */
    public static String getDeviceName(ApptimizeOptions options, String installId) {
        return (options.getDeviceName() != null) ? (options.getDeviceName()) : (Build.MODEL + " " + installId.substring(0, Math.min(6, installId.length())));
    }

    public static JSONObject buildDeviceInfo(final Context context, boolean isVisitor) throws JSONException {
        // Holds five entries: two fixed values, the OS release, the visitor flag and the app
        // version name from getVersionName.
        JSONObject metadata = new JSONObject();
        metadata.put(strings[23], strings[18]);
        metadata.put(strings[20], strings[21]);
        metadata.put(strings[17], Build.VERSION.RELEASE);
        metadata.put(strings[22], isVisitor);
        metadata.put(strings[19], getVersionName(context));
        return metadata;
    }

    /**
     * Computed once and cached. Before Lollipop the single CPU_ABI field is used; from Lollipop
     * on, the first SUPPORTED_ABIS entry is used, which is the device's preferred ABI.
     */
    public static String getAbi() {
        if (abi != null) {
            return abi;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            abi = Build.CPU_ABI;
        } else {
            abi = Build.SUPPORTED_ABIS[0];
        }

        return abi;
    }

    public static boolean isArm() {
        String arch = getAbi();
        // Also requires isX86 to be false, so an ABI that passes both prefix tests is reported as
        // x86 only.
        return arch.startsWith(strings[1]) && !arch.equals(strings[0]) && !isX86();
    }

    public static boolean isX86() {
        String arch = getAbi();
        return arch.equals(strings[3]) || arch.startsWith(strings[2]);
    }

    public static boolean isAbi64Bit() {
        String arch = getAbi();
        return arch.endsWith(strings[39]);
    }

    public static boolean isLegacyAbi() {
        String arch = getAbi();
        return arch.equals(strings[24]);
    }

    public static void copyToClipboard(final Context context, final ClipData clipData, final String threadName) {
        // Runs directly on the main thread, otherwise on a new thread that is waited for
        final Runnable clipRunnable = new ClipRunnable(context, clipData, threadName);

        if (isOnMainThread()) {
            clipRunnable.run();
            return;
        }

        // join blocks the caller until the clipboard write ends. If the wait is interrupted, the
        // method returns while that thread may still be running.
        final Thread thread = new ClipboardWriteThread(clipRunnable, threadName);
        thread.start();

        try {
            thread.join();
        } catch (InterruptedException ex) {
            Logger.verbose(className, strings[44] + threadName + strings[45]);
            // Per documentation, the Thread.isInterrupted() flag is cleared here
            Thread.interrupted();
        }
    }

    public static boolean isMainProcess(final Context context) {
        try {
            // Compares the package's default process name with the name of the process this code
            // runs in. The empty string from a failed getProcessName lookup gives false.
            return (getPackageInfo(context, 0).applicationInfo.processName.equals(getProcessName(context)));
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.warn(className, strings[37]);
            return false;
        }
    }

    /**
     * Whether any activity runs in a process other than the application's.
     */
    public static boolean hasSeparateProcessActivity(final Context context) {
        try {
            final PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_ACTIVITIES);
            // A null activities array throws NullPointerException, which the catch below turns
            // into a result of true.
            for (ActivityInfo ai : packageInfo.activities) {
                if (!ai.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.warn(className, strings[36]);
            return true;  // Assume we need to make a process.  It's safer
        }
        return false;
    }

    /**
     * Finds the running-process entry whose pid matches this process. Returns an empty string when
     * the list is null or has no match.
     */
    public static String getProcessName(final Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(strings[31]);
        final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        if (processes == null) {
            Logger.error(className, strings[30]);
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }

        Logger.error(className, strings[29]);
        return "";
    }

    /**
     * Returns the process name declared for the service whose class name equals name. A missing
     * service and a failed lookup both give an empty string.
     */
    public static String getServiceProcessName(final Context context, final String name) {
        try {
            final PackageInfo packageInfo = getPackageInfo(context, PackageManager.GET_SERVICES);
            if (packageInfo != null && packageInfo.services != null) {
                for (ServiceInfo si : packageInfo.services) {
                    if (si.name != null && si.name.equals(name)) {
                        return si.processName;
                    }
                }
            }
            Logger.error(className, strings[28] + name + strings[27]);
            return "";
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.warn(className, strings[26]);
        }

        return "";
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context, 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.notice(className, strings[32], e);
            // A fixed fallback string takes the place of the version name whenever the lookup
            // fails.
            return strings[33];
        }
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;

        // Only the first character is upper-cased, so "xyz" becomes "Xyz" and the rest of the name
        // is kept as it is.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        if (activity != null) {
            Class<?> activityClass = activity.getClass();
            // Checks the runtime class of the activity; a null activity gives false.
            if (activityClass.isAnnotationPresent(ApptimizeExplicitlyEnabled.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Post an SdkMessage to the main thread, or to the thread pool when there is no main looper.
     *
     * @param message
     */
    public static void postToMainThread(SdkMessage message) {
        // mainHandler is fixed at class load, so this choice of target never changes for the life
        // of the process.
        Runnable runnable = new MainThreadTask(message);
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            ThreadPool.executor.submit(runnable);
        }
    }

    /**
     * Return the files directory for Apptimize.
     */
    public static File getFilesDirectory(Context context) {
        // Disk writes are allowed for this thread only while the directory is created, and the old
        // policy is restored in the finally block.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            File external = context.getExternalFilesDir(null);
            // External app storage is preferred; internal files storage is used when
            // getExternalFilesDir returns null.
            File dir = (new File(external != null ? external : context.getFilesDir(), strings[25]));
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
            return dir;
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public static void tagThreadForTraffic() {
        // Tags from -256 to -1 are skipped
        int threadTag = (int) Thread.currentThread().getId();

        while (threadTag >= -256 && threadTag <= -1) {
            threadTag += 100;
        }

        TrafficStats.setThreadStatsTag(threadTag);
    }

    /**
     * Puts the delimiter only between elements, so a, b, c with "," gives "a,b,c". An empty
     * collection gives an empty string.
     */
    public static String joinStrings(Collection<String> collection, String delimiter) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iter = collection.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            sb.append(delimiter);
        }
        return sb.toString();
    }

    public static Date toDate(Long milliseconds) {
        return new DateWrapper(milliseconds);
    }

    /**
     * A wrapper to getPackageInfo that throws a RuntimeException once the countdown reaches zero.
     *
     * @param context
     * @param flags
     * @return
     */
    public static PackageInfo getPackageInfo(final Context context, final int flags) throws PackageManager.NameNotFoundException {
        // The countdown counts down only while positive. From 2, the first call leaves 1 and goes
        // on, the second reaches 0 and throws, and later calls at 0 skip the check.
        if (RetryCounter.countdown > 0 && --RetryCounter.countdown == 0) {
            Logger.critical(className, strings[35]);
            throw new RuntimeException(strings[34]);
        }

        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

}
