/*
 * Blocking HTTP and HTTPS helpers built on HttpURLConnection. request sets the configured headers
 * and, for a POST, PUT or DELETE, writes the body through the parameter object. It then reads the
 * whole reply as text: into data on a 200, or into error otherwise, unzipping gzip and recording
 * cookies. loadFile streams a 200 body into fileDir/fileName in BUFFER_SIZE chunks and reports
 * progress to a listener that can stop it. The Response also goes back through requestParams. Both
 * methods share openConnection, errorStream and readInStream, and both disconnect in their finally
 * blocks.
 */
package com.quanenix.lib.http;

import android.text.TextUtils;

import com.quanenix.lib.http.config.HttpConnectionConfig;
import com.quanenix.lib.http.model.RequestParams;
import com.quanenix.lib.http.model.Response;
import com.quanenix.lib.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

class Server {
	/**
	 * Chunk size for each read in loadFile's download loop.
	 */
	private static final int BUFFER_SIZE = 8096;

	private Server() {
	}
	
	/**
	 * For POST, PUT and DELETE, requestParams.httpParams must be non-null because writeParams is
	 * called on it. Network IOExceptions propagate. SSL setup exceptions are only printed, and the
	 * Response is returned as built so far.
	 */
	public static Response request(RequestParams requestParams, HttpConnectionConfig httpConfig) throws IOException {
		Response httpResponse = new Response();
		
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;
        try {
        	conn = openConnection(requestParams.requestUrl);
            // Output is enabled only for a body: with it on, Android sends a GET as POST.
            conn.setDoOutput(!"GET".equals(requestParams.httpMethod));
            conn.setDoInput(true);
            conn.setRequestMethod(requestParams.httpMethod);
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("connection", "Keep-Alive");

            if (requestParams.httpParams != null) {
				// 设置参数的格式
				conn.setRequestProperty("Content-Type", requestParams.httpParams.getRequestType().replaceAll("\\s", ""));
			}

            // Set after Content-Type, so a configured header of the same name replaces it; values
            // also lose all whitespace, e.g. "a b c" becomes "abc".
            Map<String, String> headers = httpConfig.getHeader();
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue().replaceAll("\\s", ""));
                }
            }

            conn.setConnectTimeout(httpConfig.getConnectionTimeout());
            conn.setReadTimeout(httpConfig.getSoTimeout());
            
            // Every request property must already be set here, because headers cannot change after
            // connecting.
            conn.connect();

            // Methods not listed send no body.
            switch (requestParams.httpMethod) {
                case "POST":
                case "PUT":
                case "DELETE":

                    DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
                    //文件+参数格式的数据传递
                    try {
                        // A failed parameter write fails the request, so no partial body is sent.
                        ds = requestParams.httpParams.writeParams(ds, httpConfig.getCharset());
                    } catch (Exception e) {
                        LogUtil.error(Server.class, e.getMessage());
                        throw new IOException(e);
                    }
                    ds.flush();
                    ds.close();
                    break;
                case "GET":
                    break;
            }

            // Reading the status finishes sending the request and waits for the reply.
            httpResponse.responseCode = conn.getResponseCode();
            String encoding = conn.getContentEncoding();

            // Only exactly 200 counts as success; a 201 or 204 goes to the error branch, and its
            // error text is the status message plus any body.
            if (httpResponse.responseCode == HttpURLConnection.HTTP_OK) { //服务器返回数据成功
                bis = new BufferedInputStream(conn.getInputStream());
                if ("gzip".equals(encoding)) {
                    GZIPInputStream gzin = new GZIPInputStream(bis);
                    httpResponse.data = readInStream(gzin, httpConfig.getCharset());
                } else {
                    httpResponse.data = readInStream(bis, httpConfig.getCharset());
                }

            } else { //服务器错误
                bis = new BufferedInputStream(errorStream(conn));
                if ("gzip".equals(encoding)) {
                    GZIPInputStream gzin = new GZIPInputStream(bis);
                    httpResponse.error = conn.getResponseMessage() + ": " + readInStream(gzin, httpConfig.getCharset());
                } else {
                    httpResponse.error = conn.getResponseMessage() + ": " + readInStream(bis, httpConfig.getCharset());
                }
            }
            bis.close();
            
            httpResponse.cookie = conn.getHeaderField("set-cookie");
            if(!TextUtils.isEmpty(httpResponse.cookie)) {
            	 // sessionId keeps the part before the first ';', e.g. "JSESSIONID=abc; Path=/"
            	 // gives "JSESSIONID=abc".
            	 httpResponse.sessionId = httpResponse.cookie.split(";")[0];
            }
            // Holds every Set-Cookie value under that exact key spelling, while cookie above holds
            // a single value.
            httpResponse.cookies = conn.getHeaderFields().get("Set-Cookie");
            
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();

        } finally {
            if (bis != null) {
                bis.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return httpResponse;
	}

	/**
	 * Both branches return the connection from URL.openConnection; an https URL gives an
	 * HttpsURLConnection with the default SSL settings.
	 */
	private static HttpURLConnection openConnection(String requestUrl) throws KeyManagementException, NoSuchAlgorithmException, IOException {
		URL url = new URL(requestUrl);
		HttpURLConnection conn = null;
		
		if (url.getProtocol().toLowerCase().equals("https")) {
			conn = (HttpsURLConnection) url.openConnection();
		} else {
			conn = (HttpURLConnection)url.openConnection();
		}
		return conn;
	}
	
	public static interface  OnDownLoadFileListener {
		
		/**
		 * Called after each chunk; returning true stops the download.
		 */
		boolean onProgressUpdate(long copyedSize, long total);
	}

	/**
	 * response.responseCode is the HTTP status unless the folder cannot be made or the listener
	 * stops the download, in which case the Response constants replace it.
	 */
	public static Response loadFile(RequestParams requestParams, HttpConnectionConfig httpConfig, OnDownLoadFileListener listener) throws IOException {
		Response response = new Response();
		requestParams.response = response;

		BufferedInputStream input = null;
		FileOutputStream output = null;
		HttpURLConnection conn = null;
		File file = null;

		int responseCode;
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			conn = openConnection(requestParams.requestUrl);
            conn.setConnectTimeout(httpConfig.getConnectionTimeout());
            conn.setReadTimeout(httpConfig.getSoTimeout());

			conn.connect();

            File fileDir = new File(requestParams.fileDir);
            if (!fileDir.exists()){
            	// If the folder cannot be created, the method returns CODE_DOWNLOAD_DIR without
            	// reading the reply.
            	boolean make = fileDir.mkdirs();
            	if(!make) {
            		responseCode = Response.CODE_DOWNLOAD_DIR;
                    response.responseCode = responseCode;
                    return response;
            	}
            }
            
			responseCode = conn.getResponseCode();
			response.responseCode = responseCode;

			if (responseCode == HttpURLConnection.HTTP_OK) { // 下载内容

                if(TextUtils.isEmpty(requestParams.fileName)){
                    // For "/files/get?id=report.pdf", the cut after the last "/" gives
                    // "get?id=report.pdf", and the cut after the last "=" gives "report.pdf".
                    String fileName = conn.getURL().getFile();
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    fileName = fileName.substring(fileName.lastIndexOf("=") + 1);
                    requestParams.fileName = fileName;
                }

                file = new File(requestParams.fileDir+"/"+requestParams.fileName);
				// Any earlier file with that name is removed, so the output starts empty.
				file.delete();

				input = new BufferedInputStream(conn.getInputStream());
				output = new FileOutputStream(file.getPath());
				long total = 0;

				// This is -1 when the server sends no length, and the listener gets it unchanged
				// as the total.
				long contentLength = conn.getContentLength();
				boolean interceptFlag = false;

				while (true) {
					int numread = input.read(buffer);
					total += numread;
					if (numread <= 0) {
						break;
					}

					if(listener != null) {
						interceptFlag = listener.onProgressUpdate(total, contentLength);
					}

					// The chunk just read is written even when the listener asks to stop.
					output.write(buffer, 0, numread);

					if(interceptFlag == true) {
						break;
					}
				}

				if(interceptFlag == true) {

					// A stopped download leaves the partial file on disk, and response.file stays
					// unset.
					responseCode = Response.CODE_DOWNLOAD_STOPPED;
					response.responseCode = responseCode;

				} else {
					response.file = file;
				}

			} else { //服务器错误
                input = new BufferedInputStream(errorStream(conn));
                response.error = conn.getResponseMessage() + ": "+ readInStream(input, httpConfig.getCharset());
            }

		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();

		} catch (IOException e) {
			// The partly written file is deleted before the exception is rethrown.
			if (file != null) {
				file.delete();
			}
			throw e;

		} finally {
			if (output != null) {
				output.close();
			}
			if (input != null) {
				input.close();
			}
			if (conn != null) {
				// The code is not read again here, so CODE_DOWNLOAD_STOPPED and CODE_DOWNLOAD_DIR
				// reach the caller.
				conn.disconnect();
			}
		}
		
		return response;
	}
	
	/** The error body; a reply without one (e.g. 204 or a redirect) reads as empty. */
	private static InputStream errorStream(HttpURLConnection conn) {
		InputStream error = conn.getErrorStream();
		return error != null ? error : new ByteArrayInputStream(new byte[0]);
	}

	/**
	 * Reads to end of stream and decodes all the bytes at once with the named charset; an unknown
	 * charset name throws UnsupportedEncodingException, which is an IOException.
	 */
	private static String readInStream(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		while ((len = is.read(buf)) != -1) {
			baos.write(buf, 0, len);
		}
		return new String(baos.toByteArray(), charset);
	}

}
