package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class GestioneAttivita {

	public LinkedList getListaIdFornitoriInListaAttivitaDati(Connection conn, LinkedList listaAttivitaDati) {
		LinkedHashSet retVal = new LinkedHashSet();

		Iterator iDatiAtt = listaAttivitaDati.iterator();
		while (iDatiAtt.hasNext()) {
			AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
			Object contatto = attivitaDati.getContatto();

			if (contatto != null && contatto instanceof Fornitore) {
				retVal.add(((Fornitore)contatto).getId());
			}
		}

		return new LinkedList(retVal);
	}

	public LinkedList<AttivitaDati> getListaAttivitaDatiDemo(Connection conn) throws SQLException {
		LinkedList retVal = new LinkedList();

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

		AttivitaDati datiAtt = new AttivitaDati();
		datiAtt.setId(1);
		datiAtt.setIdAttivita(1);
		datiAtt.setIdUser("");
		datiAtt.setData(StringUtility.getTimeStampFromData("01-01-2017", "dd-MM-yyyy"));
		datiAtt.setSpese(12.5);
		datiAtt.setDescSpese("descrizione Spese");
		datiAtt.setStato(this.getStatoAttivitaFromId(4, null));
		datiAtt.setContatto(cliente);
		datiAtt.setNote("note");
		datiAtt.setOwner("");
		datiAtt.setOwnerModifica("");
		datiAtt.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
		datiAtt.setTimeStampModifica("");

		LinkedList listaAttivitaDatiObj = new LinkedList();
		AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
		attDatiObj.setId(1);
		attDatiObj.setIdAttivitaDati(1);
		attDatiObj.setIdObjectRif(1);
		attDatiObj.setNomeObjectRif("ARTICOLO");
		attDatiObj.setQta(2d);
		attDatiObj.setOwner("");
		attDatiObj.setOwnerModifica("");
		attDatiObj.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
		attDatiObj.setTimeStampModifica("");
		listaAttivitaDatiObj.add(attDatiObj);
		AttivitaDatiObj attDatiObj2 = (AttivitaDatiObj)Utility.clone(attDatiObj);
		attDatiObj2.setId(2);
		attDatiObj2.setNomeObjectRif("SERVIZIO");
		attDatiObj2.setQta(3d);
		listaAttivitaDatiObj.add(attDatiObj2);
		AttivitaDatiObj attDatiObj3 = (AttivitaDatiObj)Utility.clone(attDatiObj);
		attDatiObj3.setId(3);
		attDatiObj3.setNomeObjectRif("ASSENZA");
		attDatiObj3.setQta(2d);
		listaAttivitaDatiObj.add(attDatiObj3);

		datiAtt.setListaObject(listaAttivitaDatiObj);

		retVal.add(datiAtt);

		return retVal;
	}

	public LinkedList<Attivita> getListaAttivitaFromListaAttivitaDati(Connection conn,
																	  LinkedList listaAttivitaDati,
																	  ResourceBundle rb) throws SQLException {
		LinkedList<Attivita> retVal = new LinkedList();

		if (listaAttivitaDati != null) {
			//estraggo la lista di id attivita
			LinkedList listaId = new LinkedList();

			Iterator iLista = listaAttivitaDati.iterator();
			while (iLista.hasNext())  {
				AttivitaDati attDati = (AttivitaDati)iLista.next();
				if (attDati != null) {
					if (!listaId.contains(attDati.getIdAttivita())) {
						listaId.add(attDati.getIdAttivita());
					}
				}
			}

			retVal = getElencoAttivitaFromListaID(conn, listaId, rb);
		}

		return retVal;
	}

	public ByteArrayOutputStream creaPDFAttivitaDati(Connection c,
													 String urlContext,
													 String dirTemp,
													 ResourceBundle rb,
													 LinkedList listaAttivitaDati,
													 Utente utente) {
		boolean viewCliente = utente != null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
		boolean viewFornitore = utente != null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;

		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();

		String template_xhtml = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI.template", rb);
		String template_rigaGiorno = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_GIORNO.templateRiga", rb);
		String template_rigaGiornoDettaglio = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_GIORNO_DETTAGLIO.templateRiga", rb);
		String template_rigaRiepilogo = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_RIEPILOGO.templateRiga", rb);
		String template_rigaRiepilogoDettaglio = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_RIEPILOGO_DETTAGLIO.templateRiga", rb);

		String pathFileTemplate = gestTemp.caricaFileTemplateAttivitaDatiFromFileDB(c, dirTemp, rb);

		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		HashMap mappaReplace = new HashMap();

		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		mappaReplace.put("{#pagenumber}","<span id='pagenumber'/>");
		mappaReplace.put("{#pagecount}","<span id='pagecount'/>");
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));

		HashMap mappaRiepiloghi = new HashMap();
		LinkedList listaAttivita = new LinkedList();
		try {
			mappaRiepiloghi = this.getMappaRiepiloghiFromListaAttivitaDati(c, listaAttivitaDati, utente.getIdUser(), rb);
			listaAttivita = this.getListaAttivitaFromListaAttivitaDati(c, listaAttivitaDati, rb);
		} catch (SQLException sqlE) {
			//non faccio nulla. Le variabili sono gia inizializzate
		}

		//calcolo il nome e congnome contatto
		LinkedHashMap mappaClientiAttivita = (LinkedHashMap)mappaRiepiloghi.get("mappaClientiAttivitaDati");
		LinkedHashMap mappaFornitoriAttivita = (LinkedHashMap)mappaRiepiloghi.get("mappaFornitoriAttivitaDati");

		String nomeContatto = "&nbsp;";
		String cognomeContatto = "&nbsp;";
		if ((mappaClientiAttivita.size() + mappaFornitoriAttivita.size()) == 1) {
			if (mappaClientiAttivita.size() == 1) { //CLIENTE
				if (viewCliente) {
					LinkedList listaClienti = new LinkedList(mappaClientiAttivita.values());
					nomeContatto = ((Cliente)listaClienti.getFirst()).getNome();
					cognomeContatto = ((Cliente)listaClienti.getFirst()).getCognome();
				}
			} else { //FORNITORE
				if (viewFornitore) {
					LinkedList listaFornitori = new LinkedList(mappaFornitoriAttivita.values());
					nomeContatto = ((Fornitore)listaFornitori.getFirst()).getNome();
					cognomeContatto = ((Fornitore)listaFornitori.getFirst()).getCognome();
				}
			}
		} else if ((mappaClientiAttivita.size() + mappaFornitoriAttivita.size()) > 1) { //piu di un contatto
			nomeContatto = StringUtility.getStrLocale(rb, "creaPDFAttivitaDati.piuContatti", "");
		}

		mappaReplace.put("{#nomeContatto}", StringUtility.sistemaCaratteriSpecialiHTML(nomeContatto));
		mappaReplace.put("{#cognomeContatto}", StringUtility.sistemaCaratteriSpecialiHTML(cognomeContatto));

		mappaReplace.put("{#riepilogoTotServizi}", (String)mappaRiepiloghi.get("riepilogoTotaleServizi"));
		mappaReplace.put("{#riepilogoTotAssenze}", (String)mappaRiepiloghi.get("riepilogoTotaleAssenze"));
		mappaReplace.put("{#riepilogoTotArticoli}", (String)mappaRiepiloghi.get("riepilogoTotaleArticoli"));
		Double totaleSpese = (Double)mappaRiepiloghi.get("totaleSpese");
		mappaReplace.put("{#riepilogoTotSpese}", StringUtility.getStrFromDouble(totaleSpese.doubleValue()));

		if (listaAttivita != null && listaAttivita.size() >= 1) {
			Attivita primaAttivita = (Attivita)listaAttivita.getFirst();
			if (primaAttivita != null) {
				mappaReplace.put("{#codiceAttivita}", primaAttivita.getCodice());
				mappaReplace.put("{#nomeAttivita}", primaAttivita.getNome());
				mappaReplace.put("{#descAttivita}", StringUtility.aCapoToBR_html(primaAttivita.getDescrizione()));
				String dataInizio = StringUtility.getDataFromTimeStamp(primaAttivita.getDataInizio(), "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(primaAttivita.getDataFine(), "dd-MM-yyyy");
				String labelPeriodo = StringUtility.getStrLocale(rb, "getPdfAttivitaDati.periodo", "").replaceAll("\\$DATAINIZIO", dataInizio);
				labelPeriodo = labelPeriodo.replaceAll("\\$DATAFINE", dataFine);
				mappaReplace.put("{#rangeDataValidita}", labelPeriodo);
			}
		}

		String htmlGiorni = this.getCorpoAttivitaDatiGiorni(rb, listaAttivitaDati, mappaRiepiloghi, template_rigaGiorno, template_rigaGiornoDettaglio);
		mappaReplace.put("{#divGiorni}", htmlGiorni);

		String htmlRiepilogo = this.getCorpoAttivitaDatiRiepilogo(rb, listaAttivitaDati, mappaRiepiloghi, template_rigaRiepilogo, template_rigaRiepilogoDettaglio);
		mappaReplace.put("{#divRiepilogo}", htmlRiepilogo);

		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		try {
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));

			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			resolver.addFontDirectory(pathFileTemplate, true);
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();

			//tolgo tutte le pagine meno l'ultima dal baos
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));

			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);

			if (totalePagine > 1) {
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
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

				//splitto la prima parte senza footer
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine - 1);
				//estraggo la parte che corrisponde al footer
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));

				Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			} else {
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
				stamper.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return baosOut;
	}


	public String getCorpoAttivitaDatiGiorni(ResourceBundle rb,
			LinkedList listaAttivitaDati, HashMap mappaRiepiloghi,
			String template_rigaGiorno, String template_rigaGiornoDettaglio) {
		StringBuilder retVal = new StringBuilder();

		if (listaAttivitaDati != null && listaAttivitaDati.size() > 0 ) {
			HashMap mappaUtenti = (HashMap)mappaRiepiloghi.get("mappaUserAttivi");
			HashMap mappaRiepilogoPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaRiepilogo");
			HashMap mappaArtQtaServiziPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaServizi");
			HashMap mappaArtQtaArticoliPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaArticoli");
			HashMap mappaArtQtaAssenzePerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaAssenze");

			Iterator iDatiAtt = listaAttivitaDati.iterator();
			while (iDatiAtt.hasNext()) {
				AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
				String strData = "";
				String strDescQta = "";
				String strDescSpese = "";
				String strNote = "";
				String strSpese = "";
				String strStato = "";
				String strUser = "";

				if (attivitaDati != null) {
					strData = StringUtility.getDataFromTimeStamp(attivitaDati.getData(), "dd-MM-yyyy");
					strDescQta = (String)mappaRiepilogoPerIdAttDati.get(attivitaDati.getId());
					strDescSpese = StringUtility.aCapoToBR_html(attivitaDati.getDescSpese());
					strSpese =StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2);
					strNote = StringUtility.aCapoToBR_html(attivitaDati.getNote());
					strStato = attivitaDati.getStato().getNome();
					Utente user = (Utente)mappaUtenti.get(attivitaDati.getIdUser());
					strUser = user != null?user.getUsername():"";
				}

				HashMap mappaReplaceGiorno = new HashMap();
				mappaReplaceGiorno.put("{#utenteGiorno}", strUser);
				mappaReplaceGiorno.put("{#dataGiorno}", strData);
				mappaReplaceGiorno.put("{#riepilogoQtaGiorno}", strDescQta);
				mappaReplaceGiorno.put("{#descRimborsoGiorno}", strDescSpese);
				mappaReplaceGiorno.put("{#totRimborsoGiorno}", strSpese);
				mappaReplaceGiorno.put("{#descNoteGiorno}", strNote);
				mappaReplaceGiorno.put("{#statoGiorno}", strStato);
				mappaReplaceGiorno.put("{#righeGiornoDettaglio}", "<tr>" +
						"<td style='text-align: center;'>&nbsp;</td>" +
						"</tr>");

				//adesso preparo i dettagli
				StringBuilder righeDettagli = new StringBuilder();
				LinkedList listaServizi = (LinkedList)mappaArtQtaServiziPerIdAttDati.get(attivitaDati.getId());
				LinkedList listaArticoli = (LinkedList)mappaArtQtaArticoliPerIdAttDati.get(attivitaDati.getId());
				LinkedList listaAssenze = (LinkedList)mappaArtQtaAssenzePerIdAttDati.get(attivitaDati.getId());
				LinkedList listaAllObj = new LinkedList();
				if (listaServizi != null) {
					listaAllObj.addAll(listaServizi);
				}
				if (listaArticoli != null) {
					listaAllObj.addAll(listaArticoli);
				}
				if (listaAssenze != null) {
					listaAllObj.addAll(listaAssenze);
				}

				if (!listaAllObj.isEmpty() || !"".equals(strDescSpese) || !"".equals(strNote)) {
					Iterator iObj = listaAllObj.iterator();
					while (iObj.hasNext()) {
						ArticoloQta artQta = (ArticoloQta)iObj.next();
						Articolo articolo = (Articolo)artQta.getArticolo();
						String strCodiceArticolo = articolo.getCodice().replaceAll(" ", "&nbsp;");
						String strNomeArticolo = articolo.getNome().replaceAll(" ", "&nbsp;");
						String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
						String strQta = StringUtility.getStrFromDouble(artQta.getQta());
						String strUnitaMisura = "&nbsp;";
						if (articolo.getUnitaMisura() != null) {
							strUnitaMisura = articolo.getUnitaMisura().getCodice();
						}
						String nomeImmagineIcona = "";
						if ("SERVIZIO".equals(articolo.getTipo())) {
							nomeImmagineIcona = "servizio.png";
						} else if ("ASSENZA".equals(articolo.getTipo())) {
							nomeImmagineIcona = "assenze.png";
						}

						String rigaGiornoDettaglio = template_rigaGiornoDettaglio;
						HashMap mappaReplaceGiornoDettaglio = new HashMap();
						mappaReplaceGiornoDettaglio.put("{#iconaArtQtaGiornoDettaglio}", nomeImmagineIcona);
						mappaReplaceGiornoDettaglio.put("{#codiceArtQtaGiornoDettaglio}", strCodiceArticolo);
						mappaReplaceGiornoDettaglio.put("{#nomeArtQtaGiornoDettaglio}", strNomeArticolo);
						mappaReplaceGiornoDettaglio.put("{#descrArtQtaGiornoDettaglio}", strDescrizione);
						mappaReplaceGiornoDettaglio.put("{#umArtQtaGiornoDettaglio}", strUnitaMisura);
						mappaReplaceGiornoDettaglio.put("{#qtaArtQtaGiornoDettaglio}", strQta);
						rigaGiornoDettaglio = StringUtility.sostituisciValoriMappa(rigaGiornoDettaglio, mappaReplaceGiornoDettaglio);
						righeDettagli.append(rigaGiornoDettaglio); //aggiungo la nuova riga
					}
				}
				mappaReplaceGiorno.put("{#righeGiornoDettaglio}", righeDettagli.toString());

				String rigaGiorno = template_rigaGiorno;
				rigaGiorno = StringUtility.sostituisciValoriMappa(rigaGiorno, mappaReplaceGiorno);
				retVal.append(rigaGiorno);
			}
		} else {
			retVal.append("<tr>" +
							"<td style='text-align: center;'>&nbsp;</td>" +
						  "</tr>");
		}

		return retVal.toString();
	}

}
