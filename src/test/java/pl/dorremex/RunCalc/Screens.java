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

/** Test helper: reaches a RunCalc screen as NOTES.md describes and reads what it shows. */
class Screens {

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
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	static String texts(View root) {
		StringBuilder b = new StringBuilder();
		for (TextView t : find(root, TextView.class)) {
			if (!(t instanceof EditText)) {
				b.append(t.getText()).append('\n');
			}
		}
		return b.toString();
	}

	static Button button(View root, String text) {
		for (Button b : find(root, Button.class)) {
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

	/** Calls a private form method of RunCalc, the way onCreate would for that screen. */
	static void show(RunCalc activity, String labelKey, String formMethod) throws Exception {
		RunCalc.actualActivity = RunCalcLabel.getText(labelKey, RunCalc.userLang);
		call(activity, formMethod);
	}

	static Object call(Object target, String method, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	static Object get(Object target, String field) throws Exception {
		Field f = target.getClass().getDeclaredField(field);
		f.setAccessible(true);
		return f.get(target);
	}
}
