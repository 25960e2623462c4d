/*
 * Keeps sixteen sound status slots; SendMesNv stores value into slot no, which must be 0 to 15.
 */
package jp.elritec.DGunsSPF;

import java.util.Arrays;

public class SndNvIf {

	static int[]		m_Sts = new int[16];		//ネイティブ側と共有するサウンド状態

	public static void StsInit() {
		Arrays.fill(m_Sts, 0);
	}

	public static void SendMesNv(int no, int value) {
		m_Sts[no] = value;
	}
}
