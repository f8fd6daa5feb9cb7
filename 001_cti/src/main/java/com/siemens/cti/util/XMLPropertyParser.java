package com.siemens.cti.util;

import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAForwardException;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLPropertyParser
 {
   // Internal constants
   public final static Object EMPTY_NODE = new Object();

   // Factory to create document builders and transformers
   // Create factories only if you have to
   private static DocumentBuilderFactory fBuilderFactory;
   private static TransformerFactory fTransformerFactory;

   // DOM document
   protected Document fDoc;
   protected String fGlobalNamespace;

   // Private constructor
   private XMLPropertyParser()
    {
    }

   // Protected constructor to create a XMLPropertyParser from a hashtable
   // This constructor creates a completely new document
   protected XMLPropertyParser(Hashtable aHash)
    {
      // Iterate through all keys in aHash
      Enumeration keys = aHash.keys();
      while (keys.hasMoreElements())
       {
         String key = (String)keys.nextElement();
         Object val = aHash.get(key);

         // Only the EMPTY_NODE marker makes an empty element. Any other value must be a String, or
         // the cast throws ClassCastException.
         if (val.equals(EMPTY_NODE))
            createEmptyNodeForKey(key);
         else
            setNodeValueForKey(key, (String)val);
       }
    }

   // Protected constructor to create a XMLPropertyParser from a hashtable
   // This constructor creates a completely new document and sets aGlobalNamespace
   // as global namespace for this document
   protected XMLPropertyParser(Hashtable aHash, String aGlobalNamespace)
    {
      fGlobalNamespace = aGlobalNamespace;

      // Iterate through all keys in aHash
      Enumeration keys = aHash.keys();
      while (keys.hasMoreElements())
       {
         String key = (String)keys.nextElement();
         Object val = aHash.get(key);

         if (val.equals(EMPTY_NODE))
            createEmptyNodeForKey(key);
         else
            setNodeValueForKey(key, (String)val);
       }
    }

   // Protected constructor to create a XMLPropertyParser from a hashtable
   // The keys in aHash are assumed to be subelements of the root element aMessageType.
   protected XMLPropertyParser(String aMessageType, Hashtable aHash)
    {
      // Iterate through all keys in aHash
      Enumeration keys = aHash.keys();

      // An empty hash still yields a document holding just the root element named by aMessageType.
      if (keys.hasMoreElements())
       {
         // Iterate over aHash
         while (keys.hasMoreElements())
          {
            String key = (String)keys.nextElement();
            Object val = aHash.get(key);

            if (val.equals(EMPTY_NODE))
               createEmptyNodeForKey(aMessageType + "." + key);
            else
               setNodeValueForKey(aMessageType + "." + key, (String)val);
          }
       }
      else
         // Just create a document node with the given messagetype
         createEmptyNodeForKey(aMessageType);
    }

   // Protected constructor to create a XMLPropertyParser from a hashtable
   // The keys in aHash are assumed to be subelements of the root element aMessageType.
   // aGlobalNamespace is the namespace URI for the given document type. All keys must be subelements
   // of this namespace.
   protected XMLPropertyParser(String aMessageType, Hashtable aHash, String aGlobalNamespace)
    {
      fGlobalNamespace = aGlobalNamespace;

      // Iterate through all keys in aHash
      Enumeration keys = aHash.keys();

      if (keys.hasMoreElements())
       {
         // Iterate over aHash
         while (keys.hasMoreElements())
          {
            String key = (String)keys.nextElement();
            Object val = aHash.get(key);

            if (val.equals(EMPTY_NODE))
               createEmptyNodeForKey(aMessageType + "." + key);
            else
               setNodeValueForKey(aMessageType + "." + key, (String)val);
          }
       }
      else
         // Just create a document node with the given messagetype
         createEmptyNodeForKey(aMessageType);
    }

   // Protected constructor to create a XMLPropertyParser from a XML string
   // The root node in aMessage must be an Element
   protected XMLPropertyParser(String aMsg) throws Exception
    {
      // Create a document builder
      DocumentBuilder builder = null;

      // Synchronize on factory, since it is used by all method calls
      synchronized (builderFactory())
       {
         // One factory is shared by all instances. Builders are created under its lock, but each
         // builder is used only by the constructing thread.
         builder = builderFactory().newDocumentBuilder();
       }

      // Parse the message
      fDoc = builder.parse(new ByteArrayInputStream(aMsg.getBytes("UTF-8")));

      // Get the namespace from the document root
      if (fDoc.getFirstChild().getNamespaceURI() != null)
         fGlobalNamespace = fDoc.getFirstChild().getNamespaceURI();
    }

   // Protected constructor to create a XMLPropertyParser from a DOM element
   protected XMLPropertyParser(Element anElement) throws Exception
    {
      // Create a new document
      synchronized (builderFactory())
       {
         DocumentBuilder builder = builderFactory().newDocumentBuilder();
         fDoc = builder.newDocument();
       }

      // A node cannot be appended to a document other than its owner, so the element and its
      // subtree are copied in with importNode. fGlobalNamespace stays unset here, so elements
      // added later have no namespace.
      fDoc.appendChild(fDoc.importNode(anElement, true));
    }

   // Public factory to create a XMLPropertyParser from a XML message. This factory
   // throws CSTAExceptions
   public static XMLPropertyParser createPropertyParserFromXMLString(String aMsg) throws CSTAException
    {
      try
       {
         return new XMLPropertyParser(aMsg);
       }
      catch (Exception ex)
       {
         // Any parse or builder setup failure reaches callers as a CSTAException.
         throw new CSTAForwardException(ex);
       }
    }

   // Public factory to create a XMLPropertyParser from a hashtable
   public static XMLPropertyParser createPropertyParserFromHashtable(Hashtable aHash) throws Exception
    {
      return new XMLPropertyParser(aHash);
    }

   // Public method to return an array of all attributes for key aKey
   public synchronized NamedNodeMap getAttributesForKey(String aKey)
    {
      Node aNode = getNodeForKey(aKey);

      if (aNode != null)
         return aNode.getAttributes();
      else
         return null;
    }

   // Public method to determine if a given node has attributes
   public synchronized boolean hasAttributes(String aKey)
    {
      // DOM returns an attribute map for every element, so this is true whenever the key resolves
      // to an element, even one with no attributes.
      return getAttributesForKey(aKey) != null;
    }

   // Public method to return a specific attribute value for a given key and attribute
   // name
   public synchronized String getNodeAttributeValueForKey(String aKey, String anAttributeName)
    {
      NamedNodeMap map = getAttributesForKey(aKey);

      if (map != null)
       {
         // Try to lookup the attribute
         Node node = map.getNamedItem(anAttributeName);

         if (node != null)
            return node.getNodeValue();
         else
            return null;
       }
      else
         // Just return null
         return null;
    }

   // Public method to set node values.
   public synchronized void setNodeValueForKey(String aKey, String aValue)
    {
      // Split aKey along its dots
      StringTokenizer splitter = new StringTokenizer(aKey, ".");

      // Get the document type for this message. This is the first token in aKey.
      // This is needed if the document is still empty
      String docType = (aKey.indexOf('.') != -1) ? aKey.substring(0, aKey.indexOf('.')) : aKey;

      // A Hashtable-built parser starts with no document, so the first key creates it, and its
      // first token names the root element. Every later key must start with that same token, or
      // the else branch throws.
      if (fDoc == null)
       {
         // Create a new document
         try
          {
            synchronized (builderFactory())
             {
               DocumentBuilder builder = builderFactory().newDocumentBuilder();
               fDoc = builder.newDocument();
             }

            Element root = fDoc.createElementNS(fGlobalNamespace, docType);

            fDoc.appendChild(root);
          }
         catch (Exception ex)
          {
            // Only the message of the builder failure is kept. The cause is not attached.
            throw new RuntimeException(ex.getMessage());
          }
       }
      else
         // Check if the given key is a subelement of the document root
         if (!docType.equals(fDoc.getDocumentElement().getLocalName()))
            throw new RuntimeException("Found invalid document type. You cannot store values for \"" + docType + "\" in messages " + "of type \"" +
                                       fDoc.getDocumentElement().getLocalName() + "\"");

      // The whole key, root token included, is walked from the document node, so the first token
      // matches the root element itself. For example, "Msg.party.*id" with "5" sets id="5" on the
      // party element under Msg.
      setNodeValue(splitter, fDoc, aValue);
    }

   // Create an empty node with tag aKey. CAREFUL: This may yield inconsistant
   // documents, if aKey has subtags!
   public synchronized void createEmptyNodeForKey(String aKey)
    {
      setNodeValueForKey(aKey, null);
    }

   // Private method to insert text. This method is called recursivly.
   private void setNodeValue(StringTokenizer aSplitter, Node aNode, String aValue)
    {
      if (aSplitter.hasMoreTokens())
       {
         // There are still tokens available. Search the corresponding child
         // with the given tagName. If it doesn't exist, create it.
         String elemName = aSplitter.nextToken();

         // A token starting with "*" names an attribute on the current element. Tokens after it
         // are never read, because this branch does not recurse.
         if (elemName.startsWith("*"))
          {
            // An attribute name was given. Get the attributes of aNode,
            // set/get the given attribute and return
            String attrName = elemName.substring(1);
            NamedNodeMap attrMap = aNode.getAttributes();
            Node attrNode = attrMap.getNamedItem(attrName);

            if (attrNode == null)
             {
               // create the attribute and add it to aNode
               attrNode = fDoc.createAttribute(attrName);
               // The attribute is created without a namespace.
               attrMap.setNamedItem(attrNode);
             }

            // Set the nodeValue
            attrNode.setNodeValue(aValue);
          }
         else
          {
            Node node = getSingleSubNode(elemName, aNode);

            if (node == null)
             {
               // New elements go into the global namespace when one is set, so they match the rest
               // of a parsed document; without one they still get the local name lookups compare.
               node = fDoc.createElementNS(fGlobalNamespace, elemName);
               // Append new node to aNode
               aNode.appendChild(node);
             }

            // Insert a value in node
            setNodeValue(aSplitter, node, aValue);
          }
       }
      else
         // No more tokens available. Simply set the node's value to aValue,
         // (aNode is an empty element). Unless aValue == null, in which case
         // we just create an empty element.
         if (aValue != null)
          {
            // This overwrites the first child instead of appending, so setting the same key twice
            // replaces the value and does not add a second text node.
            if (aNode.hasChildNodes())
             {
               // Take the first child node <- should be a text node
               Node textNode = aNode.getFirstChild();
               textNode.setNodeValue(aValue);
             }
            else
             {
               // Just append a text node with value aValue
               aNode.appendChild(fDoc.createTextNode(aValue));
             }
          }
    }

   // Class used to hold the parsed node ID / local name
   class _ParsedNodeID
    {
      String elemName;
      int idx = 0;
    }

   // Private helper method to parse the node ID.
   private _ParsedNodeID parseNodeId(String aNodeID)
    {
      _ParsedNodeID id = new _ParsedNodeID();

      // Parses "tag[n]" into its name and a 0-based index. "party[2]" gives "party" and 2, and a
      // plain "party" gives index 0. A non-numeric index such as "party[x]" throws
      // IllegalArgumentException. A negative one such as "party[-1]" parses but never matches, so
      // lookups return null.
      if (aNodeID.endsWith("]"))
       {
         int pos = aNodeID.lastIndexOf("[");

         if (pos == -1)
            throw new IllegalArgumentException("\"" + aNodeID + "\" contains a malformed array index.");

         id.elemName = aNodeID.substring(0, pos);

         String arrayIdx = aNodeID.substring(pos);

         try
          {
            // The brackets are stripped before parsing: "[2]" becomes "2".
            id.idx = Integer.parseInt(arrayIdx.substring(1, arrayIdx.length() - 1));
          }
         catch (Exception ex)
          {
            throw new IllegalArgumentException("\"" + aNodeID + "\" contains a malformed array index.");
          }
       }
      else
         id.elemName = aNodeID;

      return id;
    }

   // Public methods //

   // Return the document, wrapped by this object
   public synchronized Document getDocument()
    {
      return fDoc;
    }

   // Get the node for key aKey. Traverse the document tree.
   public synchronized Node getNodeForKey(String aKey)
    {
      StringTokenizer splitter = new StringTokenizer(aKey, ".");
      Node currentNode;

      // If the first token is not equal to this messages
      // type, return null
      if (!splitter.nextToken().equals(getMessageType()))
         return null;

      // Get the first child of the document
      currentNode = fDoc.getFirstChild();

      // Stops early when a step is missing, so any unresolved path returns null.
      while (splitter.hasMoreTokens() && (currentNode != null))
       {
         // Construct a list of subelements and search for the one with
         // the given key
         String tagName = splitter.nextToken();
         currentNode = getSingleSubNode(tagName, currentNode);
       }

      return currentNode;
    }

   // Remove the node and its children with key aKey from the document
   public synchronized void removeNodeForKey(String aKey)
    {
      // Find the node
      Node remNode = getNodeForKey(aKey);

      // Return, if not found
      if (remNode == null)
         return;

      // Get the parent node and remove this child
      remNode.getParentNode().removeChild(remNode);
    }

   // The method returns the # of sub trees for the node given by
   // aKey and with a name of aSubNodeKey.
   public synchronized int getArraySizeForNode(String aKey, String aSubNodeKey)
    {
      // Get the root node and a list of its children
      Node rootNode = getNodeForKey(aKey);

      // return -1, if rootNode wans't found
      if (rootNode == null)
         return -1;

      // The -1 above tells a missing parent apart from a parent with 0 matching children. Only
      // direct element children are counted.
      NodeList subs = rootNode.getChildNodes();
      int arrayCount = 0;

      // Iterate over subs and find all whose name match aSubNodeKey
      for (int i = 0; i < subs.getLength(); i++)
       {
         Node node = subs.item(i);

         // Do the node and the key have the same name
         if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getLocalName().equals(aSubNodeKey)))
            arrayCount++;
       }

      return arrayCount;
    }

   // Returns the value for the key aKey. Other than getNodeValue, this method traverses the
   // internal DOM tree, searching for the value of a leaf node.
   public synchronized String getNodeValueForKey(String aKey)
    {
      // Get the node for aKey
      Node node = getNodeForKey(aKey);

      if (node != null)
       {
         if (node.hasChildNodes())
          {
            // Get the first child node and check wether it is a Text or CDATA node
            Node child = node.getFirstChild();
            // Only the first child is read. If that child is an element or a comment, null is
            // returned even when text follows.
            if ((child != null) && (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE))
               return child.getNodeValue();
          }
       }

      return null;
    }

   // Returns the type of this message, i.e. the name of the root node
   public synchronized String getMessageType()
    {
      // Assumes the first child of the document is the root element. Any other first child makes
      // this cast fail.
      return ((Element)fDoc.getFirstChild()).getLocalName();
    }

   // Return the current document as a XML message
   public synchronized String toXMLMessage() throws Exception
    {
      StringWriter stringOut = new StringWriter();
      Transformer transformer = null;

      // Lock on factory
      synchronized (transformerFactory())
       {
         // The transformer is created under the factory lock, then used only by this call.
         transformer = transformerFactory().newTransformer();
       }

      // Set up transformation ...
      DOMSource ds = new DOMSource(fDoc);

      transformer.transform(ds, new StreamResult(stringOut));

      // Return the message
      return stringOut.toString();
    }

   // Private utility factory to create transformers
   private static synchronized TransformerFactory transformerFactory() throws Exception
    {
      // Created on first use and reused after that.
      if (fTransformerFactory == null)
         fTransformerFactory = TransformerFactory.newInstance();

      return fTransformerFactory;
    }

   // Private utility factory to create document builders
   private static synchronized DocumentBuilderFactory builderFactory() throws Exception
    {
      if (fBuilderFactory == null)
       {
         // Namespace awareness gives parsed elements the local names that the key lookups compare
         // against.
         fBuilderFactory = DocumentBuilderFactory.newInstance();
         // must be namespace aware
         fBuilderFactory.setNamespaceAware(true);
         // do not resolve external entities in parsed messages
         fBuilderFactory.setExpandEntityReferences(false);
         fBuilderFactory.setXIncludeAware(false);
         // All three features share one try, so if the first is rejected, the rest are not set.
         // The factory is returned either way.
         try
          {
            fBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
          }
         catch (Exception ex)
          {
            // feature not supported by this parser
          }
       }

      return fBuilderFactory;
    }

   // Private utility method to return a single subnode. This method khows
   // how to parse node IDs with naming scheme tag[val], where val is a 0-based
   // array index. If no tag[val] notation is found, val == 0.
   private Node getSingleSubNode(String aTagName, Node aRoot)
    {
      NodeList subs = aRoot.getChildNodes();

      // parse the node ID
      _ParsedNodeID id = parseNodeId(aTagName);

      // Counts matching siblings already passed, so with id.idx 1 the second matching element is
      // returned.
      int idx = 0;

      // Iterate over all subelements and search for the given node
      for (int i = 0; i < subs.getLength(); i++)
       {
         Node node = subs.item(i);

         // Do the node and the key have the same name
         if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getLocalName().equals(id.elemName)))
            // Found the element
            if (idx == id.idx)
               // Found element -> return
               return node;
            else
               idx++;
       }

      // Got here, no entry found
      return null;
    }
 }
