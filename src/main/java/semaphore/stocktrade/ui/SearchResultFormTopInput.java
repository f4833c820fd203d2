/*
 * A filter bar above a search result form, with a type spinner, start and end date fields, a
 * one-week button, two extra checkboxes and a stock-selection area. All values are read from and
 * written to the topInputOption of the parent form's SearchIntent. init must supply the handler
 * and parent first; until then getIntent returns null and every setter and update method returns
 * without effect. Date fields record which one was clicked and ask the parent to open its date
 * dialog. Taps in the stock area are passed to the parent handler as MSG_SEARCH_REQ_SELECT_STOCK.
 */
package semaphore.stocktrade.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import semaphore.stocklib.Etc;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.core.TradeSession;
import semaphore.stocktrade.tradecore.R;
import semaphore.stocktrade.util.Util;

public class SearchResultFormTopInput extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Static, so it is shared by every instance. It holds the view id of the date field clicked
	 * last and is 0 until a field is clicked.
	 */
	private static int callerDateDlg = 0;
	private SearchResultForm parent;
	private Handler parentHandler;
	
	LinearLayout llOptionExtendArea;
	Spinner spnSearchType;
	
	EditText etStartDate;
	EditText etEndDate;
	Button btnOneWeek;

	CheckBox chkboxExt1;
	CheckBox chkboxExt2;

	LinearLayout llSelJongmokArea;
	CheckBox chkboxJongmok;
	LinearLayout llJongmok;
	TextView tvJongmokCode;
	TextView tvJongmokName;
	ImageButton btnSelectJongmok;
	
	
	public SearchResultFormTopInput(Context context) {
		super(context);
	}
	
	
	public SearchResultFormTopInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	private void sendMessage(Message msg)
	{
		// Does nothing until init has supplied a handler.
		if (parentHandler == null) return;
		parentHandler.sendMessage(msg);					//상위부모의 .. 핸들러에게 메시지를 전달한다.
		
		if (parentHandler != null) {
			parentHandler.sendMessage(msg);
		}
	}


	private void sendMessage(int what)
	{
		if (parentHandler == null) return;
		parentHandler.sendEmptyMessage(what);					//상위부모의 .. 핸들러에게 메시지를 전달한다.
	}


	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.chkboxJongmok) {
			setCheckJongmok( chkboxJongmok.isChecked() );
		}
		else
		if (id == R.id.etStartDate || id == R.id.etEndDate) {
			// setDate, updateDate and getNowDispDate read this later to know which field the
			// dialog result belongs to.
			callerDateDlg = id;
			if (parent != null) {
				parent.showDialog(SearchResultForm.DATE_DIALOG_ID);
			}
		}
		else
		if (id == R.id.btnOneWeek) {
			// Sets the end date to today and the start date to seven days earlier, both in
			// Etc.dateformatYYYYMMDD. Calendar carries across month ends, so day 3 gives a start
			// date near the end of the previous month.
			SearchIntent request = getIntent();
			if (request == null) return;
			
			Calendar c = Calendar.getInstance();
			request.topInputOption.setEndDate(Etc.dateformatYYYYMMDD.format(c.getTime()));
			c.add(Calendar.DATE, -7);
			request.topInputOption.setStartDate(Etc.dateformatYYYYMMDD.format(c.getTime()));
			// Both fields are refreshed because both dates changed.
			updateDate(true);
		}
		else
		if (id == R.id.llJongmok || id == R.id.btnSelectJongmok || id == R.id.tvJongmokCode || id == R.id.tvJongmokName) {
			// ask the parent form to open stock selection
			sendMessage(TradeSession.MSG_SEARCH_REQ_SELECT_STOCK);
		}
		else
		if (id == R.id.chkboxExt1) {
			setExtCheck1( chkboxExt1.isChecked() );
		}
		else
		if (id == R.id.chkboxExt2) {
			setExtCheck2( chkboxExt2.isChecked() );
		}
	}


	public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
	{
		if (parent.getId() == R.id.spnSearchType) {
			// The spinner items are the arrType strings, so the selected string is stored as the
			// type.
			setType((String)parent.getItemAtPosition(position));
		}
	}


	public void onNothingSelected(AdapterView<?> arg0) {
	}


	/**
	 * Views are looked up and listeners attached only while their fields are still null. A second
	 * call therefore only replaces the handler and parent. The layout must already be inflated so
	 * that findViewById finds the children.
	 */
	public void init(Handler handler, SearchResultForm parent) {
		this.parentHandler = handler;
		this.parent = parent;

		if (spnSearchType == null) {
			spnSearchType = (Spinner)findViewById(R.id.spnSearchType);
			spnSearchType.setOnItemSelectedListener(this);
		}

		if (etStartDate == null) {
			etStartDate = (EditText)findViewById(R.id.etStartDate);
			etStartDate.setOnClickListener(this);
		}
		if (etEndDate == null) {
			etEndDate = (EditText)findViewById(R.id.etEndDate);
			etEndDate.setOnClickListener(this);
		}
		if (btnOneWeek == null) {
			btnOneWeek = (Button)findViewById(R.id.btnOneWeek);
			// Gives the button a two-color top-to-bottom gradient background.
			btnOneWeek.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xFFffffff, 0xFF77a8cd}));
			btnOneWeek.setOnClickListener(this);
		}

		if (llOptionExtendArea == null) {
			llOptionExtendArea = (LinearLayout)findViewById(R.id.llOptionExtendArea);
		}
		if (chkboxExt1 == null) {
			chkboxExt1 = (CheckBox)findViewById(R.id.chkboxExt1);
			chkboxExt1.setOnClickListener(this);
		}
		if (chkboxExt2 == null) {
			chkboxExt2 = (CheckBox)findViewById(R.id.chkboxExt2);
			chkboxExt2.setOnClickListener(this);
		}

		if (llSelJongmokArea == null) {
			llSelJongmokArea = (LinearLayout)findViewById(R.id.llSelJongmokArea);
		}
		if (chkboxJongmok == null) {
			chkboxJongmok = (CheckBox)findViewById(R.id.chkboxJongmok);
			chkboxJongmok.setOnClickListener(this);
		}
		if (llJongmok == null) {
			llJongmok = (LinearLayout)findViewById(R.id.llJongmok);
			llJongmok.setOnClickListener(this);
		}
		if (btnSelectJongmok == null) {
			btnSelectJongmok = (ImageButton)findViewById(R.id.btnSelectJongmok);
			btnSelectJongmok.setOnClickListener(this);
		}
		if (tvJongmokName == null) {
			tvJongmokName = (TextView)findViewById(R.id.tvJongmokName);
			tvJongmokName.setOnClickListener(this);
		}
		if (tvJongmokCode == null) {
			tvJongmokCode = (TextView)findViewById(R.id.tvJongmokCode);
			tvJongmokCode.setOnClickListener(this);
		}

	}
	
	
	private SearchIntent getIntent() {
		if (parent == null) return null;
		return parent.getIntent();
	}
	
	
	/**
	 * Rebuilds the spinner from arrType and shows or hides it per isDisplayedType. The default
	 * index is applied only when it is in range, so with 3 items an index of 3 or -1 leaves the
	 * spinner at its first item.
	 */
	void updateType() {
		SearchIntent request = getIntent();
		if (spnSearchType == null || request == null) return;
		
		String[] type = request.topInputOption.arrType;
		if (type != null && type.length > 0) {
			ArrayAdapter<String> adTypes =
				new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, Arrays.asList(type));
			adTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spnSearchType.setAdapter(adTypes);
	
			spnSearchType.setVisibility((request.topInputOption.isDisplayedType()) ? View.VISIBLE : View.GONE);
			int defIdx = request.topInputOption.getDefaultTypeIndex();
			if (spnSearchType.getCount() > 0 && defIdx >= 0 && defIdx < spnSearchType.getCount()) {
				spnSearchType.setSelection(defIdx);
			}
		}
		else {
			// With no types, an existing list is replaced by an empty adapter and the spinner is
			// hidden.
			if (spnSearchType.getCount() > 0) {
				// 항목이 0개인경우 초기화: an AdapterView rejects removeAllViews, so an empty adapter
				// replaces the items.
				spnSearchType.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item));
			}
			spnSearchType.setVisibility(View.GONE);
		}
	}


	/**
	 * With bUpdateBoth true both fields are refreshed. Otherwise only the field named by
	 * callerDateDlg is refreshed, and none if it is still 0. Stored dates are shown through
	 * Util.makeDateFormat.
	 */
	void updateDate(boolean bUpdateBoth) {
		SearchIntent request = getIntent();
		if (request == null) return;
		
		int visible = (request.topInputOption.isDisplayedDate()) ? View.VISIBLE : View.GONE;
		if (bUpdateBoth || callerDateDlg == R.id.etStartDate) {
			if (etStartDate != null) {
				etStartDate.setText(Util.makeDateFormat(request.topInputOption.getStartDate()));
				etStartDate.setVisibility(visible);
			}
		}
		if (bUpdateBoth || callerDateDlg == R.id.etEndDate) {
			if (etEndDate != null) {
				etEndDate.setText(Util.makeDateFormat(request.topInputOption.getEndDate()));
				etEndDate.setVisibility(visible);
			}
		}
	}


	/**
	 * Hides the whole extension area when it is not displayed. Otherwise each checkbox gets its
	 * own visibility, and a visible one also gets its title and checked state.
	 */
	void updateExtLayout() {
		SearchIntent request = getIntent();
		if (request == null) return;

		boolean bDisp = request.topInputOption.isDisplayedExtLayer(); 
		llOptionExtendArea.setVisibility(bDisp ? View.VISIBLE : View.GONE);
		if (bDisp) {
			if (chkboxExt1 == null || chkboxExt2 == null) return;
			chkboxExt1.setVisibility((request.topInputOption.isDisplayedExtCheck1()) ? View.VISIBLE : View.GONE);
			if (request.topInputOption.isDisplayedExtCheck1()) {
				chkboxExt1.setText(request.topInputOption.getTitleExtCheck1());
				chkboxExt1.setChecked( request.topInputOption.getExtCheck1() );
			}
			chkboxExt2.setVisibility((request.topInputOption.isDisplayedExtCheck2()) ? View.VISIBLE : View.GONE);
			if (request.topInputOption.isDisplayedExtCheck2()) {
				chkboxExt2.setText(request.topInputOption.getTitleExtCheck2());
				chkboxExt2.setChecked( request.topInputOption.getExtCheck2() );
			}
		}
	}


	/**
	 * Returns early, leaving the area as it was, when the option does not display stock choice. A
	 * checked choice shows the stored name and code in light text with the zoom icon and enabled
	 * controls. An unchecked choice shows a prompt, an empty code, darker text, the grey icon and
	 * disabled controls.
	 */
	void updateCheckedSelectJongmok() {
		if (chkboxJongmok == null || tvJongmokCode == null || tvJongmokName == null || btnSelectJongmok == null)
			return;

		SearchIntent request = getIntent();
		if (request == null) return;
		
		if (!request.topInputOption.isDisplayedJongmok()) return;
		llSelJongmokArea.setVisibility(View.VISIBLE);

		final boolean bChecked = request.topInputOption.isUseJongmokChoice();
		final int zoomId = (bChecked) ? R.drawable.zoom : R.drawable.zoom_gray;
		final String jname = (bChecked) ? getIntent().topInputOption.getJongmokName() : "종목을 선택하세요";
		final String jcode = (bChecked) ? getIntent().topInputOption.getJongmokCode() : "";
		final int colorText = (bChecked) ? 0xFFCCCCCC : 0xFF666666;
		
		llJongmok.setEnabled(bChecked);
		tvJongmokName.setEnabled(bChecked);
		tvJongmokName.setTextColor(colorText);
		tvJongmokName.setText(jname);

		tvJongmokCode.setEnabled(bChecked);
		tvJongmokCode.setTextColor(colorText);
		tvJongmokCode.setText(jcode);
		btnSelectJongmok.setEnabled(bChecked);
		btnSelectJongmok.setBackgroundResource(zoomId);
		
		chkboxJongmok.setChecked(bChecked);
	}
	
	
	/**
	 * Refreshes every part from the current SearchIntent: type, both dates, extension checkboxes,
	 * then the stock area.
	 */
	public void updateControls() {
        SearchIntent request = getIntent();
        if (request == null) return;
        
        updateType();
        updateDate(true);
        updateExtLayout();
        updateCheckedSelectJongmok();

	}


	public void setType(String type) {
        SearchIntent request = getIntent();
        if (request == null) return;

        request.topInputOption.setType(type);
	}


	/**
	 * Stores the date in the start or end field named by callerDateDlg. If no field was clicked
	 * yet, nothing is stored or refreshed.
	 */
	public void setDate(String date) {
        SearchIntent request = getIntent();
        if (request == null) return;
		
        if (callerDateDlg == R.id.etStartDate) {
        	request.topInputOption.setStartDate(date);
        }
        else
        if (callerDateDlg == R.id.etEndDate) {
        	request.topInputOption.setEndDate(date);
        }
        updateDate(false);
	}
	
	
	/**
	 * The stock controls are enabled or disabled to match the new flag.
	 */
	void setCheckJongmok(boolean chk) {
		SearchIntent request = getIntent();
		if (request == null) return;
		
		request.topInputOption.setCheckUseJongmokChoice(chk);
		updateCheckedSelectJongmok();
	}
	
	
	/**
	 * Stores the code and name, which are displayed only while stock choice is checked.
	 */
	void setJongmok(String code, String name) {
		SearchIntent request = getIntent();
		if (request == null) return;
		
		request.topInputOption.setJongmok(code, name);
		updateCheckedSelectJongmok();
	}
	
	
	/**
	 * Returns the stored, unformatted date of the field clicked last, or "" when no field was
	 * clicked or no request exists.
	 */
	public String getNowDispDate() {
		SearchIntent request = getIntent();
        if (request == null) return "";

        if (callerDateDlg == R.id.etStartDate) {
			return request.topInputOption.getStartDate();
		}
        else
        if (callerDateDlg == R.id.etEndDate) {
			return request.topInputOption.getEndDate();
        }
        else {
        	return "";
        }
	}


	void setExtCheck1(boolean chk) {
		SearchIntent request = getIntent();
		if (request == null) return;
		
		request.topInputOption.setExtCheck1(chk);
		updateExtLayout();
	}
	
	
	void setExtCheck2(boolean chk) {
		SearchIntent request = getIntent();
		if (request == null) return;
		
		request.topInputOption.setExtCheck2(chk);
		updateExtLayout();
	}
}
