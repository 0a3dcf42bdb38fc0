/*
 * Lists the compiled library classes in the build output directory and loads and initializes each
 * one by name, so any class whose static initializer throws is reported with its error. Every
 * failure is collected before asserting, and more than 265 classes must load, so a nearly empty
 * directory cannot pass.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class whose static initializer throws kills every job that uses it: each class of the library must load. */
@RunWith(RobolectricTestRunner.class)
public class ClassLoadingTest {
    @Rule
    public final SchedulerGate schedulerGate = new SchedulerGate();

    @Test
    public void everyClassOfTheLibraryLoadsAndInitializes() {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        String[] names = new File("target/classes/com/apptimize").list();
        List<String> failures = new ArrayList<>();
        int loaded = 0;
        for (String name : names) {
            if (!name.endsWith(".class")) {
                continue;
            }
            // For example, "Foo$Bar.class" becomes "com.apptimize.Foo$Bar", so nested classes are
            // loaded too.
            String className = "com.apptimize." + name.substring(0, name.length() - ".class".length());
            try {
                // Passing true runs static initializers; catching Throwable also records errors
                // such as ExceptionInInitializerError.
                Class.forName(className, true, getClass().getClassLoader());
                loaded++;
            } catch (Throwable t) {
                failures.add(className + ": " + t);
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
        assertTrue("only " + loaded + " classes found", loaded > 265);
    }
}
