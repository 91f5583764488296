package com.alterio.autoupdate;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Flattens XML into a Properties map keyed by element name. A repeated name keeps only its last
 * value.
 */
public class ConfigParser extends DefaultHandler {
	private StringBuffer currentValue = new StringBuffer();
	private String currentName;
	private String currentSet;
	private Properties props = new Properties();

	public void characters(char[] buf, int start, int length)
			throws SAXException {
		currentValue.append(buf, start, length);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Text is collected since the last start tag, so a parent that closes after a child stores
		// an empty string or only its trailing text.
		props.put(qName, currentValue.toString().trim());
	}

	public String getCurrentName() {
		return currentName;
	}

	public String getCurrentSet() {
		return currentSet;
	}

	public Properties getProps() {
		return props;
	}

	public void setCurrentName(String currentName) {
		this.currentName = currentName;
	}

	public void setCurrentSet(String currentSet) {
		this.currentSet = currentSet;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentValue.delete(0, currentValue.length());
		this.setCurrentName(qName);
	}
}
