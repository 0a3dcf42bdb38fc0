/*
 * Hands the editor's current match tree to each root view node the editor returns; the editor is
 * reached through the stored refresh task.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerNotifyTask extends SdkMessage {
    final MatchTreeRefreshTask refreshTask;

    @Override
    public void run() {
        int flag = ViewEditor.debugFlag;
        for (Iterator<RootViewNode> iterator = refreshTask.editor.getAllViews().iterator(); iterator.hasNext();)
        {
            RootViewNode root = iterator.next();
            root.onUpdate(refreshTask.editor.matchTree);
            // A nonzero debug flag stops the loop after the first root.
            if (flag != 0)
                break;
        }
    }

    ListenerNotifyTask(MatchTreeRefreshTask task) {
        super();
        refreshTask = task;
    }
}
