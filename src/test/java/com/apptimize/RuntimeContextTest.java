/*
 * Tests the ContextUtils answers about the running app: first run, version change, install id,
 * device name, stored setting, debuggable flag and the enabling annotation, along with PidLockFile
 * and clipboard writes. setUp clears and re-initialises the PrefsManager singleton for each test.
 * newProcess clears ContextUtils' cached static answers, so the next call works its answer out
 * again as a new process would.
 */
package com.apptimize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuntimeContextTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    private Application app;

    /**
     * The annotation on this subclass is what isExplicitlyEnabled looks for; a plain Activity
     * lacks it.
     */
    @ApptimizeExplicitlyEnabled
    public static class EnabledActivity extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The static instance is cleared by reflection so that init builds a new PrefsManager for
        // this test's context.
        Field prefs = PrefsManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null); // a new process: this app, no lock file
        PrefsManager.init(new SdkContext(new ApptimizeOptions(), null, new TaskScheduler(), null, "key", "1"));
    }

    /** The cached answers live as long as the process; a new process computes them again. */
    private static void newProcess(String... fields) throws Exception {
        // Each named static field of ContextUtils is set to null by reflection.
        for (String name : fields) {
            Field field = ContextUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void setVersion(String name, int code) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = name;
        info.versionCode = code;
        // Installing the changed PackageInfo again in Robolectric's package manager makes later
        // reads see the new version.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void firstRunAndVersionChangeFollowTheStoredVersion() throws Exception {
        setVersion("1.0", 1);
        // On the first check, with no version stored yet, both answers are true. A new process on
        // the same version gives false for both. Raising only versionCode, from 1 to 2, counts as
        // a version change but not as a first run.
        newProcess("firstRun", "versionChanged");
        assertTrue(ContextUtils.isFirstRun(app, null));
        assertTrue(ContextUtils.isVersionChanged(app, null));

        newProcess("firstRun", "versionChanged");
        assertFalse(ContextUtils.isVersionChanged(app, null));
        assertFalse(ContextUtils.isFirstRun(app, null));

        setVersion("1.0", 2);
        newProcess("firstRun", "versionChanged");
        assertFalse(ContextUtils.isFirstRun(app, null));
        assertTrue(ContextUtils.isVersionChanged(app, null));
    }

    @Test
    public void storedIdIsMadeOnceAndNamesTheDevice() {
        // loadInstallId makes the id on the first call and returns the same one on later calls.
        String id = ContextUtils.loadInstallId(app, null);
        assertNotNull(id);
        assertEquals(id, ContextUtils.loadInstallId(app, null));
        ApptimizeOptions options = new ApptimizeOptions();
        // With no name set in the options, the device name is the build model, a space, and the
        // first six characters of the id; a name set with setDeviceName replaces it.
        assertEquals(android.os.Build.MODEL + " " + id.substring(0, 6), ContextUtils.getDeviceName(options, id));
        assertEquals("Pixel", ContextUtils.getDeviceName(options.setDeviceName("Pixel"), id));

        // registerCallback stores the name that loadStoredSetting later reads back.
        ContextUtils.registerCallback(app, "onStart");
        assertEquals("onStart", ContextUtils.loadStoredSetting(app));
    }

    @Test
    public void pidLockFileHoldsThePidOfTheHolder() throws Exception {
        File file = new File(app.getFilesDir(), "lock");
        // The stale content is longer than any pid, so the assert checks that acquire replaces the
        // whole file and not just its start.
        Files.write(file.toPath(), "a much longer stale content".getBytes());
        PidLockFile lock = new PidLockFile(file);
        lock.acquire();
        assertEquals(String.valueOf(android.os.Process.myPid()), new String(Files.readAllBytes(file.toPath())));
        lock.release();
        // After a second release, acquire still works, and the file goes on holding this process's
        // pid after the next release.
        lock.release(); // a release without a hold is only logged
        lock.acquire();
        lock.release();
        assertEquals(String.valueOf(android.os.Process.myPid()), new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void debuggableAppsAndAnnotatedActivitiesAreRecognised() throws Exception {
        // isDebuggable follows the application's FLAG_DEBUGGABLE bit; the cached answer is cleared
        // before each read so the change is seen.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        newProcess("debuggable");
        assertTrue(ContextUtils.isDebuggable(app, null));

        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        newProcess("debuggable");
        assertFalse(ContextUtils.isDebuggable(app, null));

        assertTrue(ContextUtils.isExplicitlyEnabled(new EnabledActivity()));
        assertFalse(ContextUtils.isExplicitlyEnabled(new Activity()));
        // A null activity gives false rather than an exception.
        assertFalse(ContextUtils.isExplicitlyEnabled(null));
    }

    @Test
    public void clipboardIsWrittenFromTheMainThreadOrAWaitedWorker() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        ContextUtils.copyToClipboard(app, ClipData.newPlainText("l", "on main"), "clip");
        assertEquals("on main", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // From a worker thread the clip must be in place by the time the thread ends; the test
        // waits up to two seconds for that.
        Thread worker = new Thread(() -> ContextUtils.copyToClipboard(app, ClipData.newPlainText("l", "from worker"), "clip"));
        worker.start();
        worker.join(2000);
        assertEquals("from worker", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
