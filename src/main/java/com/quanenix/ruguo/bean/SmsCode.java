/*
 * Holder for a single code string, with an explicit no-argument constructor.
 */
package com.quanenix.ruguo.bean;

public class SmsCode {
    public String code;

    public SmsCode() {
    }
}
