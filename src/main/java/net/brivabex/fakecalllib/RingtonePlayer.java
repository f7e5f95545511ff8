/*
 * Plays the default ringtone on a loop and stops it again. A new MediaPlayer is built on each
 * start, but it is only prepared and started when the ring stream volume is not zero. Any
 * exception during start is swallowed. stopRingtone stops, releases and clears the player, so a
 * repeated call does nothing more.
 */
package net.brivabex.fakecalllib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class RingtonePlayer {
	Context context;
	MediaPlayer player;
	
	public RingtonePlayer(Context context) {
		this.context = context;
	}
	
	public void startRingtone() {
		try {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			
			player = new MediaPlayer();
			player.setDataSource(context, alert);
            
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            
            if (am.getStreamVolume(AudioManager.STREAM_RING) != 0) {
            	player.setAudioStreamType(AudioManager.STREAM_RING);
            	player.setLooping(true);
                player.prepare();
                player.start();
            }
		} catch (Exception e) {
		}
	}
	
	public void stopRingtone() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
		}
		player = null;
	}
}
