/*
 * Screen for sharing the app: the back button closes it, and the share button runs shareApp, which
 * fills one content object per platform with the app name and a fixed intro text, registers each
 * with the share controller and then opens the share panel.
 */
package com.garvalin.mobilejet.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garvalin.mobilejet.R;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.WeiXinShareContent;

/**
 * 分享应用给好友：友盟分享面板，各平台同一段介绍文字
 */
public class ShareActivity extends Activity {

	/**
	 * Created with the activity instance; shareApp adds media to it each time before opening the
	 * panel.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plat_share_activity);
		((TextView) findViewById(R.id.tv_head_title)).setText(R.string.plat_share_title);
		findViewById(R.id.btn_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_share_app).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});
	}

	private void shareApp() {
		String title = getString(R.string.app_name);
		String text = getString(R.string.plat_share_text);
		BaseShareContent[] contents = new BaseShareContent[] { new WeiXinShareContent(),
				new CircleShareContent(), new SinaShareContent(), new QQShareContent(),
				new SmsShareContent() };
		// All five platforms get the same title and text; setShareMedia is called once per
		// platform object.
		for (BaseShareContent content : contents) {
			content.setTitle(title);
			content.setShareContent(text);
			mController.setShareMedia(content);
		}
		// Opened only after every platform's media is set.
		mController.openShare(this, false);
	}
}
