/*
 * SAX handler that turns each data element into an AdElement and collects them into a list. Child
 * tags such as adname or interval set fields on the current element. The document must be parsed
 * first; after that, isComplete, getAdsList, getAds and size read the result. Matching uses
 * localName, which the SAX parser fills in only when it is namespace-aware.
 */
package kr.co.norvatec.ads;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdsXmlHandler extends DefaultHandler 
{
	private final String DATA_TAG = "data";
	private final String AD_NAME_TAG = "adname";
	private final String PACKAGE_TAG= "package";
	private final String AD_ID_TAG= "adid";
	private final String INTERVAL_TAG= "interval";
	private final String LANG_TAG = "lang";
	
	/**
	 * False from startDocument until endDocument, so a parse that throws partway through leaves it
	 * false.
	 */
	private boolean Complete_Flag;
	
	private String m_CurrentTag;
	// An element's text so far: the parser may hand it on in several pieces.
	private final StringBuilder m_Text = new StringBuilder();
	private AdElement m_AdElement;
	
	private List<AdElement> m_AdsList;
	
	public AdsXmlHandler()
	{
		m_AdsList = new ArrayList<AdElement>();
	}
	
	@Override	
	public void startDocument() throws SAXException 
	{
		this.Complete_Flag = false;
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		Complete_Flag = true;
	}
	
	@Override
	public void startElement(String uri, String localName, String eName, Attributes attr) throws SAXException 
	{
		// Clears the buffer at each opening tag so one field's text does not carry into the next.
		m_Text.setLength(0);
		// Child tags must sit inside a data element, because characters writes to m_AdElement,
		// which stays null until the first data tag.
		if(localName.equals(DATA_TAG))
		{
			this.m_AdElement = new AdElement();	
		}
		else if(localName.equals(AD_NAME_TAG))	 { m_CurrentTag = AD_NAME_TAG ;}
		else if(localName.equals(PACKAGE_TAG)) { m_CurrentTag = PACKAGE_TAG ;}
		else if(localName.equals(AD_ID_TAG)) { m_CurrentTag = AD_ID_TAG ;}
		else if(localName.equals(INTERVAL_TAG)) { m_CurrentTag = INTERVAL_TAG ;}
		else if(localName.equals(LANG_TAG)) { m_CurrentTag = LANG_TAG ;}
	}
	
	@Override
	public void endElement(String uri, String localName, String eName) throws SAXException
	{
		if(localName.equals(DATA_TAG)) {
			
			// An element joins the list only when its data tag closes, so a document cut off
			// mid-entry drops that entry.
			if(m_AdElement.getAdName() != null) m_AdsList.add(m_AdElement);
		}
		else
		{
			// Any closing tag clears m_CurrentTag, so whitespace between elements is not written into the
			// last field.
			m_CurrentTag = null;
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
		if(m_CurrentTag != null ) {
			// The parser may deliver a field's text in chunks. Each call rewrites the field with
			// all the text so far, so "Ad" followed by "Name" ends as "AdName".
			m_Text.append(ch, start, length);
			String text = m_Text.toString();
			if(m_CurrentTag.equals(AD_NAME_TAG)) {
				this.m_AdElement.setAdName(text);
			}
			else if(m_CurrentTag.equals(PACKAGE_TAG))
			{
				this.m_AdElement.setPackage(text);	
			}
			else if(m_CurrentTag.equals(AD_ID_TAG))
			{
				this.m_AdElement.setAdId(text);	
			}
			else if(m_CurrentTag.equals(INTERVAL_TAG))
			{
				// Parses the text so far, so the chunks "1" and "20" set 1 and then 120.
				// Non-numeric text throws NumberFormatException, which stops the parse.
				this.m_AdElement.setCustomIntervalTime(Integer.parseInt(text));
			}
			else if(m_CurrentTag.equals(LANG_TAG)) {
				this.m_AdElement.setLang(text);
			}
		}
	}
   
	//ArrayList<AdElement>을 반환함
	protected List<AdElement> getAdsList() { return this.m_AdsList; }
	
	/**
	 * Returns null for an empty list or an index past the end; a negative index makes get throw.
	 */
	protected AdElement getAds(int idx)
	{
		if(m_AdsList.size() == 0 || idx >= m_AdsList.size()) { return null; }
		else {  return m_AdsList.get(idx); }
	}
	
	protected int size()
	{
		return m_AdsList.size();
	}
	
	/**
	 * True only after endDocument has run for the latest parse.
	 */
	protected boolean isComplete(){ return Complete_Flag;}
}
