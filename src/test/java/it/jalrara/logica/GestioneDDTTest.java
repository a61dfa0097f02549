/*
 * Tests GestioneDDT on transport documents (DDT): a number given per group and year before saving,
 * a PDF built from XHTML templates saved into a temporary directory, the merging of a client's
 * open DDT into one invoice, and the validation messages. nuovoDDT builds a complete DDT and asks
 * GestioneDDT for the next counter and number, so a number only advances once the previous DDT has
 * been inserted. riga builds a row whose taxable amount is quantity times price, and ricercaAperti
 * builds the search for a client's DDT in state 4 with no invoice. Client, article, VAT rate and
 * address helpers come from GestioneFattureTest.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Trasportatore;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * DDT con righe, PDF da template, fattura dai DDT e DDT ancora da fatturare.
 */
public class GestioneDDTTest extends DbTest {

	/**
	 * Static so one temporary directory serves the whole class; it is handed to creaPDF both as a
	 * URI and as a path.
	 */
	@TempDir
	static Path dir;

	private final GestioneDDT gestDDT = new GestioneDDT();

	@Test
	void ddtPdfEFatturaDaiDDT() throws Exception {
		// Placeholders in the {#name} form are replaced with the DDT's values; the extracted PDF
		// text below shows the result.
		salvaTemplate("DDT.template", "ddt.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE html [ <!ENTITY nbsp \"&#160;\"> ]>\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>DDT</title></head><body>\n"
				+ "<p>DDT n. {#numeroDDT} del {#dataDDT} causale {#causaleMagazzino}</p>\n"
				+ "<p>Destinatario {#nomeDestinatario} {#cognomeDestinatario} - {#indirizzoDest} {#cittaDest}</p>\n"
				+ "<table>{#divCorpo}</table></body></html>");
		// Row template; the PDF text below shows one line per row with code, description and
		// quantity.
		salvaTemplate("DDT.templateRiga", "rigaDdt.xhtml",
				"<tr><td>{#codiceArt}</td><td>{#descrizioneArt}</td><td>{#unitaMisuraArt}</td><td>{#quantitaArt}</td></tr>");

		Cliente cliente = GestioneFattureTest.nuovoCliente(conn, "CLID1", "Mario", "Rossi", "mario@localhost");
		int idArtA = GestioneFattureTest.nuovoArticolo(conn, "DDT-A", 10, "22");
		int idArtB = GestioneFattureTest.nuovoArticolo(conn, "DDT-B", 4, "22");
		LinkedHashMap righe1 = new LinkedHashMap();
		// The second row has no article record: id -2, type MERCE and an empty code, keyed with -2
		// so it does not clash with the article row.
		righe1.put(StringUtility.getKeyMappaArticolo(-1, idArtA), riga(idArtA, "ARTICOLO", "DDT-A", "Articolo A", 3, 10));
		righe1.put(StringUtility.getKeyMappaArticolo(-1, -2), riga(-2, "MERCE", "", "Merce sfusa", 2, 5));
		LinkedHashMap righe2 = new LinkedHashMap();
		righe2.put(StringUtility.getKeyMappaArticolo(-1, idArtB), riga(idArtB, "ARTICOLO", "DDT-B", "Articolo B", 5, 4));
		// The number is chosen when the DDT is built; the second one gets 0002 only because the
		// first was inserted in between.
		DocumentoDDT ddt1 = nuovoDDT(conn, "", "10-04-2019", cliente, righe1);
		assertEquals("0001", ddt1.getNumero());
		int id1 = gestDDT.insertDocumentoDDTReturnID(conn, ddt1);
		DocumentoDDT ddt2 = nuovoDDT(conn, "", "10-04-2019", cliente, righe2);
		assertEquals("0002", ddt2.getNumero());
		int id2 = gestDDT.insertDocumentoDDTReturnID(conn, ddt2);

		// PDF del primo DDT
		DocumentoDDT letto1 = gestDDT.getDocumentoDDTFromId(conn, id1, rb);
		assertEquals(2, letto1.getMappaArticoli().size());
		// The returned stream holds the whole PDF in memory.
		ByteArrayOutputStream pdf = gestDDT.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, letto1);
		// OpenPDF's extractor reads page 1 as text; quantities come out with two decimals, and the
		// MERCE row, having no code, starts with its description.
		String testo = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(testo.contains("DDT n. 0001 del 10-04-2019 causale Vendita"), testo);
		assertTrue(testo.contains("Destinatario Mario Rossi - Via Magazzino 5 Bergamo"), testo);
		assertTrue(testo.contains("DDT-A Articolo A 3.00"), testo);
		assertTrue(testo.contains("Merce sfusa 2.00"), testo);

		// i DDT aperti del cliente sono da fatturare e vanno in un'unica fattura
		LinkedList daFatturare = gestDDT.getElencoIdDDT(conn, ricercaAperti(cliente), null, "and", "");
		assertEquals(2, daFatturare.size());
		// Both DDT share a date, so they form a single group and yield a single invoice.
		LinkedHashMap gruppi = gestDDT.getMappaUnisciDDTperFatturaListaID(conn, daFatturare, rb);
		assertEquals(1, gruppi.size());
		LinkedList gruppo = (LinkedList) gruppi.values().iterator().next();

		GestioneFatture gestFatt = new GestioneFatture();
		DocumentoFattura docFATT = null;
		// The first DDT of the group gives the invoice header and rows; every later DDT adds its
		// rows converted one by one, keyed by warehouse and article so different articles do not
		// overwrite each other.
		for (Iterator i = gruppo.iterator(); i.hasNext();) {
			DocumentoDDT ddt = gestDDT.getDocumentoDDTFromId(conn, (Integer) i.next(), rb);
			if (docFATT == null) {
				docFATT = gestFatt.getDocumentoFatturaFromDDT(conn, "1", "30-04-2019", ddt, rb);
			} else {
				for (Iterator a = ddt.getMappaArticoli().values().iterator(); a.hasNext();) {
					ArticoloFattura artFATT = gestFatt.getArticoloFatturaFromArticoloDDT(conn, (ArticoloDDT) a.next(), rb);
					docFATT.getMappaArticoli().put(StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo()), artFATT);
				}
			}
		}
		assertEquals("Rossi", docFATT.getCliente().getCognome());
		// Set before insert, as the invoice built from the DDT is saved with owner 1 as modifier.
		docFATT.setOwnerModifica("1");
		int idFatt = gestFatt.insertDocumentoFatturaReturnID(conn, docFATT);
		assertTrue(idFatt > 0);
		for (Iterator i = gruppo.iterator(); i.hasNext();) {
			int idDDT = (Integer) i.next();
			// Linking each DDT to the invoice and moving it to state 5 takes it out of
			// ricercaAperti, which looks for state 4 and no invoice.
			assertTrue(gestDDT.setIdFatturaDocumentoDDT(conn, idDDT, idFatt, "1"));
			assertTrue(gestDDT.setIDStatoDocumentoDDT(conn, idDDT, 5, "1"));
		}

		DocumentoFattura fattura = gestFatt.getDocumentoFatturaFromId(conn, idFatt, rb);
		// Three rows: article A, the loose goods and article B.
		assertEquals(3, fattura.getMappaArticoli().size());
		HashMap mappa = gestFatt.getMappaReplaceFattura(fattura, rb);
		gestFatt.aggiornaValoriCalcoli(conn, rb, fattura, mappa);
		// 60.00 = 3 × 10 + 2 × 5 + 5 × 4 = 30 + 10 + 20.
		assertEquals("60.00", mappa.get("{#imponibileTot}"));
		assertEquals(2, gestDDT.getElencoIdDDTFromIdFattura(conn, idFatt, null).size());
		// A DDT read back carries the number of the invoice it was billed in.
		assertEquals(fattura.getNumero(), gestDDT.getDocumentoDDTFromId(conn, id2, rb).getNumeroFattura());
		assertTrue(gestDDT.getElencoIdDDT(conn, ricercaAperti(cliente), null, "and", "").isEmpty());
	}

	@Test
	void numerazioneRaggruppamentoEControlli() throws Exception {
		Cliente cliente = GestioneFattureTest.nuovoCliente(conn, "CLID2", "Anna", "Bianchi", "anna@localhost");
		int idArt = GestioneFattureTest.nuovoArticolo(conn, "DDT-C", 7, "22");
		LinkedHashMap righe = new LinkedHashMap();
		righe.put(StringUtility.getKeyMappaArticolo(-1, idArt), riga(idArt, "ARTICOLO", "DDT-C", "Articolo C", 1, 7));

		// ogni gruppo ha la sua serie; il nuovo anno riparte da 1
		DocumentoDDT a1 = nuovoDDT(conn, "B", "03-02-2017", cliente, righe);
		// Group B numbers end in /B; the second gets 0002/B only after the first is inserted.
		assertEquals("0001/B", a1.getNumero());
		int idA1 = gestDDT.insertDocumentoDDTReturnID(conn, a1);
		DocumentoDDT a2 = nuovoDDT(conn, "B", "20-02-2017", cliente, righe);
		assertEquals("0002/B", a2.getNumero());
		int idA2 = gestDDT.insertDocumentoDDTReturnID(conn, a2);
		// These two are built and never inserted: the empty group keeps its own series, and 2018
		// starts group B again at 0001/B.
		assertEquals("0001", nuovoDDT(conn, "", "20-02-2017", cliente, righe).getNumero());
		assertEquals("0001/B", nuovoDDT(conn, "B", "02-01-2018", cliente, righe).getNumero());

		// DDT di date diverse hanno scadenze diverse: fatture separate
		LinkedList ids = new LinkedList();
		ids.add(idA1);
		ids.add(idA2);
		// The DDT of 3 and 20 February fall into two groups.
		assertEquals(2, gestDDT.getMappaUnisciDDTperFatturaListaID(conn, ids, rb).size());

		// data prima dell'ultimo DDT del gruppo, partenza prima della data, niente destinatario ne' vettore
		DocumentoDDT errato = nuovoDDT(conn, "B", "10-02-2017", null, righe);
		// The DDT date of 10 February is before group B's latest DDT of 20 February, and a
		// departure on 1 February is before the DDT date.
		errato.setDataPartenza1(StringUtility.getTimeStampFromData("01-02-2017", "dd-MM-yyyy"));
		errato.setVettore1(null);
		// Messages are keyed by the form field they refer to.
		HashMap errori = gestDDT.getElencoInfoDocumentoDDTNonValidi(conn, errato, rb);
		assertEquals(rb.getString("gestDDT.dataDDTantecedente"), errori.get("dataDDT"));
		assertEquals(rb.getString("gestDDT.dataPartenzaDDTantecedente"), errori.get("dataPartenza1DDT"));
		assertEquals(rb.getString("gestDDT.inserireDestinatario"), errori.get("idDestinatarioDDT"));
		assertEquals(rb.getString("gestDDT.inserireTrasportatore"), errori.get("idVettore1DDT"));
	}

	// ---- aiuti ----

	static DocumentoDDT ricercaAperti(Cliente cliente) {
		// Ids -1 leave the DDT and invoice unset, ALL covers any type, and state 4 with the client
		// selects what is still to invoice.
		DocumentoDDT search = new DocumentoDDT();
		search.setId(-1);
		search.setIdFattura(-1);
		search.setTipo("ALL");
		search.setStato(new GestioneDDT().getStatoDDTFromId(4, rb));
		search.setDestinatario(cliente);
		return search;
	}

	/**
	 * An instance method because it uses gestDDT; the counter is asked for a new DDT (id -1) in
	 * the given group, type STANDARD and doc.getAnno(), read after the date is set.
	 */
	DocumentoDDT nuovoDDT(Connection conn, String gruppo, String data, Cliente cliente, LinkedHashMap righe) throws Exception {
		DocumentoDDT doc = new DocumentoDDT();
		doc.setId(-1);
		doc.setTipo("STANDARD");
		doc.setGruppo(gruppo);
		doc.setData(StringUtility.getTimeStampFromData(data, "dd-MM-yyyy"));
		HashMap nuovo = gestDDT.getNuovoContatoreAndNumeroDDT(conn, -1, gruppo, "STANDARD", doc.getAnno(), rb);
		// Counter and number come back as strings in a map; the counter is parsed to an int.
		doc.setContatore(Integer.parseInt((String) nuovo.get("contatore")));
		doc.setNumero((String) nuovo.get("numero"));
		doc.setStato(gestDDT.getStatoDDTFromId(4, rb));
		doc.setIdFattura(-1);
		// Takes the entry at index 1 of the porto list.
		doc.setPorto((Porto) new GestioneConfigurazione().getElencoPorto(rb).get(1));
		// Picks the causale with code VEND, which the PDF prints as Vendita; if none matched the
		// DDT would have no causale.
		for (Iterator i = new GestioneSettaggi().getElencoCausaliMagazzino(conn, rb, false).values().iterator(); i.hasNext();) {
			CausaleMagazzino c = (CausaleMagazzino) i.next();
			if ("VEND".equals(c.getCodice()))
				doc.setCausaleMagazzino(c);
		}
		doc.setSegueFattura("NO");
		doc.setGeneraMovMag("NO");
		Trasportatore mittente = new Trasportatore();
		// A carrier with id -2; the validation test sets it to null to get the missing-carrier
		// message.
		mittente.setId(-2);
		doc.setVettore1(mittente);
		// Departure equals the DDT date, so no earlier-departure message arises.
		doc.setDataPartenza1(doc.getData());
		doc.setDataPartenza2("");
		doc.setNumeroColli("1");
		doc.setPesoTotale("5 kg");
		doc.setAnnotazioni("");
		doc.setVostroRiferimento("");
		doc.setDestinatario(cliente);
		// A null client leaves accounting data and destination address unset, as the validation
		// test needs.
		if (cliente != null) {
			doc.setContabile(cliente.getContabile());
			doc.setSedeDestinazione(GestioneFattureTest.sede(-1, "SEDE_DESTINAZIONE", "Via Magazzino 5", "Bergamo", "24100", "BG", "", "NO"));
		}
		// Each DDT gets fresh row objects built from the caller's rows, so a map reused for
		// several DDT is not shared between documents.
		LinkedHashMap copia = new LinkedHashMap();
		for (Iterator i = righe.keySet().iterator(); i.hasNext();) {
			Object k = i.next();
			ArticoloDDT r = (ArticoloDDT) righe.get(k);
			copia.put(k, riga(r.getIdArticolo(), r.getTipo(), r.getCodiceArticolo(), r.getDescrizione(), r.getQta(), r.getPrezzoBase()));
		}
		doc.setMappaArticoli(copia);
		doc.setOwner("1");
		doc.setOwnerModifica("1");
		return doc;
	}

	/**
	 * Static and built from the inherited static connection; warehouse -1 and VAT code 22, with
	 * taxable amount quantity × price, such as 3 × 10 = 30 for article A.
	 */
	static ArticoloDDT riga(int idArt, String tipo, String codice, String descr, double qta, double prezzo) throws Exception {
		ArticoloDDT art = new ArticoloDDT();
		art.setIdArticolo(idArt);
		art.setTipo(tipo);
		art.setCodiceArticolo(codice);
		art.setDescrizione(descr);
		art.setQta(qta);
		art.setPrezzoBase(prezzo);
		art.setImponibile(qta * prezzo);
		art.setAliquotaIva(GestioneFattureTest.aliquota(conn, "22"));
		art.setIdMagazzino(-1);
		art.setOwner("1");
		art.setOwnerModifica("1");
		return art;
	}
}
