/*
 * Background task that fetches a configuration JSON for a given input string and hands the result
 * to a listener on the UI thread. doInBackground encodes the input with NetUtils.encrypt, then
 * getConfig tries the eight-hour DataCache under that encoded key. On a miss it falls back to an
 * HTTP GET that sends the encoded key as a query value. A response is cached only when its digest
 * prefix matches and data.error equals 0. The nested data.data object is wrapped in ServiceParams;
 * any missing level yields null.
 */
package com.qihoo.alliance.network;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.alliance.ServiceParams;
import com.qihoo.alliance.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class ServiceParamsRequest  extends AsyncTask<String, Integer, Object>{
	/**
	 * 50,000 ms, used for both the connect and the socket timeout.
	 */
	private static final int  TIMEOUT = 50000;
	private Context mContext;
	/**
	 * Kept on the instance, so each getUrl call adds its query parameters to those already added;
	 * one task run makes at most one such call.
	 */
	protected Uri.Builder mBuilder = new Uri.Builder();
	public ServiceParamsRequest(Context context){
		mContext = context;
		
	}
	private JSONObject getConfig(String text){
		JSONObject config = null;
		String key = text;
		// A cached string that fails to parse as JSON falls through to the network, the same as a
		// cache miss.
		String result = DataCache.getInstance(mContext).readData(key);
		if(!TextUtils.isEmpty(result)){
			try {
				config = new JSONObject(result);
			} catch (Exception e) {
				config = netRequest(text);
			}
		}else {
			config = netRequest(text);
		}
		
		return config;
		
	}
	
    /**
     * A first client is built only to lend its params and scheme registry. The returned client
     * uses a ThreadSafeClientConnManager with 50 s timeouts and, when one is available, the custom
     * User-Agent.
     */
    private DefaultHttpClient getThreadSafeClient()
    {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        params.setParameter("http.connection.timeout", Integer.valueOf(TIMEOUT));
        params.setParameter("http.socket.timeout", Integer.valueOf(TIMEOUT));
        HttpParams httpParams = client.getParams();
        String agent = getUserAgent();
        if(!TextUtils.isEmpty(agent))
            HttpProtocolParams.setUserAgent(httpParams, agent);
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, mgr.getSchemeRegistry()), httpParams);
        return client;
    }
    
    private String getUrl(String pkg, String sign)
    {
        mBuilder.scheme("http");
        mBuilder.authority("");
        mBuilder.path("/group/");
        mBuilder.appendQueryParameter("method", "group.assistv2");
        mBuilder.appendQueryParameter(pkg, sign);
        return mBuilder.build().toString();
    }
    
    /**
     * Builds the agent from a fixed template and the URL-encoded Android release, with '+' turned
     * into %20. Returns null on any exception, in which case the client keeps its default agent.
     */
    public static String getUserAgent()
    {
        String agent = "360 Alliance/ Android/OSVer";
        try
        {
            String brand = android.os.Build.VERSION.RELEASE;
            if(brand != null)
                try
                {
                    brand = URLEncoder.encode(brand, "UTF-8").replaceAll("\\+", "%20");
                }
                catch(UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            agent = agent.replace("", brand);
        }
        catch(Exception exception) { return null; }
        return agent;
    }
    
    private JSONObject netRequest(String text){
    	JSONObject config = null;
    	String responseStr =  null;
    	try {
    		String key = text;
			 String url = getUrl("", text);
			 HttpGet httpGet = new HttpGet(url);
			 httpGet.addHeader("Accept-Encoding", "gzip");
			 DefaultHttpClient httpClient = getThreadSafeClient();
			 HttpResponse hr = httpClient.execute(httpGet);
			 responseStr = NetUtils.getJsonStringFromGZIP(hr);
			 DebugLog.logi("QihooAllianceSDK", "http respones:"+responseStr);
			 config = NetUtils.parseJSONObject(responseStr);
			 // The parsed object is returned even when data.error is not 0; only caching depends
			 // on the error code.
			 if(config != null)
		        {
		             int errorCode = -1;
		             JSONObject dataObj = config.optJSONObject("data");
		             if(dataObj != null)
		                 errorCode = dataObj.optInt("error", -1);
		             if(errorCode == 0)
		                 DataCache.getInstance(mContext).savaData(key, config.toString());
		        }
		}catch (Exception e) {
		}
		// Exceptions are swallowed, so a failed request or a digest mismatch reaches the caller as
		// null.
		return config;
    } 
    
    
    public interface OnRecivedDataListener{
		void OnRecivedData(Object obj);
	}
	
	private OnRecivedDataListener listener;
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(null != listener){
			listener.OnRecivedData(result);
		}
	}

	/**
	 * Must be set before the task finishes, or the result is dropped.
	 */
	public void setOnRecivedDataListener(OnRecivedDataListener listener){
		this.listener = listener;
	}
	

	@Override
	protected Object doInBackground(String... params) {
		String url = "";
		try {
			if(0 < params.length){
				url =  params[0];
				if(!TextUtils.isEmpty(url)){
					// The encoded string serves as both the cache key and the query value, so
					// equal inputs share one cache entry.
					String text = NetUtils.encrypt(url);
					if(!TextUtils.isEmpty(text)){
						JSONObject obj = getConfig(text);
						if(null != obj){
							JSONObject data =  obj.optJSONObject("data");
							if(null != data){
								JSONObject data2 = data.optJSONObject("data");
								if(null != data2){
									return new ServiceParams(data2);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	

}
