/*
 * Turns an invoice into FatturaElettronica FPR12 XML text, reads such XML back into a DocFattXML
 * bean, replaces special characters in XML text, and checks a parsed DocFattXML field by field.
 * getConfigurazioneFatturaXML builds the settings map that creaXML and getNomeXmlFattura read.
 * creaXML writes every line through appendXML, which drops a line when all its check values are
 * empty. getDocFattXmlFromXML walks the map-and-list tree from XmlParser with getObjectFromTag and
 * getStringFromTag. getElencoInfoDocFattXMLNonValidi calls the section checkers top-down and nests
 * their field-to-message maps by position.
 */
package it.jalrara.logica;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Nazione;
import it.jalrara.utility.StringUtility;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;
import it.jalrara.utility.Utility;
import java.util.List;
import java.util.Map;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.XmlParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;

/**
 * Declares no fields, so each method depends only on its arguments and on the helper objects it
 * creates during that call. One instance can therefore serve any number of invoices, one after
 * another, without carrying values from one call into the next.
 */
public class GestioneFattureXML {

	/**
	 * Returns the invoice-XML settings that creaXML and getNomeXmlFattura read, keyed by their
	 * FATTXML_ names plus ENABLE_GENERA_XML. Provided getConfigFromListaChiave returns a map,
	 * every requested key ends up present with a non-null value. Callers can then compare with ""
	 * and concatenate without null checks, and a setting missing from the configuration reads as
	 * empty, which creaXML turns into an omitted element.
	 */
	public HashMap<String,String> getConfigurazioneFatturaXML(Connection conn, GestioneConfigurazione gestConf){
		// Raw list of configuration names. Its order does not affect the result, because the
		// values end up in a HashMap. The grouping follows the XML sections: transmitter, seller
		// and its premises, contacts and registers, tax regime, three pension-fund slots,
		// withholding, fiscal representative, intermediary, recipient codes and PEC mailbox
		// settings.
		LinkedList listaChiavi = new LinkedList();
		
		listaChiavi.add("ENABLE_GENERA_XML");
		
		listaChiavi.add("FATTXML_CODICE_PAESE_TRASMITTENTE");
		listaChiavi.add("FATTXML_ID_CODICE_TRASMITTENTE");
		listaChiavi.add("FATTXML_TELEFONO_TRASMITTENTE");
		listaChiavi.add("FATTXML_MAIL_TRASMITTENTE");
		
		listaChiavi.add("FATTXML_RAGIONE_SOCIALE");
		listaChiavi.add("FATTXML_NOME_CEDENTE");
		listaChiavi.add("FATTXML_COGNOME_CEDENTE");
		listaChiavi.add("FATTXML_CODICE_PAESE");
		listaChiavi.add("FATTXML_PARTITA_IVA");
		listaChiavi.add("FATTXML_CODICE_FISCALE");
		listaChiavi.add("FATTXML_TITOLO_CEDENTE");
		listaChiavi.add("FATTXML_CODEROI_CEDENTE");
		listaChiavi.add("FATTXML_NAZIONE_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_INDIRIZZO_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_CITTA_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_CAP_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_PROVINCIA_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_NUM_CIVICO_SEDE_CEDENTE");
		
		listaChiavi.add("FATTXML_NAZIONE_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_INDIRIZZO_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_CITTA_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_CAP_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_PROVINCIA_STABILE_ORGANIZZAZIONE");
		listaChiavi.add("FATTXML_NUM_CIVICO_STABILE_ORGANIZZAZIONE");
		
		listaChiavi.add("FATTXML_TELEFONO_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_FAX_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_MAIL_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_RIFERIMENTO_SEDE_CEDENTE");
		listaChiavi.add("FATTXML_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_PROV_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_NUM_ISCR_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_DATA_ISCR_ALBO_CEDENTE");
		listaChiavi.add("FATTXML_PROV_REA_CEDENTE");
		listaChiavi.add("FATTXML_COD_SOC_UNICO_REA_CEDENTE");
		listaChiavi.add("FATTXML_NUM_ISCR_REA_CEDENTE");
		listaChiavi.add("FATTXML_STA_LIQUIDA_REA_CEDENTE");
		listaChiavi.add("FATTXML_CAP_SOCIALE_REA_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_REGIME_FISCALE_CEDENTE");
		listaChiavi.add("FATTXML_COD_ESIGIBILITA_IVA_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_CASSA_PREV_1_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_CASSA_PREV_1_CEDENTE");
		listaChiavi.add("FATTXML_OPZIONE_CASSA_PREV_1_CEDENTE");
		listaChiavi.add("FATTXML_COD_IVA_CASSA_PREV_1_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_CASSA_PREV_2_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_CASSA_PREV_2_CEDENTE");
		listaChiavi.add("FATTXML_OPZIONE_CASSA_PREV_2_CEDENTE");
		listaChiavi.add("FATTXML_COD_IVA_CASSA_PREV_2_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_CASSA_PREV_3_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_CASSA_PREV_3_CEDENTE");
		listaChiavi.add("FATTXML_OPZIONE_CASSA_PREV_3_CEDENTE");
		listaChiavi.add("FATTXML_COD_IVA_CASSA_PREV_3_CEDENTE");
		
		listaChiavi.add("FATTXML_COD_TIPO_RITENUTA_CEDENTE");
		listaChiavi.add("FATTXML_ALIQUOTA_RITENUTA_CEDENTE");
		listaChiavi.add("FATTXML_COD_CAUSALE_PAY_RITENUTA_CEDENTE");
		
		listaChiavi.add("FATTXML_RAGIONE_SOCIALE_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_NOME_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_COGNOME_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_CODICE_PAESE_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_PARTITA_IVA_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_CODICE_FISCALE_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_TITOLO_RAPPRESENTANTE_FISCALE");
		listaChiavi.add("FATTXML_CODEROI_RAPPRESENTANTE_FISCALE");
		
		listaChiavi.add("FATTXML_RAGIONE_SOCIALE_TERZO_INTERM");
		listaChiavi.add("FATTXML_NOME_TERZO_INTERM");
		listaChiavi.add("FATTXML_COGNOME_TERZO_INTERM");
		listaChiavi.add("FATTXML_CODICE_PAESE_TERZO_INTERM");
		listaChiavi.add("FATTXML_PARTITA_IVA_TERZO_INTERM");
		listaChiavi.add("FATTXML_CODICE_FISCALE_TERZO_INTERM");
		listaChiavi.add("FATTXML_TITOLO_TERZO_INTERM");
		listaChiavi.add("FATTXML_CODEROI_TERZO_INTERM");
		
		listaChiavi.add("FATTXML_COD_TIPO_SOGGETTO_EMITTENTE");
		listaChiavi.add("FATTXML_ID_UNIVOCO");
		listaChiavi.add("FATTXML_MAIL_PEC");
		listaChiavi.add("FATTXML_MAIL_PEC_SDI");
		listaChiavi.add("FATTXML_CODICE_DESTINATARIO");
		
		listaChiavi.add("FATTXML_PEC_AUTH_USER");
		listaChiavi.add("FATTXML_PEC_AUTH_PWD");
		listaChiavi.add("FATTXML_PEC_POP_HOST");
		listaChiavi.add("FATTXML_PEC_POP_PORT");
		listaChiavi.add("FATTXML_PEC_SMTP_HOST");
		listaChiavi.add("FATTXML_PEC_SMTP_PORT");
		
		
		// Fetches every listed name in a single call, with "*" passed through unchanged. The
		// returned map may lack names or hold null values; the two loops that follow repair both
		// cases before the map is returned.
		HashMap<String,String> retVal = gestConf.getConfigFromListaChiave(conn, "*" , listaChiavi);
		
		
		// se manca qualche chiave la inserisco comunque con valore vuoto
		Iterator iLista = listaChiavi.iterator();
		// First pass: any requested name that the configuration did not return is added with an
		// empty value. Example: if FATTXML_FAX_SEDE_CEDENTE is not configured, the map still holds
		// it as "", and creaXML later leaves out the Fax element because appendXML skips lines
		// whose check values are empty.
		while (iLista.hasNext()){
			String key = (String) iLista.next();
			if (!retVal.containsKey(key)){
				retVal.put(key, "");
			}
		}
		
		// se trovo qualche valore nullo lo inizializzo a vuoto
		Iterator iMap = retVal.keySet().iterator();
		// Second pass: keys that came back holding null are set to "". Replacing the value of a
		// key that is already present is not a structural change of the HashMap, so calling put
		// while walking its keySet does not raise ConcurrentModificationException.
		while (iMap.hasNext()){
			String key = (String) iMap.next();
			String value = retVal.get(key);
			if (value == null){
				retVal.put(key, "");
			}
		}
		
		
		return retVal;
		
	}
	


	/**
	 * Builds the complete FPR12 document for one invoice and returns it as UTF-8 bytes. Seller,
	 * transmitter, representative and intermediary data come from mappaConfigFatturaXml, normally
	 * the map from getConfigurazioneFatturaXML. Customer data, totals, VAT buckets and payment
	 * terms come from the placeholder map GestioneFatture builds for docFATT. Type, date, counter,
	 * stamp duty, lines and payment conditions come from docFATT itself. Elements appear in the
	 * order of the appendXML calls, so moving a call moves its element.
	 */
	public ByteArrayOutputStream creaXML(Connection c,String urlContext,String dirTemp,ResourceBundle rb, DocumentoFattura docFATT,HashMap<String, String> mappaConfigFatturaXml)
	{
		GestioneConfigurazione gestConf=new GestioneConfigurazione();
		GestioneFatture gestFatt=new GestioneFatture();
		String mailPecSDI=mappaConfigFatturaXml.get("FATTXML_MAIL_PEC_SDI");

		String pecAuthUser=mappaConfigFatturaXml.get("FATTXML_PEC_AUTH_USER");
		String pecAuthPwd=mappaConfigFatturaXml.get("FATTXML_PEC_AUTH_PWD");
		String pecPopHost=mappaConfigFatturaXml.get("FATTXML_PEC_POP_HOST");
		String pecPopPort=mappaConfigFatturaXml.get("FATTXML_PEC_POP_PORT");
		String pecSmtpHost=mappaConfigFatturaXml.get("FATTXML_PEC_SMTP_HOST");
		String pecSmtpPort=mappaConfigFatturaXml.get("FATTXML_PEC_SMTP_PORT");

		//Sistemo i caratteri speciali
		docFATT=gestFatt.sistemaCaratteriSpecialiFATT(docFATT);

		// Placeholder map keyed by strings such as {#codiceSDICli}, {#totaleDocDouble} or indexed
		// ones like {#aliquotaIVADouble_0} and {#dataTerminiPagamento_0}. It is the only source
		// for customer, total, VAT-summary and payment-term values below.
		HashMap mappaReplace=gestFatt.getMappaReplaceFattura(docFATT, rb);
		//Calcolo tutti i valori numerici a partire dagli articoli presenti
		gestFatt.aggiornaValoriCalcoli(c, rb, docFATT, mappaReplace);

		//ATTENZIONE: metto vuoti i valori &nbsp;
		Iterator iMap=mappaReplace.keySet().iterator();
		// Clears every placeholder that holds the literal &nbsp;. That text would otherwise be
		// written into the XML and would count as non-empty for appendXML; as "" the element is
		// dropped instead. Updating existing keys while walking keySet is not a structural change
		// of the map.
		while (iMap.hasNext())
		{
			String key=(String)iMap.next();
			if ("&nbsp;".equals(mappaReplace.get(key)))
			{
				mappaReplace.put(key, "");
			}
		}



		// Accumulates the whole document; each appendXML call adds at most one line followed by a
		// newline, and the buffer is only encoded to bytes at the end.
		StringBuilder strXML=new StringBuilder();


		// Shared empty value. Any line whose check array holds only vuoto is never written,
		// because appendXML concatenates the check values into an empty string. This keeps the
		// optional schema blocks listed in the code while producing no output for them.
		String vuoto="";
		// Format code for FormatoTrasmissione; the root element's versione attribute carries the
		// same text.
		String formatoTrasmissione="FPR12";
		// Progressive number built from the invoice counter, left-filled with "0" to five
		// characters by getStringFill, so counter 42 gives 00042. Unlike getNomeXmlFattura, this
		// method applies no last-five-digits cut of its own.
		String progressivo=StringUtility.getStringFill(Integer.toString(docFATT.getContatore()), "0", 5);

		//------------------------------------------------------------------------------------------------
		appendXML("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>",strXML,null);
		// Root element with the xmldsig and schema namespaces. A null check array means the line
		// is always written, as is every structural tag passed with null below.
		appendXML("<ns3:FatturaElettronica xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2\" versione=\"FPR12\">",strXML,null);

		//------------------------------------------------------------------------------------------------
		appendXML("<FatturaElettronicaHeader>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String codicePaeseTrasmittente=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE_TRASMITTENTE");
		// An empty transmitter country falls back to IT. The map from getConfigurazioneFatturaXML
		// holds no nulls, so only the empty case is tested here.
		if ("".equals(codicePaeseTrasmittente))
		{
			codicePaeseTrasmittente="IT";
		}


		// Transmitter identifier and contacts come from configuration, not from the invoice, so
		// they are identical for every invoice produced with the same settings.
		String idCodiceTrasmittente=mappaConfigFatturaXml.get("FATTXML_ID_CODICE_TRASMITTENTE");
		String telefonoTrasmittente=mappaConfigFatturaXml.get("FATTXML_TELEFONO_TRASMITTENTE");
		String mailTrasmittente=mappaConfigFatturaXml.get("FATTXML_MAIL_TRASMITTENTE");

		// DatiTrasmissione, IdTrasmittente, IdPaese and IdCodice are passed with null checks, so
		// all of them are written even when the configured identifier is empty.
		appendXML(" <DatiTrasmissione>",strXML,null);
		appendXML("     <IdTrasmittente>",strXML,null);
		appendXML("         <IdPaese>"+codicePaeseTrasmittente+"</IdPaese>",strXML,null);
		appendXML("         <IdCodice>"+idCodiceTrasmittente+"</IdCodice>",strXML,null);
		appendXML("     </IdTrasmittente>",strXML,null);
		// ProgressivoInvio is always written, carrying the zero-filled counter computed above.
		appendXML("     <ProgressivoInvio>"+progressivo+"</ProgressivoInvio>",strXML,null);
		// Passing the constant as its own check value makes the line unconditional, the same
		// effect a null array would have.
		appendXML("     <FormatoTrasmissione>"+formatoTrasmissione+"</FormatoTrasmissione>",strXML,new String[]{formatoTrasmissione});

		// The recipient code and PEC address come from the customer placeholders rather than from
		// configuration; each of their elements is left out when the value is empty or null.
		String codiceSDICliente=(String)mappaReplace.get("{#codiceSDICli}");

		String mailPecCliente=(String)mappaReplace.get("{#pecCli}");
		appendXML("     <CodiceDestinatario>"+codiceSDICliente+"</CodiceDestinatario>",strXML,new String[]{codiceSDICliente});
		// A wrapper's check array lists every child value, so the wrapper opens only when at least
		// one child will be written. Example: telephone "12345" and empty mail produce the opening
		// tag, the Telefono line and the closing tag, with no Email line in between.
		appendXML("     <ContattiTrasmittente>",strXML,new String[]{telefonoTrasmittente,mailTrasmittente});
		appendXML("         <Telefono>"+telefonoTrasmittente+"</Telefono>",strXML,new String[]{telefonoTrasmittente});
		appendXML("         <Email>"+mailTrasmittente+"</Email>",strXML,new String[]{mailTrasmittente});
		appendXML("     </ContattiTrasmittente>",strXML,new String[]{telefonoTrasmittente,mailTrasmittente});

		// PECDestinatario follows ContattiTrasmittente inside DatiTrasmissione and appears only
		// when the customer has a PEC address.
		appendXML("     <PECDestinatario>"+mailPecCliente+"</PECDestinatario>",strXML,new String[]{mailPecCliente});

		appendXML(" </DatiTrasmissione>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String ragioneSocialeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_RAGIONE_SOCIALE"));
		// Names and addresses pass through StringUtility.sistemaCaratteriSpecialiHTML before being
		// embedded; codes, numbers and country values are inserted exactly as read, because
		// appendXML performs no escaping of its own.
		String nomeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_NOME_CEDENTE"));
		String cognomeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_COGNOME_CEDENTE"));
		String codicePaeseCedente=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE");
		// Unlike the transmitter country, both null and empty fall back to IT here, so
		// codicePaeseCedente is never empty from this point on.
		if (codicePaeseCedente==null || "".equals(codicePaeseCedente))
		{
			codicePaeseCedente="IT";
		}

		// Seller identifiers and title come straight from configuration; each one is written only
		// when its own value is non-empty.
		String partitaIvaCedente=mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA");
		String codiceFiscaleCedente=mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE");
		String titoloCedente=mappaConfigFatturaXml.get("FATTXML_TITOLO_CEDENTE");
		String codEORICedente=mappaConfigFatturaXml.get("FATTXML_CODEROI_CEDENTE");

		String nazioneSedeCedente=mappaConfigFatturaXml.get("FATTXML_NAZIONE_SEDE_CEDENTE");
		String indirizzoSedeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_INDIRIZZO_SEDE_CEDENTE"));
		String cittaSedeCedente=mappaConfigFatturaXml.get("FATTXML_CITTA_SEDE_CEDENTE");
		String capSedeCedente=mappaConfigFatturaXml.get("FATTXML_CAP_SEDE_CEDENTE");
		String provinciaSedeCedente=mappaConfigFatturaXml.get("FATTXML_PROVINCIA_SEDE_CEDENTE");
		String numCivicoSedeCedente=mappaConfigFatturaXml.get("FATTXML_NUM_CIVICO_SEDE_CEDENTE");

		// Professional register data, all optional: each element disappears when its setting is
		// empty.
		String alboProfessionaleCedente=mappaConfigFatturaXml.get("FATTXML_ALBO_CEDENTE");
		String provinciaAlboCedente=mappaConfigFatturaXml.get("FATTXML_PROV_ALBO_CEDENTE");
		String numeroIscrizioneAlboCedente=mappaConfigFatturaXml.get("FATTXML_NUM_ISCR_ALBO_CEDENTE");
		String dataIscrizioneAlboCedente=mappaConfigFatturaXml.get("FATTXML_DATA_ISCR_ALBO_CEDENTE");
		// Reformats the stored register date with the yyyy-MM-dd pattern; whatever
		// getDataFromTimeStamp returns is written, and an empty result drops DataIscrizioneAlbo.
		dataIscrizioneAlboCedente=StringUtility.getDataFromTimeStamp(dataIscrizioneAlboCedente, "yyyy-MM-dd");
		// The tax regime is written inside DatiAnagrafici, while the VAT chargeability code is
		// kept for every DatiRiepilogo further down.
		String codRegimeFiscaleCedente=mappaConfigFatturaXml.get("FATTXML_COD_REGIME_FISCALE_CEDENTE");
		String codEsigibilitaIVACedente=mappaConfigFatturaXml.get("FATTXML_COD_ESIGIBILITA_IVA_CEDENTE");


		String idUnivocoCedente=mappaConfigFatturaXml.get("FATTXML_ID_UNIVOCO");
		String codiceDestinatarioCedente=mappaConfigFatturaXml.get("FATTXML_CODICE_DESTINATARIO");
		String mailPecCedente=mappaConfigFatturaXml.get("FATTXML_MAIL_PEC");



		// Seller block: CedentePrestatore and DatiAnagrafici are written unconditionally; the
		// sub-blocks inside them follow the wrapper-check rule.
		appendXML(" <CedentePrestatore>",strXML,null);
			appendXML("     <DatiAnagrafici>",strXML,null);
				// Because codicePaeseCedente holds at least IT, this check array is never empty
				// and IdFiscaleIVA is always written, with IdCodice left out when no VAT number is
				// configured.
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseCedente,partitaIvaCedente});
					appendXML("             <IdPaese>"+codicePaeseCedente+"</IdPaese>",strXML,new String[]{codicePaeseCedente});
					appendXML("             <IdCodice>"+partitaIvaCedente+"</IdCodice>",strXML,new String[]{partitaIvaCedente});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseCedente,partitaIvaCedente});
				appendXML("         <CodiceFiscale>"+codiceFiscaleCedente+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleCedente});
				// Anagrafica opens when any of company name, given name, surname, title or EORI
				// code is set; each child then depends only on its own value.
				appendXML("         <Anagrafica>",strXML,new String[]{ragioneSocialeCedente,nomeCedente,cognomeCedente,titoloCedente,codEORICedente});
					appendXML("             <Denominazione>"+ragioneSocialeCedente+"</Denominazione>",strXML,new String[]{ragioneSocialeCedente});
					appendXML("             <Nome>"+nomeCedente+"</Nome>",strXML,new String[]{nomeCedente});
					appendXML("             <Cognome>"+cognomeCedente+"</Cognome>",strXML,new String[]{cognomeCedente});
					appendXML("             <Titolo>"+titoloCedente+"</Titolo>",strXML,new String[]{titoloCedente});
					appendXML("             <CodEORI>"+codEORICedente+"</CodEORI>",strXML,new String[]{codEORICedente});
				appendXML("         </Anagrafica>",strXML,new String[]{ragioneSocialeCedente,nomeCedente,cognomeCedente,titoloCedente,codEORICedente});
				// Register and tax-regime elements are direct children of DatiAnagrafici, placed
				// after Anagrafica, which is where getDocFattXmlFromXML reads them back from.
				appendXML("         <AlboProfessionale>"+alboProfessionaleCedente+"</AlboProfessionale>",strXML,new String[]{alboProfessionaleCedente});
				appendXML("         <ProvinciaAlbo>"+provinciaAlboCedente+"</ProvinciaAlbo>",strXML,new String[]{provinciaAlboCedente});
				appendXML("         <NumeroIscrizioneAlbo>"+numeroIscrizioneAlboCedente+"</NumeroIscrizioneAlbo>",strXML,new String[]{numeroIscrizioneAlboCedente});
				appendXML("         <DataIscrizioneAlbo>"+dataIscrizioneAlboCedente+"</DataIscrizioneAlbo>",strXML,new String[]{dataIscrizioneAlboCedente});
				appendXML("         <RegimeFiscale>"+codRegimeFiscaleCedente+"</RegimeFiscale>",strXML,new String[]{codRegimeFiscaleCedente});
			appendXML("     </DatiAnagrafici>",strXML,null);
			// Sede opens when any address part is set. A seller with only a country configured
			// still gets a Sede holding just Nazione.
			appendXML("     <Sede>",strXML,new String[]{indirizzoSedeCedente,numCivicoSedeCedente,capSedeCedente,cittaSedeCedente,provinciaSedeCedente,nazioneSedeCedente});
				appendXML("         <Indirizzo>"+indirizzoSedeCedente+"</Indirizzo>",strXML,new String[]{indirizzoSedeCedente});
				appendXML("         <NumeroCivico>"+numCivicoSedeCedente+"</NumeroCivico>",strXML,new String[]{numCivicoSedeCedente});
				appendXML("         <CAP>"+capSedeCedente+"</CAP>",strXML,new String[]{capSedeCedente});
				appendXML("         <Comune>"+cittaSedeCedente+"</Comune>",strXML,new String[]{cittaSedeCedente});
				appendXML("         <Provincia>"+provinciaSedeCedente+"</Provincia>",strXML,new String[]{provinciaSedeCedente});
				appendXML("         <Nazione>"+nazioneSedeCedente+"</Nazione>",strXML,new String[]{nazioneSedeCedente});
			appendXML("     </Sede>",strXML,new String[]{indirizzoSedeCedente,numCivicoSedeCedente,capSedeCedente,cittaSedeCedente,provinciaSedeCedente,nazioneSedeCedente});


			// Permanent establishment settings; when all six are empty the whole
			// StabileOrganizzazione block, tags included, is left out.
			String nazioneStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_NAZIONE_STABILE_ORGANIZZAZIONE");
			String indirizzoStabileOrganizzazione=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_INDIRIZZO_STABILE_ORGANIZZAZIONE"));
			String cittaStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_CITTA_STABILE_ORGANIZZAZIONE");
			String capStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_CAP_STABILE_ORGANIZZAZIONE");
			String provinciaStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_PROVINCIA_STABILE_ORGANIZZAZIONE");
			String numCivicoStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_NUM_CIVICO_STABILE_ORGANIZZAZIONE");

			appendXML("     <StabileOrganizzazione>",strXML,new String[]{indirizzoStabileOrganizzazione,numCivicoStabileOrganizzazione,capStabileOrganizzazione,cittaStabileOrganizzazione,provinciaStabileOrganizzazione,nazioneStabileOrganizzazione});
				appendXML("         <Indirizzo>"+indirizzoStabileOrganizzazione+"</Indirizzo>",strXML,new String[]{indirizzoStabileOrganizzazione});
				appendXML("         <NumeroCivico>"+numCivicoStabileOrganizzazione+"</NumeroCivico>",strXML,new String[]{numCivicoStabileOrganizzazione});
				appendXML("         <CAP>"+capStabileOrganizzazione+"</CAP>",strXML,new String[]{capStabileOrganizzazione});
				appendXML("         <Comune>"+cittaStabileOrganizzazione+"</Comune>",strXML,new String[]{cittaStabileOrganizzazione});
				appendXML("         <Provincia>"+provinciaStabileOrganizzazione+"</Provincia>",strXML,new String[]{provinciaStabileOrganizzazione});
				appendXML("         <Nazione>"+nazioneStabileOrganizzazione+"</Nazione>",strXML,new String[]{nazioneStabileOrganizzazione});
			appendXML("     </StabileOrganizzazione>",strXML,new String[]{indirizzoStabileOrganizzazione,numCivicoStabileOrganizzazione,capStabileOrganizzazione,cittaStabileOrganizzazione,provinciaStabileOrganizzazione,nazioneStabileOrganizzazione});



			// REA registration values from configuration; each child element depends only on its
			// own value.
			String provinciaREACedente=mappaConfigFatturaXml.get("FATTXML_PROV_REA_CEDENTE");
			String codSocioUnicoREACedente=mappaConfigFatturaXml.get("FATTXML_COD_SOC_UNICO_REA_CEDENTE");
			String numeroIscrizioneREACedente=mappaConfigFatturaXml.get("FATTXML_NUM_ISCR_REA_CEDENTE");
			String statoLiquidazioneREACedente=mappaConfigFatturaXml.get("FATTXML_STA_LIQUIDA_REA_CEDENTE");

			String capitaleSocialeREACedente=mappaConfigFatturaXml.get("FATTXML_CAP_SOCIALE_REA_CEDENTE");
			// Share capital is reformatted by getStrFromObject with precision 2 before embedding;
			// an empty result drops CapitaleSociale but leaves the rest of IscrizioneREA in place.
			capitaleSocialeREACedente=StringUtility.getStrFromObject(capitaleSocialeREACedente, 2, true);
			// IscrizioneREA opens when any of office, number, capital, sole-member code or
			// liquidation state is set.
			appendXML("     <IscrizioneREA>",strXML,new String[]{provinciaREACedente,numeroIscrizioneREACedente,capitaleSocialeREACedente,codSocioUnicoREACedente,statoLiquidazioneREACedente});
				appendXML("         <Ufficio>"+provinciaREACedente+"</Ufficio>",strXML,new String[]{provinciaREACedente});
				appendXML("         <NumeroREA>"+numeroIscrizioneREACedente+"</NumeroREA>",strXML,new String[]{numeroIscrizioneREACedente});
				appendXML("         <CapitaleSociale>"+capitaleSocialeREACedente+"</CapitaleSociale>",strXML,new String[]{capitaleSocialeREACedente});
				appendXML("         <SocioUnico>"+codSocioUnicoREACedente+"</SocioUnico>",strXML,new String[]{codSocioUnicoREACedente});
				appendXML("         <StatoLiquidazione>"+statoLiquidazioneREACedente+"</StatoLiquidazione>",strXML,new String[]{statoLiquidazioneREACedente});
			appendXML("     </IscrizioneREA>",strXML,new String[]{provinciaREACedente,numeroIscrizioneREACedente,capitaleSocialeREACedente,codSocioUnicoREACedente,statoLiquidazioneREACedente});


			// Seller contact settings; the administration reference read here sits outside
			// Contatti.
			String telefonoSedeCedente=mappaConfigFatturaXml.get("FATTXML_TELEFONO_SEDE_CEDENTE");
			String faxSedeCedente=mappaConfigFatturaXml.get("FATTXML_FAX_SEDE_CEDENTE");
			String mailSedeCedente=mappaConfigFatturaXml.get("FATTXML_MAIL_SEDE_CEDENTE");
			String riferimentoSedeCedente=mappaConfigFatturaXml.get("FATTXML_RIFERIMENTO_SEDE_CEDENTE");

			// The Contatti wrapper checks telephone, fax and mail only; RiferimentoAmministrazione
			// below is a direct child of CedentePrestatore.
			appendXML("     <Contatti>",strXML,new String[]{telefonoSedeCedente,faxSedeCedente,mailSedeCedente});
				appendXML("         <Telefono>"+telefonoSedeCedente+"</Telefono>",strXML,new String[]{telefonoSedeCedente});
				appendXML("         <Fax>"+faxSedeCedente+"</Fax>",strXML,new String[]{faxSedeCedente});
				appendXML("         <Email>"+mailSedeCedente+"</Email>",strXML,new String[]{mailSedeCedente});
			appendXML("     </Contatti>",strXML,new String[]{telefonoSedeCedente,faxSedeCedente,mailSedeCedente});

			appendXML("     <RiferimentoAmministrazione>"+riferimentoSedeCedente+"</RiferimentoAmministrazione>",strXML,new String[]{riferimentoSedeCedente});

		// Closes the seller block unconditionally, matching the unconditional opening tag.
		appendXML(" </CedentePrestatore>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String ragioneSocialeRapFisc=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_RAGIONE_SOCIALE_RAPPRESENTANTE_FISCALE"));
		// Fiscal representative data, all from configuration, with name fields cleaned like the
		// seller's.
		String nomeRapFisc=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_NOME_RAPPRESENTANTE_FISCALE"));
		String cognomeRapFisc=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_COGNOME_RAPPRESENTANTE_FISCALE"));
		String codicePaeseRapFisc=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE_RAPPRESENTANTE_FISCALE");
		String partitaIvaRapFisc=mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA_RAPPRESENTANTE_FISCALE");
		String codiceFiscaleRapFisc=mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE_RAPPRESENTANTE_FISCALE");
		String titoloRapFisc=mappaConfigFatturaXml.get("FATTXML_TITOLO_RAPPRESENTANTE_FISCALE");
		String codEORIRapFisc=mappaConfigFatturaXml.get("FATTXML_CODEROI_RAPPRESENTANTE_FISCALE");

		// The whole RappresentanteFiscale section is skipped when country, VAT number, tax code
		// and all three name fields are empty.
		appendXML(" <RappresentanteFiscale>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
			appendXML("     <DatiAnagrafici>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc});
					appendXML("             <IdPaese>"+codicePaeseRapFisc+"</IdPaese>",strXML,new String[]{codicePaeseRapFisc});
					appendXML("             <IdCodice>"+partitaIvaRapFisc+"</IdCodice>",strXML,new String[]{partitaIvaRapFisc});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc});
				appendXML("         <CodiceFiscale>"+codiceFiscaleRapFisc+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleRapFisc});
				appendXML("         <Anagrafica>",strXML,new String[]{ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
					appendXML("             <Denominazione>"+ragioneSocialeRapFisc+"</Denominazione>",strXML,new String[]{ragioneSocialeRapFisc});
					appendXML("             <Nome>"+nomeRapFisc+"</Nome>",strXML,new String[]{nomeRapFisc});
					appendXML("             <Cognome>"+cognomeRapFisc+"</Cognome>",strXML,new String[]{cognomeRapFisc});
					appendXML("             <Titolo>"+titoloRapFisc+"</Titolo>",strXML,new String[]{titoloRapFisc});
					appendXML("             <CodEORI>"+codEORIRapFisc+"</CodEORI>",strXML,new String[]{codEORIRapFisc});
				appendXML("         </Anagrafica>",strXML,new String[]{ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
			appendXML("     </DatiAnagrafici>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
		appendXML(" </RappresentanteFiscale>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});

		//------------------------------------------------------------------------------------------------

		String codicePaeseCliente="";

		// Customer country: the nation name stored in {#nazioneLeg} is looked up through
		// GestioneConfigurazione and its sigla is used. Any failure, including a null lookup
		// result, is swallowed and leaves the code empty, which drops IdPaese and Nazione and
		// triggers the non-IT postal-code rule below.
		try
		{
		Nazione nazioneCli=gestConf.getNazioneFromNome(c, (String)mappaReplace.get("{#nazioneLeg}"));
		codicePaeseCliente=nazioneCli.getSigla();
		}
		catch (Exception e)
		{

		}
		// Customer VAT number and tax code come straight from the placeholders; each element
		// disappears when its value is empty.
		String pIvaCliente=(String)mappaReplace.get("{#pIVACli}");
		String codiceFiscaleCliente=(String)mappaReplace.get("{#CFCli}");

		// Given name and surname are cleaned but written only combined, inside Denominazione.
		String nomeCliente=StringUtility.sistemaCaratteriSpecialiHTML((String)mappaReplace.get("{#nomeCli}"));
		String cognomeCliente=StringUtility.sistemaCaratteriSpecialiHTML((String)mappaReplace.get("{#cognomeCli}"));
		String titoloCliente="";
		String codEORICliente="";
		// The customer always appears as one Denominazione built from given name and surname. trim
		// removes the separator when one part is empty, so a surname alone yields just that
		// surname, and both empty yield "" and no Denominazione. Title and EORI code are fixed
		// empty, so their elements never appear.
		String denominazioneCliente=(nomeCliente+" "+cognomeCliente).trim();

		// Customer block: CessionarioCommittente and DatiAnagrafici are unconditional, while
		// IdFiscaleIVA and Anagrafica follow their values.
		appendXML(" <CessionarioCommittente>",strXML,null);
			appendXML("     <DatiAnagrafici>",strXML,null);
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseCliente,pIvaCliente});
					appendXML("             <IdPaese>"+codicePaeseCliente+"</IdPaese>",strXML,new String[]{codicePaeseCliente});
					appendXML("             <IdCodice>"+pIvaCliente+"</IdCodice>",strXML,new String[]{pIvaCliente});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseCliente,pIvaCliente});
				appendXML("         <CodiceFiscale>"+codiceFiscaleCliente+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleCliente});
				appendXML("         <Anagrafica>",strXML,new String[]{denominazioneCliente,titoloCliente,codEORICliente});
					appendXML("             <Denominazione>"+denominazioneCliente+"</Denominazione>",strXML,new String[]{denominazioneCliente});
					appendXML("             <Titolo>"+titoloCliente+"</Titolo>",strXML,new String[]{titoloCliente});
					appendXML("             <CodEORI>"+codEORICliente+"</CodEORI>",strXML,new String[]{codEORICliente});
				appendXML("         </Anagrafica>",strXML,new String[]{denominazioneCliente,titoloCliente,codEORICliente});
			appendXML("     </DatiAnagrafici>",strXML,null);


			// The legal address from the placeholders is cleaned before embedding, like the
			// seller's.
			String indirizzoSedeCliente=StringUtility.sistemaCaratteriSpecialiHTML((String)mappaReplace.get("{#indirizzoLeg}"));
			// The house number is fixed empty, so NumeroCivico is never written for the customer.
			String numeroCivicoCliente="";
			//Per i paesi diversi dall'Italia metto 00000 come cap
			String capCliente=(String)mappaReplace.get("{#capLeg}");
			// Any customer country other than IT, compared ignoring case, forces CAP to 00000;
			// this includes the empty code left by a failed lookup. Only Italian customers keep
			// their own postal code.
			if (!"IT".equalsIgnoreCase(codicePaeseCliente))
			{
				capCliente="00000";
			}
			String comuneCliente=(String)mappaReplace.get("{#cittaLeg}");
			String provinciaCliente=(String)mappaReplace.get("{#provLeg}");
			// Sede opens when any part of the customer address is set.
			appendXML("     <Sede>",strXML,new String[]{indirizzoSedeCliente,numeroCivicoCliente,capCliente,comuneCliente,provinciaCliente,codicePaeseCliente});
				appendXML("         <Indirizzo>"+indirizzoSedeCliente+"</Indirizzo>",strXML,new String[]{indirizzoSedeCliente});
				appendXML("         <NumeroCivico>"+numeroCivicoCliente+"</NumeroCivico>",strXML,new String[]{numeroCivicoCliente});
				appendXML("         <CAP>"+capCliente+"</CAP>",strXML,new String[]{capCliente});
				appendXML("         <Comune>"+comuneCliente+"</Comune>",strXML,new String[]{comuneCliente});
				appendXML("         <Provincia>"+provinciaCliente+"</Provincia>",strXML,new String[]{provinciaCliente});
				appendXML("         <Nazione>"+codicePaeseCliente+"</Nazione>",strXML,new String[]{codicePaeseCliente});
			appendXML("     </Sede>",strXML,new String[]{indirizzoSedeCliente,numeroCivicoCliente,capCliente,comuneCliente,provinciaCliente,codicePaeseCliente});
		appendXML(" </CessionarioCommittente>",strXML,null);



		//------------------------------------------------------------------------------------------------
		String ragioneSocialeTerzoInterm=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_RAGIONE_SOCIALE_TERZO_INTERM"));
		// Intermediary or issuing-party data, all from configuration.
		String nomeTerzoInterm=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_NOME_TERZO_INTERM"));
		String cognomeTerzoInterm=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_COGNOME_TERZO_INTERM"));
		String codicePaeseTerzoInterm=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE_TERZO_INTERM");
		String partitaIvaTerzoInterm=mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA_TERZO_INTERM");
		String codiceFiscaleTerzoInterm=mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE_TERZO_INTERM");
		String titoloTerzoInterm=mappaConfigFatturaXml.get("FATTXML_TITOLO_TERZO_INTERM");
		String codEORITerzoInterm=mappaConfigFatturaXml.get("FATTXML_CODEROI_TERZO_INTERM");

		// SoggettoEmittente is written after the intermediary block, as a direct child of the
		// header, and only when configured.
		String codTipoSoggettoEmittente=mappaConfigFatturaXml.get("FATTXML_COD_TIPO_SOGGETTO_EMITTENTE");

		// TerzoIntermediarioOSoggettoEmittente appears only when at least one of its eight values
		// is set.
		appendXML(" <TerzoIntermediarioOSoggettoEmittente>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
			appendXML("     <DatiAnagrafici>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm});
					appendXML("             <IdPaese>"+codicePaeseTerzoInterm+"</IdPaese>",strXML,new String[]{codicePaeseTerzoInterm});
					appendXML("             <IdCodice>"+partitaIvaTerzoInterm+"</IdCodice>",strXML,new String[]{partitaIvaTerzoInterm});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm});
				appendXML("         <CodiceFiscale>"+codiceFiscaleTerzoInterm+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleTerzoInterm});
				appendXML("         <Anagrafica>",strXML,new String[]{ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
					appendXML("             <Denominazione>"+ragioneSocialeTerzoInterm+"</Denominazione>",strXML,new String[]{ragioneSocialeTerzoInterm});
					appendXML("             <Nome>"+nomeTerzoInterm+"</Nome>",strXML,new String[]{nomeTerzoInterm});
					appendXML("             <Cognome>"+cognomeTerzoInterm+"</Cognome>",strXML,new String[]{cognomeTerzoInterm});
					appendXML("             <Titolo>"+titoloTerzoInterm+"</Titolo>",strXML,new String[]{titoloTerzoInterm});
					appendXML("             <CodEORI>"+codEORITerzoInterm+"</CodEORI>",strXML,new String[]{codEORITerzoInterm});
				appendXML("         </Anagrafica>",strXML,new String[]{ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
			appendXML("     </DatiAnagrafici>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
		appendXML(" </TerzoIntermediarioOSoggettoEmittente>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
		appendXML(" <SoggettoEmittente>"+codTipoSoggettoEmittente+"</SoggettoEmittente>",strXML,new String[]{codTipoSoggettoEmittente});

		// Header ends here; everything after belongs to FatturaElettronicaBody.
		appendXML("</FatturaElettronicaHeader>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String tipoDocumento="";
		// Maps the document type to TipoDocumento: STANDARD gives TD01 and NOTACREDITO gives TD04.
		// Any other type leaves the code empty and TipoDocumento is omitted.
		if ("STANDARD".equals(docFATT.getTipo()))
		{
			tipoDocumento="TD01";
		}
		else if ("NOTACREDITO".equals(docFATT.getTipo()))
		{
			tipoDocumento="TD04";
		}

		// Currency is fixed to EUR regardless of the document.
		String divisa="EUR";
		// Invoice date rendered with the yyyy-MM-dd pattern.
		String dataFattura=StringUtility.getDataFromTimeStamp(docFATT.getData(), "yyyy-MM-dd");
		// The number comes from the {#numeroDoc} placeholder, not from the counter used for
		// ProgressivoInvio.
		String numeroFattura=(String)mappaReplace.get("{#numeroDoc}");

		String bolloVirtuale="";
		String importoBollo="";
		// The stamp-duty block is produced only for a positive amount. The written amount adds VAT
		// at the configured rate: 2.00 with rate 22 gives 2.00 + (2.00 / 100) × 22 = 2.44. If the
		// rate cannot be read, the exception is swallowed and the plain amount is used.
		if (docFATT.getSpeseBolli()>0)
		{
			bolloVirtuale="SI";
			double ivaCalcolata=0.0;
			try
			{
				ivaCalcolata=((docFATT.getSpeseBolli()/100.0)*docFATT.getAliquotaIvaSpeseBolli().getValore());
			}
			catch (Exception e)
			{

			}
			// The stamp total is formatted with precision 2 and no flag, so it is written whenever
			// the amount is positive.
			importoBollo=StringUtility.getStrFromObject(docFATT.getSpeseBolli()+ivaCalcolata, 2, false);
		}

		// Body starts with DatiGenerali and DatiGeneraliDocumento, both unconditional.
		appendXML("<FatturaElettronicaBody>",strXML,null);
			appendXML(" <DatiGenerali>",strXML,null);
				appendXML("     <DatiGeneraliDocumento>",strXML,null);
					// Type, currency, date and number each depend only on their own value, so an
					// unknown document type simply drops TipoDocumento.
					appendXML("         <TipoDocumento>"+tipoDocumento+"</TipoDocumento>",strXML,new String[]{tipoDocumento});
					appendXML("         <Divisa>"+divisa+"</Divisa>",strXML,new String[]{divisa});
					appendXML("         <Data>"+dataFattura+"</Data>",strXML,new String[]{dataFattura});
					appendXML("         <Numero>"+numeroFattura+"</Numero>",strXML,new String[]{numeroFattura});

					String codTipoRitenutaCedente=mappaConfigFatturaXml.get("FATTXML_COD_TIPO_RITENUTA_CEDENTE");
					String aliquotaRitenutaCedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_RITENUTA_CEDENTE");
					String codCausalePayRitenutaCedente=mappaConfigFatturaXml.get("FATTXML_COD_CAUSALE_PAY_RITENUTA_CEDENTE");

					// DatiBollo appears only when the stamp amount is positive, since both check
					// values stay empty otherwise.
					appendXML("         <DatiBollo>",strXML,new String[]{bolloVirtuale,importoBollo});
						appendXML("             <BolloVirtuale>"+bolloVirtuale+"</BolloVirtuale>",strXML,new String[]{bolloVirtuale});
						appendXML("             <ImportoBollo>"+importoBollo+"</ImportoBollo>",strXML,new String[]{importoBollo});
					appendXML("         </DatiBollo>",strXML,new String[]{bolloVirtuale,importoBollo});


					String codTipoCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_COD_CASSA_PREV_1_CEDENTE");
					String aliquotaCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_CASSA_PREV_1_CEDENTE");
					String opzioneCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_OPZIONE_CASSA_PREV_1_CEDENTE");
					String codIvaCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_COD_IVA_CASSA_PREV_1_CEDENTE");

					String codTipoCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_COD_CASSA_PREV_2_CEDENTE");
					String aliquotaCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_CASSA_PREV_2_CEDENTE");
					String opzioneCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_OPZIONE_CASSA_PREV_2_CEDENTE");
					String codIvaCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_COD_IVA_CASSA_PREV_2_CEDENTE");

					String codTipoCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_COD_CASSA_PREV_3_CEDENTE");
					String aliquotaCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_CASSA_PREV_3_CEDENTE");
					String opzioneCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_OPZIONE_CASSA_PREV_3_CEDENTE");
					String codIvaCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_COD_IVA_CASSA_PREV_3_CEDENTE");




					// Document-level discount percentage from {#scontoSuDocDouble}; an empty
					// formatted value leaves the type empty, which drops the whole
					// ScontoMaggiorazione block.
					String scontoSuDoc=StringUtility.getStrFromObject(mappaReplace.get("{#scontoSuDocDouble}"), 2, true);
					//Se lo sconto è presente setto SC altrimenti lascio vuoto
					String tipoScontoMaggiorazione="";
					// Any non-empty discount is typed SC; this method never emits a surcharge
					// type.
					if ("".equals(scontoSuDoc))
					{
						tipoScontoMaggiorazione="";
					}
					else
					{
						tipoScontoMaggiorazione="SC";
					}

					// Document total from {#totaleDocDouble}; an empty formatted value drops
					// ImportoTotaleDocumento.
					String totaleDoc=StringUtility.getStrFromObject(mappaReplace.get("{#totaleDocDouble}"), 2, true);

					// The Causale text joins the formatted date and the document number, as in
					// "Fattura del <date> N.ro <number>"; it is never empty, so Causale is always
					// written.
					String strCausale="Fattura del "+dataFattura+" N.ro "+numeroFattura;
					// The customer's reference is the only purchase-order value produced; a
					// non-empty value opens DatiOrdineAcquisto holding just IdDocumento.
					String vostroRiferimento=(String)mappaReplace.get("{#vostroRif}");
					// ScontoMaggiorazione opens only when the type is SC; its Importo child never
					// appears because it is checked against vuoto.
					appendXML("         <ScontoMaggiorazione>",strXML,new String[]{tipoScontoMaggiorazione});
						appendXML("             <Tipo>"+tipoScontoMaggiorazione+"</Tipo>",strXML,new String[]{tipoScontoMaggiorazione});
						appendXML("             <Percentuale>"+scontoSuDoc+"</Percentuale>",strXML,new String[]{scontoSuDoc});
						appendXML("             <Importo>"+vuoto+"</Importo>",strXML,new String[]{vuoto});
					appendXML("         </ScontoMaggiorazione>",strXML,new String[]{tipoScontoMaggiorazione});
					appendXML("         <ImportoTotaleDocumento>"+totaleDoc+"</ImportoTotaleDocumento>",strXML,new String[]{totaleDoc});
					// Arrotondamento and Art73 are checked only against vuoto and never appear.
					appendXML("         <Arrotondamento>"+vuoto+"</Arrotondamento>",strXML,new String[]{vuoto});
					appendXML("         <Causale>"+strCausale+"</Causale>",strXML,new String[]{strCausale});
					appendXML("         <Art73>"+vuoto+"</Art73>",strXML,new String[]{vuoto});

				appendXML("     </DatiGeneraliDocumento>",strXML,null);

					// Only vostroRiferimento can open this block, since the other six check values
					// are vuoto.
					appendXML("     <DatiOrdineAcquisto>",strXML,new String[]{vostroRiferimento,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
						appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
						appendXML("         <IdDocumento>"+vostroRiferimento+"</IdDocumento>",strXML,new String[]{vostroRiferimento});
						appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
						appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
						appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
						appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
						appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
					appendXML("     </DatiOrdineAcquisto>",strXML,new String[]{vostroRiferimento,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});


				// DatiContratto through FatturaPrincipale are checked only against vuoto values,
				// so none of these lines reach the output. To emit one of them, the real value has
				// to go both into the element text and into its check array.
				appendXML("     <DatiContratto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiContratto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiConvenzione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiConvenzione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiRicezione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiRicezione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiFattureCollegate>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiFattureCollegate>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				// DatiSAL and DatiDDT follow the same vuoto-only pattern and produce no lines.
				appendXML("     <DatiSAL>",strXML,new String[]{vuoto});
					appendXML("         <RiferimentoFase>"+vuoto+"</RiferimentoFase>",strXML,new String[]{vuoto});
				appendXML("     </DatiSAL>",strXML,new String[]{vuoto});

				appendXML("     <DatiDDT>",strXML,new String[]{vuoto,vuoto,vuoto});
					appendXML("         <NumeroDDT>"+vuoto+"</NumeroDDT>",strXML,new String[]{vuoto});
					appendXML("         <DataDDT>"+vuoto+"</DataDDT>",strXML,new String[]{vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
				appendXML("     </DatiDDT>",strXML,new String[]{vuoto,vuoto,vuoto});

				// The whole transport block, including carrier identity and delivery address, is
				// checked only against vuoto and produces no lines.
				appendXML("     <DatiTrasporto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto});
					appendXML("         <DatiAnagraficiVettore>",strXML,new String[]{vuoto,vuoto,vuoto});
						appendXML("             <IdFiscaleIVA>",strXML,new String[]{vuoto,vuoto});
							appendXML("                 <IdPaese>"+vuoto+"</IdPaese>",strXML,new String[]{vuoto});
							appendXML("                 <IdCodice>"+vuoto+"</IdCodice>",strXML,new String[]{vuoto});
						appendXML("             </IdFiscaleIVA>",strXML,new String[]{vuoto,vuoto});
						appendXML("             <CodiceFiscale>"+vuoto+"</CodiceFiscale>",strXML,new String[]{vuoto});
						appendXML("             <Anagrafica>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto});
							appendXML("                 <Denominazione>"+vuoto+"</Denominazione>",strXML,new String[]{vuoto});
							appendXML("                 <Nome>"+vuoto+"</Nome>",strXML,new String[]{vuoto});
							appendXML("                 <Cognome>"+vuoto+"</Cognome>",strXML,new String[]{vuoto});
							appendXML("                 <Titolo>"+vuoto+"</Titolo>",strXML,new String[]{vuoto});
							appendXML("                 <CodEORI>"+vuoto+"</CodEORI>",strXML,new String[]{vuoto});
						appendXML("             </Anagrafica>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto});
						appendXML("             <NumeroLicenzaGuida>"+vuoto+"</NumeroLicenzaGuida>",strXML,new String[]{vuoto});
					appendXML("         </DatiAnagraficiVettore>",strXML,new String[]{vuoto,vuoto,vuoto});
					appendXML("         <MezzoTrasporto>"+vuoto+"</MezzoTrasporto>",strXML,new String[]{vuoto});
					appendXML("         <CausaleTrasporto>"+vuoto+"</CausaleTrasporto>",strXML,new String[]{vuoto});
					appendXML("         <NumeroColli>"+vuoto+"</NumeroColli>",strXML,new String[]{vuoto});
					appendXML("         <Descrizione>"+vuoto+"</Descrizione>",strXML,new String[]{vuoto});
					appendXML("         <UnitaMisuraPeso>"+vuoto+"</UnitaMisuraPeso>",strXML,new String[]{vuoto});
					appendXML("         <PesoLordo>"+vuoto+"</PesoLordo>",strXML,new String[]{vuoto});
					appendXML("         <PesoNetto>"+vuoto+"</PesoNetto>",strXML,new String[]{vuoto});
					appendXML("         <DataOraRitiro>"+vuoto+"</DataOraRitiro>",strXML,new String[]{vuoto});
					appendXML("         <DataInizioTrasporto>"+vuoto+"</DataInizioTrasporto>",strXML,new String[]{vuoto});
					appendXML("         <TipoResa>"+vuoto+"</TipoResa>",strXML,new String[]{vuoto});
					appendXML("         <IndirizzoResa>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
						appendXML("             <Indirizzo>"+vuoto+"</Indirizzo>",strXML,new String[]{vuoto});
						appendXML("             <NumeroCivico>"+vuoto+"</NumeroCivico>",strXML,new String[]{vuoto});
						appendXML("             <CAP>"+vuoto+"</CAP>",strXML,new String[]{vuoto});
						appendXML("             <Comune>"+vuoto+"</Comune>",strXML,new String[]{vuoto});
						appendXML("             <Provincia>"+vuoto+"</Provincia>",strXML,new String[]{vuoto});
						appendXML("             <Nazione>"+vuoto+"</Nazione>",strXML,new String[]{vuoto});
					appendXML("         </IndirizzoResa>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <DataOraConsegna>"+vuoto+"</DataOraConsegna>",strXML,new String[]{vuoto});
				appendXML("     </DatiTrasporto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto});


				appendXML("     <FatturaPrincipale>",strXML,new String[]{vuoto,vuoto});
					appendXML("         <NumeroFatturaPrincipale>"+vuoto+"</NumeroFatturaPrincipale>",strXML,new String[]{vuoto});
					appendXML("         <DataFatturaPrincipale>"+vuoto+"</DataFatturaPrincipale>",strXML,new String[]{vuoto});
				appendXML("     </FatturaPrincipale>",strXML,new String[]{vuoto,vuoto});


			// Closes DatiGenerali unconditionally, then opens the goods-and-services section that
			// holds the detail lines and VAT summaries.
			appendXML(" </DatiGenerali>",strXML,null);

		appendXML(" <DatiBeniServizi>",strXML,null);

		//------------------------------------------------------------------------------------------------
		//GESTIONE ARTICOLI
		//------------------------------------------------------------------------------------------------
		int numeroLinee=1;
		// Line numbers start at 1 and follow the iteration order of docFATT's article map, so
		// NumeroLinea reflects that map's ordering rather than any field of the article.
		Iterator iMappaArt=docFATT.getMappaArticoli().keySet().iterator();
		while (iMappaArt.hasNext())
		{
			// Each article is fetched by key from the same map whose keys are being iterated.
			ArticoloFattura artFATT=(ArticoloFattura)docFATT.getMappaArticoli().get(iMappaArt.next());

			// The current number is captured as text before the counter moves on, so the first
			// article gets 1, the second 2, and so on.
			String strNumeroLinee=Integer.toString(numeroLinee);
			numeroLinee++;

			// All fields start empty so that a NOTA line, which fills only some of them, leaves
			// the rest out of the XML.
			String codiceArt="";
			String descrizioneArt="";
			String unitaMisuraArt="";
			String quantitaDoubleArt="";
			String prezzoUnitarioArt="";
			String scontoDoubleArt="";
			String prezzoTotaleArt="";
			String ivaValueDoubleArt="";
			String naturaIva="";


			// Per-line placeholder map from GestioneFatture, holding this article's code,
			// description, unit, quantity, price, discount, amount, VAT rate and nature.
			HashMap mappaReplaceRiga=gestFatt.getMappaReplaceRigaFattura(docFATT, artFATT, rb);

			// Lines of type NOTA become text-only lines: quantity 1, unit price and total 0, and
			// the VAT rate and nature of the first summary bucket, {#aliquotaIVADouble_0} and
			// {#natura_0}, so the line carries a rate already present in DatiRiepilogo.
			if ("NOTA".equals(artFATT.getTipo()))
			{
				descrizioneArt=(String)mappaReplaceRiga.get("{#descrizioneArtXML}");
				// The fixed quantity and zero amounts go through the same formatter, with
				// precision 2, as the values of real lines.
				quantitaDoubleArt=StringUtility.getStrFromObject(1.0, 2, false);
				prezzoUnitarioArt=StringUtility.getStrFromObject(0.0, 2, false);
				prezzoTotaleArt=StringUtility.getStrFromObject(0.0, 2, false);
				String aliquotaIVAFirst=StringUtility.getStrFromObject(mappaReplace.get("{#aliquotaIVADouble_0}"), 2, false);
				String naturaFirst=(String)mappaReplace.get("{#natura_0}");
				ivaValueDoubleArt=aliquotaIVAFirst;
				naturaIva=naturaFirst;
			}
			else
			{
				// For real articles every value comes from the per-line placeholders; unit and
				// discount may be empty and then drop their elements.
				codiceArt=(String)mappaReplaceRiga.get("{#codiceArt}");
				descrizioneArt=(String)mappaReplaceRiga.get("{#descrizioneArtXML}");
				unitaMisuraArt=(String)mappaReplaceRiga.get("{#unitaMisuraArt}");
				// Quantity, total and VAT rate use precision 2, while the unit price below uses 8,
				// so small unit prices are not cut short.
				quantitaDoubleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#qtaDouble}"), 2, false);
				prezzoUnitarioArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#prezzoDouble}"), 8, false);
				// The line discount uses the same formatting flag as the document discount; an
				// empty result means no ScontoMaggiorazione for this line.
				scontoDoubleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#scontoDouble}"), 2, true);

				prezzoTotaleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#importoDouble}"), 2, false);
				ivaValueDoubleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#ivaValueDouble}"), 2, false);
				// The nature code is read only for real articles here; NOTA lines took theirs from
				// the first summary bucket above.
				naturaIva=(String)mappaReplaceRiga.get("{#naturaIvaArt}");
			}




			// Each article opens its own DettaglioLinee unconditionally.
			appendXML("     <DettaglioLinee>",strXML,null);
			appendXML("         <NumeroLinea>"+strNumeroLinee+"</NumeroLinea>",strXML,new String[]{strNumeroLinee});
			appendXML("         <TipoCessionePrestazione>"+vuoto+"</TipoCessionePrestazione>",strXML,new String[]{vuoto});
			// CodiceArticolo and TipoCessionePrestazione are checked against vuoto and never
			// written.
			appendXML("         <CodiceArticolo>",strXML,new String[]{vuoto});
			appendXML("             <CodiceTipo>"+vuoto+"</CodiceTipo>",strXML,new String[]{vuoto});
			appendXML("             <CodiceValore>"+vuoto+"</CodiceValore>",strXML,new String[]{vuoto});
			appendXML("         </CodiceArticolo>",strXML,new String[]{vuoto});
			// Description comes from the {#descrizioneArtXML} placeholder for both notes and real
			// articles.
			appendXML("         <Descrizione>"+descrizioneArt+"</Descrizione>",strXML,new String[]{descrizioneArt});
			appendXML("         <Quantita>"+quantitaDoubleArt+"</Quantita>",strXML,new String[]{quantitaDoubleArt});
			// UnitaMisura disappears for notes and for articles without a unit, since the value is
			// empty.
			appendXML("         <UnitaMisura>"+unitaMisuraArt+"</UnitaMisura>",strXML,new String[]{unitaMisuraArt});
			appendXML("         <DataInizioPeriodo>"+vuoto+"</DataInizioPeriodo>",strXML,new String[]{vuoto});
			appendXML("         <DataFinePeriodo>"+vuoto+"</DataFinePeriodo>",strXML,new String[]{vuoto});
			// PrezzoUnitario carries the precision-8 text for articles and the zero text for
			// notes.
			appendXML("         <PrezzoUnitario>"+prezzoUnitarioArt+"</PrezzoUnitario>",strXML,new String[]{prezzoUnitarioArt});

			//Se lo sconto è presente setto SC altrimenti lascio vuoto
			String tipoSC_MG_ART="";
			// Same SC rule as the document discount, applied per line.
			if ("".equals(scontoDoubleArt))
			{
				tipoSC_MG_ART="";
			}
			else
			{
				tipoSC_MG_ART="SC";
			}

			appendXML("         <ScontoMaggiorazione>",strXML,new String[]{tipoSC_MG_ART});
			appendXML("             <Tipo>"+tipoSC_MG_ART+"</Tipo>",strXML,new String[]{tipoSC_MG_ART});
			appendXML("             <Percentuale>"+scontoDoubleArt+"</Percentuale>",strXML,new String[]{scontoDoubleArt});
			appendXML("             <Importo>"+vuoto+"</Importo>",strXML,new String[]{vuoto});
			appendXML("         </ScontoMaggiorazione>",strXML,new String[]{tipoSC_MG_ART});
			// PrezzoTotale, AliquotaIVA and Natura each depend only on their own value.
			appendXML("         <PrezzoTotale>"+prezzoTotaleArt+"</PrezzoTotale>",strXML,new String[]{prezzoTotaleArt});
			appendXML("         <AliquotaIVA>"+ivaValueDoubleArt+"</AliquotaIVA>",strXML,new String[]{ivaValueDoubleArt});
			// Ritenuta and RiferimentoAmministrazione are checked against vuoto and produce no
			// output.
			appendXML("         <Ritenuta>"+vuoto+"</Ritenuta>",strXML,new String[]{vuoto});
			appendXML("         <Natura>"+naturaIva+"</Natura>",strXML,new String[]{naturaIva});
			appendXML("         <RiferimentoAmministrazione>"+vuoto+"</RiferimentoAmministrazione>",strXML,new String[]{vuoto});

			//Altri dati non usati: valori vuoti
			appendXML("         <AltriDatiGestionali>",strXML,new String[]{vuoto});
			// The AltriDatiGestionali group is checked only against vuoto and never appears.
			appendXML("             <TipoDato>"+vuoto+"</TipoDato>",strXML,new String[]{vuoto});
			appendXML("             <RiferimentoTesto>"+vuoto+"</RiferimentoTesto>",strXML,new String[]{vuoto});
			appendXML("             <RiferimentoNumero>"+vuoto+"</RiferimentoNumero>",strXML,new String[]{vuoto});
			appendXML("             <RiferimentoData>"+vuoto+"</RiferimentoData>",strXML,new String[]{vuoto});
			appendXML("         </AltriDatiGestionali>",strXML,new String[]{vuoto});


			appendXML("     </DettaglioLinee>",strXML,null);
		}






		//------------------------------------------------------------------------------------------------
		//GESTIONE RIEPILOGO DATI IVA
		int indexDR=0;

		// VAT summary: reads {#aliquotaIVADouble_0}, _1 and so on until the first missing index,
		// writing one DatiRiepilogo per bucket. Indexes must be contiguous from 0: with _0 and _2
		// present but no _1, only one block is written. Setting indexDR to -1 is what ends the
		// loop.
		while (indexDR>=0)
		{

			if (mappaReplace.get("{#aliquotaIVADouble_"+indexDR+"}")!=null)
			{
				String aliquotaIVA=StringUtility.getStrFromObject(mappaReplace.get("{#aliquotaIVADouble_"+indexDR+"}"), 2, false);
				String natura=(String)mappaReplace.get("{#natura_"+indexDR+"}");
				String riferimentoNormativo="";
				// The legal reference from {#aliquotaIVADesc_n} is written only for buckets with a
				// nature code; buckets without one get no RiferimentoNormativo.
				if ("".equals(natura))
				{
					riferimentoNormativo="";
				}
				else
				{
					riferimentoNormativo=(String)mappaReplace.get("{#aliquotaIVADesc_"+indexDR+"}");
				}

				// Taxable base and tax are read with the same index as the rate, so all three
				// describe one bucket.
				String imponibileImporto=StringUtility.getStrFromObject(mappaReplace.get("{#imponibileImportoDouble_"+indexDR+"}"), 2, false);
				String imposta=StringUtility.getStrFromObject(mappaReplace.get("{#impostaDouble_"+indexDR+"}"), 2, false);



				// DatiRiepilogo opens when either the rate or the taxable amount is non-empty.
				appendXML("     <DatiRiepilogo>",strXML,new String[]{aliquotaIVA,imponibileImporto});
					appendXML("         <AliquotaIVA>"+aliquotaIVA+"</AliquotaIVA>",strXML,new String[]{aliquotaIVA});
					appendXML("         <Natura>"+natura+"</Natura>",strXML,new String[]{natura});
					appendXML("         <SpeseAccessorie>"+vuoto+"</SpeseAccessorie>",strXML,new String[]{vuoto});
					appendXML("         <Arrotondamento>"+vuoto+"</Arrotondamento>",strXML,new String[]{vuoto});
					appendXML("         <ImponibileImporto>"+imponibileImporto+"</ImponibileImporto>",strXML,new String[]{imponibileImporto});
					appendXML("         <Imposta>"+imposta+"</Imposta>",strXML,new String[]{imposta});
					// EsigibilitaIVA comes from the single configured value and is the same in
					// every bucket.
					appendXML("         <EsigibilitaIVA>"+codEsigibilitaIVACedente+"</EsigibilitaIVA>",strXML,new String[]{codEsigibilitaIVACedente});
					appendXML("         <RiferimentoNormativo>"+riferimentoNormativo+"</RiferimentoNormativo>",strXML,new String[]{riferimentoNormativo});
				appendXML("     </DatiRiepilogo>",strXML,new String[]{aliquotaIVA,imponibileImporto});
				indexDR++;
			}
			else
			{
				indexDR=-1;
			}
		}
		//------------------------------------------------------------------------------------------------


		appendXML(" </DatiBeniServizi>",strXML,null);

		//------------------------------------------------------------------------------------------------
		appendXML(" <DatiVeicoli>",strXML,new String[]{vuoto,vuoto});
			// DatiVeicoli is checked only against vuoto and never written.
			appendXML("     <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
			appendXML("     <TotalePercorso>"+vuoto+"</TotalePercorso>",strXML,new String[]{vuoto});
		appendXML(" </DatiVeicoli>",strXML,new String[]{vuoto,vuoto});

		//------------------------------------------------------------------------------------------------
		GestioneCondizionePagamento gestCond=new GestioneCondizionePagamento();
		// The number of instalments comes from getNumeroRateFromDistanzaRate applied to the
		// payment condition. docFATT must carry an accounting record with payment conditions and a
		// payment type, since a null anywhere along these getter chains throws
		// NullPointerException out of creaXML.
		int numeroRateCond=gestCond.getNumeroRateFromDistanzaRate(docFATT.getContabile().getCondizioniPagamento().getDistanzaRate());

		// More than one instalment gives TP01, otherwise TP02: 3 instalments give TP01, while 1 or
		// 0 give TP02.
		String condizioniPagamento=(numeroRateCond>1) ? "TP01" : "TP02";
		// ModalitaPagamento is the payment type's code and is the same in every
		// DettaglioPagamento.
		String modalitaPagamento=docFATT.getContabile().getCondizioniPagamento().getTipoPagamento().getCodice();

		// Company bank coordinates from the placeholders are repeated in every payment detail.
		String myIBAN=(String)mappaReplace.get("{#myIBAN}");
		String myABI=(String)mappaReplace.get("{#myABI}");
		String myCAB=(String)mappaReplace.get("{#myCAB}");
		String mySwift=(String)mappaReplace.get("{#mySwift}");

		//Se ho almeno una data scadenza setto datePresenti a "presente"
		String datePresenti=((String)mappaReplace.get("{#dataTerminiPagamento_0}")!=null) ? "presente" : "";

		// condizioniPagamento is always TP01 or TP02, so the DatiPagamento wrapper and
		// CondizioniPagamento are written even when no instalment exists.
		appendXML(" <DatiPagamento>",strXML,new String[]{condizioniPagamento,datePresenti});
			appendXML("     <CondizioniPagamento>"+condizioniPagamento+"</CondizioniPagamento>",strXML,new String[]{condizioniPagamento});

			// Instalment loop over {#dataTerminiPagamento_0}, _1 and so on, stopping at the first
			// missing date; each present index yields one DettaglioPagamento with its due date and
			// amount.
			int indexDP=0;

			while (indexDP>=0)
			{
				String dataScadenzaPagamento=(String)mappaReplace.get("{#dataTerminiPagamento_"+indexDP+"}");

				if (dataScadenzaPagamento!=null)
				{
					// Instalment amount for the same index; an empty formatting result drops
					// ImportoPagamento for that detail only.
					String importoPagamento=StringUtility.getStrFromObject(mappaReplace.get("{#importoTermPayDouble_"+indexDP+"}"), 2, true);

					// DettaglioPagamento opens when either the payment code or the amount is
					// non-empty.
					appendXML("     <DettaglioPagamento>",strXML,new String[]{modalitaPagamento,importoPagamento});
						appendXML("         <Beneficiario>"+vuoto+"</Beneficiario>",strXML,new String[]{vuoto});
						appendXML("         <ModalitaPagamento>"+modalitaPagamento+"</ModalitaPagamento>",strXML,new String[]{modalitaPagamento});
						appendXML("         <DataRiferimentoTerminiPagamento>"+vuoto+"</DataRiferimentoTerminiPagamento>",strXML,new String[]{vuoto});
						appendXML("         <GiorniTerminiPagamento>"+vuoto+"</GiorniTerminiPagamento>",strXML,new String[]{vuoto});
						// The due date is written as stored in the placeholder, without
						// reformatting here.
						appendXML("         <DataScadenzaPagamento>"+dataScadenzaPagamento+"</DataScadenzaPagamento>",strXML,new String[]{dataScadenzaPagamento});
						appendXML("         <ImportoPagamento>"+importoPagamento+"</ImportoPagamento>",strXML,new String[]{importoPagamento});
						appendXML("         <CodUfficioPostale>"+vuoto+"</CodUfficioPostale>",strXML,new String[]{vuoto});
						appendXML("         <CognomeQuietanzante>"+vuoto+"</CognomeQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <NomeQuietanzante>"+vuoto+"</NomeQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <CFQuietanzante>"+vuoto+"</CFQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <TitoloQuietanzante>"+vuoto+"</TitoloQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <IstitutoFinanziario>"+vuoto+"</IstitutoFinanziario>",strXML,new String[]{vuoto});
						// IBAN, ABI, CAB and BIC each drop out independently when the
						// corresponding company value is empty.
						appendXML("         <IBAN>"+myIBAN+"</IBAN>",strXML,new String[]{myIBAN});
						appendXML("         <ABI>"+myABI+"</ABI>",strXML,new String[]{myABI});
						appendXML("         <CAB>"+myCAB+"</CAB>",strXML,new String[]{myCAB});
						appendXML("         <BIC>"+mySwift+"</BIC>",strXML,new String[]{mySwift});
						appendXML("         <ScontoPagamentoAnticipato>"+vuoto+"</ScontoPagamentoAnticipato>",strXML,new String[]{vuoto});
						appendXML("         <DataLimitePagamentoAnticipato>"+vuoto+"</DataLimitePagamentoAnticipato>",strXML,new String[]{vuoto});
						appendXML("         <PenalitaPagamentiRitardati>"+vuoto+"</PenalitaPagamentiRitardati>",strXML,new String[]{vuoto});
						appendXML("         <DataDecorrenzaPenale>"+vuoto+"</DataDecorrenzaPenale>",strXML,new String[]{vuoto});
						appendXML("         <CodicePagamento>"+vuoto+"</CodicePagamento>",strXML,new String[]{vuoto});
					appendXML("     </DettaglioPagamento>",strXML,new String[]{modalitaPagamento,importoPagamento});
					indexDP++;
				}
				else
				{
					// Leaving the loop by setting the index to -1 mirrors the VAT-summary loop
					// above.
					indexDP=-1;
				}
			}

		appendXML(" </DatiPagamento>",strXML,new String[]{condizioniPagamento,datePresenti});

		//------------------------------------------------------------------------------------------------
		appendXML(" <Allegati>",strXML,new String[]{vuoto,vuoto});
			// Allegati and all its children are checked only against vuoto, so this method never
			// writes attachments.
			appendXML("     <NomeAttachment>"+vuoto+"</NomeAttachment>",strXML,new String[]{vuoto});
			appendXML("     <AlgoritmoCompressione>"+vuoto+"</AlgoritmoCompressione>",strXML,new String[]{vuoto});
			appendXML("     <FormatoAttachment>"+vuoto+"</FormatoAttachment>",strXML,new String[]{vuoto});
			appendXML("     <DescrizioneAttachment>"+vuoto+"</DescrizioneAttachment>",strXML,new String[]{vuoto});
			appendXML("     <Attachment>"+vuoto+"</Attachment>",strXML,new String[]{vuoto});
		appendXML(" </Allegati>",strXML,new String[]{vuoto,vuoto});

		appendXML("</FatturaElettronicaBody>",strXML,null);


		//------------------------------------------------------------------------------------------------
		appendXML("</ns3:FatturaElettronica>",strXML,null);
		//------------------------------------------------------------------------------------------------

		//Genero il contenuto XML in memoria
		ByteArrayOutputStream baosOut=new ByteArrayOutputStream();
		// Encodes the text as UTF-8, matching the encoding declared in the XML prologue.
		try
		{
        DataOutputStream out=new DataOutputStream(baosOut);
        out.write(strXML.toString().getBytes(StandardCharsets.UTF_8));

        // Flushing and closing a ByteArrayOutputStream have no effect on its content, so the
        // caller can still read the bytes with toByteArray.
        baosOut.flush();
        baosOut.close();
       }
		catch(Throwable t)
		{
        // Any failure is printed and swallowed; the caller then receives whatever bytes were
        // written, possibly none.
        t.printStackTrace();
       }

		return baosOut;
	}


	
	/**
	 * Appends rigaXML plus a newline unless it must be suppressed. A null arrayStrCheck means
	 * always write. Otherwise the non-null values are concatenated and the line is written only
	 * when the result is non-empty: {"IT", ""} writes, {"", null} skips. Only the check values are
	 * inspected, never rigaXML itself, and no escaping is applied.
	 */
	public void appendXML(String rigaXML, StringBuilder sb, String [] arrayStrCheck)
	{
		String concat = "";
		
		if(arrayStrCheck != null)
			for (String value : arrayStrCheck) {
								
				// Null entries count as empty, so a value missing from a map suppresses the line
				// just like an empty string.
				if (value != null)
					concat += value;
				
			}
					
		if(!concat.isEmpty() || arrayStrCheck == null){
		sb.append(rigaXML);
		    sb.append("\n");
		}
	}

	/**
	 * Depth-first search of the XmlParser tree for entries whose key matches nomeTag ignoring
	 * case. Maps are scanned entry by entry, recursing into every non-matching value; lists are
	 * scanned element by element; any other value is a leaf. A matched value is not searched
	 * further, so each branch contributes its outermost match only.
	 */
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
					// Accumulates matches: the first becomes retObject, passed through
					// Utility.clone; each further match wraps the current result and the new value
					// into a fresh two-element list. Matches A, B and C therefore yield [[A, B],
					// C], not a flat list of three.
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
						// Non-matching values are searched recursively with retObject carried
						// along, so matches from every branch add to the same result.
						retObject = this.getObjectFromTag(value, nomeTag, retObject);
					}
				}

			}
			else
			{
				if(tree instanceof List)
				{
					List list = (List)tree;

					// List elements are searched in order with the same accumulator, so earlier
					// elements contribute their matches first.
					for (Integer index = 0; index < list.size(); index++) {
						Object value = list.get(index);
						retObject = this.getObjectFromTag(value, nomeTag, retObject);						
					}
				}
			}
		}
		// Null when nothing matched and the caller passed null as the starting accumulator, which
		// every call in this class does.
		return retObject;
	}

	/**
	 * Reads the text of a direct child: only the top-level entries of a Map are examined, with no
	 * recursion. Returns "" when tree is null or not a Map, when no key matches, or when the value
	 * is null. If several keys match ignoring case, the last one met during iteration wins, and a
	 * child with children of its own yields its toString().
	 */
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

	/**
	 * Builds the file name as country + identifier + "_" + five-digit counter + ".xml". For IT the
	 * identifier is the tax code, else the VAT number, else FATTXML_ID_UNIVOCO; any other country
	 * uses FATTXML_ID_UNIVOCO. A null docFATT gives XMLFATT.xml; otherwise mappaConfigFatturaXml
	 * must not be null.
	 */
	public String getNomeXmlFattura(DocumentoFattura docFATT, HashMap<String, String> mappaConfigFatturaXml)
	{
		String retVal = "XMLFATT.xml";
		
		if(docFATT != null)
		{

			String codicePaeseCedente = mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE");
			// Null or empty falls back to IT, the same default creaXML applies to the seller's
			// country.
			if(codicePaeseCedente == null || "".equals(codicePaeseCedente))
				codicePaeseCedente = "IT";
							
			// Each identifier is normalized from null to "" so the emptiness tests and the final
			// concatenation never see null.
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
			// Example: country IT, empty tax code, VAT number 12345678901 and counter 7 give
			// IT12345678901_00007.xml; with country FR the unique id is used whatever the tax code
			// holds.
			if("IT".equalsIgnoreCase(codicePaeseCedente)){
				if(!"".equals(codiceFiscaleCedente))
					identificativoCedente = codiceFiscaleCedente;
				else if(!"".equals(partitaIvaCedente))
					identificativoCedente = partitaIvaCedente;
			}
			
			String strNumeroFatt = Integer.toString(docFATT.getContatore());

			// keep the last 5 digits of the counter, or pad it to 5 digits
			try{
				// Example: counter 1234567 keeps 34567, while counter 7 is filled to 00007.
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

    /**
     * Parses an invoice XML string into a DocFattXML. Returns null when XmlParser yields no map;
     * otherwise every section object is created and filled even if its tag is absent, with missing
     * text fields read as "" and numbers passed through getDoubleFromString or
     * getIntegerFromString. Nested beans are inner classes, so each is created through its parent
     * instance, as in retVal.new DatiTrasmissione().
     */
    public DocFattXML getDocFattXmlFromXML(String xmlString)
    {
        // Holder for the tag name of the current lookup, reassigned before each use.
        String KEY_Nodo=null;
        DocFattXML retVal = null;
        XmlParser xmlParser = new XmlParser(xmlString);
        Map xmlMap= xmlParser.parseXML();
        //ANALISI XML E ASSEGNAZIONE DELLA STRUTTURA DATI
        if (xmlMap != null){
            retVal = new DocFattXML();

            KEY_Nodo = "FatturaElettronicaHeader";
            // Header subtree. Each header section is first located inside it and its fields are
            // read from that section's own node, so names such as Sede or DatiAnagrafici under the
            // customer are never confused with the seller's.
            Object FatturaElettronicaHeaderXML = getObjectFromTag(xmlMap, KEY_Nodo, null);

            DocFattXML.DatiTrasmissione datiTrasmissione = retVal.new DatiTrasmissione();
            KEY_Nodo = "DatiTrasmissione";
            Object datiTrasmissioneXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);
            KEY_Nodo = "IdTrasmittente";
            // Two-level lookup: getObjectFromTag finds IdTrasmittente anywhere below
            // DatiTrasmissione, then getStringFromTag reads its direct IdPaese and IdCodice
            // children.
            Object idTrasmittenteXML = getObjectFromTag(datiTrasmissioneXML, KEY_Nodo, null);
            KEY_Nodo = "IdPaese";
            datiTrasmissione.setIdPaese(getStringFromTag(idTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "IdCodice";
            datiTrasmissione.setIdCodicePiva(getStringFromTag(idTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "ProgressivoInvio";
            // ProgressivoInvio, FormatoTrasmissione and CodiceDestinatario are direct children of
            // DatiTrasmissione, so getStringFromTag reads them without another search.
            datiTrasmissione.setProgressivoInvio(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));
            KEY_Nodo = "FormatoTrasmissione";
            datiTrasmissione.setFormatoTrasmissione(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));
            KEY_Nodo = "CodiceDestinatario";
            datiTrasmissione.setCodiceDestinatario(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));
            KEY_Nodo = "ContattiTrasmittente";
            // Contacts are a nested node; Telefono and Email are read from it, while
            // PECDestinatario sits directly under DatiTrasmissione.
            Object contattiTrasmittenteXML= getObjectFromTag(datiTrasmissioneXML, KEY_Nodo, null);
            KEY_Nodo = "Telefono";
            datiTrasmissione.setTelefono(getStringFromTag(contattiTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "Email";
            datiTrasmissione.setEmail(getStringFromTag(contattiTrasmittenteXML, KEY_Nodo));
            KEY_Nodo = "PECDestinatario";
            datiTrasmissione.setPecDestinatario(getStringFromTag(datiTrasmissioneXML, KEY_Nodo));

            retVal.setDatiTrasmissione(datiTrasmissione);

            // Seller section: each sub-node (DatiAnagrafici, Sede, StabileOrganizzazione,
            // IscrizioneREA, Contatti) is located under the CedentePrestatore node and filled into
            // its own inner bean before being attached.
            DocFattXML.CedentePrestatore cedentePrestatore = retVal.new CedentePrestatore();
            KEY_Nodo = "CedentePrestatore";
            Object cedentePrestatoreXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

                DocFattXML.CedentePrestatore.DatiAnagrafici datiAnagraficiCP = cedentePrestatore.new DatiAnagrafici();
                KEY_Nodo = "DatiAnagrafici";
                // DatiAnagrafici is searched inside the seller node only; IdFiscaleIVA and
                // Anagrafica are then found inside it.
                Object datiAnagraficiXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);
                KEY_Nodo = "IdFiscaleIVA";
                Object idFiscaleIVAXML = getObjectFromTag(datiAnagraficiXML, KEY_Nodo, null);
                KEY_Nodo = "IdPaese";
                datiAnagraficiCP.setIdPaese(getStringFromTag(idFiscaleIVAXML, KEY_Nodo));
                KEY_Nodo = "IdCodice";
                datiAnagraficiCP.setIdCodicePiva(getStringFromTag(idFiscaleIVAXML, KEY_Nodo));
                KEY_Nodo = "CodiceFiscale";
                datiAnagraficiCP.setCodiceFiscale(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "Anagrafica";
                Object anagraficaXML = getObjectFromTag(datiAnagraficiXML, KEY_Nodo, null);
                KEY_Nodo = "Denominazione";
                datiAnagraficiCP.setDenominazione(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "Nome";
                datiAnagraficiCP.setNome(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "Cognome";
                datiAnagraficiCP.setCognome(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "Titolo";
                datiAnagraficiCP.setTitolo(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "CodEORI";
                datiAnagraficiCP.setCodEORI(getStringFromTag(anagraficaXML, KEY_Nodo));
                KEY_Nodo = "AlboProfessionale";
                // Register and tax-regime fields are direct children of DatiAnagrafici, not of
                // Anagrafica.
                datiAnagraficiCP.setAlboProfessionale(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "ProvinciaAlbo";
                datiAnagraficiCP.setProvinciaAlbo(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "NumeroIscrizioneAlbo";
                datiAnagraficiCP.setNumeroIscrizioneAlbo(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "DataIscrizioneAlbo";
                datiAnagraficiCP.setDataIscrizioneAlbo(getStringFromTag(datiAnagraficiXML, KEY_Nodo));
                KEY_Nodo = "RegimeFiscale";
                datiAnagraficiCP.setRegimeFiscale(getStringFromTag(datiAnagraficiXML, KEY_Nodo));

                cedentePrestatore.setDatiAnagrafici(datiAnagraficiCP);

                DocFattXML.CedentePrestatore.Sede sedeCP = cedentePrestatore.new Sede();
                KEY_Nodo = "Sede";
                // Sede is found anywhere below the seller node; its six address fields are direct
                // children.
                Object sedeCPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);
                KEY_Nodo = "Indirizzo";
                sedeCP.setIndirizzo(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "NumeroCivico";
                sedeCP.setNumeroCivico(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "CAP";
                sedeCP.setCap(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "Comune";
                sedeCP.setComune(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "Provincia";
                sedeCP.setProvincia(getStringFromTag(sedeCPXML, KEY_Nodo));
                KEY_Nodo = "Nazione";
                sedeCP.setNazione(getStringFromTag(sedeCPXML, KEY_Nodo));

                cedentePrestatore.setSede(sedeCP);

                DocFattXML.CedentePrestatore.StabileOrganizzazione stabileOrganizzazioneCP = cedentePrestatore.new StabileOrganizzazione();
                KEY_Nodo = "StabileOrganizzazione";
                // StabileOrganizzazione reuses the same address field names as Sede, read from its
                // own node.
                Object stabileOrganizzazioneCPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);

                KEY_Nodo = "Indirizzo";
                stabileOrganizzazioneCP.setIndirizzo(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "NumeroCivico";
                stabileOrganizzazioneCP.setNumeroCivico(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "CAP";
                stabileOrganizzazioneCP.setCap(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "Comune";
                stabileOrganizzazioneCP.setComune(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "Provincia";
                stabileOrganizzazioneCP.setProvincia(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));
                KEY_Nodo = "Nazione";
                stabileOrganizzazioneCP.setNazione(getStringFromTag(stabileOrganizzazioneCPXML, KEY_Nodo));

                cedentePrestatore.setStabileOrganizzazione(stabileOrganizzazioneCP);

                DocFattXML.CedentePrestatore.IscrizioneREA iscrizioneREACP = cedentePrestatore.new IscrizioneREA();
                KEY_Nodo = "IscrizioneREA";
                Object iscrizioneREACPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);

                KEY_Nodo = "Ufficio";
                iscrizioneREACP.setUfficio(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));
                KEY_Nodo = "NumeroREA";
                iscrizioneREACP.setNumeroREA(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));
                KEY_Nodo = "CapitaleSociale";
                // CapitaleSociale is the only numeric REA field; it goes through
                // getDoubleFromString, including the "" produced when the tag is missing.
                iscrizioneREACP.setCapitaleSociale(StringUtility.getDoubleFromString(getStringFromTag(iscrizioneREACPXML, KEY_Nodo)));
                KEY_Nodo = "SocioUnico";
                iscrizioneREACP.setSocioUnico(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));
                KEY_Nodo = "StatoLiquidazione";
                iscrizioneREACP.setStatoLiquidazione(getStringFromTag(iscrizioneREACPXML, KEY_Nodo));

                cedentePrestatore.setIscrizioneREA(iscrizioneREACP);

                DocFattXML.CedentePrestatore.Contatti contattiCP = cedentePrestatore.new Contatti();
                KEY_Nodo = "Contatti";
                // Contacts become their own bean; RiferimentoAmministrazione is read separately
                // from the seller node itself.
                Object contattiCPXML = getObjectFromTag(cedentePrestatoreXML, KEY_Nodo, null);
                KEY_Nodo = "Telefono";
                contattiCP.setTelefono(getStringFromTag(contattiCPXML, KEY_Nodo));
                KEY_Nodo = "Fax";
                contattiCP.setFax(getStringFromTag(contattiCPXML, KEY_Nodo));
                KEY_Nodo = "Email";
                contattiCP.setEmail(getStringFromTag(contattiCPXML, KEY_Nodo));

                cedentePrestatore.setContatti(contattiCP);

                // Il riferimento amministrazione si trova allo stesso livello del nodo DatiAnagrafici, Sede ecc.
                cedentePrestatore.setRiferimentoAmministrazione(getStringFromTag(cedentePrestatoreXML, "RiferimentoAmministrazione"));

            retVal.setCedentePrestatore(cedentePrestatore);

            DocFattXML.RappresentanteFiscale rappresentanteFiscale = retVal.new RappresentanteFiscale();
            KEY_Nodo = "RappresentanteFiscale";
            Object rappresentanteFiscaleXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

            // Fiscal representative: DatiAnagrafici is found inside the RappresentanteFiscale
            // node, but every field lands in one flat bean without intermediate objects.
            Object datiAnagraficiRFXML = getObjectFromTag(rappresentanteFiscaleXML,"DatiAnagrafici",null);
            Object idFiscaleIVARFXML = getObjectFromTag(datiAnagraficiRFXML,"IdFiscaleIVA",null);
            rappresentanteFiscale.setIdPaese(getStringFromTag(idFiscaleIVARFXML,"IdPaese"));
            rappresentanteFiscale.setIdCodicePiva(getStringFromTag(idFiscaleIVARFXML,"IdCodice"));
            rappresentanteFiscale.setCodiceFiscale(getStringFromTag(datiAnagraficiRFXML,"CodiceFiscale"));
            Object anagraficaRFXML = getObjectFromTag(datiAnagraficiRFXML,"Anagrafica",null);
            rappresentanteFiscale.setDenominazione(getStringFromTag(anagraficaRFXML,"Denominazione"));
            rappresentanteFiscale.setNome(getStringFromTag(anagraficaRFXML,"Nome"));
            rappresentanteFiscale.setCognome(getStringFromTag(anagraficaRFXML,"Cognome"));
            rappresentanteFiscale.setTitolo(getStringFromTag(anagraficaRFXML,"Titolo"));
            rappresentanteFiscale.setCodEORI(getStringFromTag(anagraficaRFXML,"CodEORI"));

            retVal.setRappresentanteFiscale(rappresentanteFiscale);

            // Customer section, built like the seller's with DatiAnagrafici, Sede and
            // StabileOrganizzazione inner beans.
            DocFattXML.CessionarioCommittente cessionarioCommittente = retVal.new CessionarioCommittente();
            KEY_Nodo = "CessionarioCommittente";
            Object cessionarioCommittenteXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

            DocFattXML.CessionarioCommittente.DatiAnagrafici datiAnagraficiCC = cessionarioCommittente.new DatiAnagrafici();
            KEY_Nodo = "DatiAnagrafici";
            Object datiAnagraficiCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);
            KEY_Nodo = "IdFiscaleIVA";
            Object idFiscaleIVACCXML = getObjectFromTag(datiAnagraficiCCXML, KEY_Nodo, null);
            KEY_Nodo = "IdPaese";
            datiAnagraficiCC.setIdPaese(getStringFromTag(idFiscaleIVACCXML, KEY_Nodo));
            KEY_Nodo = "IdCodice";
            datiAnagraficiCC.setIdCodicePiva(getStringFromTag(idFiscaleIVACCXML, KEY_Nodo));
            KEY_Nodo = "CodiceFiscale";
            datiAnagraficiCC.setCodiceFiscale(getStringFromTag(datiAnagraficiCCXML, KEY_Nodo));
            KEY_Nodo = "Anagrafica";
            Object anagraficaCCXML = getObjectFromTag(datiAnagraficiCCXML, KEY_Nodo, null);
            KEY_Nodo = "Denominazione";
            datiAnagraficiCC.setDenominazione(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "Nome";
            datiAnagraficiCC.setNome(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "Cognome";
            datiAnagraficiCC.setCognome(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "Titolo";
            datiAnagraficiCC.setTitolo(getStringFromTag(anagraficaCCXML, KEY_Nodo));
            KEY_Nodo = "CodEORI";
            datiAnagraficiCC.setCodEORI(getStringFromTag(anagraficaCCXML, KEY_Nodo));

            cessionarioCommittente.setDatiAnagrafici(datiAnagraficiCC);

            DocFattXML.CessionarioCommittente.Sede sedeCC = cessionarioCommittente.new Sede();
            KEY_Nodo = "Sede";
            Object sedeCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);
            KEY_Nodo = "Indirizzo";
            sedeCC.setIndirizzo(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "NumeroCivico";
            sedeCC.setNumeroCivico(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "CAP";
            sedeCC.setCap(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "Comune";
            sedeCC.setComune(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "Provincia";
            sedeCC.setProvincia(getStringFromTag(sedeCCXML, KEY_Nodo));
            KEY_Nodo = "Nazione";
            sedeCC.setNazione(getStringFromTag(sedeCCXML, KEY_Nodo));

            cessionarioCommittente.setSede(sedeCC);

            DocFattXML.CessionarioCommittente.StabileOrganizzazione stabileOrganizzazioneCC = cessionarioCommittente.new StabileOrganizzazione();
            KEY_Nodo = "StabileOrganizzazione";
            Object stabileOrganizzazioneCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);

            KEY_Nodo = "Indirizzo";
            stabileOrganizzazioneCC.setIndirizzo(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "NumeroCivico";
            stabileOrganizzazioneCC.setNumeroCivico(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "CAP";
            stabileOrganizzazioneCC.setCap(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "Comune";
            stabileOrganizzazioneCC.setComune(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "Provincia";
            stabileOrganizzazioneCC.setProvincia(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));
            KEY_Nodo = "Nazione";
            stabileOrganizzazioneCC.setNazione(getStringFromTag(stabileOrganizzazioneCCXML, KEY_Nodo));

            cessionarioCommittente.setStabileOrganizzazione(stabileOrganizzazioneCC);

            // The customer's own fiscal representative: IdFiscaleIVA is searched anywhere below
            // its node, while Denominazione, Nome and Cognome are read as direct children of the
            // RappresentanteFiscale node.
            DocFattXML.CessionarioCommittente.RappresentanteFiscale rappresentanteFiscaleCC = cessionarioCommittente.new RappresentanteFiscale();
            KEY_Nodo = "RappresentanteFiscale";
            Object rappresentanteFiscaleCCXML = getObjectFromTag(cessionarioCommittenteXML, KEY_Nodo, null);

            Object idFiscaleIVARFCCXML = getObjectFromTag(rappresentanteFiscaleCCXML,"IdFiscaleIVA",null);
            rappresentanteFiscaleCC.setIdPaese(getStringFromTag(idFiscaleIVARFCCXML,"IdPaese"));
            rappresentanteFiscaleCC.setIdCodicePiva(getStringFromTag(idFiscaleIVARFCCXML,"IdCodice"));
            rappresentanteFiscaleCC.setDenominazione(getStringFromTag(rappresentanteFiscaleCCXML,"Denominazione"));
            rappresentanteFiscaleCC.setNome(getStringFromTag(rappresentanteFiscaleCCXML,"Nome"));
            rappresentanteFiscaleCC.setCognome(getStringFromTag(rappresentanteFiscaleCCXML,"Cognome"));

            cessionarioCommittente.setRappresentanteFiscale(rappresentanteFiscaleCC);

            retVal.setCessionarioCommittente(cessionarioCommittente);

            // Intermediary data follows the same DatiAnagrafici, IdFiscaleIVA and Anagrafica path
            // as the fiscal representative, into one flat bean.
            DocFattXML.TerzoIntermediarioOSoggettoEmittente terzoIntermediarioOSoggettoEmittente = retVal.new TerzoIntermediarioOSoggettoEmittente();
            KEY_Nodo = "TerzoIntermediarioOSoggettoEmittente";
            Object terzoIntermediarioOSoggettoEmittenteXML = getObjectFromTag(FatturaElettronicaHeaderXML, KEY_Nodo, null);

            Object datiAnagraficiTZXML = getObjectFromTag(terzoIntermediarioOSoggettoEmittenteXML, "DatiAnagrafici", null);
            Object idFiscaleIVATZXML = getObjectFromTag(datiAnagraficiTZXML, "IdFiscaleIVA", null);
            terzoIntermediarioOSoggettoEmittente.setIdPaese(getStringFromTag(idFiscaleIVATZXML, "IdPaese"));
            terzoIntermediarioOSoggettoEmittente.setIdCodicePiva(getStringFromTag(idFiscaleIVATZXML, "IdCodice"));
            terzoIntermediarioOSoggettoEmittente.setCodiceFiscale(getStringFromTag(datiAnagraficiTZXML, "CodiceFiscale"));
            Object anagraficaTZXML = getObjectFromTag(datiAnagraficiTZXML, "Anagrafica", null);
            terzoIntermediarioOSoggettoEmittente.setDenominazione(getStringFromTag(anagraficaTZXML, "Denominazione"));
            terzoIntermediarioOSoggettoEmittente.setNome(getStringFromTag(anagraficaTZXML, "Nome"));
            terzoIntermediarioOSoggettoEmittente.setCognome(getStringFromTag(anagraficaTZXML, "Cognome"));
            terzoIntermediarioOSoggettoEmittente.setTitolo(getStringFromTag(anagraficaTZXML, "Titolo"));
            terzoIntermediarioOSoggettoEmittente.setCodEORI(getStringFromTag(anagraficaTZXML, "CodEORI"));

            retVal.setTerzoIntermediarioOSoggettoEmittente(terzoIntermediarioOSoggettoEmittente);

            // SoggettoEmittente is read as a direct child of the header node.
            retVal.setSoggettoEmittente(getStringFromTag(FatturaElettronicaHeaderXML, "SoggettoEmittente"));

            KEY_Nodo="FatturaElettronicaBody";
            // Bodies are collected from the whole parsed tree; the header was already consumed
            // separately.
            Object fatturaElettronicaBodyXML = getObjectFromTag(xmlMap,KEY_Nodo,null);
            LinkedList<DocFattXML.FatturaElettronicaBody> listaFatturaElettronicaBody = new LinkedList<DocFattXML.FatturaElettronicaBody>();
            //Sposto su una lista in cui facilmente posso estrarre i vari oggetti parsificati

            LinkedList listaFatturaElettronicaBodyXML = new LinkedList<>();
            // Normalizes the lookup result into a list: one body arrives as a Map and becomes a
            // one-element list, several arrive as a List and are copied. Anything else, including
            // null when no body exists, gives an empty list and therefore no bodies. The List
            // branch's cast requires an ArrayList.
            if (fatturaElettronicaBodyXML instanceof Map)
            {
                //se il mio oggetto che ho recuperato è una mappa è perchè ho un solo oggetto, quindi lo sposto in un altro oggetto per poterli trattare
                //faccio sempre qui la distinzione parsificazione più elementi in un oggetto list :: parsificazione elemento singolo in oggetto map
                listaFatturaElettronicaBodyXML.add(fatturaElettronicaBodyXML);
            } else if (fatturaElettronicaBodyXML instanceof List){
                listaFatturaElettronicaBodyXML = new LinkedList<>((ArrayList)fatturaElettronicaBodyXML);
            }
            // One FatturaElettronicaBody bean per element of the normalized list, in document
            // order.
            Integer indexBody=0;
            while (indexBody < listaFatturaElettronicaBodyXML.size()){
                fatturaElettronicaBodyXML = listaFatturaElettronicaBodyXML.get(indexBody);
                DocFattXML.FatturaElettronicaBody fatturaElettronicaBody = retVal.new FatturaElettronicaBody();

                // DatiGenerali, DatiGeneraliDocumento, DatiRitenuta and DatiBollo are created
                // before any reading, so they are attached to the body even when their tags are
                // missing.
                DocFattXML.FatturaElettronicaBody.DatiGenerali datiGenerali = fatturaElettronicaBody.new DatiGenerali();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento = datiGenerali.new DatiGeneraliDocumento();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiRitenuta datiRitenuta = datiGeneraliDocumento.new DatiRitenuta();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiBollo datiBollo = datiGeneraliDocumento.new DatiBollo();

                KEY_Nodo = "DatiGenerali";
                // DatiGeneraliDocumento is searched inside DatiGenerali, which is searched inside
                // the current body only.
                Object datiGeneraliXML = getObjectFromTag(fatturaElettronicaBodyXML, KEY_Nodo, null);
                KEY_Nodo = "DatiGeneraliDocumento";
                Object datiGeneraliDocumentoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                KEY_Nodo = "TipoDocumento";
                datiGeneraliDocumento.setTipoDocumento(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "Divisa";
                datiGeneraliDocumento.setDivisa(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "Data";
                datiGeneraliDocumento.setData(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "Numero";
                datiGeneraliDocumento.setNumero(getStringFromTag(datiGeneraliDocumentoXML,KEY_Nodo));
                KEY_Nodo = "DatiRitenuta";
                // Withholding amount and rate are parsed as doubles; type and payment reason stay
                // as text.
                Object datiRitenutaXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                KEY_Nodo = "TipoRitenuta";
                datiRitenuta.setTipoRitenuta(getStringFromTag(datiRitenutaXML,KEY_Nodo));
                KEY_Nodo = "ImportoRitenuta";
                datiRitenuta.setImportoRitenuta(StringUtility.getDoubleFromString(getStringFromTag(datiRitenutaXML,KEY_Nodo)));
                KEY_Nodo = "AliquotaRitenuta";
                datiRitenuta.setAliquotaRitenuta(StringUtility.getDoubleFromString(getStringFromTag(datiRitenutaXML,KEY_Nodo)));
                KEY_Nodo = "CausalePagamento";
                datiRitenuta.setCausalePagamento(getStringFromTag(datiRitenutaXML,KEY_Nodo));
                KEY_Nodo = "DatiBollo";
                Object datiBolloXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                KEY_Nodo = "BolloVirtuale";
                datiBollo.setBolloVirtuale(getStringFromTag(datiBolloXML,KEY_Nodo));
                KEY_Nodo = "ImportoBollo";
                // The stamp amount becomes a double; BolloVirtuale stays as text so the validator
                // can compare it with SI.
                datiBollo.setImportoBollo(StringUtility.getDoubleFromString(getStringFromTag(datiBolloXML,KEY_Nodo)));
                datiGeneraliDocumento.setDatiRitenuta(datiRitenuta);
                datiGeneraliDocumento.setDatiBollo(datiBollo);

                // Repeatable blocks such as DatiCassaPrevidenziale use the same Map-or-List
                // normalization as the bodies, then build one bean per entry in document order.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale> listaDatiCassaPrevidenziale = new LinkedList<>();
                KEY_Nodo = "DatiCassaPrevidenziale"; //lista
                Object datiCassaPrevidenzialeXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                LinkedList listaDatiCassaPrevidenzialeXML = new LinkedList<>();
                if (datiCassaPrevidenzialeXML instanceof Map)
                {
                    listaDatiCassaPrevidenzialeXML.add(datiCassaPrevidenzialeXML);
                } else if (datiCassaPrevidenzialeXML instanceof List){
                    listaDatiCassaPrevidenzialeXML = new LinkedList<>((ArrayList)datiCassaPrevidenzialeXML);
                }

                Integer indexCassa = 0;
                while (indexCassa < listaDatiCassaPrevidenzialeXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassaPrevidenziale = datiGeneraliDocumento.new DatiCassaPrevidenziale();

                    datiCassaPrevidenzialeXML = listaDatiCassaPrevidenzialeXML.get(indexCassa);
                    datiCassaPrevidenziale.setTipoCassa(getStringFromTag(datiCassaPrevidenzialeXML,"TipoCassa"));
                    datiCassaPrevidenziale.setAlCassa(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"AlCassa")));
                    datiCassaPrevidenziale.setImportoContributoCassa(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"ImportoContributoCassa")));
                    datiCassaPrevidenziale.setImponibileCassa(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"ImponibileCassa")));
                    datiCassaPrevidenziale.setAliquotaIVA(StringUtility.getDoubleFromString(getStringFromTag(datiCassaPrevidenzialeXML,"AliquotaIVA")));
                    datiCassaPrevidenziale.setRitenuta(getStringFromTag(datiCassaPrevidenzialeXML,"Ritenuta"));
                    datiCassaPrevidenziale.setNatura(getStringFromTag(datiCassaPrevidenzialeXML,"Natura"));
                    datiCassaPrevidenziale.setRiferimentoAmministrazione(getStringFromTag(datiCassaPrevidenzialeXML,"RiferimentoAmministrazione"));

                    listaDatiCassaPrevidenziale.add(datiCassaPrevidenziale);
                    indexCassa++;
                }

                datiGeneraliDocumento.setListaDatiCassaPrevidenziale(listaDatiCassaPrevidenziale);

                // Document-level discounts: each entry's percentage and amount are parsed as
                // doubles, its type kept as text.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione> listaScontoMaggiorazione = new LinkedList<>();
                KEY_Nodo = "ScontoMaggiorazione"; //lista
                Object scontoMaggiorazioneXML = getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                LinkedList listaScontoMaggiorazioneXML = new LinkedList<>();
                if (scontoMaggiorazioneXML instanceof Map)
                {
                    listaScontoMaggiorazioneXML.add(scontoMaggiorazioneXML);
                } else if (scontoMaggiorazioneXML instanceof List){
                    listaScontoMaggiorazioneXML = new LinkedList<>((ArrayList)scontoMaggiorazioneXML);
                }

                Integer indexScontoFattura = 0;
                while (indexScontoFattura < listaScontoMaggiorazioneXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione scontoMaggiorazione = datiGeneraliDocumento.new ScontoMaggiorazione();

                    scontoMaggiorazioneXML = listaScontoMaggiorazioneXML.get(indexScontoFattura);
                    scontoMaggiorazione.setTipo(getStringFromTag(scontoMaggiorazioneXML, "Tipo"));
                    scontoMaggiorazione.setPercentuale(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneXML, "Percentuale")));
                    scontoMaggiorazione.setImporto(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneXML, "Importo")));

                    listaScontoMaggiorazione.add(scontoMaggiorazione);
                    indexScontoFattura++;
                }

                datiGeneraliDocumento.setListaScontoMaggiorazione(listaScontoMaggiorazione);

                KEY_Nodo = "ImportoTotaleDocumento";
                // Total and rounding are single values read directly from DatiGeneraliDocumento
                // and parsed as doubles.
                datiGeneraliDocumento.setImportoTotaleDocumento(StringUtility.getDoubleFromString(getStringFromTag(datiGeneraliDocumentoXML, KEY_Nodo)));

                KEY_Nodo = "Arrotondamento";
                datiGeneraliDocumento.setArrotondamento(StringUtility.getDoubleFromString(getStringFromTag(datiGeneraliDocumentoXML, KEY_Nodo)));

                // Causale may repeat. A single text-only Causale arrives as a String rather than a
                // Map, so that case is wrapped too, and each list element is cast to String when
                // copied into listaCausale.
                LinkedList<String> listaCausale = new LinkedList<>();
                KEY_Nodo = "Causale";
                Object causaleXML=getObjectFromTag(datiGeneraliDocumentoXML, KEY_Nodo, null);
                LinkedList listaCausaleXML = new LinkedList<>();
                if (causaleXML instanceof Map)
                {
                    listaCausaleXML.add(causaleXML);
                } else if (causaleXML instanceof List){
                    listaCausaleXML = new LinkedList<>((ArrayList)causaleXML);
                } else if (causaleXML instanceof String){
                    listaCausaleXML.add(causaleXML);
                }

                Integer indexCausale = 0;
                while (indexCausale < listaCausaleXML.size()){
                    listaCausale.add((String)listaCausaleXML.get(indexCausale));
                    indexCausale++;
                }
                datiGeneraliDocumento.setListaCausale(listaCausale);

                KEY_Nodo = "Art73";
                datiGeneraliDocumento.setArt73(getStringFromTag(datiGeneraliDocumentoXML, KEY_Nodo));

                datiGenerali.setDatiGeneraliDocumento(datiGeneraliDocumento);

                // Purchase-order references: one bean per DatiOrdineAcquisto, normalized the same
                // way.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto> listaDatiOrdineAcquisto = new LinkedList<>();
                KEY_Nodo = "DatiOrdineAcquisto"; //lista
                Object datiOrdineAcquistoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiOrdineAcquistoXML = new LinkedList<>();
                if (datiOrdineAcquistoXML instanceof Map)
                {
                    listaDatiOrdineAcquistoXML.add(datiOrdineAcquistoXML);
                } else if (datiOrdineAcquistoXML instanceof List){
                    listaDatiOrdineAcquistoXML = new LinkedList<>((ArrayList)datiOrdineAcquistoXML);
                }

                Integer indexOrdineAcquisto = 0;
                while (indexOrdineAcquisto < listaDatiOrdineAcquistoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto datiOrdineAcquisto = datiGenerali.new DatiOrdineAcquisto();

                    datiOrdineAcquistoXML = listaDatiOrdineAcquistoXML.get(indexOrdineAcquisto);

                    // RiferimentoNumeroLinea may repeat inside each block: a lone value arrives as
                    // a String and is wrapped, several arrive as a List and are copied. The list
                    // is stored in the bean as parsed, without numeric conversion.
                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiOrdineAcquistoXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiOrdineAcquisto.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);

                    datiOrdineAcquisto.setIdDocumento(getStringFromTag(datiOrdineAcquistoXML,"IdDocumento"));
                    datiOrdineAcquisto.setData(getStringFromTag(datiOrdineAcquistoXML,"Data"));
                    datiOrdineAcquisto.setNumItem(getStringFromTag(datiOrdineAcquistoXML,"NumItem"));
                    datiOrdineAcquisto.setCodiceCommessaConvenzione(getStringFromTag(datiOrdineAcquistoXML,"CodiceCommessaConvenzione"));
                    datiOrdineAcquisto.setCodiceCUP(getStringFromTag(datiOrdineAcquistoXML,"CodiceCUP"));
                    datiOrdineAcquisto.setCodiceCIG(getStringFromTag(datiOrdineAcquistoXML,"CodiceCIG"));

                    listaDatiOrdineAcquisto.add(datiOrdineAcquisto);
                    indexOrdineAcquisto++;
                }

                datiGenerali.setListaDatiOrdineAcquisto(listaDatiOrdineAcquisto);

                // Contract references, built exactly like purchase-order references.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto> listaDatiContratto = new LinkedList<>();
                KEY_Nodo = "DatiContratto"; //lista
                Object datiContrattoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiContrattoXML = new LinkedList<>();
                if (datiContrattoXML instanceof Map)
                {
                    listaDatiContrattoXML.add(datiContrattoXML);
                } else if (datiContrattoXML instanceof List){
                    listaDatiContrattoXML = new LinkedList<>((ArrayList)datiContrattoXML);
                }

                Integer indexContratto = 0;
                while (indexContratto < listaDatiContrattoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto datiContratto = datiGenerali.new DatiContratto();

                    datiContrattoXML = listaDatiContrattoXML.get(indexContratto);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiContrattoXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiContratto.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiContratto.setIdDocumento(getStringFromTag(datiContrattoXML,"IdDocumento"));
                    datiContratto.setData(getStringFromTag(datiContrattoXML,"Data"));
                    datiContratto.setNumItem(getStringFromTag(datiContrattoXML,"NumItem"));
                    datiContratto.setCodiceCommessaConvenzione(getStringFromTag(datiContrattoXML,"CodiceCommessaConvenzione"));
                    datiContratto.setCodiceCUP(getStringFromTag(datiContrattoXML,"CodiceCUP"));
                    datiContratto.setCodiceCIG(getStringFromTag(datiContrattoXML,"CodiceCIG"));

                    listaDatiContratto.add(datiContratto);
                    indexContratto++;
                }

                datiGenerali.setListaDatiContratto(listaDatiContratto);

                // Agreement references, with the same structure and field set.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione> listaDatiConvenzione = new LinkedList<>();
                KEY_Nodo = "DatiConvenzione"; //lista
                Object datiConvenzioneXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiConvenzioneXML = new LinkedList<>();
                if (datiConvenzioneXML instanceof Map)
                {
                    listaDatiConvenzioneXML.add(datiConvenzioneXML);
                } else if (datiConvenzioneXML instanceof List){
                    listaDatiConvenzioneXML = new LinkedList<>((ArrayList)datiConvenzioneXML);
                }

                Integer indexConvenzione = 0;
                while (indexConvenzione < listaDatiConvenzioneXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione datiConvenzione = datiGenerali.new DatiConvenzione();

                    datiConvenzioneXML = listaDatiConvenzioneXML.get(indexConvenzione);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiConvenzioneXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiConvenzione.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiConvenzione.setIdDocumento(getStringFromTag(datiConvenzioneXML,"IdDocumento"));
                    datiConvenzione.setData(getStringFromTag(datiConvenzioneXML,"Data"));
                    datiConvenzione.setNumItem(getStringFromTag(datiConvenzioneXML,"NumItem"));
                    datiConvenzione.setCodiceCommessaConvenzione(getStringFromTag(datiConvenzioneXML,"CodiceCommessaConvenzione"));
                    datiConvenzione.setCodiceCUP(getStringFromTag(datiConvenzioneXML,"CodiceCUP"));
                    datiConvenzione.setCodiceCIG(getStringFromTag(datiConvenzioneXML,"CodiceCIG"));

                    listaDatiConvenzione.add(datiConvenzione);
                    indexConvenzione++;
                }

                datiGenerali.setListaDatiConvenzione(listaDatiConvenzione);

                // Receipt references, with the same structure and field set.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione> listaDatiRicezione = new LinkedList<>();
                KEY_Nodo = "DatiRicezione"; //lista
                Object datiRicezioneXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiRicezioneXML = new LinkedList<>();
                if (datiRicezioneXML instanceof Map)
                {
                    listaDatiRicezioneXML.add(datiRicezioneXML);
                } else if (datiRicezioneXML instanceof List){
                    listaDatiRicezioneXML = new LinkedList<>((ArrayList)datiRicezioneXML);
                }

                Integer indexRicezione = 0;
                while (indexRicezione < listaDatiRicezioneXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione datiRicezione = datiGenerali.new DatiRicezione();

                    datiRicezioneXML = listaDatiRicezioneXML.get(indexRicezione);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiRicezioneXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiRicezione.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiRicezione.setIdDocumento(getStringFromTag(datiRicezioneXML,"IdDocumento"));
                    datiRicezione.setData(getStringFromTag(datiRicezioneXML,"Data"));
                    datiRicezione.setNumItem(getStringFromTag(datiRicezioneXML,"NumItem"));
                    datiRicezione.setCodiceCommessaConvenzione(getStringFromTag(datiRicezioneXML,"CodiceCommessaConvenzione"));
                    datiRicezione.setCodiceCUP(getStringFromTag(datiRicezioneXML,"CodiceCUP"));
                    datiRicezione.setCodiceCIG(getStringFromTag(datiRicezioneXML,"CodiceCIG"));

                    listaDatiRicezione.add(datiRicezione);
                    indexRicezione++;
                }

                datiGenerali.setListaDatiRicezione(listaDatiRicezione);

                // Linked-invoice references, with the same structure and field set.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate> listaDatiFattureCollegate = new LinkedList<>();
                KEY_Nodo = "DatiFattureCollegate"; //lista
                Object datiFattureCollegateXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiFattureCollegateXML = new LinkedList<>();
                if (datiFattureCollegateXML instanceof Map)
                {
                    listaDatiFattureCollegateXML.add(datiFattureCollegateXML);
                } else if (datiFattureCollegateXML instanceof List){
                    listaDatiFattureCollegateXML = new LinkedList<>((ArrayList)datiFattureCollegateXML);
                }

                Integer indexFattureCollegate = 0;
                while (indexFattureCollegate < listaDatiFattureCollegateXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate datiFattureCollegate = datiGenerali.new DatiFattureCollegate();

                    datiFattureCollegateXML = listaDatiFattureCollegateXML.get(indexFattureCollegate);

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiFattureCollegateXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiFattureCollegate.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);
                    datiFattureCollegate.setIdDocumento(getStringFromTag(datiFattureCollegateXML,"IdDocumento"));
                    datiFattureCollegate.setData(getStringFromTag(datiFattureCollegateXML,"Data"));
                    datiFattureCollegate.setNumItem(getStringFromTag(datiFattureCollegateXML,"NumItem"));
                    datiFattureCollegate.setCodiceCommessaConvenzione(getStringFromTag(datiFattureCollegateXML,"CodiceCommessaConvenzione"));
                    datiFattureCollegate.setCodiceCUP(getStringFromTag(datiFattureCollegateXML,"CodiceCUP"));
                    datiFattureCollegate.setCodiceCIG(getStringFromTag(datiFattureCollegateXML,"CodiceCIG"));

                    listaDatiFattureCollegate.add(datiFattureCollegate);
                    indexFattureCollegate++;
                }

                datiGenerali.setListaDatiFattureCollegate(listaDatiFattureCollegate);

                // Work-progress entries carry only RiferimentoFase, parsed with
                // getIntegerFromString.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL> listaDatiSAL = new LinkedList<>();
                KEY_Nodo = "DatiSAL"; //lista
                Object datiSALXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiSALXML = new LinkedList<>();
                if (datiSALXML instanceof Map)
                {
                    listaDatiSALXML.add(datiSALXML);
                } else if (datiSALXML instanceof List){
                    listaDatiSALXML = new LinkedList<>((ArrayList)datiSALXML);
                }

                Integer indexSAL = 0;
                while (indexSAL < listaDatiSALXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL = datiGenerali.new DatiSAL();

                    datiSALXML = listaDatiSALXML.get(indexSAL);

                    datiSAL.setRiferimentoFase(StringUtility.getIntegerFromString(getStringFromTag(datiSALXML,"RiferimentoFase")));

                    listaDatiSAL.add(datiSAL);
                    indexSAL++;
                }

                datiGenerali.setListaDatiSAL(listaDatiSAL);

                // Transport documents: number and date as text plus their own
                // RiferimentoNumeroLinea list.
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT> listaDatiDDT = new LinkedList<>();
                KEY_Nodo = "DatiDDT"; //lista
                Object datiDDTXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);
                LinkedList listaDatiDDTXML = new LinkedList<>();
                if (datiDDTXML instanceof Map)
                {
                    listaDatiDDTXML.add(datiDDTXML);
                } else if (datiDDTXML instanceof List){
                    listaDatiDDTXML = new LinkedList<>((ArrayList)datiDDTXML);
                }

                Integer indexDDT = 0;
                while (indexDDT < listaDatiDDTXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT = datiGenerali.new DatiDDT();

                    datiDDTXML = listaDatiDDTXML.get(indexDDT);

                    datiDDT.setNumeroDDT(getStringFromTag(datiDDTXML,"NumeroDDT"));
                    datiDDT.setDataDDT(getStringFromTag(datiDDTXML,"DataDDT"));

                    Object riferimentoNumeroLineaXML = getObjectFromTag(datiDDTXML, "RiferimentoNumeroLinea", null);
                    LinkedList listaRiferimentoNumeroLineaXML = new LinkedList<>();
                    if (listaRiferimentoNumeroLineaXML instanceof Map)
                    {
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof List){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>((ArrayList)riferimentoNumeroLineaXML);
                    } else if (riferimentoNumeroLineaXML instanceof String){
                        listaRiferimentoNumeroLineaXML = new LinkedList<>();
                        listaRiferimentoNumeroLineaXML.add(riferimentoNumeroLineaXML);
                    }
                    datiDDT.setListaRiferimentoNumeroLinea(listaRiferimentoNumeroLineaXML);

                    listaDatiDDT.add(datiDDT);
                    indexDDT++;
                }

                datiGenerali.setListaDatiDDT(listaDatiDDT);

                // DatiTrasporto is a single block; its carrier data and delivery address are inner
                // beans created from the DatiTrasporto instance.
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto = datiGenerali.new DatiTrasporto();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore datiAnagraficiVettore = datiTrasporto.new DatiAnagraficiVettore();
                DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.IndirizzoResa indirizzoResa = datiTrasporto.new IndirizzoResa();

                KEY_Nodo = "DatiTrasporto"; //un blocco
                Object datiTrasportoXML = getObjectFromTag(datiGeneraliXML, KEY_Nodo, null);

                // Carrier identity follows the DatiAnagrafici pattern, while the licence number is
                // a direct child of DatiAnagraficiVettore.
                Object DatiAnagraficiVettoreXML = getObjectFromTag(datiTrasportoXML,"DatiAnagraficiVettore",null);
                Object idFiscaleIVAVettoreXML = getObjectFromTag(DatiAnagraficiVettoreXML,"IdFiscaleIVA",null);
                datiAnagraficiVettore.setIdPaese(getStringFromTag(idFiscaleIVAVettoreXML,"IdPaese"));
                datiAnagraficiVettore.setIdCodicePiva(getStringFromTag(idFiscaleIVAVettoreXML,"IdCodice"));
                datiAnagraficiVettore.setCodiceFiscale(getStringFromTag(DatiAnagraficiVettoreXML,"CodiceFiscale"));
                Object anagraficaVettoreXML = getObjectFromTag(DatiAnagraficiVettoreXML,"Anagrafica",null);
                datiAnagraficiVettore.setDenominazione(getStringFromTag(anagraficaVettoreXML,"Denominazione"));
                datiAnagraficiVettore.setNome(getStringFromTag(anagraficaVettoreXML,"Nome"));
                datiAnagraficiVettore.setCognome(getStringFromTag(anagraficaVettoreXML,"Cognome"));
                datiAnagraficiVettore.setTitolo(getStringFromTag(anagraficaVettoreXML,"Titolo"));
                datiAnagraficiVettore.setCodEORI(getStringFromTag(anagraficaVettoreXML,"CodEORI"));
                datiAnagraficiVettore.setNumeroLicenzaGuida(getStringFromTag(DatiAnagraficiVettoreXML,"NumeroLicenzaGuida"));

                datiTrasporto.setDatiAnagraficiVettore(datiAnagraficiVettore);

                datiTrasporto.setMezzoTrasporto(getStringFromTag(datiTrasportoXML,"MezzoTrasporto"));
                datiTrasporto.setCausaleTrasporto(getStringFromTag(datiTrasportoXML,"CausaleTrasporto"));
                // Package count is parsed as an integer, gross and net weight as doubles; all date
                // fields stay as text.
                datiTrasporto.setNumeroColli(StringUtility.getIntegerFromString(getStringFromTag(datiTrasportoXML,"NumeroColli")));
                datiTrasporto.setDescrizione(getStringFromTag(datiTrasportoXML,"Descrizione"));
                datiTrasporto.setUnitaMisuraPeso(getStringFromTag(datiTrasportoXML,"UnitaMisuraPeso"));
                datiTrasporto.setPesoLordo(StringUtility.getDoubleFromString(getStringFromTag(datiTrasportoXML,"PesoLordo")));
                datiTrasporto.setPesoNetto(StringUtility.getDoubleFromString(getStringFromTag(datiTrasportoXML,"PesoNetto")));
                datiTrasporto.setDataOraRitiro(getStringFromTag(datiTrasportoXML,"DataOraRitiro"));
                datiTrasporto.setDataInizioTrasporto(getStringFromTag(datiTrasportoXML,"DataInizioTrasporto"));
                datiTrasporto.setTipoResa(getStringFromTag(datiTrasportoXML,"TipoResa"));

                Object indirizzoResaXML = getObjectFromTag(datiTrasportoXML, "IndirizzoResa", null);
                    indirizzoResa.setIndirizzo(getStringFromTag(indirizzoResaXML,"Indirizzo"));
                    indirizzoResa.setNumeroCivico(getStringFromTag(indirizzoResaXML,"NumeroCivico"));
                    indirizzoResa.setCap(getStringFromTag(indirizzoResaXML,"CAP"));
                    indirizzoResa.setComune(getStringFromTag(indirizzoResaXML,"Comune"));
                    indirizzoResa.setProvincia(getStringFromTag(indirizzoResaXML,"Provincia"));
                    indirizzoResa.setNazione(getStringFromTag(indirizzoResaXML,"Nazione"));

                datiTrasporto.setIndirizzoResa(indirizzoResa);

                datiTrasporto.setDataOraConsegna(getStringFromTag(datiTrasportoXML,"DataOraConsegna"));

                datiGenerali.setDatiTrasporto(datiTrasporto);

                // Main-invoice reference, a single block with number and date kept as text.
                DocFattXML.FatturaElettronicaBody.DatiGenerali.FatturaPrincipale fatturaPrincipale = datiGenerali.new FatturaPrincipale();
                KEY_Nodo = "FatturaPrincipale"; //un blocco
                Object fatturaPrincipaleXML = getObjectFromTag(datiGeneraliXML,KEY_Nodo,null);
                fatturaPrincipale.setNumeroFatturaPrincipale(getStringFromTag(fatturaPrincipaleXML,"NumeroFatturaPrincipale"));
                fatturaPrincipale.setDataFatturaPrincipale(getStringFromTag(fatturaPrincipaleXML,"DataFatturaPrincipale"));

                datiGenerali.setFatturaPrincipale(fatturaPrincipale);

                fatturaElettronicaBody.setDatiGenerali(datiGenerali);

                // Goods and services: detail lines and VAT summaries are both read from the
                // DatiBeniServizi node of the current body.
                DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi = fatturaElettronicaBody.new DatiBeniServizi();
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee> listaDettaglioLinee = new LinkedList<>();
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo> listaDatiRiepilogo = new LinkedList<>();

                KEY_Nodo = "DatiBeniServizi"; //un blocco
                Object datiBeniServiziXML = getObjectFromTag(fatturaElettronicaBodyXML,KEY_Nodo,null);

                KEY_Nodo = "DettaglioLinee"; //lista
                Object dettaglioLineeXML = getObjectFromTag(datiBeniServiziXML,KEY_Nodo,null);
                LinkedList listaDettaglioLineeXML = new LinkedList<>();
                if (dettaglioLineeXML instanceof Map)
                {
                    listaDettaglioLineeXML.add(dettaglioLineeXML);
                } else if (dettaglioLineeXML instanceof List){
                    listaDettaglioLineeXML = new LinkedList<>((ArrayList)dettaglioLineeXML);
                }

                Integer indexDettaglioLinee = 0;
                while (indexDettaglioLinee < listaDettaglioLineeXML.size()){
                    // Per line, three inner lists are built (article codes, discounts, other
                    // management data), each normalized from Map or List.
                    DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee = datiBeniServizi.new DettaglioLinee();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo> listaCodiceArticolo = new LinkedList<>();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione> listaScontoMaggiorazioneBS = new LinkedList<>();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali> listaAltriDatiGestionali = new LinkedList<>();

                    dettaglioLineeXML = listaDettaglioLineeXML.get(indexDettaglioLinee);

                    // NumeroLinea becomes an Integer; quantity, unit price, total price and VAT
                    // rate become doubles.
                    dettaglioLinee.setNumeroLinea(StringUtility.getIntegerFromString(getStringFromTag(dettaglioLineeXML,"NumeroLinea")));
                    dettaglioLinee.setTipoCessionePrestazione(getStringFromTag(dettaglioLineeXML,"TipoCessionePrestazione"));

                    Object codiceArticoloXML = getObjectFromTag(dettaglioLineeXML, "CodiceArticolo", null);
                    LinkedList listaCodiceArticoloXML = new LinkedList<>();
                    if (codiceArticoloXML instanceof Map)
                    {
                        listaCodiceArticoloXML.add(codiceArticoloXML);
                    } else if (codiceArticoloXML instanceof List){
                        listaCodiceArticoloXML = new LinkedList<>((ArrayList)codiceArticoloXML);
                    }

                    Integer indexCodiceArticolo = 0;
                    while (indexCodiceArticolo < listaCodiceArticoloXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo codiceArticolo = dettaglioLinee.new CodiceArticolo();

                        codiceArticoloXML = listaCodiceArticoloXML.get(indexCodiceArticolo);

                        codiceArticolo.setCodiceTipo(getStringFromTag(codiceArticoloXML,"CodiceTipo"));
                        codiceArticolo.setCodiceValore(getStringFromTag(codiceArticoloXML,"CodiceValore"));

                        listaCodiceArticolo.add(codiceArticolo);
                        indexCodiceArticolo++;
                    }

                    dettaglioLinee.setListaCodiceArticolo(listaCodiceArticolo);

                    dettaglioLinee.setDescrizione(getStringFromTag(dettaglioLineeXML,"Descrizione"));
                    dettaglioLinee.setQuantita(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"Quantita")));
                    dettaglioLinee.setUnitaMisura(getStringFromTag(dettaglioLineeXML,"UnitaMisura"));
                    dettaglioLinee.setDataInizioPeriodo(getStringFromTag(dettaglioLineeXML,"DataInizioPeriodo"));
                    dettaglioLinee.setDataFinePeriodo(getStringFromTag(dettaglioLineeXML,"DataFinePeriodo"));
                    dettaglioLinee.setPrezzoUnitario(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"PrezzoUnitario")));

                    Object scontoMaggiorazioneBSXML = getObjectFromTag(dettaglioLineeXML, "ScontoMaggiorazione", null);
                    LinkedList listaScontoMaggiorazioneBSXML = new LinkedList<>();
                    if (scontoMaggiorazioneBSXML instanceof Map)
                    {
                        listaScontoMaggiorazioneBSXML.add(scontoMaggiorazioneBSXML);
                    } else if (scontoMaggiorazioneBSXML instanceof List){
                        listaScontoMaggiorazioneBSXML = new LinkedList<>((ArrayList)scontoMaggiorazioneBSXML);
                    }

                    Integer indexScontoLinea = 0;
                    while (indexScontoLinea < listaScontoMaggiorazioneBSXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione scontoMaggiorazione = dettaglioLinee.new ScontoMaggiorazione();

                        scontoMaggiorazioneBSXML = listaScontoMaggiorazioneBSXML.get(indexScontoLinea);

                        scontoMaggiorazione.setTipo(getStringFromTag(scontoMaggiorazioneBSXML, "Tipo"));
                        scontoMaggiorazione.setPercentuale(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneBSXML, "Percentuale")));
                        scontoMaggiorazione.setImporto(StringUtility.getDoubleFromString(getStringFromTag(scontoMaggiorazioneBSXML, "Importo")));

                        listaScontoMaggiorazioneBS.add(scontoMaggiorazione);
                        indexScontoLinea++;
                    }

                    dettaglioLinee.setListaScontoMaggiorazione(listaScontoMaggiorazioneBS);

                    dettaglioLinee.setPrezzoTotale(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"PrezzoTotale")));
                    dettaglioLinee.setAliquotaIVA(StringUtility.getDoubleFromString(getStringFromTag(dettaglioLineeXML,"AliquotaIVA")));
                    dettaglioLinee.setRitenuta(getStringFromTag(dettaglioLineeXML,"Ritenuta"));
                    dettaglioLinee.setNatura(getStringFromTag(dettaglioLineeXML,"Natura"));
                    dettaglioLinee.setRiferimentoAmministrazione(getStringFromTag(dettaglioLineeXML,"RiferimentoAmministrazione"));

                    // Other management data: the numeric reference becomes a double, type, text
                    // and date stay as text.
                    Object altriDatiGestionaliXML = getObjectFromTag(dettaglioLineeXML, "AltriDatiGestionali", null);
                    LinkedList listaAltriDatiGestionaliXML = new LinkedList<>();
                    if (altriDatiGestionaliXML instanceof Map)
                    {
                        listaAltriDatiGestionaliXML.add(altriDatiGestionaliXML);
                    } else if (altriDatiGestionaliXML instanceof List){
                        listaAltriDatiGestionaliXML = new LinkedList<>((ArrayList)altriDatiGestionaliXML);
                    }

                    Integer indexAltriDatiGestionali = 0;
                    while (indexAltriDatiGestionali < listaAltriDatiGestionaliXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali altriDatiGestionali = dettaglioLinee.new AltriDatiGestionali();

                        altriDatiGestionaliXML = listaAltriDatiGestionaliXML.get(indexAltriDatiGestionali);

                        altriDatiGestionali.setTipoDato(getStringFromTag(altriDatiGestionaliXML,"TipoDato"));
                        altriDatiGestionali.setRiferimentoTesto(getStringFromTag(altriDatiGestionaliXML,"RiferimentoTesto"));
                        altriDatiGestionali.setRiferimentoNumero(StringUtility.getDoubleFromString(getStringFromTag(altriDatiGestionaliXML,"RiferimentoNumero")));
                        altriDatiGestionali.setRiferimentoData(getStringFromTag(altriDatiGestionaliXML,"RiferimentoData"));

                        listaAltriDatiGestionali.add(altriDatiGestionali);
                        indexAltriDatiGestionali++;
                    }

                    dettaglioLinee.setListaAltriDatiGestionali(listaAltriDatiGestionali);
                    listaDettaglioLinee.add(dettaglioLinee);
                    indexDettaglioLinee++;
                }

                datiBeniServizi.setListaDettaglioLinee(listaDettaglioLinee);

                KEY_Nodo = "DatiRiepilogo"; //lista
                // VAT summaries: rate, accessory expenses, rounding, taxable amount and tax are
                // doubles; nature, chargeability and legal reference stay as text.
                Object datiRiepilogoXML = getObjectFromTag(datiBeniServiziXML,KEY_Nodo,null);
                LinkedList listaDatiRiepilogoXML = new LinkedList<>();
                if (datiRiepilogoXML instanceof Map)
                {
                    listaDatiRiepilogoXML.add(datiRiepilogoXML);
                } else if (datiRiepilogoXML instanceof List){
                    listaDatiRiepilogoXML = new LinkedList<>((ArrayList)datiRiepilogoXML);
                }

                Integer indexRiepilogo = 0;
                while (indexRiepilogo < listaDatiRiepilogoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo = datiBeniServizi.new DatiRiepilogo();

                    datiRiepilogoXML = listaDatiRiepilogoXML.get(indexRiepilogo);

                    datiRiepilogo.setAliquotaIVA(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"AliquotaIVA")));
                    datiRiepilogo.setNatura(getStringFromTag(datiRiepilogoXML,"Natura"));
                    datiRiepilogo.setSpeseAccessorie(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"SpeseAccessorie")));
                    datiRiepilogo.setArrotondamento(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"Arrotondamento")));
                    datiRiepilogo.setImponibileImporto(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"ImponibileImporto")));
                    datiRiepilogo.setImposta(StringUtility.getDoubleFromString(getStringFromTag(datiRiepilogoXML,"Imposta")));
                    datiRiepilogo.setEsigibilitaIVA(getStringFromTag(datiRiepilogoXML,"EsigibilitaIVA"));
                    datiRiepilogo.setRiferimentoNormativo(getStringFromTag(datiRiepilogoXML,"RiferimentoNormativo"));
                    listaDatiRiepilogo.add(datiRiepilogo);
                    indexRiepilogo++;
                }

                datiBeniServizi.setListaDatiRiepilogo(listaDatiRiepilogo);

                fatturaElettronicaBody.setDatiBeniServizi(datiBeniServizi);

                // Vehicle data is single and both fields stay as text.
                DocFattXML.FatturaElettronicaBody.DatiVeicoli datiVeicoli = fatturaElettronicaBody.new DatiVeicoli();

                KEY_Nodo = "DatiVeicoli";
                Object datiVeicoliXML = getObjectFromTag(fatturaElettronicaBodyXML,KEY_Nodo,null);

                datiVeicoli.setData(getStringFromTag(datiVeicoliXML,"Data"));
                datiVeicoli.setTotalePercorso(getStringFromTag(datiVeicoliXML,"TotalePercorso"));

                fatturaElettronicaBody.setDatiVeicoli(datiVeicoli);

                LinkedList<DocFattXML.FatturaElettronicaBody.DatiPagamento> listaDatiPagamento = new LinkedList<>();
                KEY_Nodo = "DatiPagamento"; //lista
                // Payment blocks: a LinkedList result is reused as it is, an ArrayList is copied,
                // and a single Map is wrapped.
                Object datiPagamentoXML = getObjectFromTag(fatturaElettronicaBodyXML, KEY_Nodo, null);
                LinkedList listaDatiPagamentoXML = new LinkedList<>();
                if (datiPagamentoXML instanceof Map)
                {
                    listaDatiPagamentoXML.add(datiPagamentoXML);
                } else if (datiPagamentoXML instanceof List){
                    if (datiPagamentoXML instanceof LinkedList){
                        listaDatiPagamentoXML = (LinkedList)datiPagamentoXML;
                    } else {
                        listaDatiPagamentoXML = new LinkedList<>((ArrayList) datiPagamentoXML);
                    }
                }

                Integer indexPagamento = 0;
                while (indexPagamento < listaDatiPagamentoXML.size()){
                    DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento = fatturaElettronicaBody.new DatiPagamento();
                    LinkedList<DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento> listaDettaglioPagamento = new LinkedList<>();

                    datiPagamentoXML = listaDatiPagamentoXML.get(indexPagamento);

                    datiPagamento.setCondizioniPagamento(getStringFromTag(datiPagamentoXML,"CondizioniPagamento"));

                    // Payment details inside each block get the same three-way normalization.
                    Object dettaglioPagamentoXML = getObjectFromTag(datiPagamentoXML, "DettaglioPagamento", null);

                    LinkedList listaDettaglioPagamentoXML = new LinkedList<>();

                    if (dettaglioPagamentoXML instanceof Map)
                    {
                        listaDettaglioPagamentoXML.add(dettaglioPagamentoXML);
                    } else if (dettaglioPagamentoXML instanceof List){
                        if (dettaglioPagamentoXML instanceof LinkedList){
                            listaDettaglioPagamentoXML = (LinkedList)dettaglioPagamentoXML;
                        } else {
                            listaDettaglioPagamentoXML = new LinkedList<>((ArrayList) dettaglioPagamentoXML);
                        }
                    }

                    Integer indexDettaglioPagamento = 0;

                    while (indexDettaglioPagamento < listaDettaglioPagamentoXML.size()){
                        DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento = datiPagamento.new DettaglioPagamento();

                        dettaglioPagamentoXML = listaDettaglioPagamentoXML.get(indexDettaglioPagamento);

                        dettaglioPagamento.setBeneficiario(getStringFromTag(dettaglioPagamentoXML,"Beneficiario"));
                        dettaglioPagamento.setModalitaPagamento(getStringFromTag(dettaglioPagamentoXML,"ModalitaPagamento"));
                        dettaglioPagamento.setDataRiferimentoTerminiPagamento(getStringFromTag(dettaglioPagamentoXML,"DataRiferimentoTerminiPagamento"));
                        // Days, ABI and CAB become integers; amounts, early-payment discount and
                        // late penalty become doubles; everything else stays as text.
                        dettaglioPagamento.setGiorniTerminiPagamento(StringUtility.getIntegerFromString(getStringFromTag(dettaglioPagamentoXML,"GiorniTerminiPagamento")));
                        dettaglioPagamento.setDataScadenzaPagamento(getStringFromTag(dettaglioPagamentoXML,"DataScadenzaPagamento"));
                        dettaglioPagamento.setImportoPagamento(StringUtility.getDoubleFromString(getStringFromTag(dettaglioPagamentoXML,"ImportoPagamento")));
                        dettaglioPagamento.setCodUfficioPostale(getStringFromTag(dettaglioPagamentoXML,"CodUfficioPostale"));
                        dettaglioPagamento.setCognomeQuietanzante(getStringFromTag(dettaglioPagamentoXML,"CognomeQuietanzante"));
                        dettaglioPagamento.setNomeQuietanzante(getStringFromTag(dettaglioPagamentoXML,"NomeQuietanzante"));
                        dettaglioPagamento.setCFQuietanzante(getStringFromTag(dettaglioPagamentoXML,"CFQuietanzante"));
                        dettaglioPagamento.setTitoloQuietanzante(getStringFromTag(dettaglioPagamentoXML,"TitoloQuietanzante"));
                        dettaglioPagamento.setIstitutoFinanziario(getStringFromTag(dettaglioPagamentoXML,"IstitutoFinanziario"));
                        dettaglioPagamento.setIBAN(getStringFromTag(dettaglioPagamentoXML,"IBAN"));
                        dettaglioPagamento.setABI(StringUtility.getIntegerFromString(getStringFromTag(dettaglioPagamentoXML,"ABI")));
                        dettaglioPagamento.setCAB(StringUtility.getIntegerFromString(getStringFromTag(dettaglioPagamentoXML,"CAB")));
                        dettaglioPagamento.setBIC(getStringFromTag(dettaglioPagamentoXML,"BIC"));
                        dettaglioPagamento.setScontoPagamentoAnticipato(StringUtility.getDoubleFromString(getStringFromTag(dettaglioPagamentoXML,"ScontoPagamentoAnticipato")));
                        dettaglioPagamento.setDataLimitePagamentoAnticipato(getStringFromTag(dettaglioPagamentoXML,"DataLimitePagamentoAnticipato"));
                        dettaglioPagamento.setPenalitaPagamentiRitardati(StringUtility.getDoubleFromString(getStringFromTag(dettaglioPagamentoXML,"PenalitaPagamentiRitardati")));
                        dettaglioPagamento.setDataDecorrenzaPenale(getStringFromTag(dettaglioPagamentoXML,"DataDecorrenzaPenale"));
                        dettaglioPagamento.setCodicePagamento(getStringFromTag(dettaglioPagamentoXML,"CodicePagamento"));

                        listaDettaglioPagamento.add(dettaglioPagamento);
                        indexDettaglioPagamento++;
                    }

                    datiPagamento.setListaDettaglioPagamento(listaDettaglioPagamento);
                    listaDatiPagamento.add(datiPagamento);
                    indexPagamento++;
                }

                fatturaElettronicaBody.setListaDatiPagamento(listaDatiPagamento);

                LinkedList<DocFattXML.FatturaElettronicaBody.Allegati> listaAllegati = new LinkedList<>();
                KEY_Nodo = "Allegati"; //lista
                // Attachments keep all five fields as text, including the attachment content
                // itself.
                Object allegatiXML = getObjectFromTag(fatturaElettronicaBodyXML, KEY_Nodo, null);
                LinkedList listaAllegatiXML = new LinkedList<>();
                if (allegatiXML instanceof Map)
                {
                    listaAllegatiXML.add(allegatiXML);
                } else if (allegatiXML instanceof List){
                    listaAllegatiXML = new LinkedList<>((ArrayList)allegatiXML);
                }

                Integer indexAllegati = 0;
                while (indexAllegati < listaAllegatiXML.size()){
                    DocFattXML.FatturaElettronicaBody.Allegati allegati = fatturaElettronicaBody.new Allegati();

                    allegatiXML = listaAllegatiXML.get(indexAllegati);

                    allegati.setNomeAttachment(getStringFromTag(allegatiXML, "NomeAttachment"));
                    allegati.setAlgoritmoCompressione(getStringFromTag(allegatiXML, "AlgoritmoCompressione"));
                    allegati.setFormatoAttachment(getStringFromTag(allegatiXML, "FormatoAttachment"));
                    allegati.setDescrizioneAttachment(getStringFromTag(allegatiXML, "DescrizioneAttachment"));
                    allegati.setAttachment(getStringFromTag(allegatiXML, "Attachment"));

                    listaAllegati.add(allegati);
                    indexAllegati++;
                }
                fatturaElettronicaBody.setListaAllegati(listaAllegati);

                listaFatturaElettronicaBody.add(fatturaElettronicaBody);
                indexBody++;
            } //while
            // The body list is attached only once every body has been built.
            retVal.setListaFatturaElettronicaBody(listaFatturaElettronicaBody);
        }
        return retVal;
    }


    /**
     * Replacement table for sistemaCaratteriSpecialiXML, applied in insertion order, which
     * LinkedHashMap keeps. Entity keys come before the bare ampersand: "A&amp;B" first matches
     * "&amp;" and becomes "AEB", while running the single "&" rule first would leave "AEamp;B".
     * Accented Latin letters map to base letters; most other symbols map to ASCII text or to
     * nothing.
     */
    public LinkedHashMap getMappaCaratteriSpecialiXML() {
        LinkedHashMap mappaCharSpecial = new LinkedHashMap();
        mappaCharSpecial.put("&euro","E");
        mappaCharSpecial.put("&pound;","L");
        mappaCharSpecial.put("&amp;","E");
        mappaCharSpecial.put("&#36;","$");
        mappaCharSpecial.put("¢","c");
        mappaCharSpecial.put("£","L.");
        mappaCharSpecial.put("¤","");
        mappaCharSpecial.put("¥","");
        mappaCharSpecial.put("¦","");
        mappaCharSpecial.put("§","");
        mappaCharSpecial.put("¨","");
        mappaCharSpecial.put("©","C");
        mappaCharSpecial.put("ª","");
        mappaCharSpecial.put("«","");
        mappaCharSpecial.put("¬","");
        mappaCharSpecial.put("®","");
        mappaCharSpecial.put("¯","");
        mappaCharSpecial.put("°","");
        mappaCharSpecial.put("±","+-");
        mappaCharSpecial.put("²","");
        mappaCharSpecial.put("³","");
        mappaCharSpecial.put("´","'");
        mappaCharSpecial.put("µ","");
        mappaCharSpecial.put("¶","");
        mappaCharSpecial.put("·","");
        mappaCharSpecial.put("¸","");
        mappaCharSpecial.put("¹","");
        mappaCharSpecial.put("º","");
        mappaCharSpecial.put("»","");
        mappaCharSpecial.put("¼","");
        mappaCharSpecial.put("½","");
        mappaCharSpecial.put("¾","");
        mappaCharSpecial.put("¿","");
        mappaCharSpecial.put("À","A");
        mappaCharSpecial.put("Á","A");
        mappaCharSpecial.put("Â","A");
        mappaCharSpecial.put("Ã","A");
        mappaCharSpecial.put("Ä","A");
        mappaCharSpecial.put("Å","A");
        mappaCharSpecial.put("Æ","AE");
        mappaCharSpecial.put("Ç","C");
        mappaCharSpecial.put("È","E");
        mappaCharSpecial.put("É","E");
        mappaCharSpecial.put("Ê","E");
        mappaCharSpecial.put("Ë","E");
        mappaCharSpecial.put("Ì","I");
        mappaCharSpecial.put("Í","I");
        mappaCharSpecial.put("Î","I");
        mappaCharSpecial.put("Ï","I");
        mappaCharSpecial.put("Ð","");
        mappaCharSpecial.put("Ñ","N");
        mappaCharSpecial.put("Ò","O");
        mappaCharSpecial.put("Ó","O");
        mappaCharSpecial.put("Ô","O");
        mappaCharSpecial.put("Õ","O");
        mappaCharSpecial.put("Ö","O");
        mappaCharSpecial.put("×","x");
        mappaCharSpecial.put("Ø","O");
        mappaCharSpecial.put("Ù","U");
        mappaCharSpecial.put("Ú","U");
        mappaCharSpecial.put("Û","U");
        mappaCharSpecial.put("Ü","U");
        mappaCharSpecial.put("Ý","Y");
        mappaCharSpecial.put("Þ","");
        mappaCharSpecial.put("ß","");
        mappaCharSpecial.put("à","a");
        mappaCharSpecial.put("á","a");
        mappaCharSpecial.put("â","a");
        mappaCharSpecial.put("ã","a");
        mappaCharSpecial.put("ä","a");
        mappaCharSpecial.put("å","a");
        mappaCharSpecial.put("æ","ae");
        mappaCharSpecial.put("ç","c");
        mappaCharSpecial.put("è","e");
        mappaCharSpecial.put("é","e");
        mappaCharSpecial.put("ê","e");
        mappaCharSpecial.put("ë","e");
        mappaCharSpecial.put("ì","i");
        mappaCharSpecial.put("í","i");
        mappaCharSpecial.put("î","i");
        mappaCharSpecial.put("ï","i");
        mappaCharSpecial.put("ð","o");
        mappaCharSpecial.put("ñ","n");
        mappaCharSpecial.put("ò","o");
        mappaCharSpecial.put("ó","0");
        mappaCharSpecial.put("ô","o");
        mappaCharSpecial.put("ö","o");
        mappaCharSpecial.put("÷","");
        mappaCharSpecial.put("ø","o");
        mappaCharSpecial.put("ù","u");
        mappaCharSpecial.put("ú","u");
        mappaCharSpecial.put("û","u");
        mappaCharSpecial.put("ü","u");
        mappaCharSpecial.put("ý","y");
        mappaCharSpecial.put("þ","");
        mappaCharSpecial.put("ÿ","y");
        mappaCharSpecial.put("&","E");
        mappaCharSpecial.put("€","E");
        mappaCharSpecial.put("ˆ","");
        mappaCharSpecial.put("˜","");
        mappaCharSpecial.put("…","...");
        mappaCharSpecial.put("™","");
        return mappaCharSpecial;
    }

    /**
     * Applies the character table to an XML string while keeping attachment content untouched.
     * Null input gives "". On any exception the stack trace is printed and the text as transformed
     * so far is returned.
     */
    public String sistemaCaratteriSpecialiXML(String xml) {
        String retVal = "";
        if (xml!=null) {
        String KEY_ATTACH = "allegato-";
        retVal = xml;
        try
        {
            String key,value;
            HashMap<String,String> mappaAttachment = new HashMap<String,String>();
            // gli allegati vengono sostituiti da segnaposto per non alterarli e ripristinati alla fine
            int inizioAllegati,fineTagChiusura,inizioAttach,fineAttach;
            // Tag positions are found on lower-cased copies, so matching ignores case; the block
            // runs from the first <Allegati> to the end of the last </Allegati>.
            inizioAllegati = retVal.toLowerCase().indexOf("<Allegati>".toLowerCase());
            if (inizioAllegati!=-1) {
                fineTagChiusura = retVal.toLowerCase().lastIndexOf("</Allegati>".toLowerCase())+"</Allegati>".length();
                String bloccoAllegati = retVal.substring(inizioAllegati,fineTagChiusura);
                String attach;
                int count = 1;
                inizioAttach = -1;
                // Each pass cuts out the first remaining <Attachment>...</Attachment>, tags
                // included, and puts allegato-1, allegato-2 and so on in its place, so the next
                // search finds the following attachment. The placeholder holds no character from
                // the table, so it survives the replacements.
                do {
                    inizioAttach = bloccoAllegati.toLowerCase().indexOf("<Attachment>".toLowerCase());
                    fineAttach = bloccoAllegati.toLowerCase().indexOf("</Attachment>".toLowerCase())+"</Attachment>".length();
                    if (inizioAttach!=-1 && fineAttach!=-1) {
                        attach = bloccoAllegati.substring(inizioAttach,fineAttach);
                        mappaAttachment.put(KEY_ATTACH+count, attach);
                        bloccoAllegati = bloccoAllegati.substring(0,inizioAttach).concat(KEY_ATTACH+count).concat(bloccoAllegati.substring(fineAttach));
                        count++;
                    }
                } while (inizioAttach!=-1);
                // The rebuilt block, now holding placeholders, replaces the original Allegati span
                // in the full text.
                retVal = retVal.substring(0,inizioAllegati).concat(bloccoAllegati).concat(retVal.substring(fineTagChiusura));
            }

            // Works on a copy of the table; the copy keeps the insertion order that the
            // replacement sequence depends on.
            LinkedHashMap mappaCharSpecialXML = new LinkedHashMap(getMappaCaratteriSpecialiXML());
            Iterator iter = mappaCharSpecialXML.keySet().iterator();
            while(iter.hasNext())
            {
                key=(String)iter.next();
                value=(String)mappaCharSpecialXML.get(key);
                // Keys act as regular expressions in replaceAll, while Matcher.quoteReplacement
                // makes the replacement literal, so the "$" mapped from "&#36;" is not read as a
                // group reference.
                retVal=retVal.replaceAll(key,Matcher.quoteReplacement(value));
            }

            // Each placeholder is swapped back for its saved text, so attachment content leaves
            // this method exactly as it came in.
            Iterator iMap = mappaAttachment.keySet().iterator();
            while (iMap.hasNext()) {
                key = (String)iMap.next();
                String attachment = mappaAttachment.get(key);
                inizioAllegati = retVal.indexOf(key);
                if (inizioAllegati!=-1) {
                    retVal = retVal.substring(0,inizioAllegati).concat(attachment).concat(retVal.substring(inizioAllegati+key.length()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }}
        return retVal;
    }

    /**
     * Checks DatiTrasmissione and returns a map from prefix + ".Field" to message; an empty map
     * means no problems. IdPaese, IdCodice, ProgressivoInvio, FormatoTrasmissione and
     * CodiceDestinatario are required, the contacts optional. Fields must be non-null, as
     * getDocFattXmlFromXML produces them, because lengths are taken directly.
     */
    public HashMap getElencoInfoDatiTrasmissioneNonValidi(Connection conn, DocFattXML.DatiTrasmissione datiTrasmissione, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        if ("".equals(datiTrasmissione.getIdPaese())) // '<IdPaese>',
            retVal.put(prefix+".IdPaese",StringUtility.getStrLocale(rb,"checkFattXml.mancaPaeseTrasmittente",""));
        // The identifier pattern depends on the country: IT requires 11 to 16 letters or digits,
        // any other value, including an empty country, 1 to 28. For IT, 12345678901 passes and
        // 1234567890 fails.
        if ("".equals(datiTrasmissione.getIdCodicePiva())) // '<IdCodice>'
            retVal.put(prefix+".IdCodicePiva",StringUtility.getStrLocale(rb,"checkFattXml.mancaIdentificativoFiscaleTrasmittente",""));
        else if("IT".equalsIgnoreCase(datiTrasmissione.getIdPaese())) {
            if(!StringUtility.isValido(datiTrasmissione.getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$"))
                retVal.put(prefix+".IdCodicePiva",StringUtility.getStrLocale(rb,"checkFattXml.IdCodicePiva.alfanum11_16",""));
        }
        else {
            if(!StringUtility.isValido(datiTrasmissione.getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$"))
                retVal.put(prefix+".IdCodicePiva",StringUtility.getStrLocale(rb,"checkFattXml.IdCodicePiva.alfanum_28",""));
        }
        if ("".equals(datiTrasmissione.getProgressivoInvio())) // '<ProgressivoInvio>',
            retVal.put(prefix+".ProgressivoInvio",StringUtility.getStrLocale(rb,"checkFattXml.mancaProgressivoInvio",""));
        else {
            // A present ProgressivoInvio longer than 10 characters is rejected; 00042 passes.
            if (!"".equals(datiTrasmissione.getProgressivoInvio()) && datiTrasmissione.getProgressivoInvio().length()>10)
                retVal.put(prefix+".ProgressivoInvio",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoProgressivoInvio",""));
        }
        // Only FPA12 and FPR12 are accepted, compared ignoring case; FPR12, which creaXML writes,
        // passes.
        if ("".equals(datiTrasmissione.getFormatoTrasmissione()) || (!"FPA12".equalsIgnoreCase(datiTrasmissione.getFormatoTrasmissione()) && !"FPR12".equalsIgnoreCase(datiTrasmissione.getFormatoTrasmissione()))) // '<FormatoTrasmissione>',
            retVal.put(prefix+".FormatoTrasmissione",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoFormatoTrasmissione",""));

        if ("".equals(datiTrasmissione.getCodiceDestinatario())) { // '<CodiceDestinatario>',
            retVal.put(prefix + ".CodiceDestinatario", StringUtility.getStrLocale(rb, "checkFattXml.mancaCodiceDestinatario", ""));
        } else {
            // CodiceDestinatario must be 6 or 7 letters or digits: ABC1234 passes, ABC12 fails.
            if (!StringUtility.isValido(datiTrasmissione.getCodiceDestinatario(), "^[a-zA-Z0-9]{6,7}$"))
                retVal.put(prefix + ".CodiceDestinatario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceDestinatario", ""));
        }

        // Telephone, if present, must be 5 to 12 characters; mail and PEC, if present, must pass
        // StringUtility.isValidEmailAddress.
        if (!"".equals(datiTrasmissione.getTelefono()) && (datiTrasmissione.getTelefono().length()<5 || datiTrasmissione.getTelefono().length()>12)) // '<Telefono>'
            retVal.put(prefix+".ContattiTelefono",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoContattiTelefonoTrasmittente",""));
        if (!"".equals(datiTrasmissione.getEmail()) && !StringUtility.isValidEmailAddress(datiTrasmissione.getEmail())) // '<Email>'
            retVal.put(prefix+".ContattiEmail",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoContattiEmailTrasmittente",""));
        if (!"".equals(datiTrasmissione.getPecDestinatario()) && !StringUtility.isValidEmailAddress(datiTrasmissione.getPecDestinatario())) // '<PECDestinatario>'
            retVal.put(prefix+".ContattiEmailPec",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoContattiEmailPecTrasmittente",""));

        return retVal;
    }


    /**
     * Checks the seller section: DatiAnagrafici and Sede are required, StabileOrganizzazione,
     * IscrizioneREA and Contatti are checked only when present. Code lists for tax regimes,
     * company types and liquidation states come from gestCong, so a valid code must be a key of
     * the map it returns.
     */
    public HashMap getElencoInfoCedentePrestatoreNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.CedentePrestatore cedentePrestatore, String nomePadre, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        // A missing DatiAnagrafici yields one message and skips its field checks; the Sede checks
        // below still run, since they sit outside this else.
        if(StringUtility.isVuoto(cedentePrestatore.getDatiAnagrafici()))
            retVal.put(nomePadre + ".DatiAnagrafici",  StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiAnagraficiCP", ""));
        else {
            if("".equals(cedentePrestatore.getDatiAnagrafici().getIdPaese()))
                retVal.put(nomePadre + ".IdPaese",  StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseCedentePrestatore", ""));

            if("".equals(cedentePrestatore.getDatiAnagrafici().getIdCodicePiva()))
                retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleCedentePrestatore", ""));
            else {
                // Same country-dependent identifier rule as the transmitter: 11 to 16
                // alphanumerics for IT, 1 to 28 otherwise.
                if("IT".equalsIgnoreCase(cedentePrestatore.getDatiAnagrafici().getIdPaese())){
                    if(!StringUtility.isValido(cedentePrestatore.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                } else {
                    if(!StringUtility.isValido(cedentePrestatore.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                }
            }

            // Optional fields are checked only when non-empty: tax code 11 to 16 alphanumerics,
            // company name up to 80, given name and surname up to 60, title 2 to 10, EORI code 13
            // to 17 characters.
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getCodiceFiscale()))
                if(!StringUtility.isValido(cedentePrestatore.getDatiAnagrafici().getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$"))
                    retVal.put(nomePadre + ".CodiceFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getDenominazione()))
                if(cedentePrestatore.getDatiAnagrafici().getDenominazione().length() > 80)
                    retVal.put(nomePadre + ".Denominazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getNome()))
                if(cedentePrestatore.getDatiAnagrafici().getNome().length() > 60)
                    retVal.put(nomePadre + ".Nome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getCognome()))
                if(cedentePrestatore.getDatiAnagrafici().getCognome().length() > 60)
                    retVal.put(nomePadre + ".Cognome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeCP", ""));

            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getTitolo()))
                if(cedentePrestatore.getDatiAnagrafici().getTitolo().length() < 2 || cedentePrestatore.getDatiAnagrafici().getTitolo().length() > 10)
                    retVal.put(nomePadre + ".Titolo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getCodEORI()))
                if(cedentePrestatore.getDatiAnagrafici().getCodEORI().length() < 13 || cedentePrestatore.getDatiAnagrafici().getCodEORI().length() > 17)
                    retVal.put(nomePadre + ".CodEORI",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORICP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getAlboProfessionale()))
                if(cedentePrestatore.getDatiAnagrafici().getAlboProfessionale().length() > 60)
                    retVal.put(nomePadre + ".AlboProfessionale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAlboProfessionaleCP", ""));
                    
            // The register province must be exactly two characters when given, like every province
            // field in these checks.
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getProvinciaAlbo()))
                if(cedentePrestatore.getDatiAnagrafici().getProvinciaAlbo().length() != 2)
                    retVal.put(nomePadre + ".ProvinciaAlbo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaAlboCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getNumeroIscrizioneAlbo()))
                if(cedentePrestatore.getDatiAnagrafici().getNumeroIscrizioneAlbo().length() > 60)
                    retVal.put(nomePadre + ".NumeroIscrizioneAlbo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroIscrizioneAlboCP", ""));
                    
            if(!"".equals(cedentePrestatore.getDatiAnagrafici().getDataIscrizioneAlbo()))
                if(!"".equals(StringUtility.getDataFromTimeStamp(cedentePrestatore.getDatiAnagrafici().getDataIscrizioneAlbo(),"yyyy-MM-dd")))
                    retVal.put(nomePadre + ".DataIscrizioneAlbo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataIscrizioneAlboCP", ""));

            // RegimeFiscale is required and must be a key of gestCong.getElencoRegimiFiscali().
            if("".equals(cedentePrestatore.getDatiAnagrafici().getRegimeFiscale()))
                retVal.put(nomePadre + ".RegimeFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.mancaRegimeFiscaleCedentePrestatore", ""));
            else
                if(!gestCong.getElencoRegimiFiscali().containsKey(cedentePrestatore.getDatiAnagrafici().getRegimeFiscale()))
                    retVal.put(nomePadre + ".RegimeFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRegimeFiscaleCP", ""));
        }

            if(StringUtility.isVuoto(cedentePrestatore.getSede()))
                retVal.put(nomePadre + ".Sede",  StringUtility.getStrLocale(rb, "checkFattXml.mancaSedeCP", ""));
            else {
                // Address rules shared by the Sede and StabileOrganizzazione checks: street
                // required up to 60, house number up to 8, CAP required up to 5, town required up
                // to 60, province exactly 2 when given, country required.
                if("".equals(cedentePrestatore.getSede().getIndirizzo()) || cedentePrestatore.getSede().getIndirizzo().length() > 60)
                    retVal.put(nomePadre + ".IndirizzoSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoSedeCP", ""));

                if(!"".equals(cedentePrestatore.getSede().getNumeroCivico()))
                    if(cedentePrestatore.getSede().getNumeroCivico().length() > 8)
                        retVal.put(nomePadre + ".NumeroCivicoSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoSedeCP", ""));

                if("".equals(cedentePrestatore.getSede().getCap()) || cedentePrestatore.getSede().getCap().length() > 5)
                    retVal.put(nomePadre + ".CapSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapSedeCP", ""));

                if("".equals(cedentePrestatore.getSede().getComune()) || cedentePrestatore.getSede().getComune().length() > 60)
                    retVal.put(nomePadre + ".ComuneSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneSedeCP", ""));

                if(!"".equals(cedentePrestatore.getSede().getProvincia())){
                    if(cedentePrestatore.getSede().getProvincia().length() != 2)
                        retVal.put(nomePadre + ".ProvinciaSede",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaSedeCP", ""));
                }

                if("".equals(cedentePrestatore.getSede().getNazione()))
                    retVal.put(nomePadre + ".NazioneSede",  StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneSedeCP", ""));
            }
            
            if(!StringUtility.isVuoto(cedentePrestatore.getStabileOrganizzazione())){
                if("".equals(cedentePrestatore.getStabileOrganizzazione().getIndirizzo()) || cedentePrestatore.getStabileOrganizzazione().getIndirizzo().length() > 60)
                    retVal.put(nomePadre + ".IndirizzoStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoStabileOrganizzazioneCP", ""));

                if(!"".equals(cedentePrestatore.getStabileOrganizzazione().getNumeroCivico()))
                    if(cedentePrestatore.getStabileOrganizzazione().getNumeroCivico().length() > 8)
                        retVal.put(nomePadre + ".NumeroCivicoStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoStabileOrganizzazioneCP", ""));

                if("".equals(cedentePrestatore.getStabileOrganizzazione().getCap()) || cedentePrestatore.getStabileOrganizzazione().getCap().length() > 5)
                    retVal.put(nomePadre + ".CapStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapStabileOrganizzazioneCP", ""));

                if("".equals(cedentePrestatore.getStabileOrganizzazione().getComune()) || cedentePrestatore.getStabileOrganizzazione().getComune().length() > 60)
                    retVal.put(nomePadre + ".ComuneStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneStabileOrganizzazioneCP", ""));

                if(!"".equals(cedentePrestatore.getStabileOrganizzazione().getProvincia())){
                    if(cedentePrestatore.getStabileOrganizzazione().getProvincia().length() != 2)
                        retVal.put(nomePadre + ".ProvinciaStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaStabileOrganizzazioneCP", ""));
                }

                if("".equals(cedentePrestatore.getStabileOrganizzazione().getNazione()))
                    retVal.put(nomePadre + ".NazioneStabileOrganizzazione",  StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneStabileOrganizzazioneCP", ""));
            }
            
            if(!StringUtility.isVuoto(cedentePrestatore.getIscrizioneREA())){
                // The REA office must be exactly two characters, and the REA number is required,
                // up to 20.
                if("".equals(cedentePrestatore.getIscrizioneREA().getUfficio()) || cedentePrestatore.getIscrizioneREA().getUfficio().length() != 2)
                    retVal.put(nomePadre + ".UfficioIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoUfficioIscrizioneREACP", ""));

                if("".equals(cedentePrestatore.getIscrizioneREA().getNumeroREA()) || cedentePrestatore.getIscrizioneREA().getNumeroREA().length() > 20)
                    retVal.put(nomePadre + ".NumeroREAIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroREAIscrizioneREACP", ""));

                // Share capital is rendered with getStrFromDouble and "." as separator; a text of
                // 4 to 15 characters is accepted, and one equal to the formatted
                // Utility.DOUBLE_VAL_ERR is rejected. A null capital makes doubleValue throw,
                // which leaves strTmp null and skips the check.
                String strTmp = null;
                try {
                    strTmp = StringUtility.getStrFromDouble(cedentePrestatore.getIscrizioneREA().getCapitaleSociale().doubleValue(), 2, ".", "");
                } catch (Exception xxx) {}
                if(strTmp != null && (strTmp.length() < 4 || strTmp.length() > 15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR, 2).equals(strTmp)))
                    retVal.put(nomePadre + ".CapitaleSociale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapitaleSocialeCP", ""));

                // The sole-member code is optional but must be a key of getElencoTipoSocieta()
                // when present; the liquidation state is required and must be a key of
                // getElencoStatoLiquidazione().
                if(!"".equals(cedentePrestatore.getIscrizioneREA().getSocioUnico())){
                    if(!gestCong.getElencoTipoSocieta().containsKey(cedentePrestatore.getIscrizioneREA().getSocioUnico()))
                        retVal.put(nomePadre + ".SocioUnicoIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoSocioUnicoIscrizioneREACP", ""));
                }

                if("".equals(cedentePrestatore.getIscrizioneREA().getStatoLiquidazione()))
                    retVal.put(nomePadre + ".StatoLiquidazioneIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.mancaStatoLiquidazioneIscrizioneREACP", ""));
                else {
                    if(!gestCong.getElencoStatoLiquidazione().containsKey(cedentePrestatore.getIscrizioneREA().getStatoLiquidazione()))
                        retVal.put(nomePadre + ".StatoLiquidazioneIscrizioneREA",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoStatoLiquidazioneIscrizioneREACP", ""));
                }
            }
            
            // Contacts: telephone and fax 5 to 12 characters, mail validated by
            // isValidEmailAddress, each only when non-empty.
            if(!StringUtility.isVuoto(cedentePrestatore.getContatti())){
                if(!"".equals(cedentePrestatore.getContatti().getTelefono())){
                    if(cedentePrestatore.getContatti().getTelefono().length() < 5 || cedentePrestatore.getContatti().getTelefono().length() > 12)
                        retVal.put(nomePadre + ".ContattiTelefono",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoContattiTelefonoCP", ""));
                }

                if(!"".equals(cedentePrestatore.getContatti().getFax())){
                    if(cedentePrestatore.getContatti().getFax().length() < 5 || cedentePrestatore.getContatti().getFax().length() > 12)
                        retVal.put(nomePadre + ".ContattiFax",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoContattiFaxCP", ""));
                }

                if(!"".equals(cedentePrestatore.getContatti().getEmail())){
                    if(!StringUtility.isValidEmailAddress(cedentePrestatore.getContatti().getEmail()))
                        retVal.put(nomePadre + ".ContattiEmail",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoContattiEmailCP", ""));
                }
            }
        
        // RiferimentoAmministrazione is checked even when other sub-sections are missing, up to 20
        // characters.
        if(!"".equals(cedentePrestatore.getRiferimentoAmministrazione())){
            if(cedentePrestatore.getRiferimentoAmministrazione().length() > 20)
                retVal.put(nomePadre + ".RiferimentoAmministrazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoAmministrazioneCP", ""));
        }
        return retVal;
    }

    /**
     * Checks the top-level fiscal representative. Unlike the customer and intermediary checks,
     * country and identifier are both required here; the other fields follow the seller's optional
     * length rules. The caller invokes it only when the section is not empty.
     */
    public HashMap getElencoInfoRappresentanteFiscaleNonValidi(Connection conn, DocFattXML.RappresentanteFiscale rappresentanteFiscale, String nomePadre, ResourceBundle rb) {
        HashMap retVal = new HashMap();

            if("".equals(rappresentanteFiscale.getIdPaese()))
                retVal.put(nomePadre + ".IdPaese",  StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseRappresentanteFiscale", ""));

            if("".equals(rappresentanteFiscale.getIdCodicePiva()))
                retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleRappresentanteFiscale", ""));
            else {
                if("IT".equalsIgnoreCase(rappresentanteFiscale.getIdPaese())){
                    if(!StringUtility.isValido(rappresentanteFiscale.getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                } else {
                    if(!StringUtility.isValido(rappresentanteFiscale.getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$"))
                        retVal.put(nomePadre + ".IdCodicePiva",  StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                }
            }

            if(!"".equals(rappresentanteFiscale.getCodiceFiscale()))
                if(!StringUtility.isValido(rappresentanteFiscale.getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$"))
                    retVal.put(nomePadre + ".CodiceFiscale",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleRF", ""));

            if(!"".equals(rappresentanteFiscale.getDenominazione()))
                if(rappresentanteFiscale.getDenominazione().length() > 80)
                    retVal.put(nomePadre + ".Denominazione",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneRF", ""));

            if(!"".equals(rappresentanteFiscale.getNome()))
                if(rappresentanteFiscale.getNome().length() > 60)
                    retVal.put(nomePadre + ".Nome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeRF", ""));

            if(!"".equals(rappresentanteFiscale.getCognome()))
                if(rappresentanteFiscale.getCognome().length() > 60)
                    retVal.put(nomePadre + ".Cognome",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeRF", ""));

            if(!"".equals(rappresentanteFiscale.getTitolo()))
                if(rappresentanteFiscale.getTitolo().length() < 2 || rappresentanteFiscale.getTitolo().length() > 10)
                    retVal.put(nomePadre + ".Titolo",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloRF", ""));
                    
            if(!"".equals(rappresentanteFiscale.getCodEORI()))
                if(rappresentanteFiscale.getCodEORI().length() < 13 || rappresentanteFiscale.getCodEORI().length() > 17)
                    retVal.put(nomePadre + ".CodEORI",  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORIRF", ""));
       
        return retVal;
    }


    /**
     * Checks the customer section. The VAT identifier is optional as a pair; Sede is required;
     * StabileOrganizzazione and the customer's RappresentanteFiscale are checked only when
     * present.
     */
    public HashMap getElencoInfoCessionarioCommittenteNonValidi(Connection conn, DocFattXML.CessionarioCommittente cessionarioCommittente, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        // CessionarioCommittente.DatiAnagrafici
        if(StringUtility.isVuoto(cessionarioCommittente.getDatiAnagrafici())) {
            retVal.put(prefix + ".DatiAnagrafici", StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiAnagraficiCC", ""));
        } else {
            // l'identificativo fiscale IVA si controlla solo se almeno uno tra paese e codice e' indicato
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getIdPaese()) || !"".equals(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva())) {
                // With only one half given, the missing half is reported: country IT with an empty
                // code reports only IdCodicePiva, while both empty report nothing at all.
                if("".equals(cessionarioCommittente.getDatiAnagrafici().getIdPaese())) {
                    retVal.put(prefix + ".IdPaese", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseCessionarioCommittente", ""));
                }
                if("".equals(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva())) {
                    retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleCessionarioCommittente", ""));
                }
                if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getIdPaese()) && !"".equals(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva())) {
                    // ###### Inizio Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
                    if("IT".equalsIgnoreCase(cessionarioCommittente.getDatiAnagrafici().getIdPaese())) {
                        // se si tratta di Italia allora il codice nazionale IVA cioè l'identificativo fiscale deve essere di 11-16 caratteri alfanumerici
                        if(!StringUtility.isValido(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$")) {
                            retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                        }
                    } else {
                        // se non \E8 Italia allora ammetto che sia un codice alfanumerico di massimo 28 chars
                        if(!StringUtility.isValido(cessionarioCommittente.getDatiAnagrafici().getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$")) {
                            retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                        }
                    }
                    // ###### Fine Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
                }
            }
            // The tax code, when given, must be 11 to 16 letters or digits, the same pattern used
            // for every tax code in these checks.
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getCodiceFiscale())) {
                // 11 cifre (unicamente i soggetti che hanno un codice numerico)
                // 11 ‚Äì 16 caratteri alfanumerici (unicamente per le persone fisiche)
                if(!StringUtility.isValido(cessionarioCommittente.getDatiAnagrafici().getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$")) {
                    retVal.put(prefix + ".CodiceFiscale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getDenominazione())) {
                if(cessionarioCommittente.getDatiAnagrafici().getDenominazione().length()>80) {
                    retVal.put(prefix + ".Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getNome())) {
                if(cessionarioCommittente.getDatiAnagrafici().getNome().length()>60) {
                    retVal.put(prefix + ".Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getCognome())) {
                if(cessionarioCommittente.getDatiAnagrafici().getCognome().length()>60) {
                    retVal.put(prefix + ".Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getTitolo())) {
                if(cessionarioCommittente.getDatiAnagrafici().getTitolo().length()<2 || cessionarioCommittente.getDatiAnagrafici().getTitolo().length()>10) {
                    retVal.put(prefix + ".Titolo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloCC", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getDatiAnagrafici().getCodEORI())) {
                if(cessionarioCommittente.getDatiAnagrafici().getCodEORI().length()<13 || cessionarioCommittente.getDatiAnagrafici().getCodEORI().length()>17) {
                    retVal.put(prefix + ".CodEORI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORICC", ""));
                }
            }
        }
        // CessionarioCommittente.Sede
        if(StringUtility.isVuoto(cessionarioCommittente.getSede())) {
            retVal.put(prefix + ".Sede", StringUtility.getStrLocale(rb, "checkFattXml.mancaSedeCC", ""));
        } else {
            // Same address limits as the seller's Sede; the province problem here is reported
            // under ProvinciaSede with its customer-specific message.
            if("".equals(cessionarioCommittente.getSede().getIndirizzo()) || cessionarioCommittente.getSede().getIndirizzo().length()>60) {
                retVal.put(prefix + ".IndirizzoSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoSedeCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getSede().getNumeroCivico())) {
                if(cessionarioCommittente.getSede().getNumeroCivico().length()>8) {
                    retVal.put(prefix + ".NumeroCivicoSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoSedeCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getSede().getCap()) || cessionarioCommittente.getSede().getCap().length()>5) {
                retVal.put(prefix + ".CapSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapSedeCC", ""));
            }
            if("".equals(cessionarioCommittente.getSede().getComune()) || cessionarioCommittente.getSede().getComune().length()>60) {
                retVal.put(prefix + ".ComuneSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneSedeCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getSede().getProvincia())) {
                if(cessionarioCommittente.getSede().getProvincia().length()!=2) {
                    retVal.put(prefix + ".ProvinciaSede", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getSede().getNazione())) {
                retVal.put(prefix + ".NazioneSede", StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneSedeCC", ""));
            }
        }
        // CessionarioCommittente.StabileOrganizzazione
        if(!StringUtility.isVuoto(cessionarioCommittente.getStabileOrganizzazione())) {
        	// The customer's permanent establishment follows the same address rules, under
        	// StabileOrganizzazione keys.
        	if("".equals(cessionarioCommittente.getStabileOrganizzazione().getIndirizzo()) || cessionarioCommittente.getStabileOrganizzazione().getIndirizzo().length()>60) {
                retVal.put(prefix + ".IndirizzoStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoStabileOrganizzazioneCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getStabileOrganizzazione().getNumeroCivico())) {
                if(cessionarioCommittente.getStabileOrganizzazione().getNumeroCivico().length()>8) {
                    retVal.put(prefix + ".NumeroCivicoStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoStabileOrganizzazioneCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getStabileOrganizzazione().getCap()) || cessionarioCommittente.getStabileOrganizzazione().getCap().length()>5) {
                retVal.put(prefix + ".CapStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapStabileOrganizzazioneCC", ""));
            }
            if("".equals(cessionarioCommittente.getStabileOrganizzazione().getComune()) || cessionarioCommittente.getStabileOrganizzazione().getComune().length()>60) {
                retVal.put(prefix + ".ComuneStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneStabileOrganizzazioneCC", ""));
            }
            if(!"".equals(cessionarioCommittente.getStabileOrganizzazione().getProvincia())) {
                if(cessionarioCommittente.getStabileOrganizzazione().getProvincia().length()!=2) {
                    retVal.put(prefix + ".ProvinciaStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaStabileOrganizzazioneCC", ""));
                }
            }
            if("".equals(cessionarioCommittente.getStabileOrganizzazione().getNazione())) {
                retVal.put(prefix + ".NazioneStabileOrganizzazione", StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneStabileOrganizzazioneCC", ""));
            }
        }
        // CessionarioCommittente.RappresentanteFiscale
        if(!StringUtility.isVuoto(cessionarioCommittente.getRappresentanteFiscale())) {
            // The customer's representative must give a country and an identifier; the IT and
            // non-IT patterns match those used elsewhere.
            if("".equals(cessionarioCommittente.getRappresentanteFiscale().getIdPaese())) {
                retVal.put(prefix + ".IdPaeseRF", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseRappresentanteFiscaleCC", ""));
            }
            if("".equals(cessionarioCommittente.getRappresentanteFiscale().getIdCodicePiva())) {
                retVal.put(prefix + ".IdCodicePivaRF", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleRappresentanteFiscaleCC", ""));
            } else {
                // ############# Inizio Ulteriori verifiche lecite per verificare la validit\E0 del paese Rappresentante Fiscale rispetto al valore del relativo codice nazionale ###########
                if("IT".equalsIgnoreCase(cessionarioCommittente.getRappresentanteFiscale().getIdPaese())) {
                    //se si tratta di Italia allora il codice nazionale IVA cioè l'identificativo fiscale deve essere di 11-16 caratteri alfanumerici
                    if(!StringUtility.isValido(cessionarioCommittente.getRappresentanteFiscale().getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$")) {
                        retVal.put(prefix + ".IdCodicePivaRF", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                    }
                } else {
                    // se non \E8 Italia allora ammetto che sia un codice alfanumerico di massimo 28 chars
                    if(!StringUtility.isValido(cessionarioCommittente.getRappresentanteFiscale().getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$")) {
                        retVal.put(prefix + ".IdCodicePivaRF", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                    }
                }
                // ############# FINE Ulteriori verifiche lecite per verificare la validit\E0 del paese Rappresentante Fiscale rispetto al valore del relativo codice nazionale ###########	
            }
            if(!"".equals(cessionarioCommittente.getRappresentanteFiscale().getDenominazione())) {
                if(cessionarioCommittente.getRappresentanteFiscale().getDenominazione().length()>80) {
                    retVal.put("RappresentanteFiscale.Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneRF", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getRappresentanteFiscale().getNome())) {
                if(cessionarioCommittente.getRappresentanteFiscale().getNome().length()>60) {
                    retVal.put("RappresentanteFiscale.Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeRF", ""));
                }
            }
            if(!"".equals(cessionarioCommittente.getRappresentanteFiscale().getCognome())) {
                if(cessionarioCommittente.getRappresentanteFiscale().getCognome().length()>60) {
                    retVal.put("RappresentanteFiscale.Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeRF", ""));
                }
            }
        }
        return retVal;
    }
    
    public HashMap getElencoInfoTerzoIntermediarioNonValidi(Connection conn, DocFattXML.TerzoIntermediarioOSoggettoEmittente terzoIntermediario, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        // l'identificativo fiscale IVA si controlla solo se almeno uno tra paese e codice e' indicato
        if(!"".equals(terzoIntermediario.getIdPaese()) || !"".equals(terzoIntermediario.getIdCodicePiva())) {
            // Same optional-pair rule as the customer: nothing is reported when both country and
            // code are empty.
            if("".equals(terzoIntermediario.getIdPaese())) {
                retVal.put(prefix + ".IdPaese", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseTerzoIntermediario", ""));
            }
            if("".equals(terzoIntermediario.getIdCodicePiva())) {
                retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleTerzoIntermediario", ""));
            }
            if(!"".equals(terzoIntermediario.getIdPaese()) && !"".equals(terzoIntermediario.getIdCodicePiva())) {
                // ###### Inizio Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
                if("IT".equalsIgnoreCase(terzoIntermediario.getIdPaese())) {
                    // se si tratta di Italia allora il codice nazionale IVA cioè l'identificativo fiscale deve essere di 11-16 caratteri alfanumerici
                    if(!StringUtility.isValido(terzoIntermediario.getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$")) {
                        retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
                    }
                } else {
                    // se non \E8 Italia allora ammetto che sia un codice alfanumerico di massimo 28 chars
                    if(!StringUtility.isValido(terzoIntermediario.getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$")) {
                        retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));
                    }
                }
                // ###### Fine Ulteriori verifiche lecite per verificare l'effettiva combinazione tra ID paese e valore del codice ############################
            }
        }

        // Tax code, names, title and EORI code follow the usual optional limits, each checked only
        // when non-empty.
        if(!"".equals(terzoIntermediario.getCodiceFiscale())) {
            if(!StringUtility.isValido(terzoIntermediario.getCodiceFiscale(), "^[a-zA-Z0-9]{11,16}$")) {
                retVal.put(prefix + ".CodiceFiscale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getDenominazione())) {
            if(terzoIntermediario.getDenominazione().length()>80) {
                retVal.put(prefix + ".Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getNome())) {
            if(terzoIntermediario.getNome().length()>60) {
                retVal.put(prefix + ".Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getCognome())) {
            if(terzoIntermediario.getCognome().length()>60) {
                retVal.put(prefix + ".Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getTitolo())) {
            if(terzoIntermediario.getTitolo().length()<2 || terzoIntermediario.getTitolo().length()>10) {
                retVal.put(prefix + ".Titolo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloTI", ""));
            }
        }
        if(!"".equals(terzoIntermediario.getCodEORI())) {
            if(terzoIntermediario.getCodEORI().length()<13 || terzoIntermediario.getCodEORI().length()>17) {
                retVal.put(prefix + ".CodEORI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORITI", ""));
            }
        }
        return retVal;
    }
    
    /**
     * Checks one pension-fund entry. TipoCassa must be a key of getElencoTipoCassa(); rate and VAT
     * rate must format to 4 to 6 characters, so 100.00 passes; the contribution to 4 to 15; the
     * taxable amount only when present. Ritenuta accepts SI or empty, Natura a key of
     * getElencoNaturaFattura(null).
     */
    public HashMap getElencoInfoCassaPrevidenzialeNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassPrev, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();

        if(!StringUtility.isVuoto(datiCassPrev)) {
            if("".equals(datiCassPrev.getTipoCassa()) || !gestCong.getElencoTipoCassa().containsKey(datiCassPrev.getTipoCassa())) {
                retVal.put(prefix + ".TipoCassa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoCassaCassaPrevidenziale", ""));
            }
            String strAlCassa = null;
            try { strAlCassa = StringUtility.getStrFromDouble(datiCassPrev.getAlCassa().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            // A null rate makes doubleValue throw inside the try, leaving strAlCassa null, which
            // this test reports because the rate is required.
            if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAlCassa) || strAlCassa==null || strAlCassa.length()<4 || strAlCassa.length()>6) {
                retVal.put(prefix + ".AlCassa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAlCassaPrevidenziale", ""));
            }

            String strImportoContributo = null;
            try { strImportoContributo = StringUtility.getStrFromDouble(datiCassPrev.getImportoContributoCassa().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImportoContributo) || strImportoContributo==null || strImportoContributo.length()<4 || strImportoContributo.length()>15) {
                retVal.put(prefix + ".ImportoContributo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImportoContributoCassaPrevidenziale", ""));
            }

            String strImponibile = null;
            try { strImponibile = StringUtility.getStrFromDouble(datiCassPrev.getImponibileCassa().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            // The taxable amount is optional: a null value leaves strImponibile null and nothing
            // is reported.
            if(strImponibile!=null) {
                if(strImponibile.length()<4 || strImponibile.length()>15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImponibile)) {
                    retVal.put(prefix + ".Imponibile", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImponibileCassaPrevidenziale", ""));
                }
            }

            String strAliquotaIva = null;
            try { strAliquotaIva = StringUtility.getStrFromDouble(datiCassPrev.getAliquotaIVA().doubleValue(), 2, ".", ""); } catch (Exception e) {}
            if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAliquotaIva) || strAliquotaIva==null || strAliquotaIva.length()<4 || strAliquotaIva.length()>6) {
                retVal.put(prefix + ".AliquotaIva", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAliquotaIvaCassaPrevidenziale", ""));
            }
            if(!"".equals(datiCassPrev.getRitenuta())) {
                if(!"SI".equalsIgnoreCase(datiCassPrev.getRitenuta()) && !"".equals(datiCassPrev.getRitenuta())) {
                    retVal.put(prefix + ".Ritenuta", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRitenutaCassaPrevidenziale", ""));
                }
            }
            if(!"".equals(datiCassPrev.getNatura())) {
                if(!gestCong.getElencoNaturaFattura(null).containsKey(datiCassPrev.getNatura())) {
                    retVal.put(prefix + ".Natura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNaturaCassaPrevidenziale", ""));
                }
            }
            if(!"".equals(datiCassPrev.getRiferimentoAmministrazione())) {
                if(datiCassPrev.getRiferimentoAmministrazione().length()>20) {
                    retVal.put(prefix + ".RiferimentoAmministrazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCassPrevRiferimentoAmministrazione", ""));
                }
            }
        }

        return retVal;
    }



	   /**
	    * Checks DatiGeneraliDocumento. Document type must be a key of
	    * getElencoTipoDocumento(null), currency 1 to 3 characters, number 1 to 20. Withholding
	    * data is checked only when present, the stamp amount only when BolloVirtuale is SI, and
	    * each pension-fund and discount entry gets its own nested map.
	    */
	   public HashMap getElencoInfoDatiGeneraliDocumentoNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if("".equals(datiGeneraliDocumento.getTipoDocumento()))
			  retVal.put(prefix+".TipoDocumento",StringUtility.getStrLocale(rb,"checkFattXml.mancaTipoDocumento",""));
		  else if(!gestCong.getElencoTipoDocumento(null).containsKey(datiGeneraliDocumento.getTipoDocumento()))
			  retVal.put(prefix+".TipoDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoTipoDocumento",""));
		  if("".equals(datiGeneraliDocumento.getDivisa())||(datiGeneraliDocumento.getDivisa().length() > 3))
			  retVal.put(prefix+".Divisa",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDivisa",""));
		  if("".equals(datiGeneraliDocumento.getData())||!"".equals(StringUtility.getDataFromTimeStamp(datiGeneraliDocumento.getData(),"yyyy-MM-dd")))
			  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoData",""));
		  if("".equals(datiGeneraliDocumento.getNumero())||(datiGeneraliDocumento.getNumero().length() > 20))
			  retVal.put(prefix+".Numero",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumero",""));
		  if(!StringUtility.isVuoto(datiGeneraliDocumento.getDatiRitenuta()))
		  {
			  if("".equals(datiGeneraliDocumento.getDatiRitenuta().getTipoRitenuta()))
				  retVal.put(prefix+".TipoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.mancaTipoRitenuta",""));
			  else if(!gestCong.getElencoTipoRitenuta().containsKey(datiGeneraliDocumento.getDatiRitenuta().getTipoRitenuta()))
				  retVal.put(prefix+".TipoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoTipoRitenuta",""));
			  // Withholding amount 4 to 15 characters after formatting, rate 4 to 6; the payment
			  // reason is required, at most two characters; the type must be a key of
			  // getElencoTipoRitenuta().
			  String strImporto=null;
			  try
			  {
				  strImporto = StringUtility.getStrFromDouble(datiGeneraliDocumento.getDatiRitenuta().getImportoRitenuta().doubleValue(), 2,".","");
			  }
			  catch (Exception e){}
			  if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImporto)||(strImporto==null)||(strImporto.length() < 4)||(strImporto.length() > 15))
				  retVal.put(prefix+".ImportoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoRitenuta",""));
			  String strAliquota=null;
			  try
			  {
				  strAliquota = StringUtility.getStrFromDouble(datiGeneraliDocumento.getDatiRitenuta().getAliquotaRitenuta().doubleValue(), 2,".","");
			  }
			  catch (Exception e){}
			  if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strAliquota)||(strAliquota==null)||(strAliquota.length() < 4)||(strAliquota.length() > 6))
				  retVal.put(prefix+".AliquotaRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoAliquotaRitenuta",""));
			  if("".equals(datiGeneraliDocumento.getDatiRitenuta().getCausalePagamento()))
				  retVal.put(prefix+".CausalePagamentoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.mancaCausalePagamentoRitenuta",""));
			  else if(datiGeneraliDocumento.getDatiRitenuta().getCausalePagamento().length() > 2)
				  retVal.put(prefix+".CausalePagamentoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCausalePagamentoRitenuta",""));			  
		  }
		  // A missing, null or out-of-range stamp amount is reported only when BolloVirtuale is
		  // SI, compared ignoring case.
		  if(!StringUtility.isVuoto(datiGeneraliDocumento.getDatiBollo()) && !"".equals(datiGeneraliDocumento.getDatiBollo().getBolloVirtuale()) && "SI".equalsIgnoreCase(datiGeneraliDocumento.getDatiBollo().getBolloVirtuale()))
		  {
			  if(!"".equals(datiGeneraliDocumento.getDatiBollo().getBolloVirtuale()))
			  {
				  String strImporto=null;
				  try
				  {
					  strImporto = StringUtility.getStrFromDouble(datiGeneraliDocumento.getDatiBollo().getImportoBollo().doubleValue(), 2,".","");
				  }
				  catch (Exception e){}
				  if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImporto)||(strImporto==null)||(strImporto.length() < 4)||(strImporto.length() > 15))
					  retVal.put(prefix+".BolloVirtuale",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoBolloVirtuale",""));
			  }			 
		  }
		  
		  if((datiGeneraliDocumento.getListaDatiCassaPrevidenziale() != null) && !datiGeneraliDocumento.getListaDatiCassaPrevidenziale().isEmpty())
		  {
		  		// Entry problems are nested under prefix + ".CassaPrevidenziale_" + position,
		  		// counting from 1 and advancing for valid entries too, so the number matches the
		  		// entry's place: if only the second entry fails, the key ends with _2.
		  		int idx = 1;
		  		Iterator i = datiGeneraliDocumento.getListaDatiCassaPrevidenziale().iterator();
		  		while(i.hasNext())
		  		{
		  			DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassaPrev = (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale)i.next();
		  			HashMap retValCP = getElencoInfoCassaPrevidenzialeNonValidi(conn, gestCong, datiCassaPrev, prefix+".CassaPrevidenziale", rb);
		  			if(!retValCP.isEmpty())
		  				retVal.put(prefix+".CassaPrevidenziale_"+idx,retValCP);
				  idx ++;
		  		}
		  }
		  if((datiGeneraliDocumento.getListaScontoMaggiorazione() !=  null) && !datiGeneraliDocumento.getListaScontoMaggiorazione().isEmpty())
		  {
		  		int idx = 1;
		  		Iterator i = datiGeneraliDocumento.getListaScontoMaggiorazione().iterator();
		  		while(i.hasNext())
		  		{
		  			HashMap retValSM = new HashMap();
		  			DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione scontoMagg = (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione)i.next();
		  			// A null discount entry is reported on its type; the percentage and amount
		  			// lookups then throw inside their try blocks and are skipped.
		  			if((scontoMagg == null)||"".equals(scontoMagg.getTipo())||!gestCong.getElencoTipoScontoMaggiorazione().containsKey(scontoMagg.getTipo()))
		  				retValSM.put(prefix+".ScontoMaggiorazione.Tipo",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoTipoScontoMaggiorazione",""));
		  			String strPercentuale=null;
		  			try
		  			{
		  				strPercentuale = StringUtility.getStrFromDouble(scontoMagg.getPercentuale().doubleValue(), 2,".","");
		  			}
		  			catch (Exception e){}
		  			if ((strPercentuale!=null)&&((strPercentuale.length() < 4)||(strPercentuale.length() > 6)||(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strPercentuale))))
		  				retValSM.put(prefix+".ScontoMaggiorazione.Percentuale",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoPercentualeScontoMaggiorazione",""));
		  			String strImporto=null;
		  			try
		  			{
		  				strImporto = StringUtility.getStrFromDouble(scontoMagg.getImporto().doubleValue(), 2,".","");
		  			}
		  			catch (Exception e){}
		  			if((strImporto!=null)&&((strImporto.length() < 4)||(strImporto.length() > 15)||(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImporto))))
		  				retValSM.put(prefix+".ScontoMaggiorazione.Importo",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoScontoMaggiorazione",""));
		  			if(!retValSM.isEmpty())
		  				retVal.put(prefix+".ScontoMaggiorazione_"+idx,retValSM);
				  idx ++;				  
		  		}
		  }  
		  // Total and rounding are optional: null values are skipped, present ones must format to
		  // 4 to 15 characters.
		  String strImportoTotaleDoc=null;
		  try
		  {
			  strImportoTotaleDoc = StringUtility.getStrFromDouble(datiGeneraliDocumento.getImportoTotaleDocumento().doubleValue(), 2,".","");
		  }
		  catch (Exception e){}
		  if((strImportoTotaleDoc!=null)&&((strImportoTotaleDoc.length() < 4)||(strImportoTotaleDoc.length() > 15)||StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImportoTotaleDoc)))
			  retVal.put(prefix+".ImportoTotaleDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoTotaleDocumento",""));
		  
		  String strArrotondamento=null;
		  try
		  {
			  strArrotondamento = StringUtility.getStrFromDouble(datiGeneraliDocumento.getArrotondamento().doubleValue(), 2,".","");
		  }
		  catch (Exception e){}
		  if((strArrotondamento!=null)&&((strArrotondamento.length() < 4)||(strArrotondamento.length() > 15)||StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strArrotondamento)))
			  retVal.put(prefix+".Arrotondamento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoArrotondamento",""));
		  // Each Causale may hold up to 200 characters; several overlong ones still produce a
		  // single Causale message because they share one key.
		  if((datiGeneraliDocumento.getListaCausale() != null) && !datiGeneraliDocumento.getListaCausale().isEmpty())
		  {
		  		Iterator i = datiGeneraliDocumento.getListaCausale().iterator();
		  		while(i.hasNext())
		  		{
					String causale = (String)i.next();
					if((causale != null) && !"".equals(causale) && (causale.length() > 200))
						retVal.put(prefix+".Causale",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCausale",""));
		  		}
		  }
		  // Art73 accepts only SI, ignoring case, or empty.
		  if(!"".equals(datiGeneraliDocumento.getArt73()) && !"SI".equalsIgnoreCase(datiGeneraliDocumento.getArt73()))
			  retVal.put(prefix+".Art73",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoArt73",""));  
		  return(retVal);
	   }


	   
	   /**
	    * Checks one purchase-order reference: each line number at most four digits, IdDocumento
	    * required up to 20, NumItem up to 20, commission, CUP and CIG codes up to 100, and an
	    * optional date. An empty bean returns an empty map.
	    */
	   public HashMap getElencoInfoDatiOrdineAcquistoNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto ordineAcquisto, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if(!StringUtility.isVuoto(ordineAcquisto))
		  {
			  LinkedList<Integer> listaRiferimentoNumeroLinea = ordineAcquisto.getListaRiferimentoNumeroLinea();
			  if(listaRiferimentoNumeroLinea != null)
			  {
				  for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++)
				  {
					  String strRiferimentoNumeroLinea=null;
					  try
					  {
						  // An element that cannot be turned into text leaves
						  // strRiferimentoNumeroLinea null, and such an element is not reported.
						  strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i.intValue()));
					  }
					  catch (Exception e){}
					  // A line number equal to Utility.INT_VAL_ERR or longer than four characters
					  // is reported: 9999 passes, 10000 fails. Several bad numbers share one key.
					  if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strRiferimentoNumeroLinea)||(strRiferimentoNumeroLinea!=null && strRiferimentoNumeroLinea.length() > 4))
						  retVal.put(prefix+".RifNumeroLinea",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoRifNumeroLineaDatiOrdineAcquisto",""));
				  }	  
			  }
			  if("".equals(ordineAcquisto.getIdDocumento())||(ordineAcquisto.getIdDocumento().length() > 20))
				  retVal.put(prefix+".IdDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoIdDocumentoOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getData())&&!"".equals(StringUtility.getDataFromTimeStamp(ordineAcquisto.getData(),"yyyy-MM-dd")))
				  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDataOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getNumItem())&&(ordineAcquisto.getNumItem().length() > 20))
				  retVal.put(prefix+".NumItem",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumItemOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getCodiceCommessaConvenzione())&&(ordineAcquisto.getCodiceCommessaConvenzione().length() > 100))
				  retVal.put(prefix+".CodiceCommessaConvenzione",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCommessaConvenzioneOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getCodiceCIG())&&(ordineAcquisto.getCodiceCIG().length() > 100))
				  retVal.put(prefix+".CodiceCIG",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCIGOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getCodiceCUP())&&(ordineAcquisto.getCodiceCUP().length() > 100))
				  retVal.put(prefix+".CodiceCUP",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCUPOrdineAcquisto",""));
		  }	  
		  return(retVal);
	   }

	
	   /**
	    * Contract reference: same rules as the purchase-order reference, with contract-specific
	    * message keys.
	    */
	   public HashMap getElencoInfoDatiContrattoNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto contratto, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if(!StringUtility.isVuoto(contratto))
		  {
			  LinkedList<Integer> listaRiferimentoNumeroLinea = contratto.getListaRiferimentoNumeroLinea();
			  if(listaRiferimentoNumeroLinea != null)
			  {
			  		for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++)
			  		{
			  			String strRiferimentoNumeroLinea=null;
			  			try
			  			{
			  				strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i.intValue()));
						}
			  			catch (Exception e){}
			  			if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strRiferimentoNumeroLinea)||(strRiferimentoNumeroLinea!=null && strRiferimentoNumeroLinea.length() > 4))
							retVal.put(prefix+".RifNumeroLinea",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoRifNumeroLineaDatiContratto",""));
			  		}	  
			  }
			  if("".equals(contratto.getIdDocumento())||(contratto.getIdDocumento().length() > 20))
				  retVal.put(prefix+".IdDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoIdDocumentoContratto",""));
			  if(!"".equals(contratto.getData())&&!"".equals(StringUtility.getDataFromTimeStamp(contratto.getData(),"yyyy-MM-dd")))
				  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDataContratto",""));
			  if(!"".equals(contratto.getNumItem())&&(contratto.getNumItem().length() > 20))
				  retVal.put(prefix+".NumItem",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumItemContratto",""));
			  if(!"".equals(contratto.getCodiceCommessaConvenzione())&&(contratto.getCodiceCommessaConvenzione().length() > 100))
				  retVal.put(prefix+".CodiceCommessaConvenzione",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCommessaConvenzioneContratto",""));
			  if(!"".equals(contratto.getCodiceCIG())&&(contratto.getCodiceCIG().length() > 100))
				  retVal.put(prefix+".CodiceCIG",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCIGContratto",""));
			  if(!"".equals(contratto.getCodiceCUP())&&(contratto.getCodiceCUP().length() > 100))
				  retVal.put(prefix+".CodiceCUP",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCUPContratto",""));
		  }	  
		  return(retVal);
	   }
	   
	   
	   /**
	    * Agreement reference: same rules; its commission-code problem is reported under the
	    * CodiceCommessa key.
	    */
	   public HashMap getElencoInfoDatiConvenzioneNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione convenzione, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if(!StringUtility.isVuoto(convenzione))
		  {
			  LinkedList<Integer> listaRiferimentoNumeroLinea = convenzione.getListaRiferimentoNumeroLinea();
			  if(listaRiferimentoNumeroLinea != null)
			  {
			  		for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++)
			  		{
			  			String strRiferimentoNumeroLinea=null;
			  			try
			  			{
			  				strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i.intValue()));
						}
			  			catch (Exception e){}
			  			if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strRiferimentoNumeroLinea)||(strRiferimentoNumeroLinea!=null && strRiferimentoNumeroLinea.length() > 4))
							retVal.put(prefix+".RifNumeroLinea",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoRifNumeroLineaDatiConvenzione",""));
			  		}	  
			  }			  
			  if("".equals(convenzione.getIdDocumento())||(convenzione.getIdDocumento().length() > 20))
				  retVal.put(prefix+".IdDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoIdDocumentoConvenzione",""));
			  if(!"".equals(convenzione.getData())&&!"".equals(StringUtility.getDataFromTimeStamp(convenzione.getData(),"yyyy-MM-dd")))
				  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDataConvenzione",""));
			  if(!"".equals(convenzione.getNumItem())&&(convenzione.getNumItem().length() > 20))
				  retVal.put(prefix+".NumItem",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumItemConvenzione",""));
			  if(!"".equals(convenzione.getCodiceCommessaConvenzione())&&(convenzione.getCodiceCommessaConvenzione().length() > 100))
				  retVal.put(prefix+".CodiceCommessa",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCommessaConvenzione",""));
			  if(!"".equals(convenzione.getCodiceCIG())&&(convenzione.getCodiceCIG().length() > 100))
				  retVal.put(prefix+".CodiceCIG",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCIGConvenzione",""));
			  if(!"".equals(convenzione.getCodiceCUP())&&(convenzione.getCodiceCUP().length() > 100))
				  retVal.put(prefix+".CodiceCUP",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCUPConvenzione",""));
		  }	  
		  return(retVal);
	   }


	/**
	 * Controlla i DatiRicezione e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiRicezioneNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione ricezione, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		// Receipt reference: same field rules as the purchase-order and contract references.
		if (!StringUtility.isVuoto(ricezione)){
			
			//controlla campo=RiferimentoNumeroLinea
			LinkedList<Integer> listaRiferimentoNumeroLinea = ricezione.getListaRiferimentoNumeroLinea();
			if (listaRiferimentoNumeroLinea!=null) {
				for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++){
					String strRiferimentoNumeroLinea = null;
					try{ strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i)); } catch(Exception ex){};
					if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoNumeroLinea)) || ((strRiferimentoNumeroLinea!=null)&&(strRiferimentoNumeroLinea.length()>4)))
						retVal.put(prefix + ".RifNumeroLinea", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRifNumeroLineaDatiRicezione", ""));
				}
			}
			
			//controlla campo=IdDocumento
			if (("".equals(ricezione.getIdDocumento()))||(ricezione.getIdDocumento().length()>20))
				retVal.put(prefix + ".IdDocumento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIdDocumentoRicezione", ""));
			
			//controlla campo=Data
			if((!"".equals(ricezione.getData()))&&(!"".equals(StringUtility.getDataFromTimeStamp(ricezione.getData(), "yyyy-MM-dd"))))
				retVal.put(prefix + ".Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataRicezione", ""));
			
			//controlla campo=NumItem
			if((!"".equals(ricezione.getNumItem()))&&(ricezione.getNumItem().length()>20))
				retVal.put(prefix + ".NumItem", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumItemRicezione", ""));
			
			//controlla campo=CodiceCommessaConvenzione
			if((!"".equals(ricezione.getCodiceCommessaConvenzione()))&&(ricezione.getCodiceCommessaConvenzione().length()>100))
				retVal.put(prefix + ".CodiceCommessaConvenzione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCommessaConvenzioneRicezione", ""));
			
			//controlla campo=CodiceCIG
			if ((!"".equals(ricezione.getCodiceCIG()))&&(ricezione.getCodiceCIG().length()>100))
				retVal.put(prefix + ".CodiceCIG", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCIGRicezione", ""));
			
			//controlla campo=CodiceCUP
			if (!"".equals(ricezione.getCodiceCUP()) && (ricezione.getCodiceCUP().length()>100))
				retVal.put(prefix + ".CodiceCUP", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCUPRicezione", ""));
		}
		
		return retVal;
	}
	
	/**
	 * Controlla i DatiFattureCollegate e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiFattureCollegateNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate fattureCollegate, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		// Linked-invoice reference: same field rules as the other reference blocks.
		if (!StringUtility.isVuoto(fattureCollegate)){
		
			//controlla campo=RiferimentoNumeroLinea
			LinkedList<Integer> listaRiferimentoNumeroLinea = fattureCollegate.getListaRiferimentoNumeroLinea();
			if (listaRiferimentoNumeroLinea!=null) {
				for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++){
					String strRiferimentoNumeroLinea = null;
					try{ strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i)); } catch(Exception ex){};
					if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoNumeroLinea)) || ((strRiferimentoNumeroLinea!=null)&&(strRiferimentoNumeroLinea.length()>4)))
						retVal.put(prefix + ".RifNumeroLinea", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRifNumeroLineaDatiFattureCollegate", ""));
				}
			}
			
			//controlla campo=IdDocumento
			if (("".equals(fattureCollegate.getIdDocumento()))||(fattureCollegate.getIdDocumento().length()>20))
				retVal.put(prefix + ".IdDocumento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIdDocumentoFattureCollegate", ""));
			
			//controlla campo=Data
			if((!"".equals(fattureCollegate.getData()))&&(!"".equals(StringUtility.getDataFromTimeStamp(fattureCollegate.getData(), "yyyy-MM-dd"))))
					retVal.put(prefix + ".Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataFattureCollegate", ""));
			
			//controlla campo=NumItem
			if((!"".equals(fattureCollegate.getNumItem()))&&(fattureCollegate.getNumItem().length()>20))
				retVal.put(prefix + ".NumItem", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumItemFattureCollegate", ""));
			
			//controlla campo=CodiceCommessaConvenzione
			if((!"".equals(fattureCollegate.getCodiceCommessaConvenzione()))&&(fattureCollegate.getCodiceCommessaConvenzione().length()>100))
				retVal.put(prefix + ".CodiceCommessaConvenzione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCommessaConvenzioneFattureCollegate", ""));
			
			//controlla campo=CodiceCIG
			if ((!"".equals(fattureCollegate.getCodiceCIG()))&&(fattureCollegate.getCodiceCIG().length()>100))
				retVal.put(prefix + ".CodiceCIG", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCIGFattureCollegate", ""));
			
			//controlla campo=CodiceCUP
			if (!"".equals(fattureCollegate.getCodiceCUP()) && (fattureCollegate.getCodiceCUP().length()>100))
				retVal.put(prefix + ".CodiceCUP", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceCUPOrdineAcquisto", ""));
		}
		
		return retVal;
	}
	
	
	/**
	 * Controlla i DatiSAL e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiSALNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		if (!StringUtility.isVuoto(datiSAL)){
		
			//controlla campo=RiferimentoFase
			String strRiferimentoFase = null;
			try{ strRiferimentoFase = Integer.toString(datiSAL.getRiferimentoFase()); } catch(Exception ex){};
			// RiferimentoFase is required: null, a value equal to Utility.INT_VAL_ERR, or more
			// than three characters is reported, so 999 passes and 1000 fails.
			if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoFase)) || (strRiferimentoFase==null) || (strRiferimentoFase.length()>3))
				retVal.put(prefix + ".RiferimentoFase", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoFaseDatiSAL", ""));
			
		}
		
		return retVal;
	}
	
	
	
	
	/**
	 * Controlla i DatiDDT e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiDDTNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		// Transport-document reference: line numbers up to four digits, NumeroDDT required up to
		// 20, and DataDDT required.
		if (!StringUtility.isVuoto(datiDDT)){
		
			//controlla campo=RiferimentoNumeroLinea
			LinkedList<Integer> listaRiferimentoNumeroLinea = datiDDT.getListaRiferimentoNumeroLinea();
			if (listaRiferimentoNumeroLinea!=null) {
				for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++){
					String strRiferimentoNumeroLinea = null;
					try{ strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i)); } catch(Exception ex){};
					if ((Integer.toString(Utility.INT_VAL_ERR).equals(strRiferimentoNumeroLinea)) || ((strRiferimentoNumeroLinea!=null)&&(strRiferimentoNumeroLinea.length()>4)))
						retVal.put(prefix + ".RifNumeroLinea", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRifNumeroLineaDatiDDT", ""));
				}
			}
			
			//controlla campo=NumeroDDT
			if (("".equals(datiDDT.getNumeroDDT()))||(datiDDT.getNumeroDDT().length()>20))
				retVal.put(prefix + ".Numero", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroDDT", ""));
			
			//controlla campo=DataDDT
			if("".equals(datiDDT.getDataDDT()) || (!"".equals(StringUtility.getDataFromTimeStamp(datiDDT.getDataDDT(), "yyyy-MM-dd"))))
				retVal.put(prefix + ".Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataDataDDT", ""));
			
		}
		
		
		
		return retVal;
	}
	
	/**
	 * Controlla i DatiAnagraficiVettore e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiAnagraficiVettoreNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore datiAnagraficiVettore, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		//controlla che sia presente il codice nazione
		if ("".equals(datiAnagraficiVettore.getIdPaese()))
			retVal.put(prefix + ".IdPaese", StringUtility.getStrLocale(rb, "checkFattXml.mancaPaeseDatiTrasporto", ""));
		
		//controlla campo=IdCodicePiva
		if("".equals(datiAnagraficiVettore.getIdCodicePiva()))
			retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.mancaIdentificativoFiscaleDatiTrasporto", ""));
		else{
			// Carrier identifier: country and code are both required, and the code follows the IT
			// 11-to-16 or otherwise 1-to-28 alphanumeric rule; the remaining fields use the usual
			// optional limits, with the licence number up to 60.
			if("IT".equalsIgnoreCase(datiAnagraficiVettore.getIdPaese())) {
				if (!StringUtility.isValido(datiAnagraficiVettore.getIdCodicePiva(),"^[a-zA-Z0-9]{11,16}$"))
					retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum11_16", ""));
			}
			else {
				if (!StringUtility.isValido(datiAnagraficiVettore.getIdCodicePiva(),"^[a-zA-Z0-9]{1,28}$"))
					retVal.put(prefix + ".IdCodicePiva", StringUtility.getStrLocale(rb, "checkFattXml.IdCodicePiva.alfanum_28", ""));	
			}
		}	
			
		//controlla campo=CodiceFiscale
		if((!"".equals(datiAnagraficiVettore.getCodiceFiscale()))&&(!StringUtility.isValido(datiAnagraficiVettore.getCodiceFiscale(),"^[a-zA-Z0-9]{11,16}$")))
			retVal.put(prefix + ".CodiceFiscale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceFiscaleDatiTrasporto", ""));
		
		//controlla campo=Denominazione
		if((!"".equals(datiAnagraficiVettore.getDenominazione())) && (datiAnagraficiVettore.getDenominazione().length()>80))
			retVal.put(prefix + ".Denominazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDenominazioneDatiTrasporto", ""));
		
		//controlla campo=Nome
		if((!"".equals(datiAnagraficiVettore.getNome()))&&(datiAnagraficiVettore.getNome().length()>60))
			retVal.put(prefix + ".Nome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeDatiTrasporto", ""));
		
		//controlla campo=Cognome
		if((!"".equals(datiAnagraficiVettore.getCognome()))&&(datiAnagraficiVettore.getCognome().length()>60))
			retVal.put(prefix + ".Cognome", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeDatiTrasporto", ""));
		
		//controlla campo=Titolo
		if((!"".equals(datiAnagraficiVettore.getTitolo()))&&((datiAnagraficiVettore.getTitolo().length()<2)||(datiAnagraficiVettore.getTitolo().length()>10)))
			retVal.put(prefix + ".Titolo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloDatiTrasporto", ""));
		
		//controlla campo=CodEORI
		if((!"".equals(datiAnagraficiVettore.getCodEORI()))&&((datiAnagraficiVettore.getCodEORI().length()<13)||(datiAnagraficiVettore.getCodEORI().length()>17)))
			retVal.put(prefix + ".CodEORI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodEORIDatiTrasporto", ""));
		
		//controlla campo=NumeroLicenzaGuida
		if((!"".equals(datiAnagraficiVettore.getNumeroLicenzaGuida()))&&(datiAnagraficiVettore.getNumeroLicenzaGuida().length()>60))
			retVal.put(prefix + ".NumeroLicenzaGuida", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroLicenzaGuidaDatiTrasporto", ""));
		
		return retVal;
	}
	
	/**
	 * Controlla i DatiTrasporto (compresi i DatiAnagraficiVettore) e restituisce la mappa campo -> messaggio dei campi non validi.
	 * @param prefix prefisso da usare per tutti i campi
	 */
	public HashMap getElencoInfoDatiTrasportoNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto, String prefix, ResourceBundle rb){
		//variabile di ritorno
		HashMap retVal = new HashMap();
		
		// Checks DatiTrasporto only when the block is not empty. Carrier problems are merged flat
		// under prefix + ".DatiTrasporto.DatiAnagraficiVettore"; since the body-level caller
		// already passes a prefix ending in .DatiTrasporto, a carrier key reads
		// FatturaBody.DatiTrasporto.DatiTrasporto.DatiAnagraficiVettore.IdPaese.
		if (!StringUtility.isVuoto(datiTrasporto)) {
			
			DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore datiAnagraficiVettore = datiTrasporto.getDatiAnagraficiVettore();
			if(!StringUtility.isVuoto(datiAnagraficiVettore)) {
				HashMap retVal_1 = getElencoInfoDatiAnagraficiVettoreNonValidi(conn, gestCong, datiAnagraficiVettore, prefix + ".DatiTrasporto.DatiAnagraficiVettore", rb);
				retVal.putAll(retVal_1);
			}
			
			//controlla campo=MezzoTrasporto
			if((!"".equals(datiTrasporto.getMezzoTrasporto())) && (datiTrasporto.getMezzoTrasporto().length()>80))
				retVal.put(prefix + ".MezzoTrasporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoMezzoTrasporto", ""));
			
			//controlla campo=CausaleTrasporto
			if((!"".equals(datiTrasporto.getCausaleTrasporto())) && (datiTrasporto.getCausaleTrasporto().length()>100))
				retVal.put(prefix + ".CausaleTrasporto", StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCausaleTrasporto",""));
			
			//controlla campo=NumeroColli
			String strNumeroColli = null;
			// NumeroColli: a value equal to Utility.INT_VAL_ERR or longer than three digits is
			// reported, so 999 passes and 1000 fails; a null count is skipped.
			try{ strNumeroColli = Integer.toString(datiTrasporto.getNumeroColli());} catch(Exception ex){};
			if ((Integer.toString(Utility.INT_VAL_ERR).equals(strNumeroColli)) || ((strNumeroColli!=null)&&(strNumeroColli.length()>3)))
				retVal.put(prefix + ".NumeroColli", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroColliTrasporto", ""));
			
			//controlla campo=Descrizione
			if((!"".equals(datiTrasporto.getDescrizione())) && (datiTrasporto.getDescrizione().length()>100))
				retVal.put(prefix + ".DescrizioneTrasporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDescrizioneTrasporto", ""));
			
			//controlla campo=UnitaMisuraPeso
			if((!"".equals(datiTrasporto.getUnitaMisuraPeso())) && (datiTrasporto.getUnitaMisuraPeso().length()>10))
				retVal.put(prefix + ".UnitaMisuraPeso", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoUnitaMisuraPesoTrasporto", ""));
			
			//controlla campo=PesoLordo
			String strPesoLordo = null;
			// Weights are optional; present ones must format to 4 to 7 characters, so a text such
			// as 9999.99 still passes.
			try {strPesoLordo = StringUtility.getStrFromDouble(datiTrasporto.getPesoLordo(), 2, ".", "");} catch(Exception ex) {};
			if(strPesoLordo!=null && (strPesoLordo.length()<4 || strPesoLordo.length()>7 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR, 2).equals(strPesoLordo)))
				retVal.put(prefix + ".PesoLordo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPesoLordoTrasporto", ""));
			
			//controlla campo=PesoNetto
			String strPesoNetto = null;
			try {strPesoNetto = StringUtility.getStrFromDouble(datiTrasporto.getPesoNetto(), 2, ".", "");} catch(Exception ex) {};
			if(strPesoNetto!=null && (strPesoNetto.length()<4 || strPesoNetto.length()>7|| StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR, 2).equals(strPesoNetto)))
				retVal.put(prefix + ".PesoNetto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPesoNettoTrasporto", ""));
			
			//controlla campo=DataOraRitiro/DataInizioTrasporto
			if((!"".equals(datiTrasporto.getDataOraRitiro()))&&(!"".equals(StringUtility.getDataFromTimeStamp(datiTrasporto.getDataOraRitiro(), "yyyy-MM-dd'T'HH:mm:ss"))))
				retVal.put(prefix + ".DataOraRitiro", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataOraRitiroTrasporto", ""));
			// DataOraRitiro is checked with a date-time pattern and DataInizioTrasporto with a
			// date-only pattern; both report under the DataOraRitiro key.
			if((!"".equals(datiTrasporto.getDataInizioTrasporto()))&&(!"".equals(StringUtility.getDataFromTimeStamp(datiTrasporto.getDataInizioTrasporto(), "yyyy-MM-dd"))))
				retVal.put(prefix + ".DataOraRitiro", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataOraRitiroTrasporto", ""));
			
			//controlla campo=IndirizzoResa
			if(!StringUtility.isVuoto(datiTrasporto.getIndirizzoResa())) {
				// Delivery address: country required, CAP required up to 5, town and street
				// required up to 60, house number up to 8, province at most 2 characters.
				if("".equals(datiTrasporto.getIndirizzoResa().getNazione()))
					retVal.put(prefix + ".NazioneIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.mancaNazioneIndirizzoResa", ""));
				if(("".equals(datiTrasporto.getIndirizzoResa().getCap())) || (datiTrasporto.getIndirizzoResa().getCap().length()>5))
					retVal.put(prefix + ".CapIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCapIndirizzoResa", ""));
				if(("".equals(datiTrasporto.getIndirizzoResa().getComune()))||(datiTrasporto.getIndirizzoResa().getComune().length()>60))
					retVal.put(prefix + ".ComuneIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoComuneIndirizzoResa", ""));
				if(("".equals(datiTrasporto.getIndirizzoResa().getIndirizzo()))||(datiTrasporto.getIndirizzoResa().getIndirizzo().length()>60))
					retVal.put(prefix + ".IndirizzoIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIndirizzoIndirizzoResa", ""));
				if((!"".equals(datiTrasporto.getIndirizzoResa().getNumeroCivico()))&&(datiTrasporto.getIndirizzoResa().getNumeroCivico().length()>8))
					retVal.put(prefix + ".NumeroCivicoIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroCivicoIndirizzoResa", ""));
				if((!"".equals(datiTrasporto.getIndirizzoResa().getProvincia()))&&(datiTrasporto.getIndirizzoResa().getProvincia().length()>2))
					retVal.put(prefix + ".ProvinciaIndirizzoResa", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoProvinciaIndirizzoResa", ""));
			}
			
			//controlla campo=DataOraConsegna
			if((!"".equals(datiTrasporto.getDataOraConsegna()))&&(!"".equals(StringUtility.getDataFromTimeStamp(datiTrasporto.getDataOraConsegna(), "yyyy-MM-dd'T'HH:mm:ss"))))
				retVal.put(prefix + ".DataOraConsegna", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataOraConsegnaTrasporto", ""));
			
		}
		
		return retVal;
	}

		
	/**
	 * Checks one VAT summary: rate must format to 4 to 6 characters, taxable amount and tax to 4
	 * to 15, all three required; accessory expenses up to 15 and rounding up to 21 are optional.
	 * Natura and EsigibilitaIVA, when given, must be keys of the gestCong lists; the legal
	 * reference may hold up to 100 characters.
	 */
	public HashMap getElencoInfoDatiRiepilogoNonValidi(Connection conn, GestioneConfigurazione gestCong, 
			it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo, 
			String prefix,
			ResourceBundle rb){
		HashMap retVal = new HashMap();	
		
		if(! StringUtility.isVuoto(datiRiepilogo)){
			
			
			String strAliquotaIVA = null;
			try {
				strAliquotaIVA = StringUtility.getStrFromDouble(datiRiepilogo.getAliquotaIVA().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//Mandatory (A) Numerico  -+6 2
			//<DatiRiepilogo>/<AliquotaIVA> Non valido il campo "Aliquota IVA"
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAliquotaIVA) || strAliquotaIVA == null || strAliquotaIVA.length() < 4 || strAliquotaIVA.length() > 6){
				retVal.put(prefix + ".AliquotaIVA", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAliquotaIVADatiRiepilogo", ""));
			}
			
			if (! "".equals(datiRiepilogo.getNatura()) && ! gestCong.getElencoNaturaFattura(null).containsKey(datiRiepilogo.getNatura())){
				//<DatiRiepilogo>/<Natura> Non valido il campo "Natura"
				retVal.put(prefix + ".Natura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNaturaDatiRiepilogo", ""));
			}

			String strSpeseAcc = null;
			try {
				//Optional (D) Numerico -+15 2
				strSpeseAcc = StringUtility.getStrFromDouble(datiRiepilogo.getSpeseAccessorie().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<SpeseAccessorie> Non valido il campo "Spese Accessorie"
			if(strSpeseAcc != null && (strSpeseAcc.length() < 4 || strSpeseAcc.length() > 15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strSpeseAcc))){
				retVal.put(prefix + ".SpeseAccessorie", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoSpeseAccessorieDatiRiepilogo", ""));
			}
			
			// The rounding limit is written as 4 + 17, that is, up to 21 characters of formatted
			// text.
			String strArrotondamento= null;
			try {
				//Optional (D) Numerico -+21 2
				strArrotondamento = StringUtility.getStrFromDouble(datiRiepilogo.getArrotondamento().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<Arrotondamento> Non valido il campo "Arrotondamento"
			if(strArrotondamento != null && (strArrotondamento.length() < 4 || strArrotondamento.length() > 4 + 17 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strArrotondamento))){
				retVal.put(prefix + ".Arrotondamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoArrotondamentoDatiRiepilogo", ""));
			}
			
			String strImponibile = null;
			try {
				//Mandatory (A) Numerico -+15 2
				strImponibile = StringUtility.getStrFromDouble(datiRiepilogo.getImponibileImporto().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<ImponibileImporto> Campo "Imponibile Importo" non valido.
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImponibile) || strImponibile == null || strImponibile.length() < 4 || strImponibile.length() > 15){
				retVal.put(prefix + ".ImponibileImporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImponibileImportoDatiRiepilogo", ""));
			}
			
			String strImposta = null;
			try {
				//Mandatory (A) Numerico -+15 2
				strImposta = StringUtility.getStrFromDouble(datiRiepilogo.getImposta().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DatiRiepilogo>/<Imposta> Campo "Imposta" non valido.
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImposta) || strImposta == null || strImposta.length() < 4 || strImposta.length() > 15){
				retVal.put(prefix + ".Imposta", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImpostaDatiRiepilogo", ""));
			}
			
			if (! "".equals(datiRiepilogo.getEsigibilitaIVA()) && ! gestCong.getElencoEsigibilitaIVA().containsKey(datiRiepilogo.getEsigibilitaIVA())){
				//<DatiRiepilogo>/<EsigibilitaIVA> Campo "Esigibilita' IVA" non valido
				retVal.put(prefix + ".EsigibilitaIVA", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoEsigibilitaIVADatiRiepilogo", ""));
			}
			
			if (! "".equals(datiRiepilogo.getRiferimentoNormativo()) && datiRiepilogo.getRiferimentoNormativo().length() > 100 ){
				//<DatiRiepilogo>/<RiferimentoNormativo> Campo "Riferimento Normativo" non valido
				//Optional (D) Any 100
				retVal.put(prefix + ".RiferimentoNormativo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoNormativoDatiRiepilogo", ""));
			}
			
		}
		
		return retVal;
	}
	
	/**
	 * Checks one detail line. Line number, transaction type and description problems are gathered
	 * in retValDL and merged flat; article codes, discounts and other management data get nested
	 * maps keyed by position from 1; prices, quantity, VAT rate, withholding flag, nature and
	 * reference are reported flat.
	 */
	public HashMap getElencoInfoDettaglioLineeNonValidi(Connection conn, GestioneConfigurazione gestCong, 
			it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee, 
			String prefix,
			ResourceBundle rb){
		HashMap retVal = new HashMap();	
		
		if(! StringUtility.isVuoto(dettaglioLinee)){

			HashMap retValDL = new HashMap();	
			
			String strNumeroLinee= null;
			try {
				// NumeroLinea is required: null, Utility.INT_VAL_ERR or more than four digits is
				// reported, so 9999 passes.
				strNumeroLinee = Integer.toString(dettaglioLinee.getNumeroLinea().intValue());
			} catch (Exception e) {}
			//Mandatory (A) Numerico 4 0
			//<DettaglioLinee>/<NumeroLinea> Non valido il campo "Numero Linea"
			if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strNumeroLinee) || strNumeroLinee == null || strNumeroLinee.length() > 4){
				retValDL.put(prefix + ".NumeroLinee", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroLineeDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getTipoCessionePrestazione()) && ! gestCong.getElencoTipoCessionePrestazione().containsKey(dettaglioLinee.getTipoCessionePrestazione())){
				//Optional (D)
				//<DettaglioLinee>/<TipoCessionePrestazione> Non valido il campo "Tipo Cessione Prestazione"
				retValDL.put(prefix + ".TipoCessionePrestazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoCessionePrestazione", ""));
			}
			
			//Optional (D) Struttura / Collection
			if(dettaglioLinee.getListaCodiceArticolo() != null && !dettaglioLinee.getListaCodiceArticolo().isEmpty()){
				// Each article code needs CodiceTipo and CodiceValore, both 1 to 35 characters; a
				// null entry reports both.
				int indexCA = 1;
				for(Iterator iCA = dettaglioLinee.getListaCodiceArticolo().iterator(); iCA.hasNext();){
					it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo codiceArticolo = 
						(it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo) iCA.next();
					
					HashMap retValCA = new HashMap();
					//Mandatory (A) Any 35
					//<DettaglioLinee>/<CodiceArticolo>/<CodiceTipo> Non valido il campo "Tipo Codice Articolo"
					if(codiceArticolo == null || "".equals(codiceArticolo.getCodiceTipo()) || codiceArticolo.getCodiceTipo().length() > 35){
						retValCA.put(prefix + ".CodiceArticoloTipo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoCodiceArticoloDettaglioLinee", ""));
					}
					
					//Mandatory (A) Any 35
					//<DettaglioLinee>/<CodiceArticolo>/<CodiceValore> Non valido il campo "Codice Articolo"
					if(codiceArticolo == null || "".equals(codiceArticolo.getCodiceValore()) || codiceArticolo.getCodiceValore().length() > 35){
						retValCA.put(prefix + ".CodiceArticoloValore", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceArticoloDettaglioLinee", ""));
					}
					
					if(! retValCA.isEmpty())
						retVal.put(prefix + ".CodiceArticolo_" + indexCA, retValCA);
					
					indexCA++;
				}
			}
			
			//Descrizione Mandatory (A) Any 1000
			if("".equals(dettaglioLinee.getDescrizione()) || dettaglioLinee.getDescrizione().length() > 1000){
				//<DettaglioLinee>/<Descrizione> Non valido il campo "Descrizione"
				retValDL.put(prefix + ".Descrizione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDescrizioneDettaglioLinee", ""));
			}
			// Merges the structural messages gathered so far into the flat result.
			retVal.putAll(retValDL);
			
			String strqta = null;
			try {
				//Optional (D) Numerico 21 2
				strqta = StringUtility.getStrFromDouble(dettaglioLinee.getQuantita().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			// Quantity is optional, while unit price and total price are required; all three must
			// format to 4 to 21 characters.
			if(strqta != null && (strqta.length() < 4 || strqta.length() > (4 + 17) || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strqta))){
				//<DettaglioLinee>/<Quantita> Non valido il campo "Quantita"
				retVal.put(prefix + ".Quantita", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoQuantitaDettaglioLinee", ""));
			}
			if (! "".equals(dettaglioLinee.getUnitaMisura()) && dettaglioLinee.getUnitaMisura().length() > 10){
				//Optional (D) Any 10
				//<DettaglioLinee>/<UnitaMisura> Non valido il campo "Unita di Misura"
				retVal.put(prefix + ".UnitaMisura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoUnitaMisuraDettaglioLinee", ""));
			}
		
			if (! "".equals(dettaglioLinee.getDataInizioPeriodo()) && ! "".equals(StringUtility.getDataFromTimeStamp(dettaglioLinee.getDataInizioPeriodo(), "yyyy-MM-dd"))){
				//Optional (D) data (AAAA-MM-GG)
				//<DettaglioLinee>/<DataInizioPeriodo> Non valido il campo "Data del periodo di riferimento"
				retVal.put(prefix + ".DataInizio", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataInizioDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getDataFinePeriodo()) && ! "".equals(StringUtility.getDataFromTimeStamp(dettaglioLinee.getDataFinePeriodo(), "yyyy-MM-dd"))){
				//Optional (D) data (AAAA-MM-GG)
				//<DettaglioLinee>/<DataFinePeriodo> Non valido il campo "Data del periodo di riferimento"
				retVal.put(prefix + ".DataFine", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataFineDettaglioLinee", ""));
			}
			
			String strPrezzoUni = null;
			try {
				//Mandatory (A) Numerico 21 2
				strPrezzoUni = StringUtility.getStrFromDouble(dettaglioLinee.getPrezzoUnitario().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			if(strPrezzoUni == null || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strPrezzoUni) || strPrezzoUni.length() < (4) || strPrezzoUni.length() > (4 + 17)){
				//<DettaglioLinee>/<PrezzoUnitario> Non valido il campo "Prezzo Unitario"
				retVal.put(prefix + ".PrezzoUnitario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPrezzoUnitarioDettaglioLinee", ""));
			}
			
			//Optional (D) Struttura/Collection 
			if(dettaglioLinee.getListaScontoMaggiorazione() != null && !dettaglioLinee.getListaScontoMaggiorazione().isEmpty()){
				// Line discounts: a null or unknown type is reported; percentage up to 6
				// characters and amount up to 15 when present.
				int indexSM = 1;
				for(Iterator iSM = dettaglioLinee.getListaScontoMaggiorazione().iterator(); iSM.hasNext();){
					it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione scontoMagg = 
						(it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione) iSM.next();
					
					HashMap retValSM = new HashMap();
					
					if(StringUtility.isVuoto(scontoMagg) || "".equals(scontoMagg.getTipo()) || ! gestCong.getElencoTipoScontoMaggiorazione().containsKey(scontoMagg.getTipo())){
						//<DettaglioLinee>/<ScontoMaggiorazione>/<Tipo> Non valido il campo "Tipo Sconto Maggiorazione"
						retValSM.put(prefix + ".ScontoMaggTipo", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoScontoMaggiorazioneDettaglioLinee", ""));
					}
					
					String strPercentuale = null;
					try {
						//Optional (D) Numerico -+6 2
						strPercentuale = StringUtility.getStrFromDouble(scontoMagg.getPercentuale().doubleValue(), 2, ".", "");
					} catch (Exception e) {}
					if(strPercentuale != null && (strPercentuale.length() < 4 || strPercentuale.length() > (4 + 2) || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strPercentuale))){
						//<DettaglioLinee>/<ScontoMaggiorazione>/<Percentuale> Non valido il campo "Percentuale Sconto Maggiorazione"
						retValSM.put(prefix + ".ScontoMaggPercentuale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPercentualeScontoMaggiorazioneDettaglioLinee", ""));
					}
					
					String strImporto = null;
					try {
						//Optional (D) Numerico -+15 2
						strImporto = StringUtility.getStrFromDouble(scontoMagg.getImporto().doubleValue(), 2, ".", "");
					} catch (Exception e) {}
					if(strImporto != null && (strImporto.length() < 4 || strImporto.length() > 15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strImporto))){
						//<DettaglioLinee>/<ScontoMaggiorazione>/<Importo> Non valido il campo "Importo Sconto Maggiorazione "
						retValSM.put(prefix + ".ScontoMaggImporto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImportoScontoMaggiorazioneDettaglioLinee", ""));
					}
					
					if(! retValSM.isEmpty())
						retVal.put(prefix + ".ScontoMaggiorazione_" + indexSM, retValSM);
					
					indexSM++;
				}
			}
			
			String strPrezzoTot = null;
			try {
				//Mandatory (A) Numerico 21 2
				strPrezzoTot = StringUtility.getStrFromDouble(dettaglioLinee.getPrezzoTotale().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DettaglioLinee>/<PrezzoTotale> Non valido il campo "PrezzoTotale"
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strPrezzoTot) || strPrezzoTot == null || strPrezzoTot.length() < 4 || strPrezzoTot.length() > (4 + 17)){
				retVal.put(prefix + ".PrezzoTotale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPrezzoTotaleDettaglioLinee", ""));
			}
			
			String strAliquotaIVA = null;
			try {
				//Mandatory (A) Numerico  -+6 2
				strAliquotaIVA = StringUtility.getStrFromDouble(dettaglioLinee.getAliquotaIVA().doubleValue(), 2, ".", "");
			} catch (Exception e) {}
			//<DettaglioLinee>/<AliquotaIVA> Non valido il campo "Aliquota IVA"
			if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strAliquotaIVA) || strAliquotaIVA == null || strAliquotaIVA.length() < 4 || strAliquotaIVA.length() > (4 + 2)){
				retVal.put(prefix + ".AliquotaIVA", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAliquotaIVADettaglioLinee", ""));
			}
			
			// Ritenuta accepts only SI, ignoring case, or empty; Natura must be a key of
			// getElencoNaturaFattura(null).
			if (! "".equals(dettaglioLinee.getRitenuta()) && ! "SI".equalsIgnoreCase(dettaglioLinee.getRitenuta()) && (! "".equals(dettaglioLinee.getRitenuta()))){
				//Optional (D) Any 2
				//<DettaglioLinee>/<Ritenuta> Non valido il campo " Ritenuta"
				retVal.put(prefix + ".Ritenuta", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRitenutaDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getNatura()) && ! gestCong.getElencoNaturaFattura(null).containsKey(dettaglioLinee.getNatura())){
				//<DettaglioLinee>/<Natura> Non valido il campo "Natura"
				retVal.put(prefix + ".Natura", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNaturaDettaglioLinee", ""));
			}
			
			if (! "".equals(dettaglioLinee.getRiferimentoAmministrazione())  && dettaglioLinee.getRiferimentoAmministrazione().length() > 20){
				//Optional (D) Any 20
				//<DettaglioLinee>/<RiferimentoAmministrazione> Non valido il campo "Riferimento Amministrazione"
				retVal.put(prefix + ".RiferimentoAmministrazione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDettaglioLineeRiferimentoAmministrazione", ""));
			}
			
			//<AltriDatiGestionali>
			//Optional (D)
			if(dettaglioLinee.getListaAltriDatiGestionali() != null && !dettaglioLinee.getListaAltriDatiGestionali().isEmpty()){
				// For other management data, TipoDato (required, up to 10) and RiferimentoTesto
				// (up to 60) are reported directly in retVal, while RiferimentoNumero and
				// RiferimentoData go into the nested map keyed ADG_ plus the position.
				int indexADG = 1;
				for(Iterator iADG = dettaglioLinee.getListaAltriDatiGestionali().iterator(); iADG.hasNext();){
					it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali altriDatiGest = 
						(it.jalrara.bean.fatturaXML.DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali) iADG.next();
					
					HashMap retValADG = new HashMap();
					
					if(! StringUtility.isVuoto(altriDatiGest)){
						//Mandatory (A) Any 10
						//<DettaglioLinee>/<AltriDatiGestionali>/<TipoDato> Non valido il campo "Tipo Dato"
						if("".equals(altriDatiGest.getTipoDato()) || altriDatiGest.getTipoDato().length() > 10){
							retVal.put(prefix + ".ADGTipoDato", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTipoDatoDettaglioLineeADG", ""));
						}
						
						//<DettaglioLinee>/<AltriDatiGestionali>/<RiferimentoTesto> Non valido il campo "Riferimento Testo"
						//Optional (D) Any 60
						if (! "".equals(altriDatiGest.getRiferimentoTesto()) && altriDatiGest.getRiferimentoTesto().length() > 60){
							retVal.put(prefix + ".ADGRiferimentoTesto", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoTestoDettaglioLineeADG", ""));
						}
						
						String strRifNum = null;
						try {
							//Optional (D) Numerico -+21 2
							strRifNum = StringUtility.getStrFromDouble(altriDatiGest.getRiferimentoNumero().doubleValue(), 2, ".", "");
						} catch (Exception e) {}
						//<DettaglioLinee>/<AltriDatiGestionali>/<RiferimentoNumero> Non valido il campo <RiferimentoNumero>
						if(strRifNum != null && (strRifNum.length() < 4 || strRifNum.length() > (4 + 17) || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(), 2).equals(strRifNum))){
							retValADG.put(prefix + ".ADGRiferimentoNumero", 
										  StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoNumeroDettaglioLineeADG", ""));
						}
						
						if (! "".equals(altriDatiGest.getRiferimentoData()) && ! "".equals(StringUtility.getDataFromTimeStamp(altriDatiGest.getRiferimentoData(), "yyyy-MM-dd"))){
							//Optional (D) data
							//<DettaglioLinee>/<AltriDatiGestionali>/<RiferimentoData> Non valido il campo "Riferimento Data"
							retValADG.put(prefix + ".ADGRiferimentoData", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoRiferimentoDataDettaglioLineeADG", ""));
						}
					}
					
					if(! retValADG.isEmpty())
						retVal.put(prefix + ".ADG_" + indexADG, retValADG);
					
					indexADG++;
				}
			}
			
		}

		
		return retVal;
	}


	/*
	 * Controlla il dettaglio pagamento di una fattura elettronica e restituisce, per ogni campo non valido,
	 * il messaggio localizzato indicizzato con prefix + "." + nome del campo.
	 */
	public HashMap getElencoInfoDettaglioPagamentoNonValidi(Connection conn, GestioneSettaggi gestSet, DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento, String prefix, ResourceBundle rb){
		
		// A missing detail yields one message; otherwise each field is checked on its own,
		// optional ones only when non-empty.
		HashMap retVal = new HashMap();

		if (StringUtility.isVuoto(dettaglioPagamento)){
			retVal.put(prefix+".DatiPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaDettaglioPagamentoDatiPagamento",""));
		}else{
			// Beneficiario: Stringa, max 200 (Nome e Cognome o Ragione Sociale)
			if (!"".equals(dettaglioPagamento.getBeneficiario())){
				if (dettaglioPagamento.getBeneficiario().length()>200){
					retVal.put(prefix+".Beneficiario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoBeneficiarioDatiPagamento",""));
				}
			}

			// ModalitaPagamento: deve essere uno dei tipi di pagamento configurati
			if ("".equals(dettaglioPagamento.getModalitaPagamento())){
				retVal.put(prefix+".ModalitaPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaModalitaPagamentoDatiPagamento",""));
			}else{
				// Valid payment codes are the first element of each String[] from
				// gestSet.getListaTipiPagamentoTemp(); ModalitaPagamento must equal one of them
				// exactly, case included, because contains uses equals.
				LinkedList listModalitaPagamento = new LinkedList();

				Iterator iter = gestSet.getListaTipiPagamentoTemp().iterator();
				while(iter.hasNext()){
					String[] array = (String[])iter.next();
					String codice = array[0];
					listModalitaPagamento.add(codice);
				}

				if (!listModalitaPagamento.contains(dettaglioPagamento.getModalitaPagamento())){
					retVal.put(prefix+".ModalitaPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoModalitaPagamentoDatiPagamento",""));
				}
			}

			// DataRiferimentoTerminiPagamento: YYYY-MM-DD, data di inizio dei termini di pagamento
			if (!"".equals(dettaglioPagamento.getDataRiferimentoTerminiPagamento())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataRiferimentoTerminiPagamento(), "yyyy-MM-dd"))){
					retVal.put(prefix+".DataRiferimentoTerminiPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataRiferimentoTerminiPagamentoDatiPagamento",""));
				}
			}

			// GiorniTerminiPagamento: numerico, max 4
			String strGiorniTerminiPagamento = null;
			// Days: a null value is skipped, while Utility.INT_VAL_ERR or more than four
			// characters is reported.
			try{
				strGiorniTerminiPagamento = Integer.toString(dettaglioPagamento.getGiorniTerminiPagamento());
			}catch(Exception ex_){
				//ok è possibile...
			}
			if (Integer.toString(Utility.INT_VAL_ERR).equals(strGiorniTerminiPagamento) || (strGiorniTerminiPagamento!=null && strGiorniTerminiPagamento.length()>4)){
				retVal.put(prefix+".GiorniTerminiPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoGiorniTerminiPagamentoDatiPagamento",""));
			}

			// DataScadenzaPagamento: YYYY-MM-DD, data entro la quale deve essere effettuato il pagamento
			if (!"".equals(dettaglioPagamento.getDataScadenzaPagamento())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataScadenzaPagamento(), "yyyy-MM-dd"))){
					retVal.put(prefix+".DataScadenzaPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataScadenzaPagamentoDatiPagamento",""));
				}
			}

			// ImportoPagamento: obbligatorio, decimale da 4 a 15 caratteri
			String strImportoPagamento = null;
			try{
				strImportoPagamento = StringUtility.getStrFromDouble(dettaglioPagamento.getImportoPagamento(),2,".","");
			}catch(Exception ex_){
				// importo assente: segnalato sotto
			}

			// ImportoPagamento is required: null, the formatted Utility.DOUBLE_VAL_ERR, or a
			// length outside 4 to 15 is reported.
			if (strImportoPagamento==null || (StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR,2).equals(strImportoPagamento)) || strImportoPagamento.length()<4 || strImportoPagamento.length()>15){
				retVal.put(prefix+".ImportoPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoImportoPagamentoDatiPagamento",""));
			}


			// CodUfficioPostale: Stringa, max 20
			if (!"".equals(dettaglioPagamento.getCodUfficioPostale())){
				if (dettaglioPagamento.getCodUfficioPostale().length()>20){
					retVal.put(prefix+".CodUfficioPostale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodUfficioPostaleDatiPagamento",""));
				}
			}

			// CognomeQuietanzante: Stringa, max 60
			if (!"".equals(dettaglioPagamento.getCognomeQuietanzante())){
				if (dettaglioPagamento.getCognomeQuietanzante().length()>60){
					retVal.put(prefix+".CognomeQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCognomeQuietanzanteDatiPagamento",""));
				}
			}

			// NomeQuietanzante: Stringa, max 60
			if (!"".equals(dettaglioPagamento.getNomeQuietanzante())){
				if (dettaglioPagamento.getNomeQuietanzante().length()>60){
					retVal.put(prefix+".NomeQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeQuietanzanteDatiPagamento",""));
				}
			}

			// CFQuietanzante: Stringa, max 16 (Codice Fiscale persona fisica)
			if (!"".equals(dettaglioPagamento.getCFQuietanzante())){
				if (dettaglioPagamento.getCFQuietanzante().length()>16){
					retVal.put(prefix+".CFQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCFQuietanzanteDatiPagamento",""));
				}
			}

			// TitoloQuietanzante: Stringa, da 2 a 10
			if (!"".equals(dettaglioPagamento.getTitoloQuietanzante())){
				if (dettaglioPagamento.getTitoloQuietanzante().length()<2 || dettaglioPagamento.getTitoloQuietanzante().length()>10){
					retVal.put(prefix+".DatiPagamenTitoloQuietanzante", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTitoloQuietanzanteDatiPagamento",""));
				}
			}

			// IstitutoFinanziario: Stringa, max 80
			if (!"".equals(dettaglioPagamento.getIstitutoFinanziario())){
				if (dettaglioPagamento.getIstitutoFinanziario().length()>80){
					retVal.put(prefix+".IstitutoFinanziario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIstitutoFinanziarioDatiPagamento",""));
				}
			}

			// IBAN: Stringa, da 15 a 34
			if (!"".equals(dettaglioPagamento.getIBAN())){
				if (dettaglioPagamento.getIBAN().length()<15 || dettaglioPagamento.getIBAN().length()>34){
					retVal.put(prefix+".IBAN", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoIBANDatiPagamento",""));
				}
			}

			// ABI: numerico, max 5
			String strABI = null;
			try{
				strABI = Integer.toString(dettaglioPagamento.getABI());
			}catch(Exception ex_){
				//ok è possibile...
			}
			// ABI and CAB: null values are skipped; Utility.INT_VAL_ERR or more than five digits
			// is reported, so 12345 passes and 123456 fails.
			if (Integer.toString(Utility.INT_VAL_ERR).equals(strABI) || (strABI!=null && strABI.length()>5)){
				retVal.put(prefix+".ABI", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoABIDatiPagamento",""));
			}

			// CAB: numerico, max 5
			String strCAB = null;
			try{
				strCAB = Integer.toString(dettaglioPagamento.getCAB());
			}catch(Exception ex_){
				//ok è possibile...
			}
			if (Integer.toString(Utility.INT_VAL_ERR).equals(strCAB) || (strCAB!=null && strCAB.length()>5)){
				retVal.put(prefix+".CAB", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCABDatiPagamento",""));
			}

			// BIC: da 8 a 11
			if (!"".equals(dettaglioPagamento.getBIC())){
				if (dettaglioPagamento.getBIC().length()<8 || dettaglioPagamento.getBIC().length()>11){
					retVal.put(prefix+".BIC", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoBICDatiPagamento",""));
				}
			}

			// ScontoPagamentoAnticipato: decimale da 4 a 15 caratteri
			String strScontoPagamentoAnticipato = null;
			try{
				strScontoPagamentoAnticipato = StringUtility.getStrFromDouble(dettaglioPagamento.getScontoPagamentoAnticipato(),2,".","");
			}catch(Exception ex_){
				// campo facoltativo: assente
			}
			// Early-payment discount and late penalty follow the optional amount rule: skipped
			// when null, otherwise 4 to 15 characters.
			if (strScontoPagamentoAnticipato!=null && (strScontoPagamentoAnticipato.length()<4 || strScontoPagamentoAnticipato.length()>15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR,2).equals(strScontoPagamentoAnticipato) )){
				retVal.put(prefix+".ScontoPagamentoAnticipato", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoScontoPagamentoAnticipatoDatiPagamento",""));
			}

			// DataLimitePagamentoAnticipato: YYYY-MM-DD
			if (!"".equals(dettaglioPagamento.getDataLimitePagamentoAnticipato())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataLimitePagamentoAnticipato(), "yyyy-MM-dd"))){
					retVal.put(prefix+".LimitePagamentoAnticipato", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoLimitePagamentoAnticipatoDatiPagamento",""));
				}
			}

			// PenalitaPagamentiRitardati: decimale da 4 a 15 caratteri
			String strPenalitaPagamentiRitardati = null;
			try{
				strPenalitaPagamentiRitardati = StringUtility.getStrFromDouble(dettaglioPagamento.getPenalitaPagamentiRitardati(),2,".","");
			}catch(Exception ex_){
				// campo facoltativo: assente
			}
			if (strPenalitaPagamentiRitardati!=null && (strPenalitaPagamentiRitardati.length()<4 || strPenalitaPagamentiRitardati.length()>15 || StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR,2).equals(strPenalitaPagamentiRitardati) )){
				retVal.put(prefix+".PenalitaPagamentiRitardati", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoPenalitaPagamentiRitardatiDatiPagamento",""));
			}

			// DataDecorrenzaPenale: YYYY-MM-DD
			if (!"".equals(dettaglioPagamento.getDataDecorrenzaPenale())){
				if (!"".equals(StringUtility.getDataFromTimeStamp(dettaglioPagamento.getDataDecorrenzaPenale(), "yyyy-MM-dd"))){
					retVal.put(prefix+".DataDecorrenzaPenale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataDecorrenzaPenaleDatiPagamento",""));
				}
			}

			// CodicePagamento: Stringa, max 60
			if (!"".equals(dettaglioPagamento.getCodicePagamento())){
				if (dettaglioPagamento.getCodicePagamento().length()>60){
					retVal.put(prefix+".CodicePagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodicePagamentoDatiPagamento",""));
				}
			}
		}

		return retVal;
	}


    /**
     * ************************************************
     * ****** Get componenti singole
     * ************************************************
     */
    public HashMap getElencoInfoFatturaElettronicaNonValidi(Connection conn, GestioneConfigurazione gestCong, DocFattXML.FatturaElettronicaBody fattElettBody, String prefix, ResourceBundle rb) {
        // Checks one invoice body with every key placed below prefix. Repeatable blocks produce
        // nested maps keyed prefix + "." + block name + "_" + position from 1, single blocks are
        // merged flat, and a missing DatiGeneraliDocumento, DatiBeniServizi, detail-line list or
        // summary list each yields one message.
        HashMap retVal = new HashMap();

        // A null body or missing general data is reported under the bare prefix; the list lookups
        // below then fail inside their try blocks and are skipped.
        if (StringUtility.isVuoto(fattElettBody) || StringUtility.isVuoto(fattElettBody.getDatiGenerali()) || StringUtility.isVuoto(fattElettBody.getDatiGenerali().getDatiGeneraliDocumento())) {
            retVal.put(prefix, StringUtility.getStrLocale(rb, "checkFattXml.mancaFatturaBodyDatiGeneraliDocumento", ""));
        } else {
            DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento = fattElettBody.getDatiGenerali().getDatiGeneraliDocumento();
            retVal.putAll(getElencoInfoDatiGeneraliDocumentoNonValidi(conn, gestCong, datiGeneraliDocumento, prefix + ".DatiGeneraliDocumento", rb));
        }

        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto> listaDatiOrdineAcquisto = null;
        // The try absorbs the NullPointerException a null body or DatiGenerali would raise,
        // leaving the list null.
        try {
            listaDatiOrdineAcquisto = fattElettBody.getDatiGenerali().getListaDatiOrdineAcquisto();
        } catch (Exception e) {
        }
        if (listaDatiOrdineAcquisto != null && !listaDatiOrdineAcquisto.isEmpty()) {
            int indexOA = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto ordineAcquisto : listaDatiOrdineAcquisto) {
                HashMap retValOA = getElencoInfoDatiOrdineAcquistoNonValidi(conn, gestCong, ordineAcquisto, prefix + ".DatiOrdineAcquisto", rb);
                if (!retValOA.isEmpty()) {
                    retVal.put(prefix + ".DatiOrdineAcquisto_" + indexOA, retValOA);
                }
                indexOA++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto> listaDatiContratto = null;
        try {
            listaDatiContratto = fattElettBody.getDatiGenerali().getListaDatiContratto();
        } catch (Exception e) {
        }
        if (listaDatiContratto != null && !listaDatiContratto.isEmpty()) {
            int indexCT = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto contratto : listaDatiContratto) {
                HashMap retValCT = getElencoInfoDatiContrattoNonValidi(conn, gestCong, contratto, prefix + ".DatiContratto", rb);
                if (!retValCT.isEmpty()) {
                    retVal.put(prefix + ".DatiContratto_" + indexCT, retValCT);
                }
                indexCT++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione> listaDatiConvenzione = null;
        try {
            listaDatiConvenzione = fattElettBody.getDatiGenerali().getListaDatiConvenzione();
        } catch (Exception e) {
        }
        if (listaDatiConvenzione != null && !listaDatiConvenzione.isEmpty()) {
            int indexCONV = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione convenzione : listaDatiConvenzione) {
                HashMap retValCONV = getElencoInfoDatiConvenzioneNonValidi(conn, gestCong, convenzione, prefix + ".DatiConvenzione", rb);
                if (!retValCONV.isEmpty()) {
                    retVal.put(prefix + ".DatiConvenzione_" + indexCONV, retValCONV);
                }
                indexCONV++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione> listaDatiRicezione = null;
        try {
            listaDatiRicezione = fattElettBody.getDatiGenerali().getListaDatiRicezione();
        } catch (Exception e) {
        }

        if (listaDatiRicezione != null && !listaDatiRicezione.isEmpty()) {
            int indexRIC = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione ricezione : listaDatiRicezione) {
                HashMap retValRIC = getElencoInfoDatiRicezioneNonValidi(conn, gestCong, ricezione, prefix + ".DatiRicezione", rb);
                if (!retValRIC.isEmpty()) {
                    retVal.put(prefix + ".DatiRicezione_" + indexRIC, retValRIC);
                }
                indexRIC++;
            }
        }

        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate> listaDatiFattureCollegate = null;
        try {
            listaDatiFattureCollegate = fattElettBody.getDatiGenerali().getListaDatiFattureCollegate();
        } catch (Exception e) {
        }
        if (listaDatiFattureCollegate != null && !listaDatiFattureCollegate.isEmpty()) {
            int indexFC = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate fattureCollegate : listaDatiFattureCollegate) {
                // Linked-invoice results use the DataFattureCollegate name in both the inner
                // prefix and the outer key.
                HashMap retValFC = getElencoInfoDatiFattureCollegateNonValidi(conn, gestCong, fattureCollegate, prefix + ".DataFattureCollegate", rb);

                if (!retValFC.isEmpty()) {
                    retVal.put(prefix + ".DataFattureCollegate_" + indexFC, retValFC);
                }
                indexFC++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL> listaDatiSAL = null;
        try {
            listaDatiSAL = fattElettBody.getDatiGenerali().getListaDatiSAL();
        } catch (Exception e) {
        }
        if (listaDatiSAL != null && !listaDatiSAL.isEmpty()) {
            int indexSAL = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL : listaDatiSAL) {
                HashMap retValSAL = getElencoInfoDatiSALNonValidi(conn, gestCong, datiSAL, prefix + ".DatiSAL", rb);
                if (!retValSAL.isEmpty()) {
                    retVal.put(prefix + ".DatiSAL_" + indexSAL, retValSAL);
                }
                indexSAL++;
            }
        }
        LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT> listaDatiDDT = null;
        try {
            listaDatiDDT = fattElettBody.getDatiGenerali().getListaDatiDDT();
        } catch (Exception e) {
        }
        if (listaDatiDDT != null && !listaDatiDDT.isEmpty()) {
            int indexDDT = 1;
            for (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT : listaDatiDDT) {
                HashMap retValDDT = getElencoInfoDatiDDTNonValidi(conn, gestCong, datiDDT, prefix + ".DatiDDT", rb);
                if (!retValDDT.isEmpty()) {
                    retVal.put(prefix + ".DatiDDT_" + indexDDT, retValDDT);
                }
                indexDDT++;
            }
        }

        // DatiTrasporto
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali()) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali().getDatiTrasporto())) {
            // Transport problems are merged flat rather than nested, since a body holds at most
            // one DatiTrasporto.
            DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto = fattElettBody.getDatiGenerali().getDatiTrasporto();

            retVal.putAll(getElencoInfoDatiTrasportoNonValidi(conn, gestCong, datiTrasporto, prefix + ".DatiTrasporto", rb));
        }

        // FatturaPrincipale
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali()) && !StringUtility.isVuoto(fattElettBody.getDatiGenerali().getFatturaPrincipale())) {
            DocFattXML.FatturaElettronicaBody.DatiGenerali.FatturaPrincipale fatturaPrincipale = fattElettBody.getDatiGenerali().getFatturaPrincipale();
            // NumeroFatturaPrincipale
            if ("".equals(fatturaPrincipale.getNumeroFatturaPrincipale()) || fatturaPrincipale.getNumeroFatturaPrincipale().length() > 20) {
                // The main-invoice number is required, up to 20 characters; its date is checked
                // with a date-time pattern.
                retVal.put(prefix + ".NumeroFatturaPrincipale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNumeroFatturaPrincipale", ""));
            }
            // DataFatturaPrincipale
            if ("".equals(fatturaPrincipale.getDataFatturaPrincipale()) || !"".equals(StringUtility.getDataFromTimeStamp(fatturaPrincipale.getDataFatturaPrincipale(), "yyyy-MM-dd'T'HH:mm:ss"))) {
                retVal.put(prefix + ".DataFatturaPrincipale", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataFatturaPrincipale", ""));
            }
        }

        // DatiBeniServizi
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiBeniServizi())) {

            DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi = fattElettBody.getDatiBeniServizi();

            // Detail lines are required; each present line is checked and nested under
            // DettaglioLinee_ plus its position.
            if (datiBeniServizi.getListaDettaglioLinee() != null && !datiBeniServizi.getListaDettaglioLinee().isEmpty()) {
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee> listaDettaglioLinee = null;
                try {
                    listaDettaglioLinee = datiBeniServizi.getListaDettaglioLinee();
                } catch (Exception e) {
                }
                if (listaDettaglioLinee != null && !listaDettaglioLinee.isEmpty()) {
                    int indexDL = 1;
                    for (DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee : listaDettaglioLinee) {
                        HashMap retValDL = getElencoInfoDettaglioLineeNonValidi(conn, gestCong, dettaglioLinee, prefix + ".DettaglioLinee", rb);
                        if (!retValDL.isEmpty()) {
                            retVal.put(prefix + ".DettaglioLinee_" + indexDL, retValDL);
                        }
                        indexDL++;
                    }
                }
            } else {
                retVal.put(prefix + ".DettaglioLinee", StringUtility.getStrLocale(rb, "checkFattXml.mancaDettaglioLineeBeniServizi", ""));
            }
            // Summaries are required in the same way, each nested under DatiRiepilogo_ plus its
            // position.
            if (datiBeniServizi.getListaDatiRiepilogo() != null && !datiBeniServizi.getListaDatiRiepilogo().isEmpty()) {
                LinkedList<DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo> listaDatiRiepilogo = null;
                try {
                    listaDatiRiepilogo = datiBeniServizi.getListaDatiRiepilogo();
                } catch (Exception e) {
                }
                if (listaDatiRiepilogo != null && !listaDatiRiepilogo.isEmpty()) {
                    int indexDR = 1;
                    for (DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo : listaDatiRiepilogo) {
                        HashMap retValDR = getElencoInfoDatiRiepilogoNonValidi(conn, gestCong, datiRiepilogo, prefix + ".DatiRiepilogo", rb);
                        if (!retValDR.isEmpty()) {
                            retVal.put(prefix + ".DatiRiepilogo_" + indexDR, retValDR);
                        }
                        indexDR++;
                    }
                }
            } else {
                retVal.put(prefix + ".DatiRiepilogo", StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiRiepilogoBeniServizi", ""));
            }

        } else {
            retVal.put(prefix + ".DatiBeniServizi", StringUtility.getStrLocale(rb, "checkFattXml.mancaDatiBeniServizi", ""));
        }

        // DatiVeicoli
        if (!StringUtility.isVuoto(fattElettBody) && !StringUtility.isVuoto(fattElettBody.getDatiVeicoli())) {

            DocFattXML.FatturaElettronicaBody.DatiVeicoli datiVeicoli = fattElettBody.getDatiVeicoli();
            // TotalePercorso
            if ("".equals(datiVeicoli.getTotalePercorso()) || datiVeicoli.getTotalePercorso().length() > 15) {
                // Vehicle data, when present, needs TotalePercorso up to 15 characters and a Data.
                retVal.put(prefix + ".DatiVeicoli.TotalePercorso", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoTotalePercorsoDatiVeicoli", ""));
            }
            if ("".equals(datiVeicoli.getData()) || !"".equals(StringUtility.getDataFromTimeStamp(datiVeicoli.getData(), "yyyy-MM-dd"))) {
                retVal.put(prefix + ".DatiVeicoli.Data", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDataDatiVeicoli", ""));
            }
        }

        // DatiPagamento
        LinkedList listaDatiPagamento = null;
        try {
            listaDatiPagamento = fattElettBody.getListaDatiPagamento();
        } catch (Exception e) {
        }
        if (listaDatiPagamento != null && !listaDatiPagamento.isEmpty()) {
            // GestioneSettaggi supplies the payment-type codes for the detail checker; it is
            // created only when payment blocks exist.
            GestioneSettaggi gestSet = new GestioneSettaggi();
            Iterator iDP = listaDatiPagamento.iterator();
            while (iDP.hasNext()) {
                DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento = (DocFattXML.FatturaElettronicaBody.DatiPagamento) iDP.next();
                if (!StringUtility.isVuoto(datiPagamento)) {
                    // CondizioniPagamento (obbligatorio)
                    if ("".equals(datiPagamento.getCondizioniPagamento())) {
                        // CondizioniPagamento is required and must be a key of
                        // getElencoCondizioniPagamento().
                        retVal.put(prefix + ".DatiPagamento.CondizioniPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaCondizioniPagamentoDatiPagamento", ""));
                    } else if (!gestCong.getElencoCondizioniPagamento().containsKey(datiPagamento.getCondizioniPagamento())) {
                        retVal.put(prefix + ".DatiPagamento.CondizioniPagamento", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCondizioniPagamentoDatiPagamento", ""));
                    }

                    // DettaglioPagamento
                    if (datiPagamento.getListaDettaglioPagamento() != null && !datiPagamento.getListaDettaglioPagamento().isEmpty()) {
                        LinkedList<DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento> listaDettaglioPagamento = null;
                        try {
                            listaDettaglioPagamento = datiPagamento.getListaDettaglioPagamento();
                        } catch (Exception e) {
                        }
                        if (listaDettaglioPagamento != null && !listaDettaglioPagamento.isEmpty()) {
                            int indexDTP = 1;
                            // Detail positions restart at 1 in each payment block.
                            for (DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento : listaDettaglioPagamento) {
                                HashMap retValDTP = getElencoInfoDettaglioPagamentoNonValidi(conn, gestSet, dettaglioPagamento, prefix + ".DettaglioPagamento", rb);
                                if (!retValDTP.isEmpty()) {
                                    retVal.put(prefix + ".DettaglioPagamento_" + indexDTP, retValDTP);
                                }
                                indexDTP++;
                            }
                        }
                    } else {
                        retVal.put(prefix + ".DatiPagamento.DettaglioPagamento", StringUtility.getStrLocale(rb, "checkFattXml.mancaDettaglioPagamentoDatiPagamento", ""));
                    }
                }
            }
        }
        // Allegati
        LinkedList listaAllegati = null;
        try {
            listaAllegati = fattElettBody.getListaAllegati();
        } catch (Exception e) {
        }
        if (listaAllegati != null && !listaAllegati.isEmpty()) {
            int indexAL = 1;
            Iterator iAL = listaAllegati.iterator();
            while (iAL.hasNext()) {
                // A missing attachment name goes straight into retVal; a name over 60 characters
                // and the optional fields (compression and format up to 10, description up to 100)
                // go into the per-attachment map.
                DocFattXML.FatturaElettronicaBody.Allegati allegati = (DocFattXML.FatturaElettronicaBody.Allegati) iAL.next();
                HashMap retValAL = new HashMap();
                if (!StringUtility.isVuoto(allegati)) {
                    // NomeAttachment (OBBLIGATORIO)
                    if ("".equals(allegati.getNomeAttachment())) {
                        retVal.put(prefix + ".Allegati.NomeAttachment", StringUtility.getStrLocale(rb, "checkFattXml.mancaNomeAttachmentAllegati", ""));
                    } else if (allegati.getNomeAttachment().length() > 60) {
                        retValAL.put(prefix + ".Allegati.NomeAttachment", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoNomeAttachmentAllegati", ""));
                    }
                    // AlgoritmoCompressione (facoltativo)
                    if (!"".equals(allegati.getAlgoritmoCompressione()) && allegati.getAlgoritmoCompressione().length() > 10) {
                        retValAL.put(prefix + ".Allegati.AlgoritmoCompressione", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoAlgoritmoCompressioneAllegati", ""));
                    }
                    // FormatoAttachment (facoltativo)
                    if (!"".equals(allegati.getFormatoAttachment()) && allegati.getFormatoAttachment().length() > 10) {
                        retValAL.put(prefix + ".Allegati.FormatoAttachment", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoFormatoAttachmentAllegati", ""));
                    }
                    // DescrizioneAttachment (facoltativo)
                    if (!"".equals(allegati.getDescrizioneAttachment()) && allegati.getDescrizioneAttachment().length() > 100) {
                        retValAL.put(prefix + ".Allegati.DescrizioneAttachment", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoDescrizioneAttachmentAllegati", ""));
                    }
                }
                if (!retValAL.isEmpty()) {
                    retVal.put(prefix + ".Allegati_" + indexAL, retValAL);
                }
                indexAL++;
            }
        }
        return retVal;
    }

    /**
     * ************************************************
     * ****** Get lo documento fattura xml completo
     * ************************************************
     */
    public HashMap getElencoInfoDocFattXMLNonValidi(Connection conn, DocFattXML docFattXML, ResourceBundle rb) {
        // Entry point for validating a parsed invoice. Missing required header sections yield one
        // message each, present ones are merged flat through their checkers, and each body is
        // nested under FatturaElettronicaBody_ plus its position, with inner keys starting with
        // FatturaBody.
        HashMap retVal = new HashMap();
        // One GestioneConfigurazione serves every code-list lookup in this validation run.
        GestioneConfigurazione gestCong = new GestioneConfigurazione();
        try {
            //DatiTrasmissione (OBBLIGATORIO)
            if (StringUtility.isVuoto(docFattXML.getDatiTrasmissione())) {
                retVal.put("DatiTrasmissione", StringUtility.getStrLocale(rb, "checkFattXml.mancanoDatiTrasmissione", ""));
            } else {

                retVal.putAll(getElencoInfoDatiTrasmissioneNonValidi(conn, docFattXML.getDatiTrasmissione(), "DatiTrasmissione", rb));
            }
            // CedentePrestatore (OBBLIGATORIO)
            if (StringUtility.isVuoto(docFattXML.getCedentePrestatore())) {
                retVal.put("CedentePrestatore", StringUtility.getStrLocale(rb, "checkFattXml.mancaCedentePrestatore", ""));
            } else {
                retVal.putAll(getElencoInfoCedentePrestatoreNonValidi(conn, gestCong, docFattXML.getCedentePrestatore(), "CedentePrestatore", rb));
            }

            // RappresentanteFiscale (facoltativo)
            if (!StringUtility.isVuoto(docFattXML.getRappresentanteFiscale())) {
                retVal.putAll(getElencoInfoRappresentanteFiscaleNonValidi(conn, docFattXML.getRappresentanteFiscale(), "RappresentanteFiscale", rb));
            }

            // CessionarioCommittente (OBBLIGATORIO)
            if (StringUtility.isVuoto(docFattXML.getCessionarioCommittente())) {
                retVal.put("CessionarioCommittente", StringUtility.getStrLocale(rb, "checkFattXml.mancaCessionarioCommittente", ""));
            } else {
                retVal.putAll(getElencoInfoCessionarioCommittenteNonValidi(conn, docFattXML.getCessionarioCommittente(), "CessionarioCommittente", rb));
            }
            // TerzoIntermediarioOSoggettoEmittente 
            if (!StringUtility.isVuoto(docFattXML.getTerzoIntermediarioOSoggettoEmittente())) {
                retVal.putAll(getElencoInfoTerzoIntermediarioNonValidi(conn, docFattXML.getTerzoIntermediarioOSoggettoEmittente(), "TerzoIntermediario", rb));
            }
            // SoggettoEmittente (facoltativo)
            if (!StringUtility.isVuoto(docFattXML.getSoggettoEmittente()) && !gestCong.getElencoTipoSoggettoEmittente().containsKey(docFattXML.getSoggettoEmittente())) {
                // SoggettoEmittente is optional; when given it must be a key of
                // getElencoTipoSoggettoEmittente().
                retVal.put("SoggettoEmittente", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoSoggettoEmittente", ""));
            }
            // FatturaElettronicaBody (1 - N) (OBBLIGATORIO)
            if (docFattXML.getListaFatturaElettronicaBody() != null && !docFattXML.getListaFatturaElettronicaBody().isEmpty()) {
                int index = 1;
                for (DocFattXML.FatturaElettronicaBody fattElettBody : docFattXML.getListaFatturaElettronicaBody()) {
                    HashMap retValFatt = getElencoInfoFatturaElettronicaNonValidi(conn, gestCong, fattElettBody, "FatturaBody", rb);
                    if (!retValFatt.isEmpty()) {
                        retVal.put("FatturaElettronicaBody_" + index, retValFatt);
                    }
                    index++;
                }
            } else {
                retVal.put("FatturaElettronicaBody", StringUtility.getStrLocale(rb, "checkFattXml.mancaFatturaElettronicaBody", ""));
            }
        } catch (NullPointerException npE) {
            // A NullPointerException anywhere in the checks stops validation and adds a nullo
            // entry next to whatever messages were already collected.
            String msg = StringUtility.getStrLocale(rb, "checkFattXml.nullo", "");
            retVal.put("nullo", msg);
        }

        return retVal;
    }
}
