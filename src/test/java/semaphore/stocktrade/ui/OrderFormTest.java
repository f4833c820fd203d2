/*
 * Exercises the buy and sell order forms against the example broker's session. Each test logs in,
 * opens a tab's form and fills it through its keypad dialogs, quote list, pickers and spinners. It
 * then taps order and reads the confirm and result alerts and the session's book. Keypad keys are
 * found by view tag, alerts are read by title and message, and Start.settle lets queued quote and
 * order work finish between steps.
 */
package semaphore.stocktrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import example.ExampleBroker;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.core.HogaInfo;
import semaphore.stocktrade.core.WarningChecker;
import semaphore.stocktrade.tradecore.R;
import start.Start;

public class OrderFormTest extends Broker {
	/**
	 * Tapping the password field fills it with 0000, as the first test shows; the missing-password
	 * test opens the form without this helper.
	 */
	static MaesuForm buy() throws Exception {
		MaesuForm buy = Broker.<MaesuForm>form(login(ExampleBroker.launch()), "매수").get();
		buy.findViewById(R.id.pwdAccount).performClick();
		return buy;
	}

	/** Account and password, quote and book, a level and tick steps, max amount, amount keys, order. */
	@Test
	public void buyOrderReachesTheSessionWithTheEnteredValues() throws Exception {
		MaesuForm buy = buy();
		assertEquals(2, ((Spinner) buy.findViewById(R.id.accountList)).getCount());
		assertEquals("0000 71,500", text(buy, R.id.pwdAccount) + " " + text(buy, R.id.nowValue));
		ListView book = buy.findViewById(R.id.hogaList);
		assertEquals(20, book.getCount());
		assertFalse(((HogaInfo) book.getItemAtPosition(10)).isForSell());
		// Row 10 is a buy-side level, and tapping it sets the order price to 71,400.
		book.performItemClick(null, 10, 0);
		assertEquals(71400, buy.getOrderPrice());
		touch(buy.edtPrice);
		// Ticks are 100 at this price: 71,400 + 100 + 100 − 100 = 71,500.
		keys("틱+", "틱+", "틱-", "입력");
		assertEquals("71,500", buy.edtPrice.getText().toString());
		buy.findViewById(R.id.btnRate).performClick();
		Start.settle(300);
		assertEquals("가능수량 (기준가격:71,500원)", shadowOf(alert()).getTitle());
		shadowOf(alert()).clickOnItem(1);
		assertEquals("349", buy.edtAmount.getText().toString());
		touch(buy.edtAmount);
		// 지움 clears the 349 first, so 1 and 0 enter 10 instead of being appended.
		keys("지움", "1", "0", "입력");
		order(buy);
		assertTrue(said().startsWith("[현금 매수] 주문확인|계좌 1234-5678-01(홍길동)\n종목: 삼성전자(005930)\n수량: 10 주\n가격: 71,500 원[지정가]"));
		ok();
		assertEquals("주문|현금 매수 접수: 주문번호 1", said());
		assertEquals("005930 매수 71500 10 1234567801", booked(0, "종목코드", "구분", "주문가격", "미체결", "계좌"));
	}

	@Test
	public void creditBuyHasItsSubFormAndAmountByMoney() throws Exception {
		MaesuForm buy = buy();
		((Spinner) buy.findViewById(R.id.payType)).setSelection(1);
		Start.settle(300);
		assertEquals(View.GONE, buy.findViewById(R.id.date).getVisibility()); // maesu_credit_sub
		touch(buy.edtAmount);
		// btStatePrice makes the keypad take money: 1,000,000 won at 71,500 a share is 13.98, and
		// the fraction is dropped to 13 shares.
		keys("btStatePrice", "1", "000", "000", "입력");
		assertEquals("13", buy.edtAmount.getText().toString());
		buy.findViewById(R.id.btnRate).performClick();
		Start.settle(300);
		assertEquals("279", buy.edtAmount.getText().toString());
		order(buy);
		assertTrue(said().startsWith("[신용 매수] 주문확인|"));
	}

	@Test
	public void creditSellSellsTheHoldingPickedForIt() throws Exception {
		ActivityController<MaedoForm> c = form(login(ExampleBroker.launch()), "매도");
		MaedoForm sell = c.get();
		sell.findViewById(R.id.pwdAccount).performClick();
		((Spinner) sell.findViewById(R.id.payType)).setSelection(1);
		Start.settle(300);
		assertEquals(BaseTradeForm.dfDate.format(new Date()), text(sell, R.id.date)); // maedo_credit_sub
		sell.findViewById(R.id.btnRate).performClick();
		Start.settle(300);
		assertEquals("보유 주식 선택|보유 주식을 선택하십시오.", said());
		ok();
		// Row 1 of the holdings list is SK하이닉스 with 20 shares; picking it fills the name, the
		// price and the whole holding as the amount.
		pick(c, 1);
		assertEquals("SK하이닉스 175,500 175,500 20", text(sell, R.id.companyName) + " " + text(sell, R.id.nowValue) + " " + sell.edtPrice.getText() + " " + sell.edtAmount.getText());
		order(sell);
		assertTrue(said().startsWith("[신용 매도] 주문확인|"));
		ok();
		assertEquals("000660 매도 175500 20", booked(0, "종목코드", "구분", "주문가격", "미체결"));
	}

	@Test
	public void warningsAskBeforeLargeOrdersAndStopTooLargeOnes() throws Exception {
		MaesuForm buy = buy();
		WarningChecker.setWaringOrderNoti(true, true, false);
		buy.edtAmount.setText("30000");
		order(buy);
		// 30,000 × 71,500 = 2,145,000,000 won, over 1.5 billion, so the warning alert comes before
		// the usual confirm.
		assertTrue(said().startsWith("경고기준 주문확인|주문금액[2,145,000,000원]이 15억원을 초과합니다."));
		ok();
		assertTrue(said().startsWith("[현금 매수] 주문확인|"));
		ok();
		WarningChecker.setWaringOrderNoti(true, true, true);
		buy.edtAmount.setText("50000");
		order(buy);
		// 50,000 × 71,500 = 3,575,000,000 won passes 3 billion; with the third flag on, the order
		// is refused outright.
		assertTrue(said().startsWith("보류기준 주문불가|주문금액[3,575,000,000원]이 30억원을 초과합니다."));
		ok();
		// Only the earlier 30,000-share order reached the book.
		assertEquals(1, session.book.size());
		WarningChecker.setWaringOrderNoti(true, false, false);
		order(buy);
		// With the last two flags off, the same 3,575,000,000 order gets only the 1.5 billion
		// warning.
		assertTrue(said().startsWith("경고기준 주문확인|주문금액[3,575,000,000원]이 15억원을 초과합니다."));
	}

	@Test
	public void ordersNeedAPasswordAndAnAmountAndMarketOrdersGoWithoutPrice() throws Exception {
		MaesuForm buy = Broker.<MaesuForm>form(login(ExampleBroker.launch()), "매수").get();
		buy.edtAmount.setText("10");
		order(buy);
		assertEquals("|선택된 계좌의 비밀 번호를 입력하십시오", said());
		buy.findViewById(R.id.pwdAccount).performClick();
		buy.edtAmount.setText("");
		order(buy);
		assertEquals("주문|주문수량을 입력하세요", said());
		((Spinner) buy.findViewById(R.id.opderOption)).setSelection(1);
		Start.settle(300);
		assertEquals("[확인] 가격을 지정하지 않는 유형을 선택하셨습니다", ShadowToast.getTextOfLatestToast());
		buy.edtAmount.setText("10");
		order(buy);
		ok();
		assertEquals("0 10", booked(0, "주문가격", "미체결"));
	}

	/** A level picked by the host, an amount kept as money, another stock picked on the form. */
	@Test
	public void presetPriceAndSavedMoneyFillTheForm() throws Exception {
		ActivityController<MaesuForm> c = form(login(ExampleBroker.launch().putExtra("hoga", 71000)), "매수");
		MaesuForm buy = c.get();
		assertEquals("71,000", buy.edtPrice.getText().toString());
		touch(buy.edtAmount);
		// btStateSetting with chkSettingPrice checked keeps the entered money in
		// Globals.savedPrice: 1,000,000 at 71,000 is 14.08, so 14 shares.
		keys("btStateSetting");
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkSettingPrice)).setChecked(true);
		keys("1", "000", "000", "입력");
		assertEquals("1,000,000 14", Globals.savedPrice + " " + buy.edtAmount.getText());
		buy.findViewById(R.id.stockInfo).performClick();
		ShadowActivity.IntentForResult picker = picker(buy);
		assertEquals("semaphore.stockguru.SelectStock", picker.intent.getAction());
		c.pause().stop();
		shadowOf(buy).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("stockCode", 660).putExtra("companyName", "SK하이닉스"));
		c.restart().start().resume();
		Start.settle(500);
		// The saved 1,000,000 is applied again at the new price: 1,000,000 / 175,500 = 5.7, so 5
		// shares.
		assertEquals("000660 175,500 5", text(buy, R.id.companyNo) + " " + buy.edtPrice.getText() + " " + buy.edtAmount.getText());
	}

	@Test
	public void reopenedPriceCalculatorDropsTheOperationLeftOpen() throws Exception {
		MaesuForm buy = buy();
		String price = buy.edtPrice.getText().toString();
		touch(buy.edtPrice);
		keys("+", "1", "0", "0");
		ShadowDialog.getLatestDialog().dismiss();
		touch(buy.edtPrice);
		// The reopened calculator has no pending +100, so = leaves the price as it was.
		keys("=", "입력");
		assertEquals(price, buy.edtPrice.getText().toString());
	}

	/** Each order option keeps the price a number field, with decimals for hundredths. */
	@Test
	public void thePriceStaysANumberFieldWhateverTheOption() throws Exception {
		MaesuForm buy = buy();
		Spinner options = buy.findViewById(R.id.opderOption);
		// Option 1 and then back to 0, so the input type is checked after both switches.
		for (int i : new int[] { 1, 0 }) {
			options.setSelection(i);
			Start.settle(300);
			assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, buy.edtPrice.getInputType());
		}
	}
}
