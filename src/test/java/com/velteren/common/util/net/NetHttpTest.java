/*
 * Sends requests through NetConnect.addNet and checks what reaches a main-looper Handler. A GET
 * without a parser fills a BaseBean's ro from JSON, a parser yields the parsed bean, and a POST
 * body reaches the server as form fields. An image URL yields a Bitmap, and failures arrive with
 * what 999. The handler copies each message into reply and send waits on it, so reply must be null
 * before each send.
 */
package com.velteren.common.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.cydatix.yingqiudashi.App;
import com.velteren.common.config.AcpConfig;
import com.velteren.common.domain.BaseBean;
import com.velteren.common.util.xml.BaseHandler;
import com.velteren.member.domain.LoginBean;
import com.velteren.member.domain.LoginParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetHttpTest
{
    @Rule
    public final Backend backend = new Backend();
    private final Context context = RuntimeEnvironment.getApplication();
    private Message reply;

    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The copy is needed because the looper recycles the original message once
            // handleMessage returns.
            reply = Message.obtain(msg);
        }
    };

    private Message send(NetParam param)
    {
        new NetConnect().addNet(param);
        App.await(() -> reply != null);
        return reply;
    }

    @Test
    public void textGetFillsRoFromJson()
    {
        // A null parser makes this a text request whose JSON goes into bean.ro, and what echoes
        // the id passed in.
        Message msg = send(new NetParam(context, AcpConfig.S_serverURL + "/jcob/secretKey.do", null, handler, 7));
        assertEquals(7, msg.what);
        BaseBean bean = (BaseBean) msg.obj;
        assertEquals("0000", bean.ro.respCode);
        assertTrue(bean.getRespMesg().contains("\"key\""));
    }

    @Test
    public void rssReplyIsParsedByHandler()
    {
        // With a parser, respCode and respMesg are set on the bean itself; the server's reply
        // includes the query it received.
        Message msg = send(new NetParam(context, AcpConfig.S_serverURL + "/support/popupRecord.do?currentCode=1", new BaseHandler(), handler, 1));
        BaseBean bean = (BaseBean) msg.obj;
        assertEquals("0000", bean.respCode);
        assertTrue(bean.respMesg.contains("currentCode=1"));
    }

    @Test
    public void formPostReachesServerAndParsesLogin()
    {
        // A String body before the parser makes this a POST, and the password reaches the server
        // unchanged.
        Message msg = send(new NetParam(context, AcpConfig.S_serverURL + "/member/login.do", "account=tester&password=abc123", new LoginParser(), handler, 1));
        LoginBean bean = (LoginBean) msg.obj;
        assertEquals("0000", bean.respCode);
        assertEquals("tester", bean.getAccount());
        assertEquals("abc123", backend.server.records("/member/login.do").get(0).get("password"));
    }

    @Test
    public void imageGetGivesBitmap() throws Exception
    {
        Bitmap source = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(backend.images, "logo.png")))
        {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The constructor with no parser or body fetches an image, and the bean's obj holds the
        // decoded Bitmap.
        Message msg = send(new NetParam(context, AcpConfig.S_serverURL + "/images/logo.png", handler, 1));
        assertEquals(1, msg.what);
        assertTrue(((BaseBean) msg.obj).getObj() instanceof Bitmap);
    }

    @Test
    public void failuresReachHandlerAs999() throws Exception
    {
        Files.write(new File(backend.images, "note.txt").toPath(), "plain text".getBytes());
        // A text request that gets plain text instead of JSON fails with 999 and a null obj.
        assertEquals(999, send(new NetParam(context, AcpConfig.S_serverURL + "/images/note.txt", null, handler, 1)).what);
        assertNull(reply.obj);

        // With the server stopped the connection itself fails, again as 999.
        backend.server.stop();
        reply = null;
        assertEquals(999, send(new NetParam(context, AcpConfig.S_serverURL + "/jcob/secretKey.do", null, handler, 1)).what);

        // A server that takes the connection and never answers.
        int timeout = NetConnect.CONNECT_TIMEOUT;
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // The socket accepts into its backlog but never answers, so only a timeout ends the
            // request; the static timeout is restored in finally.
            NetConnect.CONNECT_TIMEOUT = 1;
            reply = null;
            assertEquals(999, send(new NetParam(context, "http://127.0.0.1:" + silent.getLocalPort() + "/jcob/secretKey.do", null, handler, 1)).what);
        } finally
        {
            NetConnect.CONNECT_TIMEOUT = timeout;
        }
    }
}
