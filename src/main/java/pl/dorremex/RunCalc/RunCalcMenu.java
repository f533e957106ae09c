/*
 * Shows the main menu from RunCalc.menuArray and dispatches each click by the item's index in that
 * array. Items 28 and 29 open browser forms. Any other item must pass RunCalc.verifyCode; if it
 * passes, the item opens the stopwatch history, the maps list, Panoruna, or RunCalc with
 * actualActivity set to the item's text. If it fails, RunCalc opens on the pace screen. The menu
 * finishes on pause, so it is rebuilt each time it is shown.
 */
package pl.dorremex.RunCalc;

import java.util.Arrays;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

// *** RUNCALCMENU CLASS ***
public class RunCalcMenu extends ListActivity {
	
	boolean stopwatchRedirection = false ;		//stopwatch keyboard redirection status (browser is opened)
	
	@Override
	public void onBackPressed() {
	    // Back leads to the settings screen in RunCalc. It keeps a copy of the stopwatch mode
	    // there, as choosing settings from the list does.
	    super.onBackPressed();        
		RunCalc.actualActivity = RunCalcLabel.getText("MENU_SETTINGS",RunCalc.userLang);
		RunCalc.userStopwatchInitial = RunCalc.userStopwatch;
		Intent activityIntent = new Intent(this.getApplicationContext(), RunCalc.class);
		startActivityForResult(activityIntent,0);
		finish();					//close activity
	}
	
	@Override
	public void onStop() {
	      super.onStop();
		}
	
	@Override
	public void onPause() {
		super.onPause();
		// The menu is closed whenever it leaves the foreground, so every route out of it ends with
		// a fresh instance next time.
		finish();				//close activity
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setListAdapter(new ArrayAdapter<String>(this, R.layout.runcalc_list, RunCalc.menuArray)); 
    	ListView lv = getListView();
    	lv.setTextFilterEnabled(true);

        // menu positions handled here: 0 Settings - 2 Stopwatch - 26 Maps - 27 Panoruna - 28 GameMode - 29 TreningNozna
        
 	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Under the text filter the row position no longer indexes menuArray, so the
				// item is looked up there by name.
				position = Arrays.asList(RunCalc.menuArray).indexOf(parent.getItemAtPosition(position));
				if (position == 28 || position == 29) { 	//game and warm-up forms are opened in the browser
					// The forms get only PL or EN: any user language other than PL becomes EN. The
					// unit is MI when RunCalc.userMiles is set and KM otherwise.
					String BC_LANG = "PL";								
					if(!RunCalc.userLang.equals("PL")) {
						BC_LANG = "EN";
					}
					String BC_UNIT = "KM";
					if(RunCalc.userMiles) {
						BC_UNIT = "MI";
					}
					String ADDRESS ;	
					if (position == 28) {
					// The query carries the language, the unit, RunCalc.userId and a value from
					// RunCalc.getRedirId.
					ADDRESS = "http://forms.example/21gameForm.htm?lang="+BC_LANG+"&unit="+BC_UNIT+"&user_id="+RunCalc.userId+"&redir_id="+RunCalc.getRedirId(); 					
					}
					else if (position==29) {
						ADDRESS = "http://forms.example/22warmUpForm.htm?lang="+BC_LANG+"&unit="+BC_UNIT+"&user_id="+RunCalc.userId+"&redir_id="+RunCalc.getRedirId(); 					
					}
					else {
						ADDRESS = "http://app.example";							
					}
					stopwatchRedirection = true;
				    RunCalc.runBrowserIntent(ADDRESS, getApplicationContext());
				}
				else {
					stopwatchRedirection = false;
				    // Every entry that is not a browser form is gated by
				    // RunCalc.verifyCode(userCode).
				    if (RunCalc.verifyCode(RunCalc.userCode)) {
					    Toast.makeText(getApplicationContext(), ((TextView) view).getText(), Toast.LENGTH_SHORT).show();
		    			// The row's text, not its index, becomes the activity name that RunCalc
		    			// receives.
		    			RunCalc.actualActivity = ((TextView) view).getText().toString();
		    			// Settings keeps a copy of the current stopwatch mode in
		    			// userStopwatchInitial.
		    			if (position == 0) RunCalc.userStopwatchInitial = RunCalc.userStopwatch;
		    			if (position == 2) {
		    				RunCalc.mapTargetCounter = 0;	//reset map target tracking on every new stopwatch activation
		    				RunCalc.courseId = 0;
		    				RunCalc.mapTargetSegment = 2;
		    				RunCalc.outOfSegmentCounter = 0;    //zero off course segment indication in history list mode
		    				// Saved stopwatch settings are reloaded only when
		    				// RunCalc.stopwatchReset is set. The history array is always reloaded
		    				// before its list opens.
		    				if (RunCalc.stopwatchReset) RunCalc.readStopwatchSettingsRecordStore(getApplicationContext()) ;							//load default stopwatch settings								
  	    				    RunCalc.loadHistoryArray(getApplicationContext());
  	    				    Intent activityIntent = new Intent(getApplicationContext(), RunCalcHistoryList.class);
		    				startActivityForResult(activityIntent, 0);
		    			}
		    			if (position == 26) {
		    				// The selection and map image are cleared, and the maps list is
		    				// reloaded before the maps activity is created, because its adapter
		    				// wraps RunCalc.mapsList.
		    				RunCalcMapsList.mapsElementId = -1 ;
		    				RunCalc.mapRSNamePrev = "";
		    				RunCalc.mapImg = null;
		    				RunCalc.loadMapsArray(getApplicationContext());
		    				Intent activityIntent = new Intent(getApplicationContext(), RunCalcMapsList.class);
		    				startActivityForResult(activityIntent, 0);
		        		} 
		    			else if (position == 27) {
		    				Intent activityIntent = new Intent(getApplicationContext(), RunCalcPanoruna.class);
		    				// Panoruna reads these static fields, so they are set before it
		    				// starts. actualActivity then returns to the settings label.
		    				RunCalcPanoruna.isRunCalc = true;
		    				RunCalcPanoruna.lblAppVersion = "RunCalc Panoruna " + RunCalc.userRunCalcVersion;
		    				RunCalcPanoruna.lblPhoto = RunCalcLabel.getText("CMD_PHOTO",RunCalc.userLang);
		    				startActivityForResult(activityIntent, 0);	
		    				RunCalc.actualActivity = RunCalcLabel.getText("MENU_SETTINGS",RunCalc.userLang);
		    				Toast.makeText(getApplicationContext(), "Panoruna", Toast.LENGTH_SHORT).show();
		    			} 
		    			else if (position != 2 && position != 26 && position != 27) {
							// All remaining entries open RunCalc, which receives the row text
							// stored in actualActivity above.
							RunCalc.setActivityInfo(true,getApplicationContext());
				    		Intent activityIntent = new Intent(getApplicationContext(), RunCalc.class);
				    		startActivityForResult(activityIntent, 0);
		    			} 
				    	// This finish runs after any of the branches above has started its
				    	// activity.
				    	finish();
				    } 
				    else
				    { 
				    	// If code verification fails, RunCalc opens on the pace screen.
				    	RunCalc.actualActivity = RunCalcLabel.getText("MENU_PACE",RunCalc.userLang);
				    	Intent activityIntent = new Intent(getApplicationContext(), RunCalc.class);
				    	startActivityForResult(activityIntent, 0);
				    	finish();
				    }
				}
	        }
		});
	}
		
}// *** RUNCALCMENU CLASS ***
