/*
 * Receives Android messages and passes those with what 7, carrying a path in obj, to
 * DownManager.callHandler. The manager is held only through a WeakReference, so this handler does
 * not keep it alive.
 */
package com.qualatec.twmeeting.room;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DownHandler extends Handler {
    WeakReference mManager; 
    DownHandler(DownManager aDownManager) { 
        mManager = new WeakReference(aDownManager); 
    }
   
    public void handleMessage(Message msg) {        
    	// If the manager has already been collected, get() returns null and the exception it
    	// causes is caught and printed below.
    	DownManager manager = (DownManager)mManager.get(); 
    	try {
			switch(msg.what){
	    	case 7:
				manager.callHandler(msg.obj.toString());
				break;
	    	default:
	    		break;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
