// Stand-in for the cocos2d-x engine's activity: a plain Activity, no GL view.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
