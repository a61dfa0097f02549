/*
 * Tests supplier orders end to end: an order is built the way a page fills it in, inserted, read
 * back, totalled, and rendered as a PDF from two templates saved with salvaTemplate. The PDF text
 * is extracted with OpenPDF's PdfTextExtractor and checked for the filled placeholders. The second
 * test checks the per-year numbering and the validation errors. The static helpers nuovoFornitore
 * and riga build suppliers and rows; nuovoOrdine asks for the next counter and number before the
 * order exists.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Ordine a fornitore con righe, totali, IVA e PDF da template.
 */
public class GestioneOrdineFornitoreTest extends DbTest {

	/**
	 * Static, so one temporary directory serves both tests; creaPDF receives it both as a URI
	 * string and as a plain path.
	 */
	@TempDir
	static Path dir;

	private final GestioneOrdineFornitore gestOrd = new GestioneOrdineFornitore();

	@Test
	void ordineConRigheTotaliEPdf() throws Exception {
		// The header template declares the nbsp and euro entities in its DOCTYPE so it parses as
		// XML. The rows rendered from the row template end up inside the table that holds
		// {#divCorpo}, as the row text found in the PDF shows.
		salvaTemplate("ORD_FORN.template", "ordine.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE html [ <!ENTITY nbsp \"&#160;\"> <!ENTITY euro \"&#8364;\"> ]>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Ordine</title></head><body>\n"
				+ "<p>Ordine n. {#numeroDoc} del {#dataDoc} a {#nomeForn} {#cognomeForn} PIVA {#pIVAForn}</p>\n"
				+ "<table>{#divCorpo}</table>\n{#tabellaRiepilogoIva}\n"
				+ "<p>Imponibile {#imponibileTot} Imposta {#ivaTot} Totale {#totaleDoc}</p></body></html>");
		salvaTemplate("ORD_FORN.templateRiga", "rigaOrdine.xhtml",
				"<tr><td>{#codiceArt}</td><td>{#descrizioneArt}</td><td>{#quantitaArt}</td><td>{#prezzoArt}</td><td>{#importoArt}</td><td>{#ivaArt}</td></tr>");

		Fornitore fornitore = nuovoFornitore(conn, "FOR01", "Luigi", "Forniture");
		int idArt = GestioneFattureTest.nuovoArticolo(conn, "ORD-A", 12.5, "22");
		LinkedHashMap righe = new LinkedHashMap();
		// 4 x 12.50 sconto 5% = 47.50 (IVA 22 = 10.45); 3 x 9.99 = 29.97 (IVA 4 = 1.20)
		righe.put(StringUtility.getKeyMappaArticolo(-1, idArt), riga(idArt, "ARTICOLO", "ORD-A", "Viti", 4, 12.5, 5, "22"));
		righe.put(StringUtility.getKeyMappaArticolo(-1, -2), riga(-2, "MERCE", "", "Guarnizioni", 3, 9.99, 0, "4"));
		DocumentoOrdineFornitore ordine = nuovoOrdine(conn, "12-09-2024", fornitore, righe);
		// First order of 2024, so the counter gives "0001", zero-padded to four digits.
		assertEquals("0001", ordine.getNumero());
		int id = gestOrd.insertDocumentoOrdFornReturnID(conn, ordine);
		assertTrue(id > 0);

		DocumentoOrdineFornitore letto = gestOrd.getDocumentoOrdFornFromId(conn, id, rb);
		assertEquals("Forniture", letto.getFornitore().getCognome());
		assertEquals(2, letto.getMappaArticoli().size());
		// The replacement map is built from the order read back; aggiornaValoriCalcoli fills in
		// the totals.
		HashMap mappa = gestOrd.getMappaReplaceOrdineFornitore(letto, rb);
		gestOrd.aggiornaValoriCalcoli(conn, rb, letto, mappa);
		// 77.47 = 47.50 + 29.97. The tax 11.65 = 10.45 + 1.20, the second row's 1.1988 rounding to
		// 1.20, and the total 89.12 = 77.47 + 11.65.
		assertEquals("77.47", mappa.get("{#imponibileTot}"));
		assertEquals("11.65", mappa.get("{#ivaTot}"));
		assertEquals("89.12", mappa.get("{#totaleDoc}"));

		ByteArrayOutputStream pdf = gestOrd.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, letto);
		String testo = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		// The PIVA value is the fixed partita IVA set in nuovoFornitore; quantities and amounts
		// print with two decimals.
		assertTrue(testo.contains("Ordine n. 0001 del 12-09-2024 a Luigi Forniture PIVA 09999999999"), testo);
		assertTrue(testo.contains("ORD-A Viti 4.00 12.50 47.50 22"), testo);
		assertTrue(testo.contains("Imponibile 77.47 Imposta 11.65 Totale 89.12"), testo);
	}

	@Test
	void numerazioneEControlli() throws Exception {
		Fornitore fornitore = nuovoFornitore(conn, "FOR02", "Carla", "Ingrosso");
		LinkedHashMap righe = new LinkedHashMap();
		righe.put(StringUtility.getKeyMappaArticolo(-1, -2), riga(-2, "MERCE", "", "Cartoni", 10, 1.5, 0, "22"));
		// Numbering is per year. After 0001 is inserted for 2016, the next 2016 order gets 0002,
		// while a 2015 order starts again at 0001.
		DocumentoOrdineFornitore primo = nuovoOrdine(conn, "05-03-2016", fornitore, righe);
		assertEquals("0001", primo.getNumero());
		gestOrd.insertDocumentoOrdFornReturnID(conn, primo);
		assertEquals("0002", nuovoOrdine(conn, "06-03-2016", fornitore, righe).getNumero());
		assertEquals("0001", nuovoOrdine(conn, "06-03-2015", fornitore, righe).getNumero());

		// numero gia' usato nell'anno, data antecedente, nessun fornitore, quantita' a zero
		DocumentoOrdineFornitore errato = nuovoOrdine(conn, "01-03-2016", null, righe);
		errato.setNumero(primo.getNumero());
		assertEquals(rb.getString("gestOrdineFornitore.numero"),
				gestOrd.getElencoInfoDocumentoOrdineFornitoreGiaPresenti(conn, errato, rb).get("numeroOrdine"));
		((ArticoloOrdineFornitore) errato.getMappaArticoli().values().iterator().next()).setQta(0);
		HashMap errori = gestOrd.getElencoInfoDocumentoOrdineFornitoreNonValidi(conn, errato, "NO", rb);
		assertEquals(rb.getString("gestOrdineFornitore.dataOrdFornAntecedente"), errori.get("dataOrdForn"));
		assertEquals(rb.getString("gestOrdineFornitore.inserireFornitore"), errori.get("idFornOrdForn"));
		assertEquals(rb.getString("gestOrdineFornitore.qtaPrezzoArticoloNonValido"), errori.get(""));
	}

	// ---- aiuti: dati come li compila una pagina ----

	static Fornitore nuovoFornitore(Connection conn, String codice, String nome, String cognome) throws Exception {
		// Inserts the supplier, then a legal-seat Sede linked through nomeObjectRif "Fornitore".
		// It returns the supplier as reloaded by id, not the object built here.
		GestioneFornitori gestForn = new GestioneFornitori();
		Fornitore forn = new Fornitore();
		forn.setCodice(codice);
		forn.setNome(nome);
		forn.setCognome(cognome);
		forn.setMail(codice.toLowerCase() + "@localhost");
		forn.setPec("");
		forn.setCodiceSDI("");
		forn.setPartitaIVA("09999999999");
		forn.setCodiceFiscale("");
		forn.setStato(gestForn.getStatoFornitoreFromId(1, rb));
		forn.setOwner("1");
		forn.setOwnerModifica("1");
		forn.setNote("");
		int id = gestForn.insertFornitoreReturnID(conn, forn);
		Sede sede = GestioneFattureTest.sede(id, "SEDE_LEGALE", "Via Po 9", "Torino", "10100", "TO", forn.getMail(), "NO");
		sede.setNomeObjectRif("Fornitore");
		new GestioneSede().insertSede(conn, sede);
		return (Fornitore) gestForn.getMappaFornitoriFromListaID(conn, new LinkedList(List.of(id)), rb).get(id);
	}

	/**
	 * Counter and number are asked for with id -1 and type ORDINEFORN for the year taken from the
	 * date. The order is built with state id 4, with no stock movements or cost updates, and
	 * payments counted from the order date.
	 */
	DocumentoOrdineFornitore nuovoOrdine(Connection conn, String data, Fornitore fornitore, LinkedHashMap righe) throws Exception {
		DocumentoOrdineFornitore doc = new DocumentoOrdineFornitore();
		doc.setId(-1);
		doc.setTipo("ORDINEFORN");
		doc.setData(StringUtility.getTimeStampFromData(data, "dd-MM-yyyy"));
		String anno = StringUtility.getYearFromTimeStamp(doc.getData(), 2);
		doc.setAnno(anno);
		HashMap nuovo = gestOrd.getNuovoContatoreAndNumeroOrdForn(conn, -1, "ORDINEFORN", anno, rb);
		doc.setContatore(Integer.parseInt((String) nuovo.get("contatore")));
		doc.setNumero((String) nuovo.get("numero"));
		doc.setStato(gestOrd.getStatoOrdineFornitoreFromId(4, rb));
		doc.setGeneraMovMag("NO");
		doc.setGeneraCostoPrezzo("NO");
		doc.setAnnotazioni("");
		doc.setTempiConsegna("entro 10 giorni");
		doc.setVostroRiferimento("");
		doc.setFornitore(fornitore);
		doc.setDataInizioCalcoloPagamenti(doc.getData());
		// Each row is rebuilt through riga, so every order owns its own row objects even when
		// several orders share one righe map.
		LinkedHashMap copia = new LinkedHashMap();
		for (Object k : righe.keySet()) {
			ArticoloOrdineFornitore r = (ArticoloOrdineFornitore) righe.get(k);
			copia.put(k, riga(r.getIdArticolo(), r.getTipo(), r.getCodiceArticolo(), r.getDescrizione(), r.getQta(), r.getPrezzoBase(),
					r.getSconto(), r.getAliquotaIva().getCodice()));
		}
		doc.setMappaArticoli(copia);
		doc.setOwner("1");
		doc.setOwnerModifica("1");
		return doc;
	}

	/**
	 * Static yet it reads conn, so it relies on conn being a static field of DbTest. The VAT rate
	 * is looked up by code through GestioneFattureTest.aliquota, and the row has no warehouse
	 * (-1).
	 */
	static ArticoloOrdineFornitore riga(int idArt, String tipo, String codice, String descr, double qta, double prezzo, double sconto, String codIva) throws Exception {
		ArticoloOrdineFornitore art = new ArticoloOrdineFornitore();
		art.setIdArticolo(idArt);
		art.setTipo(tipo);
		art.setCodiceArticolo(codice);
		art.setDescrizione(descr);
		art.setQta(qta);
		art.setPrezzoBase(prezzo);
		art.setSconto(sconto);
		art.setImponibile(qta * prezzo);
		art.setAliquotaIva(GestioneFattureTest.aliquota(conn, codIva));
		art.setIdMagazzino(-1);
		art.setOwner("1");
		art.setOwnerModifica("1");
		return art;
	}
}
