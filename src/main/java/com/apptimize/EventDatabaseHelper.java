/*
 * Keeps event records (an id plus the record's JSON text) and string key/value pairs in an SQLite
 * database, with one database name per StoreKey and one cached store per key from getInstance. The
 * data methods do not open connections themselves; callers pass in the SQLiteDatabase, normally
 * the one returned by openDatabase. openCursor checks whether the database exists. If it does not,
 * it queues a single RefreshTask on the executor and returns an EmptyCursor until openDatabase has
 * run onCreate and set databaseCreated. When the testMode flag is set, the list loops stop after
 * their first item.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabaseHelper extends SQLiteOpenHelper implements StorageProvider
{
    private final String databaseName;
    private Context context;

    private final ThreadPoolExecutor executor;

    /**
     * creationScheduled goes from false to true only once, so at most one RefreshTask is submitted
     * per helper. databaseCreated is set by openDatabase after onCreate has run. This class never
     * clears either flag.
     */
    private AtomicBoolean creationScheduled = new AtomicBoolean(false);
    private AtomicBoolean databaseCreated = new AtomicBoolean(false);

    static final String logTag = EventDatabaseHelper.class.getSimpleName();

    /**
     * Guarded by the synchronized getInstance and never pruned here, so a given key returns the
     * same store for the life of the process.
     */
    private static Map<StoreKey, EventStore> instances = new HashMap<>();

    /**
     * Creates the store on the first request for a key and returns the cached instance on every
     * later request, whatever context or executor is passed then.
     */
    public synchronized static EventStore getInstance(Context context, StoreKey key, ThreadPoolExecutor executor) {
        if (!instances.containsKey(key)) {
            EventStore store = new PersistentEventStore(context, key, executor);
            instances.put(key, store);
        }
        return instances.get(key);
    }

    public EventDatabaseHelper(Context context, StoreKey key, ThreadPoolExecutor executor) {
        // DB_VERSION is handed to SQLiteOpenHelper, so an existing file with a lower stored
        // version goes through onUpgrade when it is opened.
        super(context, getDatabaseName(key), null /* factory */, DB_VERSION);

        this.databaseName = EventDatabaseHelper.getDatabaseName(key);
        this.context = context;

        this.executor = executor;
    }

    private static String getDatabaseName(StoreKey key) {
        // PRIMARY maps to one fixed name and every other key maps to the other, so all non-primary
        // keys share one database file.
        return key == StoreKey.PRIMARY ? STRING_25 : STRING_24;
    }

    @Override
    public void reset() {
        // getWritableDatabase may itself trigger onCreate or onUpgrade the first time the file is
        // opened.
        SQLiteDatabase db = getWritableDatabase();

        Logger.debug(logTag, STRING_27 + databaseName);
        // Runs two fixed statements and then onCreate on the same connection, so the schema
        // statements are applied again afterwards.
        db.execSQL(STRING_26);
        db.execSQL(STRING_28);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Besides the framework's first-open call, this is run from reset, onUpgrade and
        // openDatabase, which calls it even when the file already existed. These statements
        // therefore run again on a database that has already had them.
        db.execSQL(STRING_4);
        db.execSQL(STRING_5);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These five statements run on every upgrade, whatever oldVersion is. For example, 4→6
        // also runs the extra statement (six in total), while 5→6 runs only the five.
        db.execSQL(STRING_13);
        db.execSQL(STRING_17);
        db.execSQL(STRING_16);
        db.execSQL(STRING_14);
        db.execSQL(STRING_15);

        if (oldVersion < 5) {
            db.execSQL(STRING_12);
        }

        onCreate(db);
    }

    /**
     * A failed insert (return value -1) is only logged, so callers get no error. A JSONException
     * from toJson propagates to addEvents.
     */
    private void insertEvent(SQLiteDatabase db, EventRecord event) throws JSONException {
        if (event == null) {
            throw new NullPointerException();
        }
        ContentValues values = new ContentValues();
        values.put(STRING_40, event.id);
        values.put(STRING_38, event.toJson().toString());

        long rc = db.insert(STRING_39, null, values);
        if (rc == -1) {
            Logger.warn(logTag, STRING_37);
        }
    }

    /**
     * addEvents()
     *
     * This method adds a list of events to the database.
     */
    void addEvents(SQLiteDatabase db, List<EventRecord> events) {
        // Read once so the whole loop sees the same value. In test mode only the first event is
        // inserted.
        boolean testMode = Apptimize.testMode;

        if (events == null) {
            Logger.debug(logTag, STRING_31);
            return;
        }

        if (events.isEmpty()) {
            Logger.debug(logTag, STRING_33);
            return;
        }

        // Each event is inserted on its own, and a JSON failure is logged before moving to the
        // next one. A null element throws NullPointerException out of this method, because only
        // JSONException is caught.
        for (EventRecord event : events) {
            try {
                insertEvent(db, event);
            } catch (JSONException e) {
                Logger.error(logTag, STRING_32, e);
            }
            if (testMode) {
                break;
            }
        }

    }

    /**
     * loadEvents()
     *
     * This returns the stored events as a list of JSON objects.
     */
    final List<JSONObject> loadEvents(SQLiteDatabase db) {
        // In test mode at most the first row is returned.
        boolean testMode = Apptimize.testMode;
        List<JSONObject> rc = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRING_9, new String[]{});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    // Column 0 holds the event's JSON text. Rows that fail to parse are skipped
                    // but stay in the table.
                    rc.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Logger.error(logTag, STRING_11, e);
                }
                cursor.moveToNext();
                if (testMode) break;
            }
        } catch (Exception e) {
            Logger.error(logTag, STRING_10, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rc;
    }

    /*
     * Returns the first column of the first row as an int, or 0 if there is no row.
     */
    int countEvents(SQLiteDatabase db) {
        // A failing query also yields 0, so an error cannot be told apart from an empty result.
        int rc = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRING_7, new String[]{});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                rc = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.error(logTag, STRING_8, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rc;
    }

    /*
     * Reads the event in the first row; warns if its stored id differs from the id inside its JSON.
     */
    final JSONObject loadFirstEvent(SQLiteDatabase db) {
        // Stays null when the query returns no rows or when anything fails.
        JSONObject rc = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRING_1, new String[]{});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 is the stored id and column 1 the JSON text.
                JSONObject event = new JSONObject(cursor.getString(1));
                // A mismatch only logs a warning; the event is still returned.
                if (EventRecord.getId(event) != cursor.getLong(0)) {
                    Logger.warn(logTag, STRING_0);
                }
                rc = event;
            }
        } catch (JSONException e) {
            Logger.error(logTag, STRING_2, e);
        } catch (Exception e) {
            Logger.error(logTag, STRING_3, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rc;
    }

    /**
     * Joins the ids read from the events with a fixed separator and appends them to a fixed
     * where-clause prefix, so all matching rows go in one delete call. The events list must be
     * non-null.
     */
    void deleteEvents(SQLiteDatabase db, List<JSONObject> events) {
        boolean testMode = Apptimize.testMode;
        StringBuilder builder = new StringBuilder();
        int i = 0;

        while (i != events.size()) {
            try {
                long id = EventRecord.getId(events.get(i));
                if (builder.length() != 0) {
                    builder.append(STRING_22);
                }
                builder.append(id);
            } catch (JSONException e) {
                Logger.error(logTag, STRING_21, e);
            }

            i++;
            // In test mode only the first event's id is added to the clause.
            if (testMode)
                break;
        }

        int rc = db.delete(STRING_20, STRING_19 + builder.toString() + "", new String[]{});
        // For example, if three events are passed and one id is unreadable, rc is 2 and the
        // mismatch is logged at chatty level. Nothing is retried.
        if (rc != events.size()) {
            Logger.chatty(logTag, STRING_18 + events.size() + STRING_23 + rc);
        }
    }

    /**
     * Both key and value must be non-null. A failed insert is only logged.
     */
    void putValue(SQLiteDatabase db, String key, String value) {
        if (key == null) {
            throw new NullPointerException();
        }
        if (value == null) {
            throw new NullPointerException();
        }
        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);

        long rc = db.insert(STRING_34, null, values);
        if (rc == -1) {
            Logger.warn(logTag, STRING_35);
        }
    }

    void removeValue(SQLiteDatabase db, String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        // The key is bound as an argument, not concatenated into the statement text.
        db.execSQL(STRING_6, new Object[]{key});
    }

    /**
     * Returns null when no row matches or when the query throws. The key is bound as a query
     * parameter.
     */
    String getValue(SQLiteDatabase db, String key) {
        String rc = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(STRING_30, new String[]{key});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                rc = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(logTag, STRING_29 + key, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rc;
    }

    /**
     * The created flag wins first. Once creation is scheduled but not finished, this reports the
     * database as missing, so callers keep getting an EmptyCursor until openDatabase sets
     * databaseCreated. Only otherwise is the file on disk checked.
     */
    private synchronized boolean databaseExists() {
        if (databaseCreated.get()) return true;
        if (creationScheduled.get()) return false;
        return context.getDatabasePath(databaseName).exists();
    }

    private void scheduleCreate() {
        if (databaseCreated.get()) return;
        // compareAndSet lets exactly one concurrent caller go on to submit the task, and the rest
        // return here.
        if (!creationScheduled.compareAndSet(false, true)) return;

        Logger.info(logTag, STRING_36 + databaseName);
        executor.submit(new RefreshTask(this));
    }

    final SQLiteDatabase openDatabase() {
        // The first call on this helper runs onCreate explicitly and sets databaseCreated. From
        // then on databaseExists returns true without touching the disk.
        SQLiteDatabase db = getWritableDatabase();
        if (!databaseCreated.get()) {
            onCreate(db);
            databaseCreated.set(true);
        }
        return db;
    }

    @Override
    public synchronized EventCursor openCursor() {
        // Returns right away without waiting for creation, so early readers see no events rather
        // than blocking.
        if (!databaseExists()) {
            scheduleCreate();
            return new EmptyCursor(this);
        }
        return new DatabaseCursor(this);
    }

    @Override
    public StoreWriter openWriter() {
        // No existence check is made, so a writer is handed out even before the database has been
        // created.
        return new DatabaseWriter(this);
    }

    /**
     * Raising this makes existing databases go through onUpgrade on their next open.
     */
    private final static int DB_VERSION = 6;

    private static final String STRING_0;
    private static final String STRING_1;
    private static final String STRING_2;
    private static final String STRING_3;
    private static final String STRING_4;
    private static final String STRING_5;
    private static final String STRING_6;
    private static final String STRING_7;
    private static final String STRING_8;
    private static final String STRING_9;
    private static final String STRING_10;
    private static final String STRING_11;
    private static final String STRING_12;
    private static final String STRING_13;
    private static final String STRING_14;
    private static final String STRING_15;
    private static final String STRING_16;
    private static final String STRING_17;
    private static final String STRING_18;
    private static final String STRING_19;
    private static final String STRING_20;
    private static final String STRING_21;
    private static final String STRING_22;
    private static final String STRING_23;
    private static final String STRING_24;
    private static final String STRING_25;
    private static final String STRING_26;
    private static final String STRING_27;
    private static final String STRING_28;
    private static final String STRING_29;
    private static final String STRING_30;
    private static final String STRING_31;
    private static final String STRING_32;
    private static final String STRING_33;
    private static final String STRING_34;
    private static final String STRING_35;
    private static final String STRING_36;
    private static final String STRING_37;
    private static final String STRING_38;
    private static final String STRING_39;
    private static final String STRING_40;
    static {
        // Entries are positional: STRING_n takes strings[n], so reordering the table changes the
        // meaning of every constant after the change.
        String[] strings = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        // Each entry is transformed once when the class loads, before any constant is assigned.
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode(strings[i]);
        }
        STRING_0 = strings[0];
        STRING_1 = strings[1];
        STRING_2 = strings[2];
        STRING_3 = strings[3];
        STRING_4 = strings[4];
        STRING_5 = strings[5];
        STRING_6 = strings[6];
        STRING_7 = strings[7];
        STRING_8 = strings[8];
        STRING_9 = strings[9];
        STRING_10 = strings[10];
        STRING_11 = strings[11];
        STRING_12 = strings[12];
        STRING_13 = strings[13];
        STRING_14 = strings[14];
        STRING_15 = strings[15];
        STRING_16 = strings[16];
        STRING_17 = strings[17];
        STRING_18 = strings[18];
        STRING_19 = strings[19];
        STRING_20 = strings[20];
        STRING_21 = strings[21];
        STRING_22 = strings[22];
        STRING_23 = strings[23];
        STRING_24 = strings[24];
        STRING_25 = strings[25];
        STRING_26 = strings[26];
        STRING_27 = strings[27];
        STRING_28 = strings[28];
        STRING_29 = strings[29];
        STRING_30 = strings[30];
        STRING_31 = strings[31];
        STRING_32 = strings[32];
        STRING_33 = strings[33];
        STRING_34 = strings[34];
        STRING_35 = strings[35];
        STRING_36 = strings[36];
        STRING_37 = strings[37];
        STRING_38 = strings[38];
        STRING_39 = strings[39];
        STRING_40 = strings[40];
    }

    // Undoes the XOR masking of the string table; the mask cycles every five characters.
    private static String decode(String s) {
        // Applying the same transform twice returns the input. Position i uses the mask chosen by
        // i % 5, so, for example, index 7 uses the third mask.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 87;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 35;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning means equal results share one String instance.
        return new String(chars).intern();
    }

}
