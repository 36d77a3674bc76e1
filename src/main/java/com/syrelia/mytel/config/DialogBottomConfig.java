/*
 * Builds a bottom-anchored dialog login page for a phone-number auth helper and tracks whether the
 * user has ticked the privacy checkbox. configAuthPage first installs a click listener that reacts
 * to the SDK's event codes. It then clears earlier custom views and registers a "switch to SMS"
 * view and an XML layout with WeChat, Weibo and QQ icons. Finally it sets the UI config. All sizes
 * derive from one unit taken from the screen height. The third-party buttons and the checkbox
 * events share the isChecked field, and login choices reach the JS side through
 * MobileLoginPlugin.callJS.
 */
package com.syrelia.mytel.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydatix.yingqiudashi.R;
import com.syrelia.mytel.AppUtils;
import com.syrelia.mytel.MobileLoginPlugin;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Assumes BaseUIConfig supplies mContext, mActivity, mAuthHelper and the screen-size fields used
 * below.
 */
public class DialogBottomConfig extends BaseUIConfig {
    private final String TAG = "DialogBottomConfig";
    /**
     * Mirrors the privacy checkbox. Event 700003 updates it, and the WeChat, Weibo and QQ buttons
     * read it before they start a login.
     */
    public Boolean isChecked = true;

    public DialogBottomConfig(Activity pageContext, PhoneNumberAuthHelper authHelper) {
        super(pageContext, authHelper);
        _this_act = pageContext;
    }


    /**
     * The same Activity passed to the base constructor; the SMS switch view calls onBackPressed on
     * it.
     */
    public Activity _this_act;

    /**
     * Short centered toast shown just before a third-party login choice is sent to JS.
     */
    public void showLoading() {
        Toast toast = Toast.makeText(mContext, "登录中...", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void configAuthPage() {
        //设置控件监听器
        mAuthHelper.setUIClickListener(new AuthUIControlClickListener() {
            @Override
            public void onClick(String code, Context context, String jsonString) {
                JSONObject jsonObj;
                // Non-empty text that fails to parse becomes an empty object, so optBoolean then
                // yields false and optString yields an empty string.
                try {
                    if (!TextUtils.isEmpty(jsonString)) {
                        jsonObj = new JSONObject(jsonString);
                    } else {
                        jsonObj = null;
                    }
                } catch (JSONException e) {
                    jsonObj = new JSONObject();
                }

                switch (code) {
                    case "700002":
                        // 可以自定义对loading的操作，比如显示Dialog等
                        jsonObj.optBoolean("isChecked");
                        break;
                    case "700001":
                        Log.e(TAG, "点击了授权页默认切换其他登录方式");
                        break;
                    case "700003": //checkbox状态变化
                        Log.e(TAG, "checkbox状态变为" + jsonObj.optBoolean("isChecked"));
                        // Keeps the checkbox state so the icon click handlers can refuse a login
                        // while terms are unticked.
                        isChecked = jsonObj.optBoolean("isChecked");
                        break;
                    case "700004":
                        Log.e(TAG, "点击协议，name: " + jsonObj.optString("name") + ", url: " + jsonObj.optString("url"));
                        break;
                    case "700000":
                        Log.e(TAG, "点击了授权页默认返回按钮");
                        // The default back button closes both the SDK page and the host activity.
                        mAuthHelper.quitLoginPage();
                        mActivity.finish();
                        break;
                    case "700010":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用左上角返回按钮返回交由sdk接入方控制");
                        // Both back controls handled after userControlAuthPageCancel report the
                        // single code "700000" to JS before closing.
                        MobileLoginPlugin.callJS("700000");
                        mAuthHelper.quitLoginPage();
                        mActivity.finish();
                        break;
                    case "700011":
                        Log.e(TAG, "用户调用userControlAuthPageCancel后使用物理返回键返回交由sdk接入方控制");
                        MobileLoginPlugin.callJS("700000");
                        mAuthHelper.quitLoginPage();
                        mActivity.finish();
                        break;
                    default:
                        break;
                }

            }
        });
        // Removes every earlier custom view and XML registration, including the privacy-page ones,
        // so the views added below are the only ones. Per the log texts above,
        // userControlAuthPageCancel hands back presses to this listener as 700010 and 700011.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removePrivacyAuthRegisterViewConfig();
        mAuthHelper.removePrivacyRegisterXmlConfig();
        mAuthHelper.userControlAuthPageCancel();


        int this_screenOrientation;

        // Only API 26 uses SCREEN_ORIENTATION_BEHIND. Every other version locks to sensor
        // portrait, and the same value is passed to updateScreenSize and to setScreenOrientation.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            this_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            this_screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }

        // Passed to setTapAuthPageMaskClosePage, so tapping the mask outside the dialog closes the
        // page.
        boolean need_dismiss = true;
        // Must run before the next lines read mScreenWidthDp and mScreenHeightDp.
        updateScreenSize(this_screenOrientation);
        int px_w = mScreenWidthDp;
        // Example: a screen height of 800 gives a dialog height of 480. Subtracting 50 gives 430,
        // so one = 43, the left margin is 129 and the reverse bottom margin is 215. The division
        // is an integer division, so any remainder is dropped.
        int px_h = (int) (mScreenHeightDp * 0.6f);
        int px_gattawy = px_h - 50;
        final int one = px_gattawy / 10;
        final int px_logo_left_margin = one * 3;
        final int px_logo_bottom_margin_reverse = one * 5;


        //自定义切换到短信按钮
        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(initSwitchView(px_logo_bottom_margin_reverse))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        // Tells JS to switch to SMS login, then leaves the page through the
                        // activity's back handling and quits the SDK page.
                        MobileLoginPlugin.callJS("1|切换到短信登录方式");
                        _this_act.onBackPressed();
                        mAuthHelper.quitLoginPage();
                    }
                })
                .build());


        //自定义第三方登录图标布局
        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_land_dialog, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) findViewById(R.id.container_icon).getLayoutParams();
                        // Places the icon row below the login button. With one = 43 that is 129 +
                        // 200 = 329 dp, converted to pixels.
                        containerParams.topMargin = AppUtils.dp2px(getContext(), (px_logo_left_margin + 200));


                        // Each icon is made visible and wired only when its plugin flag is set;
                        // otherwise it keeps the visibility from the layout. All three handlers
                        // share the same checkbox gate.
                        if (MobileLoginPlugin.hasWx) {
                            findViewById(R.id.wx).setVisibility(View.VISIBLE);
                            findViewById(R.id.wx).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isChecked) {
                                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show();
                                    } else {
                                        showLoading();
                                        MobileLoginPlugin.callJS("wx|点击微信登录");
                                    }
                                }
                            });
                        }
                        if (MobileLoginPlugin.hasWb) {
                            findViewById(R.id.wb).setVisibility(View.VISIBLE);
                            findViewById(R.id.wb).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isChecked) {
                                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show();
                                    } else {
                                        showLoading();
                                        MobileLoginPlugin.callJS("wb|点击wb登录");
                                    }
                                }
                            });
                        }
                        if (MobileLoginPlugin.hasQQ) {
                            findViewById(R.id.qq).setVisibility(View.VISIBLE);
                            findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!isChecked) {
                                        Toast.makeText(mContext, "同意服务条款才可以登录", Toast.LENGTH_SHORT).show();
                                    } else {
                                        showLoading();
                                        MobileLoginPlugin.callJS("qq|点击qq登录");
                                    }
                                }
                            });
                        }
                    }
                }).build());

        // Resets the local flag to the plugin's stored privacy state. The same value goes to
        // setPrivacyState, so both agree until a 700003 event arrives.
        isChecked = MobileLoginPlugin.privacy_state;


        // Offsets are multiples of one, so the number field, slogan, login button and switch keep
        // their relative spacing at any screen height. The dialog height is px_h and the page is
        // pinned to the bottom.
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《服务协议》", MobileLoginPlugin.myProtocol_Web)
                .setAppPrivacyTwo("《隐私协议》", MobileLoginPlugin.myPrivacy_Web)
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#002E00"))
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setPrivacyState(MobileLoginPlugin.privacy_state)
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)
                .setNumFieldOffsetY(one + 10)
                .setNumberSizeDp(17)
                .setSloganText("为了您的账号安全，请先绑定手机号")
                .setSloganOffsetY(one * 2)
                .setSloganTextSizeDp(11)
                .setLogBtnOffsetY(px_logo_left_margin)
                .setLogBtnHeight((int) (one * 1.2))
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(20)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setPageBackgroundPath("dialog_page_background")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogHeight(px_h)
                .setTapAuthPageMaskClosePage(need_dismiss)
                .setDialogBottom(true)
                .setScreenOrientation(this_screenOrientation)
                .setSwitchAccHidden(true)//禁用切换按钮
                .setSwitchOffsetY(px_logo_left_margin + 20)
                .setPrivacyAlertIsNeedShow(false)
                .create());
    }

}
