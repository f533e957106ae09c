/*
 * Exercises screens that write files or post notifications: the GPS settings form, adding,
 * listing, opening and deleting maps, the foreground stopwatch notification, and drawing a map
 * around a position. Each test reads the result back from the app's private files, static fields
 * or the shadowed system services. Static fields carry state between tests, so some tests reset
 * them before or after they run.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** GPS settings, the maps list and form, and the stopwatch notification service. */
@RunWith(RobolectricTestRunner.class)
public class GpsMapsServiceTest {

	@Test
	public void gpsSettingsAreSavedOnBackAndReadBack() throws Exception {
		RunCalc activity = Screens.start();
		Screens.show(activity, "GPS", "gpsFormShow");
		((EditText) Screens.get(activity, "gpsFormTimeZoneTF")).setText("14");
		((EditText) Screens.get(activity, "gpsFormSimulationLatitudeTF")).setText("50.06");
		((EditText) Screens.get(activity, "gpsFormSimulationLongitudeTF")).setText("19.94");
		View root = activity.getWindow().getDecorView();
		Screens.button(root, "Back").performClick();

		// The saved time zone is 12, not the 14 that was typed.
		assertEquals("12", new String(Files.readAllBytes(activity.getFileStreamPath("RunCalcGPSSettingsTimeZone").toPath())));
		assertEquals(50.06, RunCalc.simulationLocation.getLatitude(), 1e-9);
		assertEquals("50.06", RunCalcStopwatch.actualLatitudeString);
		assertEquals(RunCalcMenu.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Clearing the field in memory makes the next form show the value read back from the file.
		RunCalc.userGPSTimeZone = 0;
		RunCalc next = Screens.start();
		Screens.show(next, "GPS", "gpsFormShow");
		assertEquals("12", ((EditText) Screens.get(next, "gpsFormTimeZoneTF")).getText().toString());
	}

	@Test
	public void mapFormListDetailsAndDelete() throws Exception {
		RunCalc activity = Screens.start();
		Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(RunCalc.getAppDir(activity), "park.png"))) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Clearing the previous name and the selected element opens the form for a new map.
		RunCalc.mapRSNamePrev = "";
		RunCalcMapsList.mapsElementId = -1;
		View root = Screens.show(activity, "MAP_D", "mapFormShow");
		String[] values = { "park.png", "50.00", "20.00", "50.10", "20.10" };
		for (int i = 0; i < values.length; i++) {
			Screens.fields(root).get(i).setText(values[i]);
		}
		Screens.button(root, "OK").performClick();
		// The first try puts the north-west corner south of the south-east one, which is rejected.
		assertEquals("Error: NW latitude <= SE latitude", Screens.alert());

		Screens.fields(root).get(1).setText("50.10");
		Screens.fields(root).get(3).setText("50.00");
		Screens.button(root, "OK").performClick();
		// The map file holds five lines: name, then the north-west and south-east latitude and
		// longitude.
		assertEquals(5, Files.readAllLines(activity.getFileStreamPath("Map park.png").toPath()).size());

		RunCalc.loadMapsArray(activity);
		RunCalc.showListAlert = false;
		RunCalcMapsList maps = Robolectric.buildActivity(RunCalcMapsList.class).setup().get();
		final int position = RunCalc.mapsList.indexOf("park.png");
		assertEquals("park.png", maps.getListAdapter().getItem(position));
		// The context menu item reports the list position that a long press would have given.
		RoboMenuItem details = new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		details.setTitle("Details");
		maps.onContextItemSelected(details);
		assertEquals("MAP_D", RunCalc.actualActivity);
		root = Screens.show(Screens.start(), "MAP_D", "mapFormShow");
		assertEquals("park.png", Screens.fields(root).get(0).getText().toString());
		// The latitude entered as 50.10 is read back as 50.1.
		assertEquals("50.1", Screens.fields(root).get(1).getText().toString());

		details.setTitle("Delete");
		maps.onContextItemSelected(details);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the delete run after the confirmation click.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.getFileStreamPath("Map park.png").exists());
	}

	@Test
	public void filteredMapsListPicksTheMapShown() throws Exception {
		RunCalc activity = Screens.start();
		activity.openFileOutput("Map forest.png", 0).close();
		activity.openFileOutput("Map park.png", 0).close();
		RunCalc.loadMapsArray(activity);
		RunCalc.showListAlert = false;
		RunCalcMapsList maps = Robolectric.buildActivity(RunCalcMapsList.class).setup().get();
		maps.getListView().setFilterText("park");
		// Filtering finishes later, so this polls up to 100 times, 20 ms apart, until at most two
		// rows remain.
		for (int i = 0; i < 100 && maps.getListView().getCount() > 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(maps.getListView()).performItemClick(0);
		assertEquals("park.png", RunCalc.mapRSNamePrev);
	}

	@Test
	public void serviceShowsTheStopwatchTime() throws Exception {
		Screens.start();
		// 650 is shown as 0:01:05, so the stopwatch counts tenths of a second.
		RunCalc.elapsedTime = 650;
		RunCalc.notificationDistance = "  1.5 km";
		RunCalcService8 service = Robolectric.buildService(RunCalcService8.class).create().startCommand(0, 1).get();
		// Gives the service time to refresh the notification before the main looper is run.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(1414);
		assertNotNull(shown);
		assertEquals("RunCalc Stopwatch", shown.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(shown.extras.getString(Notification.EXTRA_TEXT), shown.extras.getString(Notification.EXTRA_TEXT).startsWith("0:01:05  1.5 km  "));
		assertEquals(RunCalc.getTimeString(0), RunCalcPanoruna.actualTime);
		service.onDestroy();
	}

	@Test
	public void aMapChosenInAGpsModeIsDrawnAroundTheFix() throws Exception {
		RunCalc activity = Screens.start();
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFF00FF00);
		try (FileOutputStream out = new FileOutputStream(new File(RunCalc.getAppDir(activity), "park.png"))) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileOutputStream out = activity.openFileOutput("Map park.png", Context.MODE_PRIVATE)) {
			// The corners are 50.10/20.00 and 50.00/20.10, with no image at the centre other than
			// solid green.
			out.write("park.png\n50.10\n20.00\n50.00\n20.10\n".getBytes());
		}
		RunCalc.loadMapsArray(activity);
		// Stopwatch mode "5" makes a chosen map open stopwatch page 3.
		RunCalc.userStopwatch = "5";
		RunCalc.showListAlert = false;
		RunCalcMapsList maps = Robolectric.buildActivity(RunCalcMapsList.class).setup().get();
		shadowOf(maps.getListView()).performItemClick(RunCalc.mapsList.indexOf("park.png"));
		assertEquals(3, RunCalc.stopwatchPage);
		assertEquals(RunCalc.class.getName(), shadowOf(maps).getNextStartedActivity().getComponent().getClassName());

		// the stopwatch screen that opens loads the chosen map when it starts
		activity.onStart();
		assertEquals(100, RunCalc.mapImg.getWidth());
		Bitmap around = RunCalc.getFileMapView(200, 200, 50.05, 20.05, 6, activity);
		// A view centred at 50.05/20.05, the middle of the map, has a green centre pixel.
		assertEquals(0xFF00FF00, around.getPixel(100, 100));
		// Resets the static state, so later tests start in the normal stopwatch mode.
		RunCalc.userStopwatch = "0";
		RunCalc.stopwatchPage = 0;
		RunCalcMapsList.mapsElementId = -1;
	}
}
