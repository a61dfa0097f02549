package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.FSEntityResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GestioneDocInput{

	public DocumentoInput getDocumentoInputDemo(Connection conn) throws SQLException{
		DocumentoInput retVal = new DocumentoInput();
		
		Cliente cliente = new Cliente();
		cliente.setCodice("00001");
		cliente.setPartitaIVA("12345678901");
		cliente.setCodiceFiscale("ABCDEF12G34H567I");
		cliente.setCognome("Cognome");
		cliente.setMail("mail@mail.it");
		cliente.setNome("nome");
		cliente.setNote("note cliente");
		
		Sede sede = new Sede();
		sede.setIndirizzo("via indirizzo");
		sede.setCitta("nome Citta");
		sede.setCap("12345");
		sede.setProvincia("AB");
		sede.setTelefono("012.345.678");
		sede.setFax("012.345.678");
		sede.setNazione("Italia");
		sede.setMail("mailEsempio@telecom.com");
		sede.setMobile("012.345.678");
		sede.setRiferimento("riferimento");		
		
		cliente.setSedeLegale(sede);
		cliente.setSedeAmministrativa(sede);
		
		retVal.setId(1);		
		retVal.setContatto(cliente);
		retVal.setCodiceDoc("Codice Demo");
		retVal.setDataEmissione(StringUtility.getTimeStampFromData("01-01-2010", "dd-MM-yyyy"));
		retVal.setDescrizione("descrizione demo");
		retVal.setNomeObjectRif("");
		retVal.setTotaleDoc(123.89);
		
		CentroCosto cc1 = new CentroCosto();
		cc1.setId(1);
		cc1.setCodice("CC1");
		cc1.setDescrizione("centro costo 1");
		cc1.setNome("Centro 1");
		cc1.setTipo("USCITA");
		
		CentroCosto cc2 = new CentroCosto();
		cc2.setId(2);
		cc2.setCodice("CC2");
		cc2.setDescrizione("centro costo 2");
		cc2.setNome("Centro 2");
		cc2.setTipo("ENTRATA");
		
		
		DocumentoInputCentri docCC1 = new DocumentoInputCentri();
		docCC1.setCentroCosto(cc1);
		docCC1.setId(1);
		docCC1.setIdDocInput(1);
		docCC1.setDescrizione("descrizione Documento CC1");
		docCC1.setTotale(10.);
		docCC1.setImponibile(8.);
		docCC1.setIva(2.);
		
		DocumentoInputCentri docCC2 = new DocumentoInputCentri();
		docCC2.setCentroCosto(cc2);
		docCC2.setId(2);
		docCC2.setIdDocInput(1);
		docCC2.setDescrizione("descrizione Documento CC2");
		docCC2.setTotale(100.);
		docCC2.setImponibile(80.);
		docCC2.setIva(20.);
		
		LinkedHashMap listaCC = new LinkedHashMap();
		listaCC.put(docCC1.getId(), docCC1);
		listaCC.put(docCC2.getId(), docCC2);		
		retVal.setListaDocCentriCosto(listaCC);
		
		Banca myBanca = new Banca();
		myBanca.setId(1);
		myBanca.setBanca("BANCA");
		myBanca.setCodice("BAN1");
		myBanca.setIban("IT12A3456789000000000987654");
		
		DocumentoInputScadenze docScad = new DocumentoInputScadenze();
		docScad.setId(1);
		docScad.setIdDocInput(1);
		docScad.setDescrizione("descrizione Scadenza 1");
		docScad.setDataScadenza(StringUtility.getTimeStampFromData("20-01-2011", "dd-MM-yyyy"));
		docScad.setDataEvaso("");
		docScad.setTotale(10.);
		docScad.setMyBanca(myBanca);
		docScad.setGeneraPromemoria("SI");
		
		DocumentoInputScadenze docScad2 = new DocumentoInputScadenze();
		docScad2.setId(2);
		docScad2.setIdDocInput(1);
		docScad2.setDescrizione("descrizione Scadenza 2");
		docScad2.setDataScadenza(StringUtility.getTimeStampFromData("20-02-2011", "dd-MM-yyyy"));
		docScad2.setDataEvaso("");
		docScad2.setTotale(20.);
		docScad2.setMyBanca(myBanca);
		docScad2.setGeneraPromemoria("NO");
		
		LinkedHashMap listaScad = new LinkedHashMap();
		listaScad.put(docScad.getId(), docScad);
		listaScad.put(docScad2.getId(), docScad2);
		retVal.setListaDocScadenze(listaScad);
		
		return retVal;
	}
	
	public ByteArrayOutputStream creaPDFRiepilogoContabilita(Connection c, String urlContext, String dirTemp, ResourceBundle rb, LinkedList listaDocIn, HashMap mappaFiltri){
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "REP_CONTAB.template", rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "REP_CONTAB.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateRep_ContFromFileDB(c, dirTemp, rb);
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		
		HashMap mappaDati = getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, true, rb);
		HashMap mappaDatiDocIn = (HashMap) mappaDati.get("elencoMappeDocInput");
		HashMap mappaReplaceFiltri = (HashMap) mappaDati.get("mappaReplaceFiltri");
		HashMap mappaReplaceTotali = (HashMap) mappaDati.get("mappaReplaceTotali");
		
		
		HashMap mappaReplace = new HashMap();
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		mappaReplace.put("{#pagenumber}", "<span id='pagenumber'/>");
		mappaReplace.put("{#pagecount}", "<span id='pagecount'/>");		
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));
		
		String htmlCorpo = getCorpoDocInRiepilogoContabilita(rb, mappaDatiDocIn, template_rigaCorpo);
		
		mappaReplace.put("{#divCorpo}", htmlCorpo);			
		mappaReplace.putAll(mappaReplaceFiltri);
		mappaReplace.putAll(mappaReplaceTotali);			
		
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);	
		
		try{
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
			
			DocumentBuilder builder = creaDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
            ITextRenderer renderer = new ITextRenderer();
            ITextFontResolver resolver = renderer.getFontResolver();
            resolver.addFontDirectory(pathFileTemplate, true);
            
            renderer.setDocument(doc, urlContext);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            renderer.layout();
            renderer.createPDF(baos);
            baos.close();
            			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			
			Rectangle pageSize = inputPDF.getPageSize(1);
			if(totalePagine > 1){
				// all pages but the last come from the version without the footer marker
				builder = creaDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
	            renderer = new ITextRenderer();
	            resolver = renderer.getFontResolver();
	            resolver.addFontDirectory(pathFileTemplate, true);
	            
	            renderer.setDocument(doc, urlContext);
	            ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
	            renderer.layout();
	            renderer.createPDF(baosSenzaFooter);
	            baosSenzaFooter.close();
				
	            ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
	            ByteArrayOutputStream baosFine = new ByteArrayOutputStream();	            		
	            
	            
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
	            
	            ArrayList pdfs = new ArrayList();
	            pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
	            pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
	            
	            Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			}else{
				PdfStamper stamper = new PdfStamper(inputPDF,baosOut);				
				stamper.close();
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}

		return baosOut;
	}
	
	public String getCorpoDocInRiepilogoContabilita(ResourceBundle rb, HashMap mappaDocInput, String template_rigaCorpo){
		StringBuilder retVal = new StringBuilder();
		if((mappaDocInput != null) && (mappaDocInput.size() > 0)){			
			Iterator iDocIn = mappaDocInput.keySet().iterator();
			while(iDocIn.hasNext()){				
				HashMap mappaValoriDocIn = (HashMap) mappaDocInput.get(iDocIn.next());	
				
				String idDoc = (String) mappaValoriDocIn.get("{#idDoc}");
				String codiceDoc = ((String) mappaValoriDocIn.get("{#codiceDoc}")).replaceAll(" ", "&nbsp;");				
				String nomeContatto = (String) mappaValoriDocIn.get("{#nomeContatto}");
				String cognomeContatto = (String) mappaValoriDocIn.get("{#cognomeContatto}");
				String tipoContatto = (String) mappaValoriDocIn.get("{#tipoContatto}");
				String totaleDoc = (String) mappaValoriDocIn.get("{#totaleDoc}");
				String strDataEmissione = (String) mappaValoriDocIn.get("{#dataEmissione}");
				int numeroCC = (Integer) mappaValoriDocIn.get("{#numeroCC}");
				if(numeroCC > 0){
					int row = 1;
					Iterator iCC = ((LinkedList)mappaValoriDocIn.get("{#elencoCC}")).iterator();
					while(iCC.hasNext()){
						HashMap mappaValoriCC = (HashMap) iCC.next();					
						
						String strCC = (String) mappaValoriCC.get("{#nomeCC}");
						String tipoCC = (String) mappaValoriCC.get("{#tipoCC}");
						String imponibileCC = (String) mappaValoriCC.get("{#imponibileCC}");
						String ivaCC = (String) mappaValoriCC.get("{#ivaCC}");
						
						if("USCITA".equals(tipoCC)){
							imponibileCC = "-"+imponibileCC;
						}
						
						if(row > 1){
							idDoc = "&nbsp;";							
							codiceDoc = "&nbsp;";
							nomeContatto = "&nbsp;";
							cognomeContatto = "&nbsp;";
							tipoContatto = "&nbsp;";
							totaleDoc = "&nbsp;";
							strDataEmissione = "&nbsp;";					
						}
						
						HashMap mappaReplaceCorpo = new HashMap();
						mappaReplaceCorpo.put("{#idDoc}", idDoc);
						mappaReplaceCorpo.put("{#codiceDoc}", codiceDoc);
						mappaReplaceCorpo.put("{#nomeContatto}", nomeContatto);
						mappaReplaceCorpo.put("{#cognomeContatto}", cognomeContatto);
						mappaReplaceCorpo.put("{#tipoContatto}", tipoContatto);
						mappaReplaceCorpo.put("{#totaleDoc}", totaleDoc);
						mappaReplaceCorpo.put("{#dataEmissione}", strDataEmissione);																							
						mappaReplaceCorpo.put("{#nomeCC}", strCC);
						mappaReplaceCorpo.put("{#tipoCC}", tipoCC);
						mappaReplaceCorpo.put("{#imponibileCC}", imponibileCC);
						mappaReplaceCorpo.put("{#ivaCC}", ivaCC);
						
						String rigaCorpo = template_rigaCorpo;
						rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
						
						retVal.append(rigaCorpo);
						
						row++;
					}
				}
			}
		}else{
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		return retVal.toString();
	}
	
	public ByteArrayOutputStream creaPDFScadenzario(Connection c, String urlContext, String dirTemp, ResourceBundle rb, LinkedList listaDocIn, HashMap mappaFiltri){
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "SCADENZARIO.template", rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "SCADENZARIO.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateScadenzarioFromFileDB(c, dirTemp, rb);
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		
		HashMap mappaDati = getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, true, rb);
		HashMap mappaDatiDocIn = (HashMap) mappaDati.get("elencoMappeDocInput");
		HashMap mappaReplaceFiltri = (HashMap) mappaDati.get("mappaReplaceFiltri");
		HashMap mappaReplaceTotali = (HashMap) mappaDati.get("mappaReplaceTotali");
		
		
		HashMap mappaReplace = new HashMap();
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		mappaReplace.put("{#pagenumber}", "<span id='pagenumber'/>");
		mappaReplace.put("{#pagecount}", "<span id='pagecount'/>");		
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));
		
		String htmlCorpo = getCorpoDocInScadenzario(rb, mappaDatiDocIn, template_rigaCorpo);
		
		mappaReplace.put("{#divCorpo}", htmlCorpo);			
		mappaReplace.putAll(mappaReplaceFiltri);
		mappaReplace.putAll(mappaReplaceTotali);			
		
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);	
		
		try{
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
			
			DocumentBuilder builder = creaDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
            ITextRenderer renderer = new ITextRenderer();
            ITextFontResolver resolver = renderer.getFontResolver();
            resolver.addFontDirectory(pathFileTemplate, true);
            
            renderer.setDocument(doc, urlContext);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            renderer.layout();
            renderer.createPDF(baos);
            baos.close();
            			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			
			Rectangle pageSize = inputPDF.getPageSize(1);
			if(totalePagine > 1){
				// all pages but the last come from the version without the footer marker
				builder = creaDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
	            renderer = new ITextRenderer();
	            resolver = renderer.getFontResolver();
	            resolver.addFontDirectory(pathFileTemplate, true);
	            
	            renderer.setDocument(doc, urlContext);
	            ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
	            renderer.layout();
	            renderer.createPDF(baosSenzaFooter);
	            baosSenzaFooter.close();
				
	            ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
	            ByteArrayOutputStream baosFine = new ByteArrayOutputStream();	            		
	            
	            
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
	            
	            ArrayList pdfs = new ArrayList();
	            pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
	            pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
	            
	            Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			}else{
				PdfStamper stamper = new PdfStamper(inputPDF,baosOut);				
				stamper.close();
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}

		return baosOut;
	}
	
	public String getCorpoDocInScadenzario(ResourceBundle rb, HashMap mappaDocInput, String template_rigaCorpo){
		StringBuilder retVal = new StringBuilder();
		if((mappaDocInput != null) && (mappaDocInput.size() > 0)){			
			Iterator iDocIn = mappaDocInput.keySet().iterator();
			while(iDocIn.hasNext()){				
				HashMap mappaValoriDocIn = (HashMap) mappaDocInput.get(iDocIn.next());	
				
				String idDoc = (String) mappaValoriDocIn.get("{#idDoc}");
				String codiceDoc = ((String) mappaValoriDocIn.get("{#codiceDoc}")).replaceAll(" ", "&nbsp;");				
				String nomeContatto = (String) mappaValoriDocIn.get("{#nomeContatto}");
				String cognomeContatto = (String) mappaValoriDocIn.get("{#cognomeContatto}");
				String tipoContatto = (String) mappaValoriDocIn.get("{#tipoContatto}");
				String totaleDoc = (String) mappaValoriDocIn.get("{#totaleDoc}");
				String strDataEmissione = (String) mappaValoriDocIn.get("{#dataEmissione}");				
				String tipoCC = (String) mappaValoriDocIn.get("{#tipoCentriCostoGEN}");
				
				int numeroScad = (Integer) mappaValoriDocIn.get("{#numeroScad}");
				if(numeroScad > 0){
					int row = 1;
					Iterator iScad = ((LinkedList)mappaValoriDocIn.get("{#elencoScad}")).iterator();
					while(iScad.hasNext()){
						HashMap mappaValoriScad = (HashMap) iScad.next();
						
						String codiceBank = (String) mappaValoriScad.get("{#codiceBank}");
						String strDataScadenza = (String) mappaValoriScad.get("{#dataScadenza}");
						String importo = (String) mappaValoriScad.get("{#importoScad}");
						String descrizione = (String) mappaValoriScad.get("{#descrizione}");
						
						if("USCITA".equals(tipoCC)){
							importo = "-"+importo;
						}
						
						if(row > 1){
							idDoc = "&nbsp;";							
							codiceBank = "&nbsp;";
							nomeContatto = "&nbsp;";
							cognomeContatto = "&nbsp;";
							tipoContatto = "&nbsp;";							
							strDataEmissione = "&nbsp;";					
						}
						
						HashMap mappaReplaceCorpo = new HashMap();
						mappaReplaceCorpo.put("{#idDoc}", idDoc);
						mappaReplaceCorpo.put("{#codiceDoc}", codiceDoc);
						mappaReplaceCorpo.put("{#nomeContatto}", nomeContatto);
						mappaReplaceCorpo.put("{#cognomeContatto}", cognomeContatto);
						mappaReplaceCorpo.put("{#tipoContatto}", tipoContatto);
						mappaReplaceCorpo.put("{#totaleDoc}", totaleDoc);
						mappaReplaceCorpo.put("{#dataEmissione}", strDataEmissione);																							
						mappaReplaceCorpo.put("{#codiceBank}", codiceBank);
						mappaReplaceCorpo.put("{#dataScadenza}", strDataScadenza);
						mappaReplaceCorpo.put("{#importoScad}", importo);
						mappaReplaceCorpo.put("{#descrizione}", descrizione);
						
						String rigaCorpo = template_rigaCorpo;
						rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
						
						retVal.append(rigaCorpo);
						
						row++;
					}
				}
			}
		}else{
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		return retVal.toString();
	}
	
	private static DocumentBuilder creaDocumentBuilder() throws ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setXIncludeAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver(){
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException{
				InputSource source = FSEntityResolver.instance().resolveEntity(publicId, systemId);
				return (source != null) ? source : new InputSource(new StringReader(""));
			}
		});
		return builder;
	}
}
