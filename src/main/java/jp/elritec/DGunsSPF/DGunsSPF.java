/*
 * Hosts the game's OpenGL view and wires it to the Android lifecycle, ads, the Tapjoy currency
 * service, Google Play in-app billing and the native library "app_lib". Startup runs in two
 * stages: onCreate builds the view and the ad and Tapjoy objects, then create2 runs once
 * write-storage permission is held, either directly or through a Handler message. On a cold start
 * create2 also starts AsyncAppTask, which unpacks an asset zip in the background and reports back
 * through the same Handler. Code elsewhere drives the activity by posting HandleMsg codes to
 * handler, and reads results through shared static fields in gInfo, gItemId and shdGLRenderer.
 */
package jp.elritec.DGunsSPF;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mobbanana.host.MobAssist;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.elritec.DGunsSPF.util.IabHelper;
import jp.elritec.DGunsSPF.util.IabResult;
import jp.elritec.DGunsSPF.util.Inventory;
import jp.elritec.DGunsSPF.util.Purchase;

/**
 * Implements the Tapjoy balance listener so that Tapjoy.getCurrencyBalance(this) delivers its
 * result straight to onGetCurrencyBalanceResponse or onGetCurrencyBalanceResponseFailure on this
 * activity.
 */
public class DGunsSPF extends Activity implements TJGetCurrencyBalanceListener {

	/**
	 * score_val1 acts as a switch for the SleepSw and SeStting messages: zero selects the first
	 * branch of each, and any other value selects the second.
	 */
	public int				score_val1 = 0;
	public int				score_val2 = 0;

	public static String	dir_path;
	public static String	sdcard_path;
	public static String	sdsave_path;

	public static int		app_ver_code;
	public static String 	app_ver_name;

	/**
	 * Set to 1 in init1 only when the screen layout size is XLARGE; otherwise it keeps its default
	 * of 0. It is then passed to nv00.
	 */
	public static int			dev_tab;

	/**
	 * Holds whichever alert dialog is showing now. Every button and cancel callback dismisses it
	 * and sets it back to null.
	 */
	private AlertDialog m_dlg;

	ProgressDialog progressDialog;

	shdGLSurfaceView	m_View;
	shdGLRenderer		m_Renderer;
	shdSndMng			m_Snd = null;

	/**
	 * Static, so it survives re-creation of the activity within one process. While it is 0, the
	 * cold-start work runs: init1 device setup, path setup in init2, and the unzip task in
	 * create2. app_finish and a permission denial reset it to 0.
	 */
	public static int	hot_start;

	/**
	 * focus_f records window focus and pause_f records the paused state. Sound resumes only when
	 * the window has focus and the activity is not paused, so onResume and onWindowFocusChanged
	 * each check the other flag.
	 */
	private int focus_f = 0;
	private int pause_f = 0;
	private int lvlchk_f = 1;

	/**
	 * Becomes 1 after the first successful banner load. AdMobOn makes the banner visible only
	 * after that, so an empty ad view is never shown.
	 */
	private int m_admobInitialLoadOk = 0;
	static AdView m_AdView;					//admobbanner
	static InterstitialAd m_interstitial;

	//TapJoy
	private int		tapjoy_initf = 0;

	RelativeLayout mainLayout = null;

	boolean 	ad_initf = false;			//admob status

	/**
	 * Bitmask of the special keys held down now: MENU is 1, CAMERA is 2, BACK is 4. It is sent
	 * whole to the renderer on every change.
	 */
	private int	keyD = 0;


	/**
	 * A 32-bit unsigned device value stored in a long. It is computed once in init1 on a cold
	 * start and read back through vn09.
	 */
	public static long		sn_val;

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
	 * carrying this code.
	 */
	static final int REQUEST_WRITE_PERMISSION = 12401;

	String displayText = "";
	int consumeItemID = 0;

	static {
		// The native library must be loaded before any nv0x native method is called. Debug level 0
		// also makes init_billing turn off billing debug logging.
		System.loadLibrary("app_lib");
		gInfo.m_DEBUG = 0;
		hot_start = 0;
	}

	/**
	 * Created in a field initializer of the activity, so messages run on the UI thread. Background
	 * work such as AsyncAppTask.onPostExecute and the permission callback posts HandleMsg codes
	 * here instead of touching views directly.
	 */
	public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
        	if(msg.what == HandleMsg.SysError){
    			// Overwrites the unpack stamp before the error dialog appears, so the next cold
    			// start sees a mismatch and unpacks the assets again.
    			bin_tm_clr();
    			m_View.onPause();
    			m_AdView.pause();
				AlertDialog.Builder builder = new AlertDialog.Builder(DGunsSPF.this);
				builder.setTitle("sys error");
				builder.setMessage(nv08(0));
				// Both the EXIT button and a cancel route through FinishNow, so the error dialog
				// always ends the app through app_finish.
				builder.setPositiveButton("EXIT", new OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		    			m_dlg.dismiss();
		    			m_dlg = null;
		    			handler.sendEmptyMessage(HandleMsg.FinishNow);
		            }
		        });
		        builder.setOnCancelListener(new OnCancelListener() {
		            public void onCancel(DialogInterface dialog) {
		    			m_dlg.dismiss();
		    			m_dlg = null;
		    			handler.sendEmptyMessage(HandleMsg.FinishNow);
		            }
		        });
		        m_dlg = builder.show();
        	}
        	else if(msg.what == HandleMsg.SysErrorJava){
    			bin_tm_clr();
    			m_View.onPause();
    			m_AdView.pause();
				AlertDialog.Builder builder = new AlertDialog.Builder(DGunsSPF.this);
				builder.setTitle("sys error");
				builder.setMessage(java_err_string);
				builder.setPositiveButton("EXIT", new OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		    			m_dlg.dismiss();
		    			m_dlg = null;
		    			handler.sendEmptyMessage(HandleMsg.FinishNow);
		            }
		        });
		        builder.setOnCancelListener(new OnCancelListener() {
		            public void onCancel(DialogInterface dialog) {
		    			m_dlg.dismiss();
		    			m_dlg = null;
		    			handler.sendEmptyMessage(HandleMsg.FinishNow);
		            }
		        });
		        m_dlg = builder.show();
        	}
        	else if(msg.what == HandleMsg.ErrorFinishNow){
    			bin_tm_clr();
	            app_finish();
        	}
        	else if(msg.what == HandleMsg.MarketBuy){
	            BuyReqest();
        	}
        	else if(msg.what == HandleMsg.MarketDel){
            	ConsumeMission();
        	}
        	else if(msg.what == HandleMsg.FinishNow){
	            app_finish();
        	}
        	else if(msg.what == HandleMsg.UnzipFinish){
        		UnzipFinish();
          	}
          	else if(msg.what == HandleMsg.ProgresEnd){
                if(gInfo.ProgressDispf != 0){
                    gInfo.ProgressDispf = 0;
                   	progressDialog.dismiss();
                }
        	}
        	else if(msg.what == HandleMsg.DGSPlink){
        		open_market(nv07(3));
        	}
        	else if(msg.what == HandleMsg.DGSP2link){
        		open_market(nv07(4));
        	}
        	else if(msg.what == HandleMsg.SHADElink){
            		open_market(nv08(2));
        	}
        	else if(msg.what == HandleMsg.DGZlink){
        		open_market(nv07(12));
        	}
        	else if(msg.what == HandleMsg.AdMobOff){
        		ad_delete();
        		m_AdView.setVisibility(View.GONE);
        	}
        	else if(msg.what == HandleMsg.AdMobOn){
        		// The banner is made visible only once a first ad has loaded, though ad_initf is
        		// set either way.
        		if(m_admobInitialLoadOk == 1){
    	    		m_AdView.setVisibility(View.VISIBLE);
        		}
        		ad_init();
        	}
        	else if(msg.what == HandleMsg.InterstiLoad){
        	}
        	else if(msg.what == HandleMsg.InterstiDisp){
        		// Acts only when the interstitial reports a loaded ad.
        		if(m_interstitial.isLoaded()){
                	MobAssist.showOtherInsert();
        		}
        	}
        	else if(msg.what == HandleMsg.TJ_OpenOffer){
        		tapjoyOpenOffer();
        	}
        	else if(msg.what == HandleMsg.TJ_GetPont){
        		tapjoyGetPont();
        	}
        	else if(msg.what == HandleMsg.TJ_UsePont){
        		// The number of points to spend is read from the renderer's static nn02 at the
        		// moment the message is handled.
        		tapjoyUsePont(shdGLRenderer.nn02);
        	}
        	else if(msg.what == HandleMsg.SleepSw){
        		// Keeps the screen on while score_val1 is nonzero and lets it sleep when it is
        		// zero.
        		if(score_val1 == 0){
        			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        		}
        		else{
        			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        		}

        	}
        	else if(msg.what == HandleMsg.PrivacyPolicy){
	            Uri uri = Uri.parse("https://www.studio.example/privacypolicy/");
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
        	}
        	else if(msg.what == HandleMsg.SeStting){
        		// Picks the sound-effect limit: SE_WORK_MAX when score_val1 is 0, otherwise
        		// SE_WORK_MAX_GS2.
        		if(score_val1 == 0){
        			gInfo.SE_GEN_MAX = gInfo.SE_WORK_MAX;
        		}
        		else{
        			gInfo.SE_GEN_MAX = gInfo.SE_WORK_MAX_GS2;
        		}
        	}
        	else if(msg.what == HandleMsg.Create2){
        		create2();
        	}
        	else if(msg.what == HandleMsg.EndDialog){
                    // Pauses rendering and ads while the quit dialog is up. Yes goes through
                    // FinishNow; No or cancel resumes both.
                    m_View.onPause();
                    m_AdView.pause();
                    AlertDialog.Builder builder = new AlertDialog.Builder(DGunsSPF.this);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle(getString(R.string.quit_dlg_ttl)  );
                    builder.setMessage(getString(R.string.quit_dlg_msg));
                    builder.setPositiveButton(getString(R.string.quit_dlg_y), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            m_dlg.dismiss();
                            m_dlg = null;
                            handler.sendEmptyMessage(HandleMsg.FinishNow);
                        }
                    });
                    // No and cancel must resume both the GL view and the banner, because the
                    // dialog paused both before it appeared.
                    builder.setNegativeButton(getString(R.string.quit_dlg_n), new OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                	    m_dlg.dismiss();
                	    m_dlg = null;
                	    m_View.onResume();
                	    m_AdView.resume();
                	 }
                 });
                 builder.setOnCancelListener(new OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                	    m_dlg.dismiss();
                	    m_dlg = null;
                	    m_View.onResume();
                	    m_AdView.resume();
                	 }
                 });
                 m_dlg = builder.show();
        	}
        }
    };

	 //---------------------------------------------------------------------------------------
	 // OpenGL|ES 処理用
	 //---------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Registered first, because init_billing and AsyncAppTask.onPostExecute post messages
		// through gInfo.m_DGunsSPF.handler.
		gInfo.m_DGunsSPF = this;

		mIsAddMsn1 = false;
		mIsAddMsn2 = false;
		mIsAddMsn2  = false;

		ad_initf = false;

		// UnZipExec stays 1 until UnzipFinish clears it, which tells shared code that assets are
		// still being unpacked. DrawDisable is set on every create.
		if(hot_start == 0){
			gInfo.UnZipExec = 1;     //zip解凍フラグ
		}
		gInfo.DrawDisable = 1;


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setNavigationbarHide(this, true);

		setTitle(nv07(9));

		// Runs before the GL view exists. On a cold start it computes the device values and passes
		// them to nv00.
		init1();

		//OpenGLの初期化
		AndroidUty.SetActivity(this);
		new AndroidUty();
		// The renderer comes from the surface view, and both need this activity set before the
		// layout is attached.
		m_View = new shdGLSurfaceView(this);
		m_Renderer = m_View.mRenderer;
		m_Renderer.setActivity(this);

		//AdMob Setup
		mainLayout = new RelativeLayout(this);

		mainLayout.addView(m_View);
		setContentView(mainLayout);

		//Initialize the Google Mobile Ads SDK
		MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

		m_AdView  = new AdView(this);
		m_AdView.setAdUnitId(nv07(0));
		m_AdView.setAdSize(AdSize.BANNER);


		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mainLayout.addView(m_AdView,params);

		setContentView(mainLayout);
		m_AdView.requestLayout();
    	// The banner starts hidden, and its load state is reset until the listener below reports a
    	// load.
    	m_AdView.setVisibility(View.GONE);
    	m_admobInitialLoadOk = 0;

    	// The listener removes itself after the first load, so m_admobInitialLoadOk changes only
    	// once per create.
    	m_AdView.setAdListener(new AdListener(){
    		@Override
    		public void onAdLoaded(){
    			m_admobInitialLoadOk = 1;
    			m_AdView .setAdListener(null);
    		}
    	});

	    new AdRequest.Builder().build();


		//TapJoy setup
		{
		    Hashtable<String, String> connectFlags = new Hashtable<String, String>();
		    connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

		    tapjoy_initf = 0;
			// Connection is asynchronous. tapjoy_initf becomes 1 only on success, and onStart and
			// onStop forward lifecycle calls to Tapjoy only then.
			Tapjoy.connect(this, nv07(1), connectFlags, new TJConnectListener() {
				@Override
				public void onConnectSuccess() {
					tapjoy_onConnectSuccess();
					tapjoy_initf = 1;
				}
				@Override
				public void onConnectFailure() {
					tapjoy_onConnectFail();
				}

			});
		}

		// The second startup stage, create2, is gated on this permission.
		checkPermission_WRITE_EXTERNAL_STORAGE();
	}

	private void checkPermission_WRITE_EXTERNAL_STORAGE(){
		// If the permission is already granted, create2 runs at once. Otherwise it waits for
		// onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED
		){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
		} else {
			// User has previously accepted this permission
			create2();
		}

	}

	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_PERMISSION: {
				// A grant posts Create2 instead of calling it directly, so create2 always runs on
				// the handler's thread. An empty result array counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					handler.sendEmptyMessage(HandleMsg.Create2);
				}
				else{
					//権限を出さないてとが来た場合,直接終了
					hot_start = 0;
					// Denial leaves without calling nv03, unlike app_finish.
					finish();
				}

				return;
			}

			default:{
				break;
			}
		}
	}


	/**
	 * Second startup stage: sound and paths, billing, the interstitial, then the unzip task on a
	 * cold start. init2 must come first because the unzip task uses sdsave_path.
	 */
	private void create2(){
		init2();

		init_billing();

		 m_interstitial = new InterstitialAd(this);
		 m_interstitial.setAdUnitId(nv07(2));
		 loadinterstitial();
		 m_interstitial.setAdListener(new AdListener() {
		      @Override
		      public void onAdClosed() {
		        super.onAdClosed();
				 loadinterstitial();
		      }
		 });

		// Only a cold start shows the spinner and launches AsyncAppTask. ProgressDispf records
		// whether a dialog exists, and ProgresEnd and onDestroy check it before calling dismiss.
		if(hot_start == 0){
			//ProgressDialog起動非hot時のみ　hot時はProgressDialog完了設定
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.unziping));
			progressDialog.setCancelable(false);
			progressDialog.show();
			gInfo.ProgressDispf = 1;
			new AsyncAppTask(this).execute();
		}
		else{
			gInfo.ProgressDispf = 0;
		}
	}

	/**
	 * Runs only after AsyncAppTask, which exists only on the cold path where progressDialog was
	 * created. The dialog stays up with new text until ProgresEnd dismisses it.
	 */
	private void UnzipFinish(){
    		progressDialog.setMessage(getString(R.string.initialize)); //展開完了後に"Initalizing..."表示
    		gInfo.UnZipExec = 0;
    		setNavigationbarHide(this, true);
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
	private void loadinterstitial(){
    		new AdRequest.Builder().build();
    		MobAssist.showOtherInsert();
    	}



	@Override
	public void onStart(){
		// Tapjoy is told about the start only if the connection has already succeeded. nv04 is
		// called on every start.
		super.onStart();

		//TapJoy setup
		if(tapjoy_initf == 1){
			Tapjoy.onActivityStart(this);
		}

		nv04();
	}
	@Override
	protected void onResume(){

		// focus_f is checked so sound resumes here only when the window already has focus.
		// Otherwise onWindowFocusChanged resumes it later.
		super.onResume();
		m_View.onResume();
		m_AdView.resume();
		m_Renderer.focus_f = 1;
		pause_f = 0;
		if(focus_f != 0){
			if(m_Snd != null){
				m_Snd.onWindowFocusChanged(true);
			}
		}
		setNavigationbarHide(this, true);
	}

	@Override
	protected void onPause(){
		// Sound is stopped and the renderer's focus flag cleared before the view and ads pause.
		// pause_f is set after super.onPause.
		if(m_Snd != null){
			m_Snd.onWindowFocusChanged(false);
		}

		m_Renderer.focus_f = 0;
		m_AdView.pause();
		m_View.onPause();
		super.onPause();
		pause_f = 1;
	}

	@Override
	public void onStop(){
		// The renderer is stopped before super.onStop. nv05 is called on every stop, matching nv04
		// in onStart.
		m_Renderer.ostop();
		super.onStop();

		//TapJoy setup
		if(tapjoy_initf == 1){
			Tapjoy.onActivityStop(this);
		}


		nv05();
	}

	@Override
	public void onRestart(){
		super.onRestart();
		m_Renderer.orestart();
	}

	@Override
	public void onDestroy(){
		// The progress dialog is dismissed only if the flag says it is showing, which avoids
		// touching a progressDialog that was never created on a hot start.
		if(gInfo.ProgressDispf != 0){
			gInfo.ProgressDispf = 0;
			progressDialog.dismiss();
		}
		if(m_Snd != null){
			m_Snd.onDestroy();
		}
		m_Renderer.setSndMng(null);
		m_AdView.destroy();
		super.onDestroy();
		//billing shutdown
	    if (mHelper != null)
	        mHelper.dispose();
	    // The helper is nulled after dispose so later code sees billing as shut down. The renderer
	    // is torn down last.
	    mHelper = null;
	    m_Renderer.destro();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		// sound resumes on focus only while not paused
		if (hasFocus) {
			// On gaining focus, sound resumes only while pause_f is 0. For example, after a dialog
			// over the running game closes, focus returns while the activity is still resumed, so
			// sound restarts.
			focus_f = 1;
			if(pause_f == 0){
				if(m_Snd != null){
					m_Snd.onWindowFocusChanged(true);
				}
			}
		}
		else{
			focus_f = 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results go to the billing helper first. Only results it does not claim are passed to
		// AndroidUty.
		if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
			AndroidUty.onActivityResult(requestCode, resultCode, data);
		}
	}

	 //---------------------------------------------------------------------------------------
	 // 初期化処理用
	 //---------------------------------------------------------------------------------------
	private void init1(){
		// Device values and version info are computed only on a cold start; on a hot start the
		// statics from the earlier run are kept.
		if(hot_start == 0){
			Configuration config = getResources().getConfiguration();
			int xl = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if(xl == Configuration.SCREENLAYOUT_SIZE_XLARGE){
				dev_tab = 1;
			}

			String serial_str;
			// The hash of the build strings is masked to its unsigned 32-bit value, the hex serial
			// is added, and the sum is masked again. For example, a hash of -1 gives 0xFFFFFFFF;
			// adding serial "10" (16) gives 0x10000000F, which masks to 0xF.
			sn_val = (Build.BOARD + Build.HOST +Build.MANUFACTURER + Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL).hashCode();
			if (Build.VERSION.SDK_INT >= 9) {
				sn_val = sn_val & 0xFFFFFFFFL;
				// A serial that is not valid hex makes parseLong throw. The exception is caught,
				// and sn_val stays as the masked hash.
				try {
					serial_str = Build.SERIAL;
					sn_val += Long.parseLong(serial_str , 16);
				} catch (Exception e) {
				}
			}
			sn_val = sn_val & 0xFFFFFFFFL;

			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),PackageManager.GET_META_DATA);
				app_ver_code = packageInfo.versionCode;
				app_ver_name = packageInfo.versionName;
			} catch (NameNotFoundException e) {
			}


			// Passes the language flag string, the tablet flag, the version code and name, the
			// device value and the SDK level to the native side in one call.
			nv00(getString(R.string.lang_flag), dev_tab, app_ver_code, app_ver_name, sn_val, Build.VERSION.SDK_INT);
		}
	}

	/**
	 * Sound state is set up on every create. The storage paths are filled in only on a cold start,
	 * and the save directory is created if it is missing.
	 */
	private void init2(){
		SndNvIf.StsInit();

		SndNvIf.SendMesNv(1, 100);

	    if(hot_start == 0){
		    dir_path = getFilesDir().getPath() + "/";		//data/data/~
	        sdcard_path = Environment.getExternalStorageDirectory().getPath();	//sdcard/
	        sdsave_path = sdcard_path + nv07(7);	//SDカード探索
	        File file=new File(sdsave_path);
	        if(!file.exists()){
	        	file.mkdirs();                             //SDカード用保存パスの作成
	        }
	    }

		// A new sound manager is created each time and handed to the renderer, which releases it
		// in onDestroy through setSndMng(null).
		m_Snd = new shdSndMng();
		m_Renderer.setSndMng(m_Snd);
	}

	/**
	 * Shared exit path: nv03 is called, hot_start is reset so the next launch is cold, and the
	 * activity finishes.
	 */
	private void app_finish(){
		nv03();
		hot_start = 0;
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){

		// in starts as KEYCODE_UNKNOWN, which is 0, as a marker meaning "not a tracked key".
		// ACTION_MULTIPLE leaves kDown at 0, so a tracked key is consumed without changing keyD.
		int in = KeyEvent.KEYCODE_UNKNOWN;
		int kDown = 0;
		switch(event.getAction()){
			case KeyEvent.ACTION_MULTIPLE:
					break;
			case KeyEvent.ACTION_DOWN:
				kDown = 1;
					break;
			case KeyEvent.ACTION_UP:
				kDown = 2;
					break;
		}
		int scancode = event.getKeyCode();
        switch(scancode)
        {
       	case KeyEvent.KEYCODE_MENU:
        	in = 1;
        	break;
        case KeyEvent.KEYCODE_CAMERA:
        	in = 2;
        	break;
        case KeyEvent.KEYCODE_BACK:
        	in = 4;
            break;
       }

        // For example, BACK down gives keyD 4, then MENU down gives 5, then BACK up gives 1.
        // Tracked keys return true, so they never reach the default handling, and BACK does not
        // close the activity by itself.
        if (in != KeyEvent.KEYCODE_UNKNOWN) {
        	if(kDown == 1){
        		keyD |= in;
        	}
        	else if(kDown == 2){
        		keyD &= ~in;
        	}
			m_Renderer.set_key_data(keyD);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * SDK 19 and up get immersive sticky mode with navigation and status bars hidden. SDK 16 to 18
	 * hide both bars. SDK 14 and 15 hide only the navigation bar. Older levels, or hideStatus
	 * false, show everything.
	 */
	public static void setNavigationbarHide(Activity activity, boolean hideStatus) {
		   View rootView = activity.getWindow().getDecorView();
		   if (hideStatus && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
		       rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		   } else if (hideStatus && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
		       rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		   } else if (hideStatus && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			   rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		   } else {
			    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		   }
	}

	 //---------------------------------------------------------------------------------------
	 // 抜きだし用非同期タスク
	 //---------------------------------------------------------------------------------------
	class AsyncAppTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * The owning activity, used to reach assets, private files and its handler.
		 */
		private DGunsSPF m_DGunsSPF;
		/**
		 * The asset stamp read by chk_zip_new. bin_tm_save later writes its first bin_tm_sz bytes
		 * to external storage, so chk_zip_new must run first.
		 */
		private byte[] bin_tm_buf;						//生成時のbin_tm読み出しバッファ
		private int bin_tm_sz = 0;
		AsyncAppTask(DGunsSPF obj){
			super();
			this.m_DGunsSPF = obj;
		}

		@Override
		protected void onPreExecute(){
		}

	    protected String doInBackground(Void... arg){
	    	// chk_zip_new returns 0 when unpacking is needed, 1 when the files are current and 2
	    	// on an error. The stamp is saved only after a 0 from chk_zip_new and a successful
	    	// extraction, so a failed unpack is retried on the next cold start.
	    	if((chk_zip_new() == 0)&&(extractZipFiles("bin.zip") != 1)){
	    		bin_tm_save();
	    	}

	    	return java_err_string;
	    }
	    protected void onPostExecute(String result)
	    {
	    	// UnzipFinish is always posted. SysErrorJava is posted as well whenever any error text
	    	// was recorded.
	    	m_DGunsSPF.handler.sendEmptyMessage(HandleMsg.UnzipFinish);
	    	if(java_err_string != null){
	    		gInfo.m_DGunsSPF.handler.sendEmptyMessage(HandleMsg.SysErrorJava);
	    	}
	    }

	    /**
	     * Returns 0 if se.bin is missing from private storage, if the saved stamp file is missing,
	     * or if the stamp differs from the asset. It returns 1 only when the sizes and contents
	     * both match, and 2 after storing an error text.
	     */
	    private int chk_zip_new(){
			String bin_tm_str;
			int ret = 1;

			try {
				// The buffer is sized from available() and filled by a single read. bin_tm_sz
				// keeps the count actually read.
				InputStream ins = m_DGunsSPF.getResources().getAssets().open("zip/bin.tm");
				bin_tm_buf = new byte[ins.available()];
				bin_tm_sz = ins.read(bin_tm_buf);
				ins.close();
				bin_tm_str = new String(bin_tm_buf);
			} catch (IOException e) {
				java_err_string = "File copy error! (1) " + e.getMessage();
				return 2;
			}

			//check se.bin
			try {
				// Only whether se.bin can be opened matters here; the 16 bytes read are not
				// checked.
				InputStream ins = m_DGunsSPF.openFileInput("se.bin");			//パスはデフォルト
				byte[] bytes = new byte[16];
				ins.read(bytes);
				ins.close();
			}
			catch(FileNotFoundException e){
				return 0;
			} catch (IOException e) {
				java_err_string = "File copy error! (40) " + e.getMessage();
				return 2;
			}

			try {
				// The saved stamp lives under sdsave_path on external storage, separate from the
				// unpacked files in private storage.
				File file = new File(sdsave_path + "bin_spf.tm");
				InputStream input = new FileInputStream(file);	//IOException発生可
				byte[] bin_tm_filebuf = new byte[input.available()];     /* ファイルサイズ */
				int bin_tm_filesz = input.read(bin_tm_filebuf);
				input.close();

				String bin_tm_filestr = new String(bin_tm_filebuf);
				// Both the byte count and the decoded text must match; a file of the same length
				// with different content still triggers a fresh unpack.
				if((bin_tm_sz == bin_tm_filesz)&&(bin_tm_str.equals(bin_tm_filestr))){
					ret = 1;
				}
				else{
					ret = 0;
				}
			} catch (FileNotFoundException e) {
				return 0;
			} catch (IOException e) {
				java_err_string = "File copy error! (41) " + e.getMessage();
				return 2;
			}
			return ret;
	    }

	    /**
	     * Any write failure is ignored. The stamp is then simply missing, and the next cold start
	     * unpacks again.
	     */
	    private int bin_tm_save(){
			try {
				File file = new File(sdsave_path + "bin_spf.tm");
				OutputStream output = new FileOutputStream(file);		//IOException発生可
				output.write(bin_tm_buf, 0, bin_tm_sz);
				output.close();
			}
			catch (IOException e) {

			}
	    	return 0;
	    }

		//---------------------------------------------------------------------------------------
		//抜き出し
		//bin.zip内のファイル抜き出し
		//---------------------------------------------------------------------------------------

	    private int extractZipFiles(String filename) {
			// Every entry in the zip asset is written under its entry name into the app's private
			// files directory, replacing any existing file. Any exception, including
			// openFileOutput rejecting a name with a path separator, stores an error text and
			// returns 1.
			InputStream ins = null;
			ZipInputStream zipInputStream = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;

			try {
				//zipファイルを読み込む
				ins = m_DGunsSPF.getResources().getAssets().open("zip/bin.zip", AssetManager.ACCESS_STREAMING);

				//読み込んだzipファイルのストリームを使ってZipInputStreamを生成
				zipInputStream = new ZipInputStream(ins);

				//アーカイブ内のZipEntryを取り出す
				ZipEntry zipEntry = zipInputStream.getNextEntry();
				// Reads are capped at 512 KB per call into a buffer sized 513 KB.
				int nBufferSize = 1024 * 512;
				byte[] buf = new byte[1024 * 513];
				while (zipEntry != null) {
					//アーカイブ内のファイルを取得
					String fname = zipEntry.getName();
					// The output stream is opened per entry and closed before the next entry is
					// fetched.
					fos = m_DGunsSPF.openFileOutput(fname, Context.MODE_PRIVATE);
					//存在する場合は、上書きされる

					//出力先ファイルのストリームを作成
					bis = new BufferedInputStream(zipInputStream);

					// The BufferedInputStream wraps the zip stream positioned at the current
					// entry, so read returns -1 at the end of that entry, not the end of the
					// archive.
					int nCount = bis.read(buf, 0,nBufferSize);
					while(nCount > -1){
						fos.write(buf, 0, nCount);
						nCount = bis.read(buf, 0,nBufferSize);
					}

					fos.close();
					zipInputStream.closeEntry();
					//zipInputStream内の次のZipEntryを取り出す
					zipEntry = zipInputStream.getNextEntry();
				}

				zipInputStream.close();

			} catch (Exception e){
				java_err_string = "File unzip error! " + e.getMessage();
				return 1;
			} finally {
				try {
					if(fos != null) fos.close();
					// Closing the zip stream also closes the asset stream, so ins is closed
					// directly only when the zip stream was never created.
					if(zipInputStream != null) zipInputStream.close();
					else if(ins != null) ins.close();
				} catch (IOException e) {
				}
			}

			return 0;
		}
	}

	//---------------------------------------------------------------------------------------
	// admob接続
	//---------------------------------------------------------------------------------------
	private void open_market(String aMarketURL){
		// アプリ内マーケットを起動
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the given URI with ACTION_VIEW, letting the system choose the app that handles it.
		Uri uri = Uri.parse(aMarketURL);
		intent.setData(uri);
		startActivity(intent);

	}

	/**
	 * Sets ad_initf once; later calls return early.
	 */
	private void ad_init(){
		if(ad_initf){
			return;
		}

		ad_initf = true;
		return;
	}

	private void ad_delete(){
		if(ad_initf){

		}
		return;
	}

	//---------------------------------------------------------------------------------------
	// TapJoy接続
	//---------------------------------------------------------------------------------------
	private TJPlacement offerwallPlacement;

	public void tapjoy_onConnectFail(){
	}

    boolean earnedPoints = false;
	/**
	 * Registered only after a successful connect. It just raises earnedPoints, which the next
	 * balance response clears.
	 */
	public void tapjoy_onConnectSuccess() {
	    Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener(){
                @Override
                public void onEarnedCurrency(String currencyName, int amount) {
                        DGunsSPF.this.earnedPoints = true;
                }
            }
        );
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance)
	{
		if(earnedPoints){
		    earnedPoints = false;
		}
		// Publishes the balance to the renderer through nn00 and marks the request done with nn01
		// = 1. A failure sets nn01 to -1 instead.
		shdGLRenderer.nn00 = balance;
		shdGLRenderer.nn01 = 1;
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error){
		shdGLRenderer.nn01 = -1;
	}

	/**
	 * nn01 works as a status shared with the renderer: 0 pending, 1 success, -1 failure, 2 offer
	 * wall closed. Here it is set to 1 before the request starts.
	 */
	private void tapjoyOpenOffer(){
		shdGLRenderer.nn01 = 1;
		offerwallPlacement = new TJPlacement(this,"OfferWallPlacement", new TJPlacementListener(){
		    @Override
		    public void onRequestSuccess(TJPlacement placement) {
			if(placement.isContentAvailable())
			{
			}
		    }
		    @Override
		    public void onRequestFailure(TJPlacement placement, TJError error) {
			shdGLRenderer.nn01 = -1;
		    }
		    @Override
		    public void onContentReady(TJPlacement placement) {

			// Content is shown as soon as it is ready, with no check made in this method.
			placement.showContent();

		    }

		    @Override
		    public void onContentShow(TJPlacement placement) {
		    }
		    @Override
		    public void onContentDismiss(TJPlacement placement) {
			// Closing the offer wall reports status 2. The balance is not refreshed here; a
			// separate TJ_GetPont message does that.
			shdGLRenderer.nn01 = 2;
		    }
		    @Override
		    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
		    }
		    @Override
		    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
		    }
	});
	offerwallPlacement.requestContent();
	}
	/**
	 * Sets status to pending before the asynchronous call. The result comes back through this
	 * activity's balance callbacks.
	 */
	private void tapjoyGetPont(){
		shdGLRenderer.nn01 = 0;
		Tapjoy.getCurrencyBalance(this);
	}
	/**
	 * On success the renderer gets the new balance and status 1; on failure it gets status -1.
	 */
	private void tapjoyUsePont(int aUsePt){
		shdGLRenderer.nn01 = 0;
		Tapjoy.spendCurrency(aUsePt, new TJSpendCurrencyListener(){
			@Override
			public void onSpendCurrencyResponse(String currencyName, int balance)
			{
				shdGLRenderer.nn00 = balance;
				shdGLRenderer.nn01 = 1;
			}
			@Override
			public void	onSpendCurrencyResponseFailure(String error)
			{
				shdGLRenderer.nn01 = -1;
			}
		});
	}

	/**
	 * Overwrites the saved stamp with four zero bytes. Unless the asset stamp is exactly those
	 * four bytes, the next chk_zip_new finds a mismatch and unpacking runs again. Write errors are
	 * ignored.
	 */
	int bin_tm_clr(){
		try {
			byte[] bin_tm_buf = new byte[18];
			bin_tm_buf[0] = 0x00;
			File file = new File(sdsave_path + "bin_spf.tm");
			OutputStream output = new FileOutputStream(file);		//IOException発生可
			output.write(bin_tm_buf, 0, 4);
			output.close();
		}
		catch (IOException e) {

		}
    	return 0;
	}


	// device serial value
	public static long vn09(){
		// Returns the value computed in init1. On a hot start it is whatever the static held from
		// the earlier run.
		return sn_val;
	}

	//---------------------------------------------------------------------------------------
	// DGS2 在庫ミッション購入追加用
	//---------------------------------------------------------------------------------------
	//======= Billing ===================

	private IabHelper mHelper = null;
	/**
	 * Request code passed to launchPurchaseFlow for every mission purchase.
	 */
	static final int RC_REQUEST = 10001; // some arbitrary number to use for request code
	/**
	 * One ownership flag per purchasable mission. The inventory query and successful purchases set
	 * them, and isisMissionBought reads them.
	 */
	boolean mIsAddMsn1 = false;
	boolean mIsAddMsn2 = false;
	boolean mIsAddMsn3 = false;

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    // Any failure sets BillingInit to -1 and leaves the flags unchanged. Otherwise each flag
	    // is true only when a purchase for its SKU is present and passes verifyDeveloperPayload,
	    // and BillingInit becomes 1.
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

	    if (result.isFailure()) {
	    	gInfo.BillingInit = -1;
	    	return;
	    }

	        Purchase is_ap1 = inventory.getPurchase(gItemId.SKU_AddMsn1);
	        mIsAddMsn1 = (is_ap1 != null && verifyDeveloperPayload(is_ap1));
	        Purchase is_ap2 = inventory.getPurchase(gItemId.SKU_AddMsn2);
	        mIsAddMsn2 = (is_ap2 != null && verifyDeveloperPayload(is_ap2));
	        Purchase is_ap3 = inventory.getPurchase(gItemId.SKU_AddMsn3);
	        mIsAddMsn3  = (is_ap3 != null && verifyDeveloperPayload(is_ap3));

	    	gInfo.BillingInit = 1;
	    }
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase)
	    {
			// Clears the wait flag and assumes failure first, so every early return leaves
			// Buy_Result at -1.
			gItemId.Buy_Wait = 0;
			gItemId.Buy_Result = -1;

			if (result.isFailure()) {
			    return;
			}
	        if (!verifyDeveloperPayload(purchase)) {
			    return;
			}

			// Buy_Result becomes 1 before the SKU is matched, so a purchase of an unknown SKU
			// reports success without setting any flag.
			gItemId.Buy_Result = 1;
			if (purchase.getSku().equals(gItemId.SKU_AddMsn1)) {
				mIsAddMsn1 = true;
			}
			else if (purchase.getSku().equals(gItemId.SKU_AddMsn2)) {
			    mIsAddMsn2  = true;
			}
			else if (purchase.getSku().equals(gItemId.SKU_AddMsn3)) {
				mIsAddMsn3 = true;
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	        new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	        result.isSuccess();
	   }
	};

	/**
	 * nv00 receives the startup values from init1. nv03, nv04 and nv05 are called on exit, start
	 * and stop.
	 */
	public static native void nv00(String dat, int a1, int a2,String a3,long a4,int sdkInt);
	public static native int nv01(String dat, String aSig, String pass);
	public static native void nv02();
	public static native void nv03();
	public static native void nv04();
	public static native void nv05();
	/**
	 * Return strings by index. Here they supply ad unit IDs, store links, the title, the save
	 * subdirectory, billing check strings and error texts.
	 */
	public static native String nv07(int sel);
	public static native String nv08(int sel);

	/**
	 * Returns 1 only when the ID matches one of the three missions and its flag is set. Unknown
	 * IDs return 0.
	 */
	public int isisMissionBought(int MissionId){
		if(MissionId == gItemId.Id_AddMission1){
			if(mIsAddMsn1){
				return 1;
			}
		}
		else if(MissionId == gItemId.Id_AddMission2){
			if(mIsAddMsn2 ){
				return 1;
			}
		}
		else if(MissionId == gItemId.Id_AddMission3){
			if(mIsAddMsn3){
				return 1;
			}
		}
		return 0;
	}
	/**
	 * Static error text. The unzip task and the billing checks set it, and the SysErrorJava dialog
	 * shows it.
	 */
	static String java_err_string;


	/**
	 * BillingInit is a status shared with other code: 0 while setup is pending, -1 on any failure,
	 * 1 once the inventory is loaded.
	 */
	private void init_billing(){
		gInfo.BillingInit = 0;

		String base64EncodedPublicKey = nv08(1);

		// The key and package-name checks run before the helper exists. Either failure shows the
		// Java error dialog, and mHelper stays null.
		if(!base64EncodedPublicKey.contains(nv07(5))) {
			java_err_string = nv07(10);
			gInfo.m_DGunsSPF.handler.sendEmptyMessage(HandleMsg.SysErrorJava);
			gInfo.BillingInit = -1;
			return;
		}

		if(!(getPackageName().startsWith(nv07(6)))){
			java_err_string = nv07(11);
			gInfo.m_DGunsSPF.handler.sendEmptyMessage(HandleMsg.SysErrorJava);
			gInfo.BillingInit = -1;
			return;
		}

	    // Create the helper, passing it our context and the public key to verify signatures with
	    mHelper = new IabHelper(this, base64EncodedPublicKey);

	// Logging follows gInfo.m_DEBUG, which the static initializer sets to 0.
	if(gInfo.m_DEBUG == 0){
		mHelper.enableDebugLogging(false);
	}
	else{
		mHelper.enableDebugLogging(true);
	}

	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        // Setup and the inventory query both run asynchronously. BillingInit reaches 1 only in
	        // mGotInventoryListener.
	        public void onIabSetupFinished(IabResult result) {
	            if (!result.isSuccess()) {
	 	 		gInfo.BillingInit = -1;
	 	 		return;
	            }

	            // IAB is fully set up. Now, let's get an inventory of stuff we own.
	            mHelper.queryInventoryAsync(mGotInventoryListener);
	        }
	    });
	}

	/**
	 * Buy_Wait stays 1 until mPurchaseFinishedListener clears it. If Buy_ItemId matches none of
	 * the three IDs, no flow starts and Buy_Wait is not cleared here.
	 */
	public void BuyReqest(){
		gItemId.Buy_Wait = 1;
		gItemId.Buy_Result = 0;

		if(gItemId.Buy_ItemId == gItemId.Id_AddMission1){
			mHelper.launchPurchaseFlow(this, gItemId.SKU_AddMsn1, RC_REQUEST,mPurchaseFinishedListener, "");
		}
		if(gItemId.Buy_ItemId == gItemId.Id_AddMission2){
			mHelper.launchPurchaseFlow(this, gItemId.SKU_AddMsn2, RC_REQUEST, mPurchaseFinishedListener, "");
		}
		if(gItemId.Buy_ItemId == gItemId.Id_AddMission3){
			mHelper.launchPurchaseFlow(this, gItemId.SKU_AddMsn3, RC_REQUEST, mPurchaseFinishedListener, "");
		}
	}

	public int ConsumeMission(){

		return 0;
	}

	boolean verifyDeveloperPayload(Purchase p) {
	    String payload = p.getDeveloperPayload();

	    return true;
	}

}
