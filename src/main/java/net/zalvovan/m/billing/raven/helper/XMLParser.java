/*
 * Builds a simple tree from an XML string using an XmlPullParser. Each start tag becomes an
 * Element, and each text event becomes a child Element whose key is the text itself, so a leaf's
 * value is read as its first child's key. While parsing, a list of enclosing elements acts as a
 * stack; once parsing is done, search walks the finished tree. Element is an inner class, so its
 * instances belong to an XMLParser.
 */
package net.zalvovan.m.billing.raven.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * XML 구문 분석을 하기 위한 구조체 클래스
 * 
 *
 */
public class XMLParser {

	
	/**
	 * 
	 * 구문분석 키 값
	 * 
	 *
	 */
	public class Element {
		
		private String key;
		/**
		 * Children in document order; text children and tag children share this list.
		 */
		private List<Element> items;

		/**
		 * 
		 * 생성자
		 * 
		 * @param key
		 */
		public Element( String key ) {
			this.key = key;
			this.items = new ArrayList<Element>();
		}
		
		
		public void addItem(Element item) {this.items.add(item);}

		/**
		 * 
		 * 항목 리스트 반환
		 * 
		 * @return
		 */
		public List<Element> getItemList() {
			return items;
		}


		/**
		 * 
		 * 항목 사이즈 반환
		 * 
		 * @return
		 */
		public int getItemSize() {
			return items.size();
		}


		/**
		 * 
		 * 항목 키 반환
		 * 
		 * @return
		 */
		public String getKey() {
			return key;
		}
		
	
		/**
		 * 
		 * 항목 값 반환
		 * 
		 * @return
		 */
		public String getValue() {
			// Returns the first child's key: for <id>42</id>, the id element has one child keyed
			// "42". If the first child is a nested tag or whitespace text, that child's key is
			// returned instead.
			return this.items.size() == 0 ?  null : this.items.get(0).key;
		}

		
		/**
		 * 
		 * 키 값 조회
		 * 
		 * @param key
		 * @return
		 */
		public Element search( String key ) {

			Element ret = this;
			
			// Search is depth-first, pre-order and case-insensitive, and text children can match
			// too because their key is the text.
			if( true == this.key.equalsIgnoreCase(key) ) {
				return ret;
			}
			
			for (Element item : this.items) {
				ret = item.search(key);
				if( true == (ret != null) ) {
					return ret;
				}
			}
			
			// No match in this node or any descendant gives null.
			return null;
			
		}		
	}	
	
	
	/**
	 * 
	 * XMLParser 를 위한 XML 분석
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public Element parse(String str) throws Exception {
		
		boolean inRoot = false;
		Element root = null;
		Element curElt = null;
		List<Element> eltList = null;
		String eltName;
		int eltType;
		
		XmlPullParserFactory parserCreator = XmlPullParserFactory.newInstance();
		// With namespaces on, getName returns the local name without its prefix.
		parserCreator.setNamespaceAware(true);
		XmlPullParser parser = parserCreator.newPullParser();
	
		parser.setInput(new StringReader(str));

		eltType = parser.getEventType();
		while (eltType != XmlPullParser.END_DOCUMENT) {

			switch (eltType) {

			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.END_DOCUMENT:
				break;

			// The first start tag becomes the root. Each later start tag is attached to curElt,
			// and curElt is pushed onto eltList before moving down into the new element.
			case XmlPullParser.START_TAG:
				eltName = parser.getName();
				if (inRoot == false) {
					root = new Element(eltName);
					curElt = root;
					inRoot = true;
					eltList = new ArrayList<Element>();
				} else {
					Element elt = new Element(eltName);
					curElt.addItem(elt);
					eltList.add(curElt);
					curElt = elt;
				}
				break;

			case XmlPullParser.END_TAG:
				eltName = parser.getName();
				
				// Pops the parent back into curElt. On the root's end tag the list is empty, so
				// curElt stays the root; tag names are not checked against the open element.
				int lastIndex = eltList.size() - 1;
				if (lastIndex >= 0) {
					curElt = eltList.get(lastIndex);
					lastIndex--;
					eltList.remove(lastIndex + 1);
				}
				
				break;

			case XmlPullParser.TEXT:
				
				String text = parser.getText();
				
				// next() also reports whitespace between tags as TEXT, so indentation becomes
				// child elements as well.
				curElt.addItem(new Element(text));
				
				break;
			}
			
			eltType = parser.next();
		}

		return root;
	}	
	
}
