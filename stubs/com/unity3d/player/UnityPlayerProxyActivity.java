// Stand-in for Unity's UnityPlayerProxyActivity (Unity ships the real one).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerProxyActivity extends Activity {
}
