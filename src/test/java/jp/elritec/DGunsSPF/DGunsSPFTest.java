/*
 * Runs the activity under Robolectric and drives it through handler messages, lifecycle and key
 * events, checking dialogs, intents, files and static state in gInfo, DGunsSPF and shdGLRenderer.
 * That state is static and survives between tests, so reset clears hot_start and BillingInit
 * first. start gives the usual launch: storage granted, the unzip's background work awaited on
 * AsyncTask's serial executor, then the lifecycle moved to visible and the main looper drained so
 * posted messages run.
 */
package jp.elritec.DGunsSPF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;
import com.mobbanana.host.MobAssist;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DGunsSPFTest {

	@Before
	public void reset() {
		DGunsSPF.hot_start = 0;
		gInfo.BillingInit = 0;
	}

	static void allowStorage() {
		// storagePermission covers the ungranted path, where the activity asks first.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Runs the tasks queued on the main looper, where handler messages and dialog callbacks land.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the unzip task has run its background part
	static void waitUnzip() throws Exception {
		// An empty task queued on the serial executor completes only after the unzip queued before
		// it; the get waits up to 20 seconds.
		FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get(20, TimeUnit.SECONDS);
	}

	// a start with storage allowed, the unzip done and its messages handled
	static ActivityController<DGunsSPF> start() throws Exception {
		allowStorage();
		ActivityController<DGunsSPF> controller = Robolectric.buildActivity(DGunsSPF.class).create();
		// The unzip starts in create, so its files exist before start and resume run.
		waitUnzip();
		controller.start().resume().visible();
		idle();
		return controller;
	}

	/**
	 * Posts the message and drains the looper, so its effect is in place when send returns.
	 */
	static void send(DGunsSPF a, int what) {
		a.handler.sendEmptyMessage(what);
		idle();
	}

	static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	static byte[] asset(DGunsSPF a, String name) throws Exception {
		return a.getAssets().open(name).readAllBytes();
	}

	@Test
	public void coldStart() throws Exception {
		allowStorage();
		ActivityController<DGunsSPF> controller = Robolectric.buildActivity(DGunsSPF.class).create();
		DGunsSPF a = controller.get();
		assertEquals("nv07-9", a.getTitle().toString());
		// Both the GL view and the ad banner sit in mainLayout; the banner starts hidden.
		assertEquals(a.mainLayout, a.m_View.getParent());
		assertEquals(a.mainLayout, DGunsSPF.m_AdView.getParent());
		assertEquals(View.GONE, DGunsSPF.m_AdView.getVisibility());
		assertEquals(1, DGunsSPF.app_ver_code);
		assertEquals("1.0", DGunsSPF.app_ver_name);
		// The save directory exists as soon as create returns, and the progress dialog is up for
		// the unzip.
		assertTrue(new File(DGunsSPF.sdsave_path).isDirectory());
		assertEquals("Unzipping...", shadowOf(a.progressDialog).getMessage().toString());
		assertTrue(a.progressDialog.isShowing());

		waitUnzip();
		// bin_spf.tm then holds exactly the bytes of asset zip/bin.tm, and se.bin in the files
		// directory is 64 bytes.
		assertArrayEquals(asset(a, "zip/bin.tm"), read(DGunsSPF.sdsave_path + "bin_spf.tm"));
		assertEquals(64, new File(a.getFilesDir(), "se.bin").length());

		controller.start().resume().visible();
		idle();
		// Once visible, an error dialog with an EXIT button is showing, the progress message has
		// changed, UnZipExec is 0, and hot_start stays 0 until a frame is drawn.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("sys error", shadowOf(dlg).getTitle().toString());
		assertEquals("nv07-10", shadowOf(dlg).getMessage().toString());
		assertEquals("EXIT", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Initializing...", shadowOf(a.progressDialog).getMessage().toString());
		assertEquals(0, gInfo.UnZipExec);
		assertEquals(0, DGunsSPF.hot_start);

		// One frame closes the progress dialog and sets hot_start through ProgresEnd.
		a.m_Renderer.onDrawFrame(null);
		idle();
		assertFalse(a.progressDialog.isShowing());
		assertEquals(1, DGunsSPF.hot_start);
	}

	@Test
	public void storagePermission() throws Exception {
		DGunsSPF a = Robolectric.buildActivity(DGunsSPF.class).setup().get();
		// Without the grant, setup requests the permission with REQUEST_WRITE_PERMISSION and
		// builds no sound manager yet.
		assertEquals(DGunsSPF.REQUEST_WRITE_PERMISSION, shadowOf(a).getLastRequestedPermission().requestCode);
		assertNull(a.m_Snd);
		// Granting creates the sound manager and starts the unzip with its dialog; waitUnzip lets
		// it finish before the next activity starts.
		a.onRequestPermissionsResult(DGunsSPF.REQUEST_WRITE_PERMISSION, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
		idle();
		assertNotNull(a.m_Snd);
		assertTrue(a.progressDialog.isShowing());
		waitUnzip();

		DGunsSPF refused = Robolectric.buildActivity(DGunsSPF.class).setup().get();
		// A refusal finishes the activity without building a sound manager.
		refused.onRequestPermissionsResult(DGunsSPF.REQUEST_WRITE_PERMISSION, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
		assertTrue(refused.isFinishing());
		assertNull(refused.m_Snd);
	}

	@Test
	public void hotStartAndStampSkipUnzip() throws Exception {
		DGunsSPF first = start().get();
		// Drawing a frame sets hot_start, which the next start reads.
		first.m_Renderer.onDrawFrame(null);
		idle();
		assertEquals(1, DGunsSPF.hot_start);

		// A hot start shows no progress dialog and leaves ProgressDispf at 0.
		DGunsSPF hot = start().get();
		assertNull(hot.progressDialog);
		assertEquals(0, gInfo.ProgressDispf);

		// a cold start whose stamp matches the data's keeps the files unzipped before
		byte[] mark = "kept".getBytes();
		// se.bin gets marker bytes and bin_spf.tm is made equal to the asset, the stamp a cold
		// start compares; a fresh unzip would overwrite the marker.
		Files.write(new File(first.getFilesDir(), "se.bin").toPath(), mark);
		Files.write(new File(DGunsSPF.sdsave_path + "bin_spf.tm").toPath(), asset(first, "zip/bin.tm"));
		DGunsSPF.hot_start = 0;
		DGunsSPF cold = start().get();
		assertArrayEquals(mark, read(cold.getFilesDir() + "/se.bin"));
	}

	@Test
	public void quitDialog() throws Exception {
		DGunsSPF a = start().get();
		send(a, HandleMsg.EndDialog);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.drawable.icon, shadowOf(dlg).getIconId());
		assertEquals("Quit", shadowOf(dlg).getTitle().toString());
		assertEquals("Quit the game?", shadowOf(dlg).getMessage().toString());
		// The negative button only closes the dialog.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dlg.isShowing());
		assertFalse(a.isFinishing());

		send(a, HandleMsg.EndDialog);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling also keeps the game running.
		dlg.cancel();
		idle();
		assertFalse(a.isFinishing());

		// With hot_start set, the positive button finishes the activity and clears hot_start, so
		// the next launch is cold.
		DGunsSPF.hot_start = 1;
		send(a, HandleMsg.EndDialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(0, DGunsSPF.hot_start);
	}

	@Test
	public void errors() throws Exception {
		DGunsSPF a = start().get();
		// SysError shows a dialog whose positive button finishes the activity.
		send(a, HandleMsg.SysError);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("nv08-0", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());

		DGunsSPF b = start().get();
		// SysErrorJava shows java_err_string as its message, and cancelling that dialog also
		// finishes.
		DGunsSPF.java_err_string = "File unzip error!";
		send(b, HandleMsg.SysErrorJava);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File unzip error!", shadowOf(dlg).getMessage().toString());
		dlg.cancel();
		idle();
		assertTrue(b.isFinishing());

		// the error clears the data's stamp, so the next start unzips again
		DGunsSPF c = start().get();
		// bin_spf.tm is first made to match the asset, so the check below can see ErrorFinishNow
		// change it.
		Files.write(new File(DGunsSPF.sdsave_path + "bin_spf.tm").toPath(), asset(c, "zip/bin.tm"));
		send(c, HandleMsg.ErrorFinishNow);
		assertTrue(c.isFinishing());
		assertFalse(new String(read(DGunsSPF.sdsave_path + "bin_spf.tm")).equals(new String(asset(c, "zip/bin.tm"))));

		DGunsSPF d = start().get();
		// FinishNow finishes at once and clears hot_start, as the quit dialog does.
		DGunsSPF.hot_start = 1;
		send(d, HandleMsg.FinishNow);
		assertTrue(d.isFinishing());
		assertEquals(0, DGunsSPF.hot_start);
	}

	@Test
	public void links() throws Exception {
		DGunsSPF a = start().get();
		// msgs and uris are parallel: each message must start an ACTION_VIEW intent for the URI at
		// the same index.
		int[] msgs = {HandleMsg.DGSPlink, HandleMsg.DGSP2link, HandleMsg.DGZlink, HandleMsg.SHADElink, HandleMsg.PrivacyPolicy};
		String[] uris = {"nv07-3", "nv07-4", "nv07-12", "nv08-2", "https://www.studio.example/privacypolicy/"};
		for (int i = 0; i < msgs.length; i++) {
			send(a, msgs[i]);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(uris[i], intent.getDataString());
		}
	}

	@Test
	public void ads() throws Exception {
		DGunsSPF a = start().get();
		// AdMobOn shows the banner only after its listener has reported a loaded ad; AdMobOff
		// hides it again.
		send(a, HandleMsg.AdMobOn);
		assertEquals(View.GONE, DGunsSPF.m_AdView.getVisibility());
		DGunsSPF.m_AdView.getAdListener().onAdLoaded();
		send(a, HandleMsg.AdMobOn);
		assertEquals(View.VISIBLE, DGunsSPF.m_AdView.getVisibility());
		send(a, HandleMsg.AdMobOff);
		assertEquals(View.GONE, DGunsSPF.m_AdView.getVisibility());

		// showRequests counts show calls; InterstiDisp shows nothing until the interstitial
		// reports loaded, which the subclass below forces.
		int shown = MobAssist.showRequests;
		send(a, HandleMsg.InterstiDisp);
		assertEquals(shown, MobAssist.showRequests);
		DGunsSPF.m_interstitial = new InterstitialAd(a) {
			@Override
			public boolean isLoaded() {
				return true;
			}
		};
		send(a, HandleMsg.InterstiDisp);
		assertEquals(shown + 1, MobAssist.showRequests);
	}

	@Test
	public void tapjoyPoints() throws Exception {
		DGunsSPF a = start().get();
		// TJ_GetPont copies the balance into nn00 and sets nn01 to 1.
		send(a, HandleMsg.TJ_GetPont);
		int balance = shdGLRenderer.nn00;
		assertEquals(1, shdGLRenderer.nn01);
		// The award sets earnedPoints; the next TJ_GetPont adds the 5 points to nn00 and clears
		// the flag.
		Tapjoy.awardCurrency(5);
		assertTrue(a.earnedPoints);
		send(a, HandleMsg.TJ_GetPont);
		assertEquals(balance + 5, shdGLRenderer.nn00);
		assertFalse(a.earnedPoints);

		// Spending 3 leaves balance + 5 - 3 = balance + 2 with nn01 at 1; asking for balance + 3,
		// one more than is held, sets nn01 to -1 and leaves nn00 unchanged.
		shdGLRenderer.nn02 = 3;
		send(a, HandleMsg.TJ_UsePont);
		assertEquals(balance + 2, shdGLRenderer.nn00);
		assertEquals(1, shdGLRenderer.nn01);
		shdGLRenderer.nn02 = balance + 3;
		send(a, HandleMsg.TJ_UsePont);
		assertEquals(-1, shdGLRenderer.nn01);
		assertEquals(balance + 2, shdGLRenderer.nn00);

		// TJ_OpenOffer also ends with nn01 at -1 here.
		send(a, HandleMsg.TJ_OpenOffer);
		assertEquals(-1, shdGLRenderer.nn01);
	}

	@Test
	public void gameSettings() throws Exception {
		DGunsSPF a = start().get();
		// score_val1 1 makes SleepSw set FLAG_KEEP_SCREEN_ON and SeStting pick SE_WORK_MAX_GS2,
		// 16; 0 clears the flag and returns to SE_WORK_MAX, 8.
		a.score_val1 = 1;
		send(a, HandleMsg.SleepSw);
		send(a, HandleMsg.SeStting);
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(gInfo.SE_WORK_MAX_GS2, gInfo.SE_GEN_MAX);
		a.score_val1 = 0;
		send(a, HandleMsg.SleepSw);
		send(a, HandleMsg.SeStting);
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(gInfo.SE_WORK_MAX, gInfo.SE_GEN_MAX);
	}

	@Test
	public void keys() throws Exception {
		DGunsSPF a = start().get();
		// Each key maps to the bit of its index: MENU 1, CAMERA 2, BACK 4, so all three down give
		// 7, and releases in order give 6, 4, 0.
		int[] codes = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_CAMERA, KeyEvent.KEYCODE_BACK};
		int bits = 0;
		for (int i = 0; i < codes.length; i++) {
			assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codes[i])));
			bits |= 1 << i;
			assertEquals(bits, a.m_Renderer.key_data);
		}
		for (int i = 0; i < codes.length; i++) {
			assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codes[i])));
			bits &= ~(1 << i);
			assertEquals(bits, a.m_Renderer.key_data);
		}
		// With key_data at -1, a key outside the list such as A leaves it unchanged.
		a.m_Renderer.set_key_data(-1);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(-1, a.m_Renderer.key_data);
	}

	/**
	 * Overrides both sound callbacks to record them as text, so the order of pause, resume and
	 * release can be checked.
	 */
	static class SndProbe extends shdSndMng {
		String calls = "";

		@Override
		public void onWindowFocusChanged(boolean hasFocus) {
			calls += hasFocus ? "resume " : "pause ";
		}

		@Override
		public void onDestroy() {
			calls += "release ";
		}
	}

	@Test
	public void lifeCycle() throws Exception {
		ActivityController<DGunsSPF> controller = start();
		DGunsSPF a = controller.get();
		SndProbe snd = new SndProbe();
		a.m_Snd = snd;
		a.m_Renderer.setSndMng(snd);

		// Pause drops focus_f to 0 even right after a focus report; focus again plus resume sets
		// it back to 1.
		a.onWindowFocusChanged(true);
		controller.pause();
		assertEquals(0, a.m_Renderer.focus_f);
		a.onWindowFocusChanged(true);
		controller.resume();
		assertEquals(1, a.m_Renderer.focus_f);
		// Pause passes a focus loss to the sound manager, giving the middle entry.
		assertEquals("resume pause resume ", snd.calls);

		// stop sets the renderer's stop_f and restart clears it.
		controller.pause().stop();
		assertEquals(1, a.m_Renderer.stop_f);
		controller.restart();
		assertEquals(0, a.m_Renderer.stop_f);

		snd.calls = "";
		// Destroy pauses and releases the sound, then detaches activity and sound from the
		// renderer.
		controller.pause().stop().destroy();
		assertEquals("pause release ", snd.calls);
		assertNull(a.m_Renderer.m_Snd);
		assertNull(a.m_Renderer.m_Activity);
	}

	@Test
	public void deviceSerial() throws Exception {
		start();
		// vn09 is the hash of the joined build fields read as unsigned 32 bits; a hashCode of -2,
		// for example, becomes 4294967294.
		long expected = (Build.BOARD + Build.HOST + Build.MANUFACTURER + Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL).hashCode() & 0xFFFFFFFFL;
		assertEquals(expected, DGunsSPF.vn09());
	}
}
