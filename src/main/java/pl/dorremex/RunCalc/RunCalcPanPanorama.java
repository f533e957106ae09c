/*
 * Shows a terrain panorama from an online panorama generator inside a WebView, for the position
 * and heading held in the static fields, which must be set before the activity starts. The query
 * asks for a 60-degree sweep centred on the heading. The back button reopens the main panorama
 * activity and closes this one.
 */
package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class RunCalcPanPanorama extends Activity {

static double actualLatitude;
static double actualLongitude;
static int leftBound, rightBound, heading;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTitle("RunCalc Panoruna - Panorama vistamaker");
}

@Override
public void onStart() {
	super.onStart();
	// show panorama
	leftBound=heading-30;
	rightBound=heading+30;
	if (leftBound<0) leftBound+=360;
	if (rightBound>=360) rightBound-=360;
	String webUrl = "http://www.vistamaker.example/panoramas/panqueryfull.aspx?mode=newstandard&data=lon:"
		+actualLongitude+"%24%24%24lat:"+actualLatitude
		+"%24%24%24alt:auto%24%24%24altcam:10%24%24%24hialt:false%24%24%24resolution:20%24%24%24azimut:"
		+heading+"%24%24%24sweep:60%24%24%24leftbound:"
		+leftBound+"%24%24%24rightbound:"
		+rightBound+"%24%24%24split:60%24%24%24splitnr:1%24%24%24tilt:-3.33%24%24%24tiltsplit:false"
		+"%24%24%24elexagg:1.2%24%24%24range:300%24%24%24colorcoding:false%24%24%24colorcodinglimit:59"
		+"%24%24%24title:RunCalc%20Panoruna%24%24%24description:%24%24%24email:%24%24%24language:en"
		+"%24%24%24screenwidth:800%24%24%24screenheight:480";
	// A new WebView is built on every start, so returning to the activity reloads the page.
	WebView webView1 = new WebView(getApplicationContext());
	WebSettings webSettings = webView1.getSettings();
	webSettings.setJavaScriptEnabled(true);                    // enable javascript
	webSettings.setAllowFileAccess(false); 
	webView1.loadUrl(webUrl);
	// Links load inside this WebView rather than in an external browser.
	webView1.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	});
	
	setContentView(webView1);
}

@Override
public void onBackPressed() {
	Intent panoruna = new Intent(getApplicationContext(), RunCalcPanoruna.class);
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
