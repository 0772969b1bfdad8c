package com.quanenix.lib.http.model;

/**
 * One request as its caller set it up; handed back with its Response.
 */
public class Request {
	/** Code given with addRequestCode before the request, 0 when none */
	public int requestCode;
	public Object tag;
	/** How and into which class the reply's data is parsed (setParseCls) */
	public int parseType;
	public Class<?> parseCls;
	public RequestParams requestParams;
}
