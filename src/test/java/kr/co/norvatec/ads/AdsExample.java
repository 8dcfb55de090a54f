/*
 * Serves ADS3 from an AdsServer, fetches it with AdsHttp, parses it with AdsTest.read and prints
 * each ad's fields.
 */
package kr.co.norvatec.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ads list that the game does not fetch: ads3.xml of two entries served by the ads server's
 * replacement, fetched by AdsHttp and read by AdsXmlHandler. Run it with:
 * mvn -q test -Dtest=AdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {

	@Test
	public void fetchAndReadAds3() throws Exception {
		AdsServer server = AdsServer.start(AdsTest.ADS3.getBytes("UTF-8"));
		try {
			AdsXmlHandler handler = AdsTest.read(new AdsHttp().getInputStreamFromURI());
			for (AdElement ad : handler.getAdsList()) {
				System.out.println(ad.getAdName() + ": package " + ad.getPackage() + ", ad id " + ad.getAdId()
						+ ", interval " + ad.getCustomIntervalTime() + ", language " + ad.getLang());
			}
		} finally {
			// Stopped in finally, so the server does not outlive a failed fetch or parse.
			server.stop();
		}
	}
}
