/*
 * Static flags shared by the activity, renderer and billing code. SE_GEN_MAX is read when a
 * shdSndMng is built, so changing it affects only the next sound manager.
 */
package jp.elritec.DGunsSPF;

public class gInfo {

	public static DGunsSPF	m_DGunsSPF;
	public static int		m_DEBUG;

	public static int		UnZipExec;			//zip解凍中 1
	public static int		DrawDisable;		//起動完了まで 1
	public static int		ProgressDispf;		//ProgressDialog表示中 1
	public static int		BillingInit;		//課金初期化 0:未 1:完了 -1:失敗

	public static final int	SE_WORK_MAX = 8;		//SE同時発音数
	public static final int	SE_WORK_MAX_GS2 = 16;	//SE同時発音数(多)
	public static int		SE_GEN_MAX = SE_WORK_MAX;
}
