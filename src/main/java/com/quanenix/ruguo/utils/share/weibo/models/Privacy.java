/*
 * Model class with no fields or methods declared.
 */
package com.quanenix.ruguo.utils.share.weibo.models;

public class Privacy {

}
