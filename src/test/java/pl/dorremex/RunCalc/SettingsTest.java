package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void startShowsSettings() {
		RunCalc activity = Robolectric.buildActivity(RunCalc.class).setup().get();
		View root = activity.getWindow().getDecorView();

		assertEquals("RunCalc - Settings", activity.getTitle().toString());
		Screens.button(root, "OK");
		Screens.button(root, "Torch");
		Screens.button(root, "Exit");
		assertTrue(Screens.spinners(root).stream().anyMatch(s -> "English".equals(s.getSelectedItem())));
	}
}
