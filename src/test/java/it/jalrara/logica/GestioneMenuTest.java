package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Menu;
import it.jalrara.bean.Utente;
import it.jalrara.utility.Utility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

/**
 * Menu. I menu abilitati a sistema arrivano dalla chiave MENU_ENABLE che scrive solo il controllo
 * della licenza: qui manca, quindi si prova anche il menu con la mappa dei menu abilitati dell'utente.
 */
class GestioneMenuTest extends DbTest {

	private final GestioneMenu gestMenu = new GestioneMenu();
	private final GestioneUtente gestUtente = new GestioneUtente();

	@Test
	void menuUtente() throws Exception {
		// Every link is built on the "/jalrara" prefix, as the profile link shows.
		LinkedHashMap<String, Menu> mappaMenu = gestMenu.getMappaMenu("/jalrara", rb);
		Menu profilo = mappaMenu.get(GestioneMenu.COD_PROFILO);
		assertEquals("Profilo", profilo.getTitolo());
		assertEquals("aggiornaFrames('/jalrara/user/modificaProfilo.jsp');", profilo.getLink());
		assertEquals(GestioneMenu.COD_UTILITY, mappaMenu.get(GestioneMenu.COD_VIEW_CALENDARIO).getCodicePadre());
		// The recursive children of the utility menu include the calendar, which is one of them.
		assertTrue(gestMenu.getElencoRicorsivoFigliFromCodiceMenu(mappaMenu, GestioneMenu.COD_UTILITY, rb)
				.contains(mappaMenu.get(GestioneMenu.COD_VIEW_CALENDARIO)));

		// menu abilitati all'utente, come li salva la pagina dei menu utente
		HashMap<String, Boolean> menuUtente = new HashMap<>();
		menuUtente.put(GestioneMenu.COD_PROFILO, true);
		menuUtente.put(GestioneMenu.COD_UTILITY, true);
		menuUtente.put(GestioneMenu.COD_VIEW_CALENDARIO, true);
		// An entry saved as false must count as disabled, like a missing one.
		menuUtente.put(GestioneMenu.COD_ANAGRAFICHE, false);
		menuUtente.put(GestioneMenu.COD_LOGOUT, true);
		Utente ute = new Utente();
		ute.setIdUser("m1");
		ute.setIdPadre("1");
		ute.setUsername("menuser");
		ute.setPassword("pwdmenu");
		ute.setRuolo("User");
		ute.setStato(gestUtente.getStatoUserFromId(1, rb));
		ute.setEnableMenu(menuUtente);
		ute.setOwner("1");
		assertTrue(gestUtente.insertUser(conn, ute));
		Utente letto = gestUtente.getUtenteFromId(conn, "m1", rb);
		// The map survives saving and reading back unchanged, false entries included.
		assertEquals(menuUtente, letto.getEnableMenu());

		// menu di sistema dalla configurazione (MENU_ENABLE, licenza): assente -> nessun menu
		HashMap<String, Boolean> menuSistema = Utility.getMappaFromXml(
				new GestioneConfigurazione().getConfigFromChiave(conn, "*", "MENU_ENABLE"), false);
		// With no MENU_ENABLE key the parsed map is null.
		assertNull(menuSistema);
		// A null system map yields an empty menu.
		assertEquals("", gestMenu.getHtmlMenu(letto, "/jalrara", menuSistema, mappaMenu, rb));

		// con la mappa dell'utente: i suoi menu abilitati, non gli altri
		String html = gestMenu.getHtmlMenu(letto, "/jalrara", letto.getEnableMenu(), mappaMenu, rb);
		assertTrue(html.contains("modificaProfilo.jsp"));
		assertTrue(html.contains("menuUtility.jsp"));
		assertTrue(html.contains(mappaMenu.get(GestioneMenu.COD_LOGOUT).getLink()));
		assertFalse(html.contains(mappaMenu.get(GestioneMenu.COD_ANAGRAFICHE).getLink()));
		// Gestione user has no key in the user's map at all, so it is not drawn either.
		assertFalse(html.contains(mappaMenu.get(GestioneMenu.COD_GESTIONE_USER).getLink()));
	}

	@Test
	void alberoMenuUtente() throws Exception {
		LinkedHashMap<String, Menu> mappaMenu = gestMenu.getMappaMenu("/jalrara", rb);
		// chi modifica (utenteLog) vede i suoi menu; quelli dell'utente modificato sono marcati
		Utente utenteLog = new Utente();
		HashMap<String, Boolean> menuLog = new HashMap<>();
		menuLog.put(GestioneMenu.COD_UTILITY, true);
		menuLog.put(GestioneMenu.COD_VIEW_CALENDARIO, true);
		menuLog.put(GestioneMenu.COD_VIEW_ATTIVITA, true);
		menuLog.put(GestioneMenu.COD_PROFILO, true);
		utenteLog.setEnableMenu(menuLog);
		Utente utente = new Utente();
		HashMap<String, Boolean> menuUte = new HashMap<>();
		menuUte.put(GestioneMenu.COD_VIEW_CALENDARIO, true);
		utente.setEnableMenu(menuUte);

		// The editing user's map acts as the system map. The edited user's enabled entries are
		// marked jstree-clicked.
		String html = gestMenu.getHtmlMenuUtente(mappaMenu, menuLog, utenteLog, utente, rb);
		assertTrue(html.startsWith("<ul><li id='menu_profilo'><a href='#' >"));
		assertTrue(html.contains("<li id='menu_utility'><a href='#' ><span class='text'>Utilità</span></a><ul>"));
		// The exact text has two spaces before class. Any change to the attribute spacing breaks
		// this match.
		assertTrue(html.contains("<li id='menu_viewCalendario'><a href='#'  class='jstree-clicked'><span class='text'>Calendario</span>"));
		assertTrue(html.contains("<li id='menu_viewAttivita'><a href='#' >"));
		// Scheduler is missing from the editing user's map, so it is left out of the tree.
		assertFalse(html.contains("menu_viewScheduler"));
		assertFalse(html.contains("menu_anagrafiche"));

		// menu di sistema assenti (licenza): nessun menu disponibile
		assertEquals("Nessun menu disponibile", gestMenu.getHtmlMenuUtente(mappaMenu, null, utenteLog, utente, rb));
		assertEquals(java.util.Arrays.asList(GestioneMenu.COD_UTILITY),
				gestMenu.getElencoCodicePadriRicorsivo(mappaMenu, GestioneMenu.COD_VIEW_CALENDARIO));
	}
}
