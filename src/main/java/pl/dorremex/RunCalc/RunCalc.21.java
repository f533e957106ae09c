package pl.dorremex.RunCalc;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RunCalc extends Activity implements SensorEventListener {

	static int textSize;
	public static String userLang = "EN";
	public static int userTranslation;
	Button CMD_BACK;
	TextView dictionaryFormTranslationLabel;
	Spinner dictionaryFormLanguagesCG;
	EditText dictionaryFormWordTF;
	StringBuffer sb;
	InputFilter[] filterArray1;
	protected String[] translationArray = new String[12];
	int charWidth; //letter width for text size
	int chars = 0;

	private void dictionaryFormShow() {
		ScrollView sv = new ScrollView(this);
		LinearLayout dictionaryForm = new LinearLayout(this);
	    dictionaryForm.setOrientation(LinearLayout.VERTICAL);
	    sv.addView(dictionaryForm);
	    
	    int userLangNum = getLangCode(userLang);
	    int j = 0;
	    //List 12 available dictionaries
	    for (int i = 0; i <= 5; i++) {
	    	// Once i reaches the user's own language, j shifts every later symbol up by one, so
	    	// the user's language never pairs with itself. With userLangNum 2, i runs over symbols
	    	// 0, 1, 3, 4, 5, 6.
	    	if (i == userLangNum) j = 1;
	    	translationArray[i * 2] = RunCalc.getLangSymbol(i + j) + " - " + userLang;
	    	translationArray[i * 2 + 1] = RunCalc.userLang + " - " + RunCalc.getLangSymbol(i + j);
	    }
		
		LinearLayout dictionaryFormLanguages = new LinearLayout(this);	
		dictionaryFormLanguages.setOrientation(LinearLayout.HORIZONTAL);
		TextView dictionaryFormLanguagesLabel = new TextView(this);
		dictionaryFormLanguagesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		dictionaryFormLanguagesLabel.setText(RunCalcLabel.getText("DICTIONARY_LANGUAGES", RunCalc.userLang) + " ");
		
		dictionaryFormLanguagesCG = new Spinner(this);
		ArrayAdapter<String> dictionaryFormLanguagesAS = new ArrayAdapter<String>(this, R.layout.runcalc_spinner, translationArray);
		dictionaryFormLanguagesAS.setDropDownViewResource(R.layout.runcalc_spinner_dropdown);
		dictionaryFormLanguagesCG.setAdapter(dictionaryFormLanguagesAS);
        try {
        	// A fresh buffer each time the form opens, so an older read never leaks into this
        	// parse.
        	sb = new StringBuffer(); 
        	FileInputStream fis = openFileInput("RunCalcSettingsTranslation");
        	while ((chars = fis.read()) != -1) sb.append((char) chars);
        	fis.close();
        } catch (Exception e) {}

        if (sb.length() > 0) {
        	// Anything that is not a number falls back to the first pair.
        	try {userTranslation = Integer.parseInt(sb.toString());} catch (Exception e) {userTranslation = 0;}
        }
        
        // This must be in 0..11, the range of translationArray.
        dictionaryFormLanguagesCG.setSelection(userTranslation);
        dictionaryFormLanguages.addView(dictionaryFormLanguagesLabel);
        dictionaryFormLanguages.addView(dictionaryFormLanguagesCG);

	    dictionaryFormLanguagesCG.setOnItemSelectedListener(new OnItemSelectedListener() {
	    	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
	    		translate();
	            try {
	            	// The old file is removed first, so the new digits replace the old value
	            	// rather than following it.
	            	getApplicationContext().deleteFile("RunCalcSettingsTranslation");
	            	// The chosen index is saved so the same language pair is preselected when the
	            	// form opens next time.
	            	userTranslation = position;
					FileOutputStream fos = openFileOutput("RunCalcSettingsTranslation", Context.MODE_PRIVATE);
					String s = Integer.toString(userTranslation);
					fos.write(s.getBytes());
					fos.close();
	            } catch (Exception e) {}
	    	}
	        public void onNothingSelected(AdapterView<?> parent) {}
	    });
	    
	 	LinearLayout dictionaryFormWordLayout = new LinearLayout(this);
	    dictionaryFormWordLayout.setOrientation(LinearLayout.HORIZONTAL);
	    TextView dictionaryFormWordLabel = new TextView(this);
	    dictionaryFormWordLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	    dictionaryFormWordLabel.setText(RunCalcLabel.getText("DICTIONARY_WORD_TIP", RunCalc.userLang) + " ");
	    
	    dictionaryFormWordTF = new EditText(this);
        dictionaryFormWordTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	    dictionaryFormWordTF.setInputType(InputType.TYPE_CLASS_TEXT);
	    // This gives room for about 12 characters at the current text size.
	    dictionaryFormWordTF.setWidth(charWidth * 12);
	    // Words longer than 15 characters cannot be typed.
	    filterArray1[0] = new InputFilter.LengthFilter(15);
	    dictionaryFormWordTF.setFilters(filterArray1);
	
	    dictionaryFormWordTF.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// The translation is redone on every edit, so the label always matches the current
				// word.
				translate();
			}	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {			}
		});
	
	    dictionaryFormWordLayout.addView(dictionaryFormWordLabel);
	    dictionaryFormWordLayout.addView(dictionaryFormWordTF);
	    dictionaryFormTranslationLabel = new TextView(this);
		dictionaryFormTranslationLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		dictionaryForm.addView(dictionaryFormLanguages);
		dictionaryForm.addView(dictionaryFormWordLayout);
		dictionaryForm.addView(CMD_BACK);
		dictionaryForm.addView(dictionaryFormTranslationLabel);
		setContentView(sv);		
	}
}
