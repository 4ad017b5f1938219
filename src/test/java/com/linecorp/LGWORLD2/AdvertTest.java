/*
 * Checks which of Advert's six event calls reach the Facebook logger and that Install also reaches
 * AdvertMgr on the vpon channel. Both loggers keep their events across tests, so each list's size
 * is taken first and only the entries added after it are compared.
 */
package com.linecorp.LGWORLD2;

import static org.junit.Assert.assertEquals;

import com.facebook.AppEventsLogger;
import com.netease.advertSdk.base.AdvertMgr;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {

	@Test
	public void eventsReachFacebookChannelOnlyWhereNamed() {
		Advert advert = new Advert(RuntimeEnvironment.getApplication());
		int fb = AppEventsLogger.getEvents().size();
		int all = AdvertMgr.getInst().getEvents().size();

		advert.Install();
		advert.OpenSession();
		advert.Registration();
		advert.CreateRole();
		advert.Purchase();
		advert.Level();

		List<String> events = AppEventsLogger.getEvents();
		// Six calls leave five Facebook entries, so one of them logs nothing there. The other
		// events each carry a 0.0 value, and Level's fb_level comes out null.
		assertEquals(Arrays.asList("activateApp", "fb_mobile_complete_registration 0.0", "CREATEROLE 0.0",
				"fb_mobile_purchase 0.0", "fb_mobile_level_achieved 0.0 fb_level=null"), events.subList(fb, events.size()));
		assertEquals("INSTALL [vpon]", AdvertMgr.getInst().getEvents().get(all));
	}
}
