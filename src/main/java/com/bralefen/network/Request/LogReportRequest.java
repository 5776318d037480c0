/*
 * Reports a text body to a fixed log endpoint, putting group, uid and priority into the query
 * string as given and sending the body as text/plain UTF-8 with method code 1. send() runs the
 * call synchronously, closes the response unread and prints an IOException instead of throwing it.
 */
package com.bralefen.network.Request;

import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogReportRequest extends HttpRequest {

	private String body = "";

	public LogReportRequest(String group,String uid,int priority, String body, HttpListener listener) {
		super(1, "http://log-report.example/greeting?tag="+group+"&uid="+uid+"&priority="+priority+"&debug=false", listener);
		this.body = body;
	}

	/**
	 * OkHttp's execute blocks the calling thread until the call finishes; the listener given to
	 * the constructor is not called here.
	 */
	public void send(){
		Request request = HttpClientNative.buildRequest(HttpClient.createRequest(this));
		Call call = HttpClientNative.getInstance().getClient().newCall(request);
		Response response = null;
		try {
			response = call.execute();
			if (response==null){
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(null != response){
				response.close();
			}
		}
	}

	@Override
	public RequestBody getRequestBody() {
		return RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), body);
	}

}
