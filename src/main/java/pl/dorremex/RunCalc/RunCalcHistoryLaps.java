package pl.dorremex.RunCalc;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

/**
 * Lists the laps of one saved history entry and shows a tapped lap's details in a dialog. The
 * static historyName and historyUserName must be set before the activity starts; onCreate loads
 * the laps through RunCalc.setHistoryLaps and binds RunCalc.historyLaps to the list. Taps read
 * RunCalc's per-lap arrays at one past the row index.
 */
public class RunCalcHistoryLaps extends ListActivity {
	AlertDialog alertDialog;
	static String historyName;
	static String historyUserName;

	@Override
	public void onBackPressed() {
		Toast msg = Toast.makeText(getApplicationContext(), RunCalcLabel.getText("MENU_HISTORY", RunCalc.userLang), Toast.LENGTH_SHORT);
        msg.show();

        Intent mainPage = new Intent(getApplicationContext(), RunCalcHistoryList.class);
		// Back opens the history list activity instead of the previous screen, and this one is
		// finished so it leaves the stack.
		startActivityForResult(mainPage, 0);
		
		finish();	
	}

	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause means the list is loaded again from scratch each time it is
		// reopened.
		finish();
	}	
	
	@Override
	public void onStop() {
		super.onStop();

		if(alertDialog != null){
			// Closes a lap dialog that is still open so it is not left attached to a stopped
			// activity.
			alertDialog.dismiss();
		}

		RunCalc.actualActivity = RunCalcLabel.getText("MENU_SETTINGS", RunCalc.userLang);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// If historyUserName was never set, the title ends in "null".
		setTitle("RunCalc" + " - " + historyUserName);
		
		RunCalc.setHistoryLaps(historyName, getApplicationContext());
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.runcalc_list, RunCalc.historyLaps);
		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Under the text filter the row position no longer indexes the laps, so the row
				// is looked up in historyLaps by its text.
				position = RunCalc.historyLaps.indexOf(parent.getItemAtPosition(position));
				String descTxt = "";
				String descPropValue = "";
				String descPropTime = "";
				String descPropDist = "";
				
				// Types 4, 5 and 6 have a start row first, so row 0 reads "Start" and row n reads
				// "Lap n"; the other types begin at "Lap 1".
				if(RunCalc.historyType.equals("4") || RunCalc.historyType.equals("5") || RunCalc.historyType.equals("6")){
					if(position == 0){
						descTxt = "Start";
					}else{
						descTxt = "Lap " + (position);
					}
					
					// Slot 0 of each array is never shown; e.g. for type "2", row 2 shows "Lap 3"
					// with entry 3 of each array.
					descPropValue = RunCalc.historyLapsArray[position + 1];
					descPropTime = RunCalc.historyIntervalsArray[position + 1];
					descPropDist = RunCalc.historyDistanceArray[position + 1];					
				}else{
					descTxt = "Lap " + (position+1);
					descPropValue = RunCalc.historyLapsArray[position+1];
					descPropTime = RunCalc.historyIntervalsArray[position+1];
					
					if(RunCalc.historyType.equals("2")){
						descPropDist = RunCalc.historyDistanceArray[position+1];
					}else{
						descPropDist = "";
					}

					// Type 3 puts historyNumbersArray in the distance line; the types other than 2
					// and 3 leave that line blank.
					if(RunCalc.historyType.equals("3")){
						descPropDist = RunCalc.historyNumbersArray[position+1];
					}
				}
				
				doAlert(descTxt + "\n" + descPropValue + "\n" + descPropTime + "\n" + descPropDist);
			}
		});
	}

	public void doAlert(String txt){
		final AlertDialog alertDialog = new AlertDialog.Builder(RunCalcHistoryLaps.this).create();
		// keep a reference so onStop can dismiss it
		this.alertDialog = alertDialog;
		alertDialog.setTitle("Info");
		alertDialog.setMessage(txt);
		// OK only hides the dialog; onStop dismisses it through the field set above.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.hide();
			}
		});
		alertDialog.setIcon(R.drawable.runcalc_launcher);
		alertDialog.show();  
	}
}
