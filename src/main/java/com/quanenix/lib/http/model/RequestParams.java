package com.quanenix.lib.http.model;

/**
 * What the transport needs for one request or download.
 */
public class RequestParams {
	public String requestUrl;
	/** GET, POST, PUT or DELETE */
	public String httpMethod;
	/** Body of a POST; null for a GET */
	public HttpParams httpParams;
	/** Folder and file name of a download; a null name is taken from the URL */
	public String fileDir;
	public String fileName;
	public Response response;
}
