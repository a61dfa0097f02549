package it.jalrara.logica;

import it.jalrara.bean.DocumentoFattura;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Helpers that append XML lines to a buffer, search a nested map/list tree for values by tag name,
// and build the file name for an invoice XML document.
public class GestioneFattureXML {

	
	public void appendXML(String rigaXML, StringBuilder sb, String [] arrayStrCheck)
	{
		String concat = "";
		
		if(arrayStrCheck != null)
			for (String value : arrayStrCheck) {
								
				if (value != null)
					concat += value;
				
			}
					
		if(!concat.isEmpty() || arrayStrCheck == null){
		sb.append(rigaXML);
		    sb.append("\n");
		}
	}

	public Object getObjectFromTag(Object tree, String nomeTag, Object retObject)
	{

		if(tree != null)
		{
			if(tree instanceof Map)
			{
				@SuppressWarnings("rawtypes")
				Iterator it1 = ((Map) tree).entrySet().iterator();
				while (it1.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry pairs = (Map.Entry)it1.next();
					
					String key = pairs.getKey().toString();
					Object value = pairs.getValue();
					if(nomeTag.equalsIgnoreCase(key))
					{
						if(retObject == null)
							retObject =  Utility.clone(value);
						else
						{
							List listRetObject = new LinkedList();
							listRetObject.add(Utility.clone(retObject));
							listRetObject.add(Utility.clone(value));
							
							retObject = listRetObject;
						}
					}
					else
					{
						retObject = this.getObjectFromTag(value, nomeTag, retObject);
					}
				}

			}
			else
			{
				if(tree instanceof List)
				{
					List list = (List)tree;

					for (Integer index = 0; index < list.size(); index++) {
						Object value = list.get(index);
						retObject = this.getObjectFromTag(value, nomeTag, retObject);						
					}
				}
			}
		}
		return retObject;
	}

	public String getStringFromTag(Object tree, String nomeTag)
	{
		String retVal = "";

		if(tree != null)
		{
			if(tree instanceof Map)
			{
				@SuppressWarnings("rawtypes")
				Iterator it1 = ((Map) tree).entrySet().iterator();
				while (it1.hasNext()) {
					@SuppressWarnings("rawtypes")
					Map.Entry pairs = (Map.Entry)it1.next();
					
					String key = pairs.getKey().toString();
					Object value = pairs.getValue();
					if(nomeTag.equalsIgnoreCase(key)) {
						retVal = value == null ? "" : value.toString();
					}
				}

			}
		}
		return retVal;
	}

	public String getNomeXmlFattura(DocumentoFattura docFATT, HashMap<String, String> mappaConfigFatturaXml)
	{
		String retVal = "XMLFATT.xml";
		
		if(docFATT != null)
		{

			String codicePaeseCedente = mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE");
			if(codicePaeseCedente == null)
				codicePaeseCedente = "IT";
							
			String idUnivocoCedente = mappaConfigFatturaXml.get("FATTXML_ID_UNIVOCO");
			if(idUnivocoCedente == null)
				idUnivocoCedente = "";
			
			String codiceFiscaleCedente = mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE");
			if(codiceFiscaleCedente == null)
				codiceFiscaleCedente = "";
			
			String partitaIvaCedente  = mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA");
			if(partitaIvaCedente == null)
				partitaIvaCedente = "";

			
			String identificativoCedente = idUnivocoCedente;
			if("IT".equalsIgnoreCase(codicePaeseCedente)){
				if(!"".equals(codiceFiscaleCedente))
					identificativoCedente = codiceFiscaleCedente;
				else if(!"".equals(partitaIvaCedente))
					identificativoCedente = partitaIvaCedente;
			}
			
			String strNumeroFatt = Integer.toString(docFATT.getContatore());

			// keep the last 5 digits of the counter, or pad it to 5 digits
			try{
				if(strNumeroFatt.length() > 5)
					strNumeroFatt = strNumeroFatt.substring(strNumeroFatt.length() - 5);
				else
					strNumeroFatt = StringUtility.getStringFill(strNumeroFatt, "0", 5);
			}catch (Exception ex) {
			}

			retVal = codicePaeseCedente + identificativoCedente + "_" + strNumeroFatt + ".xml";
		}

		return retVal;
	}

}
