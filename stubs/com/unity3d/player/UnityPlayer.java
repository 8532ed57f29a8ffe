// Stand-in for Unity's UnityPlayer (Unity ships the real one).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/**
	 * Nothing in this stub assigns it, so tests set it themselves; Unity's player sets it itself.
	 */
	public static Activity currentActivity;
}
