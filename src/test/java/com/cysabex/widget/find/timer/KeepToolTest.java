/*
 * Checks KeepTool's repeating alarm. createAlarm schedules an alarm that repeats every fifteen
 * minutes, and its broadcast, once delivered, is logged under the debug tag. cancelAlarm removes
 * both the alarm and the receiver for the keep-status action. The static application context and
 * debug flag are set before createAlarm.
 */
package com.cysabex.widget.find.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velteren.common.config.AcpConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KeepToolTest
{
    @Test
    public void alarmBroadcastReachesReceiverUntilCancelled() throws Exception
    {
        Application context = RuntimeEnvironment.getApplication();
        AcpConfig.S_applicationContext = context;
        // The debug flag is set so the receiver's keep-status line is written to the log checked
        // below.
        AcpConfig.S_debugFlag = true;
        KeepTool keepTool = new KeepTool();
        keepTool.createAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent and idling the looper delivers the broadcast the way
        // the alarm firing would.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Acp.System.out").stream().anyMatch(l -> l.msg.equals("keep status: yingqiu_native_keep_status")));

        keepTool.cancelAlarm();
        assertNull(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // Cancelling also unregisters the receiver, so nothing still listens for the keep-status
        // action.
        assertTrue(shadowOf(context).getReceiversForIntent(new Intent("yingqiu_native_keep_status")).isEmpty());
    }
}
