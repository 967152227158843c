/*
 * Inherits all behaviour from WXCallbackActivity and adds no members.
 */
package com.tortemex.chb;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
