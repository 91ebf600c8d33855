package src.schimi.dsotimer;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void startsWithFiveTabs() {
		DSOTimerActivity act = Robolectric.setupActivity(DSOTimerActivity.class);
		ViewPager pager = (ViewPager) act.findViewById(R.id.fragment_place);
		assertEquals(5, pager.getAdapter().getCount());
	}
}
