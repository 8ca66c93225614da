/*
 * Runs the text-to-speech network requests for one text on a single dispatcher thread. Its handler
 * takes three message codes. Code 1 asks dataProvider for the next index (given pendingIndexes),
 * builds a form body and starts a c request thread. Code 2 takes a parsed response, clears its
 * index from the pending set and passes it to dataProvider. Code 3 clears a failed index and
 * reports its error code. The request threads post codes 2 and 3 back to the same handler. a()
 * resets the text and aborts running requests, a(String) sets the text, and b() starts the thread
 * or asks for the next request.
 */
package com.baidu.speechsynthesizer.b;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speechsynthesizer.data.d;
import com.baidu.speechsynthesizer.data.e;
import com.baidu.speechsynthesizer.publicutility.SpeechLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/** 网络请求调度器 */
public class a
{
	/** 发出的网络请求的附属任务 */
	private ArrayList<c> requestTasks;
	/** 正在使用的文本 */
	private String text;

	/**
	 * Supplies the public parameter map through b() and, through field a, the Bundle that each
	 * request thread reads its timeouts from.
	 */
	private com.baidu.speechsynthesizer.a.a config;

	private Context context;
	private com.baidu.speechsynthesizer.data.b dataProvider;
	private e errorReporter;

	private DispatcherThread dispatcherThread;
	/** 分发请求在通道上传送的处理 */
	private Handler handler;
	/** 这一段文本正在进行的网络调取列表 */
	private Set<Integer> pendingIndexes;

	public a(Context context, com.baidu.speechsynthesizer.a.a config,
			com.baidu.speechsynthesizer.data.b dataProvider, e errorReporter)
	{
		this.context = context;
		this.config = config;
		this.dataProvider = dataProvider;
		this.errorReporter = errorReporter;

		a();
	}

	/** 重置文本和请求状态 */
	public void a()
	{
		text = "";

		if (pendingIndexes == null)
		{
			// A TreeSet keeps the pending indexes sorted and without duplicates, and the whole set
			// is handed to dataProvider when the next index is chosen.
			pendingIndexes = new TreeSet<Integer>();
		}
		else
		{
			pendingIndexes.clear();
		}

		if (requestTasks == null)
		{
			requestTasks = new ArrayList<c>();
		}
		else
		{
			// Running requests are aborted before the list is dropped; an aborted c thread sees
			// its cancelled flag, returns -1 and posts nothing back.
			c();
			requestTasks.clear();
		}
	}

	/** 设置要合成的文本 */
	public void a(String text)
	{
		this.text = text;
	}

	/** 启动调度线程，已启动时发出下一个请求 */
	public void b()
	{
		// On the first call the thread is created, and onLooperPrepared sends the first request.
		// Later calls post message 1 to the existing handler; before onLooperPrepared has made it,
		// the request is queued on the thread's looper, which runs it after onLooperPrepared.
		if (dispatcherThread == null)
		{
			dispatcherThread = new DispatcherThread("RequestDispatcherThread");
			dispatcherThread.start();
		}
		else if (handler == null)
		{
			new Handler(dispatcherThread.getLooper()).post(new Runnable()
			{
				@Override
				public void run()
				{
					handler.sendEmptyMessage(1);
				}
			});
		}
		else
		{
			handler.sendEmptyMessage(1);
		}
	}

	/** 请求线程切断链接 */
	public void c()
	{
		for (c task : requestTasks)
		{
			task.a();
		}
	}

	/**
	 * gen request body
	 */
    private HttpEntity buildRequestEntity(int index, String sn)
    {
    	// Stays null when the text cannot be encoded, and message 1 then starts no request.
    	HttpEntity httpEntity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("sn", sn));
        params.add(new BasicNameValuePair("idx", String.valueOf(index)));
		// "0" selects gb18030, "1" selects big5 and any other value selects utf-8; the same
		// charset encodes both the tex value and the form entity.
		String cod = (String) config.b().get("cod");

		String codName;
		if (cod.equals("0")) {
			codName = "gb18030";
		} else if (cod.equals("1")) {
			codName = "big5";
		} else {
			codName = "utf-8";
		}

        // Only index 1 carries the text and the client and public parameters; for example, index 3
        // sends just sn and idx=3.
        if (index == 1)
        {
            try
            {
                // The text is percent-encoded here, and UrlEncodedFormEntity encodes the pair list
                // again when the body is built.
                params.add(new BasicNameValuePair("tex", URLEncoder.encode(text, codName)));
            } catch (UnsupportedEncodingException e)
            {
            	// Reports code 2013 and returns null, so no request is started for this index.
            	errorReporter.a(dataProvider, 2013);
				e.printStackTrace();
                return httpEntity;
            }
            params.add(new BasicNameValuePair("ctp", "10"));
            params.add(new BasicNameValuePair("cuid", com.baidu.speechsynthesizer.utility.c.a(context)));
            params.add(new BasicNameValuePair("ver", com.baidu.speechsynthesizer.utility.e.a));
			params.addAll(buildParams(config.b()));
        }

		if (SpeechLogger.getLogLevel() <= 3)
		{
			StringBuffer buffer = new StringBuffer();
			for (NameValuePair pair : params)
			{
				buffer.append(pair.getName());
				buffer.append("=");
				// 不在日志中输出访问令牌
				buffer.append("tok".equals(pair.getName()) ? "***" : pair.getValue());
				buffer.append(",");
			}
			SpeechLogger.logI("request params: " + buffer);
		}

        try
        {
        	httpEntity = new UrlEncodedFormEntity(params, codName);
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
			httpEntity = null;
        }
        return httpEntity;
    }

	private List<NameValuePair> buildParams(Map<String, String> publicParams)
	{
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		// A tok pair is added only when the map has no "pdt" key; the map's own pairs follow it in
		// key-set order.
		if (!publicParams.containsKey("pdt"))
		{
			result.add(new BasicNameValuePair("tok", com.baidu.speechsynthesizer.utility.b.b.a(context).a()));
		}
		for (String key : publicParams.keySet()) // 设置公共参数值
		{
			result.add(new BasicNameValuePair(key, publicParams.get(key)));
		}
		return result;
	}

    /** 调度线程 */
    private class DispatcherThread extends HandlerThread
    {

		public DispatcherThread(String name)
		{
			super(name);
		}

		@Override
		protected void onLooperPrepared()
		{
			super.onLooperPrepared();
			// Because the handler is bound to this thread's looper, the three message cases run
			// one at a time here.
			handler = new Handler(getLooper())
			{
				@SuppressLint("NewApi")
				@Override
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case 1:
							Integer index = dataProvider.a(pendingIndexes);
							HttpEntity entity = buildRequestEntity(index, dataProvider.b());
							if (entity != null)
							{
								// The task posts its result to this same handler, so it comes back
								// here as case 2 or case 3.
								c task = new c(context, index, entity, handler, config.a);
								// When this check fails, code 3004 is reported and the task is
								// neither started nor recorded as pending.
								if (!com.baidu.speechsynthesizer.utility.b.a.b(context))
								{
									errorReporter.a(dataProvider, 3004);
									break;
								}
								task.start();
								requestTasks.add(task);
								pendingIndexes.add(index);
							}

							break;
						case 2:
							d response = (d) msg.obj;
							// A nonzero err_no is reported with utility.e.d added to it, and the
							// index stays in pendingIndexes.
							if (response.e != 0)
							{
								errorReporter.a(dataProvider, response.e + com.baidu.speechsynthesizer.utility.e.d);
								SpeechLogger.logI("get response, err_no: " + response.e
										+ ", error_msg: " + response.f);
							}
							else
							{
								// A negative idx such as -4 removes pending index 4 and sets c to
								// the full text length.
								pendingIndexes.remove(Math.abs(response.a));
								if (response.a < 0)
								{
									response.c = text.length();
								}
								dataProvider.a(response);
								SpeechLogger.logI("get response, sn: " + response.d + ", idx: "
										+ response.a + ", err_no: " + response.e);
							}
							break;
						case 3:
							// The failed task put its Integer index in obj and its error code in
							// arg1.
							pendingIndexes.remove(msg.obj);
							errorReporter.a(dataProvider, msg.arg1);
							break;
					}
				}

			};
			// dataProvider gets the handler before the first code 1 message is sent.
			dataProvider.a(handler);
			handler.sendEmptyMessage(1);
		}

	}
}
