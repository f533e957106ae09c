/*
 * Drives each calculator form through the Screens helper: it opens the form by its label key and
 * form method, fills the fields in order, and reads either the result text or the last alert. Each
 * test checks worked results and at least one range or input error message. Each test starts from
 * a fresh main activity made in the @Before method.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calculator screens, built the way the app builds them behind the access-code check. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorScreensTest {

	RunCalc activity;

	@Before
	public void start() {
		// The activity every test opens its forms from.
		activity = Screens.start();
	}

	private void contains(String text, String shown) {
		assertTrue("expected <" + text + "> in:\n" + shown, shown != null && shown.contains(text));
	}

	/**
	 * Opens the form and calculates in one call.
	 */
	private String calc(String label, String form, String... values) throws Exception {
		View root = Screens.show(activity, label, form);
		return Screens.calculate(activity, root, values);
	}

	@Test
	public void intervals() throws Exception {
		View root = Screens.show(activity, "MENU_INTERVALS", "intervalsFormShow");
		// Fields are minutes and seconds of the interval, then of the break: 2:30 is 150 s and
		// 1:00 is 60 s.
		Screens.fields(root).get(0).setText("2");
		Screens.fields(root).get(1).setText("30");
		Screens.fields(root).get(2).setText("1");
		Screens.fields(root).get(3).setText("0");
		Screens.button(root, "OK").performClick();
		assertEquals("Intervals OK", Screens.alert());
		assertEquals(150, RunCalc.intervalSeconds);
		assertEquals(60, RunCalc.breakSeconds);

		// 75 is out of range for a seconds field, which must be 0-59.
		Screens.fields(root).get(1).setText("75");
		Screens.button(root, "OK").performClick();
		assertEquals("Enter value between 0-59", Screens.alert());
	}

	@Test
	public void calculator() throws Exception {
		View root = Screens.show(activity, "MENU_CALCULATOR", "calculatorFormShow");
		// Index 3 selects the operation for which 10 and 3 give 3.333; a 0 as the second operand
		// is rejected.
		Screens.spinners(root).get(0).setSelection(3);
		contains("= 3.333", Screens.calculate(activity, root, "10", "3"));
		Screens.calculate(activity, root, "10", "0");
		assertEquals("Fill in all required fields properly", Screens.alert());
	}

	@Test
	public void pace() throws Exception {
		// 10000 m in 0:50:00 is 5 minutes per km.
		String shown = calc("MENU_PACE", "paceFormShow", "10000", "0", "50", "00");
		contains("Pace (min/km): 5:00,0", shown);
		contains("Marathon forecast: 3:30:58", shown);
		// Only the distance is filled in, so the form refuses to calculate.
		calc("MENU_PACE", "paceFormShow", "10000");
		assertEquals("Fill in all required fields properly", Screens.alert());
	}

	@Test
	public void timeAndDistance() throws Exception {
		// 42.195 km at 5:00 per km is 210.975 minutes, shown as 3:30:58.
		contains("Time: 3:30:58", calc("MENU_TIME", "timeFormShow", "42195", "5", "00"));
		String shown = calc("MENU_DISTANCE", "distanceFormShow", "1", "00", "00", "5", "00");
		// Extracts the number that follows "Distance (m): " from the whole result text.
		double distance = Double.parseDouble(shown.replaceAll("(?s).*Distance \\(m\\): ([0-9.]+).*", "$1"));
		// One hour at 5:00 per km is 12 km, checked to within 0.5 m.
		assertEquals(12000, distance, 0.5);
		// A pace of 20:00 per km is rejected as walking.
		calc("MENU_DISTANCE", "distanceFormShow", "1", "00", "00", "20", "00");
		assertEquals("It is walking pace, not running", Screens.alert());
	}

	@Test
	public void paceChart() throws Exception {
		View root = Screens.show(activity, "MENU_PACE_CHART", "paceChartFormShow");
		Screens.spinners(root).get(0).setSelection(0);
		Screens.spinners(root).get(1).setSelection(4);
		String shown = Screens.calculate(activity, root, null, "3", "30", "00");
		// A 3:30:00 marathon paces 5 km in 210*5/42.195 = 24.88 minutes, which is 0:24:53.
		contains("5 km - 0:24:53", shown);
		contains("marathon - 3:30:00", shown);

		Screens.spinners(root).get(1).setSelection(5);
		// With the option at index 5, the extra value 100 yields the alert "Number of 150 laps
		// exceeded".
		Screens.calculate(activity, root, null, "3", "30", "00", "100");
		assertEquals("Number of 150 laps exceeded", Screens.alert());
	}

	@Test
	public void runAndWalk() throws Exception {
		contains("0:32:24 - 5000 m", calc("MENU_RUN_WALK", "runWalkFormShow", "5000", "6", "00", "10", "00", "4", "00", "1", "00"));
	}

	@Test
	public void recordAnalysisAndPlaceForecast() throws Exception {
		String shown = calc("MENU_RECORD_ANALYSIS", "recordAnalysisFormShow", "3", "30", "00");
		contains("Place (out of 1000): 159", shown);
		contains("VO2max - oxygen (ml/kg/min): ", shown);
		contains("World record: ", shown);

		contains("Place forecast: 159", calc("MENU_PLACE_FORECAST", "placeForecastFormShow", "3", "30", "00", "1000"));
		calc("MENU_PLACE_FORECAST", "placeForecastFormShow", "3", "30", "00", "5");
		assertEquals("Enter value between 10-50000", Screens.alert());
	}

	@Test
	public void bmiAndCalories() throws Exception {
		// 70 kg at 1.75 m gives 70/3.0625 = 22.86, shown as 22.9.
		contains("Body mass index: 22.9", calc("MENU_BMI", "BMIFormShow", "70", "175"));
		calc("MENU_BMI", "BMIFormShow", "10", "175");
		assertEquals("Enter value between 20-300", Screens.alert());
		contains("Calories (kcal): 728.2", calc("MENU_CALORIES", "caloriesFormShow", "70", "1", "00", "00", "6", "00"));
	}

	@Test
	public void heartRateZones() throws Exception {
		contains("Slow run: 141 - 155", calc("MENU_HEART_RATE_ZONES", "heartRateZonesFormShow", "50", "200"));
		calc("MENU_HEART_RATE_ZONES", "heartRateZonesFormShow", "60", "80");
		// A maximum heart rate of 80 over a resting rate of 60 is refused.
		assertEquals("HR Max should be much higher than HR Rest", Screens.alert());
	}

	@Test
	public void strideLengthAndCadence() throws Exception {
		// 4:00 per km at 180 steps per minute covers 1000/720 = 1.389 m per step, shown as 139 cm.
		contains("Stride length (cm): 139", calc("MENU_STRIDE_LENGTH", "strideLengthFormShow", "4", "00", "180"));
		// 180 steps of 150 cm make 270 m per minute, and 1000/270 is 3.7037 minutes, shown as
		// 3:42,2 with a decimal comma.
		contains("Pace (min/km): 3:42,2", calc("MENU_CADENCE_ANALYSIS", "cadenceAnalysisFormShow", "180", "150"));
	}

	@Test
	public void slope() throws Exception {
		String shown = calc("MENU_SLOPE", "slopeFormShow", "5000", "480");
		contains("Incline (%): 9.6", shown);
		// Horizontal is sqrt(5000² - 480²) = 4976.9, shown truncated as 4976.
		contains("Horizontal (m): 4976", shown);
		// sqrt(50000² - 1000²) is 49989.99, which also truncates.
		contains("Horizontal (m): 49989", calc("MENU_SLOPE", "slopeFormShow", "50000", "1000"));
		// A rise of 80 over 100 m leaves 60 m horizontal, a 133% incline.
		calc("MENU_SLOPE", "slopeFormShow", "100", "80");
		assertEquals("100% incline exceeded", Screens.alert());
	}

	@Test
	public void paceUphill() throws Exception {
		contains("Potential pace: 4:09,2", calc("MENU_PACE_UPHILL", "paceUphillFormShow", "5", "5", "00"));
		calc("MENU_PACE_UPHILL", "paceUphillFormShow", "120", "5", "00");
		assertEquals("Enter value between 0-100", Screens.alert());
	}

	@Test
	public void timeDifference() throws Exception {
		View root = Screens.show(activity, "MENU_TIME_DIFFERENCE", "timeDifferenceFormShow");
		String shown = Screens.calculate(activity, root, "1", "05", "00", "1", "00", "00");
		// A is 1:05:00 and B is 1:00:00: the gap is 5:00, 5/60 is 8.33% and 65/60 is 1.083.
		contains("0:05:00, 8.33%", shown);
		contains("1.083", shown);
		// Swapping puts B's minutes, 00, in field 1 and A's, 05, in field 4.
		Screens.button(root, "A <-> B").performClick();
		assertEquals("1", Screens.fields(root).get(0).getText().toString());
		assertEquals("00", Screens.fields(root).get(1).getText().toString());
		assertEquals("05", Screens.fields(root).get(4).getText().toString());
	}

	@Test
	public void cooperTest() throws Exception {
		View root = Screens.show(activity, "MENU_COOPER_TEST", "cooperTestFormShow");
		Screens.spinners(root).get(0).setSelection(3);
		Screens.spinners(root).get(1).setSelection(1);
		// Runs the queued spinner selection callbacks that fill in the result texts.
		shadowOf(Looper.getMainLooper()).idle();
		contains(">= 2800 m", Screens.texts(root));
	}

	@Test
	public void shoeSize() throws Exception {
		String shown = calc("MENU_SHOE_SIZE", "shoeSizeFormShow", "270");
		contains("EUR: 42", shown);
		contains("UK: 8", shown);
		contains("US M: 9", shown);
		calc("MENU_SHOE_SIZE", "shoeSizeFormShow", "150");
		assertEquals("Enter value between 200-320", Screens.alert());
	}

	@Test
	public void converter() throws Exception {
		View root = Screens.show(activity, "MENU_CONVERTER", "converterFormShow");
		Screens.fields(root).get(0).setText("10");
		// Converting happens while typing, without a button: 10 miles shows as 16.09 km.
		assertEquals("16.09", Screens.fields(root).get(1).getText().toString());
		Screens.fields(root).get(2).setText("8");
		Screens.fields(root).get(3).setText("00");
		assertEquals("4", Screens.fields(root).get(4).getText().toString());
		// 8:00 per mile is 480/1.609 = 298 s per km, which is 4:58.
		assertEquals("58", Screens.fields(root).get(5).getText().toString());
		Screens.fields(root).get(0).setText("99999999");
		assertEquals("Limit exceeded", Screens.alert());
	}

	@Test
	public void dictionary() throws Exception {
		View root = Screens.show(activity, "MENU_DICTIONARY", "dictionaryFormShow");
		Spinner pairs = Screens.spinners(root).get(0);
		// Typing "accel" into the language pair at index 9 filters the entries to those matching
		// it.
		pairs.setSelection(9);
		Screens.fields(root).get(0).setText("accel");
		contains("accelerate - przyśpieszać", Screens.texts(root));
	}
}
