// Stand-in for the Cocos engine's activity (the engine is not rebuilt here): a plain Activity,
// with no GL surface and no game view.
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
