/*
 * Persists the agent's settings as typed key-value pairs in one private SharedPreferences file,
 * with a getter and a setter for each key. A single stateless instance is reached through
 * getInstance. Every call takes the caller's Context and reopens the file by name, so nothing is
 * cached here between calls. Getters return a per-key default when the key was never written, and
 * a sentinel (-1 or false) when the Context is null. Setters write synchronously with commit and
 * return its result; five boolean setters first read a matching enable flag and refuse to write
 * while that flag is false.
 */
package com.alretro.ve.agent.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigSharedPreference {

    /**
     * Private so that the holder below creates the only instance.
     */
    private ConfigSharedPreference() {
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so the instance, only on the first
     * getInstance call, and class initialisation is thread-safe without explicit locking.
     */
    private static class Singleton {
        private static final ConfigSharedPreference instance = new ConfigSharedPreference();
    }

    /**
     * Returns the same object on every call; the class declares no instance fields, so sharing it
     * adds no mutable state of its own.
     */
    public static ConfigSharedPreference getInstance() {
        return Singleton.instance;
    }

    /**
     * Returns the stored first_run int, 0 if never written, or -1 when the context is null; a
     * caller can tell the null case apart only while no -1 has been stored.
     */
    public int getFirstRun(Context context) {
        if (null == context) {
            System.err.println("[getFirstRun] context is null");
            return -1;
        }

        // MODE_PRIVATE makes the file readable only by this app. Every accessor uses the same file
        // name, so changing it here alone would split the settings across two files.
        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        // SharedPreferences.getInt throws ClassCastException if this key was ever stored with a
        // non-int type, so every writer of first_run must use putInt.
        return shardPref.getInt("first_run", 0);
    }

    /**
     * Writes first_run with commit, which blocks until the file is written and returns false if
     * the write failed, unlike apply; a null context also yields false.
     */
    public boolean setFirstRun(Context context, int val) {
        if (null == context) {
            System.err.println("[setFirstRun] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("first_run", val);
        return editor.commit();
    }

    /**
     * Same pattern as getFirstRun for first_home: 0 when unset, -1 for a null context.
     */
    public int getFirstHome(Context context) {
        if (null == context) {
            System.err.println("[getFirstHome] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("first_home", 0);
    }

    /**
     * Unconditional write of first_home; returns commit's result, or false for a null context.
     */
    public boolean setFirstHome(Context context, int val) {
        if (null == context) {
            System.err.println("[setFirstHome] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("first_home", val);
        return editor.commit();
    }

    /**
     * Reads first_per, 0 when unset and -1 for a null context; the error text says
     * getFirstPermission, so log searches must use that name.
     */
    public int getFirstPer(Context context) {
        if (null == context) {
            System.err.println("[getFirstPermission] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("first_per", 0);
    }

    /**
     * Writes first_per with commit; its log text also uses the longer Permission name.
     */
    public boolean setFirstPer(Context context, int val) {
        if (null == context) {
            System.err.println("[setFirstPermission] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("first_per", val);
        return editor.commit();
    }

    /**
     * Reads real_time_scan, false when unset; false is also returned for a null context, so the
     * two cases cannot be told apart.
     */
    public boolean getRealTimeScan(Context context) {
        if (null == context) {
            System.err.println("[getRealTimeScan] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("real_time_scan", false);
    }

    /**
     * Write is gated on real_time_scan_enable: while that flag is false (its default), nothing is
     * stored and false comes back, the same value as a failed commit or a null context.
     */
    public boolean setRealTimeScan(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setRealTimeScan] context is null");
            return false;
        }

        // The enable flag is reread from the file on each call, so an earlier committed
        // setRealTimeScanEnable is seen here. Example: on a fresh install setRealTimeScan(ctx,
        // true) returns false and getRealTimeScan stays false; after setRealTimeScanEnable(ctx,
        // true) the same call commits and returns true.
        if (getRealTimeScanEnable(context)) {
            SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shardPref.edit();
            editor.putBoolean("real_time_scan", val);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Reads the gate flag consulted by setRealTimeScan; it defaults to false, so on a fresh
     * install the setter is locked.
     */
    public boolean getRealTimeScanEnable(Context context) {
        if (null == context) {
            System.err.println("[getRealTimeScanEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("real_time_scan_enable", false);
    }

    /**
     * Ungated write of the gate flag; setting it to false does not clear real_time_scan, which
     * keeps whatever value was last stored.
     */
    public boolean setRealTimeScanEnable(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setRealTimeScanEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putBoolean("real_time_scan_enable", val);
        return editor.commit();
    }

    /**
     * Reads rooting_scan, false when unset or for a null context.
     */
    public boolean getRootingScan(Context context) {
        if (null == context) {
            System.err.println("[getRootingScan] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("rooting_scan", false);
    }

    /**
     * Gated like setRealTimeScan, but on rooting_scan_enable; a false return can mean a null
     * context, a closed gate or a failed commit.
     */
    public boolean setRootingScan(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setRootingScan] context is null");
            return false;
        }

        if (getRootingScanEnable(context)) {
            SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shardPref.edit();
            editor.putBoolean("rooting_scan", val);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Gate flag for setRootingScan, false by default.
     */
    public boolean getRootingScanEnable(Context context) {
        if (null == context) {
            System.err.println("[getRootingScanEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("rooting_scan_enable", false);
    }

    /**
     * Writes the rooting-scan gate with no check of its own; clearing it leaves rooting_scan
     * unchanged.
     */
    public boolean setRootingScanEnable(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setRootingScanEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putBoolean("rooting_scan_enable", val);
        return editor.commit();
    }

    /**
     * Reads auto_update, false by default.
     */
    public boolean getAutoUpdate(Context context) {
        if (null == context) {
            System.err.println("[getAutoUpdate] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("auto_update", false);
    }

    /**
     * Stored only while auto_update_enable is true; otherwise returns false without touching the
     * file.
     */
    public boolean setAutoUpdate(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setAutoUpdate] context is null");
            return false;
        }

        if (getAutoUpdateEnable(context)) {
            SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shardPref.edit();
            editor.putBoolean("auto_update", val);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Gate for setAutoUpdate, false until set.
     */
    public boolean getAutoUpdateEnable(Context context) {
        if (null == context) {
            System.err.println("[getAutoUpdateEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("auto_update_enable", false);
    }

    /**
     * Writes the auto-update gate unconditionally; clearing it leaves auto_update unchanged.
     */
    public boolean setAutoUpdateEnable(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setAutoUpdateEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putBoolean("auto_update_enable", val);
        return editor.commit();
    }

    /**
     * Reads schedule_scan, false by default.
     */
    public boolean getScheduleScan(Context context) {
        if (null == context) {
            System.err.println("[getScheduleScan] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("schedule_scan", false);
    }

    /**
     * Gated on schedule_scan_enable like the other paired flags; the day, hour and minute setters
     * below have no such gate.
     */
    public boolean setScheduleScan(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setScheduleScan] context is null");
            return false;
        }

        if (getScheduleScanEnable(context)) {
            SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shardPref.edit();
            editor.putBoolean("schedule_scan", val);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Gate for setScheduleScan, false until set.
     */
    public boolean getScheduleScanEnable(Context context) {
        if (null == context) {
            System.err.println("[getScheduleScanEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("schedule_scan_enable", false);
    }

    /**
     * Ungated write of the schedule-scan gate.
     */
    public boolean setScheduleScanEnable(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setScheduleScanEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putBoolean("schedule_scan_enable", val);
        return editor.commit();
    }

    /**
     * Reads schedule_scan_day, 0 when unset, -1 for a null context; the setter stores any int
     * without a range check.
     */
    public int getScheduleScanDay(Context context) {
        if (null == context) {
            System.err.println("[getScheduleScanDay] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("schedule_scan_day", 0);
    }

    /**
     * Stores the day as given, with no gate and no range check.
     */
    public boolean setScheduleScanDay(Context context, int val) {
        if (null == context) {
            System.err.println("[setScheduleScanDay] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("schedule_scan_day", val);
        return editor.commit();
    }

    /**
     * Reads schedule_scan_hour with the same 0 when unset, -1 for null context convention.
     */
    public int getScheduleScanHour(Context context) {
        if (null == context) {
            System.err.println("[getScheduleScanHour] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("schedule_scan_hour", 0);
    }

    /**
     * Stores the hour unchecked; its error text names setScheduleScanTime rather than this method.
     */
    public boolean setScheduleScanHour(Context context, int val) {
        if (null == context) {
            System.err.println("[setScheduleScanTime] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("schedule_scan_hour", val);
        return editor.commit();
    }

    /**
     * Reads schedule_scan_min, 0 when unset, -1 for a null context.
     */
    public int getScheduleScanMin(Context context) {
        if (null == context) {
            System.err.println("[getScheduleScanMin] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("schedule_scan_min", 0);
    }

    /**
     * Writes schedule_scan_min unchecked with commit.
     */
    public boolean setScheduleScanMin(Context context, int val) {
        if (null == context) {
            System.err.println("[setScheduleScanMin] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("schedule_scan_min", val);
        return editor.commit();
    }

    /**
     * Reads schedule_update, false by default.
     */
    public boolean getScheduleUpdate(Context context) {
        if (null == context) {
            System.err.println("[getScheduleUpdate] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("schedule_update", false);
    }

    /**
     * Gated on schedule_update_enable; returns false and writes nothing while that flag is false.
     */
    public boolean setScheduleUpdate(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setScheduleUpdate] context is null");
            return false;
        }

        if (getScheduleUpdateEnable(context)) {
            SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shardPref.edit();
            editor.putBoolean("schedule_update", val);
            return editor.commit();
        } else {
            return false;
        }
    }

    /**
     * Gate for setScheduleUpdate, false until set.
     */
    public boolean getScheduleUpdateEnable(Context context) {
        if (null == context) {
            System.err.println("[getScheduleUpdateEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("schedule_update_enable", false);
    }

    /**
     * Ungated write of the schedule-update gate; clearing it leaves schedule_update unchanged.
     */
    public boolean setScheduleUpdateEnable(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setScheduleUpdateEnable] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putBoolean("schedule_update_enable", val);
        return editor.commit();
    }

    /**
     * Reads schedule_update_day, 0 when unset, -1 for a null context.
     */
    public int getScheduleUpdateDay(Context context) {
        if (null == context) {
            System.err.println("[getScheduleUpdateDay] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("schedule_update_day", 0);
    }

    /**
     * Stores the update day unchecked.
     */
    public boolean setScheduleUpdateDay(Context context, int val) {
        if (null == context) {
            System.err.println("[setScheduleUpdateDay] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("schedule_update_day", val);
        return editor.commit();
    }

    /**
     * Reads schedule_update_hour with the 0 when unset, -1 for null context convention.
     */
    public int getScheduleUpdateHour(Context context) {
        if (null == context) {
            System.err.println("[getScheduleUpdateHour] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("schedule_update_hour", 0);
    }

    /**
     * Stores the hour unchecked; its error text names setScheduleUpdateTime.
     */
    public boolean setScheduleUpdateHour(Context context, int val) {
        if (null == context) {
            System.err.println("[setScheduleUpdateTime] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("schedule_update_hour", val);
        return editor.commit();
    }

    /**
     * Reads schedule_update_min, 0 when unset, -1 for a null context.
     */
    public int getScheduleUpdateMin(Context context) {
        if (null == context) {
            System.err.println("[getScheduleUpdateMin] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("schedule_update_min", 0);
    }

    /**
     * Writes schedule_update_min unchecked.
     */
    public boolean setScheduleUpdateMin(Context context, int val) {
        if (null == context) {
            System.err.println("[setScheduleUpdateMin] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("schedule_update_min", val);
        return editor.commit();
    }

    /**
     * Returns a Constant.RootingStatus ordinal. The default is UNKNOWN's ordinal, which is 2 with
     * the order ORIGINAL, ROOTING, UNKNOWN. A null context gives -1, which matches no constant.
     */
    public int getRootingStatus(Context context) {
        if (null == context) {
            System.err.println("[getRootingStatus] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        // Values are stored as ordinals, so reordering or inserting RootingStatus constants
        // changes what already-stored ints mean.
        return shardPref.getInt("rooting_status", Constant.RootingStatus.UNKNOWN.ordinal());
    }

    /**
     * Stores any int without checking that it is a valid RootingStatus ordinal, so
     * getRootingStatus can later return a value outside 0 to 2.
     */
    public boolean setRootingStatus(Context context, int val) {
        if (null == context) {
            System.err.println("[setRootingStatus] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("rooting_status", val);
        return editor.commit();
    }

    /**
     * Reads log_limit; unlike the other ints it defaults to 100 when unset, while a null context
     * still gives -1.
     */
    public int getLogLimit(Context context) {
        if (null == context) {
            System.err.println("[getLogLimit] context is null");
            return -1;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getInt("log_limit", 100);
    }

    /**
     * Writes log_limit unchecked; zero or negative values are stored as given.
     */
    public boolean setLogLimit(Context context, int val) {
        if (null == context) {
            System.err.println("[setLogLimit] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putInt("log_limit", val);
        return editor.commit();
    }

    /**
     * Writes the notification_status key; the method name differs from the key, so searches by key
     * must use notification_status.
     */
    public boolean setNotificationActivate(Context context, boolean val) {
        if (null == context) {
            System.err.println("[setNotificationActivate] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shardPref.edit();
        editor.putBoolean("notification_status", val);
        return editor.commit(); 
    }
    
    /**
     * The only boolean here that defaults to true: notifications count as active until explicitly
     * set false, yet a null context returns false.
     */
    public boolean getNotificationActivate(Context context) {
        if (null == context) {
            System.err.println("[getNotificationActivate] context is null");
            return false;
        }

        SharedPreferences shardPref = context.getSharedPreferences("vguard_agent_config", Context.MODE_PRIVATE);
        return shardPref.getBoolean("notification_status", true);
    }  
}
