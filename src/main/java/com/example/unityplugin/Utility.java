/*
 * Activity subclass whose ShowToast method shows a short fixed toast using the application
 * context.
 */
package com.example.unityplugin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

public class Utility extends Activity {
	public void ShowToast()
	{
		Log.d("SSS", "Utility::ShowToast");
		Toast.makeText(getApplicationContext(), "Hi SSS", Toast.LENGTH_SHORT).show();
		
	}
}
