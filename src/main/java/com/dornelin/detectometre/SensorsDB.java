package com.dornelin.detectometre;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * SensorsDB - Database Access Routines
 */
public class SensorsDB {

    private Context context;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;

    public SensorsDB(Context context) {
        this.context = context;
    }
    
    /** Open the database in writable mode through the helper.
     **@throws SQLException if the database cannot be opened
     **/
	public SensorsDB open() throws SQLException {
		// Call this before any other method, because db and dbHelper stay null until then.
		dbHelper = new DatabaseHelper(context);
	    db = dbHelper.getWritableDatabase();
	    return this;
	}

	public void close() {
	    dbHelper.close();
	}
	
	/**
	 * Clear db tables
	 */
	public void razDB() {
		dbHelper.clearDatabase (db);
	}
	
	/**
	 * Add a sensor to sensors_tbl 
	 * @param chaine - entry to insert in db table
	 * @return long - row id of inserted sensor, -1 on error
	 */
	public long addSensor (String chaine){
		// The split pattern is a character class because a bare "$" would be the end-of-input
		// anchor. The field before the first '$' must parse as an int, and at least two fields
		// must be present, or this throws.
		String [] valeurs = chaine.split("[$]");

		ContentValues values = new ContentValues();
		values.put("_id", Integer.parseInt(valeurs[0]));
		values.put("nom", valeurs[1]);
		return db.insert("sensors_tbl", null, values);
	}
	
	
	/**
	 * Add units to unites_tbl 
	 * @param chaine - entry to insert in db table
	 * @return long - 1
	 */
	public long addUnits (String chaine){
		String [] valeurs = chaine.split("[$]");

		// fields after the sensor id and name come in groups of unit, min, max
		int n = valeurs.length;
		// Each unit takes three fields, starting after the sensor id and name. For
		// "4$Temp$C$-10$50$F$14$122" this gives i=2 and i=5, which makes two rows. A trailing
		// group with fewer than three fields throws ArrayIndexOutOfBoundsException, and rows
		// already inserted stay.
		for (int i=2; i < n; i += 3){
			ContentValues values = new ContentValues();
			values.put("id_capteur", Integer.parseInt(valeurs[0]));
			values.put("unite", valeurs[i]);
			values.put("val_min", Integer.parseInt(valeurs[i + 1]));
			values.put("val_max", Integer.parseInt(valeurs[i + 2]));
			db.insert("unites_tbl", null, values);
		}
		
		// The result of each insert is ignored, so this returns 1 even when rows fail.
		return 1;
	}
	
	
	/**
	 * Get list of sensors in db
	 * @return Cursor - key = "_id" and "nom"
	 */
	public Cursor getSensorList() {
		// Rows come back sorted by name, not by id.
		return db.query("sensors_tbl", new String[]{"_id", "nom"}, null, null, null, null, "nom");
	}

	/**
	 * get list of units corresponding to sensor
	 * @param id_capteur - sensor id
	 * @return Cursor - key = "_id" and "unite"
	 */
	public Cursor getUnitList(int id_capteur){
		return db.query("unites_tbl", new String[]{"_id", "unite"},
				"id_capteur=" + id_capteur, null, null, null, "unite");
	}
		
}
