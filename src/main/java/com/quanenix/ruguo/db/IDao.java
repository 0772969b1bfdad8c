package com.quanenix.ruguo.db;

import com.quanenix.ruguo.bean.CityList;
import com.quanenix.ruguo.bean.Route;
import com.quanenix.ruguo.bean.Scene;

import java.util.List;

/**
 * 对dao的操作
 */
public interface IDao {
	/**
	 * 获取国家
	 */
	public CityList getCountry();
	/**
	 * 添加国家,方法内部会清空所有的国家城市信息
	 */
	public void addCountry(CityList cityList);
	
	/**
	 * 获取城市的景点
	 */
	public List<Route> getRoute(String cityid);
	/**
	 * 添加城市的景点,方法内部只会更新指定cityid的景点信息
	 */
	public void addRoute(String cityid, List<Route> items);
	
	/**
	 * 获取景点的场景
	 */
	public List<Scene> getScenes(String viewspotid);
	/**
	 * 添加景点的场景,方法内部只会更新指定景点的场景信息
	 */
	public void addScenes(String viewspotid, List<Scene> items);
	
	/**
	 * 关闭dao
	 */
	public void closeDb();
}
