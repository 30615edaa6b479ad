/*
 * Turns an XML string into a simple tree using an XmlPull parser. Each tag becomes an Element
 * keyed by its tag name, and each text event becomes a leaf Element whose key is the text itself.
 * parse keeps a list of ancestors as a stack so that closing tags return to the parent. Callers
 * then use search to find a tag by name and getValue to read its first child's key as the tag's
 * text.
 */
package net.zalvovan.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	/**
	 * This is an inner class, not a static nested one, so each Element needs an enclosing
	 * XMLParser instance. parse supplies that instance.
	 */
	public class Element {
		private String key;
		private List<Element> items;

		public Element(String key) {
			this.key = key;
			items = new ArrayList<Element>();
		}

		public void addItem( Element item ) {
			items.add(item);
		}

		/**
		 * Searches depth-first in pre-order with a case-insensitive name match and returns the
		 * first hit or null. Example: for <a><b>x</b></a>, search("B") returns b.
		 */
		public Element search(String sKey) {
			Element res = this;
			if ( (!key.equalsIgnoreCase(sKey)) ) {
				res = null;
				for ( Element el : items ) {
					res = el.search(sKey);
					if ( res != null )
						break;
				}
			}

			return res;
		}

		public String getKey() { return key; }
		public int getItemSize() { return items.size();	}
		public List<Element> getItemList() { return items; }
		/**
		 * For <name>Tom</name> this returns "Tom". It returns null with no children. When the
		 * first child is a tag, it returns that tag's name instead.
		 */
		public String getValue() {
			if ( (items.size() == 0) )
				return null;

			return items.get(0).key;
		}
	}

	public Element parse(String strXML) throws Exception {
		boolean start = false;
		XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);

		XmlPullParser xpp = parserFactory.newPullParser();
		xpp.setInput( new StringReader ( strXML ) );

		int eventType = xpp.getEventType();

		Element rootElement = null;
		// Ancestors of curElement, from the root down to the parent. START_TAG pushes onto it and
		// END_TAG pops from it.
		List<Element> parentElement = null;
		Element curElement = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType){
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					String sTag = xpp.getName();

					// Only the first start tag creates the root. Every later tag becomes a
					// descendant of it.
					if ( !start ) {
						start = true;

						rootElement =  new Element( sTag );
						curElement = rootElement;
						parentElement = new ArrayList<Element>();
					}
					else {
						Element el = new Element(sTag);
						curElement.addItem(el);

						parentElement.add(curElement);
						curElement = el;
					}


					break;

				// Any text event the parser reports is added as a leaf under the current tag,
				// before or after that tag's child tags.
				case XmlPullParser.TEXT:
					sTag = xpp.getText();

					Element el = new Element(sTag);
					curElement.addItem(el);

					break;

				case XmlPullParser.END_TAG:
					sTag = xpp.getName();

					// Pops back to the parent. At the root's own end tag the stack is already
					// empty, so curElement stays the root.
					int topIndex = parentElement.size() -1;
					if ( topIndex >= 0 ) {
						curElement = parentElement.get(topIndex);
						topIndex--;
						parentElement.remove(topIndex+1);
					}

					break;

				case XmlPullParser.CDSECT:
					break;

				case XmlPullParser.COMMENT:
					break;

				case XmlPullParser.DOCDECL:
					break;
			}

			eventType = xpp.next();
		}

		// Null when the input contains no tags.
		return rootElement;
	}



}
