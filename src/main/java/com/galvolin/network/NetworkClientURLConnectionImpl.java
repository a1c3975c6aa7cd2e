/*
 * Sends each request over HttpURLConnection and turns the outcome into one Response.Result for the
 * request's callback. sendRequest checks connectivity and encodes the params as a form string for
 * the query or the body. It then reads the whole reply and maps the HTTP status, the JSON "ret"
 * and any exceptions to a code. Building a client replaces the process-wide HttpsURLConnection
 * defaults, which affects later HTTPS connections that set no verifier or factory of their own.
 * prepareRequest and finishRequest do nothing here.
 */
package com.galvolin.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvolin.engine.controller.GalvolinController;
import com.galvolin.utils.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network client that sends requests with HttpURLConnection.
 */
public final class NetworkClientURLConnectionImpl extends NetworkClient {

	protected NetworkClientURLConnectionImpl() {
		// The new verifier's field initializer runs before it is installed, so it captures the
		// default that was in place just before this call.
		HttpsURLConnection.setDefaultHostnameVerifier(new LoggingHostnameVerifier());  
		HttpsURLConnection.setDefaultSSLSocketFactory(SslSocketFactoryProvider.getSocketFactory());
	}
	
	
	protected void prepareRequest(HttpRequest httpRequest) { 
		
	}

	protected void finishRequest(HttpRequest httpRequest) { 
		
	}
	
	public boolean isNetworkAvailable() {
	    Context context = GalvolinController.getInstance().getApplicationContext();
	    ConnectivityManager connectivity = (ConnectivityManager)
	            context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // No connectivity service or no active network counts as offline.
	    if (connectivity == null) {
	        return false;
	    } else {
	        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
	        if(networkInfo == null) {
	        	return false;
	        }else if(networkInfo.isAvailable()){
	        	return true;
	        	
	        }
	        return false;
	    }
	}

	protected void sendRequest(HttpRequest httpRequest) {
		Response.Result result ;
		if(!this.isNetworkAvailable()){
			// An offline device still gets a callback, with NETWORK_NOT_AVAILABLE and null data.
			result = new Response.Result(NetworkCode.NETWORK_NOT_AVAILABLE, null);
		}else{
			Debug.d("NetworkClientURLConnectionImpl", "Send Http Request URL : " + httpRequest.getRequestAddress());
			HttpURLConnection connection = null;
			try{
				StringBuilder builder = new StringBuilder();
				Map<String, String> paramMap = httpRequest.getParamMap();
				Iterator<Entry<String, String>> iterator = paramMap.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<String, String>  entry = iterator.next();
					if (entry.getValue() == null ) {
						// The replacement lands in the request's own map, since getParamMap
						// returns it directly, so a null param is sent as an empty value.
						entry.setValue("");
					}
					// Only values are URL-encoded; e.g. {a="x y", b=null} yields "a=x+y&b=&"
					// before the final & is trimmed, in HashMap order.
					builder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(),"UTF-8")).append("&");
				}
				if(builder.length() > 0){
					//去除最後一個&
					builder.deleteCharAt(builder.length() - 1);
				}
				
				Debug.d("NetworkClientURLConnectionImpl", "builder :" + paramMap.keySet());
				
				InputStream stream = null;
				
				// Any method other than POST carries the params after "?" in the URL; POST writes
				// them as the request body instead.
				if(httpRequest.getRequestMethod() != "POST"){
					URL url = new URL(httpRequest.getRequestAddress()+"?"+builder.toString());

					connection = (HttpURLConnection) url.openConnection();
					// Connect and read timeouts are both 10000 ms; hitting either surfaces as
					// SocketTimeoutException below.
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					
					connection.setRequestMethod(httpRequest.getRequestMethod());
					
				}else{
					URL url = new URL(httpRequest.getRequestAddress());
					connection = (HttpURLConnection) url.openConnection();
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(10000);
					connection.setRequestMethod(httpRequest.getRequestMethod());
					connection.setDoOutput(true);
					// getBytes uses the platform default charset; the values are URL-encoded ASCII
					// at this point.
					connection.getOutputStream().write(builder.toString().getBytes());
				}

				// This check runs after connecting and again after opening the stream; an
				// interrupted request returns with no callback, and finally still disconnects.
				if (httpRequest.interrupted) {
					return;
				} 
				
				// HttpURLConnection throws IOException here for error statuses such as 404, so
				// those arrive as code 5 through the IOException catch, not as
				// UNKNOWN_SERVER_ERROR.
				stream = connection.getInputStream();
				if (httpRequest.interrupted) {
					return;
				} 
				
				int status = connection.getResponseCode();
				
				ByteArrayOutputStream body = new ByteArrayOutputStream();
	            // The reply is read to the end of the stream in chunks of up to 1 MiB and held
	            // fully in memory.
	            byte[] buffer = new byte[1024 * 1024];
	            int len = 0;
	            while ((len = stream.read(buffer)) != -1) {

	            	body.write(buffer, 0, len);
	            }
				
				Debug.d("NetworkClientURLConnectionImpl", "Response URL :" + httpRequest.getRequestAddress());
				Debug.d("NetworkClientURLConnectionImpl", "Code : " + status);
				Debug.d("NetworkClientURLConnectionImpl", "Json length : " + body.size());
				
				// Only 200 and 302 are parsed; any other status that gets this far yields
				// UNKNOWN_SERVER_ERROR with null data.
				if(status==200||status==302){
					JSONObject data;
					int code;
					try {
						JSONObject json = new JSONObject(body.toString());
						// Valid JSON without an integer "ret" also throws here and takes the
						// raw-text path; optJSONObject leaves data null when "data" is absent or
						// not an object.
						code = json.getInt("ret");
						data = json.optJSONObject("data");
					} catch (JSONException e) {
						// body is not JSON: pass the raw text on under "data"
						code = NetworkCode.PARSE_JSON_ERROR;
						// For example, a body of abc becomes code PARSE_JSON_ERROR with data
						// {"data":"abc"}.
						data = new JSONObject();
						try {
							data.put("data", body.toString());
						} catch (JSONException e1) {
							Debug.w("NetworkClientURLConnectionImpl", "_connect throw JsonException");
							Debug.w(e1);
							data = null;
						}
						
					}
	              
					result = new Response.Result(code, data);
				}else{
					
					result = new Response.Result(NetworkCode.UNKNOWN_SERVER_ERROR, null);
				}
				
			}catch (ProtocolException e) {
				// ProtocolException and SocketTimeoutException are IOException subclasses, so they
				// must be caught before IOException to keep their own handling.
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw ProtocolException");
				Debug.w(e);
				result = new Response.Result(5, null);
			} catch (SocketTimeoutException e) {
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw SocketTimeoutException");
				result = new Response.Result(NetworkCode.NETWORK_TIMED_OUT, null);
			} catch (IOException e) {
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw IOException");
				Debug.w(e);
				result = new Response.Result(5, null);
			} catch (Exception e) {
				Debug.w("NetworkClientURLConnectionImpl", "_connect throw Exception");
				Debug.w(e);
				// Only exceptions outside IOException reach here, and they get code -10.
				result = new Response.Result(-10, null);
			} finally {
				if (connection != null) {
					// Runs on every path, including the early returns for interruption.
					connection.disconnect();
				}
			}
		}
		
		if (httpRequest.getResponse() == null) return;
		// The last interruption check, so a request interrupted while its reply was being read
		// gets no callback.
		if (httpRequest.interrupted) return;
		
		try {
			// Exceptions from the callback are caught so that they are logged rather than escaping
			// sendRequest, which would skip markFinished and finishRequest in
			// NetworkClient.execute.
			httpRequest.getResponse().onResponse(result);
		}
		catch (Exception e) {
			Debug.e("NetworkClientURLConnectionImpl", httpRequest.getRequestAddress() + " onResponse throw Exception" );
			Debug.e(e);
		}
		
	}


}
