/*
 * Empty subclass; every behaviour comes from EntryActivity, under a second class name.
 */
package com.cydatix.yingqiudashi.wxapi;

public class WXPayEntryActivity extends EntryActivity {

}
