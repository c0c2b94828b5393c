// Stand-in for com.zijunlin.Zxing.Demo.CaptureActivity (ZXing demo scanner, not on any registry):
// no camera scanning; it closes at once with no result (RESULT_CANCELED).
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
