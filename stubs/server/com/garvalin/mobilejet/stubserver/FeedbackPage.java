// Stand-in for the feedback vendor's page that 我有话说 opens (/v1/redirect.php), which cannot be had.
package com.garvalin.mobilejet.stubserver;

import java.util.Map;

/** 我有话说: 代替反馈服务商的页面, 只显示标题和所给的用户 id; 没有 user_id 时 404 */
class FeedbackPage {

	static Object page(Map<String, String> p, String base) {
		String user = p.get("user_id");
		if (user == null || user.isEmpty()) {
			return null;
		}
		return StubServer.html("我有话说", "<p>用户 " + user + " 的意见和建议</p>");
	}
}
