/*
 * Tests users, permissions and object sharing through GestioneUtente and GestionePermessi against
 * the DbTest database. The tests cover login with password change, the contract hours of a stored
 * schedule, and the user hierarchy and what each user can see. They also check when deleting a
 * user disables it instead of removing it, and the optimistic update check. Permissions are tested
 * on the action tree, on saving and replacing a user's actions, on the HTML tree for the page, and
 * on inserting, updating and removing a share.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Azione;
import it.jalrara.bean.Condivisione;
import it.jalrara.bean.OrarioLavorativo;
import it.jalrara.bean.Timbratura;
import it.jalrara.bean.Utente;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/**
 * Utenti e permessi (GestioneUtente, GestionePermessi).
 */
class GestioneUtenteTest extends DbTest {

	private final GestioneUtente gestUtente = new GestioneUtente();
	private final GestionePermessi gestPerm = new GestionePermessi();

	/** utente come lo riempie il form di creazione, figlio di idPadre */
	private Utente nuovoUtente(String idUser, String username, String password, String idPadre, String owner) {
		Utente ute = new Utente();
		ute.setIdUser(idUser);
		ute.setIdPadre(idPadre);
		ute.setUsername(username);
		ute.setPassword(password);
		ute.setNome("Mario");
		ute.setCognome("Rossi");
		ute.setMail(username + "@localhost");
		ute.setRuolo("User");
		ute.setStato(gestUtente.getStatoUserFromId(1, rb));
		ute.setLingua("it");
		ute.setOwner(owner);
		ute.setOwnerModifica(owner);
		return ute;
	}

	@Test
	void inserimentoLoginModificaPassword() throws Exception {
		// The default admin account must exist and log in with id "1" and the SaveUser action. A
		// wrong password gives null.
		Utente admin = gestUtente.getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		assertNotNull(admin);
		assertEquals("1", admin.getIdUser());
		assertTrue(admin.getCodAzioniPermesse().contains("SaveUser"));
		assertNull(gestUtente.getUtenteFromUserPasswd(conn, "admin", "sbagliata", rb));

		// orario lavorativo dell'utente: 8 ore dal lunedi' al venerdi' a partire dal 1/1/2024
		GestioneSettaggi gestSet = new GestioneSettaggi();
		OrarioLavorativo orario = new OrarioLavorativo();
		orario.setCodice("FULL8");
		orario.setNome("Tempo pieno");
		orario.setOreLunedi("8:00"); orario.setOreMartedi("8:00"); orario.setOreMercoledi("8:00");
		orario.setOreGiovedi("8:00"); orario.setOreVenerdi("7:30"); orario.setOreSabato(""); orario.setOreDomenica("");
		HashMap<String, String> lingue = new HashMap<>();
		lingue.put("it", "Tempo pieno"); lingue.put("en", "Full time");
		// The same language map serves as both the name and the description translations.
		orario.setId(gestSet.insertOrarioLavorativoReturnID(conn, orario, lingue, lingue, false));
		String inizio = "1704067200000"; // 01-01-2024 00:00 UTC
		LinkedHashMap<String, OrarioLavorativo> mappaOrari = new LinkedHashMap<>();
		mappaOrari.put(inizio, orario);

		Utente ute = nuovoUtente("u100", "mrossi", "segreta1", admin.getIdUser(), admin.getIdUser());
		ute.setMappaOrarioLavorativo(mappaOrari);
		assertTrue(gestUtente.insertUser(conn, ute));
		// A null second argument excludes no user, so any user with that username counts as
		// present.
		assertTrue(gestUtente.isUtenteGiaPresente(conn, "mrossi", null));

		Utente letto = gestUtente.getUtenteFromUserPasswd(conn, "mrossi", "segreta1", rb);
		assertNotNull(letto);
		assertEquals("u100", letto.getIdUser());
		assertEquals("1", letto.getIdPadre());
		assertEquals(1, letto.getStato().getId());
		// The password read back is not the plain text that was given, yet the login with the
		// plain text still succeeds.
		assertNotEquals("segreta1", letto.getPassword());
		assertTrue(gestUtente.getElencoIdFigliFromIdUser(conn, "1").contains("u100"));
		// The users visible to the admin include the admin itself as well as its child.
		assertTrue(gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, "1").containsAll(Arrays.asList("1", "u100")));

		// ore di contratto: venerdi' 5/1/2024 = 7,5 ore, prima dell'inizio nessun orario
		assertEquals(inizio, letto.getMappaOrarioLavorativo().keySet().iterator().next());
		// 1704448800000 - 1704067200000 = 381600000 ms, which is 4 days 10 hours after the start:
		// a Friday, so 7:30 becomes 7.5. 1703000000000 is before the map's only key, so no
		// schedule applies and the result is 0.0.
		assertEquals(7.5, (Double) gestUtente.getOreContratto(letto, "1704448800000", true), 0.001);
		assertEquals(0.0, (Double) gestUtente.getOreContratto(letto, "1703000000000", true), 0.001);

		// modifica dei dati: il timeStamp letto e' quello del record
		letto.setMail("mario.rossi@localhost");
		letto.setOwnerModifica("1");
		// The update keeps the single schedule entry. Saving personal data must not drop or
		// duplicate it.
		assertTrue(gestUtente.updateUser(conn, letto));
		Utente modificato = gestUtente.getUtenteFromId(conn, "u100", rb);
		assertEquals("mario.rossi@localhost", modificato.getMail());
		assertEquals(1, modificato.getMappaOrarioLavorativo().size());

		// cambio password
		modificato.setPassword("nuova2");
		// After the change only the new password logs in.
		assertTrue(gestUtente.updatePasswordUser(conn, modificato));
		assertNull(gestUtente.getUtenteFromUserPasswd(conn, "mrossi", "segreta1", rb));
		assertNotNull(gestUtente.getUtenteFromUserPasswd(conn, "mrossi", "nuova2", rb));
	}

	@Test
	void regoleUtente() throws Exception {
		// utente usato: ha creato un altro utente (owner in web_user) -> non si cancella, si disabilita
		assertTrue(gestUtente.insertUser(conn, nuovoUtente("u200", "capo", "pwdcapo", "1", "1")));
		assertTrue(gestUtente.insertUser(conn, nuovoUtente("u201", "sotto", "pwdsotto", "u200", "u200")));
		assertTrue(gestUtente.isUserUsato(conn, "u200"));
		// The call returns true even though u200 is kept. Its state becomes 2 and it appears among
		// the disabled users.
		assertTrue(gestUtente.checkDeleteUesr(conn, "u200"));
		Utente capo = gestUtente.getUtenteFromId(conn, "u200", rb);
		assertNotNull(capo);
		assertEquals(2, capo.getStato().getId());
		assertTrue(gestUtente.getElencoIdUserDisabilitati(conn).contains("u200"));
		// gerarchia: il figlio del figlio sta sotto l'admin; u200 (senza eredita') vede solo il suo ramo
		assertTrue(gestUtente.getElencoRicorsivoIdFigliFromIdUser(conn, "1").containsAll(Arrays.asList("u200", "u201")));
		// Compared as sets, so order does not matter. u200 sees only itself and its child, not the
		// admin.
		assertEquals(new LinkedHashSet<>(Arrays.asList("u200", "u201")), new LinkedHashSet<>(gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, "u200")));

		// utente non usato: cancellato insieme ai suoi permessi
		LinkedHashSet<String> codici = new LinkedHashSet<>(Arrays.asList("SaveUser"));
		// Gives u201 one permission first, so the delete below can be checked to remove its
		// permissions too.
		assertTrue(gestPerm.salvaListaAzioniAbilitate(conn, codici, "u201", "1"));
		assertFalse(gestUtente.isUserUsato(conn, "u201"));
		assertTrue(gestUtente.checkDeleteUesr(conn, "u201"));
		assertNull(gestUtente.getUtenteFromId(conn, "u201", rb));
		// No permission codes remain for the removed user.
		assertTrue(gestPerm.getElencoCodiciPermessiUser(conn, "u201", 1).isEmpty());

		// utente che ha solo timbrato: usato anche lui
		assertTrue(gestUtente.insertUser(conn, nuovoUtente("u202", "operaio", "pwdop", "1", "1")));
		Timbratura timbra = new Timbratura();
		timbra.setUtente(gestUtente.getUtenteFromId(conn, "u202", rb));
		timbra.setTipo("ENTRATA");
		timbra.setTimeStampTimbrata(Long.toString(System.currentTimeMillis()));
		timbra.setOwner("u202");
		// A single punch by u202 is enough for isUserUsato to report it as used.
		assertTrue(new GestioneTimbrature().insertTimbraturaReturnID(conn, timbra) > 0);
		assertTrue(gestUtente.isUserUsato(conn, "u202"));

		// modifica con timeStamp non aggiornato: rifiutata
		capo.setTimeStampModifica("123");
		// capo was read after it was disabled, so its timestamp was current. Setting "123" makes
		// it stale and the update is refused.
		capo.setMail("altro@localhost");
		assertFalse(gestUtente.updateUser(conn, capo));

		// username gia' usato da un altro utente
		assertTrue(gestUtente.isUtenteGiaPresente(conn, "admin", capo));
		// The user being edited is excluded, so capo's own username does not count as taken.
		assertFalse(gestUtente.isUtenteGiaPresente(conn, "capo", capo));
	}

	@Test
	void azioniPermessiCondivisione() throws Exception {
		// albero delle azioni
		LinkedList radici = gestPerm.getElencoAzioniFromCodPadre(conn, "-", rb);
		assertFalse(radici.isEmpty());
		LinkedList<String> codiciFigli = new LinkedList<>();
		for (Object o : gestPerm.getElencoRicorsivoFigliFromCodiceAzione(conn, "SaveAll", rb)) {
			codiciFigli.add(((Azione) o).getCodice());
		}
		assertTrue(codiciFigli.containsAll(Arrays.asList("SaveUser", "SavePermessiUser")));
		LinkedList<String> finoARoot = new LinkedList<>();
		for (Object o : gestPerm.getListaAzioniFinoARoot(conn, "SavePermessiUser", rb)) {
			finoARoot.add(((Azione) o).getCodice());
		}
		// The chain starts with the action itself and goes up parent by parent to the root.
		assertEquals(Arrays.asList("SavePermessiUser", "SaveUser", "SaveAll"), finoARoot);
		assertEquals("SaveAll", gestPerm.getAzioneFromCodice(conn, "SaveUser", rb).getCodicePadre());

		// permessi: il responsabile ha le azioni scelte con tutti i loro padri (getListaAzioniFinoARoot)
		assertTrue(gestUtente.insertUser(conn, nuovoUtente("u301", "verdi", "pwd301", "1", "1")));
		LinkedHashSet<String> azioniResp = new LinkedHashSet<>();
		for (String codice : Arrays.asList("SavePermessiUser", "CancUser")) {
			// Adds each chosen action with all of its ancestors. The LinkedHashSet drops the
			// repeats.
			for (Object o : gestPerm.getListaAzioniFinoARoot(conn, codice, rb)) {
				azioniResp.add(((Azione) o).getCodice());
			}
		}
		assertTrue(gestPerm.salvaListaAzioniAbilitate(conn, azioniResp, "u301", "1"));
		// The comparison is set equality, so only the stored codes matter, not their order.
		assertEquals(azioniResp, gestPerm.getElencoCodiciPermessiUser(conn, "u301", 1));

		assertTrue(gestUtente.insertUser(conn, nuovoUtente("u300", "bianchi", "pwd300", "u301", "1")));
		LinkedHashSet<String> abilitate = new LinkedHashSet<>(Arrays.asList("SaveAll", "SaveUser"));
		// u301 is u300's parent and grants u300 only actions that u301 itself has.
		assertTrue(gestPerm.salvaListaAzioniAbilitate(conn, abilitate, "u300", "u301"));
		assertEquals(abilitate, gestUtente.getUtenteFromId(conn, "u300", rb).getCodAzioniPermesse());

		// albero per la pagina: solo le azioni del responsabile, marcate quelle dell'utente
		String html = gestPerm.getHtmlAzioni(conn, gestUtente.getUtenteFromId(conn, "u301", rb), gestUtente.getUtenteFromId(conn, "u300", rb), rb);
		// SaveUser is marked jstree-clicked because u300 has it. SavePermessiUser is nested under
		// it unmarked, and CancUser is shown unmarked. SaveSetting does not appear because u301
		// does not have it.
		assertTrue(html.contains("<li id='azione_SaveUser'><a href='#'  class='jstree-clicked'><span class='text'>Salva Utente</span></a><ul>"
				+ "<li id='azione_SavePermessiUser'><a href='#' >"));
		assertTrue(html.contains("<li id='azione_CancUser'><a href='#' >"));
		assertFalse(html.contains("azione_SaveSetting"));
		// nuovo salvataggio: sostituisce i permessi precedenti
		assertTrue(gestPerm.salvaListaAzioniAbilitate(conn, new LinkedHashSet<>(Arrays.asList("CancUser")), "u300", "1"));
		assertEquals(new LinkedHashSet<>(Arrays.asList("CancUser")), gestPerm.getElencoCodiciPermessiUser(conn, "u300", 1));

		// condivisione di un oggetto
		Condivisione cond = new Condivisione();
		cond.setIdObj("55");
		cond.setTipo("Cliente");
		cond.setAzioneCondivisa("read");
		// The first call inserts the share for object 55 of type "Cliente", and the second updates
		// the same record to "write".
		assertTrue(gestPerm.updateInsertCondivisione(conn, cond));
		cond.setAzioneCondivisa("write");
		assertTrue(gestPerm.updateInsertCondivisione(conn, cond));
		assertEquals("write", gestPerm.getCondivisioneFromIdObj(conn, "55", "Cliente").getAzioneCondivisa());
		// The map is keyed by object id. 55 gets its action, even though 56 is also asked for.
		assertEquals("write", gestPerm.getMappaCondivisione(conn, new LinkedList<>(Arrays.asList("55", "56")), "Cliente").get("55"));
		cond.setAzioneCondivisa("");
		// An empty action removes the share, so the lookup then gives null.
		assertTrue(gestPerm.updateInsertCondivisione(conn, cond));
		assertNull(gestPerm.getCondivisioneFromIdObj(conn, "55", "Cliente"));
	}
}
