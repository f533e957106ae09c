/*
 * Before each test, records a short GPS run through the stopwatch, then drives RunCalcHistoryList,
 * RunCalcHistoryLaps and the import form against it. The run's name is read from RunCalc.rsName
 * after Stop. That name finds the row in RunCalc.historyList and the run's files, named by it with
 * the prefixes "", "D" and "C". Context-menu actions are fired directly with a menu item that
 * carries the row position, and dialogs are answered by button. RunCalcStandIn runs on the port
 * from the http.proxyPort property for the send, map and import steps.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.TextView;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.RunCalcStandIn;

/** The history of runs the stopwatch recorded: list, laps, delete, send, map and import. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	RunCalcStandIn standIn;
	RunCalc activity;
	String run;

	@Before
	public void recordAGpsRun() throws Exception {
		// Integer.getInteger reads the port from the http.proxyPort system property.
		standIn = RunCalcStandIn.start(Integer.getInteger("http.proxyPort"));
		activity = Screens.start();
		RunCalc.userStopwatch = "5";
		RunCalc.stopwatchReset();
		RunCalc.rsName = "";
		RunCalc.showListAlert = false;
		RunCalc.userGPSAutostop = "1";
		RunCalc.stopwatchGPSAutolap = 100;
		RunCalc.stopwatchGPSSpeedLimit = 0;
		RunCalc.actualActivity = "Stopwatch";
		RunCalcStopwatch stopwatch = (RunCalcStopwatch) Screens.get(activity, "stopwatchCanvas");
		// Six fixes, each 0.0003° of latitude north of the last, lie about 0.0003 × 111.2 km ≈ 33
		// m apart, about 167 m in all. With autolap at 100, the laps screen later shows two rows.
		for (int i = 0; i <= 5; i++) {
			Location fix = new Location("gps");
			fix.setLatitude(50.0 + i * 0.0003);
			fix.setLongitude(20.0);
			activity.makeUseOfNewLocation(fix);
			// Start is pressed only after the first fix has been handled, so the remaining five
			// fixes fall inside the run.
			if (i == 0) {
				stopwatch.onButtonDown("Start");
			}
		}
		stopwatch.onButtonDown("Stop");
		// Stop leaves the recorded run's name in rsName, and every test locates the run by it.
		run = RunCalc.rsName;
	}

	@After
	public void stop() {
		standIn.stop();
		RunCalc.userStopwatch = "0";
	}

	private RunCalcHistoryList openHistory() {
		// historyList is static and is refilled here, so the list activity built next also sees
		// files written during the test.
		RunCalc.loadHistoryArray(activity);
		return Robolectric.buildActivity(RunCalcHistoryList.class).setup().get();
	}

	private void contextItem(RunCalcHistoryList history, String title) {
		// The row is looked up by name, so the test does not depend on where the run sorts among
		// other entries.
		contextItem(history, title, RunCalc.historyList.indexOf(run));
	}

	private void contextItem(RunCalcHistoryList history, String title, final int position) {
		// No context menu is opened. Instead, the item's menu info is an AdapterContextMenuInfo
		// that carries only the row position, with a null view and an id of 0.
		RoboMenuItem item = new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
		item.setTitle(title);
		history.onContextItemSelected(item);
	}

	private void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		// Idling runs whatever the dialog button's click posted to the main looper before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Map<String, String> files() throws Exception {
		Map<String, String> files = new HashMap<>();
		// Keyed by prefix, so a recorded map and a re-imported map compare file by file.
		// readAllBytes throws if any of the three files is missing.
		for (String prefix : new String[] { "", "D", "C" }) {
			files.put(prefix, new String(Files.readAllBytes(activity.getFileStreamPath(prefix + run).toPath())));
		}
		return files;
	}

	@Test
	public void listTapLapsAndDelete() throws Exception {
		RunCalcHistoryList history = openHistory();
		// The list shows the run name without its last five characters, so the row text is
		// compared with that shortened form.
		assertEquals(run.substring(0, run.length() - 5), history.getListAdapter().getItem(RunCalc.historyList.indexOf(run)));
		shadowOf(history.getListView()).performItemClick(RunCalc.historyList.indexOf(run));
		assertTrue(Screens.alert().startsWith(run.substring(0, run.length() - 5) + "\n"));

		contextItem(history, "Laps");
		RunCalcHistoryLaps laps = Robolectric.buildActivity(RunCalcHistoryLaps.class).setup().get();
		assertEquals(2, laps.getListAdapter().getCount());

		// While the stopwatch still holds this run, Delete only answers "Reset stopwatch". After
		// the reset and a blank rsName, the same action asks for confirmation and removes both
		// files.
		contextItem(history, "Delete");
		assertEquals("Reset stopwatch", Screens.alert());

		RunCalc.stopwatchReset();
		RunCalc.rsName = "";
		contextItem(history, "Delete");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.getFileStreamPath(run).exists());
		assertFalse(activity.getFileStreamPath("D" + run).exists());
		assertFalse(RunCalc.historyList.contains(run));
	}

	@Test
	public void filteredListPicksTheRowShown() throws Exception {
		// A second history file makes the filter meaningful: after filtering, position 0 must be
		// the run, not whichever entry sorted first in the full list.
		activity.openFileOutput("2000-01-01, 00:00:00 1", 0).write("00:05:00\n".getBytes());
		RunCalcHistoryList history = openHistory();
		history.getListView().setFilterText(run.substring(0, run.length() - 5));
		// Filtering completes asynchronously, so this waits up to 100 × 20 ms = 2 s for the
		// visible count to fall to two or fewer.
		for (int i = 0; i < 100 && history.getListView().getCount() > 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(history.getListView()).performItemClick(0);
		assertTrue(Screens.alert().startsWith(run.substring(0, run.length() - 5) + "\n"));
		contextItem(history, "Laps", 0);
		// Position 0 of the filtered list must map back to the run's full name, not to position 0
		// of the unfiltered historyList.
		assertEquals(run, RunCalcHistoryLaps.historyName);
	}

	@Test
	public void deleteAll() throws Exception {
		RunCalc.stopwatchReset();
		RunCalc.rsName = "";
		RunCalcHistoryList history = openHistory();
		contextItem(history, "Delete");
		// Neutral on the first dialog leads to a second one. Positive there empties the whole
		// history, not just this run.
		answer(DialogInterface.BUTTON_NEUTRAL);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(RunCalc.historyList.isEmpty());
		assertFalse(activity.getFileStreamPath(run).exists());
	}

	@Test
	public void sendMapAndImportBack() throws Exception {
		RunCalc.userRCID = "runner";
		// sendLap with "D" and a userRCID signs in to the portal before the send, map and import
		// actions need it.
		Screens.call(activity, "sendLap", false, "D");
		RunCalc.stopwatchReset();
		RunCalc.rsName = "";
		Map<String, String> recorded = files();

		RunCalcHistoryList history = openHistory();
		contextItem(history, "Send");
		assertEquals("Data sent", Screens.alert());
		contextItem(history, "Map");
		// The portal id returned for the run must be positive and appear as the tr_id parameter of
		// the map URL.
		String runId = RunCalc.queryHistory(run, activity);
		assertTrue(RunCalc.mapURL, RunCalc.mapURL.contains("&tr_id=" + runId + "&") && Integer.parseInt(runId) > 0);

		// All three files are removed first, so equal contents after the import can only come from
		// the portal's copy.
		for (String prefix : recorded.keySet()) {
			activity.deleteFile(prefix + run);
		}
		// With importMap false, the import form takes the history path, whereas PortalTest sets it
		// true for map files.
		RunCalc.importMap = false;
		RunCalc importer = Screens.start();
		android.view.View root = Screens.show(importer, "CMD_IMPORT", "historyImportFormShow");
		Screens.fields(root).get(0).setText(runId);
		Screens.button(root, "Import").performClick();
		assertEquals(recorded, files());
	}
}
