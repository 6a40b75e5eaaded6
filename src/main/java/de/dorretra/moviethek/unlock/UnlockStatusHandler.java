/*
 * Handler that receives messages and stores the arg1 value of those with what 3 as an integer in
 * the private "unlock_status" preferences. Every other message goes to the default Handler
 * handling.
 */
package de.dorretra.moviethek.unlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UnlockStatusHandler  extends Handler {

    public Context context = null;
    
	public UnlockStatusHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public void handleMessage(Message msg){
		switch(msg.what){
		
		case(3):
			// write unlock status of app to shared prefs
			
			SharedPreferences prefs = context.getSharedPreferences("unlock_status", context.MODE_PRIVATE);	
		    SharedPreferences.Editor editor = prefs.edit();
		   	// arg1 is stored unchanged under "unlock_status_value", replacing any earlier value.
		   	editor.putInt("unlock_status_value", msg.arg1);
	      	// commit writes synchronously before the log line runs.
	      	editor.commit();
	      	Log.v("MOVIETHEK_UNLCKR", "Moviethek Received an answer from service.");
	      	break;
				
			default:
				super.handleMessage(msg);
				break;
		}
		
	}
	
}
