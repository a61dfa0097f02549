/*
 * Tests GestioneFatture end to end against the shared database. Helpers first build a customer
 * with addresses, a payment condition and accounting data, then articles and unsaved invoices
 * whose number is asked for in advance. Tests change configuration rows through
 * GestioneConfigurazione and save templates before creating PDFs or mail. The PDF and mail tasks
 * run on their own threads and are checked by reading back the PDF file and the messages received
 * by an in-process GreenMail server. The prefix set in numerazionePerAnnoETipo is reset in a
 * finally block, so other tests see numbers without it.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.InvioMail;
import it.jalrara.bean.Sede;
import it.jalrara.bean.TipoPagamento;
import it.jalrara.task.TaskCreaPdfFattura;
import it.jalrara.task.TaskMailFattura;
import it.jalrara.utility.Mail;
import it.jalrara.utility.StringUtility;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Fatture con righe, numerazione per anno, totali e riepilogo IVA, blocco/sblocco,
 * PDF da template (TaskCreaPdfFattura) e invio per mail (TaskMailFattura).
 */
public class GestioneFattureTest extends DbTest {

	/**
	 * Holds the invoice repository and serves as the base location passed to the PDF task.
	 */
	@TempDir
	static Path dir;

	private final GestioneFatture gestFatt = new GestioneFatture();

	/**
	 * The DOCTYPE declares the nbsp and euro entities. Each {#...} placeholder is replaced from
	 * the invoice; {#tabellaRiepilogoIva} and {#terminiPagamento} receive generated markup.
	 */
	static final String TEMPLATE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE html [ <!ENTITY nbsp \"&#160;\"> <!ENTITY euro \"&#8364;\"> ]>\n"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Fattura</title></head><body>\n"
			+ "<p>Fattura n. {#numeroDoc} del {#dataDoc}</p>\n"
			+ "<p>Cliente {#nomeCli} {#cognomeCli} PIVA {#pIVACli}</p>\n"
			+ "<table>{#divCorpo}</table>\n"
			+ "{#tabellaRiepilogoIva}\n"
			+ "<p>Imponibile {#imponibileTot} Imposta {#ivaTot} Totale {#totaleDoc}</p>\n"
			+ "<p>Scadenze {#terminiPagamento}</p>\n"
			+ "</body></html>";
	/**
	 * Row cells in order: code, description, quantity, price, discount, amount, VAT. The row
	 * template is repeated inside {#divCorpo}.
	 */
	static final String TEMPLATE_RIGA = "<tr><td>{#codiceArt}</td><td>{#descrizioneArt}</td><td>{#quantitaArt}</td>"
			+ "<td>{#prezzoArt}</td><td>{#scontoArt}</td><td>{#importoArt}</td><td>{#ivaArt}</td></tr>";

	@Test
	void fatturaConRighePdfEMail() throws Exception {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// Saving to the file system ("FS") under the temp dir is what lets the path resolved later
		// point to a readable PDF.
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "TIPO_SAVE", "FS", "");
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PATH_REPOSITORY_FATT", dir.resolve("fatture").toString(), "");
		salvaTemplate("FATT.template", "fattura.xhtml", TEMPLATE);
		salvaTemplate("FATT.templateRiga", "rigaFattura.xhtml", TEMPLATE_RIGA);
		salvaTemplate("MAIL_FATTURA_SUBJECT.template", "oggetto.txt", "Fattura {#numeroDoc}");
		salvaTemplate("MAIL_FATTURA_BODY.templateRiga", "corpo.html", "<p>Totale {#totaleDoc}</p>");

		Cliente cliente = nuovoCliente(conn, "CLI01", "Mario", "Rossi", "mario@localhost");
		DocumentoFattura docFATT = nuovaFattura(conn, "STANDARD", "15-03-2024", cliente);
		docFATT.setMappaArticoli(righe(conn));
		int id = gestFatt.insertDocumentoFatturaReturnID(conn, docFATT);
		assertTrue(id > 0);

		DocumentoFattura letta = gestFatt.getDocumentoFatturaFromId(conn, id, rb);
		// No other test here inserts a 2024 invoice, so this is the first of its series and year:
		// "0001".
		assertEquals("0001", letta.getNumero());
		assertEquals(2, letta.getMappaArticoli().size());
		assertEquals("Rossi", letta.getCliente().getCognome());

		// PDF in un thread, come lo avvia la pagina
		TaskCreaPdfFattura taskPdf = new TaskCreaPdfFattura(dir.toUri().toString(), dir.toString(), rb, letta);
		Thread t = new Thread(taskPdf);
		t.start();
		t.join(60000);
		assertTrue(taskPdf.isCompleted());
		HashMap annoLink = gestFatt.getAnnoLinkPDFFatturaFromId(conn, id);
		// The file name is built from the number and the two-digit year.
		assertEquals("FATT_0001_24.pdf", annoLink.get("linkPDF"));
		String pathPdf = gestFatt.getLinkFatturaPdfFromLinkPDF(conn, (String) annoLink.get("anno"), "STANDARD", (String) annoLink.get("linkPDF"));
		String testo = new PdfTextExtractor(new PdfReader(pathPdf)).getTextFromPage(1);
		assertTrue(testo.contains("Fattura n. 0001 del 15-03-2024"), testo);
		assertTrue(testo.contains("Cliente Mario Rossi PIVA 01234567890"), testo);
		// Goods 180 + 50 = 230; VAT 180 x 22% = 39.60 plus 50 x 10% = 5.00, giving 44.60; total
		// 274.60.
		assertTrue(testo.contains("Imponibile 230.00 Imposta 44.60 Totale 274.60"), testo);

		// invio per mail: la pagina registra l'invio e avvia il task
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try {
			ConfigSmtp smtp = new ConfigSmtp();
			smtp.setHost("localhost");
			smtp.setPort(Integer.toString(ServerSetupTest.SMTP.getPort()));
			smtp.setUsername("");
			smtp.setPassword("");
			// Sends mail for configuration "1" to the local GreenMail port, with empty
			// credentials.
			gestConf.updateConfigurazioneSmtp(conn, "1", smtp);

			// The proxy answers getContextPath with "/jalrara" and returns null for every other
			// method.
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class[] { HttpServletRequest.class }, (p, m, a) -> "getContextPath".equals(m.getName()) ? "/jalrara" : null);
			DocumentoFattura perMail = gestFatt.getDocumentoFatturaFromId(conn, id, rb);
			HashMap mappaMail = gestFatt.getMappaDatiInvioMailFatturaFromFattura(conn, request, rb, perMail);
			Mail mail = new Mail(conn, null);
			InvioMail invio = new InvioMail();
			invio.setData(Long.toString(System.currentTimeMillis()));
			invio.setMailTo((String) mappaMail.get("mailTo"));
			invio.setIdObjectRif(id);
			invio.setNomeObjectRif("Fattura");
			// The send is recorded with state id 10 before the task runs; after a successful send
			// the row holds state 13 (checked below).
			invio.setStato(mail.getStatoInvioMailFromId(10, rb));
			invio.setOwner("1");
			int idInvio = mail.insertInvioMailReturnID(conn, invio);
			// The task reads the send row id from the map, and mappaPerId is keyed by invoice id.
			mappaMail.put("idInvioMail", idInvio);
			HashMap mappaPerId = new HashMap();
			mappaPerId.put(id, mappaMail);

			TaskMailFattura taskMail = new TaskMailFattura(mappaPerId, rb);
			t = new Thread(taskMail);
			t.start();
			t.join(60000);
			assertTrue(taskMail.isCompleted());

			MimeMessage[] ricevute = greenMail.getReceivedMessages();
			assertEquals(1, ricevute.length);
			assertEquals("mario@localhost", ricevute[0].getAllRecipients()[0].toString());
			assertEquals("Fattura 0001", ricevute[0].getSubject());
			MimeMultipart parti = (MimeMultipart) ricevute[0].getContent();
			// Two parts: the body, then the PDF attachment named as the stored link.
			assertEquals(2, parti.getCount());
			assertEquals("FATT_0001_24.pdf", parti.getBodyPart(1).getFileName());
			assertEquals(13, leggiInt(conn, "SELECT idStato FROM inviomail WHERE id=?", idInvio));
		} finally {
			greenMail.stop();
		}
	}

	@Test
	void numerazionePerAnnoETipo() throws Exception {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// With the prefix "$YYYY/", the 2021 numbers read "2021/0001"; finally restores an empty
		// prefix.
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PREFISSO_FATT", "$YYYY/", "");
		try {
			Cliente cliente = nuovoCliente(conn, "CLI02", "Anna", "Bianchi", "anna@localhost");
			DocumentoFattura prima = nuovaFattura(conn, "STANDARD", "10-01-2021", cliente);
			// The counter and number come from nuovaFattura before insertion; prima is inserted so
			// that later numbers follow it.
			assertEquals(1, prima.getContatore());
			assertEquals("2021/0001", prima.getNumero());
			prima.setId(gestFatt.insertDocumentoFatturaReturnID(conn, prima));

			// la nota di credito segue la stessa serie delle fatture, il preventivo ha la sua
			DocumentoFattura nota = nuovaFattura(conn, "NOTACREDITO", "20-01-2021", cliente);
			assertEquals("2021/0002", nota.getNumero());
			gestFatt.insertDocumentoFatturaReturnID(conn, nota);
			DocumentoFattura prev = nuovaFattura(conn, "PREVENTIVO", "20-01-2021", cliente);
			assertEquals(1, prev.getContatore());
			assertEquals("0001", prev.getNumero());
			// il nuovo anno riparte da 1
			DocumentoFattura anno22 = nuovaFattura(conn, "STANDARD", "05-01-2022", cliente);
			assertEquals("2022/0001", anno22.getNumero());

			// data antecedente all'ultima fattura dell'anno e numero gia' usato
			DocumentoFattura indietro = nuovaFattura(conn, "STANDARD", "15-01-2021", cliente);
			assertEquals("2021/0003", indietro.getNumero());
			assertEquals(rb.getString("gestFattura.dataFatturaAntecedente"),
					gestFatt.getElencoInfoDocumentoFATTNonValidi(conn, indietro, "NO", rb).get("dataFattura"));
			// Reusing prima's number is flagged as a duplicate under numeroFattura.
			indietro.setNumero(prima.getNumero());
			assertEquals(rb.getString("gestFattura.numero"),
					gestFatt.getElencoInfoDocumentoFATTGiaPresenti(conn, indietro, rb).get("numeroFattura"));
			// prima, read back, still counts as aligned with the numbering.
			assertTrue(gestFatt.isNumeroFatturaAllineato(conn, gestFatt.getDocumentoFatturaFromId(conn, prima.getId(), rb), rb));
		} finally {
			gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PREFISSO_FATT", "", "");
		}
	}

	@Test
	void totaliRiepilogoIvaERate() throws Exception {
		Cliente cliente = nuovoCliente(conn, "CLI03", "Luca", "Verdi", "luca@localhost");
		DocumentoFattura doc = nuovaFattura(conn, "STANDARD", "01-02-2020", cliente);
		doc.setMappaArticoli(righe(conn));
		// A 10% invoice discount, 20 of transport at 22% VAT and a 71.53 deposit. The amount to
		// pay is 271.54 - 71.53 = 200.01.
		doc.setScontoSuFattura(10);
		doc.setSpeseTrasporto(20);
		doc.setAliquotaIvaSpeseTrasporto(aliquota(conn, "22"));
		doc.setAcconto(71.53);

		// The invoice is never inserted. aggiornaValoriCalcoli fills the replacement map with the
		// computed values.
		HashMap mappa = gestFatt.getMappaReplaceFattura(doc, rb);
		gestFatt.aggiornaValoriCalcoli(conn, rb, doc, mappa);
		// righe 180 + 50, sconto 10% -> 162 (IVA 22 = 35.64) + 45 (IVA 10 = 4.50); trasporto 20 (IVA 22 = 4.40)
		assertEquals("230.00", mappa.get("{#lordoMerce}"));
		assertEquals("207.00", mappa.get("{#nettoMerce}"));
		assertEquals("227.00", mappa.get("{#imponibileTot}"));
		assertEquals("44.54", mappa.get("{#ivaTot}"));
		assertEquals("271.54", mappa.get("{#totaleDoc}"));
		assertEquals("200.01", mappa.get("{#totalePagare}"));
		String riepilogo = (String) mappa.get("{#tabellaRiepilogoIva}");
		assertTrue(riepilogo.contains("162.00</td>            <td class='value'>35.64"), riepilogo);
		assertTrue(riepilogo.contains("45.00</td>            <td class='value'>4.50"), riepilogo);
		assertTrue(riepilogo.contains("20.00</td>            <td class='value'>4.40"), riepilogo);

		// due rate a 30 e 60 giorni: la seconda prende il resto dell'arrotondamento
		assertEquals("2020-03-02", mappa.get("{#dataTerminiPagamento_0}"));
		assertEquals("2020-04-01", mappa.get("{#dataTerminiPagamento_1}"));
		// 200.01 split in two is 100.005, so one instalment is 100.01 and the other 100.00,
		// summing to 200.01.
		double rata1 = Double.parseDouble((String) mappa.get("{#importoTermPayDouble_0}"));
		double rata2 = Double.parseDouble((String) mappa.get("{#importoTermPayDouble_1}"));
		assertEquals(100.01, rata1, 0.0001);
		assertEquals(100.00, rata2, 0.0001);
	}

	@Test
	void bloccoSbloccoEAggiornamento() throws Exception {
		Cliente cliente = nuovoCliente(conn, "CLI04", "Sara", "Neri", "sara@localhost");
		DocumentoFattura doc = nuovaFattura(conn, "STANDARD", "01-06-2018", cliente);
		doc.setMappaArticoli(righe(conn));
		int id = gestFatt.insertDocumentoFatturaReturnID(conn, doc);

		// The invoice is set to state 5; unlocking brings it to 4, the same state nuovaFattura
		// assigns.
		assertTrue(gestFatt.setIDStatoDocumentoFattura(conn, id, 5, "1"));
		assertEquals(5, gestFatt.getStatoFatturaFromIdFatt(conn, id, rb).getId());
		assertTrue(gestFatt.sbloccaDocumentoFattura(conn, id, "1"));
		assertEquals(4, gestFatt.getStatoFatturaFromIdFatt(conn, id, rb).getId());

		// aggiornamento con le righe; rifiutato se nel frattempo qualcuno l'ha modificata
		DocumentoFattura letta = gestFatt.getDocumentoFatturaFromId(conn, id, rb);
		// Removing the first row and updating rewrites the stored rows. Reusing the same object
		// afterwards carries the old timestamp, so the second update is refused.
		letta.getMappaArticoli().remove(letta.getMappaArticoli().keySet().iterator().next());
		Thread.sleep(5); // il nuovo timeStampModifica deve differire dal precedente
		assertTrue(gestFatt.updateDocumentoFattura(conn, letta));
		assertEquals(1, gestFatt.getDocumentoFatturaFromId(conn, id, rb).getMappaArticoli().size());
		assertFalse(gestFatt.updateDocumentoFattura(conn, letta));

		// richiesta senza cliente
		DocumentoFattura senzaCliente = nuovaFattura(conn, "STANDARD", "02-06-2018", null);
		assertEquals(rb.getString("gestFattura.inserireCliente"),
				gestFatt.getElencoInfoDocumentoFATTNonValidi(conn, senzaCliente, "NO", rb).get("idCliFattura"));

		// Deleting the invoice also removes its rows; the count in fatturearticoli confirms it.
		assertTrue(gestFatt.deleteDocumentoFattura(conn, id));
		assertNull(gestFatt.getDocumentoFatturaFromId(conn, id, rb));
		assertEquals(0, leggiInt(conn, "SELECT count(*) FROM fatturearticoli WHERE idFattura=?", id));
	}

	// ---- aiuti: dati come li compila una pagina ----

	static AliquotaIva aliquota(Connection conn, String codice) throws Exception {
		// Linear scan of the VAT rates by code; returns null when no rate matches.
		LinkedHashMap mappa = new GestioneSettaggi().getElencoAliquoteIva(conn, rb, false);
		for (Iterator i = mappa.values().iterator(); i.hasNext();) {
			AliquotaIva a = (AliquotaIva) i.next();
			if (codice.equals(a.getCodice()))
				return a;
		}
		return null;
	}

	/**
	 * Creates a customer with a legal address and an administrative one, and only the
	 * administrative one has invioDocumenti "SI". The payment condition code carries the customer
	 * code as a suffix, so each call inserts a distinct condition. The customer is returned
	 * reloaded, because nuovaFattura takes the accounting data from getContabile.
	 */
	static Cliente nuovoCliente(Connection conn, String codice, String nome, String cognome, String mail) throws Exception {
		GestioneClienti gestCli = new GestioneClienti();
		Cliente cliente = new Cliente();
		cliente.setCodice(codice);
		cliente.setNome(nome);
		cliente.setCognome(cognome);
		cliente.setMail(mail);
		cliente.setPec("");
		cliente.setCodiceSDI("ABC1234");
		cliente.setPartitaIVA("01234567890");
		cliente.setCodiceFiscale("");
		cliente.setContributoIntegrativo("NO");
		cliente.setStato(gestCli.getStatoClienteFromId(1, rb));
		cliente.setOwner("1");
		cliente.setOwnerModifica("1");
		cliente.setNote("");
		int id = gestCli.insertClienteReturnID(conn, cliente);
		GestioneSede gestSede = new GestioneSede();
		gestSede.insertSede(conn, sede(id, "SEDE_LEGALE", "Via Roma 1", "Milano", "20100", "MI", mail, "NO"));
		gestSede.insertSede(conn, sede(id, "SEDE_AMM", "Via Roma 1", "Milano", "20100", "MI", mail, "SI"));

		// dati contabili: IVA 22% e pagamento a 30 e 60 giorni con bonifico
		GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
		CondizionePagamento cond = new CondizionePagamento();
		cond.setCodice("BB3060-" + codice);
		cond.setDescrizione("Bonifico 30 60");
		cond.setTipoCalcoloGiorni("gg");
		cond.setTipoScadenzaPagamento("dataFattura");
		TipoPagamento tipoPay = null;
		// Searches the payment types for code MP05; tipoPay stays null if none has it.
		for (Iterator i = new GestioneSettaggi().getElencoTipiPagamento(conn, rb, null, false).values().iterator(); i.hasNext();) {
			TipoPagamento tp = (TipoPagamento) i.next();
			if ("MP05".equals(tp.getCodice()))
				tipoPay = tp;
		}
		cond.setTipoPagamento(tipoPay);
		cond.setEccezioni("");
		// "30;60" gives the two instalments at 30 and 60 days checked in totaliRiepilogoIvaERate.
		cond.setDistanzaRate("30;60");
		cond.setStato(gestCond.getStatoCondPayFromId(1, rb));
		cond.setOwner("1");
		cond.setOwnerModifica("1");
		cond.setNote("");
		cond.setId(gestCond.insertCondizionePagamentoReturnID(conn, cond, false));
		Contabile cont = new Contabile();
		cont.setIdObjectRif(id);
		cont.setNomeObjectRif("Cliente");
		cont.setBanca("Banca Cliente");
		cont.setIban("IT60X0542811101000000123456");
		cont.setAbi("05428");
		cont.setCab("11101");
		cont.setCondizioniPagamento(cond);
		cont.setAliquotaIva(aliquota(conn, "22"));
		cont.setOwner("1");
		cont.setOwnerModifica("1");
		cont.setNote("");
		new GestioneContabile().insertContabile(conn, cont);
		return gestCli.getClienteFromId(conn, id, rb);
	}

	static Sede sede(int idCliente, String tipo, String indirizzo, String citta, String cap, String prov, String mail, String invioDoc) {
		Sede sede = new Sede();
		sede.setIdObjectRif(idCliente);
		sede.setNomeObjectRif("Cliente");
		sede.setTipo(tipo);
		sede.setIndirizzo(indirizzo);
		sede.setCitta(citta);
		sede.setCap(cap);
		sede.setProvincia(prov);
		sede.setNazione("Italia");
		sede.setMail(mail);
		sede.setInvioDocumenti(invioDoc);
		sede.setOwner("1");
		sede.setOwnerModifica("1");
		return sede;
	}

	static int nuovoArticolo(Connection conn, String codice, double prezzo, String codIva) throws Exception {
		GestioneArticoli gestArt = new GestioneArticoli();
		Articolo art = new Articolo();
		art.setCodice(codice);
		art.setNome("Articolo " + codice);
		art.setDescrizione("Articolo " + codice);
		art.setTipo("ARTICOLO");
		art.setPrezzoBase(prezzo);
		art.setAliquotaIva(aliquota(conn, codIva));
		art.setOwner("1");
		art.setOwnerModifica("1");
		return gestArt.insertArticoloReturnID(conn, art, new HashMap(), new HashMap());
	}

	/**
	 * Builds an unsaved invoice with state 4. The counter and number are asked for with id -1
	 * before any insert, so two calls for the same series and year get the same number until one
	 * of them is saved.
	 */
	static DocumentoFattura nuovaFattura(Connection conn, String tipo, String data, Cliente cliente) throws Exception {
		GestioneFatture gestFatt = new GestioneFatture();
		DocumentoFattura doc = new DocumentoFattura();
		doc.setId(-1);
		doc.setTipo(tipo);
		doc.setIdRifDoc(-1);
		doc.setData(StringUtility.getTimeStampFromData(data, "dd-MM-yyyy"));
		doc.setDataInizioCalcoloPagamenti(doc.getData());
		// The year string from getYearFromTimeStamp is what selects the numbering series for that
		// year.
		String anno = StringUtility.getYearFromTimeStamp(doc.getData(), 2);
		HashMap nuovo = gestFatt.getNuovoContatoreAndNumeroFattura(conn, -1, tipo, anno, rb);
		doc.setContatore(Integer.parseInt((String) nuovo.get("contatore")));
		doc.setNumero((String) nuovo.get("numero"));
		doc.setStato(gestFatt.getStatoFatturaFromId(4, rb));
		doc.setGeneraMovMag("NO");
		doc.setGeneraCostoPrezzo("NO");
		doc.setAnnotazioni("");
		doc.setVostroRiferimento("Ordine 7");
		doc.setCliente(cliente);
		doc.setContabile(cliente != null ? cliente.getContabile() : null);
		doc.setMappaArticoli(new LinkedHashMap());
		doc.setOwner("1");
		doc.setOwnerModifica("1");
		return doc;
	}

	// riga 1: articolo 2 x 100 sconto 10% IVA 22 = 180; riga 2: merce 1 x 50 IVA 10 = 50
	static LinkedHashMap righe(Connection conn) throws Exception {
		// The nanoTime suffix makes the article code differ between calls. Map keys come from
		// getKeyMappaArticolo with -1 as the row id. The second row uses -2 as its article id and
		// has no code.
		LinkedHashMap retVal = new LinkedHashMap();
		int idArt = nuovoArticolo(conn, "ART" + System.nanoTime() % 100000, 100, "22");
		retVal.put(StringUtility.getKeyMappaArticolo(-1, idArt), riga(idArt, "ARTICOLO", "ART-A", "Articolo A", 2, 100, 10, aliquota(conn, "22")));
		retVal.put(StringUtility.getKeyMappaArticolo(-1, -2), riga(-2, "MERCE", "", "Merce varia", 1, 50, 0, aliquota(conn, "10")));
		return retVal;
	}

	static ArticoloFattura riga(int idArt, String tipo, String codice, String descr, double qta, double prezzo, double sconto, AliquotaIva iva) {
		ArticoloFattura art = new ArticoloFattura();
		art.setIdArticolo(idArt);
		art.setTipo(tipo);
		art.setCodiceArticolo(codice);
		art.setDescrizione(descr);
		art.setQta(qta);
		art.setPrezzoBase(prezzo);
		art.setSconto(sconto);
		// Imponibile is set to quantity x price before the discount: row 1 stores 2 x 100 = 200,
		// while the totals above use the discounted 180.
		art.setImponibile(qta * prezzo);
		art.setAliquotaIva(iva);
		art.setIdMagazzino(-1);
		art.setOwner("1");
		art.setOwnerModifica("1");
		return art;
	}

	/**
	 * Reads the first integer column of the first row for the given id, or -1 when there is no
	 * row.
	 */
	static int leggiInt(Connection conn, String sql, int id) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : -1;
			}
		}
	}
}
