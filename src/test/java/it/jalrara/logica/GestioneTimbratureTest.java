/*
 * Checks clock-in punches, position registrations and geographic sites against the DbTest
 * database. A one-time setup stores a worker with a weekly work schedule and points the SMTP
 * configuration at an in-memory GreenMail server. Each test records data through the timbra and
 * registra helpers, then checks rounded worked hours, contract hours, summary mails, the grouping
 * of positions under punches and distance from a site. The helpers share the static operaio user,
 * so operaioESmtp must run before any test. Each test uses its own day, so the day-range lookups
 * only see that test's punches.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.OrarioLavorativo;
import it.jalrara.bean.RegistraPosizione;
import it.jalrara.bean.SedeGeo;
import it.jalrara.bean.Timbratura;
import it.jalrara.bean.Utente;
import it.jalrara.task.TaskMailRegistraPosizione;
import it.jalrara.task.TaskMailTimbratura;
import it.jalrara.utility.StringUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

class GestioneTimbratureTest extends DbTest {

	static GreenMail greenMail;
	/**
	 * Set from the database after the insert, so it carries the stored id and schedule map used by
	 * the helpers and by the contract-hours lookup.
	 */
	static Utente operaio;
	final GestioneTimbrature gestTimbra = new GestioneTimbrature();
	final GestioneRegistraPos gestRegPos = new GestioneRegistraPos();

	// un operaio figlio dell'admin con orario lavorativo di 8 ore il lunedi' dal 01-01-2024, SMTP su GreenMail
	@BeforeAll
	static void operaioESmtp() throws Exception {
		GestioneSettaggi gestSet = new GestioneSettaggi();
		// Only Monday and Tuesday get hours: Monday is 8:00 and Tuesday is 7:30, which the first
		// test reads back as 8.0 and 7.5.
		OrarioLavorativo orario = new OrarioLavorativo();
		orario.setCodice("FT8");
		orario.setNome("Tempo pieno");
		orario.setDescrizione("");
		orario.setOreLunedi("8:00");
		orario.setOreMartedi("7:30");
		HashMap nome = new HashMap();
		nome.put("it", "Tempo pieno");
		HashMap desc = new HashMap();
		desc.put("it", "");
		// The returned id is put on the bean, so the user's schedule map refers to the stored
		// schedule.
		orario.setId(gestSet.insertOrarioLavorativoReturnID(conn, orario, nome, desc, false));

		GestioneUtente gestUtente = new GestioneUtente();
		Utente ute = new Utente();
		ute.setIdUser("op1");
		ute.setIdPadre("1");
		ute.setUsername("operaio");
		ute.setPassword("pwd");
		ute.setRuolo("User");
		ute.setStato(gestUtente.getStatoUserFromId(1, rb));
		ute.setOwner("1");
		LinkedHashMap<String, OrarioLavorativo> orari = new LinkedHashMap<String, OrarioLavorativo>();
		// The key is the timestamp string of 01-01-2024. The schedule applies from that day, so
		// the June 2024 punches fall under it.
		orari.put(StringUtility.getTimeStampFromData("01-01-2024", "dd-MM-yyyy"), orario);
		ute.setMappaOrarioLavorativo(orari);
		assertTrue(gestUtente.insertUser(conn, ute));
		// Reads the user back instead of keeping the bean that was just built, so later code sees
		// what was actually stored.
		operaio = gestUtente.getUtenteFromId(conn, "op1", rb);

		// The SMTP port given to the application comes from the same ServerSetupTest.SMTP setup,
		// so the server and the configuration agree.
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		ConfigSmtp smtp = new ConfigSmtp();
		smtp.setHost("localhost");
		smtp.setPort(Integer.toString(ServerSetupTest.SMTP.getPort()));
		smtp.setUsername("");
		smtp.setPassword("");
		// Saves the GreenMail host and port as the SMTP settings of user "1", with no credentials.
		new GestioneConfigurazione().updateConfigurazioneSmtp(conn, "1", smtp);
	}

	@AfterAll
	static void fermaSmtp() {
		greenMail.stop();
	}

	/**
	 * Turns a "dd-MM-yyyy HH:mm" text into the timestamp string the beans store. It is used both
	 * for punch times and for the bounds of day searches.
	 */
	static String ts(String data) {
		return StringUtility.getTimeStampFromData(data, "dd-MM-yyyy HH:mm");
	}

	/**
	 * Stores a punch of the given type and time for operaio and returns it with its database id. A
	 * positive id is taken as a successful insert.
	 */
	Timbratura timbra(String tipo, String quando) throws Exception {
		Timbratura t = new Timbratura();
		t.setUtente(operaio);
		t.setTipo(tipo);
		t.setTimeStampTimbrata(ts(quando));
		t.setOwner("op1");
		t.setId(gestTimbra.insertTimbraturaReturnID(conn, t));
		assertTrue(t.getId() > 0);
		return t;
	}

	/**
	 * Same as timbra for a position registration, with latitude and longitude kept as strings and
	 * empty addresses.
	 */
	RegistraPosizione registra(String tipo, String quando, String lat, String lon) throws Exception {
		RegistraPosizione r = new RegistraPosizione();
		r.setUtente(operaio);
		r.setTipo(tipo);
		r.setTimeStampRegistra(ts(quando));
		r.setLatitudine(lat);
		r.setLongitudine(lon);
		r.setIndirizzo("");
		r.setMyIndirizzo("");
		r.setOwner("op1");
		r.setId(gestRegPos.insertRegistraPosReturnID(conn, r));
		assertTrue(r.getId() > 0);
		return r;
	}

	/**
	 * Loads one day's punches of operaio, from 00:00 to 23:59. The range is the two timestamps
	 * joined by "-", and "oData" set to "oAsc" sorts the punches by time in ascending order. The
	 * ids are searched first, with user "1" and "and" joining the filters, and then loaded as
	 * beans.
	 */
	LinkedList<?> timbratureDelGiorno(String giorno) throws Exception {
		Timbratura search = new Timbratura();
		search.setUtente(operaio);
		search.setTimeStampTimbrata(ts(giorno + " 00:00") + "-" + ts(giorno + " 23:59"));
		LinkedHashMap<String, Object> filtri = new LinkedHashMap<String, Object>();
		filtri.put("oData", "oAsc");
		filtri.put("fOggetto", search);
		return gestTimbra.getElencoTimbratureFromListaID(conn, gestTimbra.getElencoIdTimbrature(conn, filtri, "1", "and"), rb);
	}

	// timbrature di un lunedi', ore lavorate arrotondate al quarto d'ora contro le 8 ore del contratto,
	// mail di riepilogo della timbratura
	@Test
	void timbratureOreLavorateEMail() throws Exception {
		// Two entry/exit pairs on Monday 03-06-2024. None of the times falls on a quarter hour, so
		// every punch gets rounded.
		timbra("ENTRATA", "03-06-2024 08:07");
		timbra("USCITA", "03-06-2024 12:02");
		timbra("ENTRATA", "03-06-2024 13:01");
		Timbratura uscita = timbra("USCITA", "03-06-2024 17:10");

		LinkedList<?> giorno = timbratureDelGiorno("03-06-2024");
		assertEquals(4, giorno.size());
		// Rounding trace: entries go up to the quarter hour and exits go down. So 08:07 becomes
		// 08:15 and 12:02 becomes 12:00, giving 3:45. Then 13:01 becomes 13:15 and 17:10 becomes
		// 17:00, giving another 3:45, for 07:30 in total.
		HashMap<String, String> config = gestTimbra.getConfigurazioneTimbratura(conn, new GestioneConfigurazione());
		// 08:15-12:00 e 13:15-17:00
		assertEquals("07:30", gestTimbra.getOreLavorateFromListaTimbrate(giorno, config, false));
		LinkedList<Long> date = new LinkedList<Long>();
		date.add(Long.valueOf(StringUtility.getTimeStampFromData("03-06-2024", "dd-MM-yyyy")));
		date.add(Long.valueOf(StringUtility.getTimeStampFromData("04-06-2024", "dd-MM-yyyy")));
		// The map is keyed by each day's timestamp string, with the schedule's hours as a decimal
		// Double for that weekday.
		LinkedHashMap<String, Object> contratto = gestTimbra.getMappaOreDaContrattoFromListaDate(date, operaio, true);
		assertEquals(8.0, (Double) contratto.get(date.get(0).toString()), 0.0001);
		assertEquals(7.5, (Double) contratto.get(date.get(1).toString()), 0.0001);

		LinkedList<String> destinatari = new LinkedList<String>();
		destinatari.add("capo@localhost");
		// il calcolo arrotonda le timbrature della lista: la mail si fa con quelle rilette
		new TaskMailTimbratura(gestTimbra.getTimbraturaFromId(conn, uscita.getId(), rb), destinatari, timbratureDelGiorno("03-06-2024"), rb).run();
		// run() is called directly, so the mail is sent on this thread. This waits up to 5000 ms
		// for at least one message.
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage ricevuta = greenMail.getReceivedMessagesForDomain("capo@localhost")[0];
		// The subject is the username, the punch type and the punch time in dd-MM-yyyy HH:mm.
		assertEquals("operaio USCITA : 03-06-2024 17:10", ricevuta.getSubject());
		String corpo = GreenMailUtil.getWholeMessage(ricevuta);
		// The body must show all four punch times as they were recorded, not rounded. The body is
		// passed as the failure message so it is shown when a time is missing.
		assertTrue(corpo.contains("08:07") && corpo.contains("12:02") && corpo.contains("13:01") && corpo.contains("17:10"), corpo);
	}

	// timbrature mancanti e arrotondamenti con bonus di entrata/uscita; controlli del form
	@Test
	void timbratureMancantiEArrotondamenti() throws Exception {
		// The two entries in a row leave the 08:00 entry with no exit. Only 09:00 to 12:00 is
		// counted, and "???" marks the gap.
		timbra("ENTRATA", "04-06-2024 08:00");
		timbra("ENTRATA", "04-06-2024 09:00");
		timbra("USCITA", "04-06-2024 12:00");
		HashMap<String, String> config = gestTimbra.getConfigurazioneTimbratura(conn, new GestioneConfigurazione());
		// la prima entrata resta senza uscita: ore contate solo per la coppia completa
		assertEquals("03:00 ???", gestTimbra.getOreLavorateFromListaTimbrate(timbratureDelGiorno("04-06-2024"), config, false));

		// TIMBRA_BONUS_ENTRY is in milliseconds: 5 * 60 * 1000 = 300000, or five minutes. The exit
		// bonus is zero and the rounding step is 10 minutes.
		config.put("TIMBRA_BONUS_ENTRY", Long.toString(5 * 60 * 1000));
		config.put("TIMBRA_BONUS_EXIT", "0");
		config.put("TIMBRA_MINUTO_ROUND", "10");
		// 08:04 - 5 minuti di bonus = 07:59 -> 08:00; uscita 12:09 -> 12:00
		assertEquals("04-06-2024 08:00", gestTimbra.getData_RoundFromData("04-06-2024 08:04", "ENTRATA", null, config));
		// 08:06 minus the 5-minute bonus is 08:01. An entry rounds up to the next 10-minute step,
		// giving 08:10.
		assertEquals("04-06-2024 08:10", gestTimbra.getData_RoundFromData("04-06-2024 08:06", "ENTRATA", null, config));
		// An exit rounds down: 12:09 becomes 12:00 because TIMBRA_BONUS_EXIT is 0.
		assertEquals("04-06-2024 12:00", gestTimbra.getData_RoundFromData("04-06-2024 12:09", "USCITA", null, config));

		// A punch with no user and an empty timestamp. The errors come back keyed by the form
		// field names idUser and timbrata.
		Timbratura vuota = new Timbratura();
		vuota.setTimeStampTimbrata("");
		HashMap<String, String> errori = gestTimbra.getElencoInfoTimbraturaNonValidi(conn, vuota, rb);
		assertEquals("Inserire l'utente", errori.get("idUser"));
		assertEquals("Inserire la data e l'ora della timbratura", errori.get("timbrata"));
	}

	// registrazioni della posizione: mail di riepilogo e unione con le timbrature (ogni registrazione va
	// alla timbratura che la precede, quelle prima della prima timbratura alla prima)
	@Test
	void registrazioniPosizioneETimbrature() throws Exception {
		// Registrations at 07:50 (before the first punch), at 10:00 (between entry and exit) and
		// at 12:30 (after the exit).
		RegistraPosizione prima = registra("INIZIO", "05-06-2024 07:50", "45.0700", "7.6800");
		Timbratura entrata = timbra("ENTRATA", "05-06-2024 08:00");
		RegistraPosizione durante = registra("FINE", "05-06-2024 10:00", "45.0710", "7.6800");
		Timbratura uscita = timbra("USCITA", "05-06-2024 12:00");
		RegistraPosizione dopo = registra("INIZIO", "05-06-2024 12:30", "45.0800", "7.7000");

		RegistraPosizione letta = gestRegPos.getRegistraPosFromId(conn, durante.getId(), rb);
		assertEquals("45.0710", letta.getLatitudine());
		LinkedList<String> destinatari = new LinkedList<String>();
		destinatari.add("geo@localhost");
		new TaskMailRegistraPosizione(letta, destinatari, rb).run();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage ricevuta = greenMail.getReceivedMessagesForDomain("geo@localhost")[0];
		// The subject puts the username between "#" marks, then the type, two spaces, the time,
		// and the latitude and longitude in parentheses.
		assertEquals("# operaio # FINE  : 05-06-2024 10:00 (45.0710,7.6800)", ricevuta.getSubject());
		assertTrue(GreenMailUtil.getBody(ricevuta).contains("Fine"));

		Timbratura search = new Timbratura();
		search.setUtente(operaio);
		// The same day range as timbratureDelGiorno but with no sort key, keeping the raw types
		// the grouping method takes.
		search.setTimeStampTimbrata(ts("05-06-2024 00:00") + "-" + ts("05-06-2024 23:59"));
		LinkedHashMap filtri = new LinkedHashMap();
		filtri.put("fOggetto", search);
		LinkedList idTimbrature = gestTimbra.getElencoIdTimbrature(conn, filtri, "1", "and");
		Utente admin = new GestioneUtente().getUtenteFromId(conn, "1", rb);
		// The result maps each punch id to the registrations assigned to it. The admin user "1" is
		// passed as the one viewing them.
		LinkedHashMap<Integer, LinkedList<RegistraPosizione>> unione = gestRegPos.getUnisciIdTimbrateListaIdRegPos(conn, filtri, idTimbrature, admin, rb);
		assertEquals(2, unione.size(), unione.toString());
		// The 07:50 registration precedes every punch, so it joins the 10:00 one under the entry.
		// The list comparison also checks that they come in time order.
		assertEquals(Arrays.asList(prima.getId(), durante.getId()), ids(unione.get(entrata.getId())));
		assertEquals(Arrays.asList(dopo.getId()), ids(unione.get(uscita.getId())));
	}

	/**
	 * Reduces the registrations to their ids, in list order, so they can be compared with an
	 * expected ordered list.
	 */
	static LinkedList<Integer> ids(LinkedList<RegistraPosizione> lista) {
		LinkedList<Integer> retVal = new LinkedList<Integer>();
		for (RegistraPosizione r : lista)
			retVal.add(r.getId());
		return retVal;
	}

	// distanza di un punto da una sede geografica e punto interno al raggio della sede
	@Test
	void distanzaDaSedeGeo() throws Exception {
		GestioneSedeGeo gestSedeGeo = new GestioneSedeGeo();
		// 0.001 gradi = 111.319 metri
		assertEquals(111.319, gestSedeGeo.getMetriTraCoordinate("45.0700", "7.6800", "45.0710", "7.6800"), 0.001);

		// A site centred on 45.0700, 7.6800 with a 150 m radius. The point 45.0710 is about 111 m
		// away, so it is inside. The point 45.0720 is about 223 m away, so it is outside.
		SedeGeo sede = new SedeGeo();
		sede.setIdObjectRif(9007);
		sede.setNomeObjectRif("Cliente");
		sede.setLatitudine("45.0700");
		sede.setLongitudine("7.6800");
		sede.setIndirizzo("via Roma 1, Torino");
		sede.setRaggio(150);
		assertTrue(gestSedeGeo.insertSedeGeoReturnID(conn, sede) > 0);
		SedeGeo search = new SedeGeo();
		search.setIdObjectRif(9007);
		search.setNomeObjectRif("Cliente");
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", search);
		// The sites are found by their reference object (id 9007, name "Cliente"), with ids first
		// and then beans. The third argument is passed as null.
		LinkedList sedi = gestSedeGeo.getElencoSediGeoFromListaID(conn, gestSedeGeo.getElencoIDSedeGeo(conn, filtri, null), rb);
		assertEquals(1, sedi.size());
		assertTrue(gestSedeGeo.isInterno(sedi, 45.0710, 7.6800));
		assertFalse(gestSedeGeo.isInterno(sedi, 45.0720, 7.6800));

		// Clearing the latitude of the same bean is enough to make validation report the
		// "latitudine" field.
		sede.setLatitudine("");
		assertTrue(gestSedeGeo.getElencoInfoSedeGeoNonValidi(sede, rb).containsKey("latitudine"));
	}
}
