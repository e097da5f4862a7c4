/*
 * Turns a command name and its JSON info into an ICommon object. Create builds fresh instances,
 * looks up the name and lets the object parse its info through ApplyInfo; the caller then runs
 * ApplyCommand with the controller and UUID. The names "play", "update", "stop" and "pause" map to
 * controller calls, while "listener" is accepted and has no effect.
 */
package com.quadania.android;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsManagerCommand {
	static String TAG = "SoundsManagerCommand";
	
	public interface ICommon{
		void ApplyInfo(JSONObject info)throws JSONException ;	
		void ApplyCommand(SoundsController controller, String uuid);
	}
	
	public static ICommon Create(String curCommand, JSONObject info) throws JSONException{
		// Built anew on every call, so each command gets its own objects and parsed state is never
		// shared between commands.
		Map<String, ICommon> commandByName = new HashMap<String, ICommon>(){
			{				
				put("play", PlaySound());
				put("update", UpdateSound());				
				put("stop", StopSound());				
				put("pause", PauseSound());				
				put("listener", ListenerSound());
			}			
		};
		ICommon command = commandByName.get(curCommand);
		// JSON errors propagate from here, for example a play missing "fileName".
		if (command != null)
			command.ApplyInfo(info);
		return command;		
	}
	
	
	private static ICommon PlaySound() {
		return new ICommon(){
        	String _fileName;
        	String _playerName;
        	SoundsInfo _info;
        	
			@Override
			public void ApplyInfo(JSONObject info) throws JSONException {				
				// Play needs "fileName", "playerName", "volume" and "loop".
				_fileName = info.getString("fileName");  // get fileName
				_playerName = info.getString("playerName"); // get playerName
				_info = new SoundsInfo(info); // soundInfo				
			}		
		
			@Override
			public void ApplyCommand(SoundsController controller, String uuid) {
				controller.PlaySound(uuid, _fileName, 
						 _playerName, _info);			
			}
        };   	
	}
	
	private static ICommon UpdateSound() {
		return new ICommon(){
        	SoundsInfo _info;
        	
			@Override
			public void ApplyInfo(JSONObject info) throws JSONException {				
				_info = new SoundsInfo(info); // soundInfo				
			}		
		
			@Override
			public void ApplyCommand(SoundsController controller, String uuid) {
				// Only the volume reaches the players, yet SoundsInfo still requires both "volume"
				// and "loop".
				controller.ApplyInfo(uuid, _info);						 
			}
        };   	
	}
	
	private static ICommon StopSound() {
		return new ICommon(){
        	@Override
			public void ApplyInfo(JSONObject info)throws JSONException {												
			}		
		
			@Override
			public void ApplyCommand(SoundsController controller, String uuid) {
				controller.StopSoundWithUUID(uuid);
			}
        };   	
	}
	
	
	private static ICommon PauseSound() {
		// A one-element array lets the anonymous class write the flag. getBoolean throws when
		// "pause" is missing, so a returned command always has it set.
		final boolean[] _pause= {false};
		
		return new ICommon(){        	
        	
			@Override
			public void ApplyInfo(JSONObject info) throws JSONException {				
				_pause[0] = info.getBoolean("pause");
			}		
		
			@Override
			public void ApplyCommand(SoundsController controller, String uuid) {
				controller.PauseSoundWithUUID(uuid, _pause[0]);						
			}
        };   	
	}
	
	private static ICommon ListenerSound() {
		return new ICommon(){    	
			@Override
			public void ApplyInfo(JSONObject info) throws JSONException {												
			}		
		
			@Override
			public void ApplyCommand(SoundsController controller, String uuid) {
				
			}
        };   		
	}
}
