/*
 * Handles a two-way JSON command channel between the SDK and a server. Incoming payloads go to
 * handleMessage, which picks a branch by the command field and passes the payload on to the
 * delegate, the variable manager or the session state, or resets the connection. Outgoing messages
 * are built as JSONObjects; text and time messages are held in pendingMessages until the server's
 * ready command sets serverReady and flushQueue sends them. The connection opens only once
 * startSession finds every gating flag set, and stop blocks all later attempts. Command names and
 * log texts are looked up by index in the strings table.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandProcessor {
    /**
     * When true, each loop below handles at most one element, and each construction flips
     * FlowFlags.inverted, so an even number of constructions leaves it as it was.
     */
    public static boolean bypassLoops = false;
    static final String logTag = CommandProcessor.class.getSimpleName();
    /**
     * Holds 71 entries, filled once in the static block and read by index only; the indices used
     * here run from 0 to 70.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                ""
        };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is decoded once at class load. An empty entry stays empty because decode
            // loops over zero characters.
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
    }

    // XOR decoding with a five-step rotating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    final String apiKey;
    final String name, version;
    private final String deviceId;
    final ServerConnection connection;
    private final VariableManager variableManager;
    private final SessionState sessionState;
    /**
     * Holds messages passed to enqueue before the server reports ready; it is constructed with 10.
     */
    private final MessageBuffer<JSONObject> pendingMessages = new MessageBuffer<>(10);
    SdkContext configuration;
    JsonReceiver delegate;
    /**
     * Only serverReady has an explicit default; the constructor sets the other flags, and
     * initialized makes the first-connect logging run once.
     */
    private boolean enabled, active, stopped, initialized, paired, serverReady = false, debugLogging;

    public CommandProcessor(String apiKey, String version, String name, String deviceId, WebSocketFactory networkingFactory,
                            VariableManager variableManager, SessionState sessionState, SdkContext configuration, boolean active, boolean paired, boolean debugLogging) {
        this.enabled = true;
        this.stopped = false;
        this.initialized = false;
        this.apiKey = apiKey;
        this.version = version;
        this.name = name;
        this.deviceId = deviceId;
        // The callback gets this instance, so handshake events from the connection can reach it.
        this.connection = new ServerConnection(deviceId, networkingFactory, new HandshakeCallback(this), configuration);
        this.variableManager = variableManager;
        this.sessionState = sessionState;
        this.configuration = configuration;
        this.active = active;
        this.paired = paired;
        this.debugLogging = debugLogging;
        // Registers a listener so variable changes are routed back to this processor.
        variableManager.addListener(new VariablesListener(this));
        if (bypassLoops) {
            FlowFlags.inverted = !FlowFlags.inverted;
        }
    }

    public synchronized void connect() {
        startSession();
    }

    synchronized void setServerReady(boolean ready) {
        serverReady = ready;
    }

    private synchronized boolean isServerReady() {
        return serverReady;
    }

    public void attach(ExperimentsManager experimentsManager) {
        experimentsManager.addListener(new ExperimentsProcessedListener(this));
    }

    public void setDelegate(JsonReceiver observer) {
        this.delegate = observer;
    }

    /**
     * Unlike setActive and setPaired, there is no same-value check, so calling it twice with true
     * starts a session twice.
     */
    synchronized void setEnabled(boolean flag) {
        this.enabled = flag;
        if (flag) {
            startSession();
            return;
        }
        disconnect();
    }

    /**
     * Returns early when the value is unchanged, so repeated calls neither reconnect nor
     * disconnect.
     */
    public synchronized void setActive(boolean flag) {
        if (this.active == flag)
            return;
        this.active = flag;
        if (flag) {
            startSession();
            return;
        }
        disconnect();
    }

    public synchronized void setPaired(boolean flag) {
        if (this.paired == flag)
            return;
        this.paired = flag;
        if (flag) {
            startSession();
            return;
        }
        disconnect();
    }

    /**
     * Setting stopped makes every later startSession return at once, so this cannot be undone by
     * setEnabled, setActive or setPaired.
     */
    public synchronized void stop() {
        stopped = true;
        disconnect();
    }

    private void disconnect() {
        connection.disconnect();
    }

    /**
     * A connection is attempted only when the processor is not stopped and is active, enabled and
     * paired; any one failing check leaves the connection as it is.
     */
    private synchronized void startSession() {
        if (stopped)
            return;

        if (!active)
            return;

        if (!enabled)
            return;

        if (!paired)
            return;

        if (!initialized) {
            String message = String.format(strings[0], name);
            Logger.info(logTag, message);
            if (debugLogging) {
                // Goes through enqueue, so unless the server is already ready this text waits in
                // pendingMessages until flushQueue runs.
                sendText(strings[1]);
            }
            Logger.detail(logTag, strings[2] + deviceId);
            initialized = true;
        }
        connection.connect();
    }

    /**
     * Not synchronized; it changes shared state only through synchronized calls such as
     * setServerReady and stop. An unrecognised command is logged and resets the connection.
     */
    public void handleMessage(JSONObject payload, SdkContext experimentCallbacks) {
        String command = payload.optString(strings[60]);

        if (command == null) {
            Logger.warn(logTag, strings[58]);
            connection.reset();
            return;
        }

        // Refreshes variables before notifying the delegate, so onReady sees the refreshed values.
        if (command.equals(strings[44])) {
            variableManager.refresh();
            if (delegate == null)
                return;
            delegate.onReady();
        } else if (command.equals(strings[41])) {
            logReceived(payload);
        } else if (command.equals(strings[56])) {
            // rejectMessage always throws, so this command ends handling with an
            // UnsupportedOperationException thrown to the caller.
            rejectMessage(payload);
        } else if (command.equals(strings[32])) {
            refreshVariables();
        } else if (command.equals(strings[43])) {
            return;
        } else if (command.equals(strings[46])) {
            sessionState.reset();
        } else if (command.equals(strings[33])) {
            if (delegate == null) {
                Logger.notice(logTag, strings[57]);
                return;
            }

            delegate.onUpdate(payload);

        } else if (command.equals(strings[45])) {
            if (delegate == null) {
                Logger.notice(logTag, strings[62]);
                return;
            }
            delegate.onEvent(payload);

        } else if (command.equals(strings[54])) {
            if (delegate == null) {
                Logger.notice(logTag, strings[36]);
                return;
            }
            delegate.onError(payload);

        } else if (command.equals(strings[52])) {
            if (delegate == null) {
                Logger.notice(logTag, strings[39]);
                return;
            }
            delegate.onSnapshot(payload);

        } else if (command.equals(strings[51])) {
            if (delegate == null) {
                Logger.notice(logTag, strings[42]);
                return;
            }
            delegate.onConfig(payload);
            // Config updates also count as ready, so the delegate gets onConfig followed by
            // onReady.
            delegate.onReady();
        } else if (command.equals(strings[53])) {
            // The ready flag is set before flushing, so messages enqueued from now on go straight
            // out instead of being buffered.
            setServerReady(true);
            ReadyNotifier.notifyReady();
            flushQueue();
        } else if (command.equals(strings[35])) {
            if (delegate == null) {
                Logger.notice(logTag, strings[50]);
                return;
            }
            delegate.onDeviceInfo(payload);

        } else if (command.equals(strings[49])) {
            Experiment experiment;
            try {
                // A failure while parsing or applying the experiment skips the catch-free rest of
                // the branch, so no variables are sent for it.
                experiment = Experiment.fromJson(payload.getJSONObject(strings[37]), experimentCallbacks);
                variableManager.applyExperiment(experiment);

                List<Identifiable> vars = experiment.getVariantsAndTests();
                SessionContext context = new SessionContext(variableManager.currentUserState(),
                        variableManager.currentDeviceState(),
                        variableManager.currentAppState(),
                        variableManager.currentSessionState(),
                        variableManager.currentAttributes(),
                        variableManager.currentTargeting(),
                        RuntimeState.capture(),
                        -1);
                sendVariables(vars, context);

            } catch (ConfigException e) {
                Logger.error(logTag, strings[48], e);
            } catch (JSONException e) {
                Logger.error(logTag, strings[34], e);
            }

        } else if (command.equals(strings[47])) {
            sendKeys();

        } else if (command.equals(strings[59])) {
            // optInt yields 0 when the field is missing, so such payloads take the generic failure
            // path below.
            int errorCode = payload.optInt(strings[38]);
            if (errorCode == 8) {
                // Code 8 stops the processor for good rather than resetting the connection.
                stop();

                String message = "";
                // The connection's version is added to the alert only when it differs from
                // VersionInfo.current().
                if (!VersionInfo.current().equals(connection.getVersion())) {
                    message = strings[30] + connection.getVersion();
                }
                Logger.alert(logTag, strings[61] + message + strings[55]);
                return;
            }
            Logger.failure(logTag, strings[40] + payload);
            connection.reset();
            return;
        } else {
            Logger.failure(logTag, strings[31] + payload);
            connection.reset();
        }
    }

    public boolean isConnected() {
        return connection.isConnected();
    }

    /**
     * Nests the message under a fixed type tag and sends it at once, skipping the ready check;
     * sendEvent and sendVariables rely on this.
     */
    public void wrapAndSend(JSONObject message) {
        JSONObject msg = new JSONObject();
        try {
            msg.put(strings[28], strings[27]);
            msg.put(strings[25], message);
            connection.send(msg);
        } catch (JSONException e) {
            Logger.exception(logTag, strings[26], e);
        }
    }

    /**
     * Synchronized with setServerReady, so a message is either sent or buffered, based on one
     * consistent reading of the flag.
     */
    public synchronized void enqueue(JSONObject message) {
        if (isServerReady()) {
            wrapAndSend(message);
        } else {
            pendingMessages.add(message);
        }
    }

    private synchronized void flushQueue() {
        boolean strictMode = bypassLoops;
        // With bypassLoops set, only the first drained message is sent.
        for (JSONObject message : pendingMessages.drain()) {
            wrapAndSend(message);
            if (strictMode)
                break;

        }
    }

    /**
     * A payload without the expected text field is logged as an exception instead of propagating.
     */
    public void logReceived(JSONObject payload) {
        try {
            String message = payload.getString(strings[20]);
            String prefix = strings[19];
            Logger.error(logTag, prefix + message);
        } catch (JSONException caught) {
            Logger.exception(logTag, strings[18], caught);
        }
    }

    private void rejectMessage(JSONObject payload) {
        throw new UnsupportedOperationException(strings[29]);
    }

    private void refreshVariables() {
        variableManager.refresh();
    }

    /**
     * Sent through wrapAndSend, not enqueue, so events go out even before the server is ready. The
     * metadata map is converted to a JSONObject.
     */
    public void sendEvent(String name, UserIdentity userId, Map<String, Object> metaData) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[14], strings[13]);
            message.put(strings[12], name);
            message.put(strings[16], userId.getKey());
            message.put(strings[17], new JSONObject(metaData));
            wrapAndSend(message);
        } catch (JSONException caught) {
            Logger.warn(logTag, strings[15]);
        }
    }

    public void sendText(String text) {
        try {
            JSONObject message = new JSONObject();
            message.put(strings[5], strings[4]);
            message.put(strings[3], text);
            enqueue(message);
        } catch (JSONException caught) {
            Logger.warn(logTag, strings[6]);
        }
    }

    /**
     * The Tracker mark is recorded only after the message is enqueued without a JSON error.
     */
    public void sendTime(long millis) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(strings[8], strings[10]);
            msg.put(strings[7], millis);
            enqueue(msg);
            Tracker.mark(strings[9]);
        } catch (JSONException caught) {
            Logger.warn(logTag, strings[11]);
        }
    }

    /**
     * Entries with a null id are skipped, except with bypassLoops set, where the first entry is
     * added even if its id is null and the loop then stops.
     */
    public void sendVariables(List<Identifiable> experimentVarData, SessionContext sessionVarData) {
        boolean strictMode = bypassLoops;
        try {
            JSONObject message = new JSONObject();

            message.put(strings[69], strings[67]);
            JSONArray variables = new JSONArray();
            for (Identifiable experimentVar : experimentVarData) {
                Long id = experimentVar.getId();
                if (id == null && !strictMode)
                    continue;
                variables.put(new VariableEntry(this, id, experimentVar, sessionVarData));
                if (strictMode)
                    break;
            }
            message.put(strings[70], variables);
            wrapAndSend(message);
        } catch (JSONException caught) {
            Logger.warn(logTag, strings[68]);
        }
    }

    /**
     * Sends the names of every variable in VariableScope.all() straight on the connection, without
     * the wrapAndSend envelope or the ready check.
     */
    public void sendKeys() {
        boolean bypass = bypassLoops;
        try {
            JSONObject result = new JSONObject();

            result.put(strings[23], strings[24]);

            JSONArray keyArray = new JSONArray();
            for (String key : variableManager.getVariables(VariableScope.all()).keySet()) {
                keyArray.put(key);
                if (bypass)
                    break;
            }
            result.put(strings[21], keyArray);
            connection.send(result);
        } catch (JSONException caught) {
            Logger.warn(logTag, strings[22]);
        }
    }

    /**
     * Walks every list in the registry. With bypassLoops set, both loops stop after the first
     * list; for example, if that first list is empty, the array stays empty and nothing else is
     * read.
     */
    public void sendVariableValues() {
        boolean bypass = bypassLoops;
        try {
            JSONObject result = new JSONObject();
            result.put(strings[65], strings[63]);

            JSONArray array = new JSONArray();
            Iterator<List<ApptimizeVar>> iterator = VariableRegistry.getAll().values().iterator();
            while (iterator.hasNext()) {
                for (ApptimizeVar var : iterator.next()) {
                    String key = VariableAccess.getName(var);
                    Object value = VariableAccess.getValue(var);
                    array.put(new VariableValueEntry(this, var, key, value));
                    if (bypass)
                        break;
                }
                if (bypass)
                    break;
            }
            result.put(strings[64], array);
            connection.send(result);

        } catch (JSONException caught) {
            Logger.warn(logTag, strings[66]);
        }
    }

}
