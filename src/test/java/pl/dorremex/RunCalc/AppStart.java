package pl.dorremex.RunCalc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import stubs.RunCalcStandIn;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the launcher activity named in
 * the manifest under Robolectric, with the stand-ins of stubs/ running, prints the texts on its
 * screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Integer.getInteger gives null when the http.proxyPort property is not set.
		RunCalcStandIn standIn = RunCalcStandIn.start(Integer.getInteger("http.proxyPort"));
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		// Matches the first activity whose short name starts with a dot and whose intent filter
		// opens with the MAIN action.
		Matcher launcher = Pattern.compile("<activity android:name=\"\\.(\\w+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
		// The result of find is not checked, so a manifest without a match makes group(1) throw.
		launcher.find();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName("pl.dorremex.RunCalc." + launcher.group(1));
		// setup runs create, start and resume, so the screen is built as it would be at launch.
		Activity activity = Robolectric.buildActivity(activityClass).setup().get();

		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getTitle());
		printTexts(root);

		// The exact measure and the layout are needed before draw, or the views would have no
		// size.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen saved to " + png.getAbsolutePath());
		standIn.stop();
	}

	private static void printTexts(View view) {
		// Button is a TextView too, so button labels are printed. A hidden ViewGroup is still
		// walked, but its hidden TextViews are skipped.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
