/*
 * Hosts the Unity player and publishes itself through a static so that static helpers elsewhere
 * can reach it. On creation it records the instance and hands the application context to
 * FileManager before super.onCreate. Pause and resume are forwarded to SoundsManager, and activity
 * results are routed to listeners registered by request code.
 */
package com.quadania.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public  class PlayerActivity extends UnityPlayerActivity{
	/**
	 * Set only in onCreate and null before it, so GetInstance and UnityCallback need the activity
	 * to have been created first.
	 */
	static PlayerActivity _instance;
	public static PlayerActivity GetInstance(){
		return _instance;
	}
	
	public interface IChildActivity{
		void OnActivityResult(Intent result);
	}
	
	/**
	 * Keyed by the decimal string of the request code (7 becomes "7"). Registering the same code
	 * again replaces the listener, and entries stay after a result is delivered.
	 */
	static Map<String, IChildActivity> _childsActivity = new HashMap<String, IChildActivity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		_instance = this;
		// Gives FileManager the application context, not the activity, for later asset access.
		FileManager.GetInstance().InitContext(this.getApplicationContext());
		super.onCreate(savedInstanceState);		
	}
	
	@Override
    protected void onPause() {        
        super.onPause();
        // Pauses every UUID in the playing list. onResume restarts them the same way.
        SoundsManager.GetInstance().ApplicationOnPause();
    }
    
	@Override
    protected void onResume() {        
        super.onResume();
        SoundsManager.GetInstance().ApplicationOnResume();
    }
	
	@Override
	public void  onDestroy(){
		super.onDestroy();	
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only RESULT_OK results are forwarded, and only for a request code with a registered
        // listener.
        if (resultCode == Activity.RESULT_OK) {  
        	IChildActivity listener = _childsActivity.get(Integer.toString(requestCode));
        	if (listener != null)
        		listener.OnActivityResult(data);
        }
    }
    
    public static void UnityCallback(Runnable action){
    	// Needs _instance to be set, and the action runs later on the UI thread.
    	_instance.runOnUiThread(action);
    }
    
    public void StartChildActivity(IChildActivity listener, int requestCode, Intent originalIntent){
    	// A copy is started, so later changes by the caller to its intent do not affect the
    	// launched activity.
    	Intent newIntent = new Intent(originalIntent);   
    	_childsActivity.put(Integer.toString(requestCode), listener);
    	startActivityForResult(newIntent, requestCode); 
    }
    
    
}
