/*
 * Tests carrier management against the DbTest database. nuovoTrasportatore builds a carrier with a
 * Bologna site, filled as the form would fill it. The tests take it through validation, duplicate
 * checks, insert, lookup by id and by keyword, update and deletion. Deletion is checked both ways:
 * a carrier with no DDT reference is removed, while one used in a DDT stays with state 2 and keeps
 * its site.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Trasportatore;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

public class GestioneTrasportatoriTest extends DbTest {

	private final GestioneTrasportatori gest = new GestioneTrasportatori();

	// trasportatore come lo compila il form, con la sua sede
	private Trasportatore nuovoTrasportatore(String nome, String partitaIva) {
		Trasportatore t = new Trasportatore();
		t.setNome(nome);
		t.setCognome("");
		t.setPartitaIVA(partitaIva);
		// The register number is built from the VAT number, so carriers with different VAT numbers
		// never share one.
		t.setNumIscrizioneAlbo("ALBO-" + partitaIva);
		t.setStato(gest.getStatoTrasportatoreFromId(1, rb));
		t.setOwner("1");
		t.setOwnerModifica("1");
		t.setTimeStampModifica("");
		Sede sede = new Sede();
		sede.setIndirizzo("Via Emilia 10");
		sede.setCitta("Bologna");
		sede.setNazione("Italia");
		sede.setProvincia("BO");
		t.setSede(sede);
		return t;
	}

	@Test
	public void inserimentoRicercaModificaCancellazione() throws Exception {
		Trasportatore t = nuovoTrasportatore("Trasporti Veloci", "01234567897");
		// A valid new carrier must give no validation or duplicate errors before it is inserted.
		assertTrue(gest.getElencoInfoTrasportatoreNonValidi(t, rb).isEmpty());
		assertTrue(gest.getElencoInfoTrasportatoreGiaPresenti(conn, t, rb).isEmpty());
		int id = gest.insertTrasportatoreReturnID(conn, t);
		assertTrue(id > 0);

		Trasportatore letto = gest.getTrasportatoreFromId(conn, id, rb);
		assertEquals("Trasporti Veloci", letto.getNome());
		assertEquals("ALBO-01234567897", letto.getNumIscrizioneAlbo());
		assertEquals(1, letto.getStato().getId());
		assertEquals("Bologna", letto.getSede().getCitta());

		// ricerca per nome e per citta' della sede, come la pagina dell'elenco (admin)
		HashMap condivisi = new HashMap();
		// The keyword "Veloci" must match exactly this one carrier for user "1" with an empty
		// sharing map. Any other stored carrier with that word would break the equality.
		assertEquals(new LinkedList(java.util.List.of(id)), gest.getElencoIdTrasportatoriFromKey(conn, "Veloci", "1", condivisi, rb));
		// The keyword search also looks at the city of the carrier's site.
		assertTrue(gest.getElencoIdTrasportatoriFromKey(conn, "Bologna", "1", condivisi, rb).contains(id));

		// modifica: nome e sede nuovi
		letto.setNome("Trasporti Lenti");
		letto.getSede().setCitta("Modena");
		// The update must save the changed site city as well as the carrier's own name.
		assertTrue(gest.updateTrasportatore(conn, letto));
		letto = gest.getTrasportatoreFromId(conn, id, rb);
		assertEquals("Trasporti Lenti", letto.getNome());
		assertEquals("Modena", letto.getSede().getCitta());

		// non usato in nessun DDT: cancellato insieme alla sede
		assertTrue(gest.checkDeleteTrasformatore(conn, id));
		assertNull(gest.getTrasportatoreFromId(conn, id, rb));
		assertFalse(gest.getElencoIdTrasportatoriFromKey(conn, "Modena", "1", condivisi, rb).contains(id));
	}

	@Test
	public void controlliEcancellazioneRifiutataSeUsato() throws Exception {
		// campi obbligatori e partita IVA italiana
		Trasportatore vuoto = nuovoTrasportatore("", "");
		HashMap errori = gest.getElencoInfoTrasportatoreNonValidi(vuoto, rb);
		assertEquals(rb.getString("gestCliente.inserireNome"), errori.get("nomeTra"));
		assertEquals(rb.getString("gestTrasportatore.inserirePiva"), errori.get("partitaIVATra"));
		// "12345" is not accepted as an Italian VAT number, so the error text changes from
		// "missing" to "not valid".
		errori = gest.getElencoInfoTrasportatoreNonValidi(nuovoTrasportatore("X", "12345"), rb);
		assertEquals(rb.getString("gestCliente.partitaIVANonValido"), errori.get("partitaIVATra"));

		// partita IVA gia' presente
		int id = gest.insertTrasportatoreReturnID(conn, nuovoTrasportatore("Corriere Uno", "09876543210"));
		// Only the VAT number repeats here, and that alone is enough to give the "already present"
		// error.
		errori = gest.getElencoInfoTrasportatoreGiaPresenti(conn, nuovoTrasportatore("Altro", "09876543210"), rb);
		assertEquals(rb.getString("gestTrasportatore.partitaIVApresente"), errori.get("partitaIVATra"));

		// usato come secondo vettore in un DDT: non si cancella, viene disabilitato
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ddt (idVettore1, idVettore2) VALUES (-1, ?)")) {
			ps.setInt(1, id);
			ps.executeUpdate();
		}
		assertTrue(gest.isTrasportatoreUsato(conn, id));
		// The call still returns true, but the record is kept with state 2 and keeps its site.
		assertTrue(gest.checkDeleteTrasformatore(conn, id));
		Trasportatore letto = gest.getTrasportatoreFromId(conn, id, rb);
		assertNotNull(letto);
		assertEquals(2, letto.getStato().getId());
		assertNotNull(letto.getSede());
	}
}
