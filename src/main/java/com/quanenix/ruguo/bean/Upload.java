/*
 * Plain holder of five string fields for one upload result, size included.
 */
package com.quanenix.ruguo.bean;

public class Upload {

    public String state;
    public String msg;
    public String oldfilename;
    public String httppath;
    public String size;

}
