/*
 * Wraps a list of Upload entries in a single items field.
 */
package com.quanenix.ruguo.bean;

import java.util.List;

public class UploadList {
    public List<Upload> items;
}
