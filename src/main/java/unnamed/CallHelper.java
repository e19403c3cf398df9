/*
 * Places a phone call through a single lazily created shared instance, or asks for the permissions
 * it needs when they have not both been granted.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;

public class CallHelper {
	private static CallHelper instance;
	public static CallHelper getInstance() {
		if (instance==null) instance=new CallHelper();
		return instance;
	}
	/**
	 * Dials only when both permissions are already granted; otherwise it just issues the
	 * permission request, and the call is not retried by this method once the user answers.
	 */
	public void callPhone(Context context,String phoneNumber){
		if (ActivityCompat.checkSelfPermission(context,android.Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){//make call intent
			Intent call=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phoneNumber));
			call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(call);
		}else {//request permission
			// Casting to Activity throws ClassCastException when a non-Activity context is passed;
			// 102 is the request code handed back to the Activity's permission result callback.
			ActivityCompat.requestPermissions((Activity) context,
					new String[]{android.Manifest.permission.READ_PHONE_STATE,
							android.Manifest.permission.CALL_PHONE},
					102);
		}
	}
}
