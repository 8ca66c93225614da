/*
 * Sends one synthesis HTTP POST on its own thread. Connection and socket timeouts come from the
 * Bundle, or from defaults when there is none. A 200 reply is read either as a JSON error body or
 * as a multipart body, whose first part is a JSON header and whose second part holds audio bytes;
 * both are parsed into a d object. On success, run posts code 2 with that object to the handler.
 * On failure it posts code 3 with the error code in arg1 and the index in obj. After a() has
 * cancelled the request, run posts nothing and does not notify the listener.
 */
package com.baidu.speechsynthesizer.b;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.android.common.net.ConnectManager;
import com.baidu.android.common.net.ProxyHttpClient;
import com.baidu.speechsynthesizer.data.d;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;
import com.baidu.speechsynthesizer.utility.e;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 标准合成网络请求 */
public class c extends Thread {
	/** 程序上下文 */
	private Context context;
	/** 多线程间通信的信息处理 */
	private Handler handler;
	/** 建立了回调函数 */
	private a listener;
	/** 参数传递的信息 */
	private Bundle params;
	/** 请求标识 */
	private Integer index;
	/** Post请求 */
	private HttpPost httpPost;
	/** 错误内容 */
	private String responseText;
	/** 表示请求的内容是否取消 */
	private boolean cancelled;
	/** 从线程处理中获得的数据 */
	private d response;

	public c(Context context, Integer index, HttpEntity httpEntity,
			Handler handler, Bundle params) {
		// Stays as the logged body text until parseJson stores the real body.
		this.responseText = "no response";
		this.context = context;
		this.index = index;
		this.httpPost = new HttpPost(e.b);
		SpeechLogger.logD("server url is " + e.b);
		this.httpPost.setEntity(httpEntity);
		this.handler = handler;
		this.params = params;
	}

	public void a(a listener) {
		this.listener = listener;
	}

	/** 获得响应代码 */
	@Override
	public void run() {
		int errorCode = performRequest();
		// performRequest returns -1 only from a timeout or I/O catch after a() has set cancelled.
		if (errorCode != -1) { // 不是取消的请求
			if (errorCode == 0) {
				SpeechLogger.logD("request success!");
				postMessage(2, response);
			} else {
				SpeechLogger.logE("request failed!");
				postMessageWithArg(3, errorCode, index);
			}
			if (listener != null) {
				listener.a(errorCode);
			}
		}
	}

	/** 执行网络请求 */
	private int performRequest() {
		ProxyHttpClient httpClient = new ProxyHttpClient(context,
				new ConnectManager(context));
		// Timeouts default to e.e and e.f and are replaced by the Bundle keys when params is not
		// null.
		int connctionTimeout = e.e;
		if (params != null) {
			connctionTimeout = params.getInt(
					"com.baidu.tts.connection.timeout",
					e.e);
		}
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				connctionTimeout);

		int soTimeout = e.f;
		if (params != null) {
			soTimeout = params.getInt("com.baidu.tts.so.timeout",
					e.f);
		}
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), soTimeout);
		try {
			// 执行HttpClient请求
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 获取HTTP请求响应
			StatusLine statusLine = httpResponse.getStatusLine();
			// Codes 3997, 3998 and 3999 mark a missing status line, a missing entity and a missing
			// content type.
			if (statusLine == null) {
				SpeechLogger.logE("getStatusLine null");
				return 3997;
			}
			// 获取HTTP状态码
			final int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) { // 正常返回
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity == null) {
					SpeechLogger.logE("getEntity null");
					return 3998;
				}
				Header contentType = httpEntity.getContentType();
				if (contentType == null) {
					SpeechLogger.logE("getContentType null");
					return 3999;
				}
				// 获取HTTP响应被请求的服务器上的一些信息
				if (contentType.getValue().equals("application/json")) {
					// 当服务器响应发生异常时, 会以json形式直接返回异常请求码
					// response type: application/json
					responseText = EntityUtils.toString(httpEntity, "utf-8");
					response = parseJson(responseText);
					SpeechLogger.logD("get response with errorcode: "
							+ responseText);
				} else { // 语音返回

					// Any content type other than exactly application/json is treated as
					// multipart; parseMultipart puts another "--" before this boundary.
					response = parseMultipart(
							EntityUtils.toByteArray(httpEntity), "--BD**TTS++LIB");
					SpeechLogger.logD("get response with audio: "
							+ responseText);
				}
				if (response == null) {
					SpeechLogger.logE("get bad response: " + responseText);
					return 3500;
				}
				// A zero err_no with no audio counts as bad response 3500. A nonzero err_no
				// returns 0, so run posts code 2 and the dispatcher reports that error.
				if (response.e == 0 && response.b == null) {
					SpeechLogger
							.logE("get bad response, please check server response");
					return 3500;
				}
				return 0;
			} else {
				// The HTTP status becomes the error code itself; for example, a 404 reply is
				// posted as code 3 with arg1 404.
				return statusCode;
			}
		} catch (final ConnectTimeoutException e) {
			// Calling abort() from a() surfaces here as an exception, and the cancelled flag turns
			// it into -1.
			if (cancelled) { // 已取消
				return -1;
			} else { // 网络连接超时（服务器问题，网络问题）
				SpeechLogger.logE("ConnectTimeoutException");
				return 3002;
			}
		} catch (final SocketTimeoutException e) {
			if (cancelled) { // 已取消
				return -1;
			} else { // Socket超时（服务器问题，网络问题）
				SpeechLogger.logE("SocketTimeoutException");
				return 3003;
			}
		} catch (final IOException e) {
			if (cancelled) { // 已取消
				return -1;
			} else { // 网络请求失败（服务器问题，网络问题，超时还是报这个错误）
				SpeechLogger
						.logE("IOException type: " + String.valueOf(e.getClass()));

				// Code 3001 means the network looks connected and 3004 means it does not.
				return ConnectManager.isNetworkConnected(context) ? 3001 : 3004;
			}
		} catch (final JSONException e) {
			SpeechLogger
					.logE("get bad response, expect json, get: " + responseText);
			return 3500; // bad response
		} finally {
			if (httpClient != null) {
				// The client is closed on every return path, including after a cancel.
				httpClient.close();
			}
		}
	}

	/** 取消请求 */
	public void a() {
		cancelled = true;
		// The flag is set before abort() so that the request thread, when it catches the abort
		// exception, already sees cancelled.
		httpPost.abort();
	}

	private void postMessage(int what, Object obj) {
		// With no handler the result is dropped without any message.
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	private void postMessageWithArg(int what, int arg, Object obj) {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(what, arg, 0, obj));
		}
	}

	/** 解析multipart格式的响应 */
	private d parseMultipart(byte[] responseData, String boundary)
			throws JSONException, UnsupportedEncodingException {
		d response = null;
		// The JSON header is the bytes after the end of the first separator up to the second
		// separator, and the audio is the bytes after the second separator up to the third.
		String separator = "--" + boundary;
		byte[] separatorBytes = separator.getBytes("utf-8");
		int firstSeparatorMarker = com.baidu.speechsynthesizer.utility.b.a.a(
				responseData, separatorBytes, 0);
		// 消息开始
		if (firstSeparatorMarker < 0) {
			// When the first separator is not found, the body is logged and null is returned,
			// which performRequest turns into 3500.
			SpeechLogger.logE("firstSeparatorMarker ＝ " + firstSeparatorMarker);
			SpeechLogger.logE("responseData ＝ " + new String(responseData));
			SpeechLogger.logE("boundary ＝ " + new String(boundary));
		} else {
			int secondSeparatorMarker = com.baidu.speechsynthesizer.utility.b.a.a(
					responseData, separatorBytes, firstSeparatorMarker
							+ separatorBytes.length);
			// 消息结束
			if (secondSeparatorMarker < 0) {
				SpeechLogger.logE("secondSeparatorMarker ＝ "
						+ secondSeparatorMarker);
				SpeechLogger.logE("responseData ＝ " + new String(responseData));
				SpeechLogger.logE("boundary ＝ " + new String(boundary));
			} else {
				byte[] jsonBytes = com.baidu.speechsynthesizer.utility.b.a.a(responseData,
						firstSeparatorMarker + separatorBytes.length,
						secondSeparatorMarker);

				// With no third separator, b stays unset, and a zero err_no then leads to 3500 in
				// performRequest.
				response = parseJson(new String(jsonBytes, "utf-8"));
				int thirdSeparatorMarker = com.baidu.speechsynthesizer.utility.b.a.a(
						responseData, separatorBytes, secondSeparatorMarker
								+ separatorBytes.length);
				if (thirdSeparatorMarker >= 0) {
					response.b = com.baidu.speechsynthesizer.utility.b.a.a(responseData,
							secondSeparatorMarker + separatorBytes.length,
							thirdSeparatorMarker);
				}
			}
		}
		return response;
	}

	/** 解析json格式的字符串 */
	private d parseJson(String jsonString) throws JSONException {
		// Storing the string here lets later error logs show the body that failed.
		responseText = jsonString;
		d response = new d();
		JSONObject jsonObject = new JSONObject(jsonString);
		// err_no is read as a string and parsed, so a quoted or an unquoted number both pass.
		int errNo = Integer.valueOf(jsonObject.getString("err_no"));
		if (errNo != 0) {
			response.e = jsonObject.getInt("err_no");
			response.f = jsonObject.getString("err_msg");
		} else {
			// On success, sn goes to d, idx to a and percent to c, with percent defaulting to 0
			// when absent.
			response.e = jsonObject.getInt("err_no");
			response.d = jsonObject.getString("sn");
			response.a = jsonObject.getInt("idx");
			response.c = jsonObject.optInt("percent", 0);
			if (response.c <= 0) {
				SpeechLogger.logW("server progress may be wrong: 0");
			}
		}
		return response;
	}


	/** 请求线程回调函数 */
	public interface a {
		/**
		 * Called after the result message is posted, with 0 or the error code, and never for a
		 * cancelled request.
		 */
		public void a(int resultCode);
	}

}
