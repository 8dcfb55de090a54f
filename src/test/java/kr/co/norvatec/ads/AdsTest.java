/*
 * Fetches the two-entry ADS3 list through AdsHttp from an AdsServer started with its bytes. It
 * parses the list with AdsXmlHandler and checks the fields of the second entry. Without a server,
 * the fetch gives no stream.
 */
package kr.co.norvatec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Two data entries, each with name, package, ad id, interval and language; the test checks the
	 * second entry's values.
	 */
	static final String ADS3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ads>\n"
			+ "<data><adname>cauly</adname><package>com.fsn.cauly</package><adid>C-1</adid><interval>30</interval><lang>ko</lang></data>\n"
			+ "<data><adname>admob</adname><package>com.google.ads</package><adid>A-2</adid><interval>60</interval><lang>en</lang></data>\n"
			+ "</ads>\n";

	/** Reads ads3.xml as the ads code expects: a namespace-aware SAX parser. */
	static AdsXmlHandler read(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		AdsXmlHandler handler = new AdsXmlHandler();
		factory.newSAXParser().parse(in, handler);
		// read closes the stream itself once parsing ends.
		in.close();
		return handler;
	}

	@Test
	public void ads3IsFetchedFromItsServerAndReadIntoElements() throws Exception {
		AdsServer server = AdsServer.start(ADS3.getBytes("UTF-8"));
		try {
			AdsXmlHandler handler = read(new AdsHttp().getInputStreamFromURI());
			assertTrue(handler.isComplete());
			assertEquals(2, handler.size());
			// getAds is zero-based: 1 is the second entry, and 2, past the end, gives null.
			AdElement admob = handler.getAds(1);
			assertEquals("admob", admob.getAdName());
			assertEquals("com.google.ads", admob.getPackage());
			assertEquals("A-2", admob.getAdId());
			assertEquals(60, admob.getCustomIntervalTime());
			assertEquals("en", admob.getLang());
			assertNull(handler.getAds(2));
		} finally {
			server.stop();
		}
	}

	@Test
	public void withoutTheServerThereIsNoStream() {
		// With no server started, getInputStreamFromURI returns null rather than throwing.
		assertNull(new AdsHttp().getInputStreamFromURI());
	}
}
