/*
 * GL renderer that draws nothing and only completes start-up: on the first frame after unzipping
 * it ends the start-up state and makes the activity close its progress dialog. The activity passes
 * in keys, focus and stop state through the setters, and destro detaches it from the activity and
 * sound manager.
 */
package jp.elritec.DGunsSPF;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class shdGLRenderer implements GLSurfaceView.Renderer {

	public static int	nn00;		//TapJoy ポイント
	public static int	nn01;		//TapJoy 状態
	public static int	nn02;		//TapJoy 使用ポイント

	public int			focus_f = 0;

	DGunsSPF			m_Activity;
	shdSndMng			m_Snd;
	int					key_data = 0;
	int					stop_f = 0;

	public void setActivity(DGunsSPF activity) {
		m_Activity = activity;
	}

	public void set_key_data(int data) {
		key_data = data;
	}

	public void setSndMng(shdSndMng snd) {
		m_Snd = snd;
	}

	public void ostop() {
		stop_f = 1;
	}

	public void orestart() {
		stop_f = 0;
	}

	public void destro() {
		m_Activity = null;
		m_Snd = null;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		//展開完了後の最初のフレームで起動完了
		if((gInfo.UnZipExec == 0)&&(gInfo.DrawDisable == 1)){
			// Clearing DrawDisable makes this run once; the GL thread reaches the UI only through
			// the activity's handler, hence ProgresEnd.
			gInfo.DrawDisable = 0;
			DGunsSPF.hot_start = 1;
			m_Activity.handler.sendEmptyMessage(HandleMsg.ProgresEnd);
		}
	}
}
