// Stand-in for the Unity engine's UnityPlayerProxyActivity, the notification's tap target. Unity ships the real one.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
