/*
 * Sends a GET or multipart POST through one Apache HttpClient instance and returns the response
 * body as a single string. Callers set url, method and charSet, add parts with putParam, then call
 * getContentHtml. clearParam empties the parts between calls, and clear shuts the connection
 * manager down at the end. charSet both encodes string parts and decodes the response, so it needs
 * a valid charset name before any request. The parameter map and fileName are state shared by
 * every POST on the instance.
 */
package dravavik.httpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	private static final Log log = LogFactory.getLog(HttpClientUtil.class);
	private HttpClient httpclient;
	private String url;
	private String method;
	private String charSet;
	/**
	 * Part name to value; String, InputStream, byte[] and File values are accepted, and entries
	 * persist across calls until clearParam.
	 */
	private Map<String, Object> map;
	/**
	 * The one filename given to every InputStream and byte[] part of a request.
	 */
	private String fileName;

	public HttpClientUtil() {
		httpclient = new DefaultHttpClient();
		map = new HashMap<String, Object>();
	}

	public String getContentHtml() throws Exception {
		HttpResponse response = null;
		// The match is exact, so "POST" or "Get" matches neither branch.
		if (method != null && "post".equals(method)) {
			HttpPost request = new HttpPost(url);
			
			// With no parameters the POST is sent without a body.
			if (map != null && map.size() > 0) {
				MultipartEntity params = new MultipartEntity();
				for(String paramName: map.keySet()){
					Object obj = map.get(paramName);
					// Each value type maps to its multipart body type, and parts are added in the
					// map's iteration order, which for a HashMap is not insertion order.
					if(obj instanceof String){
						params.addPart(paramName, new StringBody(String.valueOf(obj), Charset.forName(charSet)));
					} else if(obj instanceof InputStream){
						params.addPart(paramName, new InputStreamBody((InputStream) obj,fileName));
					} else if(obj instanceof byte[]){
						params.addPart(paramName, new ByteArrayBody((byte[]) obj,
				                fileName));
					} else if(obj instanceof File){
						params.addPart(paramName, new FileBody((File) obj));
					} else {
						log.error(paramName + "参数传递的类型错误！");
						return null;
					}
				}
				request.setEntity(params);
			}
			log.debug("执行请求：" + request.getRequestLine());
			response = httpclient.execute(request);
		} else if (method != null && "get".equals(method)) {
			HttpGet request = new HttpGet(url);
			log.debug("执行请求：" + request.getRequestLine());
			response = httpclient.execute(request);
		}
		HttpEntity resEntity = response.getEntity();
		log.debug("服务器返回：" + response.getStatusLine());
		StringBuffer buffer = new StringBuffer();
		if (resEntity != null) {
			log.debug("Response content length: "
					+ resEntity.getContentLength());
			log.debug("ContentType: "
					+ resEntity.getContentType());
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						resEntity.getContent(), Charset.forName(charSet)));
				String line = "";
				// readLine drops line terminators, so lines are joined with no separator; "a\nb"
				// comes back as "ab".
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
			} finally {
				// Consuming the entity releases the connection, also when reading fails, so the
				// same client can serve the next call.
				EntityUtils.consume(resEntity);
			}
		}
		return buffer.toString();
	}

	/**
	 * Without this, parameters accumulate across requests on the same instance.
	 */
	public void clearParam() {
		map.clear();
	}

	/**
	 * Meant as the last call on an instance; failures during shutdown are only logged at debug
	 * level.
	 */
	public void clear() {
		try {
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e) {
			log.debug(e);
		}
	}

	public void putParam(String key, Object value) {
		this.map.put(key, value);
	}

	public HttpClient getHttpclient() {
		return httpclient;
	}

	public void setHttpclient(HttpClient httpclient) {
		this.httpclient = httpclient;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCharSet() {
		return charSet;
	}

	public void setCharSet(String charSet) {
		this.charSet = charSet;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	/**
	 * A null map makes POST requests send no body.
	 */
	public void setMap(Map<String, Object> map) {
		this.map = map;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
