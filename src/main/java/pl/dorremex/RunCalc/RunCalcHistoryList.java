/*
 * Shows the saved run history as a list and lets the user inspect, send, map, view laps of or
 * delete entries. Rows come from RunCalc.historyUserList (display names), while
 * RunCalc.historyList holds the stored name at the same index, and every action maps a row back to
 * that shared index. Navigation runs through static fields on RunCalc, mainly actualActivity,
 * before another screen is started. The activity finishes on every pause, so each visit is rebuilt
 * in onCreate, and after a deletion it restarts itself with its own intent.
 */
package pl.dorremex.RunCalc;

import java.util.Iterator;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class RunCalcHistoryList extends ListActivity {
	/**
	 * Holds the last dialog built by doAlertIntial, doAlertYesNoAll or doAlertYesNo so onStop can
	 * dismiss it; doAlert uses a local of the same name, so its dialogs are not stored here.
	 */
	AlertDialog alertDialog;
	Button CMD_OPTIONS;
	/**
	 * Index into both history lists, set in onContextItemSelected and read later by the Yes button
	 * of the delete dialog, so it must not change while that dialog is open.
	 */
	int historyElementId = 0;
	   @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        menu.add(0, 1, 0, RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang));
	        menu.add(0, 2, 0, RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang));
	        if (RunCalc.userAuth) {
	        	menu.add(0, 3, 0, RunCalcLabel.getText("CMD_IMPORT", RunCalc.userLang));
	        }
	        return true;
	   }
	    @Override
		public boolean onOptionsItemSelected(MenuItem item) {
	    	// The chosen localized title is stored as actualActivity before RunCalc is started.
	    	RunCalc.actualActivity = item.getTitle().toString(); 
	    	if (RunCalc.actualActivity.equals( RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang))) {
	    		// Before settings open, the current stopwatch value is copied to
	    		// userStopwatchInitial.
	    		RunCalc.userStopwatchInitial = RunCalc.userStopwatch;
	    	}
	    	Toast.makeText(getApplicationContext(), item.getTitle().toString(), Toast.LENGTH_SHORT).show();
			RunCalc.setActivityInfo(true, getApplicationContext());
			startActivityForResult(new Intent(this.getApplicationContext(),RunCalc.class), 0);
			if (RunCalc.actualActivity == RunCalcLabel.getText("CMD_IMPORT", RunCalc.userLang)) {
				RunCalc.importMap = false;
			}
			// Finishing keeps the history list off the back stack once another screen is opened.
			finish();

	        return true;
	    }
		@Override
		public void onBackPressed() {
			// Back always leads to RunCalcMenu, not to whatever screen came before.
			Toast.makeText(getApplicationContext(), "Menu", Toast.LENGTH_SHORT).show();
			startActivityForResult(new Intent(this.getApplicationContext(),RunCalcMenu.class), 0);
			finish();
		}

	    @Override
	    public void onPause() {
	        super.onPause();
	        // Because of this finish, the list never resumes from the background and is always
	        // recreated through onCreate.
	        finish();
	    }
		@Override
		public void onStop() {
			super.onStop();
	    	if (alertDialog != null) {
	    		alertDialog.dismiss();
	    	}
	        // Unless the user left for the stopwatch, import or map screen, actualActivity falls
	        // back to the settings label.
	        if (RunCalc.actualActivity != RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang) && RunCalc.actualActivity != RunCalcLabel.getText("CMD_IMPORT", RunCalc.userLang)
	        		&& RunCalc.actualActivity != RunCalcLabel.getText("CMD_MAP", RunCalc.userLang)) {
	    		RunCalc.actualActivity = RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang);
	    	}
		}
	    @Override
	    public void onResume() {
	        super.onResume();
	        // The hint dialog reappears on every resume until its OK button clears showListAlert;
	        // its Options button does not clear the flag.
	        if (RunCalc.showListAlert) {
	        	doAlertIntial();
	        }
	    }


	    @Override
	    public void onSaveInstanceState(Bundle icicle) {
	        super.onSaveInstanceState(icicle);

	    }

	    @Override
	    public void onRestoreInstanceState(Bundle icicle) {
			super.onRestoreInstanceState(icicle);
	    }
	    
    @Override
	     public void onCreate(Bundle savedInstanceState) {
	         super.onCreate(savedInstanceState);
	        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        setTitle("RunCalc - "+RunCalcLabel.getText("MENU_HISTORY", RunCalc.userLang)); 
			// The Options button is added as a list footer and opens the same options menu as the
			// menu key.
			CMD_OPTIONS = new Button(this);
			CMD_OPTIONS.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.listTextSize);
			CMD_OPTIONS.setText(RunCalcLabel.getText("CMD_OPTIONS", RunCalc.userLang));
			CMD_OPTIONS.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();	
				} 
			});
			// The footer is added before setListAdapter, as older platform versions require.
			getListView().addFooterView(CMD_OPTIONS);
	         // The adapter reads RunCalc.historyUserList directly, so rows show display names in
	         // list order.
	         setListAdapter(new ArrayAdapter<String>(this, R.layout.runcalc_list, RunCalc.historyUserList));
	         
	         ListView lv = getListView();
	         // Typing filters the rows, which is why clicks and context menus map positions
	         // through historyIndex.
	         lv.setTextFilterEnabled(true);
	         lv.setOnItemClickListener(new OnItemClickListener() {

	        	    @Override
	        	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The row's index in historyUserList is used for historyList and
						// historyUserList in parallel. Both lists must keep the same order and length.
						position = historyIndex(parent, position);
						// setTarget gets the stored name; the info dialog shows the display name
						// followed by getHistoryDesc for that entry.
						RunCalc.setTarget(RunCalc.historyList.get(position), getApplicationContext());
	        	    	doAlert(RunCalc.historyUserList.get(position)+"\n"+RunCalc.getHistoryDesc(RunCalc.historyList.get(position), getApplicationContext()),true);
              	}
	         });
	        registerForContextMenu(getListView());

	     }

	    /**
	     * The index in historyUserList of the row at position. Under the text filter the row
	     * position no longer indexes the lists, but rows of the same name keep their order, so the
	     * row is the same n-th of its name in historyUserList.
	     */
	    int historyIndex(AdapterView<?> list, int position) {
	    	Object name = list.getItemAtPosition(position);
	    	int index = -1;
	    	// Each row with the same name up to position moves index to the next match after the
	    	// previous one. Example: historyUserList [A, B, A], filtered rows [A, A], position 1:
	    	// first pass gives 0, second searches [B, A] from index 1, finds 1, giving 2.
	    	for (int i = 0; i <= position; i++) {
	    		if (name.equals(list.getItemAtPosition(i))) {
	    			// index starts at -1, so the first search covers the whole list.
	    			index = RunCalc.historyUserList.subList(index + 1, RunCalc.historyUserList.size()).indexOf(name) + index + 1;
	    		}
	    	}
	    	return index;
	    }
	    @Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
			super.onCreateContextMenu(menu, v, menuInfo);
			ListView lv = (ListView) v;
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			int Position = historyIndex(lv, info.position);
			String historyName = RunCalc.historyList.get(Position);
			// the last character of the history name encodes its type
			RunCalc.historyType = historyName.substring(historyName.length()-1);
			
			TextView tvHeader = new TextView(this);
			tvHeader.setText(lv.getItemAtPosition(info.position).toString());
			tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, RunCalc.descTextSize);
			tvHeader.setPadding(20, 8, 20, 8);
			menu.setHeaderView(tvHeader);
				// Send needs an authenticated user with a positive userId; Map also needs history
				// type 4, 5 or 6. Laps and Delete are always offered.
				if (RunCalc.userAuth && RunCalc.userId >0) {
					// Every item shares the list view's id, so onContextItemSelected tells them
					// apart by title only.
					menu.add(0, v.getId(), 0, RunCalcLabel.getText("CMD_SEND", RunCalc.userLang));
				}
				if (RunCalc.userAuth && RunCalc.userId > 0 && (RunCalc.historyType.equals("4") || RunCalc.historyType.equals("5")|| RunCalc.historyType.equals("6"))) {
					menu.add(0, v.getId(), 0, RunCalcLabel.getText("CMD_MAP", RunCalc.userLang));
				}
				menu.add(0, v.getId(), 0, "Laps");
				menu.add(0, v.getId(), 0, RunCalcLabel.getText("CMD_DELETE", RunCalc.userLang));
	
	}
    @Override
    public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// The position is remapped the same way as in onCreateContextMenu so all branches use the
		// same list index.
		historyElementId = historyIndex(getListView(), info.position);
    	if (item.getTitle() == RunCalcLabel.getText("CMD_SEND", RunCalc.userLang)) {
        	sendHistory(RunCalc.historyList.get(historyElementId));
    	} else if (item.getTitle() == RunCalcLabel.getText("CMD_MAP", RunCalc.userLang)) {
    		RunCalc.sendHistory(RunCalc.historyList.get(historyElementId), false, getApplicationContext());
    		RunCalc.setTarget(RunCalc.historyList.get(historyElementId), getApplicationContext());
        	// A reply of at most six characters is parsed as the course id. Example: "1234" gives
        	// 1234; "abc" fails parsing, turns courseURL into the connection-problem text and
        	// leaves courseId at 0. Longer replies also leave 0.
        	String courseURL = RunCalc.queryHistory(RunCalc.historyList.get(historyElementId), getApplicationContext());
        	int courseId = 0;
        	if (courseURL.length() <= 6) {
        		try {
        			courseId = Integer.parseInt(courseURL);
        		} catch(Exception e) {
        			courseURL = RunCalcLabel.getText("ALERT_CONNECTION_PROBLEM", RunCalc.userLang);
        		}
        	}
        	RunCalc.courseId = courseId;
		    String mapLang="";
		    boolean mapMiles = RunCalc.userMiles;
		    // The map unit follows the user's miles setting: MI, otherwise KM.
		    if (mapMiles) {
		    	mapLang = "MI";
		    } else {
		    	mapLang = "KM";
		    }
			// The map address carries user id, course id, redirect id, language and unit, ending
			// with an empty session value.
			RunCalc.mapURL = "http://maps.example/laps_gmaps.php?user_id="+RunCalc.userId+"&tr_id="+courseId+"&redir_id="+RunCalc.getRedirId()+"&markers=Y&zoom=15&map_lang="+RunCalc.userLang+"&map_unit="+mapLang+"&src=runcalcapp&session=";
			// mapBack names the history screen for the map to return to.
			RunCalc.mapBack = RunCalcLabel.getText("MENU_HISTORY", RunCalc.userLang);
			RunCalc.showMap(getApplicationContext(), false);
			finish();
    	} else if (item.getTitle() == "Laps") {
    		// The laps screen gets the stored and display names through its static fields before
    		// it starts.
    		RunCalcHistoryLaps.historyName  = RunCalc.historyList.get(historyElementId);
    		RunCalcHistoryLaps.historyUserName  = RunCalc.historyUserList.get(historyElementId);
    		RunCalc.actualActivity = "Laps";
    		startActivityForResult(new Intent(this.getApplicationContext(),RunCalcHistoryLaps.class), 0);
        	finish();
    	} else if (item.getTitle() == RunCalcLabel.getText("CMD_DELETE", RunCalc.userLang)) {
    		// The entry whose stored name equals RunCalc.rsName is not deleted; the user is told
    		// to reset the stopwatch instead.
    		if (RunCalc.historyList.get(historyElementId).equals(RunCalc.rsName)) {
    			doAlert(RunCalcLabel.getText("ALERT_RESET_STOPWATCH", RunCalc.userLang), false);
    		} else {
    			doAlertYesNoAll(RunCalc.historyUserList.get(historyElementId)+"\n"+RunCalcLabel.getText("HISTORY_DELETE_TIP", RunCalc.userLang));
    		}
    	}
        return super.onContextItemSelected(item);
    }
    public void doAlertIntial() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// The hint message joins the list tip with the Options label so the text matches the
    	// button below.
    	builder.setMessage(RunCalcLabel.getText("ALERT_LIST", RunCalc.userLang) + " "+RunCalcLabel.getText("CMD_OPTIONS", RunCalc.userLang))
    	.setCancelable(false)
    	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
        	RunCalc.showListAlert = false;
    		dialog.dismiss();
    	}
    	})
    	.setNegativeButton(RunCalcLabel.getText("CMD_OPTIONS", RunCalc.userLang), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		openOptionsMenu();
        		dialog.dismiss();
        		}
        });
    	builder.setTitle(RunCalcLabel.getText("MENU_HISTORY", RunCalc.userLang));
    	builder.setIcon(R.drawable.runcalc_launcher);
    	alertDialog = builder.create();
    	alertDialog.show();
    	}
    public void doAlert(String komunikat, boolean info) {
    	// This local dialog is not stored in the field, and its OK button hides it.
    	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    	// info true gives the title "Info"; false gives the localized alert title.
    	if (info == false) {
    		alertDialog.setTitle(RunCalcLabel.getText("ALERT_TITLE", RunCalc.userLang));
    	} else {
    		alertDialog.setTitle("Info");
    	}
    	alertDialog.setMessage(komunikat);
    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    	alertDialog.hide();
    	}
    	});
    	alertDialog.setIcon(R.drawable.runcalc_launcher);
    	alertDialog.show();
    	}
	public void doAlertYesNoAll(String komunikat) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(komunikat)
    	.setCancelable(false)
    	.setPositiveButton(RunCalcLabel.getText("YES", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    		// Files are deleted first, then the entry is removed at the same index from both lists
    		// to keep them parallel; the activity then restarts itself so the adapter is rebuilt.
    		deleteHistory(RunCalc.historyList.get(historyElementId));
    		RunCalc.historyList.remove(historyElementId);
    		RunCalc.historyUserList.remove(historyElementId);
        	finish();
        	RunCalc.actualActivity = RunCalcLabel.getText("MENU_HISTORY", RunCalc.userLang);
         	startActivity(getIntent());
    		}
    	})
    	.setNegativeButton(RunCalcLabel.getText("NO", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    	dialog.dismiss();
    	}
    	})
    	.setNeutralButton(RunCalcLabel.getText("ALL", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    		// Deleting all entries is offered only after the stopwatch has been reset, and needs a
    		// second confirmation.
    		if (RunCalc.stopwatchReset) {
    			dialog.dismiss();
		        doAlertYesNo(RunCalcLabel.getText("HISTORY_DELETE_ALL_TIP", RunCalc.userLang));
    		} else {
    			dialog.dismiss();
    			doAlert(RunCalcLabel.getText("ALERT_RESET_STOPWATCH", RunCalc.userLang), false);
    		}
    	}
    	})
    	.setTitle(RunCalcLabel.getText("ALERT_TITLE", RunCalc.userLang)).setIcon(R.drawable.runcalc_launcher);
    	alertDialog = builder.create();
    	alertDialog.show();
    	}
	public void doAlertYesNo(String komunikat) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(komunikat)
    	.setCancelable(false)
    	.setPositiveButton(RunCalcLabel.getText("YES", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    		// Each entry's files are deleted before both lists are cleared, so no stored name is
    		// lost before its files are removed.
    		Iterator<String> it = RunCalc.historyList.iterator(); 
    		while (it.hasNext()) {
        		deleteHistory(it.next());
    		}
    		RunCalc.historyList.clear();
    		RunCalc.historyUserList.clear();
        	finish();
        	RunCalc.actualActivity = RunCalcLabel.getText("MENU_HISTORY", RunCalc.userLang);
         	startActivity(getIntent());
    		}
    	})
    	.setNegativeButton(RunCalcLabel.getText("NO", RunCalc.userLang), new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int id) {
    	dialog.dismiss();
    	}
    	}).setTitle(RunCalcLabel.getText("ALERT_TITLE", RunCalc.userLang)).setIcon(R.drawable.runcalc_launcher);;
    	alertDialog = builder.create();
    	alertDialog.show();
    	}
   public void sendHistory(String sendHistory) {
        // Passes true here and shows the returned message in an Info dialog, while the map branch
        // passes false and ignores the result.
        String returnMessage = RunCalc.sendHistory(sendHistory, true, getApplicationContext());
        //Pokaż wiadomość o wysyłce.
     	doAlert(returnMessage,true);
 }
   // removes the history file together with its D, N and C companion files
   public void deleteHistory(String deleteHistory) {
	   
		   // Each delete has its own try so one failure does not stop the other three files from
		   // being removed.
		   try { 
			   getApplicationContext().deleteFile(deleteHistory);
		   } catch (Exception e) {}
		   try { 
			   getApplicationContext().deleteFile("D"+deleteHistory);
		   } catch (Exception e) {}
		   try { 
			   getApplicationContext().deleteFile("N"+deleteHistory);
		   } catch (Exception e) {}
		   try { 
			   getApplicationContext().deleteFile("C"+deleteHistory);
		   } catch (Exception e) {}
	   
    }

}
