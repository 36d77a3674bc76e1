/*
 * Sends one popup statistics record through StatisticalTool and checks the server's request log.
 * The code, news id and name must arrive as given, and the true flag must arrive as recordType 2.
 */
package com.velteren.common.util;

import static org.junit.Assert.assertEquals;

import backend.Backend;

import com.cydatix.yingqiudashi.App;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatisticalToolTest
{
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void recordReachesServerWithItsParameters()
    {
        StatisticalTool.sendstatisticalinfo(RuntimeEnvironment.getApplication(), "c1", "n9", "news", true);
        // The record is sent in the background, so the test polls the server's log for it.
        App.await(() -> !backend.server.records("/support/popupRecord.do").isEmpty());
        Map<String, String> record = backend.server.records("/support/popupRecord.do").get(0);
        assertEquals("c1", record.get("currentCode"));
        assertEquals("n9", record.get("newsId"));
        assertEquals("2", record.get("recordType"));
        assertEquals("news", record.get("newsName"));
    }
}
