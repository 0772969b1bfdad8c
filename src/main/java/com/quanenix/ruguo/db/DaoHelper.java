/*
 * Creates the four cache tables when the database file is first made and steps through version
 * upgrades when DaoConstants.DAO_VERSION rises. SQLiteOpenHelper calls onCreate or onUpgrade from
 * inside getWritableDatabase, which Dao calls in its constructor.
 */
package com.quanenix.ruguo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * dao表结构, 表升级等操作
 */
class DaoHelper extends SQLiteOpenHelper {
	/**
	 * Starts true and is cleared by the first upgrade step run on this helper instance.
	 */
	private boolean isUpdateGuide = true;

	public DaoHelper(Context context) {
		super(context, DaoConstants.DAO_NAME, null, DaoConstants.DAO_VERSION);
	}
	
	/**
	 * Runs once per new database file, creating all four tables on the handle the helper passes
	 * in.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createCountry(db);
		createCity(db);
		createRoute(db);
		createScenes(db);
	}

	private void createCountry(SQLiteDatabase db) {
		String sql = "CREATE TABLE "		
				+ DaoConstants.COUNTRY.TABLE_NAME
				+ "("
				+ DaoConstants.COUNTRY.COUNTRY_ID
				+ " VARCHAR(32) NOT NULL, "
				
				+ DaoConstants.COUNTRY.NAME
				+ " VARCHAR(100), "
				
				+ DaoConstants.COUNTRY.NATIONAL_FLAG
				+ " VARCHAR(255), "
				
				+ "PRIMARY KEY" + " (" + DaoConstants.COUNTRY.COUNTRY_ID + "))";
		db.execSQL(sql);
	}
	
	/**
	 * The key is cityid plus countryid, so one city id may be stored under several countries, as
	 * Dao does for hot cities.
	 */
	private void createCity(SQLiteDatabase db) {
		String sql = "CREATE TABLE "		
				+ DaoConstants.CITY.TABLE_NAME
				+ "("
				+ DaoConstants.CITY.CITY_ID
				+ " VARCHAR(32) NOT NULL, "
				
				+ DaoConstants.CITY.COUNTRY_ID
				+ " VARCHAR(32) NOT NULL, "
				
				+ DaoConstants.CITY.NAME
				+ " VARCHAR(100) NOT NULL, "
				
				+ DaoConstants.CITY.SMALL_IMAGE
				+ " VARCHAR(255), "
				
				+ DaoConstants.CITY.IMAGE
				+ " VARCHAR(255), "
				
				+ DaoConstants.CITY.SUMMARY
				+ " VARCHAR(255), "
				
				+ DaoConstants.CITY.LAT
				+ " VARCHAR(30), "
				
				+ DaoConstants.CITY.LNG
				+ " VARCHAR(30), "
				
				+ "PRIMARY KEY" + " (" + DaoConstants.CITY.CITY_ID + ", " + DaoConstants.CITY.COUNTRY_ID + "))";
		db.execSQL(sql);
	}

	/**
	 * The key is viewspotid alone, so a view spot can belong to only one city row.
	 */
	private void createRoute(SQLiteDatabase db) {
		String sql = "CREATE TABLE "		
				+ DaoConstants.ROUTE.TABLE_NAME
				+ "("
				+ DaoConstants.ROUTE.CITY_ID
				+ " VARCHAR(32) NOT NULL, "
				
				+ DaoConstants.ROUTE.VIEWSPOT_ID
				+ " VARCHAR(32) NOT NULL, "
				
				+ DaoConstants.ROUTE.NAME
				+ " VARCHAR(100) NOT NULL, "
				
				+ DaoConstants.ROUTE.SUMMARY
				+ " LONG(32), "
				
				+ DaoConstants.ROUTE.IMAGE
				+ " VARCHAR(255), "
				
				+ DaoConstants.ROUTE.NEED_TIME
				+ " VARCHAR(100), "
				
				+ DaoConstants.ROUTE.AVERAGE
				+ " FLOAT, "

				+ "PRIMARY KEY" + " (" + DaoConstants.ROUTE.VIEWSPOT_ID + "))";
		db.execSQL(sql);
	}

	/**
	 * The key is sceneid alone. Because title is NOT NULL, a scene without a title fails its
	 * insert.
	 */
	private void createScenes(SQLiteDatabase db) {
		String sql = "CREATE TABLE "		
				+ DaoConstants.SCENES.TABLE_NAME
				+ "("
				+ DaoConstants.SCENES.VIEWSPOT_ID
				+ " VARCHAR(32) NOT NULL, "
				
				+ DaoConstants.SCENES.SCENE_ID
				+ " LONG(32) not null, "
				
				+ DaoConstants.SCENES.IMAGE
				+ " VARCHAR(255), "
				
				+ DaoConstants.SCENES.TITLE
				+ " VARCHAR(100) NOT NULL, "
				
				+ DaoConstants.SCENES.CONTENT
				+ " TEXTL, "
				
				+ DaoConstants.SCENES.VOICE
				+ " VARCHAR(255), "
				
				+ "PRIMARY KEY" + " (" + DaoConstants.SCENES.SCENE_ID + "))";
		db.execSQL(sql);
	}
	
	/**
	 * Upgrades one version per call: the switch handles oldVersion, then finally recurses with
	 * oldVersion + 1 until it equals newVersion. For example, going from 1 to 3 runs steps 1 and
	 * 2, then the call with 3 and 3 returns. A RuntimeException in a step is logged and the next
	 * step still runs. The switch has only a default case, so no step changes the schema yet.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 逐个版本递归升级
		if (newVersion > oldVersion) {
			try {
				if (isUpdateGuide) {
					isUpdateGuide = false;
				}
				switch (oldVersion) {
				default:
					break;
				}
			} catch (RuntimeException e) {
				Log.i(DaoConstants.DAO_NAME, e.getMessage());
			} finally {
				onUpgrade(db, oldVersion + 1, newVersion);
			}
		}
	}
}
