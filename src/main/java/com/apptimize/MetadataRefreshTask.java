/*
 * When enabled, requests a metadata sync, checks whether metadata loaded, resets state on failure,
 * then publishes and reschedules.
 */
package com.apptimize;

class MetadataRefreshTask extends SdkMessage
{
    final MetadataSync listener;
    final SdkContext env;

    MetadataRefreshTask(MetadataSync listener, SdkContext env) {
        this.listener = listener;
        this.env = env;
    }

    @Override
    public void run() {
        boolean debugEnabled = Config.debug;
        if (!env.getConfig().isEnabled()) {
            return;
        }
        // Types B and C are requested with the flag true, and type A with it false.
        listener.requestSync(SyncTypes.TYPE_B, true,
            SyncTypes.TYPE_C, true,
            SyncTypes.TYPE_A, false);
        boolean success = false;
        int attempt = 0;
        // Without Config.debug, isLoaded is checked up to twice in a row with no wait, stopping at
        // the first true; with debug on, it is checked once.
        do {
            if (listener.isLoaded()) {
                success = true;
                if (!debugEnabled) {
                    break;
                }
            }
            attempt++;
        } while (attempt < 2 && !debugEnabled);
        if (!success) {
            Logger.log(MetadataSync.TAG, tag);
            listener.resetState();
        }
        listener.publish();
        // The TYPE_C flag is true only when no load was seen.
        listener.reschedule(SyncTypes.TYPE_B, false,
            SyncTypes.TYPE_C, !success);
    }

    private static final String tag = "".intern();
}
