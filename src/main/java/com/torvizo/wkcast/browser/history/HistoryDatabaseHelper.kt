/*
 * Creates the single table behind the browser history: one row per unique url, with its title,
 * visit count, last visit time and two indexed word columns.
 */
package com.torvizo.wkcast.browser.history

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

class HistoryDatabaseHelper(context: Context) : SQLiteOpenHelper(context, "history.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The UNIQUE url column makes a second insert of the same address fail, so a repeat visit
        // has to update the existing row.
        db.execSQL("CREATE TABLE urls (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL UNIQUE, "
                + "title TEXT, visit_count INTEGER NOT NULL DEFAULT 0, last_visit_time INTEGER, word1 TEXT, word2 TEXT)")
        db.execSQL("CREATE INDEX urls_word1 ON urls (word1)")
        db.execSQL("CREATE INDEX urls_word2 ON urls (word2)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** False when the database can't be opened, such as on a full disk. */
    fun isAvailable(): Boolean = try {
        // The first writable open also runs onCreate, so this check can create the file.
        writableDatabase.isOpen
    } catch (e: SQLiteException) {
        false
    }
}
