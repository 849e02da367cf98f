/*
 * Keeps one process-wide holder for the Sugar ORM database: init starts the library's own context
 * and opens a SugarDb, getInstance hands that holder out, and terminate closes the database. init
 * has to run before getInstance.
 */
package com.torvizo.wkcast.dbmodel;

import android.content.Context;

import com.orm.SugarDb;

import java.util.Objects;

public class SugarContext {

    private SugarDb database;
    private Context context;
    private static SugarContext instance;

    private SugarContext(Context context) {
        com.orm.SugarContext.init(context);
        this.context = context;
        this.database = new SugarDb(context);
    }

    private void closeDatabase(){
        if (this.database != null) {
            this.database.getDB().close();
        }
    }

    /**
     * Throws NullPointerException with this message until init has run at least once.
     */
    public static SugarContext getInstance() {
        return Objects.requireNonNull(instance,
                "SugarContext has not been initialized properly. Call SugarContext.init(Context) in your "
                        + "Application.onCreate() method and SugarContext.terminate() in your Application.onTerminate() method.");
    }

    /**
     * Each call replaces the holder and builds a new SugarDb; the previous one is not closed here.
     */
    public static void init(Context context) {
        instance = new SugarContext(context);
    }

    /**
     * Closes the database but keeps the instance, so getInstance still returns it afterwards.
     */
    public static void terminate() {
        if (instance == null) {
            return;
        }
        instance.closeDatabase();
    }

    public SugarDb getDatabase() {
        return database;
    }

}
