/*
 * Keeps a local SQLite store of five tables. config and running each hold one row (settings and
 * run state), d queues events, server_data stores text under a name, and att_data holds
 * attribution ids and the referrer. onCreate builds and seeds every table through createTables and
 * checks the running table before marking setup done. readRow and updateRow then read and change
 * the single seeded row, insertEvent, getEvents and deleteEvents move events through d, and the
 * server data methods replace entries by name. Each method opens the database with
 * getWritableDatabase, and most errors are logged and turned into a default return value rather
 * than thrown.
 */
package com.alvotra.android;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.UUID;

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper as the schema version; while it stays 1, only onCreate runs and
     * the empty onUpgrade is never reached.
     */
    private static final int DB_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, Constants.databaseName, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // createTables swallows its own errors, so the running table, the last one it builds,
        // serves as the check: if setup stopped early, it has no rows or the count query throws.
        // Throwing aborts onCreate, which SQLiteOpenHelper runs inside a transaction. The schema
        // is then rolled back, onCreate runs again on the next open, and markInitDone is reached
        // only after a full setup.
        createTables(database);
        if (DatabaseUtils.queryNumEntries(database, "running") == 0) {
            throw new SQLiteException("init data incomplete");
        }
        AlvoTraUtil.markInitDone();
    }

    /**
     * Reads count(1) under the alias count and parses it from text; an unparseable value or any
     * query error gives 0. Example: a table of 12 rows yields "12", which becomes 12.
     */
    int countRows(String tableName) {
        int rowCount = 0;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String[] columns = new String[]{"count(1) count"};
            cursor = db.query(tableName, columns, null, null, null, null, null);

            String countStr = "";
            while (cursor.moveToNext()) {
                countStr = cursor.getString(cursor.getColumnIndex("count"));
            }

            try {
                rowCount = Integer.parseInt(countStr);
            } catch (NumberFormatException ignored) {
            }

        } catch (Exception e) {
            AlvoTraUtil.logWarn("get data got error", e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }

        }

        return rowCount;
    }

    /**
     * Drops and recreates each table, so calling it again wipes every stored event and setting.
     * Seeds are text: batch sizes 10, windows 30000, keep_tracking "1", sleep_second 86400,
     * server_data_count 3, encrypt "0", a fresh random UUID as app_event_group_id, the current
     * user id and the install time. One exception skips the remaining statements and is only
     * logged.
     */
    void createTables(SQLiteDatabase database) {
        try {
            database.execSQL("DROP TABLE IF EXISTS config");
            database.execSQL("create table config(_id integer primary key autoincrement, batch_2g, window_2g, batch_4g, window_4g, batch_wifi, window_wifi, keep_tracking, sleep_second, event_include, event_exclude, install_event_sent, app_event_group_id, app_session_window, user_id, server_data_count, encrypt, install_time)");
            database.execSQL("insert into config(batch_2g, window_2g, batch_4g, window_4g, batch_wifi, window_wifi, keep_tracking, sleep_second, event_include, event_exclude, install_event_sent, app_event_group_id, app_session_window, user_id, server_data_count, encrypt, install_time) values (\"10\",\"30000\",\"10\",\"30000\",\"10\",\"30000\",\"1\",\"86400\",\"\",\"\",\"0\",\"" + UUID.randomUUID().toString() + "\",\"3000\",\"" + DeviceInfo.getInstance().getUserId() + "\",\"3\",\"0\",\"" + System.currentTimeMillis() + "\")");
            database.execSQL("DROP TABLE IF EXISTS d");
            database.execSQL("create table d(sdk_event_id integer primary key autoincrement, d_status, re_attr_id, engage_id, e_refer, e_token, e_alias, e_time, uuid, session, session_time, user_id, order_id, items, currency, amount, level_id, coin, score, e_s1, e_s2, e_s3, e_s4, e_s5, custom_parameter, a)");
            database.execSQL("DROP TABLE IF EXISTS server_data");
            database.execSQL("create table server_data(_id integer primary key autoincrement, name, data)");
            database.execSQL("DROP TABLE IF EXISTS att_data");
            database.execSQL("create table att_data(_id integer primary key autoincrement, attr_id, re_attr_id, engage_id, organic_id, referrer)");
            // The referrer goes in as a bound argument, and the other att_data columns start
            // empty.
            database.execSQL("insert into att_data(referrer) values (?)", new String[]{DeviceInfo.getInstance().getReferrer()});
            database.execSQL("DROP TABLE IF EXISTS running");
            database.execSQL("create table running(_id integer primary key autoincrement, running_time, last_event_time, session, session_last, session_time)");
            // running starts with running_time set to now and session_time "0"; this is the row
            // onCreate counts.
            database.execSQL("insert into running(running_time, session_time) values (\"" + System.currentTimeMillis() + "\",\"0\")");
        } catch (Exception e) {
            AlvoTraUtil.logWarn("init data got error", e.getMessage());
        }
    }

    /**
     * Writes to the row whose _id is 1, the single row createTables seeds, so it only suits the
     * one-row tables config, running and att_data. Errors are logged, not reported.
     */
    void updateRow(String tableName, String key, String value) {
        // The value is bound as an argument; a null value is stored as the text "null"
        String query = "UPDATE '" + tableName + "' SET '" + key + "'=? WHERE " + Constants.idColumn + "=1";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query, new Object[]{String.valueOf(value)});
        } catch (Exception e) {
            AlvoTraUtil.logWarn("update data got error", e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns false for a null event or when the insert fails, which is logged. The
     * order of values must match the column list of the insert.
     */
    boolean insertEvent(AlvoTraEvent event) {
        if (event == null) {
            return false;
        }
        try {
            // There are twenty-five values, one per placeholder; sdk_event_id is left out so
            // SQLite assigns it.
            String[] values = new String[]{
                    event.getDeviceStatus(),
                    event.getReAttrId(),
                    event.getEngageId(),
                    event.getEventRefer(),
                    event.getEventToken(),
                    event.getEventAlias(),
                    event.getEventTimeString(),
                    event.getUuid(),
                    event.getSession(),
                    event.getSessionTime(),
                    event.getUser(),
                    event.getOrderId(),
                    event.getItems(),
                    event.getCurrency(),
                    event.getAmountString(),
                    event.getLevelId(),
                    event.getCoinString(),
                    event.getScoreString(),
                    event.getEventSubid1(),
                    event.getEventSubid2(),
                    event.getEventSubid3(),
                    event.getEventSubid4(),
                    event.getEventSubid5(),
                    event.getCustomParameterJson(),
                    event.getExtraA()};
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("insert into d(d_status, re_attr_id, engage_id, e_refer, e_token, e_alias, e_time, uuid, session, session_time, user_id, order_id, items, currency, amount, level_id, coin, score, e_s1, e_s2, e_s3, e_s4, e_s5, custom_parameter, a) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", values);
        } catch (Exception e) {
            AlvoTraUtil.logWarn("add data got error", e.getMessage());
            return false;
        }

        return true;
    }

    boolean insertServerData(String name, String data) {
        // Rejects null name or data, an empty name, and the name "null" in any case. Old rows with
        // this name are deleted first, so the lookup over the 1000 newest rows finds the name only
        // if that delete failed. In that case nothing is inserted, yet true is still returned.
        if (name != null && data != null && !"".equals(name) && !"null".equalsIgnoreCase(name)) {
            this.deleteServerData(name);
            HashMap<String, String> existing = this.getServerData(1000);
            if (!existing.containsKey(name)) {
                try {
                    String[] values = new String[]{name, data};
                    SQLiteDatabase db = this.getWritableDatabase();
                    db.execSQL("insert into server_data(name, data) values (?,?)", values);
                } catch (Exception e) {
                    AlvoTraUtil.logWarn("add data got error", e.getMessage());
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Caps count at the row count of d, so asking for 50 with 12 stored gives an array of 12. At
     * most count rows are read, in descending order of column a, and slots left unfilled stay
     * null. A negative count makes the array creation throw, which is logged, and null is
     * returned.
     */
    AlvoTraEvent[] getEvents(int count) {
        AlvoTraEvent[] events = null;
        Cursor cursor = null;

        try {
            int i = 0;
            int total = this.countRows("d");
            if (count > total) {
                count = total;
            }

            events = new AlvoTraEvent[count];
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query("d", null, null, null, null, null, Constants.extraColumn + " desc", String.valueOf(count));

            while (cursor.moveToNext()) {
                events[i++] = AlvoTraEvent.fromCursor(cursor);
                if (i >= count) {
                    break;
                }
            }
        } catch (Exception e) {
            AlvoTraUtil.logWarn("get data got error", e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }

        }

        return events;
    }

    /**
     * Reads up to count rows, newest _id first, and maps column 1 (name) to column 2 (data). When
     * a name repeats, the older row is put last and wins: _id 3 "x"→"new" followed by _id 1
     * "x"→"old" leaves "old".
     */
    HashMap<String, String> getServerData(int count) {
        HashMap<String, String> data = new HashMap();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query("server_data", null, null, null, null, null, Constants.idColumn + " desc", String.valueOf(count));

            while (cursor.moveToNext()) {
                data.put(cursor.getString(1), cursor.getString(2));
            }
        } catch (Exception e) {
            AlvoTraUtil.logWarn("read data got error", e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }

        }

        return data;
    }

    /**
     * The name is bound as an argument; the result is false only when the statement fails.
     */
    boolean deleteServerData(String name) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from server_data where name=?", new String[]{name});
            return true;
        } catch (Exception e) {
            AlvoTraUtil.logWarn("add data got error", e.getMessage());
            return false;
        }
    }

    /**
     * ids goes into the IN list exactly as written, so it must be a comma-separated list such as
     * "4,7,9". The result is true even when the delete fails, which is only logged.
     */
    boolean deleteEvents(String ids) {
        String query = "DELETE FROM '" + Constants.eventTable + "' WHERE " + Constants.sdkEventIdKey + " in (" + ids + ");";

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(query);
        } catch (Exception e) {
            AlvoTraUtil.logWarn("delete data got error", e.getMessage());
        }

        return true;
    }

    /**
     * Returns only the first row, as column name to text value, starting at column 1 so _id is
     * left out. An empty table or an error gives an empty map. Example: for config, the map holds
     * batch_2g with "10".
     */
    HashMap<String, String> readRow(String tableName) {
        HashMap<String, String> data = new HashMap();
        Cursor cursor = null;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.query(tableName, null, null, null, null, null, null);
            if (!cursor.moveToNext()) {
                return data;
            }

            int columnCount = cursor.getColumnCount();

            for (int i = 1; i < columnCount; ++i) {
                data.put(cursor.getColumnName(i), cursor.getString(i));
            }
        } catch (Exception e) {
            AlvoTraUtil.logWarn("read data got error", e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }

        }

        return data;
    }
}
