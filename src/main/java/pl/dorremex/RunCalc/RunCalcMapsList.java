/*
 * Shows the saved maps held in RunCalc.mapsList as a filterable list and routes the user to map
 * details, the stopwatch, a new map, an import or back to the main menu. Every route works the
 * same way: it stores the selection in the static mapsElementId and RunCalc.mapRSNamePrev, sets
 * RunCalc.actualActivity, starts the next activity and finishes this one. Deleting a map removes
 * its stored files and its list entry, then restarts this activity so the list is rebuilt. Because
 * onPause finishes the activity, each return to the list creates a fresh instance.
 */
package pl.dorremex.RunCalc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

// *** RUNCALCMAPSLIST CLASS ***
public class RunCalcMapsList extends ListActivity {
	
	/**
	 * Index into RunCalc.mapsList of the chosen map, or -1 when none is chosen. It is static, so
	 * RunCalcMenu can reset it before opening the list, and it survives the finish and restart
	 * that follow a delete.
	 */
	static int mapsElementId = -1 ;
	/**
	 * Holds the dialog built by doAlertIntial or doAlertYesNo, so that onStop can dismiss it.
	 */
	AlertDialog alertDialog ;
	
	Button CMD_OPTIONS ;	//footer button opening the options menu
		
    /**
     * The item ids are 1 to 4, but onOptionsItemSelected tells items apart by title, not by id.
     * Import is offered only when RunCalc.userAuth is set.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, RunCalcLabel.getText("MENU_SETTINGS",RunCalc.userLang));    //add = (group, itemID, order, title)
        menu.add(0, 2, 0, RunCalcLabel.getText("MENU_STOPWATCH",RunCalc.userLang));
 		menu.add(0, 3, 0, RunCalcLabel.getText("CMD_NEW",RunCalc.userLang));
		if (RunCalc.userAuth) menu.add(0, 4, 0, RunCalcLabel.getText("CMD_IMPORT",RunCalc.userLang));
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// The clicked title becomes the activity name that RunCalc receives. The branches below
		// rewrite it for a new map and flag an import.
		RunCalc.actualActivity = item.getTitle().toString();	//menu item title as actual settings
	    // Settings keeps a copy of the current stopwatch mode in userStopwatchInitial before
	    // RunCalc opens.
	    if (RunCalc.actualActivity.equals(RunCalcLabel.getText("MENU_SETTINGS",RunCalc.userLang))) RunCalc.userStopwatchInitial = RunCalc.userStopwatch;
	    if (RunCalc.actualActivity == RunCalcLabel.getText("CMD_NEW",RunCalc.userLang)) {
    		RunCalc.actualActivity = "MAP_D";
    		// A new map or an import clears the selection, so the map screen does not start from a
    		// previously chosen map.
    		mapsElementId = -1;
    		RunCalc.mapRSNamePrev = "";
	    }
	    if (RunCalc.actualActivity == RunCalcLabel.getText("CMD_IMPORT",RunCalc.userLang)) {
   			RunCalc.importMap = true;
   			mapsElementId = -1;
   			RunCalc.mapRSNamePrev = "";
		}
	    Toast.makeText(getApplicationContext(), item.getTitle().toString(), Toast.LENGTH_SHORT).show();  //menu item name toast
		RunCalc.setActivityInfo(true,getApplicationContext());
		Intent activityIntent = new Intent(this.getApplicationContext(), RunCalc.class);
		startActivityForResult(activityIntent,0);
		finish();
	    return true;		
    }
	
	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Menu", Toast.LENGTH_SHORT).show();
		Intent activityIntent = new Intent(this.getApplicationContext(), RunCalcMenu.class);
		startActivityForResult(activityIntent,0);
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		finish();
	}
	
	@Override
	public void onStop() {
      super.onStop();
      if (alertDialog != null) alertDialog.dismiss();
      // Unless actualActivity names the stopwatch, MAP_D, the map command or import, it falls back
      // to the settings label.
      if (RunCalc.actualActivity != RunCalcLabel.getText("MENU_STOPWATCH",RunCalc.userLang)  && RunCalc.actualActivity != "MAP_D" && RunCalc.actualActivity != RunCalcLabel.getText("CMD_MAP",RunCalc.userLang) && RunCalc.actualActivity != RunCalcLabel.getText("CMD_IMPORT",RunCalc.userLang)) RunCalc.actualActivity = RunCalcLabel.getText("MENU_SETTINGS",RunCalc.userLang);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The hint dialog reappears on every resume until the user presses its OK button, which
		// clears showListAlert.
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
	  public void onCreate(Bundle icicle) {
			super.onCreate(icicle);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setTitle("RunCalc - "+RunCalcLabel.getText("MENU_MAPS",RunCalc.userLang));
		    
			// The footer button calls openOptionsMenu, so the options menu can be reached from the
			// list itself.
			CMD_OPTIONS = new Button(this);
			CMD_OPTIONS.setTextSize(TypedValue.COMPLEX_UNIT_SP,RunCalc.listTextSize);
			CMD_OPTIONS.setText(RunCalcLabel.getText("CMD_OPTIONS",RunCalc.userLang));
			CMD_OPTIONS.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					openOptionsMenu();
				}
			});
		    getListView().addFooterView(CMD_OPTIONS);
	    	// The adapter wraps RunCalc.mapsList. Under the text filter list positions no longer
	    	// index that list, so a shown map is looked up in it by name.
	    	setListAdapter(new ArrayAdapter<String>(this, R.layout.runcalc_list, RunCalc.mapsList)); 
		    
	    	ListView lv = getListView();
	    	// Typing filters the rows, which is why the click handlers below resolve a row by
	    	// name.
	    	lv.setTextFilterEnabled(true);
	    	
	    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View view,
		          int position, long id) {				    	  
			    	// The footer button is not given this listener, so the clicked item is always
			    	// a map here.
			    	mapsElementId = RunCalc.mapsList.indexOf(parent.getItemAtPosition(position)) ;
		    		// The name of the chosen map is what later screens use to find its stored
		    		// data.
		    		RunCalc.mapRSNamePrev = RunCalc.mapsList.get(mapsElementId);
		    		// In stopwatch modes "5" and "6", picking a map opens stopwatch page 3
		    		// directly. In any other mode the pick only shows a confirmation.
		    		if (RunCalc.userStopwatch.equals("5") || RunCalc.userStopwatch.equals("6")) {
		    			RunCalc.stopwatchPage = 3;
		    			RunCalc.actualActivity = RunCalcLabel.getText("MENU_STOPWATCH", RunCalc.userLang);
		    			RunCalc.setActivityInfo(true,getApplicationContext());
		    			Intent activityIntent = new Intent(getApplicationContext(), RunCalc.class);
		    			startActivityForResult(activityIntent, 0);
		    			finish();
		    		} else 
		    		doAlert( RunCalcLabel.getText("CMD_MAP",RunCalc.userLang)+" OK");
		      }
		    });
	    	
	        // A long press on a row opens the Details/Delete menu built in onCreateContextMenu.
	        registerForContextMenu(getListView());	//context menu for maps
	      }
	 
	 @Override
	 public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		  	super.onCreateContextMenu(menu, v, menuInfo);
		    ListView lv = (ListView) v;
		    // The position can be a filtered one, so the header text is read from the ListView,
		    // not from mapsList.
		    int elementId = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		    TextView tv = new TextView(this);
		    tv.setText(lv.getItemAtPosition(elementId).toString());
		    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,RunCalc.textSize);
		    tv.setPadding(20,8,20,8);
		    menu.setHeaderView(tv);

		    // Both items use the same id, v.getId(), so onContextItemSelected compares titles to
		    // tell them apart.
		    menu.add(0, v.getId(), 0, RunCalcLabel.getText("CMD_DETAILS",RunCalc.userLang));
		    menu.add(0, v.getId(), 0, RunCalcLabel.getText("CMD_DELETE",RunCalc.userLang));
		}
	 
	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		  // As in the click handler, the row is resolved by name. If several maps share a name,
		  // indexOf returns the first.
		  mapsElementId = RunCalc.mapsList.indexOf(getListView().getItemAtPosition(info.position)) ;
		  if (item.getTitle()==RunCalcLabel.getText("CMD_DETAILS",RunCalc.userLang)) {
			  RunCalc.mapRSNamePrev = RunCalc.mapsList.get(mapsElementId);
			  RunCalc.actualActivity = "MAP_D";
			  RunCalc.setActivityInfo(true,getApplicationContext());
			  Intent activityIntent = new Intent(this.getApplicationContext(), RunCalc.class);
			  startActivityForResult(activityIntent,0);
			  finish();
		  }
		  if (item.getTitle()==RunCalcLabel.getText("CMD_DELETE",RunCalc.userLang)) {
			  // Deletion waits for the Yes button in doAlertYesNo. mapsElementId stays set for
			  // that handler.
			  doAlertYesNo(RunCalc.mapsList.get(mapsElementId)+"\n"+RunCalcLabel.getText("MAP_DELETE_TIP",RunCalc.userLang));
		  }
		  return super.onContextItemSelected(item);
		}
	 
	    public void doAlertIntial() {
	    	  // The dialog cannot be cancelled, so the user must choose OK or options. Only OK
	    	  // clears showListAlert.
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	    builder.setMessage( RunCalcLabel.getText("ALERT_LIST",RunCalc.userLang)+" "+RunCalcLabel.getText("CMD_OPTIONS",RunCalc.userLang))
	    	           .setCancelable(false)
	    	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	                    RunCalc.showListAlert = false;
	    	                    dialog.dismiss();
	    	               }
	    	           })
	    	           .setNegativeButton(RunCalcLabel.getText("CMD_OPTIONS",RunCalc.userLang), new DialogInterface.OnClickListener() {
	    	               public void onClick(DialogInterface dialog, int id) {
	    	            	   openOptionsMenu();
	    	            	   dialog.dismiss();
	    	               }
	    	           })
		    	  	   .setTitle(RunCalcLabel.getText("MENU_MAPS",RunCalc.userLang))
		    	  	   .setIcon(R.drawable.runcalc_launcher);
	    	    alertDialog = builder.create();
	    	  	alertDialog.show();
	    	  }
	    
	    public void doAlert( String str ) {
	        	// The dialog is held in a local variable, not in the alertDialog field.
	        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        	alertDialog.setTitle("Info");
	        	alertDialog.setMessage(str);
	        	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			alertDialog.hide();
	        		} } );
	        	alertDialog.setIcon(R.drawable.runcalc_launcher);
	        	alertDialog.show();
	    	}
	    
	    public void doAlertYesNo( String str ) {
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	    builder.setMessage(str)
	    	           .setCancelable(false)               
			           .setPositiveButton(RunCalcLabel.getText("YES",RunCalc.userLang), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // The files are deleted first, while mapsElementId still indexes
			            	   // the name. Only then is the entry removed, because removing it
			            	   // shifts later indexes down by one.
			            	   deleteMap(RunCalc.mapsList.get(mapsElementId));
			            	   RunCalc.mapsList.remove(mapsElementId);
			            	   finish();
			        		   RunCalc.actualActivity = RunCalcLabel.getText("MENU_MAPS",RunCalc.userLang);
			        		   // Restarting this activity's own intent builds a new list over the
			        		   // shortened mapsList. The selection is then reset so that no
			        		   // removed index stays chosen.
			        		   startActivity(getIntent());
			        		   mapsElementId = -1;
			        		   RunCalc.mapRSNamePrev = "";
			               }
			           })
			          .setNegativeButton(RunCalcLabel.getText("NO",RunCalc.userLang), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.dismiss();
			               }
			           })
	    	  	   .setTitle(RunCalcLabel.getText("ALERT_TITLE",RunCalc.userLang))
	    	  	   .setIcon(R.drawable.runcalc_launcher);
	    	  	alertDialog = builder.create();
	    	  	alertDialog.setIcon(R.drawable.runcalc_launcher);
	    	  	alertDialog.show();
	    	}
	  
	    /**
	     * A map can be stored in two places, and each deletion sits in its own try block so that a
	     * failure in one does not skip the other. For the name "Park", both the internal file "Map
	     * Park" and the file "Park" in RunCalc.getAppDir are removed. Errors are ignored.
	     */
	    public void deleteMap(String mapRSName) {
	   	 	try { 
			      getApplicationContext().deleteFile("Map "+mapRSName); 
																	} 
			    	catch (Exception ex) {}
	   	 	try {
				File fileToDelete = new File(RunCalc.getAppDir(getApplicationContext())+mapRSName);
				fileToDelete.getAbsoluteFile().delete();
			}
			catch (Exception ex) {}
	   }
		
}// *** RUNCALCMAPSLIST CLASS ***
