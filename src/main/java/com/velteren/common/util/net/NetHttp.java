/*
 * Runs one HTTP request on its own thread, as described by a NetParam, and reports the outcome to
 * the NetParam's handler as a Message. run calls getNetData, which chooses a network path: direct,
 * or through the system proxy with the real host in an X-Online-Host header. It then opens the
 * request with get, post or newPost according to the channel type, and reads the reply either as
 * text or as a Bitmap. Text replies become a BaseBean, built either by a SAX handler taken from
 * the NetParam or from the "ro" object in JSON. The connection, the buffered reply and the cancel
 * flag are shared fields, and any failure is reported with what = 999 and no bean.
 */
package com.velteren.common.util.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.domain.Ro;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.HostTool;
import com.velteren.common.util.xml.BaseHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;

/**
 * 
 * http请求类
 */
public class NetHttp extends Thread
{
	// wifi和3g/2g接口
	private final int WIFIAndCMNET = 1;
	
	// wap接口
	private final int CMWAP = 2;
	
	/**
	 * Tag used for every DebugLog.logOnFile entry written by this class.
	 */
	private final String TAG = "AcpNet";
	
	// 请求的参数
	private NetParam netParam;
	
	// 请求完成后返回的信息对象
	private BaseBean bean;
	/**
	 * Optional; when set, notifyUI also sends it what = 1 with the NetParam after each result
	 * message, whether the request succeeded or failed.
	 */
	private Handler parentHandler;
	
	// 请求连接
	private HttpURLConnection httpconnection;
		
	// wap相关参数
	private String proxyHost;
	/**
	 * Filled by getNetType only on a non-wifi network and then read by getAgentURL, so getNetType
	 * must run before any request is opened.
	 */
	private int proxyPort;
	
	// 服务器请求返回的输入流
	private ByteArrayInputStream resultStream;
	
	// 服务器请求返回的输入内容对象
	private String content;	

	//连接是否被舍弃
	private volatile boolean isCancel = false;
	
	/**
	 * Only stores the parameters; no network work happens until the thread runs.
	 */
	public NetHttp(NetParam netParam)
	{		
		this.netParam = netParam;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Any unchecked exception escaping getNetData is turned into the failure code 999.
			getNetData();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			// 通知UI,网络链接失败
			notifyUI(999, null);
		}
	}
	
	/**
	 * 多态处理,根据不同的请求方式做处理
	 */
	public void getNetData()
	{
		boolean isOK = false;
		// The request methods read this type, and getNetType also sets the proxy fields that the
		// proxied path needs.
		netParam.setNetType(getNetType());				
		// Channel 1 (text) and 3 (image) use GET, 2 a form POST, 4 a JSON POST; any other value
		// leaves isOK false and is reported as 999.
		if (netParam.getChanneltype() == 1 || netParam.getChanneltype() == 3)
		{		
			isOK = get();
		}
		else if (netParam.getChanneltype() == 2)
		{
			isOK = post();
		}
		else if(netParam.getChanneltype() == 4)
		{
			isOK = newPost();
		}
		if (isOK)
		{		
			// 文本请求（get/post）：读取返回内容并转为bean
			if (netParam.getChanneltype() == 1 || netParam.getChanneltype() == 2 
				|| netParam.getChanneltype() == 4)
			{
				// getNetContent closes the connection itself and returns false when the reply does
				// not have the shape expected for this request.
				if (!getNetContent())
					{
						// 通知UI,网络链接失败
						notifyUI(999, null);
						return;
					}
				
				// 检查之前调用，getNetContent函数时是否已经被取消
				if(isCancel)
					return;
							
				// 如果处理对象为空，则解析json中的ro并将内容填入到请求返回的实体里，直接让UI去处理	
				if (netParam.getBeanHandler() == null)
				{
					// For content {"ro":{"respCode":"0"}}, bean.ro gets respCode "0", and respMesg
					// keeps the whole raw text.
					bean = new BaseBean();
					setRoValueByJson(bean, content);
					bean.setRespMesg(content);
				}
				else
				{
					// resultStream was filled by getNetContent only for a reply containing "<rss
					// version"; once parsed, closeBais drops both it and content.
					bean = parser(resultStream, (BaseHandler)netParam.getBeanHandler());
					closeBais();
				}
					
				// 通知UI,请求完成
				notifyUI(netParam.getResult(), bean);
			}			
			else if (netParam.getChanneltype() == 3)
			{
				// 对图片的处理
				bean = new BaseBean();
				// getNetImage gives null on any failure, which leads to the 999 branch below.
				bean.setObj(getNetImage());
				
				// 通知UI更新图片
				if (bean != null && bean.getObj() != null)
				{
					DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + "---IMG OK--");
					notifyUI(netParam.getResult(), bean);
				}
				else
				{
					// 通知UI,网络链接失败
					DebugLog.logOnFile(TAG, "%s", netParam.getUrl() + "\r\n" + "---IMG fail--");
					notifyUI(999, null);
				}
			}			
		}
		else
		{
			// 通知UI,网络链接失败
			notifyUI(999, null);
		}
	}
	
	/**
	 * 对返回的xml进行解析
	 * @param in			解析流
	 * @param handler		解析器
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public  BaseBean parser(InputStream  in, BaseHandler handler)
	{
		// A new SAX parser is built for each call; if it cannot turn off external entities,
		// parsing still goes ahead.
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;
		
		try
		{
			sp = spf.newSAXParser();
			
			// 禁止解析外部实体
			try
			{
				sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
				sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception e)
			{
				// 解析器不支持该设置
			}
			
			sp.parse(in, handler);
		}
		catch (Exception e)
		{
			// 解析出错
			DebugLog.logOnFile(TAG, "%s", "---parser fail--");
		}

		// After a parse error, this still returns whatever the handler had built up to that point.
		return handler.getDataBean();
	}
	
	/**
	 * 网络链接完成后,通知UI去处理
	 * @param result
	 * @param obj
	 */
	public void notifyUI(int result, BaseBean obj)
	{		
		//已经被取消的请求不需要再去解析，通知
		if(isCancel)
			return;
		
		// what is the NetParam's result code on success or 999 on failure; the request URL is
		// stamped onto the bean so the receiver knows its source.
		Message mesg = new Message();
		mesg.what = result;
		if (obj != null)
		{
			obj.url = netParam.getUrl();
			mesg.obj = obj;
		}				
		netParam.getNetHandler().sendMessage(mesg);
		if(parentHandler != null)
		{
			Message message = new Message();
			// The parent handler is told with the NetParam itself, not with the bean.
			message.what = 1;
			message.obj = netParam;
			parentHandler.sendMessage(message);
		}
	}
	
	/**
	 * get请求
	 * @return
	 */
	private boolean get()
	{
		// Only an exception clears this flag; the HTTP status code is not checked here.
		boolean isOK = true;

		try
		{		
			if (netParam.getNetType() == WIFIAndCMNET)
			{				
				URL curl = new URL(netParam.getUrl());
				httpconnection = (HttpURLConnection)curl.openConnection();
			}
			else
			{
				// Proxied path: the URL is rewritten to point at the proxy, and the original host
				// goes in X-Online-Host.
				URL curl = new URL(getAgentURL(netParam.getUrl()));				
				httpconnection = (HttpURLConnection)curl.openConnection();
				httpconnection.setRequestProperty("X-Online-Host", getDomain(netParam.getUrl()));
			}			
			addHeaderVersion();
			httpconnection.setUseCaches(false);
			httpconnection.setRequestMethod("GET");
			// CONNECT_TIMEOUT is in seconds. It bounds the connect and each wait for reply data.
			httpconnection.setConnectTimeout(NetConnect.CONNECT_TIMEOUT*1000);
			httpconnection.setReadTimeout(NetConnect.CONNECT_TIMEOUT*1000);
			httpconnection.connect();
			
		}	
		catch (Exception e)
		{	
			isOK = false;
			closeConnection();
		}
		
		return isOK;
	}
	
	/**
	 * 取请求返回的内容
	 * @return
	 */
	private boolean getNetContent()
	{			
		BufferedReader in = null;
		InputStream is = null;
		// readLine strips line endings, so the lines are joined with no separator: "a\nb" becomes
		// "ab".
		StringBuffer buffer = new StringBuffer();
		boolean isOK = false;

		try
		{			
			is = httpconnection.getInputStream();
			in = new BufferedReader( new InputStreamReader(is));
			String line = null;
			
			while ((line = in.readLine()) != null)
			{		
				buffer.append(line);
			}

			content = buffer.toString();
					
			// 去掉html的头尾标签
			content = replaceHtmls(content);
				
			// With a handler, the reply must contain "<rss version"; without one it must contain
			// "respCode", unless the channel is 4, which accepts any text. Anything else returns
			// false.
			if (netParam.getBeanHandler() != null && content.indexOf("<rss version") >= 0)
			{		
				resultStream = new ByteArrayInputStream(content.getBytes());
			
				isOK = true;
			}
			else if (netParam.getBeanHandler() == null &&
				(content.indexOf("respCode") >= 0 || netParam.getChanneltype() == 4))
			{
				isOK = true;
			}
		}
		catch(Exception e)
		{		
			e.printStackTrace();
			
			isOK = false;
		}
		finally
		{		
			if(null != in) 
			{		
				// 关闭内容输入流
				try
				{
					in.close();
				}				
				catch (IOException e)
				{	
					// 输入流关闭失败	
				}
			}
			
			// 关闭连接
			closeConnection();
		}
		
		// Logged on failure too; content may then hold null or a previous value.
		DebugLog.logOnFile(TAG, "%s",netParam.getUrl() + "\r\n" + content);
		
		return isOK;
	}
	
	/**
	 * 去掉html标签头
	 * @param shTml
	 * @return
	 */
	private String replaceHtmls(String shTml)
	{		
		// Example: "a<br/>b<p>c</P>" becomes "a\nbc", because br tags turn into newlines and p
		// tags are removed.
		if (0 <= shTml.indexOf("<br/>"))
		{
			shTml = shTml.replaceAll("<br/>", "\n");
		}
		
		if (0 <= shTml.indexOf("<br />"))
		{
			shTml = shTml.replaceAll("<br />", "\n");
		}
		
		shTml = shTml.replaceAll("</?[p|P]/?>", "");

		return shTml;
	}
	
	/**
	 * 取wap请求路径
	 * @param strUrl
	 * @return
	 */
	private String getAgentURL(String strUrl)
	{		
		int start = strUrl.indexOf("/", 8) + 1;		
		return "http://" + proxyHost + ":" + proxyPort + "/" + (start > 0 ? strUrl.substring(start) : "");
	}
	
	private String getDomain(String urlString)
	{
		int start = "http://".length();
		int end = urlString.indexOf("/", start);
		return end < 0 ? urlString.substring(start) : urlString.substring(start, end);
	}
	
	/**
	 * post 请求
	 * @return
	 */
	private boolean post()
	{
		boolean isOK = true;
		OutputStream outStrm = null;
		
		try
		{	
			if (netParam.getNetType() == WIFIAndCMNET)
			{				
				URL curl = new URL(netParam.getUrl());				
				httpconnection = (HttpURLConnection)curl.openConnection();					
			}
			else
			{				
				URL curl = new URL(getAgentURL(netParam.getUrl()));
				httpconnection = (HttpURLConnection)curl.openConnection();
				httpconnection.setRequestProperty("X-Online-Host", getDomain(netParam.getUrl()));
			}			
			addHeaderVersion();
			httpconnection.setRequestProperty("connection", "keep-alive");  
			httpconnection.setRequestMethod("POST");
			httpconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length comes from the same getBytes() call as the body that is written, so
			// header and body agree.
			httpconnection.setRequestProperty("Content-Length", Integer.toString(netParam.getPostCon().getBytes().length));
			httpconnection.setDoInput(true);
			httpconnection.setDoOutput(true);
			httpconnection.setUseCaches(false);
			httpconnection.setConnectTimeout(NetConnect.CONNECT_TIMEOUT*1000);
			httpconnection.setReadTimeout(NetConnect.CONNECT_TIMEOUT*1000);
			outStrm = httpconnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(outStrm);
			dos.write(netParam.getPostCon().getBytes());				//写文件	
			dos.flush();
			dos.close();		
			outStrm.close();							
			httpconnection.connect();										
		}	
		catch (Exception e)
		{	
			isOK = false;
			closeConnection();
		}
		
		return isOK;
	}
	/**
	 * Like post, but it sends a JSON content type plus token and device-uuid headers from
	 * HostTool; isOK becomes true only after the whole body is written.
	 */
	private boolean newPost(){
		boolean isOK = false;
		try
		{	
			
			if (netParam.getNetType() == WIFIAndCMNET)
			{				
				URL curl = new URL(netParam.getUrl());				
				httpconnection = (HttpURLConnection)curl.openConnection();					
			}
			else
			{				
				URL curl = new URL(getAgentURL(netParam.getUrl()));
				httpconnection = (HttpURLConnection)curl.openConnection();
				httpconnection.setRequestProperty("X-Online-Host", getDomain(netParam.getUrl()));
			}
			addHeaderVersion();
			httpconnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			httpconnection.setRequestProperty("jcobToken",HostTool.getJcgcsToken());
			httpconnection.setRequestProperty("deviceUuid",HostTool.getJcgcsUuid());
			httpconnection.setRequestProperty("connection", "keep-alive");  
			httpconnection.setRequestMethod("POST");
			httpconnection.setRequestProperty("Content-Length", Integer.toString(netParam.getPostCon().getBytes().length));
			httpconnection.setDoInput(true);
			httpconnection.setDoOutput(true);
			httpconnection.setUseCaches(false);
			httpconnection.setConnectTimeout(NetConnect.CONNECT_TIMEOUT*1000);
			httpconnection.setReadTimeout(NetConnect.CONNECT_TIMEOUT*1000);
			OutputStream outStrm = httpconnection.getOutputStream();
			DataOutputStream dos = new DataOutputStream(outStrm);
			dos.write(netParam.getPostCon().getBytes());				//写文件	
			dos.flush();
			dos.close();		
			outStrm.close();							
			httpconnection.connect();	
			isOK = true;
		}	
		catch (Exception e)
		{	
			e.printStackTrace();
			isOK = false;
			closeConnection();
		}
		return isOK;
	}
	
	/**
	 * 取图片
	 * @return
	 */
	private Object getNetImage()
	{		
		InputStream is = null;
		Bitmap bmp = null;
		
		try
		{
			
			is = httpconnection.getInputStream();
			
			// The image needs a known Content-Length; -1 gives a null bitmap. For len = 1200,
			// reads of 512, 512 and 176 bytes follow, stopping early if the stream ends.
			int len = httpconnection.getContentLength();
			if (len != -1)
			{				
				int pos = 0;
				int done = 0;
				byte[] buffer = new byte[512];
				ByteArrayOutputStream bt = new ByteArrayOutputStream();
				
				while (pos < len && (done = is.read(buffer, 0, Math.min(buffer.length, len - pos))) > 0)
				{	
					bt.write(buffer, 0, done);
							
					pos += done;
				}
			
				byte[] data = bt.toByteArray();
				// decodeByteArray returns null for data it cannot decode, which getNetData reports
				// as a failure.
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			}	
			else
			{	
				bmp = null;
			}			
		}
		catch(Exception e)
		{	
			bmp = null;
		}
		finally
		{
			// The connection is closed whether decoding succeeded or not.
			closeConnection();
		}
				
		return bmp;
	}
	
		
	/**
	 * 取请求的网络类型
	 * @return
	 */
	private int getNetType()
	{
		// Starts as direct; only a non-wifi active network with a known system proxy host and port
		// switches to the proxied path. No active network, or any exception, keeps the direct
		// path.
		int nType = WIFIAndCMNET;
		ConnectivityManager connectivityManager = null;
		NetworkInfo networkInfo = null;

		try
		{
			connectivityManager = (ConnectivityManager)netParam.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			networkInfo = connectivityManager.getActiveNetworkInfo();
			
			if(networkInfo!=null && networkInfo.getType() != ConnectivityManager.TYPE_WIFI)//非wifi网络，检查是否走wap代理
			{
				proxyHost = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
				
				DebugLog.logInfo("WAP  proxyHost = " + proxyHost +"  proxyPort = " + proxyPort );
				
				if (proxyHost == null || proxyPort == -1)
				{
					nType = WIFIAndCMNET;
				}
				else
				{
					nType = CMWAP;
				}
			}
		}
		catch (Exception e)
		{	
			nType = WIFIAndCMNET;
		}
		
		return nType;
	}
	
	/**
	 * 设置请求完成后通知的上层handler
	 * @param parentHandler
	 */
	public void setParentHandler(Handler parentHandler)
	{
		// Read by notifyUI at the end of the request; null means only the NetParam handler is
		// told.
		this.parentHandler = parentHandler;
	}
	
	/**
	 * The field is nulled after disconnect, so repeated calls from the worker and from
	 * cancelConnect do nothing more, and errors are ignored.
	 */
	private void closeConnection()
	{
		try
		{
			if (null != httpconnection)
			{					
				httpconnection.disconnect();
				httpconnection = null;
			}
		} 
		catch (Exception e)
		{
			
		}		
	}
	
	/**
	 * Clears content too, but only when a stream was present.
	 */
	private void closeBais()
	{ 
		try
		{
			if (null != resultStream)
			{					
				// 关闭内容输入流
				resultStream.close();
				resultStream = null;
				content = null;
			}
		} 
		catch (Exception e)
		{
			
		}
		
	}
	
	/**
	 * 关闭请求连接
	 */
	public void cancelConnect()
	{
		// The flag is set first so that notifyUI on the worker thread returns without sending;
		// closing the stream and connection afterwards may make a blocked read fail.
		isCancel = true;
		closeBais();
		closeConnection();
	}
	
	/**
     * 统一加上协议版本号
     */
    public void addHeaderVersion(){
    	// Must run after httpconnection is assigned and before connect, as each request method
    	// does.
    	httpconnection.setRequestProperty("version",  AcpConfig.S_HTTP_HEADER_VERSION_VALUE);
    }
    
    public void setRoValueByJson(BaseBean bean,String contentStr){
		try {
			// For {"ro":{"respCode":" 0 ","respMesg":"ok"}}, ro gets "0" and "ok"; missing keys
			// give "". Non-JSON content throws and is only printed, leaving bean.ro unchanged.
			JSONObject contentRoot = new JSONObject(contentStr);
			JSONObject ro = null;
			if(contentRoot.has("ro")){
				ro = contentRoot.optJSONObject("ro");
				if(ro!=null){
					Ro obj = new Ro();
					obj.respCode = ro.optString("respCode", "").trim();
					obj.respMesg = ro.optString("respMesg", "").trim();
					bean.ro = obj;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
