/*
 * Tracks whether this device is paired, in atomics shared by the constructor, a background poll
 * and callers. The constructor uses config overrides, options, debuggability and stored preference
 * flags to decide whether pairing is off, already complete, or needs a poll. For a poll,
 * scheduleRefresh submits a ThreadDispatchTask that holds this manager, so the task can read
 * payload() and call refresh(). completePairing waits for that task and, if pairingRequested
 * became true, marks the device paired in preferences. Static helpers create, read and extend a
 * pairing code kept in preferences with an expiry one hour ahead.
 */
package com.apptimize;

import android.content.Context;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DevicePairingManager {

    public static final String LOG_TAG = DevicePairingManager.class.getSimpleName();
    
    /**
     * Sent with the pairing poll by payload(), together with userId.
     */
    final String secretKey;
    final String userId;
	
	/**
	 * Read by completePairing once the pending task has finished; true at that point makes the
	 * device paired and persisted.
	 */
	final AtomicBoolean pairingRequested = new AtomicBoolean(false);
	final AtomicBoolean paired = new AtomicBoolean(false);
	/**
	 * Latest submitted poll, so scheduleRefresh does not start a second one while it runs and
	 * completePairing can block on it.
	 */
	final AtomicReference<Future<?>> pendingTask = new AtomicReference<Future<?>>(null);
	/**
	 * Cached by scheduleRefresh from preferences; null when no code is stored or it has expired,
	 * which also stops polling.
	 */
	final AtomicReference<String> pairingCode = new AtomicReference<String>(null);
	private final AtomicReference<CommandProcessor> listener = new AtomicReference<CommandProcessor>(null);
  final ApiClient apiClient;
  final String appKey;
  final Context context;
  final String url;

    /**
     * Filled once at class load; entries are looked up by index throughout the class.
     */
    private static final String[] strings;

    // XOR-decodes the string table
    static {
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        final int[] key = { 73, 60, 5, 48, 7 };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                // The key index wraps every five characters, so the character at position 7 uses
                // key[2].
                chars[i] = (char) (chars[i] ^ key[i % 5]);
                i++;
            }
            strings[n] = new String(chars).intern();
        }
    }

    /**
     * A non-null config override takes precedence; only without one does the options flag apply.
     */
    private final boolean devicePairingEnabled;

	/**
	 * Each early return leaves the manager in a different state: disabled, unpaired with no poll,
	 * or paired with no poll; only the last path schedules a poll.
	 */
	public DevicePairingManager(Context context, SdkContext environment, String uid, String secret, String targetAppKey,
                                ApiClient apiClient, ApptimizeOptions options, Properties config) {
        int debug = NamedProvider.debug;

        this.apiClient = apiClient;
        this.appKey = targetAppKey;
        this.context = context;
        this.url = ConfigOverrides.getPairingUrl(config);

        this.secretKey = secret;
        this.userId = uid;

        final Boolean enabled = ConfigOverrides.getDevicePairingEnabled(config);
        this.devicePairingEnabled = enabled != null ? enabled : options.isDevicePairingEnabled();

        if (!this.devicePairingEnabled) {
            return;
        }

        // Debuggable with developer mode disabled returns before the paired check, so paired stays
        // false and nothing is polled.
        if (ContextUtils.isDebuggable(context, environment) && options.isDeveloperModeDisabled()) {
            return;
        }
        
        // Any one of these four conditions counts as already paired, so no poll is scheduled.
        if (ConfigOverrides.isPairingSkipped(config) || ContextUtils.isDebuggable(context, environment) || PrefsManager.getInstance().getBoolean(context, strings[5], false) || PrefsManager.getInstance().getBoolean(context, strings[6], false)) {
            //previous pairing or otherwise disabled
            //complete pairing already
            paired.set(true);
            return;
        }
        
        scheduleRefresh();
        if (debug != 0) {
            FlowFlags.state = !FlowFlags.state;
        }
	}

  /**
   * Builds a manager with no context, key or URL and never schedules a poll; only the two flags
   * are set.
   */
  public DevicePairingManager(boolean initPaired, boolean pairingEnabled) {
    apiClient = null;
    context = null;
    url = null;
    appKey = null;
    secretKey = null;
    userId = null;

    paired.set(initPaired);
    devicePairingEnabled = pairingEnabled;
  }

	/**
	 * Reloads the code on every call, so an expired code stops further polling.
	 */
	private void scheduleRefresh() {
		pairingCode.set(getPairingCode(context));

		Future<?> currentTask = pendingTask.get();

		//if nothing is going on, schedule update
		if (!paired.get() && pairingCode.get() != null && appKey != null && (currentTask == null || currentTask.isDone()))
			pendingTask.set(ThreadPool.threadPool.submit(new ThreadDispatchTask(this)));
	}
	
  /**
   * Also true while an unexpired code is cached, even before pairingRequested has confirmed
   * anything.
   */
  public boolean isPaired() {
    return paired.get() || pairingCode.get() != null;
  }
	
	/**
	 * Blocks the caller until the pending poll ends; interruption or a failure inside the task is
	 * only logged, and the method carries on.
	 */
	public boolean completePairing(){
		Future<?> currentTask = pendingTask.get();
		if (currentTask != null) {				
			try {
				currentTask.get();
			} catch (InterruptedException e) {
				Logger.warn(LOG_TAG, strings[8], e);
			} catch (ExecutionException e) {
				Logger.warn(LOG_TAG, strings[7], e);
			}
			
			// Cleared so a later scheduleRefresh may submit a fresh task.
			pendingTask.set(null);
			if (pairingRequested.get()){
				paired.set(true);
				markPairedInStorage(context);
				if (NamedProvider.debug == 0) {
					return paired.get();
				}
			}
			Logger.verbose(LOG_TAG, strings[9] + pairingCode.get());
		}
		
		// With no pending task this returns the current flag without waiting.
		return paired.get();
	}

    public boolean isPairingEnabled() {
        return devicePairingEnabled;
    }

    /**
     * Static so code without a manager instance can record pairing too.
     */
    public static void markPairedInStorage(Context context) {
        PrefsManager.getInstance().putBoolean(context, strings[3], true);
        Logger.info(LOG_TAG, strings[4]);
    }

	/**
	 * Does nothing for a null listener or when pairing is disabled; once paired, no receiver or
	 * update listener is registered.
	 */
	public void attachPairingListener(UpdateNotifier updateListener) {
		if (updateListener == null)
			return;

		if (!devicePairingEnabled)
			return;
			
		if (!paired.get()){
	    	final PairingReceiver pairingReceiver = new PairingReceiver(context);
	    	pairingReceiver.register(updateListener);
	    	updateListener.addListener(new PairingUpdateListener(this));
		}
	}
	
	/* Sets the command processor that is notified of the paired state. */
	public void setListener(CommandProcessor commandProcessor)
	{
		listener.set(commandProcessor);
	}
	
	/* Notifies the listener of the current paired state. */
	final void notifyListener() {
		if (listener.get() != null)
        {
            // Reports paired only when pairing is also enabled, so a disabled manager always
            // reports false.
            listener.get().setPaired(paired.get() && devicePairingEnabled);
        }
	}

    /**
     * Stores a new code, an expiry 3,600,000 ms ahead and a boolean flag reset to false.
     */
    public static String generatePairingCode(Context context) {
        Date expiration = new Date(new Date().getTime() + 3600000); // 60 min

        SecureRandom random = new SecureRandom();
        // nextInt(0xffff) yields 0 to 65534, so each of the two random parts stays below 0xffff.
        String code = String.format(strings[11], random.nextInt(0xffff), random.nextInt(0xffff));
        PrefsManager.getInstance().putString(context, strings[10], code);
        PrefsManager.getInstance().putDate(context, strings[12], expiration);
        PrefsManager.getInstance().putBoolean(context, strings[13], false);
        return code;
    }

    public static String getPairingCode(Context context){
        final String code = PrefsManager.getInstance().getString(context, strings[1], null);
        final Date expiration = PrefsManager.getInstance().getDate(context, strings[2], null);

        // Missing code, missing expiry or an expiry already passed all give null; an expiry one
        // minute ago returns null.
        if (code == null || expiration == null || expiration.before(new Date()))
            return null;

        return code;
    }

    /**
     * Renews the expiry only for a code that is still valid, so an expired code is never revived.
     */
    public static String getPairingCodeAndExtend(Context context) {
        final String code = DevicePairingManager.getPairingCode(context);
        if (code == null)
            return null;

        Date newExpiration = new Date(new Date().getTime() + 3600000); // extend expiration
        PrefsManager.getInstance().putDate(context, strings[0], newExpiration);
        return code;
    }

	/* Body of the pairing poll: who asks, and with which code. */
	final JSONObject payload() {
		Map<String, String> values = new HashMap<String, String>();
		values.put("appKey", appKey);
		values.put("pairingCode", pairingCode.get());
		values.put("userId", userId);
		values.put("secretKey", secretKey);
		return new JSONObject(values);
	}

	/**
	 * Lets a caller start a new poll with the current stored code once the previous task has
	 * ended.
	 */
	final void refresh() {
		scheduleRefresh();
	}
}
