/*
 * Creates and versions the app's SQLite store of GPS samples: one table where each row is a point
 * with position, speed, angle, time and a round number that groups points into one ride. onCreate
 * builds the table on first open, and onUpgrade rebuilds it whenever the version rises.
 */
package com.bririlix.kuangyiwei.bikedashboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String _DBName = "gpsSqlite4.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int _DBVersion = 7 ;
    public static final String _TableName="gps_record";

    public DBHelper(Context context) {
        super(context, _DBName, null, _DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //(自動)創造資料庫
        String CreateTB = "CREATE TABLE IF NOT EXISTS "+ _TableName +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Latitude DOUBLE, " +
                "longitude DOUBLE,"+
                "speed FLOAT,"+
                "angle FLOAT,"+
                "time DATETIME,"+
                "round INTEGER"+
                ");";
        Log.d("db", CreateTB);
        // Column order matters: readers fetch time by position 5 (id 0, Latitude 1, longitude 2,
        // speed 3, angle 4, time 5).
        db.execSQL(CreateTB);
        }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first means an upgrade discards every stored ride before the same schema is
        // recreated.
        db.execSQL("DROP TABLE IF EXISTS "+_TableName);

        String CreateTB = "CREATE TABLE IF NOT EXISTS "+ _TableName +
                "( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Latitude DOUBLE, " +
                "longitude DOUBLE,"+
                "speed FLOAT,"+
                "angle FLOAT,"+
                "time DATETIME,"+
                "round INTEGER"+
                ");";
        Log.d("db", CreateTB);
        db.execSQL(CreateTB);
    }
}
