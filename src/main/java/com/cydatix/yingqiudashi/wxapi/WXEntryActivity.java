/*
 * Declares no members; all behaviour is inherited from EntryActivity under this class name.
 */
package com.cydatix.yingqiudashi.wxapi;

public class WXEntryActivity extends EntryActivity {

}
