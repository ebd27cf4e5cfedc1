/*
 * Stand-in, for Robolectric only: android.util.Xml.parse runs Android's native Expat, which
 * Robolectric lacks. This shadow hands the same input to the JDK's namespace-aware SAX parser,
 * so that the app's parsers run unchanged. Named in robolectric.properties (shadows=).
 */
package shadows;

import android.util.Xml;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	public static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		parse(new InputSource(new StringReader(xml)), contentHandler);
	}

	@Implementation
	public static void parse(Reader in, ContentHandler contentHandler) throws SAXException {
		parse(new InputSource(in), contentHandler);
	}

	@Implementation
	public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws SAXException {
		InputSource source = new InputSource(in);
		source.setEncoding(encoding.name().replace('_', '-'));
		parse(source, contentHandler);
	}

	private static void parse(InputSource source, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(source);
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			// An IOException comes out wrapped in SAXException here, unlike Android, which throws
			// it unwrapped.
			throw new SAXException(e);
		}
	}
}
