/*
 * Round-trips messages built from key/value tables through XML text. It also exercises the
 * dotted-key lookup of XMLPropertyParser: indexes, attributes, missing paths and setting values.
 */
package com.siemens.cti.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.siemens.cti.cstaxml.CSTATelephonyService;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.util.Hashtable;

import org.junit.Test;

public class XMLPropertyParserTest {

	/**
	 * A key ending in .*typeOfNumber becomes an attribute of the element before it. EMPTY_NODE
	 * yields an element with no value, which still exists after parsing.
	 */
	@Test
	public void messageFromHashtableReadsBackAfterParsing() throws Exception {
		Hashtable hash = new Hashtable();
		hash.put("monitorObject.deviceObject", "1001");
		hash.put("monitorObject.deviceObject.*typeOfNumber", "dialingNumber");
		hash.put("requestedMonitorFilter", XMLPropertyParser.EMPTY_NODE);
		CSTAXMLMessage built = CSTAXMLMessage.createMessageFromHashtableNSWithMessageType("MonitorStart", hash, CSTATelephonyService.CSTA_NAMESPACE_URL);
		XMLPropertyParser msg = XMLPropertyParser.createPropertyParserFromXMLString(built.toXMLMessage());
		assertEquals("MonitorStart", msg.getMessageType());
		assertEquals(CSTATelephonyService.CSTA_NAMESPACE_URL, msg.getDocument().getDocumentElement().getNamespaceURI());
		assertEquals("1001", msg.getNodeValueForKey("MonitorStart.monitorObject.deviceObject"));
		assertEquals("dialingNumber", msg.getNodeAttributeValueForKey("MonitorStart.monitorObject.deviceObject", "typeOfNumber"));
		assertNotNull(msg.getNodeForKey("MonitorStart.requestedMonitorFilter"));
	}

	/**
	 * Indexes count only siblings with the same name and start at zero. So even with c between
	 * them, b[2] is the third b, with value 3, and A.b means b[0]. An index past the last b, or a
	 * wrong root, gives null. Setting an absent key such as A.e creates it.
	 */
	@Test
	public void dottedKeysArrayIndexesAndAttributes() throws Exception {
		XMLPropertyParser msg = XMLPropertyParser.createPropertyParserFromXMLString(
			"<A><b>1</b><c/><b>2</b><b t=\"x\">3<d>4</d></b></A>");
		assertEquals(3, msg.getArraySizeForNode("A", "b"));
		assertEquals("1", msg.getNodeValueForKey("A.b"));
		assertEquals("3", msg.getNodeValueForKey("A.b[2]"));
		assertEquals("x", msg.getNodeAttributeValueForKey("A.b[2]", "t"));
		assertEquals("4", msg.getNodeValueForKey("A.b[2].d"));
		assertNull(msg.getNodeValueForKey("A.b[3]"));
		assertNull(msg.getNodeValueForKey("Z.b"));
		msg.setNodeValueForKey("A.b[1]", "5");
		assertEquals("5", msg.getNodeValueForKey("A.b[1]"));
		msg.setNodeValueForKey("A.e", "6");
		assertEquals("6", msg.getNodeValueForKey("A.e"));
		assertNull(msg.getNodeValueForKey("A.f"));
	}

	/**
	 * Without a namespace, a dotted key nests elements, so c.d becomes d inside c under root A.
	 */
	@Test
	public void messageFromHashtableWithoutNamespace() throws Exception {
		Hashtable hash = new Hashtable();
		hash.put("b", "1");
		hash.put("c.d", "2");
		CSTAXMLMessage built = CSTAXMLMessage.createMessageFromHashtableWithMessageType("A", hash);
		assertEquals("A", built.getMessageType());
		assertEquals("1", built.getNodeValueForKey("A.b"));
		assertEquals("2", built.getNodeValueForKey("A.c.d"));
	}
}
