/*
 * Robolectric tests that start RunCalc through the Screens helper, then check the Settings screen,
 * its language spinner and its OK, Torch and Exit buttons, the RunCalcMenu list and the moves from
 * one screen to another. Screens are switched through static fields of RunCalc (userCode,
 * userLang, actualActivity) that every activity reads, so the tests set userCode first and assert
 * on actualActivity after each move. Each started activity is checked by the intent it leaves
 * behind and by whether it is finishing.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Settings screen the app opens on, the menu and the way between screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void startShowsSettings() {
		RunCalc activity = Screens.start();
		View root = activity.getWindow().getDecorView();

		assertEquals("RunCalc - Settings", activity.getTitle().toString());
		Screens.button(root, "OK");
		Screens.button(root, "Torch");
		Screens.button(root, "Exit");
		assertTrue(Screens.spinners(root).stream().anyMatch(s -> "English".equals(s.getSelectedItem())));
	}

	@Test
	public void languageSwitchesLabels() {
		RunCalc activity = Screens.start();
		View root = activity.getWindow().getDecorView();
		// Index 5 of the first spinner is the language the following asserts expect as "PL";
		// idling the main looper lets the spinner's selection callback run before userLang and the
		// relabelled texts are read.
		Screens.spinners(root).get(0).setSelection(5);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("PL", RunCalc.userLang);
		assertTrue(Screens.texts(root).contains("J\u0119zyk"));
	}

	@Test
	public void okWithoutCodeAsksForIt() {
		// The three permissions are granted before the activity starts, so the OK click runs with
		// them already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA);
		RunCalc activity = Screens.start();
		View root = activity.getWindow().getDecorView();
		// Only the first field is filled: with a value but no access code, OK raises the alert and
		// neither finishes nor starts another activity.
		Screens.fields(root).get(0).setText("1234");
		Screens.button(root, "OK").performClick();

		assertEquals("Get code from portal.example", Screens.alert());
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void torchBannerAndExit() throws Exception {
		RunCalc activity = Screens.start();
		View root = activity.getWindow().getDecorView();
		// Torch is a toggle: the first click creates the mCameraPreview field and the second sets
		// it back to null.
		Screens.button(root, "Torch").performClick();
		assertNotNull(Screens.get(activity, "mCameraPreview"));
		Screens.button(root, "Torch").performClick();
		assertNull(Screens.get(activity, "mCameraPreview"));

		((ImageButton) Screens.get(activity, "CMD_RUNCALC")).performClick();
		// The browser intent is read from the application's shadow rather than the activity's.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.example", browser.getDataString());

		Screens.button(root, "Exit").performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuWithoutCodeLeadsToPaceThenSettings() {
		// A userCode of 0 means no access code, which is the case this test follows.
		RunCalc.userCode = 0;
		Screens.start();
		RunCalcMenu menu = Robolectric.buildActivity(RunCalcMenu.class).setup().get();
		ListView list = menu.getListView();
		assertEquals(31, list.getAdapter().getCount());

		// Item 3 starts RunCalc with actualActivity "Pace"; the new RunCalc then finishes at once,
		// sets actualActivity back to "Settings" and starts RunCalc again.
		shadowOf(list).performItemClick(3);
		assertEquals(RunCalc.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Pace", RunCalc.actualActivity);
		assertTrue(menu.isFinishing());
		RunCalc pace = Robolectric.buildActivity(RunCalc.class).setup().get();
		assertTrue(pace.isFinishing());
		assertEquals("Settings", RunCalc.actualActivity);
		assertEquals(RunCalc.class.getName(), shadowOf(pace).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuGameAndWarmUpOpenTheBrowser() {
		Screens.start();
		RunCalcMenu menu = Robolectric.buildActivity(RunCalcMenu.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(28);
		// Only the prefix is matched, as the URL may carry more query parameters after unit.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("http://forms.example/21gameForm.htm?lang=EN&unit=KM"));
		shadowOf(menu.getListView()).performItemClick(29);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("http://forms.example/22warmUpForm.htm?lang=EN&unit=KM"));
	}

	@Test
	public void optionsAndBackFromAScreen() throws Exception {
		RunCalc.userCode = 0;
		RunCalc activity = Screens.start();
		Screens.show(activity, "MENU_PACE", "paceFormShow");
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
		// Without a code the options menu on the pace screen has no items, yet a selected item
		// titled "Body mass index" still leads back to Settings.
		activity.onCreateOptionsMenu(menu);
		assertEquals(0, menu.size());

		org.robolectric.fakes.RoboMenuItem item = new org.robolectric.fakes.RoboMenuItem();
		item.setTitle("Body mass index");
		activity.onOptionsItemSelected(item);
		assertEquals("Settings", RunCalc.actualActivity);
		assertEquals(RunCalc.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		RunCalc other = Screens.start();
		Screens.show(other, "MENU_BMI", "BMIFormShow");
		// Back from the BMI screen starts RunCalcMenu rather than Settings.
		other.onBackPressed();
		assertEquals(RunCalcMenu.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}
}
