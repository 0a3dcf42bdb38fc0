/*
 * Runs a wrapped message while the scheduler records the current thread as its running thread; an
 * optional task listener is told when the message starts and ends.
 */
package com.apptimize;

class SynchronizedRunTask extends SdkMessage {
    final MainThreadPostTask postTask;

    @Override
    public void run() {
        synchronized (this) {
            // The previous running thread is saved and restored in finally, so nested runs unwind
            // correctly, and an exception from the message still resets it and fires onTaskEnd.
            Thread thread = postTask.scheduler.runningThread;
            postTask.scheduler.runningThread = Thread.currentThread();
            try {
                if (AgentHooks.taskListener != null)
                    AgentHooks.taskListener.onTaskStart(postTask.message);
                postTask.message.run();
            } finally {
                if (AgentHooks.taskListener != null)
                    AgentHooks.taskListener.onTaskEnd();
                postTask.scheduler.runningThread = thread;
            }
        }
    }

    SynchronizedRunTask(MainThreadPostTask mainThreadPostTask) {
        super();
        postTask = mainThreadPostTask;
    }
}
