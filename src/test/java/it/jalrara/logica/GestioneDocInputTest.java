/*
 * Exercises GestioneDocInput and GestioneScadenze against the database connection and resource
 * bundle supplied by DbTest. A one-time setup creates a supplier, a customer, three cost centres,
 * a bank and the HTML templates for the schedule and accounting PDFs. Static builders then
 * assemble documents with cost-centre rows and instalments, as a page would. Each test inserts,
 * reloads, filters and renders documents, and reads the PDF text back to check layout and totals.
 * All tests share the static fixtures and the temp directory, and each inserted document carries
 * its own code (FA-100, FA-200, ...).
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.DocumentoScadenze;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;

import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GestioneDocInputTest extends DbTest {

	/**
	 * Shared by all tests; its URI and its file path are passed as the two location arguments of
	 * the PDF builders.
	 */
	@TempDir
	static Path dir;

	/**
	 * Filled once in prepara and read by every builder; admin's id becomes the owner of every row
	 * the tests insert.
	 */
	static Utente admin;
	static Fornitore fornitore;
	static Cliente cliente;
	static CentroCosto materiali, servizi, vendite;
	static Banca banca;
	/**
	 * A single instance used by every test and by the static setup.
	 */
	static GestioneDocInput gestDoc = new GestioneDocInput();

	@BeforeAll
	static void prepara() throws Exception {
		// The actions added next are set on the returned object and take effect where admin is
		// passed as the user of a search, as in getElencoIdDocInput.
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		// utente che vede clienti e fornitori (senza questi permessi le ricerche li nascondono)
		admin.getCodAzioniPermesse().add("ViewCliente");
		admin.getCodAzioniPermesse().add("ViewFornitore");

		GestioneFornitori gestForn = new GestioneFornitori();
		fornitore = new Fornitore();
		fornitore.setCodice("DIF01");
		fornitore.setNome("Luca");
		fornitore.setCognome("Verdi");
		fornitore.setStato(gestForn.getStatoFornitoreFromId(1, rb));
		fornitore.setOwner(admin.getIdUser());
		// The insert returns the new id, and the supplier is read back so that the fixture carries
		// its database id and the state as stored.
		fornitore = gestForn.getFornitoreFromId(conn, gestForn.insertFornitoreReturnID(conn, fornitore), rb);

		GestioneClienti gestCli = new GestioneClienti();
		cliente = new Cliente();
		cliente.setCodice("DIC01");
		cliente.setNome("Sara");
		cliente.setCognome("Neri");
		cliente.setContributoIntegrativo("NO");
		cliente.setStato(gestCli.getStatoClienteFromId(1, rb));
		cliente.setOwner(admin.getIdUser());
		// Same insert-then-reload as for the supplier, so cliente.getId() is the stored id.
		cliente = gestCli.getClienteFromId(conn, gestCli.insertClienteReturnID(conn, cliente), rb);

		// Two outgoing (USCITA) centres and one incoming (ENTRATA). The type sets the sign of
		// amounts in the totals and decides whether centres can share a document (see
		// documentoNonValido).
		materiali = centroCosto("MAT", "Materiali", "USCITA");
		servizi = centroCosto("SER", "Servizi", "USCITA");
		vendite = centroCosto("VEN", "Vendite", "ENTRATA");

		GestioneMyBanca gestBanca = new GestioneMyBanca();
		Banca nuova = new Banca();
		nuova.setCodice("BPM");
		nuova.setBanca("Banca Popolare");
		nuova.setIban("IT60X0542811101000000123456");
		nuova.setStato(gestBanca.getStatoBancheFromId(1, rb));
		nuova.setOwner(admin.getIdUser());
		// The bank is inserted with the last flag false and reloaded; its code BPM is what the
		// schedule rows print in the bank cell.
		banca = gestBanca.getMyBancaFromId(conn, gestBanca.insertMyBancaReturnID(conn, nuova, false), rb);

		// Every {#...} placeholder is replaced by the report builder, and the row template is
		// repeated inside {#divCorpo}. The PDF assertions depend on this cell order: code,
		// surname, bank, due date, amount, description. The DOCTYPE declares the nbsp entity.
		salvaTemplate("SCADENZARIO.template", "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><body>"
				+ "<p>{#rangeDataScadenza}</p><table>{#divCorpo}</table>"
				+ "<p>Da pagare {#totDaPagare} da incassare {#totDaIncassare} saldo {#saldoNonEvaso}</p></body></html>");
		salvaTemplate("SCADENZARIO.templateRiga", "<tr><td>{#codiceDoc}</td><td>{#cognomeContatto}</td><td>{#codiceBank}</td>"
				+ "<td>{#dataScadenza}</td><td>{#importoScad}</td><td>{#descrizione}</td></tr>");
		// Accounting row cells, in order: document code, contact surname, cost-centre name,
		// taxable amount, VAT. The assertions in totaliDelRiepilogoContabile read them in this
		// order.
		salvaTemplate("REP_CONTAB.template", "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><body>"
				+ "<p>{#rangeDataDocumento}</p><table>{#divCorpo}</table>"
				+ "<p>Imponibile {#totaleImponibile} IVA {#totaleIva} emesso {#totaleEmesso}</p></body></html>");
		salvaTemplate("REP_CONTAB.templateRiga", "<tr><td>{#codiceDoc}</td><td>{#cognomeContatto}</td><td>{#nomeCC}</td>"
				+ "<td>{#imponibileCC}</td><td>{#ivaCC}</td></tr>");
	}

	/**
	 * Returns the stored centre by looking up the new id in the map from getElencoCentriCosto, so
	 * the fixture has the id and fields as saved.
	 */
	static CentroCosto centroCosto(String codice, String nome, String tipo) throws Exception {
		CentroCosto cc = new CentroCosto();
		cc.setCodice(codice);
		cc.setNome(nome);
		cc.setTipo(tipo);
		cc.setDescrizione(nome);
		GestioneSettaggi gestSet = new GestioneSettaggi();
		int id = gestSet.insertCentroCostoReturnID(conn, cc, new HashMap(), new HashMap(), false);
		return (CentroCosto) gestSet.getElencoCentriCosto(conn, rb, false, true).get(id);
	}

	/**
	 * clear() zeroes every field, milliseconds included, so the result depends only on the date
	 * and the default time zone. The month is 1-based here and shifted for Calendar. Example:
	 * data(2024, 3, 10) gives the millis of 10 March 2024 12:00:00.000 local time, as a string.
	 */
	static String data(int anno, int mese, int giorno) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(anno, mese - 1, giorno, 12, 0);
		return Long.toString(cal.getTimeInMillis());
	}

	/**
	 * One cost-centre row, owned by admin; its description copies the centre name.
	 */
	static DocumentoInputCentri centro(CentroCosto cc, double imponibile, double iva) {
		DocumentoInputCentri retVal = new DocumentoInputCentri();
		retVal.setCentroCosto(cc);
		retVal.setDescrizione(cc.getNome());
		retVal.setImponibile(imponibile);
		retVal.setIva(iva);
		retVal.setOwner(admin.getIdUser());
		return retVal;
	}

	/**
	 * An empty dataEvaso marks the instalment as unpaid, which is what the fEvaso FALSE filter
	 * keeps; no reminder is requested.
	 */
	static DocumentoInputScadenze scadenza(String data, double totale, String descrizione) {
		DocumentoInputScadenze retVal = new DocumentoInputScadenze();
		retVal.setDataScadenza(data);
		retVal.setDataEvaso("");
		retVal.setTotale(totale);
		retVal.setMyBanca(banca);
		retVal.setDescrizione(descrizione);
		retVal.setGeneraPromemoria("NO");
		retVal.setOwner(admin.getIdUser());
		return retVal;
	}

	// fattura di acquisto come la compone la pagina: due centri di costo e due rate
	static DocumentoInput fatturaAcquisto(String codice) {
		// Ids of -1 mark a new document that is not linked to another object. Centres sum to
		// 600+132+400+88 = 1220 and instalments to 610.5+609.5 = 1220, both equal to totaleDoc.
		// Key 1 holds the May instalment and key 2 the April one, so the order after reload shows
		// whether instalments are sorted by date.
		DocumentoInput doc = new DocumentoInput();
		doc.setId(-1);
		doc.setIdObjectRif(-1);
		doc.setNomeObjectRif("");
		doc.setCodiceDoc(codice);
		doc.setDataEmissione(data(2024, 3, 10));
		doc.setContatto(fornitore);
		doc.setDescrizione("Acquisto attrezzature");
		doc.setTotaleDoc(1220);
		LinkedHashMap centri = new LinkedHashMap();
		centri.put(1, centro(materiali, 600, 132));
		centri.put(2, centro(servizi, 400, 88));
		doc.setListaDocCentriCosto(centri);
		LinkedHashMap scadenze = new LinkedHashMap();
		scadenze.put(1, scadenza(data(2024, 5, 10), 610.5, "Seconda rata"));
		scadenze.put(2, scadenza(data(2024, 4, 10), 609.5, "Prima rata"));
		doc.setListaDocScadenze(scadenze);
		doc.setOwner(admin.getIdUser());
		doc.setOwnerModifica(admin.getIdUser());
		return doc;
	}

	/**
	 * The range is two millis strings joined by "-", 1 April noon to 30 June noon. With fEvaso
	 * FALSE only unpaid instalments count.
	 */
	static HashMap filtriScadenzario() {
		HashMap filtri = new HashMap();
		filtri.put("fDataRangeScad", data(2024, 4, 1) + "-" + data(2024, 6, 30));
		filtri.put("fEvaso", Boolean.FALSE);
		return filtri;
	}

	/**
	 * Reads only page 1, so the assertions see only that page's text.
	 */
	static String testoPdf(byte[] pdf) throws Exception {
		return new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
	}

	@Test
	void documentoConCentriEScadenzeNelloScadenzario() throws Exception {
		DocumentoInput doc = fatturaAcquisto("FA-100");
		// An empty map of errors means the document passes validation.
		assertTrue(gestDoc.getElencoInfoDocumentoInputNonValidi(conn, doc, rb).isEmpty());
		int id = gestDoc.insertDocumentoInputReturnID(conn, doc);
		assertTrue(id > 0);

		// Reloading by id brings the contact back as a Fornitore, with the centres and instalments
		// read from their tables.
		doc = gestDoc.getDocumentoInputFromId(conn, id, rb);
		assertEquals("Verdi", ((Fornitore) doc.getContatto()).getCognome());
		assertEquals(2, doc.getListaDocCentriCosto().size());
		DocumentoInputCentri primoCentro = doc.getListaDocCentriCosto().values().iterator().next();
		assertEquals("Materiali", primoCentro.getCentroCosto().getNome());
		assertEquals(132, primoCentro.getIva());
		// le scadenze tornano in ordine di data
		LinkedList<DocumentoInputScadenze> rate = new LinkedList<DocumentoInputScadenze>(doc.getListaDocScadenze().values());
		assertEquals("Prima rata", rate.getFirst().getDescrizione());
		assertEquals("BPM", rate.getFirst().getMyBanca().getCodice());
		assertEquals(610.5, rate.getLast().getTotale());

		// la prima rata e' pagata: nello scadenzario resta la seconda
		assertTrue(gestDoc.setDataEvasoDocScadenze(conn, rate.getFirst().getId(), data(2024, 4, 9), admin.getIdUser()));
		HashMap filtri = filtriScadenzario();
		DocumentoInput search = new DocumentoInput();
		search.setIdObjectRif(-1);
		search.setCodiceDoc("FA-100");
		filtri.put("fOggetto", search);
		// The filters (code FA-100, date range, unpaid only) give ids with admin as the search
		// user and "and" as the join; the ids are then resolved to documents.
		LinkedList listaDoc = gestDoc.getElencoDocInFromListaID(conn, gestDoc.getElencoIdDocInput(conn, filtri, admin, "and", null), rb);
		assertEquals(1, listaDoc.size());
		// Supplier instalments print as negative amounts. Only the unpaid 610.50 is counted: to
		// pay 610.50, to collect 0.00, balance 0 - 610.50 = -610.50.
		String testo = testoPdf(gestDoc.creaPDFScadenzario(conn, dir.toUri().toString(), dir.toString(), rb, listaDoc, filtri).toByteArray());
		assertTrue(testo.contains("Scadenze dal 01-04-2024 al 30-06-2024"), testo);
		assertTrue(testo.contains("FA-100 Verdi BPM 10-05-2024 -610.50 Seconda rata"), testo);
		assertFalse(testo.contains("Prima rata"), testo);
		assertTrue(testo.contains("Da pagare 610.50 da incassare 0.00 saldo -610.50"), testo);

		// senza intervallo di date la rata da pagare resta nello scadenzario
		filtri.remove("fDataRangeScad");
		// With no range, the unpaid May instalment still appears.
		testo = testoPdf(gestDoc.creaPDFScadenzario(conn, dir.toUri().toString(), dir.toString(), rb, listaDoc, filtri).toByteArray());
		assertTrue(testo.contains("FA-100 Verdi BPM 10-05-2024 -610.50 Seconda rata"), testo);
	}

	@Test
	void totaliDelRiepilogoContabile() throws Exception {
		// Same purchase under code FA-200. The sale reuses the builder, then swaps in the
		// customer, one ENTRATA centre (250+55 = 305) and one 305 instalment on 20 April.
		int idAcquisto = gestDoc.insertDocumentoInputReturnID(conn, fatturaAcquisto("FA-200"));
		DocumentoInput vendita = fatturaAcquisto("FV-200");
		vendita.setContatto(cliente);
		vendita.setTotaleDoc(305);
		LinkedHashMap centri = new LinkedHashMap();
		centri.put(1, centro(vendite, 250, 55));
		vendita.setListaDocCentriCosto(centri);
		LinkedHashMap scadenze = new LinkedHashMap();
		scadenze.put(1, scadenza(data(2024, 4, 20), 305, "Incasso"));
		vendita.setListaDocScadenze(scadenze);
		assertTrue(gestDoc.getElencoInfoDocumentoInputNonValidi(conn, vendita, rb).isEmpty());
		int idVendita = gestDoc.insertDocumentoInputReturnID(conn, vendita);

		LinkedList ids = new LinkedList();
		ids.add(idAcquisto);
		ids.add(idVendita);
		LinkedList listaDoc = gestDoc.getElencoDocInFromListaID(conn, ids, rb);

		// uscite in negativo, entrate in positivo; per centro di costo e per banca
		HashMap totali = gestDoc.getValorizzazioneConFiltri(listaDoc, filtriScadenzario());
		assertEquals(-1220 + 305, (Double) totali.get("totaleEmesso"), 0.001);
		assertEquals(-1000 + 250, (Double) totali.get("totaleImponibile"), 0.001);
		assertEquals(-220 + 55, (Double) totali.get("totaleIva"), 0.001);
		assertEquals(-600.0, ((HashMap) totali.get("totaleImponibilePerCC")).get(materiali.getId()));
		assertEquals(-915.0, ((HashMap) totali.get("totalePrevistoPerBanca")).get(banca.getId()));
		assertEquals(1220.0, (Double) totali.get("totDaPagare"), 0.001);
		assertEquals(305.0, (Double) totali.get("totDaIncassare"), 0.001);

		// filtro su un centro di costo: solo i suoi importi
		HashMap filtri = filtriScadenzario();
		LinkedList soloServizi = new LinkedList();
		soloServizi.add(servizi.getId());
		filtri.put("fListaIdCentriCosto", soloServizi);
		// Both documents are dated 10 March by the builder, so the March range keeps both and the
		// centre filter alone drops the sale. No user is passed to this search.
		filtri.put("fDataRangeEmesso", data(2024, 3, 1) + "-" + data(2024, 3, 31));
		LinkedList trovati = gestDoc.getElencoIdDocInput(conn, filtri, null, "and", null);
		assertTrue(trovati.contains(idAcquisto));
		assertFalse(trovati.contains(idVendita));
		// The same two documents are totalled again, but with the centre filter only Servizi
		// counts: taxable -400.
		assertEquals(-400, (Double) gestDoc.getValorizzazioneConFiltri(listaDoc, filtri).get("totaleImponibile"), 0.001);

		// The period line comes from the emission range, and only the Servizi row prints. The
		// row's VAT is 88.00, while the VAT total is -88.00. The emitted total stays -1220+305 =
		// -915.00, because the centre filter does not narrow it.
		String testo = testoPdf(gestDoc.creaPDFRiepilogoContabilita(conn, dir.toUri().toString(), dir.toString(), rb, listaDoc, filtri).toByteArray());
		assertTrue(testo.contains("Periodo dal 01-03-2024 al 31-03-2024"), testo);
		assertTrue(testo.contains("FA-200 Verdi Servizi -400.00 88.00"), testo);
		assertFalse(testo.contains("Materiali"), testo);
		assertTrue(testo.contains("Imponibile -400.00 IVA -88.00 emesso -915.00"), testo);
	}

	@Test
	void documentoNonValido() throws Exception {
		// Instalment key 1 moves to 1 March, before the 10 March emission, and the error key takes
		// that map key as its suffix (dataScadenza_1). Centre key 2's VAT drops from 88 to 80, so
		// the centres sum to 1212, not 1220. Both centres are USCITA, so no input_centro error
		// appears.
		DocumentoInput doc = fatturaAcquisto("FA-300");
		// una rata prima dell'emissione e totali che non tornano
		doc.getListaDocScadenze().get(1).setDataScadenza(data(2024, 3, 1));
		doc.getListaDocCentriCosto().get(2).setIva(80);
		HashMap errori = gestDoc.getElencoInfoDocumentoInputNonValidi(conn, doc, rb);
		assertEquals(rb.getString("gestDocIn.dataScadenzePrecedenti"), errori.get("dataScadenza_1"));
		assertEquals(rb.getString("gestDocIn.totaliIncongruenti"), errori.get("totaleDoc"));
		assertFalse(errori.containsKey("input_centro"));

		// centri di costo di entrata e di uscita nello stesso documento
		doc = fatturaAcquisto("FA-301");
		// Key 2 is replaced by an ENTRATA centre with the same 400+88. The sums still reach 1220,
		// so mixing centre types is the only error.
		doc.getListaDocCentriCosto().put(2, centro(vendite, 400, 88));
		errori = gestDoc.getElencoInfoDocumentoInputNonValidi(conn, doc, rb);
		assertEquals(rb.getString("gestDocIn.centriDiCostoTipiDiversi"), errori.get("input_centro"));
		assertEquals(1, errori.size());

		// An empty emission date is reported under the dataEmissione key.
		doc.setDataEmissione("");
		assertEquals(rb.getString("gestDocIn.inserireDataEmissione"), gestDoc.getElencoInfoDocumentoInputNonValidi(conn, doc, rb).get("dataEmissione"));
	}

	@Test
	void promemoriaDelleRateECancellazione() throws Exception {
		GestioneEventi gestEvent = new GestioneEventi();
		DocumentoInput doc = fatturaAcquisto("FA-400");
		// Only key 1, the 10 May instalment, asks for a reminder. Reminders are generated from the
		// reloaded document, which carries the stored instalments, and the single event is titled
		// with the document code and dated 10 May.
		doc.getListaDocScadenze().get(1).setGeneraPromemoria("SI");
		int id = gestDoc.insertDocumentoInputReturnID(conn, doc);
		doc = gestDoc.getDocumentoInputFromId(conn, id, rb);
		assertTrue(gestDoc.generaPromemoriaScadenze(conn, doc, admin));
		// Events are found through their link to the document: idObjectRif is the document id and
		// nomeObjectRif is "DocInput".
		LinkedList eventi = gestEvent.getElencoEventiFromListaID(conn, gestEvent.getElencoIDEvento(conn, filtroEventi(id, "DocInput"), null, null, null), rb);
		assertEquals(1, eventi.size());
		assertEquals("FA-400", ((Evento) eventi.getFirst()).getTitolo());
		assertEquals(data(2024, 5, 10), ((Evento) eventi.getFirst()).getDataInizio());

		// modifica: centri e rate sostituiti
		doc.getListaDocScadenze().clear();
		doc.getListaDocScadenze().put(1, scadenza(data(2024, 6, 10), 1220, "Unica rata"));
		doc.setOwnerModifica(admin.getIdUser());
		assertTrue(gestDoc.updateDocumentoInput(conn, doc));
		assertEquals(1, gestDoc.getElencoScadenzefromIdDoc(conn, id, rb).size());
		assertEquals(2, gestDoc.getElencoCentriCostofromIdDoc(conn, id, rb).size());

		// cancellazione: via centri, rate ed eventi
		assertTrue(gestDoc.deleteDocumentoInput(conn, id));
		assertNull(gestDoc.getDocumentoInputFromId(conn, id, rb));
		assertTrue(gestDoc.getElencoCentriCostofromIdDoc(conn, id, rb).isEmpty());
		assertTrue(gestDoc.getElencoScadenzefromIdDoc(conn, id, rb).isEmpty());
		assertTrue(gestEvent.getElencoIDEvento(conn, filtroEventi(id, "DocInput"), null, null, null).isEmpty());
	}

	/**
	 * Builds the fOggetto filter that finds events linked to a given object id and object name.
	 */
	static LinkedHashMap filtroEventi(int idObjectRif, String nomeObjectRif) {
		Evento search = new Evento();
		search.setIdObjectRif(idObjectRif);
		search.setNomeObjectRif(nomeObjectRif);
		LinkedHashMap retVal = new LinkedHashMap();
		retVal.put("fOggetto", search);
		return retVal;
	}

	@Test
	void scadenzaConPromemoria() throws Exception {
		// A standalone due item with a reminder request; this test exercises GestioneScadenze
		// rather than GestioneDocInput.
		GestioneScadenze gestScad = new GestioneScadenze();
		GestioneEventi gestEvent = new GestioneEventi();
		DocumentoScadenze scad = new DocumentoScadenze();
		scad.setCodiceDoc("BOLLO-AUTO");
		scad.setData(data(2024, 1, 15));
		scad.setDataScadenza(data(2024, 7, 31));
		scad.setContatto(fornitore);
		scad.setDescrizione("Bollo furgone");
		scad.setGeneraPromemoria("SI");
		scad.setOwner(admin.getIdUser());
		scad.setOwnerModifica(admin.getIdUser());
		// A reminder request with no event attached is rejected under the generaPromemoria key.
		assertEquals(rb.getString("gestScadenze.inserireEvento"), gestScad.getElencoInfoDocumentoScadenzeNonValidi(conn, scad, rb).get("generaPromemoria"));
		Evento evento = new Evento();
		evento.setTitolo("Pagare il bollo");
		evento.setAllDay("SI");
		// The event is all-day on the due date and linked to the supplier by type and id;
		// attaching it clears the validation error.
		evento.setDataInizio(scad.getDataScadenza());
		evento.setDataFine(scad.getDataScadenza());
		evento.setTipoContatto("Fornitore");
		evento.setIdContatto(fornitore.getId());
		scad.setEvento(evento);
		assertTrue(gestScad.getElencoInfoDocumentoScadenzeNonValidi(conn, scad, rb).isEmpty());
		int id = gestScad.insertDocumentoScadenzeReturnID(conn, scad);

		scad = gestScad.getDocumentoScadenzeFromId(conn, id, rb);
		assertEquals("Bollo furgone", scad.getDescrizione());
		assertEquals(fornitore.getId(), ((Fornitore) scad.getContatto()).getId());
		assertEquals("Pagare il bollo", scad.getEvento().getTitolo());
		// ricerca per fornitore e periodo di scadenza
		DocumentoScadenze search = new DocumentoScadenze();
		search.setContatto(fornitore);
		// Both bounds sit at noon, so a due date of 31 July noon equals the upper bound and is
		// found.
		search.setDataScadenza(data(2024, 7, 1) + "-" + data(2024, 7, 31));
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", search);
		assertEquals(id, gestScad.getElencoIdScadenze(conn, filtri, admin, "and", null).getFirst());
		// An open-ended range from 1 August, with nothing after the "-", excludes the 31 July due
		// date, so the search is empty.
		search.setDataScadenza(data(2024, 8, 1) + "-");
		assertTrue(gestScad.getElencoIdScadenze(conn, filtri, admin, "and", null).isEmpty());

		// spostata la scadenza: l'evento viene rifatto, non duplicato
		scad.setDataScadenza(data(2024, 8, 31));
		scad.getEvento().setDataInizio(scad.getDataScadenza());
		scad.getEvento().setDataFine(scad.getDataScadenza());
		assertTrue(gestScad.updateDocumentoScadenze(conn, scad));
		LinkedList idEventi = gestEvent.getElencoIDEvento(conn, filtroEventi(id, "Scadenze"), null, null, null);
		assertEquals(1, idEventi.size());
		assertEquals(data(2024, 8, 31), gestEvent.getEventoFromId(conn, (Integer) idEventi.getFirst(), rb).getDataInizio());

		// Deleting the due item also removes its linked event.
		assertTrue(gestScad.deleteDocumentoScadenze(conn, id));
		assertNull(gestScad.getDocumentoScadenzeFromId(conn, id, rb));
		assertTrue(gestEvent.getElencoIDEvento(conn, filtroEventi(id, "Scadenze"), null, null, null).isEmpty());
	}
}
