/*
 * Routes sound requests to named pools of SoundsPlayer built from a name-to-count JSON map. Play
 * goes to one named pool; update, stop and pause are sent to every pool, because the pool holding
 * a UUID is not recorded here. Results go back to SoundsManager: a start adds the UUID to its
 * playing list, while stops and errors become callbacks. Completion and error events from the
 * pools are forwarded the same way.
 */
package com.quadania.android;

import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundsController implements SoundsPlayer.IDelegate{
	public interface IDelegate
	{
		void StartPlaySoundForUUID(String uuid);
		void StopPlaySoundForUUID(String uuid);
		void Error(String message);
	}
	
		
	SoundsManager _currentManager;
	/**
	 * Null until SetSourceAmounts runs, and replaced whole on each call.
	 */
	Map<String, SoundsPlayer> _players;
	
	public SoundsController(SoundsManager manager){
		_currentManager = manager;
	}
	
	public void SetSourceAmounts(JSONObject dict)throws JSONException {
		// For example {"music":1,"sfx":4} gives pool "music" one simultaneous source and "sfx"
		// four; a non-numeric count makes getInt throw.
		_players = new HashMap<String, SoundsPlayer>();

		Iterator<String> iteratorKey = dict.keys();
		
		while (iteratorKey.hasNext()){
			String key = iteratorKey.next();
			_players.put(key, new SoundsPlayer(this, dict.getInt(key), key));
		}
	}
		
	public void PlaySound(String uuid, String fileName, 
					 String playerName, SoundsInfo info){
	
		SoundsPlayer curPlayer = _players.get(playerName);
		 
		if (curPlayer != null){
			try{
				MediaPlayer curSource = curPlayer.StartPlayer(uuid, fileName, info);
				// Null means the pool is already at its source limit.
				if (curSource!= null)  // source created - apply info and notify delegate
				{
					// Sets the volume on every pool's player for this UUID, including the one just
					// created, before the start is reported.
					ApplyInfo(uuid, info);
					_currentManager.StartPlaySoundForUUID(uuid);
				}else{   // no free source - report error to delegate
					_currentManager.StopPlaySoundForUUID(uuid);
					_currentManager.Error(String.format("requestUID [%s] is busy", uuid));
				}
			} catch (IOException e) {				
				// Also reached when the asset could not be copied or opened.
				_currentManager.StopPlaySoundForUUID(uuid);
				_currentManager.Error(String.format("can't create source for uid [%s], exception : %s", uuid, e.toString()));
			}
		}else{
			_currentManager.StopPlaySoundForUUID(uuid);
			_currentManager.Error("player not initialize");
		}			
	}
	
	public void ApplyInfo(String uuid, SoundsInfo info)
	{
		if (_players==null)
			return;
		
		// Each pool ignores UUIDs it does not hold.
		for (String playerName : _players.keySet())
		{
			SoundsPlayer player = _players.get(playerName);
			player.ApplyPlayer(uuid, info);	
		}
	}
	
	public void StopSoundWithUUID(String uuid)
	{
		for (String playerName : _players.keySet())
		{
			SoundsPlayer player = _players.get(playerName);
			player.StopPlayer(uuid);			
		}		
	}
	
	public void PauseSoundWithUUID(String uuid, boolean pause)
	{
		for (String playerName : _players.keySet())
		{
			SoundsPlayer player = _players.get(playerName);
			player.PausePlayer(uuid, pause);			
		}
	}
	
	//implements SoundsPlayer delegate
	@Override
	public void PlayerComplete(String eventInfo) {
				
		// The UUID of a finished player, which is then removed from the playing list and reported
		// as stopped.
		if (eventInfo != null)
			_currentManager.StopPlaySoundForUUID(eventInfo);		
	}
	
	@Override
	public void PlayerDidHasError(String eventInfo) {
		_currentManager.Error(eventInfo);
	}
	
	
	SoundsPlayer PlayerForName(String name){
		return _players.get(name);		
	}
	
}
