/* Stand-in for Umeng social's platform names (com.umeng.socialize), an outside sign-in service. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN, WEIXIN_CIRCLE, QZONE
}
