/*
 * Tests GestioneEventi on the shared test database. It covers events with reminders and repetition
 * rules, the notifications created for each occurrence, the HTML summary of an occurrence, the
 * read state, and visibility of notifications through sharing. It also covers date expansion of
 * repetitions, form validation, and updates that replace reminders and refuse a stale copy. The
 * static helpers convert between readable "dd-MM-yyyy HH:mm" strings and the timestamp strings the
 * beans store, so expected values can be written as plain dates. conn and rb come from DbTest and
 * are passed to every call that takes them.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Condivisione;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Notifica;
import it.jalrara.bean.Promemoria;
import it.jalrara.bean.Ripetizione;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class GestioneEventiTest extends DbTest {

	final GestioneEventi gestEventi = new GestioneEventi();

	/**
	 * Readable date to timestamp string, the inverse of date().
	 */
	static String ts(String data) {
		return StringUtility.getTimeStampFromData(data, "dd-MM-yyyy HH:mm");
	}

	/**
	 * Converts each timestamp back to readable form so results compare with Arrays.asList of plain
	 * dates. Each element is cast to String, so a list of other objects throws ClassCastException.
	 */
	static LinkedList<String> date(LinkedList listaTS) {
		LinkedList<String> retVal = new LinkedList<String>();
		for (Object t : listaTS)
			retVal.add(StringUtility.getDataFromTimeStamp((String) t, "dd-MM-yyyy HH:mm"));
		return retVal;
	}

	/**
	 * Builds a repetition owned by "1". As the tests use it, valoreTermina is an occurrence count
	 * for END_OCCORRENZE_RIP, a timestamp for END_DATA_RIP and empty for END_MAI_RIP.
	 */
	static Ripetizione ripetizione(String tipo, int valore, String inizio, String selezione, String tipoTermina, String valoreTermina) {
		Ripetizione rip = new Ripetizione();
		rip.setTipoRipetizione(tipo);
		rip.setValoreRipetizione(valore);
		rip.setDataInizio(ts(inizio));
		rip.setSelezionePerRipetizione(selezione);
		rip.setTipoTermina(tipoTermina);
		rip.setValoreTermina(valoreTermina);
		rip.setOwner("1");
		return rip;
	}

	/**
	 * A minimal timed event with no linked object or contact (ids -1, empty names). Its reminder
	 * list is empty and mutable, so tests can append to it.
	 */
	Evento nuovoEvento(String titolo, String inizio, String fine) {
		Evento ev = new Evento();
		ev.setIdObjectRif(-1);
		ev.setNomeObjectRif("");
		ev.setTitolo(titolo);
		ev.setAllDay("NO");
		ev.setDataInizio(ts(inizio));
		ev.setDataFine(ts(fine));
		ev.setTipoContatto("");
		ev.setIdContatto(-1);
		ev.setDescrizione("Controllo impianto");
		ev.setOwner("1");
		ev.setListaPromemoria(new LinkedList());
		return ev;
	}

	// evento ripetuto 3 giorni con promemoria 30 minuti prima: una notifica per occorrenza,
	// il testo della notifica e la notifica letta
	@Test
	void eventoRipetutoConPromemoria() throws Exception {
		Evento ev = nuovoEvento("Riunione", "10-06-2024 10:00", "10-06-2024 11:00");
		Promemoria prom = new Promemoria();
		prom.setTipo("NOTIFY_PROM");
		prom.setParametro("");
		prom.setIdUnitaMisuraAnticipo(2);
		prom.setValoreAnticipo(30);
		prom.setOwner("1");
		ev.getListaPromemoria().add(prom);
		// Daily with step 1, ending after 3 occurrences: starts on 10, 11 and 12 June, each giving
		// a notification 30 minutes earlier at 09:30.
		ev.setRipetizione(ripetizione("GIORNO_RIP", 1, "10-06-2024 10:00", "", "END_OCCORRENZE_RIP", "3"));
		// Stores event, reminders and repetition together, and returns the generated id, which is
		// positive on success.
		int idEvento = gestEventi.insertEventoReturnID(conn, ev, rb);
		assertTrue(idEvento > 0);

		Evento letto = gestEventi.getEventoFromId(conn, idEvento, rb);
		assertEquals("Riunione", letto.getTitolo());
		assertEquals(1, letto.getListaPromemoria().size());
		assertEquals("3", letto.getRipetizione().getValoreTermina());

		// Notifications point to their reminder through idObjectRif, so the reminder id is what
		// picks this event's notifications out of all of user "1"'s notifications.
		int idProm = ((Promemoria) letto.getListaPromemoria().getFirst()).getId();
		Notifica search = new Notifica();
		search.setIdUser("1");
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", search);
		filtri.put("fTipoPromemoria", "NOTIFY_PROM");
		// Two steps: getElencoIDNotifiche filters on the example Notifica under "fOggetto" and on
		// the reminder type, for user "1", sorted by "NOTY.data". getElencoNotificheFromListaID
		// then loads the beans for those ids.
		LinkedList notifiche = gestEventi.getElencoNotificheFromListaID(conn,
				gestEventi.getElencoIDNotifiche(conn, filtri, "1", null, "NOTY.data"), rb);
		LinkedList<String> quando = new LinkedList<String>();
		for (Object o : notifiche) {
			Notifica n = (Notifica) o;
			if (n.getIdObjectRif() == idProm) {
				quando.add(n.getData());
				// Each new notification starts with state id 10. After setNotificaLetta it becomes
				// 12.
				assertEquals(10, n.getStato().getId());
			}
		}
		assertEquals(Arrays.asList("10-06-2024 09:30", "11-06-2024 09:30", "12-06-2024 09:30"), date(quando));

		Notifica seconda = null;
		for (Object o : notifiche)
			if (((Notifica) o).getIdObjectRif() == idProm && ((Notifica) o).getData().equals(ts("11-06-2024 09:30")))
				seconda = (Notifica) o;
		// The HTML must contain 11-06-2024 10:00, the start of the second occurrence, so the
		// notification id chooses which occurrence is shown. The summary counts reminders by kind
		// and describes the repetition.
		String html = gestEventi.getHtmlEvento(conn, letto, seconda.getId(), rb);
		assertTrue(html.contains("Riunione"), html);
		assertTrue(html.contains("11-06-2024 10:00"), html);
		assertTrue(html.contains("Promemoria: 0 SMS, 0 e-mail, 1 notifiche"), html);
		assertTrue(html.contains("Ogni 1 giorni  , 3 volte"), html);

		assertTrue(gestEventi.setNotificaLetta(conn, seconda.getId()));
		assertEquals(12, gestEventi.getNotificaFromId(conn, seconda.getId(), rb).getStato().getId());

		// un utente che non vede gli eventi dell'admin vede le notifiche dell'evento solo se l'evento e' condiviso
		GestioneUtente gestUtente = new GestioneUtente();
		Utente ute = new Utente();
		ute.setIdUser("u300");
		ute.setIdPadre("1");
		ute.setUsername("ospite");
		ute.setPassword("ospite");
		ute.setStato(gestUtente.getStatoUserFromId(1, rb));
		ute.setOwner("1");
		// u300 is a child of "1" and is inserted only to test what a user other than the admin can
		// see.
		assertTrue(gestUtente.insertUser(conn, ute));
		// An empty example Notifica drops the filter on user "1", so only visibility rules decide
		// what u300 gets.
		filtri.put("fOggetto", new Notifica());
		LinkedList notificheEvento = new LinkedList();
		for (Object o : notifiche)
			if (((Notifica) o).getIdObjectRif() == idProm)
				notificheEvento.add(((Notifica) o).getId());
		assertFalse(gestEventi.getElencoIDNotifiche(conn, filtri, "u300", null, null).contains(notificheEvento.getFirst()));
		Condivisione condivisione = new Condivisione();
		condivisione.setIdObj(Integer.toString(idEvento));
		condivisione.setTipo("Evento");
		condivisione.setAzioneCondivisa("read");
		// After the event is shared for "read", the same query must return every notification id
		// of the event.
		assertTrue(new GestionePermessi().updateInsertCondivisione(conn, condivisione));
		HashMap mappaCondivisione = new HashMap();
		assertTrue(gestEventi.getElencoIDNotifiche(conn, filtri, "u300", mappaCondivisione, null).containsAll(notificheEvento));
		// The map is filled with event id to shared action. The key is idEvento autoboxed to
		// Integer, so a lookup with a String id would miss.
		assertEquals("read", mappaCondivisione.get(idEvento));
	}

	// date delle ripetizioni: giorni della settimana scelti, mesi fino a una data, ogni anno in un intervallo,
	// e gli eventi ripetuti nell'intervallo con la durata dell'originale
	@Test
	void dateDelleRipetizioni() throws Exception {
		// dal lunedi' 03-06-2024, lunedi' (0) e mercoledi' (2) fino al 12-06
		Ripetizione settimana = ripetizione("WEEK_RIP", 1, "03-06-2024 08:00", "0,2", "END_DATA_RIP", ts("12-06-2024 00:00"));
		// The start date itself is not returned, so the list begins with Wednesday the 5th, then
		// the 10th and 12th. The 12th at 08:00 is kept although the end timestamp is 00:00 that
		// day, so the end is compared by day.
		assertEquals(Arrays.asList("05-06-2024 08:00", "10-06-2024 08:00", "12-06-2024 08:00"),
				date(gestEventi.getDateRipetizioneInRangeDate(settimana, null, null)));

		Ripetizione mesi = ripetizione("MESE_RIP", 2, "15-01-2024 09:00", "", "END_DATA_RIP", ts("20-07-2024 00:00"));
		// Every 2 months from 15 January until 20 July gives 15 March, 15 May and 15 July; 15
		// September would fall past the end.
		assertEquals(Arrays.asList("15-03-2024 09:00", "15-05-2024 09:00", "15-07-2024 09:00"),
				date(gestEventi.getDateRipetizioneInRangeDate(mesi, null, null)));

		Ripetizione anni = ripetizione("ANNO_RIP", 1, "01-02-2020 12:00", "", "END_MAI_RIP", "");
		// A rule that never ends gives nothing without a range. With 2023–2024 as bounds, only the
		// two anniversaries inside are returned.
		assertTrue(gestEventi.getDateRipetizioneInRangeDate(anni, null, null).isEmpty());
		assertEquals(Arrays.asList("01-02-2023 12:00", "01-02-2024 12:00"),
				date(gestEventi.getDateRipetizioneInRangeDate(anni, ts("01-01-2023 00:00"), ts("31-12-2024 23:59"))));

		Evento ev = nuovoEvento("Compleanno", "01-02-2020 12:00", "01-02-2020 14:30");
		ev.setRipetizione(anni);
		gestEventi.insertEventoReturnID(conn, ev, rb);
		// The 2024 expansion for owner "1" must contain exactly one copy of the birthday event,
		// keeping the original 2h30 length: 12:00 to 14:30.
		LinkedList ripetuti = gestEventi.getElencoEventiFromRipetizioneInRangeDate(conn, ts("01-01-2024 00:00"), ts("31-12-2024 23:59"), "1", rb);
		LinkedList<String> compleanni = new LinkedList<String>();
		for (Object o : ripetuti)
			if ("Compleanno".equals(((Evento) o).getTitolo()))
				compleanni.add(StringUtility.getDataFromTimeStamp(((Evento) o).getDataInizio(), "dd-MM-yyyy HH:mm") + "/"
						+ StringUtility.getDataFromTimeStamp(((Evento) o).getDataFine(), "HH:mm"));
		assertEquals(Arrays.asList("01-02-2024 12:00/14:30"), compleanni);
	}

	// la domenica (indice 6, lunedi' = 0) tra i giorni scelti di una ripetizione settimanale
	@Test
	void ripetizioneSettimanaleConDomenica() throws Exception {
		// The start on Monday 3 June counts toward the 4 occurrences but is not returned, so three
		// dates follow: Sunday 9, Monday 10 and Sunday 16.
		Ripetizione domenica = ripetizione("WEEK_RIP", 1, "03-06-2024 08:00", "0,6", "END_OCCORRENZE_RIP", "4");
		assertEquals(Arrays.asList("09-06-2024 08:00", "10-06-2024 08:00", "16-06-2024 08:00"),
				date(gestEventi.getDateRipetizioneInRangeDate(domenica, null, null)));
		// The summary names the chosen days through rb, so index 6 appears as "domenica".
		assertEquals("Ogni 1 settimane lunedì,domenica , 4 volte", gestEventi.getMsgRiepilogoRpetizione(domenica, rb));
	}

	// controlli del form: fine prima dell'inizio, mail del promemoria, occorrenze non numeriche;
	// la modifica sostituisce promemoria e notifiche
	@Test
	void controlliEModificaEvento() throws Exception {
		Evento ev = nuovoEvento("Visita", "20-06-2024 15:00", "20-06-2024 14:00");
		Promemoria mail = new Promemoria();
		mail.setTipo("MAIL_PROM");
		mail.setParametro("non-una-mail");
		mail.setOwner("1");
		ev.getListaPromemoria().add(mail);
		ev.setRipetizione(ripetizione("GIORNO_RIP", 1, "20-06-2024 15:00", "", "END_OCCORRENZE_RIP", "tre"));
		// Errors come back keyed by form field: dataFine, valoreTermina and parametro.
		HashMap errori = gestEventi.getElencoInfoEventoNonValidi(conn, ev, rb);
		assertEquals("La data di fine è precedente alla data di inizio", errori.get("dataFine"));
		assertEquals("Numero di ripetizioni non valido", errori.get("valoreTermina"));
		// dietro il controllo di licenza l'invio di mail non e' abilitato: il messaggio sostituisce quello della mail errata
		assertEquals("Utente non abilitato all'invio di e-mail", errori.get("parametro"));

		Evento valido = nuovoEvento("Visita", "20-06-2024 15:00", "20-06-2024 16:00");
		// An event with correct dates and no reminders or repetition produces an empty map.
		assertTrue(gestEventi.getElencoInfoEventoNonValidi(conn, valido, rb).isEmpty());

		Promemoria unGiorno = new Promemoria();
		unGiorno.setTipo("NOTIFY_PROM");
		unGiorno.setParametro("");
		// Unit 4 with value 1 is expected to yield a notification at 20-06-2024 15:00 once the
		// event moves to 21-06-2024 15:00, one day earlier.
		unGiorno.setIdUnitaMisuraAnticipo(4);
		unGiorno.setValoreAnticipo(1);
		unGiorno.setOwner("1");
		valido.getListaPromemoria().add(unGiorno);
		int idEvento = gestEventi.insertEventoReturnID(conn, valido, rb);

		Evento modifica = gestEventi.getEventoFromId(conn, idEvento, rb);
		modifica.setTitolo("Visita spostata");
		modifica.setDataInizio(ts("21-06-2024 15:00"));
		modifica.setDataFine(ts("21-06-2024 16:00"));
		modifica.setOwnerModifica("1");
		// The update must drop the notification computed for the old start and create the new one
		// from the changed start.
		assertTrue(gestEventi.updateEvento(conn, modifica, rb));
		Evento letto = gestEventi.getEventoFromId(conn, idEvento, rb);
		assertEquals("Visita spostata", letto.getTitolo());
		int idProm = ((Promemoria) letto.getListaPromemoria().getFirst()).getId();
		Notifica search = new Notifica();
		search.setIdUser("1");
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", search);
		LinkedList<String> quando = new LinkedList<String>();
		for (Object o : gestEventi.getElencoNotificheFromListaID(conn, gestEventi.getElencoIDNotifiche(conn, filtri, "1", null, null), rb))
			if (((Notifica) o).getIdObjectRif() == idProm)
				quando.add(((Notifica) o).getData());
		// A single date in the list shows that the old notification is gone rather than kept
		// beside the new one.
		assertEquals(Arrays.asList("20-06-2024 15:00"), date(quando));
		// la modifica con il timestamp vecchio non passa
		assertFalse(gestEventi.updateEvento(conn, modifica, rb));
	}
}
