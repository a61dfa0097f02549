/*
 * Tests the settings tables. A VAT rate goes through insert, translated names, code change,
 * preference, a block on deletion while a configuration key uses it, and deletion. A working-hours
 * record is blocked from deletion while a user's schedule uses it. System units of measure cannot
 * be deleted, TIMBRA is a reserved geo causal, and disabled causals are left out of the enabled
 * list. Names and descriptions are saved per language through the maps built by lingue.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.CausaleGeo;
import it.jalrara.bean.OrarioLavorativo;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.DbUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Settaggi. Il ciclo completo su un'aliquota IVA (usata da una chiave di configurazione) e su un orario
 * lavorativo (usato dall'orario di un utente); le unita' di misura di sistema e la causale TIMBRA riservata.
 */
class GestioneSettaggiTest extends DbTest {

	private final GestioneSettaggi gestSet = new GestioneSettaggi();
	private final GestioneConfigurazione gestConf = new GestioneConfigurazione();

	/**
	 * Maps the language codes "it" and "en" to the given texts, in the form the insert and update
	 * methods take for translated names and descriptions.
	 */
	private static HashMap<String, String> lingue(String it, String en) {
		HashMap<String, String> retVal = new HashMap<>();
		retVal.put("it", it);
		retVal.put("en", en);
		return retVal;
	}

	@Test
	void aliquotaIvaCiclo() throws Exception {
		AliquotaIva aliquota = new AliquotaIva();
		aliquota.setCodice("5");
		aliquota.setNome("IVA 5%");
		aliquota.setDescrizione("Aliquota 5%");
		aliquota.setValore(5);
		// true makes the new rate the preferred one, which is why it comes first in the list.
		int id = gestSet.insertAliquotaReturnID(conn, aliquota, lingue("IVA 5%", "VAT 5%"), lingue("Aliquota 5%", "Rate 5%"), true);
		assertTrue(id > 0);

		// elenco: la preferita per prima, poi in ordine
		LinkedHashMap elenco = gestSet.getElencoAliquoteIva(conn, rb, true);
		assertEquals(id, elenco.keySet().iterator().next());
		// 5 entries means four rates existed before this insert, matching the 4 left after
		// deletion at the end.
		assertEquals(5, elenco.size());
		assertEquals(5.0, gestSet.getAliquotaIvaFromCodice(conn, "5", rb).getValore(), 0.0001);
		// English translations are read back under the key code + ".nome".
		assertEquals("VAT 5%", DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", Locale.ENGLISH).get("5.nome"));

		// codice gia' usato da un'altra aliquota
		AliquotaIva doppia = new AliquotaIva();
		doppia.setCodice("22");
		assertTrue(gestSet.isCodiceAliquoteIvaGiaUsato(conn, doppia));
		// With its own id set, a rate does not conflict with its own code, while a new rate with
		// code "22" does.
		aliquota.setId(id);
		assertFalse(gestSet.isCodiceAliquoteIvaGiaUsato(conn, aliquota));

		// modifica del codice: le traduzioni passano al nuovo codice, tolta la preferenza
		aliquota.setCodice("5N");
		aliquota.setCodiceNatura("N4");
		// Changing the code moves the translations to "5N" and removes the "5" key. Passing false
		// drops the preference, so the preferred id becomes -1.
		assertTrue(gestSet.updateAliquota(conn, aliquota, lingue("IVA 5% N", "VAT 5% N"), lingue("", ""), false));
		AliquotaIva letta = gestSet.getAliquotaIvaFromId(conn, id, rb);
		assertEquals("5N", letta.getCodice());
		assertEquals("N4", letta.getCodiceNatura());
		HashMap en = DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", Locale.ENGLISH);
		assertEquals("VAT 5% N", en.get("5N.nome"));
		assertNull(en.get("5.nome"));
		assertEquals(-1, gestSet.getIdAliquotaPreferita(conn));

		// usata come aliquota del contributo integrativo: cancellazione rifiutata
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "ID_IVA_CONTRIB_INTEGR", Integer.toString(id), "");
		assertEquals(1, gestSet.getUsedAliquotaIva(conn, id));
		assertFalse(gestSet.checkDeleteAliquotaIva(conn, id));
		assertNotNull(gestSet.getAliquotaIvaFromId(conn, id, rb));

		// non piu' usata: cancellata con le sue traduzioni
		gestConf.deleteChiave(conn, "ID_IVA_CONTRIB_INTEGR");
		// With the key gone, deletion succeeds and also removes the rate's translations.
		assertTrue(gestSet.checkDeleteAliquotaIva(conn, id));
		assertNull(gestSet.getAliquotaIvaFromId(conn, id, rb));
		assertNull(DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", Locale.ENGLISH).get("5N.nome"));
		assertEquals(4, gestSet.getElencoAliquoteIva(conn, rb, false).size());
	}

	@Test
	void orarioLavorativoUsatoEcodiciRiservati() throws Exception {
		OrarioLavorativo orario = new OrarioLavorativo();
		orario.setCodice("PT4");
		orario.setNome("Part time");
		orario.setOreLunedi("4:00");
		orario.setOreMercoledi("4:00");
		// Inserted as favourite, so it comes first in the list and is returned as the preferred
		// working-hours id.
		int id = gestSet.insertOrarioLavorativoReturnID(conn, orario, lingue("Part time", "Part time"), lingue("", ""), true);
		assertEquals(id, gestSet.getElencoOrariLavorativi(conn, rb, true).keySet().iterator().next());
		assertEquals(id, gestSet.getIdOrarioLavPreferito(conn));
		orario.setId(id);
		orario.setOreVenerdi("2:30");
		assertTrue(gestSet.updateOrarioLavorativo(conn, orario, lingue("Part time", "Part time"), lingue("", ""), true));
		assertEquals("2:30", gestSet.getOrarioLavorativoFromId(conn, id, rb).getOreVenerdi());

		// orario assegnato a un utente: non si cancella finche' l'utente lo ha
		GestioneUtente gestUtente = new GestioneUtente();
		Utente ute = new Utente();
		ute.setIdUser("s1");
		ute.setIdPadre("1");
		ute.setUsername("parttime");
		ute.setPassword("pwd");
		ute.setRuolo("User");
		ute.setStato(gestUtente.getStatoUserFromId(1, rb));
		ute.setOwner("1");
		LinkedHashMap<String, OrarioLavorativo> orari = new LinkedHashMap<>();
		// The user's working-hours map is keyed by a string; assigning the schedule makes the
		// working hours count as used once.
		orari.put("1704067200000", orario);
		ute.setMappaOrarioLavorativo(orari);
		assertTrue(gestUtente.insertUser(conn, ute));
		assertEquals(1, gestSet.getUsedOrarioLavorativo(conn, id));
		assertFalse(gestSet.checkDeleteOrarioLavorativo(conn, id));
		// Only after the user's schedule is removed can the working hours be deleted; deleting the
		// favourite resets the preferred id to -1.
		assertTrue(gestUtente.deleteMappaOrarioLavorativoFromIdUser(conn, "s1"));
		assertTrue(gestSet.checkDeleteOrarioLavorativo(conn, id));
		assertNull(gestSet.getOrarioLavorativoFromId(conn, id, rb));
		assertEquals(-1, gestSet.getIdOrarioLavPreferito(conn));

		// unita' di misura di sistema (ore, giorni): mai cancellate; una nuova si'
		UnitaMisura ore = gestSet.getUnitaMisuraFromCodice(conn, "hh", rb);
		assertFalse(gestSet.checkDeleteUnitaMisura(conn, ore.getId()));
		assertNotNull(gestSet.getUnitaMisuraFromId(conn, ore.getId(), rb));
		UnitaMisura kg = new UnitaMisura();
		kg.setCodice("kg");
		kg.setNome("Chilogrammi");
		int idKg = gestSet.insertUnitaMisuraReturnID(conn, kg, lingue("Chilogrammi", "Kilograms"), lingue("", ""), false);
		assertTrue(gestSet.checkDeleteUnitaMisura(conn, idKg));

		// causali geo: TIMBRA e' riservata, le disabilitate escono dall'elenco delle abilitate
		CausaleGeo causale = new CausaleGeo();
		causale.setCodice("TIMBRA");
		// TIMBRA counts as already used even for a causal with no id, so the code is reserved.
		assertTrue(gestSet.isCodiceCausaleGeoGiaUsato(conn, causale));
		causale.setCodice("CANT");
		causale.setNome("Cantiere");
		causale.setStato(gestSet.getStatoCausaleGeoFromId(2, rb));
		int idCausale = gestSet.insertCausaleGeoReturnID(conn, causale, lingue("Cantiere", "Site"), lingue("", ""), false);
		// Created with state id 2, it is missing from the list requested with 1 but present in the
		// list requested with null. That full list also holds TIMBRA under id -2.
		assertFalse(gestSet.getElencoCausaleGeo(conn, rb, 1, false, false).containsKey(idCausale));
		LinkedHashMap tutte = gestSet.getElencoCausaleGeo(conn, rb, null, false, true);
		assertTrue(tutte.containsKey(idCausale));
		assertEquals("TIMBRA", ((CausaleGeo) tutte.get(-2)).getCodice());
		assertTrue(gestSet.checkDeleteCausaleGeo(conn, idCausale));
	}
}
