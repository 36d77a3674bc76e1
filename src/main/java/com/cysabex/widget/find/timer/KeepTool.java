package com.cysabex.widget.find.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velteren.common.config.AcpConfig;

/**
 * Schedules a broadcast that repeats every fifteen minutes. The constructor registers its receiver
 * at once, so each instance needs cancelAlarm to unregister it.
 */
public class KeepTool{

	
	private final long intervalMillis = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
	
	private Context context;
	private KeepStatusReceiver receiver;
	private PendingIntent sender;

    /**
     * 构造函数
     */
    public KeepTool() {
     // 注册保活状态Receiver
        this.context = AcpConfig.S_applicationContext;
        receiver = new KeepStatusReceiver();
        // The filter and the PendingIntent use the same action string. They must match for the
        // alarm to reach this receiver.
        context.registerReceiver(receiver, new IntentFilter("yingqiu_native_keep_status"));

        // 将需要启动的Receiver封装在PendingIntent中
        sender = PendingIntent.getBroadcast(context, 0,
                new Intent("yingqiu_native_keep_status"),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * 
     * 创建定时器
     */
    public void createAlarm() {
    	
        // 首次触发时间
        final long onTime = System.currentTimeMillis() + intervalMillis;
        // 获取AlarmManager系统服务
        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        // 设置定时器
        am.setRepeating(AlarmManager.RTC_WAKEUP, onTime, intervalMillis, sender);
    }
    
    /**
     * 
     * 取消定时器
     */
    public void cancelAlarm() {
    	
        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        // 取消定时器
        am.cancel(sender);
        
        if(context!=null){
        	// Calling cancelAlarm twice on one instance throws, because the receiver is already
        	// unregistered.
        	context.unregisterReceiver(receiver);
        }
    }
    
}
