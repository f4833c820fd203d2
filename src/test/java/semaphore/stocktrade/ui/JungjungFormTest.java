/*
 * Drives JungjungForm on the example broker: an open order is put in the session's book, the
 * form's tab is opened after login, the account is unlocked, the order is picked from the list the
 * order-number field opens, and the order is sent. The book row then shows what reached the
 * session.
 */
package semaphore.stocktrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.util.Date;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import example.ExampleBroker;
import semaphore.stocklib.Etc;
import semaphore.stocktrade.core.SearchIntent;
import semaphore.stocktrade.tradecore.R;
import start.Start;

public class JungjungFormTest extends Broker {
	/** The modify form, with the account's password; the session holds a buy order of 10 at 71,500. */
	ActivityController<JungjungForm> modifyForm() throws Exception {
		// Dated today, this row is row 0 of the order list that pick(c, 0) later takes; its 미체결 of
		// 10 is the baseline the tests compare against.
		session.book.add(ExampleBroker.Session.row("주문번호", "1", "구분", "매수", SearchIntent.FIELDNAME_BUYSELLTYPE, "매수",
				"종목코드", "005930", "종목명", "삼성전자", "주문가격", "71500", "미체결", "10", "일자", Etc.dateformatYYYYMMDD.format(new Date())));
		ActivityController<JungjungForm> c = form(login(ExampleBroker.launch()), "정정/취소");
		c.get().findViewById(R.id.pwdAccount).performClick();
		return c;
	}

	static String shown(JungjungForm f) {
		return text(f, R.id.orderNo) + " " + f.edtPrice.getText() + " " + f.edtAmount.getText() + " "
				+ f.btnOrder.getText() + " " + f.btnOrder.isEnabled();
	}

	@Test
	public void modifiesTheOrderPickedFromTheOrderList() throws Exception {
		ActivityController<JungjungForm> c = modifyForm();
		JungjungForm f = c.get();
		f.findViewById(R.id.orderNo).performClick();
		pick(c, 0);
		assertEquals("1 71,500 10 매수 정정 true", shown(f));
		touch(f.edtPrice);
		// One tick down from 71,500 gives 71,400, the price the confirm alert and the book then
		// show.
		keys("틱-", "입력");
		order(f);
		assertTrue(said().startsWith("[주문 정정] 주문확인|계좌 1234-5678-01(홍길동)\n종목: 삼성전자(005930)\n수량: 10 주\n가격: 71,400 원"));
		ok();
		assertEquals("주문|주문 정정 접수: 주문번호 1", said());
		assertEquals("71400 10", booked(0, "주문가격", "미체결"));
		assertEquals("", text(f, R.id.orderNo));
	}

	@Test
	public void cancelKeepsThePickedOrderAndSendsItsAmount() throws Exception {
		ActivityController<JungjungForm> c = modifyForm();
		JungjungForm f = c.get();
		f.findViewById(R.id.orderNo).performClick();
		pick(c, 0);
		((Spinner) f.findViewById(R.id.payType)).setSelection(1);
		Start.settle(300);
		assertEquals("1 71,500 10 매수 취소 true", shown(f));
		assertFalse(f.edtPrice.isEnabled());
		order(f);
		assertTrue(said().startsWith("[주문 취소] 주문확인|"));
		ok();
		// All 10 unfilled shares are sent, which leaves 0.
		assertEquals("0", booked(0, "미체결"));
	}

	@Test
	public void withoutAPickedOrderNothingIsSent() throws Exception {
		JungjungForm f = modifyForm().get();
		order(f); // a tap with no order picked
		assertEquals("주문|정정할 주문을 선택하십시오", said());
		assertEquals("10", booked(0, "미체결"));
	}
}
