/*
 * A price field that opens a number-pad dialog instead of taking typed input. A touch on the
 * enabled field resets the calculator from the field's text and shows the dialog, which createCalc
 * builds once and later openings reuse. Each pad button carries its caption as its tag and routes
 * to onClick. onClick edits value or value2, chains + - * / through calc and steps by stepValue;
 * on 입력 it writes the shown text back and closes. value holds the first operand or result, value2
 * the second, secondValue says which one is being edited, and operator marks that the next digit
 * starts a new number.
 */
package semaphore.stocktrade.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.text.DecimalFormat;

import semaphore.stocktrade.tradecore.R;

public class StockPriceEditText extends EditText implements View.OnClickListener {
    Context context;
    Dialog d;
    private Button btTickUp, btTickDown;

    /**
     * Screen size in pixels, read once; the dialog's display is this width less 30dp.
     */
    int displayWidth, displayHeight;
    EditText etNumScreen;
    String calcuratorTitle = "숫자 입력기";
    long value = 0, value2 = 0;
    boolean secondValue = false;
    boolean operator = false;
    String lastOperator = "";
    /**
     * Amount the tick keys add or subtract; 0 disables both keys.
     */
    int stepValue = 0;
    /**
     * When true, 입력 removes minus signs before writing the text back.
     */
    boolean noMinus = true;

    public StockPriceEditText(Context context) {
        super(context);
        init(context);
    }

    public StockPriceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public StockPriceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Kept for dipToPixel, which createCalc uses for the display width.
        density = outMetrics.density;

        displayWidth = wm.getDefaultDisplay().getWidth();
        displayHeight = wm.getDefaultDisplay().getHeight();

        setStyle();
        setTypeface(null, Typeface.BOLD);
        setTextScaleX(0.98f);

    }

    /**
     * Call again after changing the enabled state; the hint set here also becomes the dialog title
     * if the dialog has not been built yet.
     */
    public void setStyle() {
        if (isEnabled()) {
            setHint("단가");
            setTextColor(Color.BLACK);
            setBackgroundColor(TradeMain.colorEditPriceEnabled);
        } else {
            setHint("");
            setTextColor(TradeMain.colorTransText);
            setBackgroundColor(TradeMain.colorEditPriceDisabled);
        }

    }

    public void setCalcuratorTitle(String title) {
        calcuratorTitle = title;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
        // The tick buttons exist only once the dialog is built; until then the value is just
        // stored, and createCalc applies the same enable rule.
        if (btTickUp == null || btTickDown == null) return;
        if (stepValue == 0) {
            btTickUp.setEnabled(false);
            btTickDown.setEnabled(false);
        } else {
            btTickUp.setEnabled(true);
            btTickDown.setEnabled(true);
        }
    }

    public void setNoMinusValue(boolean noMinus) {
        this.noMinus = noMinus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so the EditText's own touch handling does not run;
        // disabled fields swallow touches, and only ACTION_DOWN opens the dialog.
        if (!isEnabled()) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            requestFocus();
            openCalculator();
        }
        return true;
    }

    private void openCalculator() {

        // Grouping commas from the shown text are stripped; text that does not parse starts the
        // calculator at 0. A pending operation from the last opening is dropped.
        String str = getText().toString().replace(",", "");
        if (str.length() == 0) str = "0";
        try {
            value = Long.parseLong(str);
        } catch (Exception e) {
            value = 0;
        }
        value2 = 0;
        secondValue = false;
        operator = false;

        // Built on the first opening only, so its title and layout are fixed at that point.
        if (d == null) {
            d = createCalc();
        }
        d.show();
        // Runs after the dialog exists, so etNumScreen is set and shows the freshly parsed value.
        printValue();

    }

    private float density;

    private int dipToPixel(double dipValue) {
        // Truncates toward zero, e.g. 30dp at density 2.75 gives 82 pixels.
        return (int) (density * dipValue);
    }

    private Dialog createCalc() {

        Dialog d = new Dialog(context);
        LayoutParams linp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        LinearLayout llParent = new LinearLayout(d.getContext());
        llParent.setLayoutParams(linp);
        llParent.setOrientation(LinearLayout.VERTICAL);

        // The display spans the screen width less 30dp and is not focusable, so it only shows what
        // printValue writes.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayWidth - dipToPixel(30), LayoutParams.WRAP_CONTENT);
        etNumScreen = new EditText(d.getContext());
        lp.setMargins(3, 0, 3, 3);
        etNumScreen.setLayoutParams(lp);
        etNumScreen.setFocusable(false);
        etNumScreen.setGravity(Gravity.RIGHT);
        etNumScreen.setTextSize(24);
        etNumScreen.setSingleLine(true);
        // Fills the display with value; openCalculator prints again after show.
        printValue();

        llParent.addView(etNumScreen);


        linp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout llLine = new LinearLayout(d.getContext());
        llLine.setLayoutParams(linp);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        // Rows follow a phone pad: 7-9, 4-6 and 1-3, each ending in an operator, then 0/00/000/+,
        // the tick keys with =, and BS/지움/입력. Each button has width 0 and weight 0.2, so the
        // buttons in a row share its width in equal parts.
        for (int i = 7; i < 10; i++) {
            llLine.addView(createButton(d.getContext(), "" + i, 20, 0.2f, 0));
        }
        llLine.addView(createButton(d.getContext(), "/", 20, 0.2f, 0xffbecee0));
        llParent.addView(llLine);

        llLine = new LinearLayout(d.getContext());
        llLine.setLayoutParams(linp);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 4; i < 7; i++) {
            llLine.addView(createButton(d.getContext(), "" + i, 20, 0.2f, 0));
        }
        llLine.addView(createButton(d.getContext(), "*", 20, 0.2f, 0xffbecee0));
        llParent.addView(llLine);

        llLine = new LinearLayout(d.getContext());
        llLine.setLayoutParams(linp);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 1; i < 4; i++) {
            llLine.addView(createButton(d.getContext(), "" + i, 20, 0.2f, 0));
        }
        llLine.addView(createButton(d.getContext(), "-", 20, 0.2f, 0xffbecee0));
        llParent.addView(llLine);

        llLine = new LinearLayout(d.getContext());
        llLine.setLayoutParams(linp);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        llLine.addView(createButton(d.getContext(), "0", 20, 0.2f, 0));
        llLine.addView(createButton(d.getContext(), "00", 20, 0.2f, 0));
        llLine.addView(createButton(d.getContext(), "000", 20, 0.2f, 0));
        llLine.addView(createButton(d.getContext(), "+", 20, 0.2f, 0xffbecee0));
        llParent.addView(llLine);

        llLine = new LinearLayout(d.getContext());
        llLine.setLayoutParams(linp);
        llLine.setOrientation(LinearLayout.HORIZONTAL);
        btTickUp = createButton(d.getContext(), "틱+", 20, 0.2f, 0xffbecee0);
        llLine.addView(btTickUp);
        btTickDown = createButton(d.getContext(), "틱-", 20, 0.2f, 0xffbecee0);
        // Same enable rule as setStepValue, applied here because the buttons did not exist before.
        if (stepValue == 0) {
            btTickUp.setEnabled(false);
            btTickDown.setEnabled(false);
        }
        llLine.addView(btTickDown);

        llLine.addView(createButton(d.getContext(), "=", 20, 0.2f, 0xffbecee0));
        llParent.addView(llLine);

        llLine = new LinearLayout(d.getContext());
        llLine.setLayoutParams(linp);
        llLine.setOrientation(LinearLayout.HORIZONTAL);

        Button bt = createButton(d.getContext(), "BS", 16, 0.2f, 0xfff5d1cc);
        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.left, 0, 0, 0);
        llLine.addView(bt);

        bt = createButton(d.getContext(), "지움", 16, 0.2f, 0xfff5d1cc);
        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete, 0, 0, 0);
        llLine.addView(bt);

        bt = createButton(d.getContext(), "입력", 16, 0.2f, 0xfff5d1cc);
        bt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.accept, 0, 0, 0);
        llLine.addView(bt);
        llParent.addView(llLine);


        d.setContentView(llParent);

        // A non-empty hint, such as the 단가 set by setStyle, becomes the title; otherwise
        // calcuratorTitle is used.
        String str = (String) getHint();
        if (str != null && str.length() > 0) {
            d.setTitle(str);
        } else {
            d.setTitle(calcuratorTitle);
        }

        return d;
    }

    private Button createButton(Context context, String caption, int textSize, float width, int bg) {
        Button bt = new Button(context);
        bt.setTextSize(textSize);
        bt.setText(caption);
        // The caption doubles as the tag that onClick dispatches on, so changing a caption changes
        // which branch handles that button.
        bt.setTag(caption);
        bt.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, width));
        // A bg of 0 keeps the default background; any other color tints it by multiplying.
        if (bg != 0) {
            Drawable m = bt.getBackground();
            m.setColorFilter(bg, PorterDuff.Mode.MULTIPLY);
        }
        bt.setOnClickListener(this);
        return bt;
    }

    /**
     * Groups thousands, so 1234567 shows as 1,234,567 and -1500 as -1,500; openCalculator strips
     * these commas when it reads the field back.
     */
    static final DecimalFormat dfPrice = new DecimalFormat("#,###");

    @Override
    public void onClick(View v) {
        // value_tmp is the operand being edited: value2 once an operator has set secondValue,
        // otherwise value.
        long value_tmp = 0;
        String tag = (String) v.getTag();

        if (secondValue) {
            value_tmp = value2;
        } else {
            value_tmp = value;
        }


        // Among the captions only the digit keys, 00 and 000 included, fall in this string range;
        // every other caption sorts below "0" or above "9".
        if ((tag.compareTo("0") >= 0 && tag.compareTo("9") <= 0) || tag.equals("00") || tag.equals("000")) {
            // Right after an operator or "=", the next digit starts a new number instead of
            // appending to the one on screen.
            if (operator) {
                value_tmp = 0;
            }
            // From 0, the zero keys leave it at 0 and any other digit replaces it, so no leading
            // zeros appear.
            if (value_tmp == 0) {
                if (tag.equals("0") || tag.equals("00") || tag.equals("000")) {
                } else {
                    value_tmp = Integer.parseInt(tag);
                }
            } else {
                // Appending shifts left once and adds the key, then 00 and 000 shift further: 12
                // with 00 gives 120 then 1200, and with 000 gives 120 then 12000.
                value_tmp = (value_tmp * 10) + Integer.parseInt(tag);
                if (tag.equals("00")) {
                    value_tmp = value_tmp * 10;
                } else if (tag.equals("000")) {
                    value_tmp = value_tmp * 100;
                }
            }
            operator = false;
        } else if (tag.equals("BS")) {
            // Drops the last digit by integer division: 1234 becomes 123 and -123 becomes -12.
            value_tmp = value_tmp / 10;
        } else if (tag.equals("지움")) {
            value_tmp = 0;
        } else if (tag.equals("/") || tag.equals("*") || tag.equals("+") || tag.equals("-")) {
            // A chained operator evaluates the pending one first: 2 + 3 * shows 5 and waits for
            // the next operand, which starts from 0 as after "=".
            if (secondValue) {
                value_tmp = calc();
                secondValue = false;
                value2 = 0;
            }
            lastOperator = tag;
            operator = true;
        } else if (tag.equals("=")) {
            // The pending operation runs only if a second operand is being edited. The result goes
            // to value, and since lastOperator becomes "=", secondValue stays false, so a
            // following operator uses the result as its first operand.
            if (secondValue) value_tmp = calc();
            secondValue = false;
            value2 = 0;
            lastOperator = tag;
            operator = true;
        } else if (tag.equals("입력")) {
            // Copies the display text, commas included, into the field; with noMinus every "-" is
            // removed, so -1,500 becomes 1,500.
            String str = etNumScreen.getText().toString();
            if (str.startsWith("-") && noMinus) {
                setText(str.replace("-", ""));
            } else {
                setText(str);
            }
            d.dismiss();
        } else if (tag.equals("틱-")) {
            // Tick keys move the current operand by stepValue, e.g. 1,000 with step 50 becomes 950
            // here or 1,050 with the + key.
            value_tmp -= stepValue;
        } else if (tag.equals("틱+")) {
            value_tmp += stepValue;
        }
        // Results of 10,000,000,000,000 or more are not stored and the operand keeps its previous
        // value: 2,000,000,000,000 * 10 = leaves 2,000,000,000,000 on screen. Negative values
        // always pass.
        if (value_tmp < 10000000000000l) {
            if (secondValue) {
                value2 = value_tmp;
            } else {
                value = value_tmp;
            }
        }

        printValue();
        // After any operator except "=", later digits go into value2; this runs after printValue,
        // so the display still shows the first operand or the chained result.
        if (operator && !lastOperator.equals("=")) secondValue = true;
    }

    private long calc() {
        if (lastOperator.equals("/")) {
            // Division by zero yields 0, and division truncates, so 7 / 2 gives 3.
            if (value2 == 0) return 0;
            return value / value2;
        } else if (lastOperator.equals("*")) {
            return value * value2;
        } else if (lastOperator.equals("+")) {
            return value + value2;
        } else if (lastOperator.equals("-")) {
            return value - value2;
        }
        return 0;
    }

    private void printValue() {
        // Shows the operand being edited through dfPrice; createCalc sets etNumScreen before any
        // call reaches here.
        if (secondValue) {
            etNumScreen.setText(dfPrice.format(value2));
        } else {
            etNumScreen.setText(dfPrice.format(value));
        }
    }
}
