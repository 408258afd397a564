/*
 * Creates the SQLite database file with a sensors table and a units table linked to sensors
 * through its id_capteur column. The static exist check only looks for the database file on disk,
 * without opening it. Both onUpgrade and clearDatabase drop the two tables and rebuild them
 * through onCreate, discarding every row.
 */
package com.dornelin.detectometre;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "db_sensors.sqlite";
	
	public static final String SENSORS_TBL = "sensors_tbl";
	public static final String UNITES_TBL = "unites_tbl";
	
	private static final String CREATE_TABLE_SENSORS = "CREATE TABLE sensors_tbl"
		+" (_id INTEGER PRIMARY KEY, nom TEXT NOT NULL);"; 
	
	private static final String CREATE_TABLE_UNITS = "CREATE TABLE unites_tbl"
		+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_capteur INTEGER NOT NULL, unite TEXT NOT NULL, val_min INTEGER NOT NULL, val_max NOT NULL);";
	
	private SQLiteDatabase dbItems = null;
	
	
	public DatabaseHelper(Context c)
	{
		// Schema version 1: raising this number makes the next open run onUpgrade, which wipes all
		// stored sensors and units.
		super(c, DB_NAME, null, 1);
	}
	
	/**
	 * Indique l'existence de la base de données.
	 * @return True si elle existe, False sinon
	 */
	public static boolean exist(Context context)
	{
		// getDatabasePath only resolves the path, so exist stays false until the database file has
		// been created.
		File database = context.getDatabasePath(DB_NAME);

		if(database != null && database.exists())
	    { return true; }
		
	    return false;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_SENSORS);
		db.execSQL(CREATE_TABLE_UNITS);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS "+SENSORS_TBL+";");
		db.execSQL("DROP TABLE IF EXISTS "+UNITES_TBL+";");
		onCreate(db);
		
	}
	
	/**
	 * Supprime puis recrée les tables des capteurs et des unités.
	 * @param db Référence à la base de données SQLite
	 */
	public void clearDatabase(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS "+SENSORS_TBL+";");
		db.execSQL("DROP TABLE IF EXISTS "+UNITES_TBL+";");
		onCreate(db);
	}
}
