/*
 * Checks RunCalc's validate methods on each side of their limits, and RunCalcMath's time, pace,
 * distance and forecast formulas with fixed inputs. Each validate method reads EditText fields,
 * built by field on a started activity, and returns whether the value is accepted. validatePace
 * also shows an alert when it refuses. userMiles is static and switched during the test, so it
 * ends set back to false.
 */
package pl.dorremex.RunCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks and formulas the calculator screens rest on, at the edges the screens don't reach. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private EditText field(RunCalc activity, String text) {
		EditText field = new EditText(activity);
		field.setText(text);
		return field;
	}

	@Test
	public void validationEdges() {
		RunCalc a = Screens.start();
		// Limits are probed one step apart: 59 passes and 60 fails, 91 over 60 passes and 90
		// fails, and 50000 passes while 50001 fails.
		assertTrue(a.validateHMS(field(a, "59")));
		assertFalse(a.validateHMS(field(a, "60")));
		assertTrue(a.validateHR(field(a, "60"), field(a, "91")));
		assertFalse(a.validateHR(field(a, "60"), field(a, "90")));
		assertTrue(a.validateParticipants(field(a, "10")) && a.validateParticipants(field(a, "50000")));
		assertFalse(a.validateParticipants(field(a, "50001")));
		assertTrue(a.validateWeight(field(a, "300")));
		assertFalse(a.validateWeight(field(a, "19")));
		assertTrue(a.validateFootLength(field(a, "320")));
		assertFalse(a.validateFootLength(field(a, "321")));
		assertTrue(a.validateIncline(field(a, "0")));
		assertFalse(a.validateIncline(field(a, "-1")));
		// 42195 m over 282 laps is 149.6 m a lap and passes, while 281 laps is 150.2 m a lap and
		// fails.
		assertTrue(a.validateLaps(42195, 282));
		assertFalse(a.validateLaps(42195, 281));
		assertTrue(a.validateSlope(field(a, "142"), field(a, "100")));
		assertFalse(a.validateSlope(field(a, "141"), field(a, "100")));
		assertFalse(a.validateZeros(field(a, "0"), field(a, "0"), field(a, "0")));
		assertTrue(a.validateZeros(field(a, "0"), field(a, "0"), field(a, "1")));
		assertFalse(a.validateInterval(field(a, "0"), field(a, "4")));
		assertTrue(a.validateInterval(field(a, "0"), field(a, "5")));

		RunCalc.userMiles = false;
		// In kilometres a pace of 0:59 is refused with an alert and 14:59 is accepted. With miles
		// on, 20:00 is accepted too.
		assertFalse(a.validatePace(field(a, "0"), field(a, "59")));
		assertEquals("You are not able to run that fast", Screens.alert());
		assertTrue(a.validatePace(field(a, "14"), field(a, "59")));
		RunCalc.userMiles = true;
		assertTrue(a.validatePace(field(a, "20"), field(a, "0")));
		RunCalc.userMiles = false;
	}

	@Test
	public void timesDistancesAndForecasts() {
		// The result is in tenths of a second: 1:00:11 is 3611 s, giving 36110, and ".2" adds 2. A
		// value with only two parts gives 0.
		assertEquals(36110, RunCalcMath.getTimeLong("1:00:11"));
		assertEquals(36112, RunCalcMath.getTimeLong("01:00:11.2"));
		assertEquals(0, RunCalcMath.getTimeLong("1:00"));
		// 8 min 2 s is 8.033 min over 1609 m: taken per mile it stays 8.033, and per km it is
		// 8.033 / 1.609 ≈ 4.993.
		assertEquals(8.033, RunCalcMath.getPaceMinutes(1609, 0, 8, 2, true), 0.001);
		assertEquals(4.993, RunCalcMath.getPaceMinutes(1609, 0, 8, 2, false), 0.001);
		// a coordinate of exactly 0 counts as missing: only the height difference is left
		assertEquals(0.1, RunCalcMath.getGeoDistance(0, 50, 20, 20, 100, 0), 1e-9);
		// Distances are in kilometres: a height difference of 100 gives 0.1, and 0.1° of latitude
		// gives 0.1 × 111.2 ≈ 11.12.
		assertEquals(11.12, RunCalcMath.getGeoDistance(50, 50.1, 20, 20, 0, 0), 0.01);
		assertEquals(1, RunCalcMath.getPlaceForecast(42195.0, 2, 0, 0, 1000));
		assertTrue(RunCalcMath.getPlaceForecast(42195.0, 5, 0, 0, 1000) > 500);
		assertEquals(0, RunCalcMath.getDistanceGPS(100, 120));
		// 53 / 1.65² = 53 / 2.7225 ≈ 19.47, so the result, matched exactly, is rounded to one
		// decimal.
		assertEquals(19.5, RunCalcMath.getBodyMassIndex(53, 165), 1e-9);
	}
}
