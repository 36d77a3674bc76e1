/*
 * Polls the server for the channel secret kept in AcpConfig.S_agentValue. run sends one request
 * per pass and waits three seconds between passes, until the value is set or
 * FindTool.S_stopAllThread is raised. Each reply goes to agentHandler tagged 1. When no network is
 * connected, the thread sends message 2 to the same handler and stops.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;

import com.velteren.common.config.AcpConfig;
import com.velteren.common.util.DebugLog;
import com.velteren.common.util.StringTool;
import com.velteren.common.util.http.HttpParamTool;
import com.velteren.common.util.net.NetConnect;
import com.velteren.common.util.net.NetParam;

import java.util.HashMap;
import java.util.Map;

public class AgentGetThread extends Thread {
	
	public Context context;
	public Handler agentHandler;
	
	public AgentGetThread(Context con,Handler handler) {
		this.agentHandler = handler;
		this.context = con;
	}
	
	@Override
	public void run() {
		try {
			DebugLog.logInfo("AgentGetThread--1");
			// Nothing in this class sets S_agentValue. The loop runs until another part of the
			// program sets it, the stop flag is raised, or an exception such as an interrupted
			// sleep ends it.
			while(!FindTool.S_stopAllThread&&StringTool.isNull(AcpConfig.S_agentValue)){
				
				boolean isNetWorkOk = FindTool.isNetworkAvailable(context);
				if(!isNetWorkOk){
					agentHandler.sendEmptyMessage(2);
					break;
				}
				
				getAgentValue(context);
				
				Thread.sleep(3000);
			}
			DebugLog.logInfo("AgentGetThread--2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getAgentValue(Context context){
		//已经获取过则不再查询
		if(StringTool.isNotNull(AcpConfig.S_agentValue)){
			DebugLog.logInfo("渠道密钥不为空, 不用查询");
			return ;
		}

		//检查agentId
		if(!StringTool.isNotNull(AcpConfig.S_agentId)){
			DebugLog.logInfo("渠道号为空, 无法查询对应密钥");
			return ;
		}
		
		
		Map<String,Object> map = new HashMap<String, Object>();
		
		String url = AcpConfig.S_serverURL + "/jcob/secretKey.do";
		
		String postURL = HttpParamTool.getResultUrl(url, map);
		
		NetParam netparam = new NetParam(context, postURL, null, agentHandler, 1);
		NetConnect nc = new NetConnect();
		nc.addNet(netparam);
	}
	
}
