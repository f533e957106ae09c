/*
 * Folds accented letters to plain lowercase ASCII and looks words up in the two word tables
 * RunCalcDict1.dictArray and RunCalcDict2.dictArray, whose columns are languages chosen by index.
 */
package pl.dorremex.RunCalc;

public class RunCalcDict {
	static RunCalcDict1 dict1 = new RunCalcDict1();
	static RunCalcDict2 dict2 = new RunCalcDict2();
	/**
	 * Pairs an accented character with its plain letter; only the first char of each string is
	 * used, so each entry must be one character.
	 */
	static String[][] charArray = {
		{"ą", "a"},
		{"Ą", "a"},
		{"ć", "c"},
		{"Ć", "c"},
		{"ę", "e"},
		{"Ę", "e"},
		{"ł", "l"},
		{"Ł", "l"},
		{"ń", "n"},
		{"Ń", "n"},
		{"ó", "o"},
		{"Ó", "o"},
		{"ś", "s"},
		{"Ś", "s"},
		{"ź", "z"},
		{"Ź", "z"},
		{"ż", "z"},
		{"Ż", "z"},
		{"ä", "a"},
		{"Ä", "a"},
		{"ö", "o"},
		{"Ö", "o"},
		{"ü", "u"},
		{"Ü", "u"},
		{"á", "a"},
		{"â", "a"},
		{"é", "e"},
		{"í", "i"},
		{"î", "i"},
		{"ó", "o"},
		{"ô", "o"},
		{"ú", "u"},
	};

	/**
	 * Replacing happens before lowercasing, so both cases need entries; e.g. "Łódź" becomes
	 * "lodz".
	 */
	public static String getCharsEN(String s) {
		int len = charArray.length;

		for(int i=0; i<len; i++){
			s = s.replace(charArray[i][0].charAt(0), charArray[i][1].charAt(0));
		}

		return s.toLowerCase();
	}

	/**
	 * An empty string makes substring(0, 1) throw StringIndexOutOfBoundsException.
	 */
	public static String initcap(String str){
		String firstChar = str.substring(0, 1); //first letter
		str = firstChar.toUpperCase() + str.substring(1);
		return str;
	}


	/**
	 * Matches by accent- and case-insensitive prefix, so an empty word matches every row; hits are
	 * joined as "source - target" with "; ", and an empty result means no match.
	 */
	public static String getTranslation(int src_lang, int out_lang, String word){
		int table_size = RunCalcDict1.dictArray.length;
		String result = "";

		// search both dictionaries
		for(int i=0; i< table_size; i++){
			if(getCharsEN(RunCalcDict1.dictArray[i][src_lang]).startsWith(getCharsEN(word))){
				if(!result.equals("")){
					result = result + "; ";
				}
				result = result + RunCalcDict1.dictArray[i][src_lang] + " - " + RunCalcDict1.dictArray[i][out_lang];
			}
			if(i < RunCalcDict2.dictArray.length && getCharsEN(RunCalcDict2.dictArray[i][src_lang]).startsWith(getCharsEN(word))){
				if(!result.equals("")){
					result = result + "; ";
				}
				result = result + RunCalcDict2.dictArray[i][src_lang] + " - " + RunCalcDict2.dictArray[i][out_lang];
			}
		}

		return result;
	}
}
