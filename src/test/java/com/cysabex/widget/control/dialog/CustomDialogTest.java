/*
 * Exercises CustomDialog against a real activity. The static Displaydialog shows the given message
 * and closes from its single button. A dialog given bindShareLayout routes each of its six target
 * views to one listener, and its cancel view closes it. Each test calls HostTool.setAppInfo before
 * resource ids are looked up by name through UiTool.
 */
package com.cysabex.widget.control.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.velteren.common.util.HostTool;
import com.velteren.common.util.UiTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest
{
    /**
     * A fresh activity is built for every test, since JUnit creates a new instance of the class
     * for each test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void displaydialogShowsMessageWithDismissButton()
    {
        HostTool.setAppInfo(activity, 0);
        CustomDialog.Displaydialog(activity, "网络异常");
        // ShadowDialog.getLatestDialog returns the dialog shown most recently, which here is the
        // one Displaydialog opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("网络异常", ((TextView) dialog.findViewById(UiTool.getResId("id", "dialogMsg"))).getText().toString());
        TextView button = dialog.findViewById(UiTool.getResId("id", "diaBtnLeft"));
        assertEquals("确   定", button.getText().toString());
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindShareLayoutWiresTargetsAndCancel()
    {
        HostTool.setAppInfo(activity, 0);
        final List<Integer> clicked = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(activity);
        dialog.bindShareLayout(v -> clicked.add(v.getId()));
        dialog.show();
        String[] targets = {"layout_share_wxhy", "layout_share_pyq", "layout_share_sinawb", "layout_share_qq", "layout_share_qzone", "layout_share_copy"};
        for (String id : targets)
        {
            dialog.findViewById(UiTool.getResId("id", id)).performClick();
        }
        // Six clicks on six targets must give six callbacks in click order, so the last recorded
        // id is the copy view's.
        assertEquals(6, clicked.size());
        assertEquals(UiTool.getResId("id", "layout_share_copy"), (int) clicked.get(5));
        // Cancel is not one of the share targets: it closes the dialog without calling the
        // listener.
        dialog.findViewById(UiTool.getResId("id", "tv_cancel")).performClick();
        assertFalse(dialog.isShowing());
    }
}
