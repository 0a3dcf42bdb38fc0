/*
 * Keeps the SDK's current runtime config, always stamped with this store's session id, and
 * announces each change. Every update goes through setConfig: apply and applyDefaults merge into
 * the current config first. setConfig then stores the result, tells the registered listener and
 * passes the new config with its checksum to the Invocation built in the constructor. The config
 * is set before that Invocation exists, so getConfig never returns null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

public class RuntimeConfigStore implements SyncedComponent {
  /**
   * Indexed by use: 0 is the log message when the subscription cannot be built, 1 the key of the
   * bound method, 2 the key passed on each invoke, and 3 the warning when a second listener is
   * set.
   */
  private static final String[] strings;
  // Decodes the XOR-masked string table.
  static {
    String[] $ = new String[4];
    String[] encoded = {"", "", "", ""};
    for (int index = 0; index < encoded.length; index++) {
      char[] current = encoded[index].toCharArray();
      int i = 0;
      while (i < current.length) {
        char udata_;
        switch (i % 5) {
          case 0: {
            udata_ = 35;
            break;
          }
          case 1: {
            udata_ = 62;
            break;
          }
          case 2: {
            udata_ = 10;
            break;
          }
          case 3: {
            udata_ = 94;
            break;
          }

          default: {
            udata_ = 42;
            break;
          }
        }
        current[i] = (char) (current[i] ^ udata_);
        i++;
      }
      $[index] = new String(current).intern();
    }
    strings = $;
    tag = RuntimeConfigStore.class.getSimpleName();
  }
  private static final String tag;

  private final SdkContext sdk;
  private final AtomicReference<RuntimeConfig> config = new AtomicReference<RuntimeConfig>(null);
  /**
   * Only the first listener set is kept; see setListener.
   */
  private final AtomicReference<MetadataSync> listener = new AtomicReference<MetadataSync>(null);

  private final String sessionId;
  private final Invocation subscription;

  public RuntimeConfigStore(SdkContext sdk, String sessionId) {
    this.sdk = sdk;
    this.sessionId = sessionId;
    // Initialize the config to something non-null.
    ConfigEditor configEditor = new ConfigEditor(RuntimeConfig.empty());
    configEditor.setSessionId(this.sessionId);
    this.config.set(configEditor.build());

    subscription = createSubscription();
  }

  private Invocation createSubscription() {
    try {
      return new MethodBinder(this)
          .addMethod(strings[1], RuntimeConfigStore.class.getDeclaredMethod("", RuntimeConfig.class))
          .build(sdk.getWorker());
    } catch (NoSuchMethodException e) {
      // Without the Invocation the store still works in this process; setConfig just skips
      // forwarding.
      Logger.logException(tag, strings[0], e);
    }
    return null;
  }

  @Override
  public long getChecksum() {
    try {
      // The checksum covers the whole config, session id included; a JSON error is reported and
      // yields 0.
      return DataCodec.hashObject(JsonUtils.toMap(config.get().toJson()));
    } catch (JSONException e) {
      sdk.getErrorReporter().report(EventType.CONFIG_ERROR, e);
    }
    return 0;
  }

  @Override
  public void refresh() {
  }

  @Override
  public void stop() {
  }

  @Override
  public void notifySaved() {
  }

  public void applyDefaults() {
    ConfigEditor configEditor = new ConfigEditor(config.get());
    configEditor.merge(RuntimeConfig.defaults());
    configEditor.setSessionId(sessionId);
    this.setConfig(configEditor.build());
  }

  public void setConfig(RuntimeConfig newConfig) {
    ConfigEditor configEditor = new ConfigEditor(newConfig);
    // The store's session id replaces whatever the incoming config holds, so a config from
    // elsewhere cannot change it.
    configEditor.setSessionId(sessionId);
    config.set(configEditor.build());
    if (this.listener.get() != null) {
      this.listener.get().onConfigChanged();
    }
    if (subscription != null) subscription.invoke(strings[2], getChecksum(), new Object[]{config.get()});
  }

  /** Merges the changes into the config in force. */
  public void apply(RuntimeConfig changes) {
    ConfigEditor configEditor = new ConfigEditor(config.get());
    configEditor.merge(changes);
    setConfig(configEditor.build());
  }

  public RuntimeConfig getConfig() {
    return config.get();
  }

  public void setListener(MetadataSync configListener) {
    if (!listener.compareAndSet(null, configListener)) {
      Logger.warn(tag, strings[3]);
    }
  }
}
