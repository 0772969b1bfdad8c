/*
 * Holds the database file name and version plus the table and column names shared by DaoHelper's
 * CREATE statements and Dao's queries, with one nested class per table. The javadoc on each column
 * records the SQL type that DaoHelper declares for it.
 */
package com.quanenix.ruguo.db;

/**
 * dao表结构
 */
class DaoConstants {
	/**
	 * 数据库名称
	 */
	public static final String DAO_NAME = "ruguo_v1.db";
	/**
	 * 数据库版本号
	 */
	public static final int DAO_VERSION = 1;
	/** 国家 */
	public static final class COUNTRY{
		/**
		 * Country table. Its countryid column is also the join key that t_city repeats under the
		 * same name.
		 */
		public static final String TABLE_NAME = "t_country";
		/**
		 * id VARCHAR(32)
		 */
		public static final String COUNTRY_ID = "countryid";
		/**
		 *  VARCHAR(100)
		 */
		public static final String NAME = "name";
		/**
		 *  VARCHAR(255)
		 */
		public static final String NATIONAL_FLAG = "nationalflag";
	}
	/**
	 * City table. Its countryid and name columns share names with t_country's, which is why Dao's
	 * join prefixes every column. NAME_ALIAS is not a table column; it is only the select alias
	 * Dao uses for the city name.
	 */
	public static final class CITY{
		public static final String TABLE_NAME = "t_city";
		/**
		 * id VARCHAR(32)
		 */
		public static final String CITY_ID = "cityid";
		/**
		 * id VARCHAR(32)
		 */
		public static final String COUNTRY_ID = "countryid";
		/**
		 *  VARCHAR(100)
		 */
		public static final String NAME = "name";
		/**
		 *  VARCHAR(100)
		 */
		public static final String NAME_ALIAS = "cityname";
		/**
		 *  VARCHAR(255)
		 */
		public static final String SMALL_IMAGE = "smallimage";
		/**
		 *  VARCHAR(255)
		 */
		public static final String IMAGE = "image";
		/**
		 *  VARCHAR(255)
		 */
		public static final String SUMMARY = "summary";
		/**
		 *  VARCHAR(30)
		 */
		public static final String LAT = "lat";
		/**
		 *  VARCHAR(30)
		 */
		public static final String LNG = "lng";
	}
	/** 景点 */
	public static final class ROUTE{
		/**
		 * Route table, keyed in DaoHelper on viewspotid alone; cityid links each route to a city.
		 */
		public static final String TABLE_NAME = "t_route";
		/**
		 * id VARCHAR(32)
		 */
		public static final String CITY_ID = "cityid";
		/**
		 * id VARCHAR(32)
		 */
		public static final String VIEWSPOT_ID = "viewspotid";
		/**
		 * VARCHAR(100)
		 */
		public static final String NAME = "name";
		/**
		 * LONG(32)
		 */
		public static final String SUMMARY = "summary";
		/**
		 * VARCHAR(255)
		 */
		public static final String IMAGE = "image";
		/**
		 *  VARCHAR(100)
		 */
		public static final String NEED_TIME = "needtime";
		/**
		 * FLOAT 
		 */
		public static final String AVERAGE = "average";
	}
	/** 景点图 */
	public static final class SCENES{
		/**
		 * Scene table, keyed on sceneid alone; viewspotid links each scene to a route.
		 */
		public static final String TABLE_NAME = "t_scenes";
		/**
		 * id VARCHAR(32)
		 */
		public static final String VIEWSPOT_ID = "viewspotid";
		/**
		 * id LONG(32)
		 */
		public static final String SCENE_ID = "sceneid";
		/**
		 *  VARCHAR(255)
		 */
		public static final String IMAGE = "image";
		/**
		 * VARCHAR(100) 
		 */
		public static final String TITLE = "title";
		/**
		 * TEXTL 
		 */
		public static final String CONTENT = "content";
		/**
		 * VARCHAR(255)  
		 */
		public static final String VOICE = "voice";
	}

}
