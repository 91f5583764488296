package com.alterio.autoupdate;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

/**
 * Fetches the version XML and flattens it with {@link ConfigParser}.
 */
public class ParseXML {
	/**
	 * One handler serves every parse call, so getProps returns what it holds after them.
	 */
	private final ConfigParser handler = new ConfigParser();

	public void parse(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} finally {
			in.close();
		}
	}

	public Properties getProps() {
		return handler.getProps();
	}
}
