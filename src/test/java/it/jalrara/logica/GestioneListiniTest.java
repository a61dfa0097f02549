package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloListino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.DocumentoListino;
import it.jalrara.bean.FileDB;
import it.jalrara.bean.InvioMail;
import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.task.TaskCreaPdfListino;
import it.jalrara.task.TaskMailListino;
import it.jalrara.utility.Mail;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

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

	@TempDir
	static Path dir;

	static Utente admin;
	static Cliente cliente;
	static Articolo articolo;
	static GestioneListini gestListino = new GestioneListini();

	@BeforeAll
	static void prepara() throws Exception {
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "TIPO_SAVE", "FS", "");
		gestConf.updateInsertConfigFromChiave(conn, admin.getIdUser(), "*", "PATH_REPOSITORY_LISTINI", dir.resolve("listini").toString(), "");

		// template del listino caricati nell'archivio file come li carica la pagina dei template
		salvaTemplate("LISTINO.template", "<html><head><style>@page { size: A4; }</style></head><body>"
				+ "<p>Listino {#numeroDoc} del {#dataDoc}</p><p>Cliente {#nomeCli} {#cognomeCli} {#pIVA_CFCli}</p>"
				+ "<table>{#divCorpo}</table><p>Articoli: {#numeroArticoli}</p><p>Note: {#annotazioni}</p></body></html>");
		salvaTemplate("LISTINO.templateRiga", "<tr><td>{#codiceArt}</td><td>{#descrizioneArt}</td><td>{#quantitaArt} {#unitaMisuraArt}</td>"
				+ "<td>{#prezzoArt}</td><td>{#scontoArt}</td><td>{#importoArt}</td><td>{#ivaArt}</td></tr>");
		salvaTemplate("MAIL_LISTINO_SUBJECT.template", "Listino {#numeroDoc}");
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
		cliente.setStato(gestCli.getStatoClienteFromId(1, rb));
		cliente.setOwner(admin.getIdUser());
		cliente.setOwnerModifica(admin.getIdUser());
		cliente.setId(gestCli.insertClienteReturnID(conn, cliente));
		GestioneSede gestSede = new GestioneSede();
		gestSede.insertSede(conn, sede(cliente.getId(), "SEDE_LEGALE", "NO", "legale@rossi.it"));
		gestSede.insertSede(conn, sede(cliente.getId(), "SEDE_AMM", "SI", "amministrazione@rossi.it"));
		cliente = gestCli.getClienteFromId(conn, cliente.getId(), rb);

		articolo = new Articolo();
		articolo.setCodice("ART-L1");
		articolo.setNome("Vite");
		articolo.setDescrizione("Vite inox M6");
		articolo.setTipo("ARTICOLO");
		articolo.setUnitaMisura(primo(new GestioneSettaggi().getElencoUnitaMisura(conn, rb, true), UnitaMisura.class));
		articolo.setAliquotaIva(primo(new GestioneSettaggi().getElencoAliquoteIva(conn, rb, true), AliquotaIva.class));
		articolo.setPrezzoBase(10.5);
		articolo.setOwner(admin.getIdUser());
		articolo.setOwnerModifica(admin.getIdUser());
		articolo.setId(new GestioneArticoli().insertArticoloReturnID(conn, articolo, new HashMap(), new HashMap()));
	}

	static void salvaTemplate(String nomeObjectRif, String testo) throws Exception {
		FileDB file = new FileDB();
		file.setNomeFileOriginale(nomeObjectRif + ".html");
		file.setNomeFileUpload("text_" + nomeObjectRif);
		file.setIdObjectRif(-1);
		file.setNomeObjectRif(nomeObjectRif);
		file.setContentType("text/html");
		file.setData(testo.getBytes("UTF-8"));
		file.setSize(file.getData().length);
		file.setOwner(admin.getIdUser());
		new GestioneFileDB().insertFileDBReturnID(conn, file);
	}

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
		return tipo.cast(mappa.values().iterator().next());
	}

	static String data(int anno, int mese, int giorno) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(anno, mese - 1, giorno, 12, 0);
		return Long.toString(cal.getTimeInMillis());
	}

	// listino come lo compone la pagina: numero nuovo per l'anno, cliente, righe
	static DocumentoListino nuovoListino(String data, String generaCostoPrezzo, double qta, double sconto) throws Exception {
		DocumentoListino doc = new DocumentoListino();
		doc.setId(-1);
		doc.setData(data);
		HashMap numero = gestListino.getNuovoContatoreAndNumeroListino(conn, -1, doc.getAnno(), rb);
		doc.setContatore(Integer.parseInt((String) numero.get("contatore")));
		doc.setNumero((String) numero.get("numero"));
		doc.setStato(gestListino.getStatoListinoFromId(4, rb));
		doc.setGeneraCostoPrezzo(generaCostoPrezzo);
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
		art.setImponibile(articolo.getPrezzoBase() * qta);
		art.setIdMagazzino(-1);
		ArticoloListino nota = new ArticoloListino();
		nota.setIdArticolo(gestListino.getIdArticoloTempForArticoloListino());
		nota.setTipo("NOTA");
		nota.setDescrizione("Consegna in 10 giorni");
		nota.setIdMagazzino(-1);
		LinkedHashMap righe = new LinkedHashMap();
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

		doc = gestListino.getDocumentoListinoFromId(conn, id, rb);
		assertEquals("Rossi", doc.getCliente().getCognome());
		assertEquals(2, doc.getMappaArticoli().size());

		// PDF come lo lancia la pagina
		TaskCreaPdfListino taskPdf = new TaskCreaPdfListino(dir.toUri().toString(), dir.toString(), rb, doc);
		Thread t = new Thread(taskPdf);
		t.start();
		t.join(60000);
		assertTrue(taskPdf.isCompleted());
		String linkPDF = (String) gestListino.getAnnoLinkPDFListinoFromId(conn, id).get("linkPDF");
		assertEquals(gestListino.getNomePdfListino(doc), linkPDF);
		File pdf = new File(gestListino.getLinkListinoPdfFromLinkPDF(conn, doc.getAnno(), linkPDF));
		PdfReader reader = new PdfReader(pdf.getAbsolutePath());
		String testo = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(testo.contains("Listino " + doc.getNumero() + " del 15-06-2024"), testo);
		assertTrue(testo.contains("Cliente Mario Rossi 01234567890"), testo);
		// 3 x 10.50 con sconto del 10%
		assertTrue(testo.contains("Vite inox M6"), testo);
		assertTrue(testo.contains("28.35"), testo);
		assertTrue(testo.contains("Consegna in 10 giorni"), testo);
		assertTrue(testo.contains("Articoli: 1"), testo);
		assertTrue(testo.contains("Prezzi validi & IVA esclusa"), testo);

		// mail al cliente con il PDF allegato
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		try {
			ConfigSmtp smtp = new ConfigSmtp();
			smtp.setHost("localhost");
			smtp.setPort("3025");
			smtp.setUsername("");
			smtp.setPassword("");
			smtp.setOwner("*");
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
			invio.setStato(mail.getStatoInvioMailFromId(10, rb));
			invio.setOwner(admin.getIdUser());
			int idInvio = mail.insertInvioMailReturnID(conn, invio);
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
			assertEquals("amministrazione@rossi.it", ricevute[0].getAllRecipients()[0].toString());
			assertEquals("Listino " + doc.getNumero(), ricevute[0].getSubject());
			Multipart parti = (Multipart) ricevute[0].getContent();
			String corpo = (String) parti.getBodyPart(0).getContent();
			assertTrue(corpo.contains("Gentile Mario, in allegato il listino " + doc.getNumero() + " con 1 articoli"), corpo);
			assertTrue(corpo.contains("/jalrara/utility/getFileDB.jsp?nomeFileOriginale=logo.png&nomeObjectRif=MAIL_LISTINO.fileTemplate"), corpo);
			assertEquals(2, parti.getCount());
			assertEquals(linkPDF, parti.getBodyPart(1).getFileName());
			try (PreparedStatement ps = conn.prepareStatement("SELECT idStato FROM inviomail WHERE id=?")) {
				ps.setInt(1, idInvio);
				ResultSet rs = ps.executeQuery();
				assertTrue(rs.next());
				assertEquals(13, rs.getInt(1));
			}
		} finally {
			greenMail.stop();
		}
	}
}
