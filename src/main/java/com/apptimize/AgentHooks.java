package com.apptimize;

import java.io.IOException;
import java.io.Writer;
import java.util.concurrent.TimeUnit;

/**
 * Hooks for a test or trace agent. Nothing is installed in production: {@link #current} and {@link #taskListener}
 * stay null and the static calls do nothing. An installed agent gets report and record lines written to its two
 * writers, which are flushed shortly after.
 */
class AgentHooks {
    static final String TAG = AgentHooks.class.getSimpleName();

    static volatile TaskListener taskListener;
    static volatile AgentHooks current;

    final Writer primaryWriter;
    final Writer secondaryWriter;
    volatile boolean flushScheduled;

    AgentHooks(Writer primaryWriter, Writer secondaryWriter) {
        this.primaryWriter = primaryWriter;
        this.secondaryWriter = secondaryWriter;
    }

    static void report(String tag) {
        AgentHooks hooks = current;
        if (hooks != null) {
            hooks.append(hooks.primaryWriter, tag);
        }
    }

    static void record(String message) {
        AgentHooks hooks = current;
        if (hooks != null) {
            hooks.append(hooks.secondaryWriter, message);
        }
    }

    static String nameOf(Object object) {
        return object.getClass().getSimpleName() + '@' + Integer.toHexString(System.identityHashCode(object));
    }

    private void append(Writer writer, String line) {
        if (writer == null) {
            return;
        }
        synchronized (writer) {
            try {
                writer.write(line);
                writer.write('\n');
            } catch (IOException e) {
                Logger.log(TAG, line, e);
            }
        }
        if (!flushScheduled) {
            flushScheduled = true;
            ThreadPool.scheduler.schedule(new LogFlushTask(this), 1, TimeUnit.SECONDS);
        }
    }

    /** Told when the main-thread scheduler starts and ends a task. */
    interface TaskListener {
        void onTaskStart(SdkMessage task);

        void onTaskEnd();
    }
}
