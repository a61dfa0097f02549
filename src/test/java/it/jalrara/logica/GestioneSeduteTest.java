/*
 * Tests therapy sessions (sedute) billed to clients. A session is built with one service row at
 * the 22 VAT code, saved, read back and valued. An invoice is then made from it and linked, after
 * which the session no longer counts as uninvoiced. The second test stores a MODULI-CLI template
 * in the file archive and renders a client's form as a PDF, checking the text OpenPDF extracts
 * from it.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.FileDB;
import it.jalrara.bean.Seduta;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GestioneSeduteTest extends DbTest {

	final GestioneSedute gestSed = new GestioneSedute();

	/**
	 * An instance field, so each test gets its own temporary directory.
	 */
	@TempDir
	Path dirTemp;

	Cliente nuovoPaziente(String codice, String cognome) throws Exception {
		GestioneClienti gestCli = new GestioneClienti();
		Cliente cli = new Cliente();
		cli.setCodice(codice);
		cli.setNome("Anna");
		cli.setCognome(cognome);
		cli.setMail("anna@localhost");
		cli.setPec("");
		cli.setCodiceSDI("0000000");
		// The partita IVA "x" is what the PDF test expects to be left out of the printed form.
		cli.setPartitaIVA("x");
		cli.setCodiceFiscale("BNCNNA80A41F205X");
		cli.setContributoIntegrativo("NO");
		cli.setStato(gestCli.getStatoClienteFromId(1, rb));
		cli.setNote("");
		cli.setOwner("1");
		int id = gestCli.insertClienteReturnID(conn, cli);
		assertTrue(id > 0);
		return gestCli.getClienteFromId(conn, id, rb);
	}

	AliquotaIva iva22() throws Exception {
		// Scans every VAT rate for code "22" and returns null when none is found, so the rows
		// depend on that rate existing in the database.
		for (Iterator i = new GestioneSettaggi().getElencoAliquoteIva(conn, rb, false).values().iterator(); i.hasNext();) {
			AliquotaIva a = (AliquotaIva) i.next();
			if ("22".equals(a.getCodice()))
				return a;
		}
		return null;
	}

	/**
	 * idFattura -1 marks the session as not yet invoiced. The one SERVIZIO row uses article id -2
	 * and warehouse key -1, with a row amount of price times quantity.
	 */
	Seduta nuovaSeduta(Cliente paziente, String giorno, double prezzo, double qta) throws Exception {
		Seduta sed = new Seduta();
		sed.setCliente(paziente);
		sed.setIdFattura(-1);
		sed.setData(StringUtility.getTimeStampFromData(giorno, "dd-MM-yyyy"));
		sed.setDescrizione("Seduta fisioterapia");
		sed.setNote("");
		sed.setDurata("60");
		sed.setDataPagamento("");
		sed.setOwner("1");
		ArticoloSeduta art = new ArticoloSeduta();
		art.setIdArticolo(-2);
		art.setCodiceArticolo("");
		art.setTipo("SERVIZIO");
		art.setDescrizione("Trattamento");
		art.setPrezzoBase(prezzo);
		art.setQta(qta);
		art.setImponibile(prezzo * qta);
		art.setAliquotaIva(iva22());
		art.setOwner("1");
		LinkedHashMap articoli = new LinkedHashMap();
		articoli.put(StringUtility.getKeyMappaArticolo(-1, -2), art);
		sed.setMappaArticoli(articoli);
		return sed;
	}

	// seduta con articoli, importo calcolato, fattura dalla seduta e seduta segnata come fatturata
	@Test
	void sedutaConArticoliEFattura() throws Exception {
		Cliente paziente = nuovoPaziente("PAZ01", "Bianchi");
		int idSed = gestSed.insertSedutaReturnID(conn, nuovaSeduta(paziente, "03-06-2024", 50, 2));
		assertTrue(idSed > 0);

		Seduta letta = gestSed.getSedutaFromId(conn, idSed, rb);
		assertEquals("Bianchi", letta.getCliente().getCognome());
		ArticoloSeduta art = (ArticoloSeduta) letta.getMappaArticoli().values().iterator().next();
		assertEquals("Trattamento", art.getDescrizione());
		assertEquals(2, art.getQta());
		assertEquals("22", art.getAliquotaIva().getCodice());

		LinkedList sedute = new LinkedList();
		sedute.add(letta);
		HashMap valori = (HashMap) gestSed.getMappaValoriFromListaSeduta(conn, sedute, rb).get(idSed);
		// 50 x 2 = 100 taxable, plus 22% VAT, gives 122; the amount comes back as a string and is
		// compared within 0.001.
		assertEquals(122.0, Double.parseDouble((String) valori.get("{#importoSedutaDouble}")), 0.001);

		GestioneFatture gestFatt = new GestioneFatture();
		// The invoice is built from the session read back, with "1" and an invoice date; it is
		// linked to the session only through setIdFatturaInSeduta.
		DocumentoFattura fattura = gestFatt.getDocumentoFatturaFromSeduta(conn, "1", "10-06-2024", letta, rb);
		int idFatt = gestFatt.insertDocumentoFatturaReturnID(conn, fattura);
		assertTrue(idFatt > 0);
		assertTrue(gestSed.setIdFatturaInSeduta(conn, idSed, idFatt, "1"));

		LinkedList ids = new LinkedList();
		ids.add(idSed);
		// Once linked, the id no longer appears among the uninvoiced sessions, and the linked
		// invoice can be looked up by its id.
		assertTrue(gestSed.getListaIdSedutaNonFatturate(conn, ids, rb).isEmpty());
		DocumentoFattura collegata = (DocumentoFattura) gestSed.getFatturaFromListaSeduta(conn,
				gestSed.getElencoSedutaFromListaID(conn, ids, rb), rb).get(idFatt);
		assertEquals(fattura.getNumero(), collegata.getNumero());
		assertEquals("Bianchi", collegata.getCliente().getCognome());
		assertEquals(1, collegata.getMappaArticoli().size());
	}

	// modulo del paziente in PDF dal template MODULI-CLI salvato nell'archivio file
	@Test
	void moduloPazientePdf() throws Exception {
		FileDB file = new FileDB();
		file.setNomeFileOriginale("modulo.xhtml");
		file.setNomeFileUpload("modulo.xhtml");
		// idObjectRif -1 with nomeObjectRif "MODULI-CLI.template" stores the form as a general
		// template, not one tied to a single client.
		file.setIdObjectRif(-1);
		file.setNomeObjectRif("MODULI-CLI.template");
		file.setContentType("application/xhtml+xml");
		file.setStato(new GestioneFileDB().getStatoFileDBFromId(1, rb));
		file.setData(("<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><body><p>Paziente {#nome} {#cognome}</p>"
				+ "<p>CF {#codiceFiscale} PIVA {#pIVA_CFCli}</p><p>Data {#dataOggi}</p></body></html>").getBytes(StandardCharsets.UTF_8));
		file.setSize(file.getData().length);
		file.setOwner("1");
		new GestioneFileDB().insertFileDBReturnID(conn, file);

		Cliente paziente = nuovoPaziente("PAZ02", "Verdi");
		ByteArrayOutputStream pdf = gestSed.creaPDF(conn, dirTemp.toUri().toString(), dirTemp.toString(), rb, paziente);
		assertTrue(pdf.size() > 0, "PDF vuoto");
		String testo = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(testo.contains("Paziente Anna Verdi"), testo);
		// la partita IVA "x" non si stampa
		assertTrue(testo.contains("CF BNCNNA80A41F205X PIVA"), testo);
		assertFalse(testo.contains("PIVA x"), testo);
	}
}
