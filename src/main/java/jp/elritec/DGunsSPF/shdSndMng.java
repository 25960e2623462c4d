/*
 * Wraps a SoundPool sized by gInfo.SE_GEN_MAX at construction; window focus pauses or resumes all
 * its streams, and onDestroy releases it.
 */
package jp.elritec.DGunsSPF;

import android.media.AudioManager;
import android.media.SoundPool;

public class shdSndMng {

	SoundPool	m_SoundPool;

	public shdSndMng() {
		m_SoundPool = new SoundPool(gInfo.SE_GEN_MAX, AudioManager.STREAM_MUSIC, 0);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			m_SoundPool.autoResume();
		}
		else{
			m_SoundPool.autoPause();
		}
	}

	public void onDestroy() {
		m_SoundPool.release();
	}
}
