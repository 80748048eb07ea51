/*
 * Empty subclass; all behavior comes from the umeng socialize WXCallbackActivity.
 */
package com.calsarel.cloudcall.ws;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
