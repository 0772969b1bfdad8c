/*
 * Nested permission class keeps one permission name string as a compile-time constant for shared
 * use.
 */
package com.quanenix.ruguo;

/**
  * 此文件将Manifest中配置的常量在公用类中提取
 */
public final class Manifest {
	
	public static final class permission {
		
		public static final String	JPUSH_MESSAGE	= "com.quanenix.ruguo.permission.JPUSH_MESSAGE";
	}
	
}
