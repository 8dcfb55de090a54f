/*
 * Holds one ad entry that AdsXmlHandler fills field by field from the XML. The strings start empty
 * and the interval starts at 0, so an unset field reads as an empty string, not null.
 */
package kr.co.norvatec.ads;

public class AdElement 
{
	private String  m_AdName ="";
	private String  m_Package = "";
	private String  m_AdId = "";
	/**
	 * Set from the interval text with Integer.parseInt.
	 */
	private int		m_CustomIntervalTime = 0;
	private String  m_Lang = "";

	public String getPackage() {
		return m_Package;
	}
	public void setPackage(String mPackage) {
		m_Package = mPackage;
	}
	public String getAdId() {
		return m_AdId;
	}
	public void setAdId(String mAdId) {
		m_AdId = mAdId;
	}
	public String getAdName() {
		return m_AdName;
	}
	public void setAdName(String m_AdName) {
		this.m_AdName = m_AdName;
	}
	public int getCustomIntervalTime() {
		return m_CustomIntervalTime;
	}
	public void setCustomIntervalTime(int m_CustomIntervalTime) {
		this.m_CustomIntervalTime = m_CustomIntervalTime;
	}
	public String getLang() {
		return m_Lang;
	}
	public void setLang(String mLang) {
		m_Lang = mLang;
	}
	
}
