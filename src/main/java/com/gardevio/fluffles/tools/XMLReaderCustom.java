package com.gardevio.fluffles.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.SerializationException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an XML file into a tree of Elements, handing the parsing to the platform's DOM parser. A
 * file that can't be read or isn't well-formed XML gives an IOException.
 */
public class XMLReaderCustom
{
	public Element parse(FileHandle file) throws IOException
	{
		try (InputStream in = file.read())
		{
			return new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
		}
		catch (SAXException | ParserConfigurationException e)
		{
			throw new IOException("Error parsing " + file, e);
		}
	}

	/**One XML element with its attributes and its child elements (text is left out).*/
	public static class Element
	{
		org.w3c.dom.Element node;
		ArrayList<Element> children = new ArrayList<Element>();

		Element(org.w3c.dom.Element node)
		{
			this.node = node;
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				if (child.getNodeType() == Node.ELEMENT_NODE)
					children.add(new Element((org.w3c.dom.Element) child));
		}

		public String getName()
		{
			return node.getTagName();
		}

		/**Throws SerializationException when the attribute is absent, as for a file that is not a level.*/
		public String getAttribute(String name)
		{
			if (!node.hasAttribute(name))
				throw new SerializationException("Element " + getName() + " doesn't have attribute: " + name);
			return node.getAttribute(name);
		}

		public int getChildCount()
		{
			return children.size();
		}

		public Element getChild(int i)
		{
			return children.get(i);
		}

		/**Returns the first child with that name, or null when there is none.*/
		public Element getChildByName(String name)
		{
			for (Element child : children)
				if (child.getName().equals(name))
					return child;
			return null;
		}

		public String toString()
		{
			StringBuilder str = new StringBuilder("<" + getName());
			NamedNodeMap attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
				str.append(" " + attributes.item(i).getNodeName() + "=\"" + attributes.item(i).getNodeValue() + "\"");
			if (children.isEmpty())
				return str.append("/>").toString();
			str.append(">\n");
			for (Element child : children)
				str.append(child).append("\n");
			return str.append("</" + getName() + ">").toString();
		}
	}
}
