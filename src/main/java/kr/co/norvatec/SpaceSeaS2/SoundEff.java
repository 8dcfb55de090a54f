/*
 * Loads nine raw clips into one static SoundPool and plays them by index 0 to 8 at the current
 * music-stream volume. A clip can play once or loop; loops are stopped through their stored stream
 * ids. The pool is shared by all instances until release() clears it.
 */
package kr.co.norvatec.SpaceSeaS2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEff {
	private final Context m_Context;
	/**
	 * The field is static, so a second instance reuses the existing pool but still loads all nine
	 * clips into it again.
	 */
	private static SoundPool m_Sound_Pool;
	private final int MAX_SOUND_POOL = 9;
	private int[] m_Sound_Pool_ID = new int[MAX_SOUND_POOL];
	private int[] m_Stream_ID = new int[MAX_SOUND_POOL];
	private AudioManager m_AudioManager;

	public SoundEff(Context context) {
		m_Context = context;
		loadSoundPool();
	}

	/**
	 * Call this after the last play; constructing a new SoundEff afterwards creates a fresh pool.
	 */
	public void release() {
		m_Sound_Pool.release();
		m_Sound_Pool = null;
	}

	private void loadSoundPool() {
		if (m_Sound_Pool == null) {
			m_Sound_Pool = new SoundPool(MAX_SOUND_POOL, AudioManager.STREAM_MUSIC, 0);
		}
		
		// Array index = clip number minus one, so cover_sound_05 is played with index 4.
		m_Sound_Pool_ID[0] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_01, 1);
		m_Sound_Pool_ID[1] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_02, 1);
		m_Sound_Pool_ID[2] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_03, 1);
		m_Sound_Pool_ID[3] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_04, 1);
		m_Sound_Pool_ID[4] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_05, 1);
		m_Sound_Pool_ID[5] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_06, 1);
		m_Sound_Pool_ID[6] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_07, 1);
		m_Sound_Pool_ID[7] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_08, 1);
		m_Sound_Pool_ID[8] = m_Sound_Pool.load(m_Context, R.raw.cover_sound_09, 1);
	}

	public void playSound(int sp_ID) {
		if (m_AudioManager == null) {
			m_AudioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
		}
		// The music-stream volume is read on every call and used for both the left and right
		// channels.
		int v = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		m_Sound_Pool.play(m_Sound_Pool_ID[sp_ID], v, v, 0, 0, 1);
	}
	
	public void playSoundL(int sp_ID) {
		if (m_AudioManager == null) {
			m_AudioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
		}
		int v = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A loop value of -1 repeats the clip until stopped. The returned stream id is kept per
		// index, so starting the same index again replaces the id stopSoundL will stop.
		m_Stream_ID[sp_ID] = m_Sound_Pool.play(m_Sound_Pool_ID[sp_ID], v, v, 0, -1, 1);
	}
	
	public void stopSoundL(int sp_ID) {		
		// Only the most recent loop started for this index is stopped; an index outside 0..8
		// throws ArrayIndexOutOfBoundsException.
		m_Sound_Pool.stop(m_Stream_ID[sp_ID]);
	}

}
