/*
 * Replaces the normal keyboard of a text field with a pop-up numeric calculator for entering stock
 * order quantities. A touch on the enabled field seeds state from its text (a share count) and its
 * tag (a unit price), then builds a dialog with three modes: count, total price and saved price.
 * Every keypad button routes through onClick, which dispatches on the button's tag to a per-mode
 * handler that edits that mode's running operands. printValue writes the current operand into the
 * mode's input box, whose TextWatcher multiplies or divides by the unit price to show the matching
 * total or share count. The enter key copies a share count back into this field, stores the
 * saved-price setting in shared preferences and closes the dialog.
 */
package semaphore.stocktrade.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import semaphore.stocktrade.Globals;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.sise.SiseAgent;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;
import semaphore.stocktrade.util.mlog;

/**
 * Listens to every calculator button itself; buttons are told apart by their tag, except the
 * unit-price label, which is matched by id.
 */
public class StockCountEditText extends EditText implements View.OnClickListener {
	Context context;
	Dialog calcDialog;
	LinearLayout llAmount, llPrice, llSetting;
	TextView etAmountOnePrice, etAmountPriceResult;
	EditText etAmountInput;
	ImageButton imbBtnUp, imbBtnDown;
	TextView etPriceOnePrice, etPriceAmountResult;
	EditText etPriceAmountInput;
	CheckBox chkSettingPrice;
	EditText etSettingPrice;
	TextView etSettingAmountResult;
	Button thoundID, fiveHundredID, hundreadID, tenID;
	private Button btTickUp, btTickDown;
	private Button btStateAmount, btStatePrice, btStateSetting;

	int presetPrice = 0;
	/**
	 * ARGB colours multiplied onto button backgrounds; createButton treats 0 as no tint, so the
	 * plain digit keys keep their default look.
	 */
	int blueButtonColor = 0xffbecee0, redButtonColor= 0xfff5d1cc, defaultButtonColor= 0xffdddddd;
	
	/**
	 * Kept across dialog openings: when the field has no hint, createCalc reopens in whichever
	 * mode was last used.
	 */
	InputState inputState = InputState.AMOUNT;
	enum InputState {
		AMOUNT ,PRICE , SETTING
	}

	String calcuratorTitle ="숫자 입력기";
	/**
	 * Unit price for the open dialog, read from this view's tag in openCalculator; all three
	 * watchers multiply or divide by it.
	 */
	long onePrice = 0;
	boolean isKosdaq =false;
	boolean isDanilga =false;
	
	/**
	 * Each mode keeps its own triple: first operand, second operand and a flag saying the second
	 * is being edited. After typing 12 then + in count mode, valueAmount is 12 and
	 * secondValueAmount is true, so later digits go to value2Amount.
	 */
	long valueAmount= 0;
	long value2Amount = 0;
	boolean secondValueAmount = false;
	long valuePrice= 0;
	long value2Price = 0;
	boolean secondValuePrice = false;
	long valueSetting= 0;
	long value2Setting = 0;
	boolean secondValueSetting = false;

	/**
	 * Shared by all three modes: operator is true right after an operator or = key, so the next
	 * digit starts a new number, and lastOperator holds the pending operator that calc applies.
	 */
	boolean operator = false;
	String lastOperator = "";
	SiseAgent siseInfo =null;
	/**
	 * Amount the 틱+ and 틱- keys add or subtract; zero disables the tick buttons when they are set.
	 */
	int stepValue = 0;
	/**
	 * When true, the enter key strips minus signs before writing the result into this field.
	 */
	boolean noMinus = true;
	int displayWidth, displayHeight;
	float density;

	public StockCountEditText(Context context) {
		super(context);
		init(context);
	}

	public StockCountEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockCountEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Caches screen density and size once at construction; dipToPixel relies on density being set
	 * here.
	 */
	private void init(Context context) {
		this.context = context;

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		density = metrics.density;
		displayWidth = wm.getDefaultDisplay().getWidth();
		displayHeight = wm.getDefaultDisplay().getHeight();
	}

	public void setCalcuratorTitle(String title){
		this.calcuratorTitle = title;
	}

	public void setStepValue(int stepValue){
		this.stepValue = stepValue;
		// Until both tick buttons are set, only the value is stored and no button is touched.
		if(btTickUp == null || btTickDown == null){
			return;
		}


		if(stepValue == 0){
			btTickUp.setEnabled(false);
			btTickDown.setEnabled(false);
		}else{
			btTickUp.setEnabled(true);
			btTickDown.setEnabled(true);		
		}
	}

	public void setNoMinusValue(boolean noMinus){
		this.noMinus = noMinus;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();

		// A disabled field still consumes the touch but opens nothing.
		if(!isEnabled()){
			return true;
		}

		// Only the first touch of a gesture opens the dialog. EditText's own touch handling is
		// never called, and returning false stops the rest of this gesture from reaching the view.
		if( action == MotionEvent.ACTION_DOWN) {
			performClick();
			requestFocus();
			openCalculator();
		}
		return false;
	}

	private void openCalculator() {

		// Every operand is cleared on each opening, so values from an earlier dialog never carry
		// over; only the count is reseeded below from the field's current text.
		valueAmount= 0;
		value2Amount = 0;
		secondValueAmount = false;
		valuePrice= 0;
		value2Price = 0;
		secondValuePrice = false;
		valueSetting= 0;
		value2Setting = 0;
		secondValueSetting = false;


		// The unit price travels in the view's tag and the share count in its text, both possibly
		// comma-grouped; a tag of "12,500" becomes 12500.
		String price= getTag()==null ?"":getTag().toString();
		price =price.replace(",", "");

		String amount= getText()==null?"":getText().toString();
		amount =amount.replace(",", "");

		// An empty tag becomes "0" so it falls into the fallback below.
		price = price.length() == 0 ? "0" : price;
		this.onePrice = Util.tryParseLong0(price);

		valueAmount = Util.tryParseLong0(amount);
		
		// A missing or non-positive unit price is replaced by the session's current price, which
		// is also written back to the tag so the next opening reads it directly.
		if(this.onePrice <= 0){
			TradeApp.showNotify("단가를 현재가("+makeStringComma(String.valueOf(TradeSession.getInstance().getCurrentPrice()))+") 로 설정하였습니다.");
			setTag(TradeSession.getInstance().getCurrentPrice());
			this.onePrice = TradeSession.getInstance().getCurrentPrice();
		}

		// The dialog is rebuilt on every opening, so all view fields are rebound to the new
		// dialog's views.
		calcDialog = createCalc();
		calcDialog.show();
	}

	/**
	 * Truncates toward zero: with density 1.5, 10 dp gives 15 px and 3 dp gives 4.
	 */
	private int dipToPixel(double d){
		d *= density;
		return (int) d;
	}

	private Dialog createCalc() {

		// Views from the calc2 layout are looked up by id, while the keypad rows are built here in
		// code and appended to the ll container.
		final Dialog calcDialog  = new Dialog(context);

		calcDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		calcDialog.setContentView(R.layout.calc2);

		LinearLayout ll = (LinearLayout)calcDialog.findViewById(R.id.ll);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);

		btStateAmount = (Button)calcDialog.findViewById(R.id.btStateAmount);
		btStatePrice = (Button)calcDialog.findViewById(R.id.btStatePrice);
		btStateSetting  = (Button)calcDialog.findViewById(R.id.btStateSetting);
		btStateAmount.setOnClickListener(this);
		btStatePrice.setOnClickListener(this);
		btStateSetting.setOnClickListener(this);

		llAmount    = (LinearLayout)calcDialog.findViewById(R.id.llAmount);
		llPrice     = (LinearLayout)calcDialog.findViewById(R.id.llPrice);
		llSetting   = (LinearLayout)calcDialog.findViewById(R.id.llSetting);

		etAmountOnePrice = (TextView)calcDialog.findViewById(R.id.etAmountOnePrice);
		etAmountOnePrice.setOnClickListener(this);
		etAmountPriceResult = (TextView)calcDialog.findViewById(R.id.etAmountPriceResult);
		// Image buttons have no text, so they get explicit tags for onClick to dispatch on.
		imbBtnUp = (ImageButton)calcDialog.findViewById(R.id.imbBtnUp);
		imbBtnUp.setTag("imbBtnUp");
		imbBtnUp.setOnClickListener(this);
		imbBtnDown = (ImageButton)calcDialog.findViewById(R.id.imbBtnDown);
		imbBtnDown.setTag("imbBtnDown");
		imbBtnDown.setOnClickListener(this);

		etAmountInput = (EditText)calcDialog.findViewById(R.id.etAmountInput);
		etAmountInput.addTextChangedListener(new TextWatcher() {
			String strCollectAmount = "";

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Count mode: total equals count times unit price, so 30 shares at 12,500 gives
				// 375,000.
				long amount = Util.tryParseLong0(etAmountInput.getText().toString().replace(",", "")) * onePrice;


				// Compares the new result with the last result string written by this watcher. The
				// result is written only when they differ.
				if(!makeStringComma(String.valueOf(amount)).equals(strCollectAmount)){
					strCollectAmount = makeStringComma(String.valueOf(amount));
					etAmountPriceResult.setText(strCollectAmount);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etPriceOnePrice = (TextView)calcDialog.findViewById(R.id.etPriceOnePrice);
		etPriceAmountInput = (EditText)calcDialog.findViewById(R.id.etPriceAmountInput);
		etPriceAmountInput.addTextChangedListener(new TextWatcher() {
			String strCollectAmount = "";

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Price mode: share count equals total divided by unit price in long division, so
				// remainders drop; 1,010,000 at 12,500 gives 80. A zero unit price throws
				// ArithmeticException, which is caught and reported, leaving 0 as the result.
				long i = Util.tryParseLong0(etPriceAmountInput.getText().toString().replace(",", ""));
				long amount = 0;
				try{
					amount = i / onePrice ;
				} catch (Exception e) {
					TradeApp.showNotify("계산오류 : " + e.getMessage());
				}

				// Same guard as the count watcher: the result view is rewritten only when its text
				// changes.
				if(!makeStringComma(String.valueOf(amount)).equals(strCollectAmount)){
					strCollectAmount = makeStringComma(String.valueOf(amount));
					etPriceAmountResult.setText(strCollectAmount);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		etPriceAmountResult = (TextView)calcDialog.findViewById(R.id.etPriceAmountResult);

		chkSettingPrice   = (CheckBox)calcDialog.findViewById(R.id.chkSettingPrice);
		etSettingPrice   = (EditText)calcDialog.findViewById(R.id.etSettingPrice);
		etSettingPrice.addTextChangedListener(new TextWatcher() {
			String strCollectAmount = "";

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
				// Setting mode uses the same division as price mode, applied to the saved price
				// typed in etSettingPrice.
				long i = Util.tryParseLong0(etSettingPrice.getText().toString().replace(",", ""));
				mlog.h("calc i="+i);
				long amount = 0;
				try{
					amount = i / onePrice ;
					mlog.h("calc onePrice="+onePrice);
				}catch (Exception e) {
					TradeApp.showNotify("계산오류 : " + e.getMessage());
				}


				if(!makeStringComma(String.valueOf(amount)).equals(strCollectAmount)){
					strCollectAmount = makeStringComma(String.valueOf(amount));
					etSettingAmountResult.setText(strCollectAmount);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Bound before the saved price is loaded below, because setText on etSettingPrice fires
		// the watcher that writes into this view.
		etSettingAmountResult = (TextView)calcDialog.findViewById(R.id.etSettingAmountResult);

		// Each row fills the width; inside a row the buttons split it by weight, 0.2 per digit key
		// and 0.3 for the quick-add key, since createButton gives them zero width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);


		LinearLayout row1 = new LinearLayout(calcDialog.getContext());
		LinearLayout row2 = new LinearLayout(calcDialog.getContext());
		LinearLayout row3 = new LinearLayout(calcDialog.getContext());
		LinearLayout row4 = new LinearLayout(calcDialog.getContext());
		LinearLayout row5 = new LinearLayout(calcDialog.getContext());

		row1.setLayoutParams(lp);    		    		
		row2.setLayoutParams(lp);
		row3.setLayoutParams(lp);
		row4.setLayoutParams(lp);
		row5.setLayoutParams(lp);

		row1.setOrientation(LinearLayout.HORIZONTAL);    		    		
		row2.setOrientation(LinearLayout.HORIZONTAL);
		row3.setOrientation(LinearLayout.HORIZONTAL);    		    		
		row4.setOrientation(LinearLayout.HORIZONTAL);
		row5.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 7; i < 10; i++) 
			row1.addView(createButton(calcDialog.getContext(), i + "", 20, (float) 0.2, 0));
		// The quick-add keys get ids so they can be found again below and relabelled per mode;
		// their tag stays the original label, which is what the handlers compare.
		row1.addView(createButton(calcDialog.getContext(), "천", 15, (float) 0.3,  blueButtonColor ,R.id.thoundID));

		for (int i = 4; i < 7; i++)             
			row2.addView(createButton(calcDialog.getContext(), i + "", 20, (float) 0.2, 0));
		row2.addView(createButton(calcDialog.getContext(), "오백", 15, (float) 0.3,  blueButtonColor ,R.id.fiveHundredID));

		for (int i = 1; i < 4; i++) 			
			row3.addView(createButton(calcDialog.getContext(), i + "", 20, (float) 0.2, 0));
		row3.addView(createButton(calcDialog.getContext(), "백", 15, (float) 0.3,  blueButtonColor ,R.id.hundreadID));



		row4.addView(createButton(calcDialog.getContext(), "0", 20, (float) 0.2, 0));
		// In the handlers, tags 00 and 000 append two or three zeros.
		row4.addView(createButton(calcDialog.getContext(), "00", 20, (float) 0.2, 0));
		row4.addView(createButton(calcDialog.getContext(), "000", 20, (float) 0.2, 0));
		row4.addView(createButton(calcDialog.getContext(), "십", 15, (float) 0.3,  blueButtonColor, R.id.tenID));


		// The bottom-row keys are matched by their labels BS, 지움 and 입력 in the handlers.
		Button btnBackspace = createButton(calcDialog.getContext(), "BS", 16, (float) 0.2, redButtonColor);
		btnBackspace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left, 0, 0, 0);
		row5.addView(btnBackspace);
		Button btnClear = createButton(calcDialog.getContext(), "지움",  16, (float) 0.2, redButtonColor);
		btnClear.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete, 0, 0, 0);
		row5.addView(btnClear);
		Button btnEnter = createButton(calcDialog.getContext(), "입력", 16, (float) 0.2, redButtonColor);
		btnEnter.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
		row5.addView(btnEnter);


		ll.addView(row1);
		ll.addView(row2);
		ll.addView(row3);
		ll.addView(row4);
		ll.addView(row5);



		// These lookups find the buttons created above through the ids passed to createButton;
		// setInputState needs them non-null.
		thoundID      = (Button)calcDialog.findViewById(R.id.thoundID);
		fiveHundredID = (Button)calcDialog.findViewById(R.id.fiveHundredID);
		hundreadID    = (Button)calcDialog.findViewById(R.id.hundreadID);
		tenID         = (Button)calcDialog.findViewById(R.id.tenID);

		// The hint picks the starting mode: 수량 opens count mode, 단가 price mode and any other
		// non-empty hint setting mode.
		String strHint  = (String)this.getHint();
		if(strHint != null && strHint.length() >  0){
			if(strHint.equals("수량"))
				setInputState(InputState.AMOUNT);
			else if(strHint.equals("단가"))
				setInputState(InputState.PRICE);
			else
				setInputState(InputState.SETTING);
		}else{
			setInputState(inputState);
		}

		// Globals supplies the checkbox state and the saved price for setting mode.
		chkSettingPrice.setChecked(Globals.isSavedPrice);

		if(Globals.isSavedPrice == true){
			// Seeding valueSetting lets keypad edits continue from the saved price instead of from
			// zero.
			valueSetting= Util.tryParseLong0(Globals.savedPrice);

			etSettingPrice.setText(makeStringComma(Globals.savedPrice));

			// This parses as long, like the watchers. It reads back the text just set, with its
			// commas removed.
			long i = Util.tryParseLong0(etSettingPrice.getText().toString().replace(",", ""));
			long amount = 0;
			try{
				amount = i / onePrice ;
			}catch (Exception e) {
				TradeApp.showNotify("계산오류 : " + e.getMessage());
			}

			String strCollectAmount = makeStringComma(String.valueOf(amount));
			
			etSettingAmountResult.setText(strCollectAmount);


		}else{
			// With no saved price the box is emptied, which also fires its watcher.
			etSettingPrice.setText("");
		}
		return calcDialog;
	}

	/**
	 * Must run only after createCalc has bound the state buttons, panels and quick-add keys, since
	 * every branch touches them. Each branch tints the active tab, shows only its panel, relabels
	 * the quick-add keys and redraws the current value.
	 */
	void setInputState(InputState state){

		inputState = state;
		if(inputState == InputState.AMOUNT){
			btStateAmount.getBackground().setColorFilter(blueButtonColor, PorterDuff.Mode.MULTIPLY);
			btStatePrice.getBackground().setColorFilter(defaultButtonColor, PorterDuff.Mode.MULTIPLY);
			btStateSetting.getBackground().setColorFilter(defaultButtonColor, PorterDuff.Mode.MULTIPLY);

			btStateAmount.setTextColor(Color.WHITE);
			btStatePrice.setTextColor(Color.GRAY);
			btStateSetting.setTextColor(Color.GRAY);

			llAmount.setVisibility(View.VISIBLE);
			llPrice.setVisibility(View.GONE);
			llSetting.setVisibility(View.GONE);

			// Only the labels change; the tags stay 천, 오백, 백 and 십, and handleCalcButtonsAmount
			// adds 1,000, 500, 100 and 10 for them.
			thoundID.setText("+1,000");
			fiveHundredID.setText("+500");
			hundreadID.setText("+100");
			tenID.setText("+10");

			etAmountOnePrice.setText(dfPrice.format(onePrice));

			printValue();			
		}else if(inputState == InputState.PRICE){
			btStateAmount.getBackground().setColorFilter(defaultButtonColor, PorterDuff.Mode.MULTIPLY);
			btStatePrice.getBackground().setColorFilter(blueButtonColor, PorterDuff.Mode.MULTIPLY);
			btStateSetting.getBackground().setColorFilter(defaultButtonColor, PorterDuff.Mode.MULTIPLY);

			btStateAmount.setTextColor(Color.GRAY);
			btStatePrice.setTextColor(Color.WHITE);
			btStateSetting.setTextColor(Color.GRAY);

			llAmount.setVisibility(View.GONE);
			llPrice.setVisibility(View.VISIBLE);
			llSetting.setVisibility(View.GONE);

			// For these keys handleCalcButtonsPrice adds 10,000,000, 5,000,000, 1,000,000 and
			// 100,000; the setting handler uses the same amounts.
			thoundID.setText("+천만");
			fiveHundredID.setText("+오백만");
			hundreadID.setText("+백만");
			tenID.setText("+십만");

			etPriceOnePrice.setText(dfPrice.format(onePrice));

			printValue();			
		}else if(inputState == InputState.SETTING){
			btStateAmount.getBackground().setColorFilter(defaultButtonColor, PorterDuff.Mode.MULTIPLY);
			btStatePrice.getBackground().setColorFilter(defaultButtonColor, PorterDuff.Mode.MULTIPLY);
			btStateSetting.getBackground().setColorFilter(blueButtonColor, PorterDuff.Mode.MULTIPLY);

			btStateAmount.setTextColor(Color.GRAY);
			btStatePrice.setTextColor(Color.GRAY);
			btStateSetting.setTextColor(Color.WHITE);

			llAmount.setVisibility(View.GONE);
			llPrice.setVisibility(View.GONE);
			llSetting.setVisibility(View.VISIBLE);

			thoundID.setText("+천만");
			fiveHundredID.setText("+오백만");
			hundreadID.setText("+백만");
			tenID.setText("+십만");

			printValue();
		}
	}

	/**
	 * Passing 0 as the colour leaves the default background untinted.
	 */
	private Button createButton(Context context, String textString, int textSize,float weightScore, int backgroundColor){
		return createButton(context, textString, textSize, weightScore, backgroundColor,null);
	}

	private Button createButton(Context context, String textString, int textSize, float weightScore, int backgroundColor,Integer buttonId)
	{
		Button btn = new Button(context);

		if(buttonId != null)
			btn.setId( buttonId);
		btn.setTextSize(textSize);
		btn.setText(textString);
		// The tag copies the label, and onClick dispatches on it, so it must stay equal to the
		// strings the handlers compare against.
		btn.setTag(textString);
		// Zero width with a weight makes the row divide its width by weights.
		LayoutParams lParam = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weightScore);


		btn.setLayoutParams(lParam);

		if(backgroundColor != 0)
			btn.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY); 

		btn.setOnClickListener(this);

		return     btn;
	}

	@Override
	public void onClick(View view) {

		// Tapping the unit-price label closes the dialog without writing anything back.
		if(view.getId() == R.id.etAmountOnePrice){
			if(calcDialog != null){
				calcDialog.dismiss();
			}
			return;

		}

		// This local shadows the field of the same name: it holds the tapped key's tag, while the
		// field keeps the pending operator. A null tag becomes an empty string, so the comparisons
		// below never see null.
		String lastOperator = (String)view.getTag();

		if(TextUtils.isEmpty(lastOperator)){
			lastOperator = "";
		}

		// The mode switches first, so a state button's tag is also passed to the new mode's
		// handler, where it matches no key and only redraws the value.
		if( lastOperator.equals("btStateAmount") )			setInputState(InputState.AMOUNT);
		else if( lastOperator.equals("btStatePrice") )		setInputState(InputState.PRICE);
		else if( lastOperator.equals("btStateSetting") )	setInputState(InputState.SETTING);

		// One handler runs, for the mode in effect after the switch.
		if(inputState == InputState.AMOUNT) 
			handleCalcButtonsAmount(lastOperator);
		if(inputState == InputState.PRICE)
			handleCalcButtonsPrice(lastOperator);
		if(inputState == InputState.SETTING)
			handleCalcButtonsSetting(lastOperator);		
	}

	void handleCalcButtonsAmount(String lastOperator){
		// Works on a copy of whichever operand is being edited and writes it back at the end.
		long i = secondValueAmount ? value2Amount : valueAmount;
		// compareTo is a string comparison, so the single-character tags 0 to 9 fall in the range;
		// 00 and 000 are listed separately.
		if( lastOperator.compareTo("0")>=0 && lastOperator.compareTo("9")<=0  || lastOperator.equals("00") || lastOperator.equals("000") ) {
			if(operator) // 기존 숫자를 날리고 새로운
				i = 0;
			// While the value is zero, zero keys change nothing, so no leading zeros build up.
			if(i == 0){
				if(lastOperator.equals("0") || lastOperator.equals("00") || lastOperator.equals("000") )
					;
				else
					i = Integer.parseInt(lastOperator);
			}
			else{
				// 00 and 000 are applied as a digit 0 followed by extra factors: 12 then 000 gives
				// 12×10+0 = 120, then ×100 = 12,000.
				i = i*10 + Integer.parseInt(lastOperator);
				if(lastOperator.equals("00"))
					i = i*10;
				else if(lastOperator.equals("000"))
					i = i*100;	    			
			}
			// Further digits now extend this number instead of starting a new one.
			operator = false;
		}
		else{
			if(lastOperator.equals("천"))   
				i = i + 1000;
			else if(lastOperator.equals("오백"))   
				i = i + 500;
			else if(lastOperator.equals("백"))   
				i = i + 100;
			else if(lastOperator.equals("십"))   
				i = i + 10;
			else if(lastOperator.equals("imbBtnUp"))   
				i = upCount(i);
			else if(lastOperator.equals("imbBtnDown"))   
				i = downCount(i);
			else if(lastOperator.equals("BS"))   
				i = i / 10 ;
			else if(lastOperator.equals("지움")) 
				i = 0;   	    						
			else if(		lastOperator.equals("/") 	||				lastOperator.equals("*") 	||
					lastOperator.equals("+") 	||				lastOperator.equals("-") 				){
				// With a second operand already typed, the pair is folded first, so 12 + 3 +
				// leaves 15 as the first operand and a fresh second operand once the flag below is
				// set.
				if(secondValueAmount) {
					i = calc(valueAmount, value2Amount);
					secondValueAmount = false;					
				}
				operator = true;
				this.lastOperator =  lastOperator;
			}
			else if(lastOperator.equals("=")){
				// Folds the pair into the first operand and clears the second: 12 + 3 = gives 15,
				// and the check at the end keeps the second-operand flag off.
				if(secondValueAmount) 
					i = calc(valueAmount, value2Amount);
				secondValueAmount = false;
				value2Amount = 0;

				this.lastOperator =  lastOperator;
				operator = true;
			}
			else if(lastOperator.equals("입력")){
				// Whatever the mode, the text written back is a share count: the count input in
				// count mode, or the derived count shown in the price and setting result views.
				lastOperator="";
				if(inputState == InputState.AMOUNT)   
					lastOperator = etAmountInput.getText().toString();
				if(inputState == InputState.PRICE)   
					lastOperator = etPriceAmountResult.getText().toString();
				if(inputState == InputState.SETTING)   
					lastOperator = etSettingAmountResult.getText().toString();


				// replace removes every minus sign, not only the leading one.
				if(lastOperator.startsWith("-") && this.noMinus)					
					lastOperator = lastOperator.replace("-", "");

				setText(lastOperator);
				// Preferences are saved before the dialog closes, so the saved-price checkbox is
				// stored on every entry.
				savePref();
				calcDialog.dismiss();
			}else if(lastOperator.equals("틱-")){
				// Tick keys move by stepValue without the zero floor that downCount applies.
				i = i - stepValue;
			}else if(lastOperator.equals("틱+")){
				i = i + stepValue;
			}
		}

		// Results of 10,000,000,000,000 or more are dropped and the previous operand stays;
		// negative values are stored.
		if(i < 10000000000000L){

			if(secondValueAmount) 
				value2Amount = i;
			else 
				valueAmount = i;
		}

		// printValue runs before the flag below is set, so after an operator key it still shows
		// the first operand or folded result until a digit is typed.
		printValue();			

		// Set while an operator is pending, but not after =, so the next digit goes into the
		// second operand.
		if(operator && !this.lastOperator.equals("=")) {
			secondValueAmount = true;
		}
	
	}

	/**
	 * Same steps as handleCalcButtonsAmount on the price operands, with larger quick-add amounts
	 * and no up or down keys.
	 */
	void handleCalcButtonsPrice(String lastOperator){
		long i = secondValuePrice ? value2Price : valuePrice;
		if( lastOperator.compareTo("0")>=0 && lastOperator.compareTo("9")<=0  || lastOperator.equals("00") || lastOperator.equals("000") ) {
			if(operator) // 기존 숫자를 날리고 새로운
				i = 0;
			if(i == 0){
				if(lastOperator.equals("0") || lastOperator.equals("00") || lastOperator.equals("000") )
					;
				else
					i = Integer.parseInt(lastOperator);
			}
			else{
				i = i*10 + Integer.parseInt(lastOperator);
				if(lastOperator.equals("00"))
					i = i*10;
				else if(lastOperator.equals("000"))
					i = i*100;	    			
			}
			operator = false;
		}
		else{
			// These amounts match the price-mode labels from setInputState; 천 adds 10,000,000
			// here.
			if(lastOperator.equals("천"))   
				i = i + 10000000;
			else if(lastOperator.equals("오백"))   
				i = i + 5000000;
			else if(lastOperator.equals("백"))   
				i = i + 1000000;
			else if(lastOperator.equals("십"))   
				i = i + 100000;
			else if(lastOperator.equals("BS"))   
				i = i / 10 ;
			else if(lastOperator.equals("지움")) 
				i = 0;   	    						
			else if(		lastOperator.equals("/") 	||				lastOperator.equals("*") 	||
					lastOperator.equals("+") 	||				lastOperator.equals("-") 				){
				if(secondValuePrice) {
					i = calc(valuePrice, value2Price);
					secondValuePrice = false;					
				}
				operator = true;
				this.lastOperator =  lastOperator;
			}
			else if(lastOperator.equals("=")){
				if(secondValuePrice) 
					i = calc(valuePrice, value2Price);
				secondValuePrice = false;
				value2Price = 0;

				this.lastOperator =  lastOperator;
				operator = true;
			}
			else if(lastOperator.equals("입력")){
				lastOperator="";
				if(inputState == InputState.AMOUNT)   
					lastOperator = etAmountInput.getText().toString();
				if(inputState == InputState.PRICE)   
					lastOperator = etPriceAmountResult.getText().toString();
				if(inputState == InputState.SETTING)   
					lastOperator = etSettingAmountResult.getText().toString();


				if(lastOperator.startsWith("-") && this.noMinus)					
					lastOperator = lastOperator.replace("-", "");

				setText(lastOperator);
				savePref();
				calcDialog.dismiss();
			}else if(lastOperator.equals("틱-")){
				i = i - stepValue;
			}else if(lastOperator.equals("틱+")){
				i = i + stepValue;
			}
		}

		if(i < 10000000000000L){

			if(secondValuePrice) 
				value2Price = i;
			else 
				valuePrice = i;
		}

		printValue();			

		if(operator && !this.lastOperator.equals("=")) {
			secondValuePrice = true;
		}
	}

	/**
	 * Same as the price handler except that it edits the setting operands, which printValue shows
	 * in etSettingPrice.
	 */
	void handleCalcButtonsSetting(String lastOperator){
		long i = secondValueSetting ? value2Setting : valueSetting;
		if( lastOperator.compareTo("0")>=0 && lastOperator.compareTo("9")<=0  || lastOperator.equals("00") || lastOperator.equals("000") ) {
			if(operator) // 기존 숫자를 날리고 새로운
				i = 0;
			if(i == 0){
				if(lastOperator.equals("0") || lastOperator.equals("00") || lastOperator.equals("000") )
					;
				else
					i = Integer.parseInt(lastOperator);
			}
			else{
				i = i*10 + Integer.parseInt(lastOperator);
				if(lastOperator.equals("00"))
					i = i*10;
				else if(lastOperator.equals("000"))
					i = i*100;	    			
			}
			operator = false;
		}
		else{
			if(lastOperator.equals("천"))   
				i = i + 10000000;
			else if(lastOperator.equals("오백"))   
				i = i + 5000000;
			else if(lastOperator.equals("백"))   
				i = i + 1000000;
			else if(lastOperator.equals("십"))   
				i = i + 100000;
			else if(lastOperator.equals("BS"))   
				i = i / 10 ;
			else if(lastOperator.equals("지움")) 
				i = 0;   	    						
			else if(		lastOperator.equals("/") 	||				lastOperator.equals("*") 	||
					lastOperator.equals("+") 	||				lastOperator.equals("-") 				){
				if(secondValueSetting) {
					i = calc(valueSetting, value2Setting);
					secondValueSetting = false;					
				}
				operator = true;
				this.lastOperator =  lastOperator;
			}
			else if(lastOperator.equals("=")){
				if(secondValueSetting) 
					i = calc(valueSetting, value2Setting);
				secondValueSetting = false;
				value2Setting = 0;

				this.lastOperator =  lastOperator;
				operator = true;
			}
			else if(lastOperator.equals("입력")){
				lastOperator="";
				if(inputState == InputState.AMOUNT)   
					lastOperator = etAmountInput.getText().toString();
				if(inputState == InputState.PRICE)   
					lastOperator = etPriceAmountResult.getText().toString();
				if(inputState == InputState.SETTING)   
					lastOperator = etSettingAmountResult.getText().toString();


				if(lastOperator.startsWith("-") && this.noMinus)					
					lastOperator = lastOperator.replace("-", "");

				setText(lastOperator);
				savePref();
				calcDialog.dismiss();
			}else if(lastOperator.equals("틱-")){
				i = i - stepValue;
			}else if(lastOperator.equals("틱+")){
				i = i + stepValue;
			}
		}

		// The same cap as in the other modes applies to the saved price.
		if(i < 10000000000000L){

			if(secondValueSetting) 
				value2Setting = i;
			else 
				valueSetting = i;
		}

		printValue();			

		if(operator && !this.lastOperator.equals("=")) {
			secondValueSetting = true;
		}
	}
	/**
	 * Applies the pending operator to the two operands; division truncates, so 7 / 2 gives 3,
	 * division by zero gives 0, and any other stored operator, such as =, gives 0.
	 */
	private long calc(long value1, long value2)
	{
		if(this.lastOperator.equals("/")) 
			return  value2==0 ? 0 : value1 / value2 ;
		if(this.lastOperator.equals("*")) 
			return  value1 * value2;
		if(this.lastOperator.equals("+")) 
			return value1 + value2 ;
		if(this.lastOperator.equals("-")) 
			return value1 - value2 ;    	
		return 0;        
	}

	/**
	 * Writing the text fires the mode's TextWatcher, which is how the result views update after
	 * each key; the cursor then moves to the end of the text.
	 */
	private void printValue() {
		if(inputState == InputState.AMOUNT) {
			if(secondValueAmount) 
				etAmountInput.setText(dfPrice.format(value2Amount));	    		                                    
			else
				etAmountInput.setText(dfPrice.format(valueAmount));     
			Editable etext = etAmountInput.getText();
			Selection.setSelection(etext, etext.length()); 
		}
		if(inputState == InputState.PRICE) {
			if(secondValuePrice) 
				etPriceAmountInput.setText(dfPrice.format(value2Price));	    		                                    
			else
				etPriceAmountInput.setText(dfPrice.format(valuePrice));     
			Editable etext = etPriceAmountInput.getText();
			Selection.setSelection(etext, etext.length()); 
		}
		if(inputState == InputState.SETTING) {
			if(secondValueSetting) 
				etSettingPrice.setText(dfPrice.format(value2Setting));	    		                                    
			else
				etSettingPrice.setText(dfPrice.format(valueSetting));     
			Editable etext = etSettingPrice.getText();
			Selection.setSelection(etext, etext.length()); 
		}
	}
	


	/**
	 * Groups digits in threes with no decimals, so 375000 becomes 375,000.
	 */
	static final DecimalFormat dfPrice= new DecimalFormat( "#,###");
	/**
	 * Commas are stripped, the rest parsed as long and regrouped, so "1234567" and "1,234,567"
	 * both give "1,234,567"; empty input stays empty.
	 */
	public String makeStringComma(String input) {
		if(input.length() == 0 ) {
			return "";
		}

		long value = Util.tryParseLong0(input.replace(",", ""));

		DecimalFormat df = new DecimalFormat("###,###");

		return df.format(value);
	}

	/**
	 * Stores the checkbox state and the setting input text, commas included, clearing the stored
	 * price when unchecked. commit writes synchronously, and Globals is refreshed only after that
	 * write.
	 */
	void savePref(){
		SharedPreferences.Editor edit  = PreferenceManager.getDefaultSharedPreferences(context).edit();

		boolean isChecked = chkSettingPrice.isChecked();
		String savePrice =  etSettingPrice.getText().toString();

		edit.putBoolean(Globals.tagIsSavedPrice, isChecked);

		if(isChecked)
			edit.putString(Globals.tagSavedPrice, savePrice);
		else
			edit.putString(Globals.tagSavedPrice, "");

		edit.commit();

		Globals.setGlobalsFromPref(context, 3);
	}

	/**
	 * A null argument is ignored and keeps any earlier info; isDanilga mirrors bExtraHoga and
	 * isKosdaq is true when the last packet's marketGubun is 1.
	 */
	public void setSiseInfo(SiseAgent siseInfo){

		mlog.h( "setSiseInfo");
		if(siseInfo == null){
			return;
		}
		this.siseInfo = siseInfo;
		mlog.h( "setSiseInfo siseInfo.bExtraHoga=" + this.siseInfo.bExtraHoga);
		mlog.h( "setSiseInfo getLastSisePacket().marketGubun=" + this.siseInfo.bExtraHoga );

		this.isDanilga =  this.siseInfo.bExtraHoga;
		this.isKosdaq = this.siseInfo.getLastSisePacket().marketGubun == 1;
	}

	/**
	 * Decrements with a floor of zero: 5 gives 4, while 1 and 0 both give 0.
	 */
	long downCount(long input) {
		input --;
		if(input <= 0)
			return 0;
		return input;
	}
	/**
	 * Adds one; large values are left to the handler's 10,000,000,000,000 cap.
	 */
	long upCount(long input) {
		return ++input;
	}
}
