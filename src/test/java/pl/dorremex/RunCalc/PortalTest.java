/*
 * Exercises RunCalc's portal-facing features against RunCalcStandIn, which is started before each
 * test on the port from the http.proxyPort property and stopped after it. The features are the
 * access-code request, sign-in and its failure, the referee entry list, record-analysis import,
 * map-file import, the time-zone lookup and the Panoruna peak import. Most tests sign in first by
 * setting userRCID and userPassword and calling the private sendLap with mode "D", which sets
 * userAuth and userId. Location and camera permissions are granted before the activity starts.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import stubs.RunCalcStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs that talk to the portal, the map files and the time-zone lookup, run against stubs/. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	RunCalcStandIn standIn;
	RunCalc activity;

	@Before
	public void start() throws Exception {
		standIn = RunCalcStandIn.start(Integer.getInteger("http.proxyPort"));
		// Granted before Screens.start, so the activity already has the permissions when it is
		// created.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA);
		activity = Screens.start();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private void signIn() throws Exception {
		RunCalc.userRCID = "runner";
		RunCalc.userPassword = "secret";
		Screens.call(activity, "sendLap", false, "D");
	}

	@Test
	public void okWithInternetAsksThePortalForACode() {
		View root = activity.getWindow().getDecorView();
		// Field and spinner indexes follow the depth-first order in which Screens.find walks the
		// view tree, so adding a control earlier in the form shifts them.
		Screens.fields(root).get(0).setText("1234");
		Screens.fields(root).get(1).setText("runner");
		Screens.spinners(root).get(5).setSelection(1);
		Screens.button(root, "OK").performClick();

		assertEquals("No access code is issued for this RunCalc ID", Screens.alert());
		// A refused request leaves the typed code in place.
		assertEquals("1234", Screens.fields(root).get(0).getText().toString());
	}

	@Test
	public void signInAndConnectionProblem() throws Exception {
		signIn();
		assertTrue(RunCalc.userAuth);
		int userId = RunCalc.userId;
		assertTrue(userId > 0);
		// Signing in again must keep the same userId, not assign a new one.
		signIn();
		assertEquals(userId, RunCalc.userId);

		// With the server stopped, the same sign-in sets userAuth to false and userId to 0 and
		// reports the connection problem in an alert.
		standIn.stop();
		signIn();
		assertTrue(RunCalc.userAuth == false && RunCalc.userId == 0);
		assertTrue(Screens.alert().startsWith("Internet connection problem: "));
	}

	@Test
	public void refereeEntryList() throws Exception {
		signIn();
		// Mode "R" loads the referee entry list. Its size appears in the alert, and getEntry reads
		// single entries back by number.
		Screens.call(activity, "sendLap", false, "R");
		assertEquals("Entries: 3", Screens.alert());
		assertEquals("Ewa Wisniewska", RunCalc.getEntry(3));
	}

	@Test
	public void recordAnalysisImport() throws Exception {
		signIn();
		View root = Screens.show(activity, "MENU_RECORD_ANALYSIS", "recordAnalysisFormShow");
		Screens.button(root, "Import").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Import OK", Screens.alert());

		Screens.spinners(root).get(0).setSelection(0);
		Screens.spinners(root).get(1).setSelection(0);
		// Idling lets the spinners' selection handlers fill the fields before field 1 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("29", Screens.fields(root).get(1).getText().toString());
		String shown = Screens.calculate(activity, root);
		assertTrue(shown, shown.contains("World record: 2:10:00, Stand-in F42 record, 2026-05-06, Portal City"));
	}

	@Test
	public void mapImport() throws Exception {
		signIn();
		// With importMap true, the import form fetches map 12 instead of a run, and the next form
		// shows its file name and a coordinate.
		RunCalc.importMap = true;
		View root = Screens.show(activity, "CMD_IMPORT", "historyImportFormShow");
		Screens.fields(root).get(0).setText("12");
		Screens.button(root, "Import").performClick();

		// The import replaces the window content, so the root is fetched again before its fields
		// are read.
		root = activity.getWindow().getDecorView();
		assertEquals("mapa1.png", Screens.fields(root).get(0).getText().toString());
		assertEquals("50.10", Screens.fields(root).get(1).getText().toString());
		assertEquals("File OK", Screens.alert());
		assertTrue(new File(RunCalc.getAppDir(activity), "mapa1.png").exists());

		// OK stores the map under a file named "Map " plus the image name, which loadMapsArray
		// then lists by image name.
		Screens.button(root, "OK").performClick();
		assertTrue(activity.getFileStreamPath("Map mapa1.png").exists());
		RunCalc.loadMapsArray(activity);
		assertTrue(RunCalc.mapsList.contains("mapa1.png"));
	}

	@Test
	public void timeZoneOfTheCurrentPosition() throws Exception {
		signIn();
		// At 74° W the standard offset is −74 / 15 ≈ −4.9, rounded to −5, which the Time button
		// must put in one of the form's fields.
		Location fix = new Location("gps");
		fix.setLatitude(40.0);
		fix.setLongitude(-74.0);
		Screens.call(activity, "makeUseOfNewLocation", fix);
		View root = Screens.show(activity, "GPS", "gpsFormShow");
		Screens.button(root, "Time").performClick();
		assertTrue(Screens.fields(root).stream().anyMatch(f -> "-5".equals(f.getText().toString())));
	}

	@Test
	public void panorunaPeaksImport() throws Exception {
		signIn();
		RunCalc.importMap = false;
		View root = Screens.show(activity, "CMD_IMPORT", "historyImportFormShow");
		// 5007 is the id of a peak set. Importing it refills RunCalcPanoruna.peaks with three
		// peaks and keeps the id in rangeId.
		Screens.fields(root).get(0).setText("5007");
		Screens.button(root, "Import").performClick();

		assertEquals("Import Panoruna: 3", Screens.alert());
		assertEquals(3, RunCalcPanoruna.peaks.peaksCounter);
		assertEquals("Wierch", RunCalcPanoruna.peaks.peakDesc[2]);
		assertEquals(5007, RunCalcPanoruna.rangeId);
	}
}
