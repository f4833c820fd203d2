package semaphore.stocktrade.core;

/**
 * Describes an order kind: whether it uses credit, which fields can be edited, and the text shown
 * to the user.
 */
public interface OrderType {
	/**
	 * Price type code carried with the order.
	 */
	String getPriceType();

	/**
	 * Returns true for credit orders.
	 */
	boolean isCredit();
    /**
     * 주문 항목의 가격이 입력 가능한 경우 true를 return 한다.
     */
    boolean isPriceEditable();

    /**
     * @return 주문 수량이 입력 가능한 경우 true를 return 한다.
     */
    boolean isAmountEditable();

    /**
     * 자기융자상환 처리 flag 리턴
     */
    boolean is자기융자상환();
    
    /**
     * 주문 확인 화면에 출력될 문구 (예: "XXX주식 100주를 YYY원에 매도하겠습니까?")
     * @return 주문유형를 나타내는 어구.
     */
    String getOrderConfirmQuestion();
    
    /**
     * 주문요청 전 화면에서 화면에 보여질 유형문구를 리턴.
     * 예) [현금 매수] 
     * 예) [신용융자(유통) 매도]
     */
    String getLabel();
}
