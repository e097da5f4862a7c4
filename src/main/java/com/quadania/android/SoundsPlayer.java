/*
 * Manages one named pool of MediaPlayers keyed by UUID, capped at _maxSources. StartPlayer resumes
 * a UUID it already holds, or builds a player from the cached asset descriptor, prepares it
 * asynchronously and starts it once prepared. On completion the player is released, removed and
 * reported to the controller. Stop releases and removes a player, while volume and pause changes
 * affect only UUIDs already in the map.
 */
package com.quadania.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundsPlayer{
	public interface IDelegate{
		void PlayerComplete(String eventInfo);
		void PlayerDidHasError(String eventInfo);
	}
		
	static  String TAG = "SoundsPlayer";
		
	Map<String, MediaPlayer> _mediaPlayers;
	SoundsController _delegate;
	int _maxSources ;
	String _namePlayer;	
	
	public  SoundsPlayer(SoundsController delegate, int maxSources, String name){
		_mediaPlayers = new HashMap<String, MediaPlayer>();
		_delegate = delegate;
		_maxSources = maxSources;
		_namePlayer = name;		
	}	
	
	public MediaPlayer StartPlayer(String uuid, String fileName, SoundsInfo info) throws IOException{
		MediaPlayer result = null;
		
		// The limit is checked before the lookup, so with max 2 and 2 entries even an existing
		// UUID gets null.
		if (_mediaPlayers.size() >= _maxSources) // check max Source reached 
			return result;
		
		if (_mediaPlayers.containsKey(uuid)){ // already exist player play sound with uuid 
			result = _mediaPlayers.get(uuid);
			if (!result.isPlaying())
				result.start();			
		}else{ // not exist player play sound to uuid - create new
			result = new MediaPlayer();
			AssetFileDescriptor desc = FileManager.GetInstance().GetFileDescriptor(fileName);
			// A null descriptor becomes an IOException, which PlaySound reports as an error.
			if (desc == null) // the asset could not be copied or opened
				throw new IOException("can't open " + fileName);
			result.setDataSource(desc.getFileDescriptor(),
								      desc.getStartOffset(),
							          desc.getLength());
	        // Closed once setDataSource has taken the descriptor.
	        desc.close();
	        result.setVolume(info.volume, info.volume);
	     
	        result.setLooping(info.looped);
	        result.setOnPreparedListener(OnPrepared());
	        result.setOnCompletionListener(OnCompletion());
	        // Inserted before prepareAsync so that the prepared listener finds it in the map; a
	        // stop before preparation ends removes it, and then it never starts.
	        _mediaPlayers.put(uuid, result);
	        result.prepareAsync();
		}
		
		return result;
	}
	
	public void ApplyPlayer(String uuid, SoundsInfo info)
	{
		if (_mediaPlayers.containsKey(uuid)){
			MediaPlayer mp = _mediaPlayers.get(uuid);
			mp.setVolume(info.volume, info.volume);
		}
	}
	
	public void StopPlayer(String uuid){
		if (_mediaPlayers.containsKey(uuid)){
			MediaPlayer mp = _mediaPlayers.get(uuid);
			// Reset only while playing; release always runs.
			if (mp.isPlaying())
				mp.reset();
			mp.release();
			
			_mediaPlayers.remove(uuid);
		}		
	}
	
	public void PausePlayer(String uuid, boolean pause){
		if (_mediaPlayers.containsKey(uuid)){
			MediaPlayer mp = _mediaPlayers.get(uuid);
			if (pause)
				mp.pause();
			else 
				mp.start();
		}
	}
	
	private OnPreparedListener OnPrepared() {
        return new OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
            	if (_mediaPlayers.containsValue(mp))
            		mp.start();
            }
        };
    }
	
	private OnCompletionListener OnCompletion(){
		return new OnCompletionListener (){
			public void onCompletion(MediaPlayer mp) {				
				String key = UUIDForPlayer(mp);
				// Null when the player was already stopped and removed.
				if (key != null){
					_delegate.PlayerComplete(key);
					mp.release();
					_mediaPlayers.remove(key);
				}
			}
		};
	}
	
	private String UUIDForPlayer(MediaPlayer player)
	{
		// A linear search comparing identity, since the map is keyed by UUID and not by player.
		if (_mediaPlayers.containsValue(player))
			for (String key : _mediaPlayers.keySet())
				if (_mediaPlayers.get(key) == player)
					return key;
		return null;
	}
	
}
