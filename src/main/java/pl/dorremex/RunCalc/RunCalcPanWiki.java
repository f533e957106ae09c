/*
 * Opens the article at the static wikiURL, which must be set before launch, in an in-app WebView.
 * Back navigation starts either the map or the main panorama activity, depending on wikiBackTo,
 * and finishes this one.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RunCalcPanWiki extends Activity {

static String wikiURL;
static int wikiBackTo; // when 1, panmap, otherwise main panoruna

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle("RunCalc Panoruna - Wikipedia");
}

@Override
public void onStart() {
	super.onStart();
	WebView wikiArticle = new WebView(getApplicationContext());
	WebSettings webSettings = wikiArticle.getSettings();
	webSettings.setJavaScriptEnabled(true);                    // enable javascript
	webSettings.setAllowFileAccess(false);
	wikiArticle.loadUrl(wikiURL);
	// Followed links stay inside this WebView.
	wikiArticle.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	});
	
	setContentView(wikiArticle);
}

@Override
public void onBackPressed() {
	Intent panoruna = new Intent(getApplicationContext(), RunCalcPanoruna.class);
	// The map view sets this to 1 before showing peak info.
	if (wikiBackTo == 1) panoruna = new Intent(getApplicationContext(), RunCalcPanMap.class);
	startActivityForResult(panoruna, 0);
	finish();
}

@Override
public void onPause() {
	super.onPause();
}

@Override
public void onStop() {
	super.onStop();
}

}
