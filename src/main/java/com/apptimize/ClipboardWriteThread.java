package com.apptimize;

final class ClipboardWriteThread extends Thread {

    private static final String[] strings = {",\u001F7,\u0019bw$\u0004)*k\u0004\"p8\u000Cc,s\u001F\"Q.<\u0019\"#qw", "\u0015/Rq,;\u0014;\t6w/\u0007#"};
    final String kind;
    final Runnable writeClipboardRunnable;

    ClipboardWriteThread(Runnable writeClipboardRunnable, String kind) {
        this.writeClipboardRunnable = writeClipboardRunnable;
        this.kind = kind;
    }

    @Override
    public void run() {
        ThreadPoolFactory.execute(ContextUtils.className, new WriteClipboardTask(this), strings[1] + kind + strings[0]);
    }
}
