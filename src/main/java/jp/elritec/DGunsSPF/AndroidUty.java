/*
 * Static holders for the activity and for the last activity result passed in; each
 * onActivityResult call overwrites all three result fields, so only the latest result is kept.
 */
package jp.elritec.DGunsSPF;

import android.app.Activity;
import android.content.Intent;

public class AndroidUty {

	static Activity		m_Activity;
	static AndroidUty	m_Instance;

	//課金ヘルパーが受け取らなかった結果 (ゲーム側が読む)
	static int			m_RequestCode;
	static int			m_ResultCode;
	static Intent		m_Data;

	public AndroidUty() {
		m_Instance = this;
	}

	public static void SetActivity(Activity activity) {
		m_Activity = activity;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		m_RequestCode = requestCode;
		m_ResultCode = resultCode;
		m_Data = data;
	}
}
