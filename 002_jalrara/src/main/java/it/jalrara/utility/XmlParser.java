package it.jalrara.utility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Turns an XML string into nested maps. Attributes are ignored.
 */
public class XmlParser {

	private String xmlString;

	public XmlParser(String xmlString) {
		this.xmlString = xmlString;
	}

	/**
	 * Trasforma l'xml in una mappa annidata: chiave = nome del tag senza prefisso,
	 * valore = String per i tag foglia, Map per i tag con figli,
	 * ArrayList per i tag ripetuti allo stesso livello.
	 * @return mappa con il solo elemento radice, null se l'xml non e' valido
	 */
	public Map parseXML() {
		Map retVal = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Any document with a DOCTYPE fails to parse. So does a parser without this feature,
			// and either way parseXML returns null.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Element root = builder.parse(new InputSource(new StringReader(xmlString))).getDocumentElement();
			retVal = new LinkedHashMap();
			aggiungiValore(retVal, getNomeTag(root), getValoreElemento(root));
		} catch (Exception e) {
			e.printStackTrace();
			retVal = null;
		}
		return retVal;
	}

	private Object getValoreElemento(Element elemento) {
		Map figli = new LinkedHashMap();
		NodeList nodi = elemento.getChildNodes();
		for (int i = 0; i < nodi.getLength(); i++) {
			Node nodo = nodi.item(i);
			if (nodo.getNodeType() == Node.ELEMENT_NODE) {
				aggiungiValore(figli, getNomeTag(nodo), getValoreElemento((Element) nodo));
			}
		}
		// An element with child elements keeps only those children, and its own text between them
		// is lost. An empty element gives "".
		if (figli.isEmpty())
			return elemento.getTextContent().trim();
		return figli;
	}

	@SuppressWarnings("unchecked")
	private void aggiungiValore(Map mappa, String nomeTag, Object valore) {
		Object presente = mappa.get(nomeTag);
		if (presente == null) {
			mappa.put(nomeTag, valore);
		} else if (presente instanceof ArrayList) {
			((List) presente).add(valore);
		} else {
			// tag ripetuto: i valori vanno in una lista
			List lista = new ArrayList();
			lista.add(presente);
			lista.add(valore);
			mappa.put(nomeTag, lista);
		}
	}

	private String getNomeTag(Node nodo) {
		// With the prefix stripped, tags with the same local name from different namespaces share
		// one key.
		return nodo.getLocalName() != null ? nodo.getLocalName() : nodo.getNodeName();
	}
}
