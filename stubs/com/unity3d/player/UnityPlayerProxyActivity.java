// Stand-in for Unity's UnityPlayerProxyActivity, the notification's tap target (Unity ships the real one).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
