/*
 * Drives RunCalc's heart-rate screen under Robolectric and checks the rate it shows. One test gets
 * the rate from taps on OK and the other from camera preview frames fed in by hand. A measuring
 * thread inside RunCalc reads real time, so each wait sleeps and then drains the main looper
 * through pass. RunCalc's fields are static and outlive each activity, so threadHR is cleared
 * after every test.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The heart-rate screen: taps on OK, and beats that the camera preview finds in its frames. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {

	@After
	public void stopThread() {
		// Static state survives into the next test's fresh activity, so the flag that the camera
		// loop below also watches is reset here instead of being inherited.
		RunCalc.threadHR = false;
	}

	/** The measuring thread reads the wall clock: lets real time pass, then shows what it posted. */
	private static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		// The sleep comes first and the idle second, because work posted to the main looper in
		// Robolectric stays queued until the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rate(String label) {
		// The regex keeps only the digits after "Heart rate (bpm): " in the joined label text, and
		// (?s) lets .* cross the newlines that Screens.texts puts between labels. If the label is
		// absent, the whole text remains and parseInt throws.
		return Integer.parseInt(label.replaceAll("(?s).*Heart rate \\(bpm\\): (\\d+).*", "$1"));
	}

	@Test
	public void tapsGiveARate() throws Exception {
		RunCalc activity = Screens.start();
		View root = Screens.show(activity, "MENU_HEART_RATE", "heartRateFormShow");
		Screens.button(root, "Start").performClick();
		// Taps 500 ms apart match 120 beats a minute. Sleep overshoot can only lengthen the
		// intervals and lower the rate, which is why the accepted range reaches down to 80.
		for (int i = 0; i < 6; i++) {
			pass(500);
			Screens.button(root, "OK").performClick();
		}
		pass(150);
		int rate = rate(Screens.texts(root));
		assertTrue("rate " + rate, rate >= 80 && rate <= 125);
	}

	@Test
	public void cameraBeatsGiveARateKeptInHistory() throws Exception {
		RunCalc activity = Screens.start();
		activity.deleteFile("RunCalcHRHistory");
		RunCalc.heartRateCamera = true;
		View root = Screens.show(activity, "MENU_HEART_RATE", "heartRateFormShow");
		CameraPreview camera = (CameraPreview) Screens.get(activity, "mCameraPreview");
		// width × height × 3/2 is the size of an NV21 preview buffer. The first width × height
		// bytes are brightness and the rest colour, set to the neutral 128. Only the brightness
		// differs between the frames: 40 in the dark one and 200 in the red one.
		byte[] dark = new byte[RunCalc.cameraWidth * RunCalc.cameraHeight * 3 / 2];
		// The clone is taken while the array is still all zero, so the two frames are filled
		// independently below.
		byte[] red = dark.clone();
		Arrays.fill(dark, (byte) 128);
		Arrays.fill(red, (byte) 128);
		Arrays.fill(dark, 0, RunCalc.cameraWidth * RunCalc.cameraHeight, (byte) 40);
		Arrays.fill(red, 0, RunCalc.cameraWidth * RunCalc.cameraHeight, (byte) 200);

		Screens.button(root, "Start").performClick();
		RunCalc.startHRTime -= 60;	// the first 5 s of a measurement are not counted
		pass(200);
		// One dark and one bright frame 400 ms apart make one beat every 0.4 s, which is 60 / 0.4
		// = 150 a minute and the middle of the 130 to 170 range asserted. The loop also stops as
		// soon as threadHR is false.
		for (int beat = 0; beat < 10 && RunCalc.threadHR; beat++) {
			camera.previewCallback.onPreviewFrame(dark, camera.mCamera);
			pass(200);
			camera.previewCallback.onPreviewFrame(red, camera.mCamera);
			pass(200);
		}

		String rate = ((TextView) Screens.get(activity, "heartRateFormHRBigLabel")).getText().toString();
		assertTrue("rate " + rate, Integer.parseInt(rate) >= 130 && Integer.parseInt(rate) <= 170);
		// The history file was deleted before the measurement, so a history line ending in " - "
		// plus this rate can only come from this run.
		assertTrue(((TextView) Screens.get(activity, "heartRateFormHistoryLabel")).getText().toString().endsWith(" - " + rate + "\n"));

		Screens.button(root, "Delete").performClick();
		assertFalse(new File(activity.getFilesDir(), "RunCalcHRHistory").exists());
		assertEquals("", ((TextView) Screens.get(activity, "heartRateFormHistoryLabel")).getText().toString());
	}
}
