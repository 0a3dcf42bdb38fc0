package com.apptimize;

import java.util.List;

class StyleUpdateTask extends SdkMessage {
    final Integer styleVersion;
    final List styles;
    final ViewEditor viewTracker;

    StyleUpdateTask(ViewEditor viewTracker, Integer styleVersion, List styles) {
        super();
        this.viewTracker = viewTracker;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        this.viewTracker.scheduler.post(new StyleApplyTask(this));
    }
}
