package semaphore.stocktrade.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.tradecore.R;

// Horizontal 스크롤시 Cell의 padding을 보정하고, 측정 크기를 컬럼 전체 기준으로 계산하는 GridView
public class SimpleGridView extends GridView{
	/**
	 * Cached column count and width drive the full-grid size computed in onMeasure; both stay 0
	 * until the setters run.
	 */
	public SimpleGridView(Context context) {
		super(context);
	}
	public SimpleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Kept alongside GridView's own value because onMeasure needs them. colCount must be non-zero
	 * before a measure with UNSPECIFIED height, since that branch divides by it.
	 */
	int colWidth;
	int colCount;
	@Override
	public void setColumnWidth(int colWidth) {
		this.colWidth = colWidth;
		super.setColumnWidth(colWidth);
	}
	@Override
	public void setNumColumns(int numColumns) {
		this.colCount = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter la = super.getAdapter();
		if(la == null) { return; }
		int w = super.getMeasuredWidth();
		int h = super.getMeasuredHeight();
		// An unconstrained width, as inside a horizontal scroller, is sized from the columns plus
		// one spare column. Example: colWidth 100, padding 4+4, 3 columns, no scrollbar gives
		// 108*3+100 = 424.
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// 전체 컬럼 너비에 컬럼 하나만큼의 여유를 더한다.
			w = getVerticalScrollbarWidth() + ((colWidth+getPaddingLeft()+getPaddingRight()) * colCount) + colWidth;
			// GridView 가 측정한 너비보다 클때만 적용.
			w = (super.getMeasuredWidth() < w) ? w : super.getMeasuredWidth();
		}

		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// Rows are rounded up, so a partial last row counts: 7 items in 3 columns counts 3
			// rows. Each row gets cell height, vertical padding and 1px, then the header height is
			// added once.
			h = (( super.getPaddingTop() + super.getPaddingBottom() + SearchResultForm.gridCellHeight + 1) 
					* ((la.getCount() + colCount - 1)/colCount))
						+ SearchResultForm.gridHeaderHeight;
		}

		super.setMeasuredDimension(w, h);
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Padding is reapplied on every draw, so cells handed back by the adapter are corrected
		// again after recycling.
		adjustCellPadding("[PADTEST] onDraw");
	}
	
	static final int PADDING_LEFT =  TradeApp.dipToPixel(4.0);
	static final int PADDING_RIGHT = TradeApp.dipToPixel(4.0);

	/**
	 * Acts only on the gvInfoGrid grid. It raises left and right padding to at least 4dp, leaves
	 * larger padding alone and keeps top and bottom.
	 */
	void adjustCellPadding(String msg)
	{

		int ccount = getChildCount();
		if(!(this.getId()== R.id.gvInfoGrid && ccount > 0)) {
			return;	
		}
		View v = null;
		
		for(int i=0;i < ccount;i++)
		{
			v = getChildAt(i);
			if(v != null) {
				if(v.getPaddingLeft() < PADDING_LEFT || v.getPaddingRight() < PADDING_RIGHT) {
					v.setPadding(Math.max(v.getPaddingLeft(), PADDING_LEFT), v.getPaddingTop(), Math.max(v.getPaddingRight(), PADDING_RIGHT), v.getPaddingBottom());
				}
			}
		}
	}
}
