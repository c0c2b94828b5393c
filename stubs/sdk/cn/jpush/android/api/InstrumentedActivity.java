// Stand-in for the JPush SDK (not on any registry): the SDK's base Activity, with nothing added.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
