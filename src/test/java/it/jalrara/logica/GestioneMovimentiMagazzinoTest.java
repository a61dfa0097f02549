/*
 * Exercises warehouse movements and warehouse records against the database connection inherited
 * from DbTest. Helpers build a warehouse, an article and a one-row movement the way the pages fill
 * them in, and every insert first runs the same validation the form runs. The first test follows
 * stock per warehouse through a receipt, a sale, a transfer, an edit and a delete. The second
 * checks the inventory rule and the form errors, and the third checks warehouse codes, the
 * favourite, virtual warehouses and deletion. The static admin user and the initial inventory date
 * are set once in preparaDati before any test runs, and all three tests depend on them.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class GestioneMovimentiMagazzinoTest extends DbTest {

	private static Utente admin;
	private final GestioneMagazzini gestMag = new GestioneMagazzini();
	private final GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
	private final GestioneSettaggi gestSet = new GestioneSettaggi();

	@BeforeAll
	static void preparaDati() throws Exception {
		// Requires an admin/admin user in the test database. The inventory start date written next
		// is what makes the movement dated 31-12-2023 invalid in the second test.
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		// data di inizio inventario, come la imposta la configurazione
		new GestioneConfigurazione().updateInsertConfigFromChiave(conn, "1", "1", "DATA_INVENTARIO_INIZIALE", ts(1, 1, 2024), "");
	}

	/**
	 * Builds a warehouse with state id 1 and owner "1". It asserts that both validation checks
	 * return no errors before inserting, so a code that is already in the database fails the test
	 * here. Each test therefore uses its own codes (MAG-A, MAG-B, MAG-C, MAG-U, MAG-L, MAG-V).
	 */
	private int nuovoMagazzino(String codice) throws Exception {
		Magazzino m = new Magazzino();
		m.setCodice(codice);
		m.setNome("Magazzino " + codice);
		m.setDescrizione("");
		m.setTipo("MAGAZZINO");
		m.setStato(gestMag.getStatoMagazzinoFromId(1, rb));
		m.setOwner("1");
		m.setOwnerModifica("1");
		m.setTimeStampModifica("");
		assertTrue(gestMag.getElencoInfoMagazzinoNonValidi(m, rb).isEmpty());
		assertTrue(gestMag.getElencoInfoMagazzinoGiaPresente(conn, m, rb).isEmpty());
		return gestMag.insertMagazzinoReturnID(conn, m, false);
	}

	// articolo inserito come dalla pagina articoli
	private int nuovoArticolo(String codice) throws Exception {
		// Cost 4 and price 10; the article code must also be new, since the duplicate check is
		// asserted empty before the insert.
		GestioneArticoli gestArt = new GestioneArticoli();
		Articolo a = new Articolo();
		a.setCodice(codice);
		a.setNome("Articolo " + codice);
		a.setDescrizione("Descrizione " + codice);
		a.setBarCode("BC" + codice);
		a.setMarca("");
		a.setTipo("ARTICOLO");
		a.setCostoBase(4);
		a.setPrezzoBase(10);
		a.setOwner("1");
		a.setOwnerModifica("1");
		assertTrue(gestArt.getElencoInfoArticoloNonValidi(a, rb).isEmpty());
		assertTrue(gestArt.getElencoInfoArticoloGiaPresenti(conn, a, rb).isEmpty());
		return gestArt.insertArticoloReturnID(conn, a, new HashMap(), new HashMap());
	}

	/**
	 * idMagDest goes on the movement header and is only meaningful for a transfer (-1 otherwise),
	 * while idMag is the warehouse of the single row. The causal is looked up by its code, and the
	 * row is keyed by getKeyMappaArticolo(idMag, idArt), the same key the first test uses to read
	 * the row back.
	 */
	private MovimentoMagazzino movimento(String causale, String data, int idMagDest, int idMag, int idArt, double qta, double prezzo) throws Exception {
		MovimentoMagazzino mov = new MovimentoMagazzino();
		mov.setIdCausaleMagazzino(gestSet.getIdCausaleMagazzinoFromCodice(conn, causale));
		mov.setDataMovimento(data);
		mov.setRiferimentoDoc("RIF " + causale);
		mov.setIdMagazzino(idMagDest);
		mov.setOwner("1");
		mov.setOwnerModifica("1");
		mov.setTimeStampModifica("");
		LinkedHashMap articoli = new LinkedHashMap();
		ArticoloMovimentoMagazzino art = new ArticoloMovimentoMagazzino();
		art.setIdMagazzino(idMag);
		art.setIdArticolo(idArt);
		art.setTipo("ARTICOLO");
		art.setQta(qta);
		art.setPrezzo(prezzo);
		art.setOwner("1");
		art.setOwnerModifica("1");
		articoli.put(StringUtility.getKeyMappaArticolo(idMag, idArt), art);
		mov.setMappaArticoli(articoli);
		return mov;
	}

	// controlli del form e poi inserimento
	private int inserisci(MovimentoMagazzino mov) throws Exception {
		// An empty map means no field errors; the second test shows the errors are keyed by form
		// field name.
		assertEquals(new HashMap(), gestMov.getElencoInfoMovimentoMagazzinoNonValidi(conn, mov, rb));
		int id = gestMov.insertMovimentoMagazzinoReturnID(conn, mov);
		assertTrue(id > 0);
		return id;
	}

	/**
	 * Returns stock keyed by warehouse id. A null end date counts every movement, and a date
	 * limits the count to movements up to it.
	 */
	private HashMap giacenze(int idArt, String dataFine) throws Exception {
		return gestMov.getMappaGiacenzePerMagazzinoFromIdArticolo(conn, idArt, dataFine, admin, null, rb);
	}

	@Test
	public void caricoScaricoTrasferimentoEGiacenze() throws Exception {
		int magA = nuovoMagazzino("MAG-A");
		int magB = nuovoMagazzino("MAG-B");
		int art = nuovoArticolo("VITE-10");

		// Receipt of 10 into A, a sale of 3 from A, then a transfer of 2 from A to B.
		int idCarico = inserisci(movimento("R-PFIN", ts(10, 2, 2024), -1, magA, art, 10, 5));
		int idScarico = inserisci(movimento("S-VEND", ts(20, 2, 2024), -1, magA, art, 3, 9.5));
		// trasferimento di 2 pezzi da A (riga) a B (destinazione del movimento)
		inserisci(movimento("MOV-DEP", ts(1, 3, 2024), magB, magA, art, 2, 0));

		// A = 10 - 3 - 2 = 5, B = 2, so the total is 7.
		HashMap g = giacenze(art, null);
		assertEquals(5.0, g.get(magA));
		assertEquals(2.0, g.get(magB));
		assertEquals(7.0, gestMov.getGiacenzaTotaleArticolo(g));
		// giacenza al 25-02: solo carico e scarico
		g = giacenze(art, ts(25, 2, 2024));
		assertEquals(7.0, g.get(magA));
		assertNull(g.get(magB));

		// il movimento riletto, e la ricerca per causale e articolo
		MovimentoMagazzino letto = gestMov.getMovimentoMagazzinoFromId(conn, idScarico, rb);
		ArticoloMovimentoMagazzino riga = (ArticoloMovimentoMagazzino) letto.getMappaArticoli().get(StringUtility.getKeyMappaArticolo(magA, art));
		assertEquals(3.0, riga.getQta());
		assertEquals(9.5, riga.getPrezzo());
		// Search by the sale's causal and by this article (passed as a String), combined with
		// "and". Only the sale matches, because the other tests use different articles.
		HashMap ricerca = new HashMap();
		MovimentoMagazzino filtro = new MovimentoMagazzino();
		filtro.setIdCausaleMagazzino(letto.getIdCausaleMagazzino());
		ricerca.put("movimento", filtro);
		ricerca.put("idArticolo", Integer.toString(art));
		assertEquals(List.of(idScarico), gestMov.getElencoIDMovimentiMagazzino(conn, ricerca, admin, "and", ""));

		// modifica dello scarico: 4 pezzi invece di 3
		riga.setQta(4);
		assertTrue(gestMov.updateMovimentoMagazzino(conn, letto));
		assertEquals(4.0, giacenze(art, null).get(magA));

		// cancellazione del carico
		assertTrue(gestMov.deleteMovimentoMagazzinoFromId(conn, idCarico));
		assertNull(gestMov.getMovimentoMagazzinoFromId(conn, idCarico, rb));
		assertEquals(-6.0, giacenze(art, null).get(magA));
	}

	@Test
	public void inventarioERegoleDelMovimento() throws Exception {
		int magC = nuovoMagazzino("MAG-C");
		int art = nuovoArticolo("DADO-8");

		// inventario: carica la quantita' contata
		inserisci(movimento("INV", ts(2, 1, 2024), -1, magC, art, 50, 1.2));
		assertTrue(gestMov.isArticoloGiaInventariato(conn, art, magC, rb));
		assertEquals(50.0, gestMov.getGiacenzaTotaleArticolo(giacenze(art, null)));

		// un secondo inventario dello stesso articolo nello stesso magazzino e' rifiutato
		HashMap errori = gestMov.getElencoInfoMovimentoMagazzinoNonValidi(conn, movimento("INV", ts(3, 1, 2024), -1, magC, art, 40, 1.2), rb);
		assertTrue(((String) errori.get("articoloMov")).startsWith(rb.getString("gestMovimentiMagazzino.articoloGiaInventariato")));
		assertTrue(((String) errori.get("articoloMov")).contains("DADO-8 (Magazzino MAG-C)"));

		// trasferimento verso lo stesso magazzino
		errori = gestMov.getElencoInfoMovimentoMagazzinoNonValidi(conn, movimento("MOV-DEP", ts(3, 1, 2024), magC, magC, art, 1, 0), rb);
		assertEquals(rb.getString("gestMovimentiMagazzino.magazzinoDestinazioneUgualeSorgente"), errori.get("idMagazzinoMovMag"));

		// data precedente l'inventario iniziale, causale mancante, acquisto senza fornitore, nessun articolo
		MovimentoMagazzino mov = movimento("S-VEND", ts(31, 12, 2023), -1, magC, art, 1, 0);
		mov.setIdCausaleMagazzino(-1);
		mov.setMappaArticoli(new LinkedHashMap());
		errori = gestMov.getElencoInfoMovimentoMagazzinoNonValidi(conn, mov, rb);
		assertEquals(rb.getString("gestMovimentiMagazzino.dataMovimentoAntecedenteADataInventario"), errori.get("dataMovimentoMovMag"));
		assertEquals(rb.getString("gestMovimentiMagazzino.inserireCausale"), errori.get("idCausaleMagazzinoMovMag"));
		assertEquals(rb.getString("gestMovimentiMagazzino.nessunArticoloSelezionato"), errori.get("nullo"));
		// The movement helper never sets a supplier, so an ACQ movement is rejected under
		// codiceFornMovMag.
		errori = gestMov.getElencoInfoMovimentoMagazzinoNonValidi(conn, movimento("ACQ", ts(3, 1, 2024), -1, magC, art, 1, 0), rb);
		assertEquals(rb.getString("gestMovimentiMagazzino.inserireFornitore"), errori.get("codiceFornMovMag"));
	}

	@Test
	public void magazzinoModificaCancellazioneEVirtuali() throws Exception {
		int magUsato = nuovoMagazzino("MAG-U");
		int magLibero = nuovoMagazzino("MAG-L");
		int magVirtuale = nuovoMagazzino("MAG-V");

		// codice obbligatorio e univoco
		Magazzino m = gestMag.getMagazzinoFromId(conn, magLibero, rb);
		m.setCodice("");
		assertEquals(rb.getString("gestMagazzino.codice"), gestMag.getElencoInfoMagazzinoNonValidi(m, rb).get("codiceMag"));
		// An empty code fails the field check. The lower-case "mag-u" collides with the existing
		// MAG-U, so the duplicate check ignores case.
		m.setCodice("mag-u");
		assertEquals(rb.getString("gestMagazzino.codicepresente"), gestMag.getElencoInfoMagazzinoGiaPresente(conn, m, rb).get("codiceMag"));

		// modifica e preferito: primo nell'elenco
		m.setCodice("MAG-L2");
		m.setNome("Deposito libero");
		// Updating with true makes this warehouse the favourite. getElencoMagazzini then lists the
		// id passed as favourite first in its ordered map.
		assertTrue(gestMag.updateMagazzino(conn, m, true));
		assertEquals("Deposito libero", gestMag.getMagazzinoFromId(conn, magLibero, rb).getNome());
		int preferito = gestMag.getIdMagazzinoPreferito(conn);
		assertEquals(magLibero, preferito);
		assertEquals(magLibero, gestMag.getElencoMagazzini(conn, admin, preferito, null, rb).keySet().iterator().next());

		// i magazzini virtuali non compaiono nell'elenco dell'utente
		new GestioneConfigurazione().updateInsertConfigFromChiave(conn, "1", "1", "VIRTUALI", Integer.toString(magVirtuale), "");
		LinkedHashMap elenco = gestMag.getElencoMagazzini(conn, admin, null, null, rb);
		assertTrue(elenco.containsKey(magUsato));
		assertFalse(elenco.containsKey(magVirtuale));
		new GestioneConfigurazione().deleteChiave(conn, "VIRTUALI");

		// usato da un movimento: disabilitato, non visualizzabile; libero: cancellato
		inserisci(movimento("R-PFIN", ts(5, 1, 2024), -1, magUsato, nuovoArticolo("BULLONE-6"), 1, 1));
		assertTrue(gestMag.checkDeleteMagazzino(conn, magUsato, rb));
		assertNotNull(gestMag.getMagazzinoFromId(conn, magUsato, rb));
		assertEquals(2, gestMag.getMagazzinoFromId(conn, magUsato, rb).getStato().getId());
		assertFalse(gestMag.getElencoIDMagazzinoVisualizzabili(conn, admin).contains(magUsato));
		// cancellare un altro magazzino libero non toglie il preferito
		assertTrue(gestMag.checkDeleteMagazzino(conn, magVirtuale, rb));
		assertEquals(magLibero, gestMag.getIdMagazzinoPreferito(conn));
		assertTrue(gestMag.checkDeleteMagazzino(conn, magLibero, rb));
		assertNull(gestMag.getMagazzinoFromId(conn, magLibero, rb));
		assertEquals(-1, gestMag.getIdMagazzinoPreferito(conn));
	}
}
