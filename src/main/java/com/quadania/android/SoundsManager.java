/*
 * Singleton entry point for static calls from Unity. InitOptions stops current sounds and rebuilds
 * the pools, ProcessCommands parses {uuid: {command: info}} and applies each command to the
 * controller, and RegisterCallback installs a listener on the UI thread. The controller reports
 * back through the delegate methods, which keep the list of playing UUIDs and send stop and error
 * events to the callback as JSON strings.
 */
package com.quadania.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsManager implements SoundsController.IDelegate{
	static  String TAG = "SoundsManager";
	//singleton
	static SoundsManager _instance = new SoundsManager();
	
	SoundsController _controller;
	/**
	 * A UUID is added on each successful start, so replaying an existing UUID adds it twice, and
	 * each stop removes one occurrence.
	 */
	List<String> _playingUUIDs = new ArrayList<String>();
	
	public interface ICallback{
		void OnCallback(String message);
	}
	
	ICallback _callback = null;
	
	protected SoundsManager(){
		_controller = new SoundsController(this);
	}
	
	public static SoundsManager GetInstance()
	{
		return _instance;	
	}
	
	public void SetOptions(JSONObject dict)throws JSONException {
		// get srcAmounts options
		JSONObject srcAmounts = dict.getJSONObject("srcAmounts");
		_controller.SetSourceAmounts(srcAmounts);
	}
	
	public void SetCallback(ICallback callback)
	{
		_callback = callback; 
	}
	
	/**
	 * Input like {"a1":{"play":{...},"pause":{"pause":true}}} runs every command listed for each
	 * UUID.
	 */
	public JSONObject PerformCommands(JSONObject dict) throws JSONException
	{
		//scroll dictionary
		Iterator<String> iteratorUUID = dict.keys();
		while (iteratorUUID.hasNext()){
			final String curUUID = iteratorUUID.next();
			final JSONObject commands = dict.getJSONObject(curUUID);
			
			//scroll commands for each UUID
			Iterator<String> iteratorCommands = commands.keys();
			while (iteratorCommands.hasNext()){
				String curCommand = iteratorCommands.next();
				JSONObject info = commands.getJSONObject(curCommand);	
				// Unknown command names give null and are skipped. A non-object value or bad info
				// throws, leaving the remaining commands unrun while earlier ones stay applied.
				SoundsManagerCommand.ICommon commandObject = SoundsManagerCommand.Create(curCommand, info);
				if (commandObject != null)
					commandObject.ApplyCommand(_controller, curUUID);				
			}			
		}
		
		// Reports the UUIDs playing after the commands; ProcessCommands ignores this value.
		return new JSONObject(new HashMap<String, List<String>>(){
			{put("playing", _playingUUIDs);}
		});
	}
	
	public void InvokeCallback(JSONObject dict)
	{
		// With no callback registered, stop and error events are dropped.
		if (_callback != null) // if callback exist call them
			_callback.OnCallback(dict.toString());
	}
	
	public void StopCurrentSounds()
	{
		// StopSoundWithUUID releases players without calling StopPlaySoundForUUID, so the list
		// does not change during this loop and its entries remain.
		for (String uuid : _playingUUIDs)
			_controller.StopSoundWithUUID(uuid);			
	}
	
	public void ApplicationOnPause()
	{
		for (String uuid : _playingUUIDs)
			_controller.PauseSoundWithUUID(uuid, true);			
	}
	
	public void ApplicationOnResume()
	{
		for (String uuid : _playingUUIDs)
			_controller.PauseSoundWithUUID(uuid, false);			
	}
	
	//implement SoundsController Delegate
	@Override
	public void StartPlaySoundForUUID(String requestUUID) {
		_playingUUIDs.add(requestUUID);	
	}	
	 
	@Override
	public void StopPlaySoundForUUID(String requestUUID) {
		_playingUUIDs.remove(requestUUID);
		// Sends, for example, {"stop":"a1"}.
		InvokeCallback(new JSONObject(new HashMap<String, String>(){
			{ put("stop", requestUUID);}
		}));
	}
	
	@Override
	public void Error(String message)
	{
		InvokeCallback(new JSONObject(new HashMap<String, String>(){
			{ put("error", message);}
		}));
	}
	
	
	public static void InitOptions(String options)
	{	 
		// Stopped before the pools are replaced, while their players can still be found.
		_instance.StopCurrentSounds();
		// If "srcAmounts" is missing the old pools stay, but their sounds were already stopped
		// above.
		try{
			_instance.SetOptions(new JSONObject(options));
		}catch (JSONException e) {         
            Log.d(TAG, e.toString());
        }
	}
	
	public static void RegisterCallback(ICallback callback)
	{	
		// The callback is set on the UI thread, so it takes effect after this call returns.
		PlayerActivity.UnityCallback(new Runnable()
		{
			@Override
			public void run() {				
				_instance.SetCallback(callback);				
			}
		});
	}
	
	public static void ProcessCommands(String commandsJSON)
	{
	    try{
            JSONObject jsonObject = new JSONObject(commandsJSON);
            _instance.PerformCommands(jsonObject);
        }catch (JSONException e) {         
            // Logs the raw input both for a parse failure and for a failing command.
            Log.d(TAG, commandsJSON);
        }
	}		
}
