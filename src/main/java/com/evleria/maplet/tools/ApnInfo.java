/*
 * Mutable holder for one APN row, filled through setters; only id, user and proxy can be read back
 * through getters.
 */
package com.evleria.maplet.tools;

/**
 * 系统 APN 表中的一行
 */
public class ApnInfo {
	/**
	 * The id is the only int; all other fields, including the port, are kept as the strings given.
	 */
	private int m_iId;
	private String m_strName;
	private String m_strUser;
	private String m_strApn;
	private String m_strProxy;
	private String m_strPort;
	private String m_strMcc;
	private String m_strMnc;
	private String m_strNumeric;

	public int getId() {
		return m_iId;
	}

	public void setId(int id) {
		m_iId = id;
	}

	public void setName(String name) {
		m_strName = name;
	}

	public String getUser() {
		return m_strUser;
	}

	public void setUser(String user) {
		m_strUser = user;
	}

	public void setApn(String apn) {
		m_strApn = apn;
	}

	public String getProxy() {
		return m_strProxy;
	}

	public void setProxy(String proxy) {
		m_strProxy = proxy;
	}

	public void setPort(String port) {
		m_strPort = port;
	}

	public void setMcc(String mcc) {
		m_strMcc = mcc;
	}

	public void setMnc(String mnc) {
		m_strMnc = mnc;
	}

	public void setNumeric(String numeric) {
		m_strNumeric = numeric;
	}
}
