/*
 * Tests supplier management on the database reached through the inherited conn. salvaFornitore
 * fills a supplier as the form does, requires it to be valid and not a duplicate, inserts it and
 * then stores its two addresses under the new id. One test adds a cost centre, a local unit and a
 * note, then reads the supplier back and finds it by key and by filters. The other test shows that
 * deleting a supplier with a warehouse movement only sets its state to 2, while an unused supplier
 * is removed with its addresses.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaLocale;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

/** Fornitori (stessa struttura dei clienti, vedi GestioneClientiTest). */
class GestioneFornitoriTest extends DbTest {

	private final GestioneFornitori gestForn = new GestioneFornitori();

	// fornitore come lo riempie il form, con le due sedi salvate come fa la pagina
	int salvaFornitore(String codice, String nome, String pIva) throws Exception {
		Fornitore f = new Fornitore();
		f.setCodice(codice);
		f.setNome(nome);
		f.setCognome("");
		f.setMail("");
		f.setPec("ordini" + pIva + "@pec.it");
		f.setCodiceSDI("0000000");
		f.setPartitaIVA(pIva);
		f.setCodiceFiscale("");
		f.setNote("");
		f.setOwner("1");
		f.setOwnerModifica("1");
		f.setStato(gestForn.getStatoFornitoreFromId(1, rb));
		f.setSedeLegale(GestioneClientiTest.nuovaSede("SEDE_LEGALE", "Via Milano 3", "Novara"));
		f.setSedeAmministrativa(GestioneClientiTest.nuovaSede("SEDE_AMM", "Via Milano 3", "Novara"));
		// The message argument runs the validation again so that a failure shows which fields were
		// rejected.
		assertTrue(gestForn.getElencoInfoFornitoreNonValidi(f, rb).isEmpty(), gestForn.getElencoInfoFornitoreNonValidi(f, rb).toString());
		assertTrue(gestForn.getElencoInfoFornitoreGiaPresenti(conn, f, rb).isEmpty());

		int id = gestForn.insertFornitoreReturnID(conn, f);
		assertTrue(id > 0);
		// The addresses are saved only after the insert because they point to the supplier through
		// its new id and the reference name "Fornitore", the same name used when an address is
		// looked up in the deletion test.
		for (Sede s : new Sede[] { f.getSedeLegale(), f.getSedeAmministrativa() }) {
			s.setIdObjectRif(id);
			s.setNomeObjectRif("Fornitore");
			assertTrue(new GestioneSede().insertSede(conn, s));
		}
		return id;
	}

	@Test
	void inserisciCercaAggiornaFornitore() throws Exception {
		// centro di costo preferito del fornitore
		CentroCosto cc = new CentroCosto();
		cc.setCodice("ACQ");
		cc.setNome("Acquisti");
		cc.setTipo("");
		cc.setDescrizione("Acquisti materiale");
		int idCC = new GestioneSettaggi().insertCentroCostoReturnID(conn, cc, new HashMap(), new HashMap(), false);

		String codice = gestForn.getNuovoCodiceFornitore(conn, "met");
		// The test expects the generated code to end with the given text upper-cased, so "met"
		// gives the suffix "_MET".
		assertTrue(codice.endsWith("_MET"), codice);
		int id = salvaFornitore(codice, "Acciai Verdi Srl", "09876543210");
		Fornitore f = gestForn.getFornitoreFromId(conn, id, rb);
		f.setCentroCosto(new GestioneSettaggi().getCentroCostoFromId(conn, idCC, rb));
		assertTrue(gestForn.updateFornitore(conn, f));

		UnitaLocale ul = new UnitaLocale();
		ul.setCodice("STAB");
		ul.setDescrizione("Stabilimento");
		ul.setOwner("1");
		ul.setOwnerModifica("1");
		ul.setSede(GestioneClientiTest.nuovaSede("", "Strada Torino 40", "Moncalieri"));
		LinkedHashMap mappaUl = new LinkedHashMap();
		mappaUl.put("STAB", ul);
		// The local unit is keyed by its code and linked to the supplier id with reference name
		// "Fornitore".
		assertTrue(new GestioneUnitaLocali().salvaUnitaLocaliContatto(conn, mappaUl, id, "Fornitore"));

		Fornitore letto = gestForn.getFornitoreFromCodice(conn, codice, rb);
		assertEquals("Acciai Verdi Srl", letto.getNome());
		assertEquals("Novara", letto.getSedeLegale().getCitta());
		assertEquals("ACQ", letto.getCentroCosto().getCodice());
		// No accounting data was ever set, so it reads back as null.
		assertNull(letto.getContabile());

		// ricerca per chiave (sede dell'unita' locale) e per filtri; l'unita' locale del fornitore non finisce tra i clienti
		assertTrue(gestForn.getElencoIdFornitoriFromKey(conn, "Moncalieri", "1", new HashMap()).contains(id));
		assertFalse(new GestioneUnitaLocali().getMappaIdObjRifFromKey(conn, "Moncalieri", "Cliente").containsKey(id));
		HashMap fOggetto = new HashMap();
		fOggetto.put("pecSearch", "ordini09876");
		fOggetto.put("provinciaSearch", "TO");
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", fOggetto);
		assertTrue(gestForn.getElencoIdFornitori(conn, filtri, "1", new HashMap()).contains(id));

		// aggiornamento con il timeStampModifica letto
		letto.setNote("consegne il martedi");
		assertTrue(gestForn.updateFornitore(conn, letto));
		assertEquals("consegne il martedi", gestForn.getFornitoreFromId(conn, id, rb).getNote());
		// The HTML view is built from a fresh read, with null as the second argument, and must
		// contain the new note.
		assertTrue(gestForn.getHtmlFornitore(gestForn.getFornitoreFromId(conn, id, rb), null, rb).contains("consegne il martedi"));
	}

	@Test
	void cancellazioneRifiutataSeFornitoreUsato() throws Exception {
		int libero = salvaFornitore("FDEL1", "Senza movimenti", "12312312312");
		int usato = salvaFornitore("FDEL2", "Con acquisto", "12312312399");

		// carico di magazzino da fornitore
		MovimentoMagazzino mov = new MovimentoMagazzino();
		// The movement uses the warehouse causale looked up by code "ACQ" and references only the
		// second supplier.
		mov.setIdCausaleMagazzino(new GestioneSettaggi().getIdCausaleMagazzinoFromCodice(conn, "ACQ"));
		mov.setDataMovimento(Long.toString(System.currentTimeMillis()));
		mov.setRiferimentoDoc("bolla 15");
		mov.setIdFornitore(usato);
		mov.setOwner("1");
		mov.setOwnerModifica("1");
		assertTrue(new GestioneMovimentiMagazzino().insertMovimentoMagazzinoReturnID(conn, mov) > 0);

		// checkDeleteFornitore returns true for a used supplier as well; the effect shows in its
		// state, which becomes 2 while the row stays.
		assertTrue(gestForn.checkDeleteFornitore(conn, usato, rb));
		assertEquals(2, gestForn.getFornitoreFromId(conn, usato, rb).getStato().getId());
		assertTrue(gestForn.checkDeleteFornitore(conn, libero, rb));
		// The unused supplier is gone, and the administrative address the helper saved for it is
		// gone too.
		assertNull(gestForn.getFornitoreFromId(conn, libero, rb));
		assertNull(new GestioneSede().getSedeFromObj(conn, libero, "Fornitore", "SEDE_AMM"));
	}
}
