/*
 * Message codes, each a distinct int from 1 to 24, sent to the activity's handler to ask the UI
 * thread for an action such as an error dialog, a purchase, an ad change, a link or the quit
 * dialog; the renderer sends ProgresEnd this way from the GL thread.
 */
package jp.elritec.DGunsSPF;

public class HandleMsg {

	public static final int	SysError = 1;
	public static final int	SysErrorJava = 2;
	public static final int	ErrorFinishNow = 3;
	public static final int	MarketBuy = 4;
	public static final int	MarketDel = 5;
	public static final int	FinishNow = 6;
	public static final int	UnzipFinish = 7;
	public static final int	ProgresEnd = 8;
	public static final int	DGSPlink = 9;
	public static final int	DGSP2link = 10;
	public static final int	SHADElink = 11;
	public static final int	DGZlink = 12;
	public static final int	AdMobOff = 13;
	public static final int	AdMobOn = 14;
	public static final int	InterstiLoad = 15;
	public static final int	InterstiDisp = 16;
	public static final int	TJ_OpenOffer = 17;
	public static final int	TJ_GetPont = 18;
	public static final int	TJ_UsePont = 19;
	public static final int	SleepSw = 20;
	public static final int	PrivacyPolicy = 21;
	public static final int	SeStting = 22;
	public static final int	Create2 = 23;
	public static final int	EndDialog = 24;
}
