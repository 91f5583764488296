/*
 * Wraps the standard JAXP DOM and transform APIs to parse an XML file into a Document, create an
 * empty Document, and write a Document to a file or a Writer. Every method builds a fresh factory,
 * so no state is shared between calls, and the String overloads only wrap the path in a File.
 */
package com.alterio.autoupdate;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlOper {
	public XmlOper() {
	}

	/**
	 * Parser errors surface as SAXException and read failures as IOException; the factory is used
	 * with its default settings.
	 */
	public static Document getDocument(File file) throws SAXException,
			IOException, ParserConfigurationException 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(file);
	}

	public static Document getDocument(String file) throws SAXException,
			IOException, ParserConfigurationException 
	{
		return getDocument(new File(file));
	}

	/**
	 * The returned Document has no nodes yet.
	 */
	public static Document newDocument() throws ParserConfigurationException 
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.newDocument();
	}

	/**
	 * A Transformer made with no stylesheet copies the tree unchanged using default output
	 * settings, so no indentation is requested here.
	 */
	public static void saveDocument(Document doc, File savedFile)
			throws TransformerConfigurationException, TransformerException 
	{
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(savedFile);
		transformer.transform(source, result);
	}

	public static void saveDocument(Document doc, String file)
			throws TransformerConfigurationException, TransformerException 
	{
		saveDocument(doc, new File(file));
	}

	/**
	 * This method neither flushes nor closes the writer, so it stays with the caller.
	 */
	public static void write(Document doc, Writer writer)
			throws TransformerConfigurationException, TransformerException 
	{
		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		DOMSource source = new DOMSource(doc);
		StreamResult result = new StreamResult(writer);
		transformer.transform(source, result);
	}
}
