/*
 * Keeps a group of horizontal scroll views at the same x offset. Each view registers under an id
 * into a static list of weak references. When one scrolls, onScrollChanged hands its id and offset
 * to doSync, which scrolls every other registered view to that offset. Those scrolls call
 * onScrollChanged in turn, and the shared counter makes these nested calls return at once instead
 * of spreading the scroll again.
 */
package semaphore.stocktrade.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 등록된 다른 뷰들과 가로 스크롤 위치를 동기화하는 HorizontalScrollView
 */
public class SyncScrollHZScrollView  extends  HorizontalScrollView {

	public SyncScrollHZScrollView(Context context) {
		super(context);
	}

	public SyncScrollHZScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncScrollHZScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Stays 0 until register is called, so an unregistered view syncs under id 0.
	 */
	private int viewID = 0;

	/**
	 * isNewSearch clears all registrations first; an existing entry with the same id is replaced
	 * by this view.
	 */
	public void register(int id, boolean isNewSearch) {
		viewID = id;
		SyncManager.register(this, id, isNewSearch);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		SyncManager.doSync(viewID, l);
	}

	static class SyncManager {
		// Weak references, so a destroyed screen's views are not kept; cleared entries read as null.
		private static ArrayList<WeakReference<SyncScrollHZScrollView>> notifyViews = new ArrayList<WeakReference<SyncScrollHZScrollView>>();

		/**
		 * Counts scrollTo calls made by doSync whose nested onScrollChanged has not yet come back.
		 */
		private static Integer nRequestSync = 0;

		public static void register(SyncScrollHZScrollView view, int id, boolean reset) {
			if (view == null) return;

			if (reset) {
				resetViews();
			}

			if (notifyViews == null) return;
			synchronized (notifyViews) {
				boolean b = false;
				SyncScrollHZScrollView sync = null;
				// Walks backwards so that removing a cleared entry does not shift entries still to
				// be visited; it stops at the first id match, which keeps one entry per id.
				for (int i = notifyViews.size() - 1; i >= 0; i--) {
					sync = notifyViews.get(i).get();
					if (sync == null) {
						notifyViews.remove(i);
						continue;
					}
					if (sync.viewID == id) {
						notifyViews.set(i, new WeakReference<SyncScrollHZScrollView>(view));
						b = true;
						break;
					}
				}
				if (b == false) {
					notifyViews.add(new WeakReference<SyncScrollHZScrollView>(view));
				}
			}
		}

		/**
		 * A positive counter swallows one call per count. Otherwise the counter is reset to 0
		 * before the other views are scrolled, and again after them, so a view that did not move
		 * leaves no count behind.
		 */
		public static void doSync(int id, int value) {
			if (notifyViews == null || notifyViews.size() <= 0) return;

			if (isEmptyReq() == false) {
				popReq();
				return;
			}

			resetReq();

			synchronized (notifyViews) {
				for (WeakReference<SyncScrollHZScrollView> ref : notifyViews) {
					SyncScrollHZScrollView sv = ref.get();
					if (sv == null) continue;
					if (sv.viewID != id) {
						// Counted before scrollTo, so the scrolled view's own onScrollChanged
						// finds the counter positive and returns without syncing again.
						pushReq();
						// Only the horizontal offset is shared; the vertical offset is always 0.
						sv.scrollTo(value, 0);
					}
				}
			}
			resetReq();
		}

		public static void resetViews() {
			if (notifyViews == null) notifyViews = new ArrayList<WeakReference<SyncScrollHZScrollView>>();
			synchronized (notifyViews) {
				notifyViews.clear();
			}
		}

		public static boolean isEmptyReq() {
			synchronized (nRequestSync) {
				return nRequestSync <= 0;
			}
		}

		public static void pushReq() {
			synchronized (nRequestSync) {
				nRequestSync++;
			}
		}

		public static void popReq() {
			synchronized (nRequestSync) {
				nRequestSync--;
			}
		}

		public static void resetReq() {
			synchronized (nRequestSync) {
				nRequestSync = 0;
			}
		}
	}


}
