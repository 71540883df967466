/*
 * Runs a touch calculator screen: it builds a six-by-five grid of key buttons from a fixed key
 * table, and every press goes through one dispatcher that updates the display text, a memory value
 * and two stacks. One stack holds text fragments shown as a running tape. The other holds number
 * and operator tokens that are folded left to right, so 2 + 3 * 4 gives 20, not 14. Three flags
 * record whether the display holds an operator's result, a final or memory result, or a unary
 * result, and they decide whether the next digit replaces the display or extends it. screenInfo
 * must run before the vibrator lookup and BuildTable, since it sets the context and sizes they
 * use.
 */
package com.soltaren.standardtouchcalculator;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Stack;

public class CalculatorActivity extends Activity {

   private static String TAG = "Standard Touch Calculator";
   private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
   private static final int AD_ID = 413988;  
   final int RQS_GooglePlayServices = 1;
	/**
	 * Screen size in pixels at first; BuildTable later overwrites height and width with key sizes.
	 */
	int height;
	int width;
	int screenHeight= 100;
	int rows=6;
	int cols=5;
	/**
	 * Must equal rows * cols and the length of mButtons; onCreate recomputes it as 6 * 5 = 30.
	 */
	int cells=30;
	int screenWidth = 400;
	/**
	 * Indexed from 1 to cells to match the loop in BuildTable, hence its size of cells + 1.
	 */
	Button [] btn;
	Context context;
	TextView userInputText;
	TextView  memoryStatText;
	TextView mStackText;
	TextView txtCount;
	/**
	 * Text fragments of the expression so far, joined by dumpInputStack into the tape; a negative
	 * operand is stored in parentheses here only.
	 */
	Stack<String> mInputStack;
	/**
	 * Tokens for evaluateResult: at most value, operator, value, next operator. After a step it is
	 * cut back to the result and the pending operator, and after = it is emptied.
	 */
	Stack<String> mOperationStack;

	ToggleButton toggleButton;
	/**
	 * Pixels per dp from densityDpi / 160 and the display density factor; both are set by
	 * screenInfo, and BuildTable chooses between them.
	 */
	float pixelsPerOneDp = 1;
	 float scaleFactor = 1;
	/**
	 * resetInput is set after an operator, so the display holds its result and the next digit
	 * replaces it; hasFinalResult marks a result from = or a memory key with the same effect;
	 * otherOperator marks a unary result whose entries are already on both stacks.
	 */
	boolean resetInput = false, hasFinalResult = false, otherOperator = false;
	/**
	 * isCalculate makes the next key press clear the tape and counter left from =.
	 */
	boolean isCalculate = false, isVibrate = true;
	/**
	 * NaN means the memory is empty, and the memory label is then blank.
	 */
	double memoryValue = Double.NaN;
	/**
	 * Number of operator and = presses in the current calculation, shown as two digits.
	 */
	int count = 0;
	Vibrator vibrator;
	/**
	 * Key text size, raised to 32 on wide screens; the display uses 1.5 times it.
	 */
	float keyPadFontSize = 24;
	private AdView adView;
	/**
	 * Each key's text is both its button label and the token pushed into the stacks;
	 * evaluateResult matches operators by this text, so the spaces around the operator symbols
	 * must stay, and they make the tape read as 2 + 3.
	 */
	private enum KeypadButton {
		MC("MC", KeypadButtonCategory.MEMORYBUFFER), 
		MR("MR", KeypadButtonCategory.MEMORYBUFFER), 
		MS("MS", KeypadButtonCategory.MEMORYBUFFER), 
		M_ADD("M+", KeypadButtonCategory.MEMORYBUFFER), 
		M_REMOVE("M-", KeypadButtonCategory.MEMORYBUFFER),

		BACKSPACE("←", KeypadButtonCategory.CLEAR), 
		CE("CE", KeypadButtonCategory.CLEAR), 
		AC("AC", KeypadButtonCategory.CLEAR),

		ZERO("0", KeypadButtonCategory.NUMBER), 
		ONE("1", KeypadButtonCategory.NUMBER), 
		TWO("2", KeypadButtonCategory.NUMBER), 
		THREE("3", KeypadButtonCategory.NUMBER), 
		FOUR("4", KeypadButtonCategory.NUMBER), 
		FIVE("5", KeypadButtonCategory.NUMBER),
		SIX("6", KeypadButtonCategory.NUMBER), 
		SEVEN("7", KeypadButtonCategory.NUMBER), 
		EIGHT("8", KeypadButtonCategory.NUMBER), 
		NINE("9", KeypadButtonCategory.NUMBER),

		PLUS(" + ", KeypadButtonCategory.OPERATOR), 
		MINUS(" - ", KeypadButtonCategory.OPERATOR), 
		MULTIPLY(" * ", KeypadButtonCategory.OPERATOR), 
		DIV(" ÷ ", KeypadButtonCategory.OPERATOR),

		RECIPROC("1/x", KeypadButtonCategory.OTHER), 
		DECIMAL_SEP(".", KeypadButtonCategory.NUMBER), 
		SIGN("±", KeypadButtonCategory.OTHER), 
		SQRT("√", KeypadButtonCategory.OTHER),
		PERCENT("%", KeypadButtonCategory.OTHER),

		CALCULATE("=", KeypadButtonCategory.RESULT),
		DOUBLEZERO("00", KeypadButtonCategory.NUMBER), 
		SQUARED("x²", KeypadButtonCategory.OTHER);

		CharSequence mText;
		KeypadButtonCategory mCategory;

		private KeypadButton(CharSequence text,KeypadButtonCategory category) {
			this.mText = text;
			this.mCategory = category;
		}

		public CharSequence getText() {
			return mText;
		}
	};
	private enum KeypadButtonCategory {
		MEMORYBUFFER, 
		NUMBER, 
		OPERATOR, 
		DUMMY, 
		CLEAR, 
		RESULT, 
		OTHER
	}

	/**
	 * Keys in row-major order for the grid: BuildTable takes entry i - 1 for button i and closes a
	 * row after every fifth key.
	 */
	private KeypadButton[] mButtons = new KeypadButton[] {
			KeypadButton.MC, KeypadButton.MR, KeypadButton.MS,KeypadButton.M_ADD,KeypadButton.M_REMOVE,				 
			KeypadButton.BACKSPACE,	KeypadButton.CE,KeypadButton.AC,KeypadButton.SIGN,KeypadButton.SQRT,		
			KeypadButton.SEVEN,		KeypadButton.EIGHT,KeypadButton.NINE,KeypadButton.DIV,   KeypadButton.PERCENT,
			KeypadButton.FOUR,		KeypadButton.FIVE,KeypadButton.SIX,	 KeypadButton.MULTIPLY,KeypadButton.RECIPROC,
			KeypadButton.ONE,		KeypadButton.TWO,KeypadButton.THREE, KeypadButton.MINUS,KeypadButton.SQUARED,
			KeypadButton.ZERO,		KeypadButton.DOUBLEZERO,KeypadButton.DECIMAL_SEP, KeypadButton.PLUS,KeypadButton.CALCULATE, 
	};

	TableLayout table_layout;
	String mDecimalSeperator;
	DecimalFormat df;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DecimalFormat numberFormatter = (DecimalFormat) NumberFormat.getInstance();
		DecimalFormatSymbols symbol = numberFormatter.getDecimalFormatSymbols();
		char separator = symbol.getDecimalSeparator();// '.' or ',' depending on the locale
		mDecimalSeperator = Character.toString(separator);
		
		setContentView(R.layout.activity_calculator);
		
		screenInfo();
		
		final Typeface myTypeface = Typeface.createFromAsset(getAssets(), "DS-DIGI.TTF");

		mInputStack = new Stack<String>();
		mOperationStack = new Stack<String>();
		
		userInputText = findViewById(R.id.txtInput);
		userInputText.setTypeface(myTypeface);
		userInputText.setTextSize(keyPadFontSize * 1.5f);
		userInputText.setText("0");
		
		memoryStatText = findViewById(R.id.txtMemory);
		memoryStatText.setText("");
		
		mStackText = findViewById(R.id.txtStack);
		
		txtCount = findViewById(R.id.txtCount);
		txtCount.setTypeface(myTypeface);
		
	    // Uses the application context that screenInfo stored, so screenInfo has to run first.
	    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
	    
	    // df's text is read back with Double.parseDouble, so it writes '.' and "Infinity" in any locale.
	    DecimalFormatSymbols parseableSymbols = new DecimalFormatSymbols(Locale.US);
	    parseableSymbols.setInfinity("Infinity");
	    // The pattern keeps at most three fractional digits with no grouping, so 3.33333 formats
	    // as 3.333.
	    df = new DecimalFormat("###.###", parseableSymbols);
	    
	    rows=6;
		cols= 5;
		cells = rows * cols;
		
		btn = new Button[cells + 1];
		table_layout = findViewById(R.id.tableLayout1);
		// Removes any views the layout placed in the table, so it holds only the built key rows.
		table_layout.removeAllViews();
		
		BuildTable();
		loadAds();			
	}
	
	/**
	 * Loads an ad into the banner view declared in the layout, with the emulator marked as a test
	 * device, and keeps the view in adView so the lifecycle methods can forward to it.
	 */
	void loadAds() {
		adView = this.findViewById(R.id.myaddview);
	    // Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	    adView.loadAd(adRequest);
	}

	/**
	 * Builds a banner view in code with a fixed 316 by 50 size, shows it once an ad loads, and
	 * adds it across the width of the layout's linear layout.
	 */
	void createAds() {
		adView = new AdView(this);	    
	    adView.setId(AD_ID); // this is an arbitrary ID
	    adView.setAdSize(new AdSize(316, 50));
	    adView.setAdUnitId(AD_UNIT_ID);
	    adView.setAdListener(new AdListener(){            
	        @Override
	        public void onAdLoaded(){
	            adView.setVisibility(View.VISIBLE);
	        }
	    });
	    
			// ads linear layout instantiated in the XML file
		LinearLayout adLayout = findViewById(R.id.linearLayout);
		LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Initiate a generic request to load it with an ad
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

		adView.loadAd(adRequest);
		// Add ads to LinearLayout
		adLayout.addView(adView, adParams);
	}
	/**
	 * Lifecycle calls reach the banner only when one exists; pause and destroy reach it before the
	 * activity's own handling, resume after it.
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {
	        adView.resume();
	    }
	}

	@Override
	public void onPause() {
	    if (adView != null) {
	        adView.pause();
	    }
	    super.onPause();
	}

	@Override
	public void onDestroy() {
	    if (adView != null) {
	        adView.destroy();
	    }
	    super.onDestroy();
	}
	/**
	 * Sets isVibrate from the toggle's checked state, so it controls the key vibration.
	 */
	public void togglesound(View v) {
		// Is the toggle on?
		boolean on = ((ToggleButton) v).isChecked();
		
		if (on) {
			isVibrate = true;
		} else {
			isVibrate = false;
		}
	}

	/**
	 * Reads display size and density: screens at least 600 pixels wide get 32-point keys, the
	 * usable width is 92% of the screen, and pixelsPerOneDp is densityDpi / 160, so a 480 dpi
	 * screen gives 3.
	 */
	private void screenInfo() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		scaleFactor = metrics.density;
		
		width = metrics.widthPixels;
		if(width>=600){
			keyPadFontSize = 32;
		}
				
		height = metrics.heightPixels;
		screenWidth = (int)(width*0.92);
		screenHeight = height;
		
		context = getApplicationContext();
		
	    DisplayMetrics resourceMetrics = context.getResources().getDisplayMetrics();
	    pixelsPerOneDp = resourceMetrics.densityDpi/160f;
	    
	    Log.d("scree width = ", String.valueOf(width) + ", screenWidth = " + String.valueOf(screenWidth) + ", scaleFactor = " + String.valueOf(scaleFactor));
	   
	}
				
	/**
	 * Height left for keys is screen height minus 210 dp on dense screens, 240 dp at density 1 and
	 * 210 divided by pixelsPerOneDp below that. At 1920 px and 3 px per dp this leaves 1920 - 630
	 * = 1290, so each key is 1290 / 6 - 6 = 209 px square, with weight 1 sharing spare row width.
	 * screenHeight drops on each call, so a second call would shrink the keys again.
	 */
	private void BuildTable() {
		
		if(scaleFactor>1.0){
	    	screenHeight -= (int) (210 * pixelsPerOneDp);
		}
	    else if(scaleFactor == 1.0){
	    	screenHeight -= (int) (240 * pixelsPerOneDp);
	    }
	    else{
	    	screenHeight -= (int) (210/pixelsPerOneDp);
	    }
	
		height = screenHeight/rows - 6;
		width = screenWidth/cols;
		TableRow.LayoutParams param= new TableRow.LayoutParams(height, height, 1f);
		 Log.d("height: ", String.valueOf(height));		
		param.setMargins(3, 3, 3, 3);
		
		TableRow row= new TableRow(this);		
		for (int i = 1; i <= cells; i++) {
			row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
			btn[i] = new Button(this);

			final KeypadButton keypadButton = mButtons[i - 1];
			
			switch (keypadButton.mCategory) {
			case MEMORYBUFFER:
				btn[i].setBackgroundResource(R.drawable.green);
				break;
			case NUMBER:
				btn[i].setBackgroundResource(R.drawable.black);
				break;
			case OPERATOR:
				btn[i].setBackgroundResource(R.drawable.blue);
				break;
			case DUMMY:
				btn[i].setBackgroundResource(R.drawable.appvertical1);
				break;
			case CLEAR:
				btn[i].setBackgroundResource(R.drawable.red);
				break;
			case RESULT:
				btn[i].setBackgroundResource(R.drawable.keypadresult1);
				break;
			case OTHER:
				btn[i].setBackgroundResource(R.drawable.purple);
				break;
			default:				
				btn[i].setBackgroundResource(R.drawable.keypad1);
				break;
			}

			btn[i].setText(mButtons[i - 1].getText());
			btn[i].setTag(keypadButton);
			
				btn[i].setLayoutParams(param);
			btn[i].setPadding(4, 4, 4, 4);
			btn[i].setTextAppearance(getApplicationContext(), R.style.CustomStyleButton);
			btn[i].setTextSize(keyPadFontSize);
					
			row.addView(btn[i]);

			btn[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any exception from a key, such as display text Double.parseDouble cannot
					// read or a pop on an empty stack, shows a short Invalid Input message and
					// leaves the state as it was when the exception was thrown.
					try {
						ProcessKeypadInput(keypadButton);						
					} 
					catch (Exception e) {
						
						Toast.makeText(getApplicationContext(), "Invalid Input", Toast.LENGTH_SHORT).show();
					}

				}
			});
			
			// Every fifth button closes the current row; 30 keys give six full rows, and a partial
			// last row would never be added.
			if(i % cols == 0)
			{
				table_layout.addView(row);
				row = new TableRow(this);
							
			}		
		
		}
		
	}
	
	/**
	 * Applies one key press; the display text is read before any change, so each case tests what
	 * was shown when the key was hit.
	 */
	private void ProcessKeypadInput(KeypadButton keypadButton) {
		
		String inputValue = keypadButton.getText().toString();
		String displayText = userInputText.getText().toString();
		int currentLength = displayText.length();
		String evaluationResult = null;
		
		/*handle new calculation*/
		if (isCalculate) {
			// After =, the first key of any kind wipes the old tape and counter before it is
			// handled.
			mStackText.setText("");
			count = 0;
			txtCount.setText("");
			isCalculate = false;
		}	
		/*handle new calculation end*/
		
		if (isVibrate) {
			vibrator.vibrate(10); // requires the VIBRATE permission in the manifest
		}
	
		switch (keypadButton) {			
		
		case MC:// Clear memory buffer				
			memoryValue = Double.NaN;
			displayMemoryStat();
			break;

		case MR: // Recall memory value
			if( Double.isNaN(memoryValue) == false )
			{
				userInputText.setText( doubleToString(memoryValue) );
				displayMemoryStat();
				// After an operator the recalled value is the next operand, not the operator's result.
				if (resetInput) {
					resetInput = false;
					hasFinalResult = true;
				}
			}
			break;

		case MS: // Save the value in memory buffer				
			double displayValue= tryParseUserInput();/*may or may not be NaN*/			
			if (!Double.isNaN(displayValue)) {
				memoryValue=displayValue;
				displayMemoryStat();
				// Setting hasFinalResult makes the next digit start a fresh number rather than
				// extend the stored one.
				hasFinalResult = true;
			}
			break;

		case M_ADD: // Add the displayed value to the memory buffer				
			displayValue = tryParseUserInput();/*may or may not be NaN*/
			if (!Double.isNaN(displayValue)) {
				// Empty memory counts as 0, so M+ on 7 stores 7 and M- on 7 stores -7.
				if( Double.isNaN(memoryValue) ) {
					memoryValue=0;
				}
				memoryValue+=displayValue;
				displayMemoryStat();
				hasFinalResult = true;
			}
			break;

		case M_REMOVE:// Subtract the displayed value from the memory buffer
			
			displayValue= tryParseUserInput();/*may or may not be NaN*/
			
			if (!Double.isNaN(displayValue)) {
				if( Double.isNaN(memoryValue) ) {
					memoryValue=0;
				}
				memoryValue -= displayValue;
				displayMemoryStat();
				hasFinalResult = true;
			}
			break;
		case BACKSPACE:// Remove last digit from the displayed value
			// After an operator the display holds a computed result, which backspace leaves alone.
			if(resetInput)
				break;
			
			int inputLength = currentLength-1;
			// Removing the only character leaves 0 rather than an empty display.
			if (inputLength < 1)
			{
				userInputText.setText("0");
				break;
			}
	
			userInputText.setText(displayText.subSequence(0, inputLength));
			break;

		case CE:// Clear current entry (user input)
			// Only the display is reset; the stacks, counter and flags keep the calculation going.
			userInputText.setText("0");
			break;

		case AC:// All clear							     
			userInputText.setText("0");
			// Empties the stacks and tape and clears two flags, but keeps memory and
			// hasFinalResult.
			clearStacks();

			Log.d("scree width = ", String.valueOf(width) + ", screenWidth = " + String.valueOf(screenWidth) + ", pixelsPerOneDp = " + String.valueOf(pixelsPerOneDp));
		   
			break;

		case PLUS:
		case MINUS:
		case MULTIPLY:
		case DIV:			
			// An operator pressed while the display is empty, 0 or 00 does nothing.
			if ((currentLength != 0) && (!displayText.equals("0")) && (!displayText.equals("00"))) {
				// With resetInput set, the last entry of each stack is the pending operator, so it
				// is dropped and the new one takes its place: 2 + then * leaves (2) * with the
				// count unchanged.
				if (resetInput) {					
					// replace the last operand and operator
					mInputStack.pop();
					mOperationStack.pop();
					--count;
				} else {	
					// After a unary key its expression and result are already pushed, so the
					// display is not pushed again.
					if ( otherOperator==false )
					{
						if( displayText.charAt(0) == '-' )
							mInputStack.add("(" + displayText + ")");
						else
							mInputStack.add(displayText);
						mOperationStack.add(displayText);
					}
				}				
				if( inputValue == " ÷ " || inputValue == " * " ) {// wrap the expression so far in parentheses
					// This shows the left-to-right order on the tape: after 2 + 3, pressing *
					// gives (2 + 3) *.
					mInputStack.add(")");
					mInputStack.add(0, "(");
				}
				mInputStack.add(inputValue);
				mOperationStack.add(inputValue);
				dumpInputStack();				
				// Evaluation happens only when the token stack holds two operands and two
				// operators; the first operator of a chain gets null and the display stays as
				// typed.
				evaluationResult = evaluateResult(false);
				if (evaluationResult != null){
					// Results longer than 13 characters drop to the base font size.
					if(evaluationResult.length()>13)
						userInputText.setTextSize(keyPadFontSize);
					else
						userInputText.setTextSize(keyPadFontSize * 1.5f);
					userInputText.setText(evaluationResult);		  
				}

				// The display now holds a result, so the next digit starts the second operand.
				resetInput = true;
				otherOperator = false;
				++count;
				// Counts below 10 get a leading zero: the char '0' joined with the string gives
				// 03.
				if(count>9)
					txtCount.setText(Integer.toString(count));
				else
					txtCount.setText('0' + Integer.toString(count));

				Log.d("Plus mInputStack",  String.valueOf(mInputStack) + ' ' + String.valueOf(otherOperator));
				Log.d("mOperationStack",  String.valueOf(mOperationStack));
			}
			
			
			break;
		case RECIPROC:
		case SQRT:
		case PERCENT:
		case SQUARED:
			if (currentLength != 0 && (!displayText.equals("0")) && (!displayText.equals("00"))) {
				
				Log.d("SQRT Default mInputStack",  String.valueOf(mInputStack) + ' ' + String.valueOf(otherOperator));
				Log.d("mOperationStack",  String.valueOf(mOperationStack));
				// A second unary key in a row replaces the first: 9 √ shows 3 with √(9) on the
				// tape, then x² swaps that for (3)² and shows 9.
				if( otherOperator ) {
					// drop the previous unary result
					mInputStack.pop();
					mOperationStack.pop();
				}
				switch(keypadButton) {					
				case RECIPROC:
					mInputStack.add("1/(" + displayText + ")");
					// Each unary result is rounded through df and parsed back, so 1/3 shows 0.333;
					// 1/0 gives Infinity, which df writes in a form Double.parseDouble accepts.
					evaluationResult = doubleToString(Double.parseDouble(df.format(1/Double.parseDouble(displayText))));
					break;
				case SQRT:
					mInputStack.add("√(" + displayText + ")");
					evaluationResult = doubleToString(Double.parseDouble(df.format(Math.sqrt(Double.parseDouble(displayText)))));
					break;
				// Percent gives x/100, so 50 becomes 0.5.
				case PERCENT:
					mInputStack.add("%(" + displayText + ")");
					evaluationResult = doubleToString(Double.parseDouble(df.format(Double.parseDouble(displayText)/100)));
					break;
				case SQUARED:
					mInputStack.add("(" + displayText + ")²");
					evaluationResult = doubleToString(Double.parseDouble(df.format(Double.parseDouble(displayText) * Double.parseDouble(displayText))));
					break;
				}				
				
				dumpInputStack();
				
				// The result stands in the token stack as the next operand, so a following
				// operator or = uses it without pushing the display.
				mOperationStack.add(evaluationResult);
				if (evaluationResult != null){
					if(evaluationResult.length()>13)
						userInputText.setTextSize(keyPadFontSize);
					else
						userInputText.setTextSize(keyPadFontSize * 1.5f);
					userInputText.setText(evaluationResult);
				}				
				otherOperator = true;		
				resetInput = false;
				
				Log.d("sqrt break Default mInputStack",  String.valueOf(mInputStack) + ' ' + String.valueOf(otherOperator));
				Log.d("mOperationStack",  String.valueOf(mOperationStack));
			}
			break;
		case DECIMAL_SEP:
			// After a result, an operator or a unary key, the separator starts a new number "0.", and
			// a unary entry is discarded as a digit does. Otherwise at most one separator is added.
			// It is the key's own '.', which Double.parseDouble reads in any locale.
			if( hasFinalResult == true || resetInput == true || otherOperator == true ) {
				userInputText.setText("0" + inputValue);
				hasFinalResult = false;
				resetInput = false;
				if(otherOperator){
					mInputStack.pop();
					mOperationStack.pop();
					otherOperator=false;
				}
			}			
			else if (!displayText.contains(inputValue)) {							
				userInputText.append(inputValue);			    	
			}
			break;

		case SIGN:
			if (currentLength > 0 && !displayText.equals("0")) {
				if (displayText.charAt(0) == '-') {
					userInputText.setText(displayText.subSequence(1, currentLength));
				} 
				else
				{
					userInputText.setText("-"+ displayText);
				}
				// After an operator the changed value is the next operand, not the operator's result.
				if (resetInput) {
					// With hasFinalResult, the next digit still replaces the display, but the next
					// operator pushes the changed value as an operand instead of swapping the
					// pending operator.
					resetInput = false;
					hasFinalResult = true;
				}
			}
			break;

		case CALCULATE:	
		
			Log.d("Calculate mInputStack",  String.valueOf(mInputStack) + ' ' + String.valueOf(otherOperator));
			Log.d("mOperationStack",  String.valueOf(mOperationStack));
			
			// = does nothing until an operator has been pressed.
			if (mOperationStack.size() != 0) {
				if( otherOperator==false ) {
					// The display becomes the second operand unless a unary result is already
					// there; right after an operator it holds that operator's result, so 2 + 3 * =
					// gives 5 * 5 = 25.
					mOperationStack.add(displayText);
				}
				evaluationResult = evaluateResult(true);
				if (evaluationResult != null) {					
					
					if( otherOperator==false )
						mInputStack.add(displayText);
					clearStacksCalculate();//pushes " = " 					
					
  					if(evaluationResult.length()>13)
						userInputText.setTextSize(keyPadFontSize);
					else
						userInputText.setTextSize(keyPadFontSize * 1.5f);
					userInputText.setText(evaluationResult);
					// hasFinalResult makes the next digit start a new number, while an operator
					// can still take the result as its first operand.
					resetInput = false;
					hasFinalResult = true;
					otherOperator = false;
				}				
			}			
			break;

		default:
			
			Log.d("Default mInputStack",  String.valueOf(mInputStack) + ' ' + String.valueOf(otherOperator));
			Log.d("mOperationStack",  String.valueOf(mOperationStack));
			
			// Only digit keys, including 00, reach this branch; the separator and every other key
			// have their own cases.
			if( Character.isDigit( inputValue.charAt(0) ) ) {/* numeric keypad press */
				// A digit replaces the display when it shows 0 or 00 or any flag marks a result; a
				// pending unary entry then leaves both stacks, so typing 4 after 9 √ discards
				// √(9).
				if (displayText.equals("0") || displayText.equals("00") || resetInput || hasFinalResult || otherOperator ) {										
					userInputText.setTextSize(keyPadFontSize * 1.5f);
					userInputText.setText(inputValue);
					resetInput = false;
					hasFinalResult = false;
					if(otherOperator){
						mInputStack.pop();
						mOperationStack.pop();
						otherOperator=false;
					}
				} 
				else {					
					// Appending to text already longer than 13 characters switches to the smaller
					// font.
					if(userInputText.getText().length()>13)
						userInputText.setTextSize(keyPadFontSize);
					else
						userInputText.setTextSize(keyPadFontSize * 1.5f);
					userInputText.append(inputValue);
					resetInput = false;
				}	
			}
			break;
		}

	}

	/**
	 * Ends a calculation: adds and counts the equals sign and shows the full tape, then empties
	 * both stacks and sets isCalculate, so the tape stays visible until the next key.
	 */
	private void clearStacksCalculate() {
	
		mInputStack.add(" = ");
		++count;		
		if(count>9)
			txtCount.setText(Integer.toString(count));
		else
			txtCount.setText('0' + Integer.toString(count));
		dumpInputStack();
		mInputStack.clear();
		mOperationStack.clear();
		isCalculate = true;
	} 
	/**
	 * Resets the calculation for AC: stacks, tape, counter and the operator flags.
	 */
	private void clearStacks() {
		
		mInputStack.clear();
		mOperationStack.clear();
		mStackText.setText("");		
		count = 0;
		txtCount.setText("");
		otherOperator=false;
		resetInput = false;

	}

	/**
	 * Joins the fragments from bottom to top, in push order, into the tape text.
	 */
	private void dumpInputStack() {
		
		Iterator<String> iterator = mInputStack.iterator();
		StringBuilder stringBuilder = new StringBuilder();
		
		while(iterator.hasNext()){
		    stringBuilder.append(iterator.next());
		}		
		mStackText.setText(stringBuilder.toString());
	}
		
	/**
	 * Folds first operand, operator and second operand into one value. With isEquals false it
	 * needs exactly four tokens and keeps the result and next operator, so [2, +, 3, *] becomes
	 * [5, *] and returns 5; with isEquals true it needs three and empties the stack. Any other
	 * size returns null and leaves the stack unchanged.
	 */
	private String evaluateResult(boolean isEquals) {
		Log.d("evaluateResult mInputStack",  String.valueOf(mInputStack) + ' ' + String.valueOf(otherOperator));
		Log.d("mOperationStack",  String.valueOf(mOperationStack));
		
		if( (isEquals == false && mOperationStack.size() != 4) || (isEquals == true && mOperationStack.size() != 3) ) {
			return null;
		}
	
		String value1 = mOperationStack.get(0);//result of operation also pushed as an operand
		String operation = mOperationStack.get(1);
		String value2 = mOperationStack.get(2);
		String nextOperation = null;
		if(isEquals == false)
			nextOperation = mOperationStack.get(3);

		double value1ForOperation = Double.parseDouble(value1);
		double value2ForOperation = Double.parseDouble(value2);		
		double result = Double.NaN;
		if (operation.equals(KeypadButton.DIV.getText())) {
			result = value1ForOperation / value2ForOperation;
		} 
		else if (operation.equals(KeypadButton.MULTIPLY.getText())) {
			result = value1ForOperation * value2ForOperation;
		} 
		else if (operation.equals(KeypadButton.PLUS.getText())) {
			result = value1ForOperation + value2ForOperation;
		} 
		else if (operation.equals(KeypadButton.MINUS.getText())) {
			result = value1ForOperation - value2ForOperation;
		}
		
		// Only fractional results are rounded to three decimals, so 10 ÷ 3 gives 3.333; Infinity %
		// 1 is NaN, so infinite results also pass through df, whose symbols let them parse back.
		if (result % 1 != 0) { //result is not whole number							
			result = Double.parseDouble(df.format(result));
		}
		String resultStr = doubleToString(result);
		
		// A null string means a NaN result; the token stack is then kept as it was.
		if (resultStr == null)
		{//result can be NaN
			return null;
		}

		mOperationStack.clear();
		if(isEquals == false)
		{
			mOperationStack.add(resultStr);
			mOperationStack.add(nextOperation);
		}

		return resultStr;

	}
	/**
	 * Whole values print without a fraction, 5.0 as 5, others through Double.toString, 2.5 as 2.5;
	 * past the long range the cast clamps, the test fails, and 1e20 prints as 1.0E20. NaN gives
	 * null, which callers take as no result.
	 */
	private String doubleToString(double v) {
		String result;
		if (Double.isNaN(v)) {
			result = null;
		} 
		else {
			long lv = (long) v;

			if (lv == v)
				result = Long.toString(lv);
			else
				result = Double.toString(v);
		}
		return result;
	}
	/**
	 * Reads the display as a double, or NaN when it cannot be parsed, such as a lone minus sign
	 * left by backspace.
	 */
	private double tryParseUserInput() {
		String inputStr = userInputText.getText().toString();
		double result = Double.NaN;

		try {
			result = Double.parseDouble(inputStr);
		} catch (NumberFormatException e) {
			// Ignore
		}
		return result;
	}
	/**
	 * Shows M = value, or blanks the label while memory is empty.
	 */
	private void displayMemoryStat() {		
		
		if( Double.isNaN(memoryValue) ) {
			memoryStatText.setText("");
		}
		else {
			memoryStatText.setText("M = "+ doubleToString(memoryValue));
		}
	}
}
