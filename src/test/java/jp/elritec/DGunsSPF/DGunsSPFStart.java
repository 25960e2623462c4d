/*
 * Only prints and asserts nothing, to show the start-up screen state. With no GL thread in the
 * test, the manual onDrawFrame call is what ends start-up. Each shown dialog is printed with its
 * title, message and visible positive and negative buttons; the AlertDialog casts also cover
 * ProgressDialog, which extends it.
 */
package jp.elritec.DGunsSPF;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

// Starts the app as a user would (storage allowed), lets the unzip finish, runs one renderer frame
// as GLSurfaceView's thread would, and prints what the screen holds. Run: mvn test -Dtest=DGunsSPFStart
@RunWith(RobolectricTestRunner.class)
public class DGunsSPFStart {

	@Test
	public void start() throws Exception {
		DGunsSPF a = DGunsSPFTest.start().get();
		a.m_Renderer.onDrawFrame(null);
		DGunsSPFTest.idle();

		System.out.println("title: " + a.getTitle());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			String buttons = "";
			for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
				// getButton returns null for a button never set, so both null and hidden buttons
				// are left out.
				Button b = ((AlertDialog) d).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE) {
					buttons += "[" + b.getText() + "] ";
				}
			}
			System.out.println((d instanceof ProgressDialog ? "progress" : "dialog") + " (" + (d.isShowing() ? "showing" : "closed") + "): " + shadowOf((AlertDialog) d).getTitle()
					+ " / " + shadowOf((AlertDialog) d).getMessage() + " " + buttons);
		}
		System.out.println("banner: " + (DGunsSPF.m_AdView.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
		System.out.println("files unzipped: " + Arrays.toString(a.getFilesDir().list()));
	}
}
