/*
 * Tests price lists end to end on the test database. prepara runs once for the class: it points
 * storage at a temporary repository, saves the document, row and mail templates, and creates the
 * client and article that the tests share through static fields. nuovoListino composes an unsaved
 * list with one article row, one note row and a fresh number for its year. The tests save such
 * lists and check the PDF text, the mail received by a local GreenMail server, the state after a
 * failed send, the footer across pages, yearly numbering, validation errors and the cost/price
 * record generated from a list.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloListino;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.DocumentoListino;
import it.jalrara.bean.InvioMail;
import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.task.TaskCreaPdfListino;
import it.jalrara.task.TaskMailListino;
import it.jalrara.utility.Mail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GestioneListiniTest extends DbTest {

	/**
	 * A single temporary directory serves the whole class, because prepara is static and writes
	 * its path into the configuration.
	 */
	@TempDir
	static Path dir;

	static Utente admin;
	static Cliente cliente;
	static Articolo articolo;
	static GestioneListini gestListino = new GestioneListini();

	@BeforeAll
	static void prepara() throws Exception {
		// The admin user owns everything created here, and the configuration changes are stored
		// under its id.
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "TIPO_SAVE", "FS", "");
		gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "PATH_REPOSITORY_LISTINI", dir.resolve("listini").toString(), "");

		// template del listino caricati nell'archivio file come li carica la pagina dei template
		// il piede ripetuto su ogni pagina porta il segnaposto {#%#}: "%" solo sull'ultima pagina
		salvaTemplate("LISTINO.template", "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\">]><html><head><style>"
				+ "@page { size: A4; margin: 2cm; @bottom-center { content: element(piede); } } #piede { position: running(piede); }"
				+ "</style><link rel=\"stylesheet\" type=\"text/css\" href=\"{#pathFileTemplate}listino.css\"/></head>"
				+ "<body><div id=\"piede\">Piede listino{#%#}</div><p class=\"firma\">Firma:</p>"
				+ "<p>Listino {#numeroDoc} del {#dataDoc}</p><p>Cliente {#nomeCli} {#cognomeCli} {#pIVA_CFCli}</p>"
				+ "<table>{#divCorpo}</table><p>Articoli: {#numeroArticoli}</p><p>Note: {#annotazioni}</p></body></html>");
		// file del template (css) scaricato nella cartella temporanea al momento del PDF
		salvaTemplate("LISTINO.fileTemplate", "listino.css", ".firma:after { content: \" timbro dal css\"; }");
		// Row template; the PDF test finds the description and the discounted amount written
		// through it inside the table where {#divCorpo} stands.
		salvaTemplate("LISTINO.templateRiga", "<tr><td>{#codiceArt}</td><td>{#descrizioneArt}</td><td>{#quantitaArt} {#unitaMisuraArt}</td>"
				+ "<td>{#prezzoArt}</td><td>{#scontoArt}</td><td>{#importoArt}</td><td>{#ivaArt}</td></tr>");
		salvaTemplate("MAIL_LISTINO_SUBJECT.template", "Listino {#numeroDoc}");
		// The logo path built from {#pathFileTemplate} is expected in the sent mail as a
		// getFileDB.jsp link under the request context path.
		salvaTemplate("MAIL_LISTINO_BODY.templateRiga", "<p>Gentile {#nomeCli}, in allegato il listino {#numeroDoc} con {#numeroArticoli} articoli."
				+ "<img src=\"{#pathFileTemplate}logo.png\"/></p>");

		// cliente con la sede amministrativa che riceve i documenti
		GestioneClienti gestCli = new GestioneClienti();
		cliente = new Cliente();
		cliente.setCodice("LIS01");
		cliente.setNome("Mario");
		cliente.setCognome("Rossi");
		cliente.setPartitaIVA("01234567890");
		cliente.setCodiceFiscale("");
		cliente.setMail("mario@rossi.it");
		cliente.setContributoIntegrativo("NO");
		cliente.setStato(gestCli.getStatoClienteFromId(1, rb));
		cliente.setOwner(admin.getIdUser());
		cliente.setOwnerModifica(admin.getIdUser());
		// The client is inserted before its addresses so that their idObjectRif can point to the
		// generated id.
		cliente.setId(gestCli.insertClienteReturnID(conn, cliente));
		GestioneSede gestSede = new GestioneSede();
		gestSede.insertSede(conn, sede(cliente.getId(), "SEDE_LEGALE", "NO", "legale@rossi.it"));
		// Only the administrative address has invioDocumenti "SI"; the mail test expects the list
		// to go to this address, not to the client's own mail or to the legal address.
		gestSede.insertSede(conn, sede(cliente.getId(), "SEDE_AMM", "SI", "amministrazione@rossi.it"));
		// Reloaded from the database after the addresses are saved, so the shared client is the
		// stored record.
		cliente = gestCli.getClienteFromId(conn, cliente.getId(), rb);

		articolo = new Articolo();
		articolo.setCodice("ART-L1");
		articolo.setNome("Vite");
		articolo.setDescrizione("Vite inox M6");
		articolo.setTipo("ARTICOLO");
		// Unit of measure and VAT rate are simply the first entries of the lists GestioneSettaggi
		// returns.
		articolo.setUnitaMisura(primo(new GestioneSettaggi().getElencoUnitaMisura(conn, rb, true), UnitaMisura.class));
		articolo.setAliquotaIva(primo(new GestioneSettaggi().getElencoAliquoteIva(conn, rb, true), AliquotaIva.class));
		articolo.setPrezzoBase(10.5);
		articolo.setOwner(admin.getIdUser());
		articolo.setOwnerModifica(admin.getIdUser());
		articolo.setId(new GestioneArticoli().insertArticoloReturnID(conn, articolo, new HashMap(), new HashMap()));
	}

	/**
	 * Builds an unsaved client address in Torino; admin must already be loaded because it becomes
	 * the owner.
	 */
	static Sede sede(int idCliente, String tipo, String invioDocumenti, String mail) {
		Sede sede = new Sede();
		sede.setIdObjectRif(idCliente);
		sede.setNomeObjectRif("Cliente");
		sede.setTipo(tipo);
		sede.setIndirizzo("Via Roma 1");
		sede.setCitta("Torino");
		sede.setCap("10100");
		sede.setProvincia("TO");
		sede.setNazione("Italia");
		sede.setMail(mail);
		sede.setInvioDocumenti(invioDocumenti);
		sede.setOwner(admin.getIdUser());
		return sede;
	}

	static <T> T primo(LinkedHashMap mappa, Class<T> tipo) {
		// Takes the first value in the map's insertion order; an empty map makes next() throw
		// NoSuchElementException, and a value of another type makes cast throw ClassCastException.
		return tipo.cast(mappa.values().iterator().next());
	}

	static String data(int anno, int mese, int giorno) {
		Calendar cal = Calendar.getInstance();
		// clear() resets all fields, seconds and milliseconds included, so the same arguments give
		// the same instant. The month is shifted to Calendar's zero-based form, so data(2024, 6,
		// 15) is 15 June 2024 at 12:00 local time.
		cal.clear();
		cal.set(anno, mese - 1, giorno, 12, 0);
		return Long.toString(cal.getTimeInMillis());
	}

	// listino come lo compone la pagina: numero nuovo per l'anno, cliente, righe
	static DocumentoListino nuovoListino(String data, String generaCostoPrezzo, double qta, double sconto) throws Exception {
		DocumentoListino doc = new DocumentoListino();
		// Id -1 marks an unsaved list; the same -1 goes to the numbering call, which returns a
		// saved list's own number when given that list's id, as the numbering test shows.
		doc.setId(-1);
		doc.setData(data);
		HashMap numero = gestListino.getNuovoContatoreAndNumeroListino(conn, -1, doc.getAnno(), rb);
		// The counter comes back in the map as a String and is parsed here; "numero" holds the
		// formatted number.
		doc.setContatore(Integer.parseInt((String) numero.get("contatore")));
		doc.setNumero((String) numero.get("numero"));
		doc.setStato(gestListino.getStatoListinoFromId(4, rb));
		doc.setGeneraCostoPrezzo(generaCostoPrezzo);
		// The "&" must come through unchanged into the PDF text, where the first test checks it.
		doc.setAnnotazioni("Prezzi validi & IVA esclusa");
		doc.setVostroRiferimento("Ufficio acquisti");
		doc.setCliente(cliente);
		doc.setOwner(admin.getIdUser());
		doc.setOwnerModifica(admin.getIdUser());

		ArticoloListino art = new ArticoloListino();
		art.setIdArticolo(articolo.getId());
		art.setCodiceArticolo(articolo.getCodice());
		art.setTipo("ARTICOLO");
		art.setDescrizione(articolo.getDescrizione());
		art.setUnitaMisura(articolo.getUnitaMisura());
		art.setAliquotaIva(articolo.getAliquotaIva());
		art.setPrezzoBase(articolo.getPrezzoBase());
		art.setQta(qta);
		art.setSconto(sconto);
		// Imponibile is base price times quantity without the discount: 10.5 × 3 = 31.5 in the
		// first test.
		art.setImponibile(articolo.getPrezzoBase() * qta);
		art.setIdMagazzino(-1);
		ArticoloListino nota = new ArticoloListino();
		// A note row is not a catalogue article, so it takes the placeholder id from
		// getIdArticoloTempForArticoloListino.
		nota.setIdArticolo(gestListino.getIdArticoloTempForArticoloListino());
		nota.setTipo("NOTA");
		nota.setDescrizione("Consegna in 10 giorni");
		nota.setIdMagazzino(-1);
		LinkedHashMap righe = new LinkedHashMap();
		// Row keys are "-1_" plus the article id; the LinkedHashMap keeps the article row ahead of
		// the note row.
		righe.put("-1_" + art.getIdArticolo(), art);
		righe.put("-1_" + nota.getIdArticolo(), nota);
		doc.setMappaArticoli(righe);
		return doc;
	}

	@Test
	void listinoConRighePdfEMail() throws Exception {
		DocumentoListino doc = nuovoListino(data(2024, 6, 15), "NO", 3, 10);
		assertTrue(gestListino.getElencoInfoDocumentoListinoNonValidi(conn, doc, "NO", rb).isEmpty());
		int id = gestListino.insertDocumentoListinoReturnID(conn, doc);
		assertTrue(id > 0);

		// Reloaded so that the PDF is built from the saved list, with its client and both rows
		// read back.
		doc = gestListino.getDocumentoListinoFromId(conn, id, rb);
		assertEquals("Rossi", doc.getCliente().getCognome());
		assertEquals(2, doc.getMappaArticoli().size());

		// PDF come lo lancia la pagina
		TaskCreaPdfListino taskPdf = new TaskCreaPdfListino(dir.toUri().toString(), dir.toString(), rb, doc);
		Thread t = new Thread(taskPdf);
		t.start();
		// The join waits at most 60 seconds; a task still running after that fails on isCompleted
		// instead of blocking the build.
		t.join(60000);
		assertTrue(taskPdf.isCompleted());
		// The stored PDF name must equal the one getNomePdfListino derives from the list, and it
		// is then resolved to a file path for the list's year.
		String linkPDF = (String) gestListino.getAnnoLinkPDFListinoFromId(conn, id).get("linkPDF");
		assertEquals(gestListino.getNomePdfListino(doc), linkPDF);
		File pdf = new File(gestListino.getLinkListinoPdfFromLinkPDF(conn, doc.getAnno(), linkPDF));
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		String testo = new PdfTextExtractor(reader).getTextFromPage(1);
		// The list date is expected as day-month-year, so 15 June 2024 prints as 15-06-2024.
		assertTrue(testo.contains("Listino " + doc.getNumero() + " del 15-06-2024"), testo);
		assertTrue(testo.contains("Cliente Mario Rossi 01234567890"), testo);
		// 3 x 10.50 con sconto del 10%
		assertTrue(testo.contains("Vite inox M6"), testo);
		// 31.50 less 10% (3.15) gives 28.35.
		assertTrue(testo.contains("28.35"), testo);
		assertTrue(testo.contains("Consegna in 10 giorni"), testo);
		// Only the article row is counted; the note row is not.
		assertTrue(testo.contains("Articoli: 1"), testo);
		assertTrue(testo.contains("Prezzi validi & IVA esclusa"), testo);
		// On a one-page list that page is the last, so the footer keeps the "%" of {#%#}.
		assertTrue(testo.contains("Piede listino%"), testo);
		// The text added by listino.css shows that the stylesheet saved under the fileTemplate
		// entry was applied when rendering.
		assertTrue(testo.contains("Firma: timbro dal css"), testo);

		// mail al cliente con il PDF allegato
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		// ServerSetupTest.SMTP listens on port 3025, the port written into the SMTP configuration
		// below.
		greenMail.start();
		try {
			ConfigSmtp smtp = new ConfigSmtp();
			smtp.setHost("localhost");
			smtp.setPort("3025");
			smtp.setUsername("");
			smtp.setPassword("");
			new GestioneConfigurazione().updateConfigurazioneSmtp(conn, admin.getIdUser(), smtp);

			doc = gestListino.getDocumentoListinoFromId(conn, id, rb);
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { HttpServletRequest.class }, (p, m, a) -> "getContextPath".equals(m.getName()) ? "/jalrara" : null);
			HashMap datiMail = gestListino.getMappaDatiInvioMailListinoFromListino(conn, request, rb, doc);
			InvioMail invio = new InvioMail();
			invio.setData(Long.toString(System.currentTimeMillis()));
			invio.setMailTo((String) datiMail.get("mailTo"));
			invio.setIdObjectRif(id);
			invio.setNomeObjectRif("LISTINO");
			Mail mail = new Mail(conn, null);
			// The send record starts in state 10; after a successful send the test expects 13 for
			// it in the inviomail table.
			invio.setStato(mail.getStatoInvioMailFromId(10, rb));
			invio.setOwner(admin.getIdUser());
			int idInvio = mail.insertInvioMailReturnID(conn, invio);
			// The send record id goes into the mail data, and at the end the test reads that
			// record's state.
			datiMail.put("idInvioMail", idInvio);
			HashMap mappaMail = new HashMap();
			mappaMail.put(id, datiMail);

			TaskMailListino taskMail = new TaskMailListino(mappaMail, rb);
			t = new Thread(taskMail);
			t.start();
			t.join(60000);
			assertTrue(taskMail.isCompleted());

			MimeMessage[] ricevute = greenMail.getReceivedMessages();
			assertEquals(1, ricevute.length);
			// The single recipient is the administrative address marked for documents.
			assertEquals("amministrazione@rossi.it", ricevute[0].getAllRecipients()[0].toString());
			assertEquals("Listino " + doc.getNumero(), ricevute[0].getSubject());
			Multipart parti = (Multipart) ricevute[0].getContent();
			String corpo = (String) parti.getBodyPart(0).getContent();
			assertTrue(corpo.contains("Gentile Mario, in allegato il listino " + doc.getNumero() + " con 1 articoli"), corpo);
			assertTrue(corpo.contains("/jalrara/utility/getFileDB.jsp?nomeFileOriginale=logo.png&nomeObjectRif=MAIL_LISTINO.fileTemplate"), corpo);
			// Two parts: the HTML body and the PDF attachment, whose file name equals linkPDF.
			assertEquals(2, parti.getCount());
			assertEquals(linkPDF, parti.getBodyPart(1).getFileName());
			try (PreparedStatement ps = conn.prepareStatement("SELECT idStato FROM inviomail WHERE id=?")) {
				ps.setInt(1, idInvio);
				ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals(13, rs.getInt(1));
			}
		} finally {
			// Stopping in finally frees port 3025 even when an assertion above fails.
			greenMail.stop();
		}
	}


	@Test
	void mailNonInviataSegnaErroreSullInvio() throws Exception {
		int porta;
		// Port 0 asks the system for a free port; the socket is closed at once, so the mail task
		// targets a port with nothing listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			porta = socket.getLocalPort();
		}
		ConfigSmtp smtp = new ConfigSmtp();
		smtp.setHost("localhost");
		smtp.setPort(Integer.toString(porta));
		smtp.setUsername("");
		smtp.setPassword("");
		new GestioneConfigurazione().updateConfigurazioneSmtp(conn, admin.getIdUser(), smtp);

		Mail mail = new Mail(conn, null);
		InvioMail invio = new InvioMail();
		invio.setData(Long.toString(System.currentTimeMillis()));
		invio.setMailTo("amministrazione@rossi.it");
		invio.setNomeObjectRif("LISTINO");
		invio.setStato(mail.getStatoInvioMailFromId(10, rb));
		invio.setOwner(admin.getIdUser());
		int idInvio = mail.insertInvioMailReturnID(conn, invio);
		HashMap datiMail = new HashMap();
		datiMail.put("mailTo", "amministrazione@rossi.it");
		datiMail.put("subject", "Listino");
		datiMail.put("body", "<p>Listino</p>");
		datiMail.put("linkAllegato", "NULL");
		datiMail.put("ricevutaRitornoMail", "false");
		datiMail.put("idInvioMail", idInvio);
		HashMap mappaMail = new HashMap();
		mappaMail.put(1, datiMail);

		TaskMailListino taskMail = new TaskMailListino(mappaMail, rb);
		// Run on the current thread, so the state can be read as soon as run returns.
		taskMail.run();
		// The task still reports completion; the failed send shows only as state 11 on the send
		// record.
		assertTrue(taskMail.isCompleted());
		try (PreparedStatement ps = conn.prepareStatement("SELECT idStato FROM inviomail WHERE id=?")) {
			ps.setInt(1, idInvio);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			assertEquals(11, rs.getInt(1));
		}
	}
	@Test
	void listinoSuPiuPagineHaIlPiedeCompletoSoloSullUltima() throws Exception {
		DocumentoListino doc = nuovoListino(data(2024, 9, 1), "NO", 2, 0);
		// Eighty note rows with ids -100 to -179 have distinct keys, so the list holds 82 rows,
		// which the test expects to need more than one page.
		for (int i = 0; i < 80; i++) {
			ArticoloListino nota = new ArticoloListino();
			nota.setIdArticolo(-100 - i);
			nota.setTipo("NOTA");
			nota.setDescrizione("Riga di nota " + i);
			nota.setIdMagazzino(-1);
			doc.getMappaArticoli().put("-1_" + nota.getIdArticolo(), nota);
		}
		int id = gestListino.insertDocumentoListinoReturnID(conn, doc);
		doc = gestListino.getDocumentoListinoFromId(conn, id, rb);

		// creaPDF is called directly, without the task, and its output is read from memory rather
		// than from a stored file.
		PdfReader reader = new PdfReader(gestListino.creaPDF(conn, dir.toUri().toString(), dir.toString(), rb, doc).toByteArray());
		int pagine = reader.getNumberOfPages();
		assertTrue(pagine > 1);
		PdfTextExtractor estrattore = new PdfTextExtractor(reader);
		String prima = estrattore.getTextFromPage(1);
		String ultima = estrattore.getTextFromPage(pagine);
		// Earlier pages show the footer without the "%", which only the last page prints.
		assertTrue(prima.contains("Piede listino") && !prima.contains("Piede listino%"), prima);
		assertTrue(ultima.contains("Piede listino%"), ultima);
	}

	@Test
	void numerazionePerAnnoConPrefissoESuffisso() throws Exception {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// For 2030, "$YY" becomes 30 and "$YYYY" becomes 2030, and the counter is padded to four
		// digits, giving L30/0001-2030.
		gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "PREFISSO_LISTINO", "L$YY/", "");
		gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "SUFFISSO_LISTINO", "-$YYYY", "");
		// No other test in this class writes year 2030, so its counter starts at 1; the finally
		// block deletes the three keys so later tests number without them.
		try {
			DocumentoListino primo = nuovoListino(data(2030, 5, 10), "NO", 1, 0);
			assertEquals(1, primo.getContatore());
			assertEquals("L30/0001-2030", primo.getNumero());
			int idPrimo = gestListino.insertDocumentoListinoReturnID(conn, primo);
			DocumentoListino secondo = nuovoListino(data(2030, 7, 1), "NO", 1, 0);
			assertEquals("L30/0002-2030", secondo.getNumero());
			gestListino.insertDocumentoListinoReturnID(conn, secondo);

			// un listino gia' salvato tiene il suo numero nel suo anno; in un altro anno la numerazione riparte
			primo = gestListino.getDocumentoListinoFromId(conn, idPrimo, rb);
			assertEquals("L30/0001-2030", gestListino.getNuovoContatoreAndNumeroListino(conn, idPrimo, "30", rb).get("numero"));
			// Asked about a different year, the same list gets counter 1 of that year.
			assertEquals("L31/0001-2031", gestListino.getNuovoContatoreAndNumeroListino(conn, idPrimo, "31", rb).get("numero"));
			assertTrue(gestListino.isNumeroListinoAllineato(conn, primo, rb));
			primo.setContatore(7);
			// A counter that no longer matches the stored number makes the list not aligned.
			assertFalse(gestListino.isNumeroListinoAllineato(conn, primo, rb));

			// stesso numero nello stesso anno: segnalato
			DocumentoListino doppio = nuovoListino(data(2030, 8, 1), "NO", 1, 0);
			doppio.setNumero("L30/0001-2030");
			// The duplicate is reported under the key "numeroListino" with the bundle text
			// gestListino.numero.
			assertEquals(rb.getString("gestListino.numero"), gestListino.getElencoInfoDocumentoListinoGiaPresenti(conn, doppio, rb).get("numeroListino"));

			// senza interruzione annuale il contatore prosegue
			gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "BREAK_NUM_LISTINO", "false", "");
			// With BREAK_NUM_LISTINO false, year "31" gets counter "3" instead of starting again
			// at 1.
			assertEquals("3", gestListino.getNuovoContatoreAndNumeroListino(conn, -1, "31", rb).get("contatore"));
		} finally {
			gestConf.deleteChiave(conn, "PREFISSO_LISTINO");
			gestConf.deleteChiave(conn, "SUFFISSO_LISTINO");
			gestConf.deleteChiave(conn, "BREAK_NUM_LISTINO");
		}
	}

	@Test
	void listinoNonValido() throws Exception {
		DocumentoListino doc = nuovoListino(data(2024, 3, 1), "NO", 0, 0);
		// An empty date and no client give one error each, under the keys dataListino and
		// idCliListino.
		doc.setData("");
		doc.setCliente(null);
		HashMap errori = gestListino.getElencoInfoDocumentoListinoNonValidi(conn, doc, "NO", rb);
		assertEquals(rb.getString("gestListino.inserireDataListino"), errori.get("dataListino"));
		assertEquals(rb.getString("gestListino.inserireCliente"), errori.get("idCliListino"));
		// quantita' zero: errore solo sulla riga articolo (non sulla nota), salvo imponibile zero permesso
		assertEquals(rb.getString("gestListino.qtaPrezzoArticoloNonValido"), errori.get(""));
		// With "SI" the zero-quantity row is accepted, leaving only the date and client errors.
		assertEquals(2, gestListino.getElencoInfoDocumentoListinoNonValidi(conn, doc, "SI", rb).size());
	}

	@Test
	void costoPrezzoGeneratoDalListino() throws Exception {
		GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
		// generaCostoPrezzo "SI" makes saving the list also create a cost/price record linked to
		// it.
		DocumentoListino doc = nuovoListino(data(2024, 4, 1), "SI", 4, 5);
		int id = gestListino.insertDocumentoListinoReturnID(conn, doc);
		CostoPrezzoInput cpi = unicoCostoPrezzo(gestCPI, id);
		assertEquals(doc.getNumero(), cpi.getCodiceDoc());
		assertEquals(cliente.getId(), ((Cliente) cpi.getContatto()).getId());
		// solo la riga articolo, non la nota
		assertEquals(1, cpi.getMappaArticoli().size());
		ArticoloCostoPrezzoInput artCP = (ArticoloCostoPrezzoInput) cpi.getMappaArticoli().values().iterator().next();
		assertEquals(articolo.getId(), artCP.getIdArticolo());
		// The record copies the quantity, 4, and the undiscounted base price, 10.5.
		assertEquals(4, artCP.getQta());
		assertEquals(10.5, artCP.getPrezzoBase());

		// la modifica rigenera il costo prezzo, senza doppioni
		doc = gestListino.getDocumentoListinoFromId(conn, id, rb);
		((ArticoloListino) doc.getMappaArticoli().values().iterator().next()).setQta(6);
		doc.setOwnerModifica(admin.getIdUser());
		assertTrue(gestListino.updateDocumentoListino(conn, doc));
		// There is still exactly one record after the update, now with the new quantity.
		cpi = unicoCostoPrezzo(gestCPI, id);
		assertEquals(6, ((ArticoloCostoPrezzoInput) cpi.getMappaArticoli().values().iterator().next()).getQta());

		// la cancellazione toglie righe e costo prezzo
		assertTrue(gestListino.deleteDocumentoListino(conn, id));
		assertNull(gestListino.getDocumentoListinoFromId(conn, id, rb));
		assertTrue(gestListino.getElencoArticoliListinofromIdListino(conn, id, rb).isEmpty());
		// The linked cost/price record is gone as well.
		assertTrue(gestCPI.getElencoIdCostoPrezzoInput(conn, filtroListino(id), null, "and").isEmpty());
	}

	static LinkedHashMap filtroListino(int id) {
		// Filters cost/price records linked to the LISTINO with the given id, wrapped under
		// "fOggetto" in the form the search reads.
		CostoPrezzoInput search = new CostoPrezzoInput();
		search.setNomeObjectRif("LISTINO");
		search.setIdObjectRif(id);
		LinkedHashMap filtri = new LinkedHashMap();
		filtri.put("fOggetto", search);
		return filtri;
	}

	static CostoPrezzoInput unicoCostoPrezzo(GestioneCostiPrezziInput gestCPI, int idListino) throws Exception {
		// Fails unless exactly one record is linked, then loads that record by its id.
		LinkedList ids = gestCPI.getElencoIdCostoPrezzoInput(conn, filtroListino(idListino), null, "and");
		assertEquals(1, ids.size());
		return gestCPI.getCostoPrezzoInputFromId(conn, (Integer) ids.getFirst(), rb);
	}
}
