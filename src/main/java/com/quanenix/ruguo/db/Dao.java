/*
 * Reads and writes a local SQLite cache of countries, cities, routes and scenes, turning cursor
 * rows into bean objects and bean lists back into rows. The constructor opens a writable database
 * once, and every method shares that handle until closeDb clears it. Country and city data are
 * always rewritten as one block inside a transaction, while routes and scenes are merged row by
 * row through replace on their primary keys. Errors are logged through doExceptionWork rather than
 * rethrown, so reads return what they had built so far and failed writes roll back.
 */
package com.quanenix.ruguo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quanenix.lib.utils.LogUtil;
import com.quanenix.ruguo.bean.City;
import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.Country;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.bean.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * dao基本操作类
 */
public class Dao implements IDao {
	/**
	 * Shared writable handle. It is null after closeDb or if opening failed, in which case later
	 * calls fail inside their try blocks and only log.
	 */
	private SQLiteDatabase mDb;
	private DaoHelper mDaoHelper;

	/**
	 * Opening the database here makes SQLiteOpenHelper run DaoHelper.onCreate the first time the
	 * file is created.
	 */
	public Dao(Context context) {
		mDaoHelper = new DaoHelper(context);
		getWriteDatabase();
	}

	/**
	 * Builds the whole country tree from one left join of countries with their cities. A country
	 * with no cities still yields one row with a null city id, which getCity turns into null, so
	 * that country appears with an empty city list. Rows are grouped by comparing each row's
	 * country id with the previous country's, and a new Country starts whenever the id changes.
	 * Rows under the reserved hot-city id go to hotcitys instead of to a country. Any exception is
	 * logged and the lists built so far are returned.
	 */
	@Override
	public CityList getCountry() {
		CityList cityList= new CityList();
		cityList.hotcitys = new ArrayList<City>();
		cityList.countrys = new ArrayList<Country>();
		Cursor cursor = null;
		try {
			// Both tables have a column called name, so the city name is selected under the alias
			// cityname and each can be read by a distinct column name. The country id is taken
			// from c because the city side of a left join may be null.
			String sql = "SELECT " 
					+ "c." + DaoConstants.COUNTRY.COUNTRY_ID + " " + DaoConstants.COUNTRY.COUNTRY_ID + ", "
					+ "c." + DaoConstants.COUNTRY.NAME + " " + DaoConstants.COUNTRY.NAME + ", "
					+ "c." + DaoConstants.COUNTRY.NATIONAL_FLAG + ", " 
					+ "s." + DaoConstants.CITY.CITY_ID + " " + DaoConstants.CITY.CITY_ID + ", "
					+ "s." + DaoConstants.CITY.NAME + " " + DaoConstants.CITY.NAME_ALIAS + ", "
					+ "s." + DaoConstants.CITY.SMALL_IMAGE + " " + DaoConstants.CITY.SMALL_IMAGE + ", "
					+ "s." + DaoConstants.CITY.IMAGE + " " + DaoConstants.CITY.IMAGE + ", "
					+ "s." + DaoConstants.CITY.LAT + " " + DaoConstants.CITY.LAT + ", "
					+ "s." + DaoConstants.CITY.LNG + " " + DaoConstants.CITY.LNG + ", "
					+ "s." + DaoConstants.CITY.SUMMARY + " " + DaoConstants.CITY.SUMMARY + " " 
					+ "FROM "+ DaoConstants.COUNTRY.TABLE_NAME + " c " 
					+ "left join " + DaoConstants.CITY.TABLE_NAME + " s ON " 
					+ "c." + DaoConstants.COUNTRY.COUNTRY_ID 
					+ " = " 
					+ "s." + DaoConstants.CITY.COUNTRY_ID + " ";
			cursor = mDb.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Country currently being filled; its rows are expected to follow one another in
				// the cursor.
				Country tempCountry = null;
				while (!cursor.isAfterLast()) {
					String countryIdStr = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.COUNTRY.COUNTRY_ID));
					// 热门城市保存在一个虚拟国家id下
					if("xkxkxk1".equals(countryIdStr)){
						City city = getCity(cursor);
						if(city != null){
							cityList.hotcitys.add(city);
						}
					}else if(tempCountry != null && tempCountry.countryid.equals(countryIdStr)){
						City city = getCity(cursor);
						if(city != null){
							tempCountry.citys.add(city);
						}
					}else{
						// This is the first row of a new country id: the country fields are read
						// from this row, and its city, if any, goes into the fresh list.
						tempCountry = getCountry(cursor);
						tempCountry.citys = new ArrayList<City>();
						City city = getCity(cursor);
						if(city != null){
							tempCountry.citys.add(city);
						}
						cityList.countrys.add(tempCountry);
					}
					cursor.moveToNext();
				}				
			}
		} catch (Exception e) {
			doExceptionWork(e);
		} finally {
			closeCursor(cursor);
		}
		return cityList;
	}

	/**
	 * Reads only the three country columns; the caller replaces citys before filling it.
	 */
	private Country getCountry(Cursor cursor) {
		Country country = new Country();
		country.citys = new ArrayList<City>();
		country.countryid = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.COUNTRY.COUNTRY_ID));
		country.name = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.COUNTRY.NAME));
		country.nationalflag = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.COUNTRY.NATIONAL_FLAG));
		return country;
	}
	
	/**
	 * Returns null when the city id is empty, which is how the null side of the left join is
	 * skipped. The name is read from the cityname alias, so this works only on cursors from the
	 * getCountry query.
	 */
	private City getCity(Cursor cursor) {
		String city_id = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.CITY_ID));
		
		City city = null;
		if(TextUtils.isEmpty(city_id)){
		}else{
			city = new City();
			city.cityid = city_id;
			city.name = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.NAME_ALIAS));
			city.smallimage = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.SMALL_IMAGE));
			city.image = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.IMAGE));
			city.summary = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.SUMMARY));
			city.lat = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.LAT));
			city.lng = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.CITY.LNG));
		}
		return city;
	}

	/**
	 * Replaces all country and city rows in one transaction: both tables are emptied, the hot
	 * cities are written under the reserved country id with null name and flag, then each country
	 * follows. If any step throws, for example on a null city list, the exception is logged,
	 * setTransactionSuccessful is never reached and endTransaction rolls back, so the old data
	 * stays.
	 */
	@Override
	public void addCountry(CityList cityList) {
		try {
			mDb.beginTransaction();
			mDb.delete(DaoConstants.COUNTRY.TABLE_NAME, null, null);
			mDb.delete(DaoConstants.CITY.TABLE_NAME, null, null);			
			ContentValues cv = new ContentValues();
			Country country = new Country();
			// 热门城市保存在一个虚拟国家id下
			country.countryid = "xkxkxk1";
			country.citys = cityList.hotcitys;
			addCountry(cv, country);
			
			int cn = cityList.countrys.size();
			for(int c=0; c<cn; c++){
				addCountry(cv, cityList.countrys.get(c));
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			doExceptionWork(e);
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Writes one country row and then its cities with replace, reusing the caller's ContentValues.
	 * Each city puts the same eight keys, so the previous city's values are overwritten rather
	 * than cleared. Because the city key is cityid plus countryid, a city that is in both the hot
	 * list and its own country is stored twice, once under each country id.
	 */
	private void addCountry(ContentValues cv, Country country){
		cv.clear();
		cv.put(DaoConstants.COUNTRY.COUNTRY_ID, country.countryid);
		cv.put(DaoConstants.COUNTRY.NAME, country.name);
		cv.put(DaoConstants.COUNTRY.NATIONAL_FLAG, country.nationalflag);
		mDb.replaceOrThrow(DaoConstants.COUNTRY.TABLE_NAME, null, cv);
		cv.clear();
		for (int k = 0; k < country.citys.size(); k++) {
			City item = country.citys.get(k);
			cv.put(DaoConstants.CITY.COUNTRY_ID, country.countryid);
			cv.put(DaoConstants.CITY.CITY_ID, item.cityid);
			cv.put(DaoConstants.CITY.NAME, item.name);
			cv.put(DaoConstants.CITY.SMALL_IMAGE, item.smallimage);
			cv.put(DaoConstants.CITY.IMAGE, item.image);
			cv.put(DaoConstants.CITY.SUMMARY, item.summary);
			cv.put(DaoConstants.CITY.LAT, item.lat);
			cv.put(DaoConstants.CITY.LNG, item.lng);
			mDb.replaceOrThrow(DaoConstants.CITY.TABLE_NAME, null, cv);
		}
	}
	
	/**
	 * Returns an empty list without querying for a null or empty id; the id is bound as a query
	 * argument rather than concatenated.
	 */
	@Override
	public List<Route> getRoute(String city_id){
		List<Route> items = new ArrayList<Route>();
		if(TextUtils.isEmpty(city_id)){
		}else{
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM " 
						+ DaoConstants.ROUTE.TABLE_NAME 
						+ " WHERE " + DaoConstants.ROUTE.CITY_ID 
						+ " = ?";
				cursor = mDb.rawQuery(sql, new String[] {city_id});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Route item = new Route();
						item.viewspotid = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.ROUTE.VIEWSPOT_ID));
						item.name = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.ROUTE.NAME));
						item.summary = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.ROUTE.SUMMARY));
						item.image = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.ROUTE.IMAGE));
						item.needtime = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.ROUTE.NEED_TIME));
						// average is a FLOAT column and is read back as float.
						item.average = cursor.getFloat(cursor.getColumnIndexOrThrow(DaoConstants.ROUTE.AVERAGE));
						items.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				doExceptionWork(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return items;
	}

	/**
	 * Adds or replaces routes without removing existing ones. t_route is keyed on viewspotid
	 * alone, so a route already stored under another city is replaced and moves to city_id. The
	 * whole list commits together or, on any exception, rolls back.
	 */
	@Override
	public void addRoute(String city_id, List<Route> items){
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Route item = items.get(i);
				cv.clear();
				cv.put(DaoConstants.ROUTE.CITY_ID, city_id);
				cv.put(DaoConstants.ROUTE.VIEWSPOT_ID, item.viewspotid);
				cv.put(DaoConstants.ROUTE.NAME, item.name);
				cv.put(DaoConstants.ROUTE.SUMMARY, item.summary);
				cv.put(DaoConstants.ROUTE.IMAGE, item.image);
				cv.put(DaoConstants.ROUTE.NEED_TIME, item.needtime);
				// ContentValues receives the float widened to a Double.
				cv.put(DaoConstants.ROUTE.AVERAGE, Double.valueOf(item.average));
				
				mDb.replaceOrThrow(DaoConstants.ROUTE.TABLE_NAME, null, cv);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			doExceptionWork(e);
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Uses the same empty-id shortcut and bound argument as getRoute, filtered on viewspotid.
	 */
	@Override
	public List<Scene> getScenes(String viewspotid){
		List<Scene> items = new ArrayList<Scene>();
		if(TextUtils.isEmpty(viewspotid)){		
		}else{
			Cursor cursor = null;
			try {
				String sql = "SELECT * FROM " 
						+ DaoConstants.SCENES.TABLE_NAME 
						+ " WHERE " + DaoConstants.SCENES.VIEWSPOT_ID 
						+ " = ?";
				cursor = mDb.rawQuery(sql, new String[] {viewspotid});
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Scene item = new Scene();
						item.sceneid = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.SCENES.SCENE_ID));
						item.image = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.SCENES.IMAGE));
						item.title = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.SCENES.TITLE));
						item.content = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.SCENES.CONTENT));
						item.voice = cursor.getString(cursor.getColumnIndexOrThrow(DaoConstants.SCENES.VOICE));
						items.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				doExceptionWork(e);
			} finally {
				closeCursor(cursor);
			}
		}
		return items;
	}

	/**
	 * Merges scenes by replace on sceneid, the table's only key column, so a scene id already
	 * stored under another view spot moves to this one. The list commits as a whole or rolls back.
	 */
	@Override
	public void addScenes(String viewspotid, List<Scene> items){
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			int size = items.size();
			for (int i = 0; i < size; i++) {
				Scene item = items.get(i);
				cv.clear();
				cv.put(DaoConstants.SCENES.VIEWSPOT_ID, viewspotid);
				cv.put(DaoConstants.SCENES.SCENE_ID, item.sceneid);
				cv.put(DaoConstants.SCENES.IMAGE, item.image);
				cv.put(DaoConstants.SCENES.TITLE, item.title);
				cv.put(DaoConstants.SCENES.CONTENT, item.content);
				cv.put(DaoConstants.SCENES.VOICE, item.voice);
				mDb.replaceOrThrow(DaoConstants.SCENES.TABLE_NAME, null, cv);
			}
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			doExceptionWork(e);
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * The handle is nulled after closing, so a repeated call does nothing.
	 */
	@Override
	public void closeDb() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}

	/**
	 * Closes any open handle first, so a second call replaces the old one rather than leaving it
	 * open. A failure is logged and leaves mDb null.
	 */
	private void getWriteDatabase() {
		closeDb();
		try {
			mDb = mDaoHelper.getWritableDatabase();
		} catch (Exception e) {
			doExceptionWork(e);
		}
	}

	/**
	 * Logs only the exception's toString, without the stack trace. It is public so other classes
	 * can log the same way.
	 */
	public static void doExceptionWork(Exception e) {
		LogUtil.error(Dao.class, e.toString());
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
}
