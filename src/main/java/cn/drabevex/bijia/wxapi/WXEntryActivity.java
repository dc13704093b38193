/*
 * Subclasses the Umeng WXCallbackActivity under the wxapi package without adding any behaviour.
 */
package cn.drabevex.bijia.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
