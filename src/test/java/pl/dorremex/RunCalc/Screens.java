package pl.dorremex.RunCalc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Test helper: opens a RunCalc screen as its menu item does, by building its form, and reads what it shows. */
class Screens {

	/** Starts RunCalc as the launcher does, on Settings in English (its state is static). */
	static RunCalc start() {
		// These statics are set before the build because they survive from earlier tests.
		RunCalc.userLang = "EN";
		RunCalc.userMiles = false;
		RunCalc.simulationLatitude = 0;
		RunCalc.simulationLongitude = 0;
		RunCalc.simulationAltitude = 0;
		RunCalc.simulationLocation = null;
		RunCalc.actualActivity = RunCalcLabel.getText("MENU_SETTINGS", "EN");
		return org.robolectric.Robolectric.buildActivity(RunCalc.class).setup().get();
	}

	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		collect(view, type, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			// The search is depth-first with a parent before its children, so lists follow layout
			// order. The indexes passed to fields(root).get(i) rely on this.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static String texts(View root) {
		StringBuilder b = new StringBuilder();
		for (TextView t : find(root, TextView.class)) {
			// EditText is a TextView too and is left out, so only labels and button captions are
			// collected.
			if (!(t instanceof EditText)) {
				b.append(t.getText()).append('\n');
			}
		}
		return b.toString();
	}

	static Button button(View root, String text) {
		for (Button b : find(root, Button.class)) {
			// The first button in layout order whose caption matches, ignoring case, is returned.
			if (b.getText().toString().equalsIgnoreCase(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	static List<EditText> fields(View root) {
		return find(root, EditText.class);
	}

	static List<Spinner> spinners(View root) {
		return find(root, Spinner.class);
	}

	/**
	 * Calls a private form method of RunCalc, the way onCreate would for that screen. The shared
	 * buttons are first taken off the Settings screen that the start built.
	 */
	static View show(RunCalc activity, String labelKey, String formMethod) throws Exception {
		String label = RunCalcLabel.getText(labelKey, RunCalc.userLang);
		// An empty label for the key falls back to the key itself.
		RunCalc.actualActivity = label.isEmpty() ? labelKey : label;
		for (Field f : RunCalc.class.getDeclaredFields()) {
			// The shared CMD_ buttons were added to the Settings layout. A view that still has a
			// parent cannot be added to another form, so each is detached first.
			if (Button.class.isAssignableFrom(f.getType()) && f.getName().startsWith("CMD_")) {
				f.setAccessible(true);
				// A static field is read with a null target.
				View b = (View) f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : activity);
				if (b != null && b.getParent() != null) {
					((ViewGroup) b.getParent()).removeView(b);
				}
			}
		}
		call(activity, formMethod);
		return activity.getWindow().getDecorView();
	}

	/** Types the values into the screen's fields in order (null leaves a field) and clicks Calculate. */
	static String calculate(RunCalc activity, View root, String... values) throws Exception {
		List<EditText> fields = fields(root);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				fields.get(i).setText(values[i]);
			}
		}
		((Button) get(activity, "CMD_CALC")).performClick();
		return texts(root);
	}

	static String alert() {
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown.
		return dialog == null ? null : org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	static Object call(Object target, String method, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			// Only methods declared on the class itself are searched, and the first match by name
			// and argument count wins. Overloads with the same count are not told apart, and a
			// thrown exception arrives wrapped in InvocationTargetException.
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	static Object get(Object target, String field) throws Exception {
		// getDeclaredField sees only the class's own fields, not inherited ones.
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}
}
