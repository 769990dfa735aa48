/*
 * Sends HTTP GET and POST requests for the positioning code and returns response bodies as
 * strings, using shared static settings that setters and a static initializer fill in. Most string
 * literals, such as URL parts, client parameter names and charsets, come from decodeString slices
 * of a char table loaded in the static initializer. Most calls go through execute, which applies
 * the timeout and user agent, reads the body on status 200 and records failures in lastErrorCode.
 * The disabled flag stops every request method before any network I/O, each in its own way.
 */
package fenronor.positioning.internal;

import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpClientHelper {

	/**
	 * Static result code of the last execute call and shared by all callers: 0 means success, 1
	 * protocol error, 2 I/O error, 8 null pointer, 5 body read failure, 7 body release failure, 6
	 * no status line, and any other value is the HTTP status, e.g. 404. It must be read right
	 * after the call, before another execute overwrites it.
	 */
	public static int lastErrorCode = 0;

	/**
	 * Shared connection and identity settings; each starts with a table value from the static
	 * initializer, and setters replace it later.
	 */
	public static String serverHost;
	public static String baseUrl;
	public static String proxyUrl;
	public static String endpointUrl;
	public static String reportUrl;
	public static String userToken;
	public static String sessionKey;
	public static String accountName;
	public static String clientId;
	public static String appVersion;
	public static String channelName;
	public static String locale;
	public static String deviceId;
	public static String sessionToken;
	public static String packageName;
	public static String carrier;
	public static String deviceModel;
	public static String region;

	/**
	 * Checked at the start of execute, postFormAsync, fetchConcatWithTimeout and buildQueryAndGet,
	 * so all request paths stop while it is true.
	 */
	private static boolean disabled = false;

	public static void refreshState(){
		
	}
	
	public static void setServerHost(String url) {
		serverHost = url;
	}

	public static void setProxyUrl(String url) {
		// Wraps the given host between the table prefix at slice 0 (7 chars) and the one-char
		// suffix at slice 7; setReportUrl builds its value the same way.
		proxyUrl = decodeString('\0', 0, 7).intern()+url+decodeString('\0', 7, 1).intern(); 
	}

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static void setEndpointUrl(String url) {
		// Uses the same 7-char prefix as setProxyUrl but a longer 22-char suffix from slice 8.
		endpointUrl = decodeString('\0', 0, 7).intern()+url+decodeString('\0', 8, 22).intern(); 
	}
	
	public static void setReportUrl(String url) {
		reportUrl = decodeString('\0', 0, 7).intern()+url+decodeString('\0', 7, 1).intern(); 
	}

	public static void setUserToken(String token) {
		userToken = token;
	}


	public static void setSessionKey(String key) {
		sessionKey = key;
	}

	public static void setAccountName(String name) {
		accountName = name;
	}

	public static void setClientId(String id) {
		clientId = id;
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static void setChannelName(String name) {
		channelName = name;
	}

	public static void setLocale(String lang) {
		locale = lang;
	}

	public static void setSessionToken(String token) {
		sessionToken = token;
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static void setCarrier(String name) {
		carrier = name;
	}

	public static void setDeviceModel(String model) {
		deviceModel = model;
	}

	public static void setDisabled(boolean enabled)
	{
		// The flag is inverted: passing true turns requests on, false turns them off
		disabled = !enabled;
	}
	
	/**
	 * Logs the URL, then runs a GET through execute with the caller's timeout, so the result and
	 * lastErrorCode follow execute's rules.
	 */
	public static String fetchWithTimeout(String url, int timeout)
	{
		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.NETWORK, decodeString('\0', 30, 31).intern(), url);

		HttpGet httpGet = new HttpGet(url);

		return execute(new DefaultHttpClient(), httpGet, timeout);
	}

	/**
	 * Concatenates location and name without any separator, so the caller must supply any slash or
	 * query marker.
	 */
	public static String fetchConcat(String location, String name)
	{
		String queryUrl = location + name;

		AppLogger.getInstance().log(ServiceLoggingSettings.LogType.NETWORK, decodeString('\0', 30, 31).intern(), queryUrl);

		HttpGet httpGet = new HttpGet(queryUrl);

		DefaultHttpClient httpClient = new DefaultHttpClient();

		final int timeout = 30000;
		
		return execute(httpClient, httpGet, timeout);
	}

	/**
	 * Posts the bytes of hashedKey as a body that AndroidHttpClient may gzip, to serverHost2 +
	 * query. Returns null without sending anything if building the body fails.
	 */
	public static String postCompressed(Context ctx, String serverHost2, String hashedKey, String query, Header[] headers) {
		
		String getQuery = serverHost2 + query;
		AbstractHttpEntity entity = null;
		
		try {

		    // The charset name comes from the table; an unknown name throws here and ends in the
		    // null return below.
		    entity =
		            AndroidHttpClient.getCompressedEntity(hashedKey.getBytes(decodeString('\u3b08', 61, 5).intern()),
		                    ctx.getContentResolver());
		} catch (Exception e) {
			AppLogger.getInstance().log(ServiceLoggingSettings.LogType.NETWORK, decodeString('\u0e33', 66, 30).intern());
		    return null;
		}

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(getQuery);

		httpPost.setEntity(entity);
		// Given headers replace any headers already on the request; null leaves the request as it
		// is.
		if (headers != null) {
			httpPost.setHeaders(headers);
		}

		final int timeout = 30000;
		String result = execute(httpClient, httpPost, timeout);
		return result;	
	}
	
	/**
	 * Encodes every map entry as a form field and posts it through execute; the map must be
	 * non-null.
	 */
	public static String postForm(Map<String, String> dataMap, String url, final int timeout){

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		for(Map.Entry<String, String> entry : dataMap.entrySet())
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		try{
			httpPost.setEntity(new UrlEncodedFormEntity(params));
		}
		catch (UnsupportedEncodingException e){
			// If the form entity cannot be built, the request is still sent, with no body.
			return execute(httpClient, httpPost, timeout); 
		}

		return execute(httpClient, httpPost, timeout); 
	}


	
	
	/**
	 * Despite its name, it runs on the calling thread; it ignores the response and silently drops
	 * any exception, so callers get no result or error code.
	 */
	public static void postFormAsync(final String url, final Map<String, String> dataMap)
	{
		if(disabled)
			return;
			
		final int timeout = 30000;
        HttpClient httpClient = new DefaultHttpClient();
        // Sets the table-named client parameter to 30000 before the request; execute is not used,
        // so no user agent is set and lastErrorCode is left alone.
        httpClient.getParams().setParameter(decodeString('\u3cb7', 96, 19).intern(), timeout);
        HttpPost httpPost = new HttpPost(url);

		try {
	        List<NameValuePair> pairs = new ArrayList<NameValuePair>(dataMap.size());
	        
	        for (Map.Entry<String, String> map : dataMap.entrySet()) {
	            pairs.add(new BasicNameValuePair(map.getKey(), map.getValue()));
	        }

	        httpPost.setEntity(new UrlEncodedFormEntity(pairs, decodeString('\u3b08', 61, 5).intern()));

	        httpClient.execute(httpPost);

	    } catch (Exception e) {
	    	return; 
	    }
		
	}
	
	/**
	 * Returns "" when disabled, null on a non-200 status, a missing entity or any exception, and
	 * otherwise the whole body.
	 */
	public static String fetchConcatWithTimeout(String location, String name, int timeout)
	{
		if(disabled)
			return "";
	
		String ret = null;
		String queryUrl = location + name;
		HttpClient httpClient = new DefaultHttpClient();

        try {
        	HttpGet httpGet = new HttpGet(queryUrl);

	        httpClient.getParams().setParameter(decodeString('\u3cb7', 96, 19).intern(), timeout);
	        HttpResponse response = httpClient.execute(httpGet);
	        HttpEntity entity = response.getEntity();

	        if(response.getStatusLine().getStatusCode() == 200){
	          if(entity  != null) {
	        	InputStream is = entity.getContent();
	        	
	        	StringBuffer sb = new StringBuffer();
	    		byte []bytes = new byte[256];
	    		int bytesRead = 0;
	    		// Reads the stream in 256-byte chunks and decodes each chunk on its own with the
	    		// table-named charset, appending the results in order.
	    		while (-1 != (bytesRead = is.read(bytes))) {
	    			sb.append(new String(bytes, 0, bytesRead, decodeString('\ud17b', 115, 4).intern()));
	    			bytes = new byte[256];	    			
	    		}
	    		
	    		ret = sb.toString();
	          }
	        }

	    } catch (Exception e) {
			return ret;  
	    }

		return ret;
	}

	/**
	 * Shared core of the GET and POST helpers: returns "" when disabled, the body text on status
	 * 200 with an entity, or null otherwise, and leaves the reason in lastErrorCode.
	 */
	private static String execute(HttpClient httpClient, HttpRequestBase httpReq, int timeout)
	{
		if(disabled)
			return "";
			
		String ret = null;
		HttpParams params = httpClient.getParams();

		// The parameter name and user agent string both come from the table; the timeout value is
		// passed through unchanged.
		params.setParameter(decodeString('\0', 161, 23).intern(), timeout);
		HttpProtocolParams.setUserAgent(params, decodeString('\u3233', 184, 40).intern());

        // Reset before each request so the check after the body read can tell whether an earlier
        // step already failed.
        lastErrorCode = 0;
        HttpResponse response;
    	try{ 
	        response = httpClient.execute(httpReq);
    	}
		catch (ClientProtocolException e){
			lastErrorCode = 1;
			return null;
		}
		catch (IOException e){
			lastErrorCode = 2;
			return null;
		}
    	catch (NullPointerException e){
			lastErrorCode = 8;
			return null;
    	}

        HttpEntity entity = response.getEntity();

        // Example: a 200 response with no entity skips this block, leaves ret null and ends with
        // lastErrorCode set to 200.
        if(response.getStatusLine() != null && response.getStatusLine().getStatusCode() == 200 && entity  != null) {
        	try {
        		ret = EntityUtils.toString(entity, decodeString('\u3b08', 61, 5).intern());
        	}
        	catch (IOException e) {
        		lastErrorCode = 5;
        	}
        	finally { 
				try{ 
	            	// Runs even when the read fails, so the entity is released either way; a
	            	// failure here sets 7 and replaces a 5 from the read.
	            	entity.consumeContent(); 
	    		}
				catch (IOException e) {
					lastErrorCode = 7;
				}
        	}
        }

        // Without a body and without an earlier error, record the HTTP status (6 when there is none)
        if(ret == null && lastErrorCode == 0) {
	        if(response.getStatusLine() != null)
	        	lastErrorCode = response.getStatusLine().getStatusCode();
 		 	else lastErrorCode = 6;
        }
    	
    	return ret;
	}
	

	/**
	 * Builds a fixed URL from table parts with the five values placed in order: lat, lng, alt,
	 * acc, provider. Values are inserted as given, without encoding.
	 */
	public static String buildQueryAndGet(String lat, String lng, String alt, String acc, String provider)
	{
		if(disabled)
			return "";
		
		String ret = null;
		
		String queryUrl = decodeString('\0', 224, 96).intern() + lat + decodeString('\u8966', 320, 6).intern() + lng + decodeString('\0', 326, 6).intern() + alt + decodeString('\0', 332, 6).intern() + acc + decodeString('\0', 338, 3).intern() + provider + decodeString('\0', 341, 20).intern();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(queryUrl);

		try {
			// Uses a fixed 8000 ms value for the table-named parameter instead of a caller
			// timeout.
			httpClient.getParams().setParameter(decodeString('\u3cb7', 96, 19).intern(), 8000);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			if(response.getStatusLine().getStatusCode() == 200 && entity  != null) {
			    // Read the content stream
			    InputStream instream = entity.getContent();
			        
			    // convert content stream to a String
			    StringBuffer buffer = new StringBuffer();
			    
			    int c; 
			    // Each byte becomes one char by direct cast, so byte values 0 to 255 map to chars
			    // 0 to 255.
			    while ((c = instream.read()) != -1) 
			    	buffer.append((char) c);

			    ret = buffer.toString();
		    }
		} catch (Throwable e) {
			return null;
		}

		return ret;
	}
	
	/**
	 * Table of 936 chars that decodeString slices; every literal in this class depends on it being
	 * filled before use.
	 */
	private static char []stringData;
	private static long stringKey = 2710981009538888582L;

	// Decodes a slice of the XOR-encoded string table
	private static String decodeString(final char key, final int offset, final int size)
	{
		char data[] = new char[size];
		
		for(int i=0;i<size;i++) {
			// Each char is XORed with i * stringKey cut to its low 16 bits and with key, so the
			// first char of a slice (i = 0) is just stringData[offset] ^ key. The offset plus size
			// must stay within the table.
			data[i] = (char)(stringData[offset+i]^i*stringKey^key);
		}
		
		return new String(data);
	}



	static
	{
		try {
			char[] data = new char[936];
			// The bytes are read as big-endian char pairs to fill the 936-entry table; this must
			// run before the field defaults below, since each of them calls decodeString.
			ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(data, 0, 936);
			stringData = data;
		} catch (UnsupportedEncodingException e) {
			throw new ExceptionInInitializerError(e);
		}
	
		// Default values for the shared settings, each a slice of the table; later setter calls
		// replace them.
		serverHost = decodeString('\0', 361, 31).intern(); 
		proxyUrl = decodeString('\0', 392, 21).intern(); 
		baseUrl = decodeString('\u07e5', 413, 31).intern(); 
		endpointUrl = decodeString('\0', 444, 43).intern(); 
		reportUrl = decodeString('\0', 487, 21).intern(); 
		userToken = decodeString('\uef8f', 508, 33).intern(); 
		sessionKey = decodeString('\0', 560, 31).intern(); 
		accountName = decodeString('\u05e7', 591, 33).intern(); 
		clientId = decodeString('\0', 624, 33).intern(); 
		appVersion = decodeString('\u1b05', 657, 33).intern(); 
		channelName = decodeString('\0', 690, 33).intern(); 
		locale = decodeString('\0', 723, 33).intern(); 
		// deviceId and region have no setters in this class, so these initializer values are the
		// only ones it assigns to them.
		deviceId = decodeString('\0', 541, 19).intern(); 
		sessionToken = decodeString('\u28bf', 756, 40).intern(); 
		packageName = decodeString('\ub8c4', 796, 40).intern(); 
		carrier = decodeString('\ud61d', 869, 33).intern(); 
		deviceModel = decodeString('\0', 902, 34).intern(); 
		region = decodeString('\u924c', 836, 33).intern();
		

	}
}
