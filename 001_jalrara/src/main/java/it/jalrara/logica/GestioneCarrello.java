/*
 * Turns a shopping cart into a PDF. Two templates come from the file store: one for the whole
 * document and one for each article row. The cart's text fields are HTML-escaped by
 * sistemaCaratteriSpecialiCarrello, and header placeholders come from getMappaReplaceCarrello.
 * Each article with a non-null Articolo gets one filled row template and adds to the running
 * total. The completed XHTML is parsed and rendered by ITextRenderer, then passed through a
 * PdfStamper into the stream that is returned. getCarrelloDemo builds a fixed two-article sample
 * cart, and getNomePdfCarrello builds a file name for the result.
 */
package it.jalrara.logica;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Carrello;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class GestioneCarrello {
	
/**
 * Returns the placeholder map for the document template. Every value starts as an empty string, so
 * a null cart or null customer still yields all keys.
 */
public HashMap getMappaReplaceCarrello(Connection conn, Carrello carrello, Cliente cliente, ResourceBundle rb) {
		
		HashMap retVal = new HashMap();
		
		String timeStampOra = Long.toString(System.currentTimeMillis());
		
		GestioneUtente gestUtente = new GestioneUtente();
		String nomeUtente = "";
		
		String nomeCliente = "";
		String codiceCliente = "";
		String mailCliente = "";
		if(carrello != null) {
			// User and customer are read in the same try block. If loading the user fails or
			// returns null, the exception is swallowed and the customer fields also stay empty.
			try {
				//ricarico l'utente
				Utente utente = gestUtente.getUtenteFromId(conn, carrello.getOwner(), rb);
				nomeUtente = utente.getUsername();
				
				if(cliente != null) {
					nomeCliente = cliente.getNome() + " "+ cliente.getCognome();
					codiceCliente = cliente.getCodice();
					mailCliente = cliente.getMail();
				}
				
			}catch(Exception e) {}
			
		}
		
		// These two values are raw markup spans placed in the template, so they are not escaped,
		// unlike the text values below.
		retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
		retVal.put("{#pagecount}", "<span id='pagecount'/>");
		
		retVal.put("{#nomeUtente}", StringUtility.sistemaCaratteriSpecialiHTML(nomeUtente));
		retVal.put("{#cliente}", StringUtility.sistemaCaratteriSpecialiHTML(nomeCliente));
		retVal.put("{#codiceCliente}", StringUtility.sistemaCaratteriSpecialiHTML(codiceCliente));
		retVal.put("{#mailCliente}", StringUtility.sistemaCaratteriSpecialiHTML(mailCliente));
		
		// The date is the moment of the call, formatted as dd-MM-yyyy, for example 05-03-2024.
		retVal.put("{#data}",  StringUtility.getDataFromTimeStamp(timeStampOra, "dd-MM-yyyy"));
		
		
		return retVal;
	}


	/**
	 * @param c
	 * @param urlContext
	 * @param dirTemp
	 * @param rb
	 * @param carrello
	 * @param cliente
	 * @param viewPrezzo
	 */
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, Carrello carrello, Cliente cliente, boolean viewPrezzo) {
		
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		//carico il template del documento e quello della riga articolo
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "CARRELLO.template", rb);
		// The row template is filled once per article and the results are concatenated into
		// {#divCorpo}.
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "CARRELLO.templateRiga", rb);
		//lego il file phisicamente sul file system per tenere i font
		String pathFileTemplate = gestTemp.caricaFileTemplateCarrelloFromFileDB(c, dirTemp, rb);
		
		// This is the stream handed to the caller. It is replaced by null if anything in the
		// rendering block throws, so callers must check for null.
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		//sistemo i caratteri speciali HTML negli articoli, su una copia del carrello
		carrello = sistemaCaratteriSpecialiCarrello(c, carrello);
		
		//creo la mappa con i dati del documento da sostituire al template
		HashMap mappaReplace = getMappaReplaceCarrello(c, carrello, cliente, rb);
		
		// Exposes the template's file-system location to the template itself, and the same path is
		// later registered as the font directory.
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		
		double totaleCarrello = 0.0;
		
		//preparo il corpo
		StringBuilder htmlCorpo = new StringBuilder();
		
		// A null or empty cart produces a single blank table row, so the body placeholder is never
		// empty.
		if(carrello != null && !carrello.getMappaArticoliCarrello().isEmpty()) {
			
			Iterator iMappaArt = carrello.getMappaArticoliCarrello().keySet().iterator();
			while(iMappaArt.hasNext()) {
				Integer idArt = (Integer) iMappaArt.next();
				ArticoloQta artCar = (ArticoloQta) carrello.getMappaArticoliCarrello().get(idArt);
				Articolo art = (Articolo) artCar.getArticolo();
				
				String strCodArt = "";
				String strNomeArt = "";
				String strDesc = "";
				String strUm = "";
				String strqta = "";
				String strPrezzoArt = "";
				String strTotArt = "";
				
				// Entries whose Articolo is null produce no row and add nothing to the total.
				if (art != null) {
					strCodArt = art.getCodice();
					strNomeArt = art.getNome();
					strDesc = StringUtility.aCapoToBR_html(art.getDescrizione());
					strUm = (art.getUnitaMisura() != null) ?  art.getUnitaMisura().getCodice() : "";
					
					strqta = StringUtility.getStrFromDouble(artCar.getQta());
					
					strPrezzoArt = StringUtility.getStrFromDouble(art.getPrezzoBase());
					// For the demo cart: 1 × 123 = 123 and 5 × 23 = 115, so totaleCarrello ends at
					// 238.
					double totArt = artCar.getQta() * art.getPrezzoBase() ;
					strTotArt = StringUtility.getStrFromDouble(totArt);
					totaleCarrello += totArt;
					
					//costruisco la sottoMappa di dati per il corpo del documento
					HashMap mappaReplaceCorpo = new HashMap();
					mappaReplaceCorpo.put("{#codiceArt}",  strCodArt);
					mappaReplaceCorpo.put("{#nomeArt}", strNomeArt);
					mappaReplaceCorpo.put("{#descrizioneArt}", strDesc);
					// When viewPrezzo is false, unit price and line total show "---" but code,
					// name, unit and quantity are still printed; the footer total follows the same
					// rule.
					mappaReplaceCorpo.put("{#prezzoArt}", (viewPrezzo) ? strPrezzoArt : "---");
					mappaReplaceCorpo.put("{#unitaMisuraArt}", strUm);
					mappaReplaceCorpo.put("{#quantitaArt}", strqta);
					mappaReplaceCorpo.put("{#totaleArt}", (viewPrezzo) ? strTotArt : "---");
					
					// The row template String is immutable, so each iteration starts from the
					// unfilled template.
					String rigaCorpo = template_rigaCorpo;
					rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
					
					htmlCorpo.append(rigaCorpo);

				}	
			}//fine while
		}
		else {
			//in caso di carrello vuoto
			htmlCorpo.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		
		//aggiungo l'elemento da valorizzare nel piede del documento
		mappaReplace.put("{#totaleCarrello}",  (viewPrezzo) ? StringUtility.getStrFromDouble(totaleCarrello) : "---");
		
		mappaReplace.put("{#divCorpo}", htmlCorpo.toString());
		
		// Fills header, footer and the assembled body in the main template using the same
		// map-driven substitution as the rows.
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);
		

		
		try {			
			//sostituisco il segnaposto {#%#} con il carattere %
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			
			//parse the xml
		    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		    // The filled template is parsed as XML from its UTF-8 bytes. Any markup character left
		    // unescaped in article or customer text would make this parse throw, and the method
		    // would then return null.
		    Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
		    
		    // openpdf
		    ITextRenderer renderer = new ITextRenderer();
		    
		    ITextFontResolver fontResolver = renderer.getFontResolver();	
		    
		    // Fonts stored in the template's directory are registered for embedding so the PDF
		    // uses them.
		    fontResolver.addFontDirectory(pathFileTemplate, true);
		    
		    // urlContext is the base against which relative references in the document are
		    // resolved.
		    renderer.setDocument(doc, urlContext);
		
	        // create the pdf		        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();

	        // layout must run before createPDF writes the pages.
	        renderer.layout();
	        renderer.createPDF(baos);
	        
	        baos.close();
	        
	        //rileggo dall'output stream perche mi serve l'input stream
	        PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
	        // The rendered bytes are read back and stamped unchanged into baosOut; closing the
	        // stamper is what writes the output.
	        PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
	        
	        stamper.close();
		}
		catch (Throwable t) {
			// Throwable, not just Exception, is caught, so even errors end in a null result.
			t.printStackTrace();
			baosOut = null;
		}
		
	
		
		return baosOut;
		
	}


public Carrello sistemaCaratteriSpecialiCarrello(Connection conn, Carrello carrello) {
	// The escaping below mutates the articles of retVal, not of the argument.
	Carrello retVal = (Carrello) Utility.clone(carrello);
	
	// A null cart, null map or empty map is returned as is, without any escaping.
	if(retVal != null && retVal.getMappaArticoliCarrello() != null && retVal.getMappaArticoliCarrello().size() > 0) {
		Iterator iMappaArt = retVal.getMappaArticoliCarrello().keySet().iterator();
		
		while (iMappaArt.hasNext()) {
			ArticoloQta artCarrello = (ArticoloQta) retVal.getMappaArticoliCarrello().get(iMappaArt.next());
			Articolo art = (Articolo) artCarrello.getArticolo();
			
			if(art != null) {
				// Both nested objects are null-checked before their name and description are
				// escaped.
				if(art.getAliquotaIva() != null) {
					art.getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(art.getAliquotaIva().getNome()));
					art.getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(art.getAliquotaIva().getDescrizione()));
				}
				
				art.setCodice(StringUtility.sistemaCaratteriSpecialiHTML(art.getCodice()));
				art.setCodiceOriginale(StringUtility.sistemaCaratteriSpecialiHTML(art.getCodiceOriginale()));
				art.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(art.getDescrizione()));
				art.setDescrizioneAspetto(StringUtility.sistemaCaratteriSpecialiHTML(art.getDescrizioneAspetto()));
				art.setMarca(StringUtility.sistemaCaratteriSpecialiHTML(art.getMarca()));
				art.setNome(StringUtility.sistemaCaratteriSpecialiHTML(art.getNome()));
				
				if(art.getImballo() != null) {
					art.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(art.getImballo().getNome()));
					art.getImballo().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(art.getImballo().getDescrizione()));
				}
				
				art.setNote(StringUtility.sistemaCaratteriSpecialiHTML(art.getNote()));
			}
		}
	}
	
	
	return retVal;
}

/**
 * Sample cart for previewing the template: two articles sharing one "pz." unit, priced 123 × 1 and
 * 23 × 5.
 */
public Carrello getCarrelloDemo() {
	
	Carrello retVal = new Carrello();
	
	UnitaMisura um = new UnitaMisura();
	um.setCodice("pz.");
	
	ArticoloQta artCarrello = new ArticoloQta();
	Articolo art = new Articolo();
	
	art.setCodice("316A612");
	art.setNome("Articolo 1");
	art.setDescrizione("Descrizione Primo Articolo");
	
	art.setUnitaMisura(um);
	art.setPrezzoBase(123);
	artCarrello.setArticolo(art);
	artCarrello.setQta(1);
	
	ArticoloQta artCarrello2 = new ArticoloQta();
	Articolo art2 = new Articolo();
	
	art2.setCodice("32234fs");
	art2.setNome("Articolo 2");
	art2.setDescrizione("Descrizione Secondo Articolo");
	
	art2.setUnitaMisura(um);
	art2.setPrezzoBase(23);
	artCarrello2.setArticolo(art2);
	artCarrello2.setQta(5);
	
	LinkedHashMap listaArticoli = new LinkedHashMap();
	// LinkedHashMap keeps insertion order, which is the order rows appear in the PDF.
	listaArticoli.put(new Integer(1), artCarrello);
	listaArticoli.put(new Integer(2), artCarrello2);
	
	retVal.setMappaArticoliCarrello(listaArticoli);
	
	return retVal;
	
}


public String getNomePdfCarrello(Cliente cliente) {
	
	String cli = (cliente != null) ? cliente.getCodice() : "";
	
	// Name is "carrello_", the customer code (empty when there is no customer), a colon and the
	// current milliseconds, for example "carrello_C01:<millis>.pdf".
	String retVal = "carrello_" + cli + ":" + System.currentTimeMillis() + ".pdf";
	
	return retVal;
	
}
	
}
