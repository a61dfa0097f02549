/*
 * Exercises the activity, activity-sheet and daily-data logic of GestioneAttivita against the test
 * database inherited from DbTest, checking rendered PDFs and delivered mail instead of internal
 * state. A GreenMail SMTP server is started once for the class and registered as SMTP
 * configuration "1", and the sheet and mail templates are saved before any test runs. Helpers
 * build unsaved Attivita and SchedaAttivita objects, and the tests insert them, read them back and
 * then drive PDF creation, mail tasks, sheet numbering, form validation, deletion and daily-data
 * generation. The mail server and the sheet counters are shared by all tests in the class.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.task.TaskMailChangeSchedaAttivita;
import it.jalrara.task.TaskMailSchedaAttivita;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.LinkedHashSet;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GestioneAttivitaTest extends DbTest {

	static GreenMail greenMail;
	/**
	 * JUnit builds a new test instance for each test by default, so every test gets its own
	 * GestioneAttivita.
	 */
	final GestioneAttivita gestAtt = new GestioneAttivita();

	/**
	 * Fresh temporary directory per test, used both as the base URL and the working directory for
	 * PDF rendering.
	 */
	@TempDir
	Path dirTemp;

	// i template si salvano nell'archivio file come fa la pagina dei template
	static final String DOCTYPE = "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\"> <!ENTITY euro \"&#8364;\">]>";

	/**
	 * Starts SMTP on the GreenMail test port and points SMTP configuration "1" at it with the same
	 * user and password, so the mail tasks authenticate against this server. It then saves the
	 * sheet template with its row template, plus the mail subject and body templates.
	 */
	@BeforeAll
	static void preparaTemplateESmtp() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		greenMail.setUser("jalrara@localhost", "jalrara@localhost", "pwd");
		ConfigSmtp smtp = new ConfigSmtp();
		smtp.setUsername("jalrara@localhost");
		smtp.setPassword("pwd");
		smtp.setHost("localhost");
		// The port is read from ServerSetupTest so the stored configuration always matches the
		// port the server actually bound.
		smtp.setPort(Integer.toString(ServerSetupTest.SMTP.getPort()));
		new GestioneConfigurazione().updateConfigurazioneSmtp(conn, "1", smtp);

		salvaTemplate("SCH_ATT.template", DOCTYPE + "<html><body><p>Scheda {#numeroDoc} del {#dataDoc}</p>"
				+ "<p>Responsabile {#responsabile}</p><p>Cliente {#nomeCliente}</p><table>{#divCorpo}</table><p>Totale ore {#totaleOre}</p></body></html>");
		salvaTemplate("SCH_ATT.templateRiga", "<tr><td>{#data}</td><td>{#tecnico}</td><td>{#oraInizio}</td><td>{#oraFine}</td></tr>");
		salvaTemplate("MAIL_SCH_ATT_SUBJECT.template", "Scheda attivita {#numeroDoc}");
		salvaTemplate("MAIL_SCH_ATT_BODY.templateRiga", "<p>Intervento di {#responsabile}</p>");
	}

	@AfterAll
	static void fermaSmtp() {
		greenMail.stop();
	}

	/**
	 * Dynamic proxy standing in for a servlet request. getContextPath answers "/jalrara" and every
	 * other method returns null, so a caller that invokes a method with a primitive return type
	 * would fail on unboxing null.
	 */
	static HttpServletRequest richiesta() {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> "getContextPath".equals(method.getName()) ? "/jalrara" : null);
	}

	/**
	 * Builds an unsaved activity lasting a single day. User "1" is owner, head and sole enabled
	 * user, which is the shape that getElencoInfoAttivitaNonValidi accepts as valid in
	 * controlliAttivita.
	 */
	Attivita nuovaAttivita(String codice, String giorno) throws Exception {
		Attivita att = new Attivita();
		att.setCodice(codice);
		att.setNome("Manutenzione " + codice);
		att.setDescrizione("");
		att.setNote("");
		att.setStato(gestAtt.getStatoAttivitaFromId(4, rb));
		att.setTipoAttivita("ATT_ESTERNA");
		att.setIdUserCapoAttivita("1");
		att.setAnagrafica("SI");
		att.setPianificabile("NO");
		att.setColore("");
		att.setPopUp("");
		// Converts the dd-MM-yyyy day into the timestamp string the beans store, and the same
		// value is used for both start and end.
		String dataTS = StringUtility.getTimeStampFromData(giorno, "dd-MM-yyyy");
		att.setDataInizio(dataTS);
		att.setDataFine(dataTS);
		att.setOwner("1");
		LinkedHashSet<String> utenti = new LinkedHashSet<String>();
		utenti.add("1");
		att.setListaIdUserAbilitati(utenti);
		return att;
	}

	/**
	 * Builds an unsaved sheet whose number comes from the counter service for the day's year. The
	 * site has a manager and manager mail, which the sheet mail test uses as its recipient.
	 */
	SchedaAttivita nuovaScheda(String giorno) throws Exception {
		String dataTS = StringUtility.getTimeStampFromData(giorno, "dd-MM-yyyy");
		String anno = StringUtility.getYearFromTimeStamp(dataTS, 2);
		// With id -1 the service only proposes the next number and does not reserve it:
		// numerazioneSchede gets SA19-0001 here and again at the next call, and 0002 appears only
		// after an insert.
		HashMap numero = gestAtt.getNuovoContatoreAndNumeroSchAtt(conn, -1, anno, rb);
		SchedaAttivita sch = new SchedaAttivita();
		sch.setNumero((String) numero.get("numero"));
		sch.setContatore(Integer.parseInt((String) numero.get("contatore")));
		sch.setData(dataTS);
		sch.setAnno(anno);
		sch.setTecnico("1");
		sch.setTipologia("ORDINARIA");
		sch.setContratto("CONTRATTO");
		sch.setProblema("Perdita");
		sch.setImpianto("Caldaia");
		sch.setModello("K1");
		sch.setSerialNumber("SN1");
		sch.setDescIntervento("Sostituita guarnizione");
		sch.setDescRicambiExtra("");
		sch.setNumeroDDT("");
		sch.setDataDDT("");
		sch.setDescStato("");
		sch.setLinkFirma("");
		sch.setLinkPDF("");
		sch.setStato(gestAtt.getStatoSchedaAttivitaFromId(4, rb));
		Sede sede = new Sede();
		sede.setIndirizzo("via Roma 1");
		sede.setCitta("Torino");
		sede.setCap("10100");
		sede.setProvincia("TO");
		sede.setResponsabile("Mario Rossi");
		sede.setMailResponsabile("rossi@localhost");
		sch.setSedeAttivita(sede);
		return sch;
	}

	// scheda attivita' con orari, PDF dal template e mail al responsabile
	@Test
	void schedaAttivitaPdfEMail() throws Exception {
		Attivita att = nuovaAttivita("SCH-1", "10-03-2021");
		att.setSchedaAttivita(nuovaScheda("10-03-2021"));
		// cliente con una & nel cognome: l'XHTML deve restare valido
		Cliente cli = GestioneClientiTest.nuovoCliente("MORETTI", "Carla", "");
		cli.setCognome("Moretti & C.");
		// The generated id is stored on the bean so the activity links to the saved client record.
		cli.setId(new GestioneClienti().insertClienteReturnID(conn, cli));
		att.setContatto(cli);
		int idAtt = gestAtt.insertAttivitaReturnID(conn, att);
		assertTrue(idAtt > 0);

		// Reading the activity back gives the sheet id and the stored start date that the extra
		// time records need.
		Attivita letta = gestAtt.getAttivitaFromId(conn, idAtt, rb);
		SchedaAttivita sch = letta.getSchedaAttivita();
		assertNotNull(sch);
		assertEquals("Mario Rossi", sch.getSedeAttivita().getResponsabile());
		assertTrue(letta.getListaIdUserAbilitati().contains("1"));

		// orari del tecnico nel giorno dell'attivita': 08:00-12:30
		String[][] orari = { { "SCH_ATT_TIME_INIZIO", "08:00" }, { "SCH_ATT_TIME_FINE", "12:30" } };
		// Two extras for user "1" on the activity day, a start time and an end time, attached to
		// the sheet through idObjectRif/nomeObjectRif.
		for (String[] orario : orari) {
			SchedaAttivitaExtra extra = new SchedaAttivitaExtra();
			extra.setIdUser("1");
			extra.setData(letta.getDataInizio());
			extra.setChiave(orario[0]);
			extra.setValore(orario[1]);
			extra.setIdObjectRif(sch.getId());
			extra.setNomeObjectRif("SchedaAttivita");
			extra.setOwner("1");
			assertTrue(gestAtt.insertSchedaAttivitaExtraReturnID(conn, extra) > 0);
		}

		// The base URL ends with "/" so relative resources resolve inside dirTemp, and the last
		// argument is passed as null.
		ByteArrayOutputStream pdf = gestAtt.creaPDFSchedaAttivita(conn, "file:" + dirTemp + "/", dirTemp.toString(), rb, letta, null);
		assertTrue(pdf.size() > 0, "PDF vuoto");
		String testo = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(testo.contains("Scheda " + sch.getNumero() + " del 10-03-2021"), testo);
		assertTrue(testo.contains("Responsabile Mario Rossi"), testo);
		// Non-breaking spaces in the extracted text are turned into plain spaces so the check does
		// not depend on how the name parts are joined.
		assertTrue(testo.replace('\u00a0', ' ').contains("Cliente Carla Moretti & C."), testo);
		assertTrue(testo.contains("08:00") && testo.contains("12:30"), testo);
		// 08:00 to 12:30 is 4 hours 30 minutes, rendered as 04:30.
		assertTrue(testo.contains("Totale ore 04:30"), testo);

		HashMap datiMail = gestAtt.getMappaDatiInvioMailSchedaAttivita(conn, richiesta(), rb, letta);
		// run() is called directly, so sending happens on the test thread, and the wait below
		// allows up to 5000 ms for delivery.
		new TaskMailSchedaAttivita(datiMail, rb).run();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		// The recipient is the site manager mail set in nuovaScheda, and the subject is the mail
		// subject template with the sheet number filled in.
		MimeMessage ricevuta = greenMail.getReceivedMessagesForDomain("rossi@localhost")[0];
		
		assertEquals("Scheda attivita " + sch.getNumero(), ricevuta.getSubject());
		assertTrue(GreenMailUtil.getBody(ricevuta).contains("Intervento di Mario Rossi"));
	}

	// numerazione delle schede: prefisso con l'anno, contatore che riparte ogni anno, la scheda esistente tiene il suo numero
	@Test
	void numerazioneSchede() throws Exception {
		// Sets the sheet prefix to SA$YY-, and the assertions show $YY is replaced by the
		// two-digit year passed in.
		new GestioneConfigurazione().updateInsertConfigFromChiave(conn, "1", "*", "PREFISSO_SCH_ATT", "SA$YY-", "");
		// No sheet for year 19 exists yet, so counter 1 gives SA19-0001 with the counter padded to
		// four digits.
		HashMap primo = gestAtt.getNuovoContatoreAndNumeroSchAtt(conn, -1, "19", rb);
		assertEquals("1", primo.get("contatore"));
		assertEquals("SA19-0001", primo.get("numero"));

		Attivita att = nuovaAttivita("NUM-1", "05-06-2019");
		att.setSchedaAttivita(nuovaScheda("05-06-2019"));
		// Same number as primo, since the earlier call did not consume the counter.
		assertEquals("SA19-0001", att.getSchedaAttivita().getNumero());
		int idAtt = gestAtt.insertAttivitaReturnID(conn, att);
		int idSch = gestAtt.getIdSchedaAttivitaFromIdAttivita(conn, idAtt, rb);

		// After the insert the stored counter is 1, so the next proposal for year 19 is 0002,
		// while year 18 starts again at 0001.
		assertEquals("SA19-0002", gestAtt.getNuovoContatoreAndNumeroSchAtt(conn, -1, "19", rb).get("numero"));
		assertEquals("SA18-0001", gestAtt.getNuovoContatoreAndNumeroSchAtt(conn, -1, "18", rb).get("numero"));
		// Passing an existing sheet id returns that sheet's own number and does not generate a new
		// one.
		assertEquals("SA19-0001", gestAtt.getNuovoContatoreAndNumeroSchAtt(conn, idSch, "19", rb).get("numero"));
	}

	// controlli del form: utenti, capo commessa, date, tipologia e contratto della scheda, codice doppio
	@Test
	void controlliAttivita() throws Exception {
		Attivita att = nuovaAttivita("CTRL-1", "10-05-2021");
		// No enabled users, and an end date of 01-05 before the 10-05 start, so the validation
		// triggers the user and date errors.
		att.setListaIdUserAbilitati(new LinkedHashSet<String>());
		att.setDataFine(StringUtility.getTimeStampFromData("01-05-2021", "dd-MM-yyyy"));
		SchedaAttivita sch = nuovaScheda("10-05-2021");
		sch.setTipologia("");
		sch.setContratto("");
		att.setSchedaAttivita(sch);
		HashMap errori = gestAtt.getElencoInfoAttivitaNonValidi(conn, att, rb);
		assertEquals("Inserire almeno un utente", errori.get("strRiepilogoUser"));
		assertEquals("La data di inizio è successiva alla data di fine", errori.get("dataInizio"));
		assertEquals("Inserire la tipologia", errori.get("tipologia"));
		assertEquals("Inserire il contratto", errori.get("contratto"));

		Attivita valida = nuovaAttivita("CTRL-2", "10-05-2021");
		// The unmodified helper activity yields an empty error map, so only the field changed
		// below can cause the next error.
		assertTrue(gestAtt.getElencoInfoAttivitaNonValidi(conn, valida, rb).isEmpty());
		// The head user "99" is not in the enabled set {"1"}.
		valida.setIdUserCapoAttivita("99");
		assertEquals("Inserire il capo commessa tra gli utenti",
				gestAtt.getElencoInfoAttivitaNonValidi(conn, valida, rb).get("strCapoCommessa"));

		// Duplicate codes are reported by getElencoInfoAttivitaGiaPresenti, a separate check from
		// the field validation, which needs an activity already stored with the same code.
		gestAtt.insertAttivitaReturnID(conn, nuovaAttivita("CTRL-3", "10-05-2021"));
		Attivita doppia = nuovaAttivita("CTRL-3", "10-05-2021");
		assertEquals("Codice attività già presente", gestAtt.getElencoInfoAttivitaGiaPresenti(conn, doppia, rb).get("codice"));
	}

	// dati giornalieri dell'attivita': PDF di riepilogo; l'attivita' usata si disabilita, quella libera si cancella con la scheda
	@Test
	void attivitaDatiPdfECancellazione() throws Exception {
		salvaTemplate("ATTIVITA_DATI.template", DOCTYPE + "<html><body><p>Attivita {#codiceAttivita} {#rangeDataValidita}</p>"
				+ "<table>{#divGiorni}</table><p>Spese totali {#riepilogoTotSpese}</p></body></html>");
		salvaTemplate("ATTIVITA_DATI_GIORNO.templateRiga", "<tr><td>{#utenteGiorno} {#dataGiorno} {#statoGiorno} {#totRimborsoGiorno}</td></tr>");

		Attivita att = nuovaAttivita("DATI-1", "12-04-2021");
		int idAtt = gestAtt.insertAttivitaReturnID(conn, att);
		AttivitaDati dati = new AttivitaDati();
		dati.setIdAttivita(idAtt);
		dati.setIdUser("1");
		dati.setData(att.getDataInizio());
		// A spending of 12.5 is printed with two decimals, 12.50, both on the day row and in the
		// total.
		dati.setSpese(12.5);
		dati.setDescSpese("Pranzo");
		dati.setNote("");
		dati.setStato(gestAtt.getStatoAttivitaDatiFromId(4, rb));
		dati.setOwner("1");
		int idDati = gestAtt.insertAttivitaDatiReturnID(conn, dati);
		assertTrue(idDati > 0);
		assertEquals(12.5, gestAtt.getAttivitaDatiFromId(conn, idDati, rb).getSpese());

		// User "1" is loaded because creaPDFAttivitaDati takes a user, and the day row shows
		// "admin" as the name of user "1".
		Utente admin = new GestioneUtente().getUtenteFromId(conn, "1", rb);
		LinkedList lista = new LinkedList();
		lista.add(gestAtt.getAttivitaDatiFromId(conn, idDati, rb));
		ByteArrayOutputStream pdf = gestAtt.creaPDFAttivitaDati(conn, "file:" + dirTemp + "/", dirTemp.toString(), rb, lista, admin);
		assertTrue(pdf.size() > 0, "PDF vuoto");
		String testo = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(testo.contains("Attivita DATI-1 Dal 12-04-2021 al 12-04-2021"), testo);
		assertTrue(testo.contains("admin 12-04-2021 Aperto 12.50"), testo);
		assertTrue(testo.contains("Spese totali 12.50"), testo);

		// The call returns true but the activity is still found with state id 6, because it has
		// daily data attached.
		assertTrue(gestAtt.checkDeleteAttivita(conn, idAtt, "1"));
		assertEquals(6, gestAtt.getAttivitaFromId(conn, idAtt, rb).getStato().getId());

		// An activity with a sheet but no daily data is removed completely, and the sheet is gone
		// as well.
		Attivita libera = nuovaAttivita("DATI-2", "12-04-2021");
		libera.setSchedaAttivita(nuovaScheda("12-04-2021"));
		int idLibera = gestAtt.insertAttivitaReturnID(conn, libera);
		int idSch = gestAtt.getIdSchedaAttivitaFromIdAttivita(conn, idLibera, rb);
		assertTrue(gestAtt.checkDeleteAttivita(conn, idLibera, "1"));
		assertNull(gestAtt.getAttivitaFromId(conn, idLibera, rb));
		assertNull(gestAtt.getSchedaAttivitaFromId(conn, idSch, rb));
	}

	// mail di modifica della scheda a una lista di indirizzi, con lo stato dell'invio registrato
	@Test
	void mailCambioScheda() throws Exception {
		SchedaAttivita sch = nuovaScheda("20-05-2021");
		// Fixed id 777 lets the invioMail query below count only the rows written for this sheet.
		sch.setId(777);
		sch.setOwner("1");
		LinkedList<String> indirizzi = new LinkedList<String>();
		indirizzi.add("uno@localhost");
		indirizzi.add("due@localhost");
		// Messages from earlier tests on the shared server are counted first, so the wait targets
		// this test's two extra messages.
		int prima = greenMail.getReceivedMessages().length;
		new TaskMailChangeSchedaAttivita(indirizzi, "Scheda modificata", "<p>Nuovo orario</p>", sch, rb).run();
		assertTrue(greenMail.waitForIncomingEmail(5000, prima + 2));
		assertEquals(1, greenMail.getReceivedMessagesForDomain("uno@localhost").length);
		assertEquals("Scheda modificata", greenMail.getReceivedMessagesForDomain("due@localhost")[0].getSubject());
		// One invioMail row per address is expected, with idStato 13 for both.
		try (Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("SELECT count(*) FROM " + StringUtility.getNomeTable("invioMail")
						+ " WHERE idObjectRif=777 and nomeObjectRif='SchedaAttivita' and idStato=13")) {
			rs.next();
			assertEquals(2, rs.getInt(1));
		}
	}

	/**
	 * Saves one extra record on a sheet for a user and day, failing the test if no positive id is
	 * returned.
	 */
	void extra(int idScheda, String idUser, String dataTS, String chiave, String valore) throws Exception {
		SchedaAttivitaExtra extra = new SchedaAttivitaExtra();
		extra.setIdUser(idUser);
		extra.setData(dataTS);
		extra.setChiave(chiave);
		extra.setValore(valore);
		extra.setIdObjectRif(idScheda);
		extra.setNomeObjectRif("SchedaAttivita");
		extra.setOwner("1");
		assertTrue(gestAtt.insertSchedaAttivitaExtraReturnID(conn, extra) > 0);
	}

	// la scheda compilata crea i dati giornalieri: ore lavorate come quantita' dell'articolo predefinito del tecnico
	// (in ore), il pasto come 1 dell'articolo pasto
	@Test
	void compilazioneSchedaCreaDatiAttivita() throws Exception {
		GestioneArticoli gestArt = new GestioneArticoli();
		// Finds the unit of measure whose code is "hh", and ore stays null if none exists.
		UnitaMisura ore = null;
		for (Object o : new GestioneSettaggi().getElencoUnitaMisura(conn, rb, false).values())
			if ("hh".equals(((UnitaMisura) o).getCodice()))
				ore = (UnitaMisura) o;
		int[] idArt = new int[2];
		String[] codici = { "MANOD-SCH", "PASTO-SCH" };
		for (int i = 0; i < 2; i++) {
			Articolo art = new Articolo();
			art.setCodice(codici[i]);
			art.setNome(codici[i]);
			art.setDescrizione(codici[i]);
			art.setTipo("SERVIZIO");
			// Only the work article gets the hours unit, while the meal article is left without
			// one.
			art.setUnitaMisura(i == 0 ? ore : null);
			art.setOwner("1");
			idArt[i] = gestArt.insertArticoloReturnID(conn, art, new HashMap(), new HashMap());
		}
		// configurazione del tecnico: articoli predefiniti per le ore di lavoro e per il pasto
		String[] tipi = { "ART_ATT_ESTERNA", "ART_ATT_PASTO" };
		for (int i = 0; i < 2; i++) {
			// Links each article to user "1" through an extra with key "Configurazione" whose
			// value names its role, ART_ATT_ESTERNA for work and ART_ATT_PASTO for meal.
			SchedaAttivitaExtra conf = new SchedaAttivitaExtra();
			conf.setIdUser("1");
			conf.setChiave("Configurazione");
			conf.setValore(tipi[i]);
			conf.setIdObjectRif(idArt[i]);
			conf.setNomeObjectRif("Articolo");
			conf.setOwner("1");
			gestAtt.insertSchedaAttivitaExtraReturnID(conn, conf);
		}

		Attivita att = nuovaAttivita("COMP-1", "14-09-2021");
		att.setSchedaAttivita(nuovaScheda("14-09-2021"));
		Attivita letta = gestAtt.getAttivitaFromId(conn, gestAtt.insertAttivitaReturnID(conn, att), rb);
		int idSch = letta.getSchedaAttivita().getId();
		String giorno = letta.getDataInizio();
		// Two intervals on the same day, 08:30-12:00 (3.5 h) and 13:00-15:00 (2 h), for a total of
		// 5.5 h, plus a meal flag.
		extra(idSch, "1", giorno, "SCH_ATT_TIME_INIZIO", "08:30");
		extra(idSch, "1", giorno, "SCH_ATT_TIME_FINE", "12:00");
		extra(idSch, "1", giorno, "SCH_ATT_TIME_INIZIO", "13:00");
		extra(idSch, "1", giorno, "SCH_ATT_TIME_FINE", "15:00");
		extra(idSch, "1", giorno, "SCH_ATT_PASTO", "SI");

		assertTrue(gestAtt.insertUpdateAttivitaDatiFromCompilaSchAttExtra(conn, letta, rb));
		// A bean set in the "fOggetto" filter with only idAttivita selects the daily data of this
		// activity.
		AttivitaDati search = new AttivitaDati();
		search.setIdAttivita(letta.getId());
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", search);
		LinkedList dati = gestAtt.getElencoAttivitaDatiFromListaID(conn, gestAtt.getElencoIDAttivitaDati(conn, filtri, null, null), rb);
		assertEquals(1, dati.size());
		AttivitaDati giornata = (AttivitaDati) dati.getFirst();
		assertEquals(giorno, giornata.getData());
		// The generated daily record has state id 5.
		assertEquals(5, giornata.getStato().getId());
		HashMap<Integer, Double> qta = new HashMap<Integer, Double>();
		for (Object o : gestAtt.getElencoAttivitaDatiObjFromIdAttivitaDati(conn, giornata.getId(), null)) {
			AttivitaDatiObj obj = (AttivitaDatiObj) o;
			qta.put(obj.getIdObjectRif(), obj.getQta());
		}
		// Work quantity 3.5 + 2 = 5.5 on the work article, and quantity 1 on the meal article.
		assertEquals(5.5, qta.get(idArt[0]), 0.0001);
		assertEquals(1.0, qta.get(idArt[1]), 0.0001);

		// ricompilata: i dati si rifanno, non si sommano
		assertTrue(gestAtt.insertUpdateAttivitaDatiFromCompilaSchAttExtra(conn, letta, rb));
		assertEquals(1, gestAtt.getElencoIDAttivitaDati(conn, filtri, null, null).size());
	}
}
