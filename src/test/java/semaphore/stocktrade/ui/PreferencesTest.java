/*
 * Checks the settings screen for different agents: which boxes exist, which are enabled and
 * checked, and how taps reach shared preferences and Globals. TradeApp.AgentName is set before
 * each screen is built, because the agent decides which preferences the screen shows.
 */
package semaphore.stocktrade.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import example.ExampleBroker;
import semaphore.stocktrade.Globals;
import semaphore.stocktrade.TradeApp;
import semaphore.stocktrade.tradecore.R;
import start.Start;

public class PreferencesTest extends Broker {
	static Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	static CheckBoxPreference box(Preferences p, String key) {
		return (CheckBoxPreference) p.findPreference(key);
	}

	static String state(Preference p) {
		return p.isEnabled() + " " + ((CheckBoxPreference) p).isChecked();
	}

	@Test
	public void fullSetWithMultiLoginForAWooriAgent() throws Exception {
		TradeApp.AgentName = "woorimug";
		// Built before login, the multi-login box is disabled and its summary says so.
		Preference multi = open().findPreference("woorimugmultilogin");
		assertEquals("false 로그인후 사용가능합니다.", multi.isEnabled() + " " + multi.getSummary());
		TradeMain main = login(ExampleBroker.launch());
		org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.settings);
		// The settings menu item starts Preferences for a result, so picker finds its Intent.
		Preferences p = ExampleBroker.open(picker(main).intent);
		// The boxes are useNumKeyset, usePresetPrice, sellTabToFirst and woorimugmultilogin, each
		// given as enabled and checked.
		assertEquals("false false|true true|true false|true false", state(box(p, "useNumKeyset")) + "|" + state(box(p, "usePresetPrice"))
				+ "|" + state(box(p, "sellTabToFirst")) + "|" + state(box(p, "woorimugmultilogin")));
		box(p, "woorimugmultilogin").performClick(p.getPreferenceScreen());
		assertTrue(TradeApp.getSharedPreferences().getBoolean("woorimugmultilogin", false));
		// A freshly built screen reads the stored value back.
		assertTrue(box(open(), "woorimugmultilogin").isChecked());
		box(p, "sellTabToFirst").performClick(p.getPreferenceScreen());
		Start.settle(0);
		// sellTabToFirst asks for a restart, but the box stays checked.
		assertTrue(said().startsWith("설정 변경 확인|해당 설정을 적용하기 위해서는 프로그램을 재시작해야 합니다."));
		assertTrue(box(p, "sellTabToFirst").isChecked());
	}

	@Test
	public void otherAgentsHaveNoMultiLoginAndTheBoxesFollowGlobals() throws Exception {
		TradeApp.AgentName = "demo";
		Application app = RuntimeEnvironment.getApplication();
		// With the number keyset enabled in Globals, its box is enabled.
		Globals.enableNumkeyset(app);
		Preferences p = open();
		assertNull(p.findPreference("tradeCat"));
		assertTrue(box(p, "useNumKeyset").isEnabled());
		box(p, "usePresetPrice").performClick(p.getPreferenceScreen());
		// After the back press the toggled box shows in Globals.usePresetPrice as false, and the
		// screen is finishing.
		p.onBackPressed();
		assertFalse(Globals.usePresetPrice);
		assertTrue(p.isFinishing());
	}
}
