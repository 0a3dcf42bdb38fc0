package com.apptimize;

import java.util.Iterator;

class RootsNotifyTask extends SdkMessage {
    final MatchTreeRefreshTask outer;

    @Override
    public void run() {
        int flag = ViewEditor.debugFlag;
        for (Iterator iterator = outer.outer.getAllViews().iterator(); iterator.hasNext();)
        {
            RootViewNode listener = (RootViewNode)iterator.next();
            listener.onUpdate(outer.outer.matchTree);
            if (flag != 0)
                break;
        }
    }

    RootsNotifyTask(MatchTreeRefreshTask listenerholder) {
        super();
        outer = listenerholder;
    }
}
