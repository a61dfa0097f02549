/*
 * Exercises client management on the `DbTest` database: creation with a legal site, an
 * administrative site and optional accounting data; search by filters and by free key; reading
 * back; update guarded by the modification timestamp; a permission-gated HTML card; validation
 * messages; and delete versus disable. `nuovoCliente` and `nuovaSede` build objects as the form
 * fills them, and `salvaCliente` repeats the steps the page performs after inserting the client
 * row. Every related record is tied to the client through `idObjectRif` set to the client id and
 * `nomeObjectRif` set to "Cliente".
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaLocale;
import it.jalrara.bean.Utente;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/** Clienti con sedi, dati contabili e unita' locali. */
class GestioneClientiTest extends DbTest {

	private final GestioneClienti gestCli = new GestioneClienti();

	// cliente come lo riempie il form (campi vuoti = "")
	static Cliente nuovoCliente(String codice, String nome, String pIva) {
		Cliente c = new Cliente();
		c.setCodice(codice);
		c.setNome(nome);
		c.setCognome("");
		c.setMail("info@" + codice.toLowerCase() + ".it");
		c.setPec("");
		c.setCodiceSDI("ABC1234");
		c.setPartitaIVA(pIva);
		c.setCodiceFiscale("");
		c.setContributoIntegrativo("");
		c.setNote("");
		c.setOwner("1");
		c.setOwnerModifica("1");
		c.setStato(new GestioneClienti().getStatoClienteFromId(1, rb));
		// The site types "SEDE_LEGALE" and "SEDE_AMM" are the keys later used to find the sites
		// again, e.g. `getIdSedeFromObj(..., "SEDE_LEGALE")`.
		c.setSedeLegale(nuovaSede("SEDE_LEGALE", "Via Roma 1", "Torino"));
		c.setSedeAmministrativa(nuovaSede("SEDE_AMM", "Corso Francia 2", "Rivoli"));
		return c;
	}

	static Sede nuovaSede(String tipo, String indirizzo, String citta) {
		Sede s = new Sede();
		s.setTipo(tipo);
		s.setIndirizzo(indirizzo);
		s.setCitta(citta);
		s.setCap("10100");
		s.setProvincia("TO");
		s.setTelefono("0111234567");
		s.setFax("");
		s.setNazione("Italia");
		s.setMail("");
		s.setUrl("");
		s.setMobile("");
		s.setInvioDocumenti("");
		s.setNote("");
		s.setResponsabile("");
		s.setMailResponsabile("");
		s.setRiferimento("");
		s.setOwner("1");
		s.setOwnerModifica("1");
		return s;
	}

	// cosa fa la pagina dopo insertClienteReturnID: sedi, contabile, unita' locali
	int salvaCliente(Cliente c) throws Exception {
		// The client row goes first because its new id is the reference written into each site and
		// into the accounting record.
		int id = gestCli.insertClienteReturnID(conn, c);
		assertTrue(id > 0);
		GestioneSede gestSede = new GestioneSede();
		for (Sede s : new Sede[] { c.getSedeLegale(), c.getSedeAmministrativa() }) {
			s.setIdObjectRif(id);
			s.setNomeObjectRif("Cliente");
			assertTrue(gestSede.insertSede(conn, s));
		}
		// Accounting data is optional. Clients from `nuovoCliente` have none unless a test sets
		// it, as only `inserisciCercaAggiornaCliente` does.
		if (c.getContabile() != null) {
			c.getContabile().setIdObjectRif(id);
			c.getContabile().setNomeObjectRif("Cliente");
			assertTrue(new GestioneContabile().insertContabile(conn, c.getContabile()));
		}
		return id;
	}

	@Test
	void inserisciCercaAggiornaCliente() throws Exception {
		// The empty argument asks for a fresh code; after the insert the same call gives a
		// different one, as checked further down.
		String codice = gestCli.getNuovoCodiceCliente(conn, "");
		Cliente c = nuovoCliente(codice, "Rossi Impianti Srl", "01234567890");
		Contabile cont = new Contabile();
		cont.setBanca("Banca Sella");
		cont.setIban("IT60X0542811101000000123456");
		// ABI and CAB appear inside the IBAN string, which is why searching the key "0542811101"
		// finds this client.
		cont.setAbi("05428");
		cont.setCab("11101");
		cont.setNote("");
		// The VAT rate is looked up by code "22"; its reference and validity timestamps are set to
		// "" as the form would leave them.
		cont.setAliquotaIva(new GestioneSettaggi().getAliquotaIvaFromCodice(conn, "22", rb));
		cont.getAliquotaIva().setRif("");
		cont.getAliquotaIva().setTimeStampInizioAliquotaIva("");
		cont.getAliquotaIva().setTimeStampFineAliquotaIva("");
		cont.setOwner("1");
		cont.setOwnerModifica("1");
		c.setContabile(cont);

		// The message argument prints the validation map, so a failure shows which fields were
		// rejected.
		assertTrue(gestCli.getElencoInfoClienteNonValidi(c, rb).isEmpty(), gestCli.getElencoInfoClienteNonValidi(c, rb).toString());
		assertTrue(gestCli.getElencoInfoClienteGiaPresenti(conn, c, rb).isEmpty());
		int id = salvaCliente(c);

		// ricerca per filtri su sede e contabile (prima che esista un'unita' locale)
		HashMap fOggetto = new HashMap();
		fOggetto.put("cittaSearch", "Rivoli");
		fOggetto.put("ibanSearch", "IT60X");
		HashMap filtri = new HashMap();
		filtri.put("fOggetto", fOggetto);
		filtri.put("oNome", "oAsc");
		LinkedList trovati = gestCli.getElencoIdClienti(conn, filtri, "1", new HashMap());
		assertTrue(trovati.contains(id), trovati.toString());
		// The map is keyed by client id, so the found id is the key used to fetch the bean.
		LinkedHashMap mappa = gestCli.getMappaClientiFromListaID(conn, trovati, rb);
		assertEquals(codice, ((Cliente) mappa.get(id)).getCodice());

		// unita' locale con la sua sede
		UnitaLocale ul = new UnitaLocale();
		ul.setCodice("MAG1");
		ul.setDescrizione("Magazzino nord");
		ul.setOwner("1");
		ul.setOwnerModifica("1");
		ul.setSede(nuovaSede("", "Via Po 9", "Chivasso"));
		LinkedHashMap mappaUl = new LinkedHashMap();
		mappaUl.put("MAG1", ul);
		assertTrue(new GestioneUnitaLocali().salvaUnitaLocaliContatto(conn, mappaUl, id, "Cliente"));

		// lettura
		Cliente letto = gestCli.getClienteFromCodice(conn, codice, rb);
		assertEquals(id, letto.getId());
		assertEquals("Rossi Impianti Srl", letto.getNome());
		assertEquals("Via Roma 1", letto.getSedeLegale().getIndirizzo());
		assertEquals("Rivoli", letto.getSedeAmministrativa().getCitta());
		assertEquals("IT60X0542811101000000123456", letto.getContabile().getIban());
		assertEquals("22", letto.getContabile().getAliquotaIva().getCodice());
		assertEquals(1, letto.getStato().getId());
		LinkedHashMap ulLette = new GestioneUnitaLocali().getElencoUnitaLocaliFromIdRif(conn, id, "Cliente");
		assertEquals("Chivasso", ((UnitaLocale) ulLette.get("MAG1")).getSede().getCitta());
		assertNotEquals(codice, gestCli.getNuovoCodiceCliente(conn, ""));

		// ricerca: per chiave (anche nella sede dell'unita' locale, nell'IBAN)
		assertTrue(gestCli.getElencoIdClientiFromKey(conn, "Rossi Impianti", "1", new HashMap()).contains(id));
		assertTrue(gestCli.getElencoIdClientiFromKey(conn, "Chivasso", "1", new HashMap()).contains(id));
		assertTrue(gestCli.getElencoIdClientiFromKey(conn, "0542811101", "1", new HashMap()).contains(id));
		LinkedList nessuno = gestCli.getElencoIdClientiFromKey(conn, "Nessuno così", "1", new HashMap());
		assertTrue(nessuno.isEmpty());
		assertTrue(gestCli.getMappaClientiFromListaID(conn, nessuno, rb).isEmpty());
		// aggiornamento: riesce col timeStampModifica letto, poi quello vecchio e' rifiutato
		String tsLetto = letto.getTimeStampModifica();
		letto.setNome("Rossi Impianti Spa");
		Thread.sleep(2);
		assertTrue(gestCli.updateCliente(conn, letto));
		assertEquals("Rossi Impianti Spa", gestCli.getClienteFromId(conn, id, rb).getNome());
		letto.setTimeStampModifica(tsLetto);
		assertFalse(gestCli.updateCliente(conn, letto));

		// scheda html: senza il permesso ViewCliente i dati sono nascosti, con il permesso si vedono
		Cliente aggiornato = gestCli.getClienteFromId(conn, id, rb);
		// Permissions are loaded with the user, so after each `salvaListaAzioniAbilitate` the
		// admin is read again before rendering. Without "ViewCliente" the card hides the client's
		// data. The permission is then re-added, leaving the admin's actions as they were.
		Utente admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		LinkedHashSet permessi = new LinkedHashSet(admin.getCodAzioniPermesse());
		permessi.remove("ViewCliente");
		assertTrue(new GestionePermessi().salvaListaAzioniAbilitate(conn, permessi, "1", "1"));
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		assertFalse(gestCli.getHtmlCliente(aggiornato, admin, rb).contains("Rossi Impianti Spa"));
		permessi.add("ViewCliente");
		assertTrue(new GestionePermessi().salvaListaAzioniAbilitate(conn, permessi, "1", "1"));
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
		String html = gestCli.getHtmlCliente(aggiornato, admin, rb);
		assertTrue(html.contains("Rossi Impianti Spa"), html);
		assertTrue(html.contains(codice));
	}

	@Test
	void messaggiDiValidazione() throws Exception {
		// nome vuoto, partita IVA corta, SDI errato
		Cliente c = nuovoCliente("X1", "", "123");
		c.setCodiceSDI("12");
		c.getSedeLegale().setCap("1A");
		HashMap msg = gestCli.getElencoInfoClienteNonValidi(c, rb);
		assertEquals(rb.getString("gestCliente.inserireNome"), msg.get("nome"));
		assertEquals(rb.getString("gestCliente.partitaIVANonValido"), msg.get("pIva"));
		assertEquals(rb.getString("gestCliente.CodiceSDINonValido"), msg.get("codSDI"));
		assertEquals(rb.getString("gestSede.capNonValido"), msg.get("capLeg"));

		// SDI 0000000 chiede la PEC; ne' partita IVA ne' codice fiscale
		c = nuovoCliente("X2", "Bianchi", "");
		c.setCodiceSDI("0000000");
		msg = gestCli.getElencoInfoClienteNonValidi(c, rb);
		assertEquals(rb.getString("gestCliente.inserirePartitaIVAoCF"), msg.get("CFoPIVA"));
		c.setCodiceFiscale("BNCMRA80A01L219X");
		msg = gestCli.getElencoInfoClienteNonValidi(c, rb);
		assertEquals(rb.getString("gestCliente.inserirePec"), msg.get("pec"));

		// codice e partita IVA gia' usati da un altro cliente
		salvaCliente(nuovoCliente("DUP01", "Primo", "11122233344"));
		// "dup01" clashes with the stored "DUP01", so the code comparison ignores case; the shared
		// VAT number is reported separately under pIva.
		Cliente doppio = nuovoCliente("dup01", "Secondo", "11122233344");
		msg = gestCli.getElencoInfoClienteGiaPresenti(conn, doppio, rb);
		assertEquals(rb.getString("gestCliente.codice"), msg.get("codice"));
		assertEquals(rb.getString("gestCliente.pIva"), msg.get("pIva"));
	}

	@Test
	void cancellazioneRifiutataSeUsato() throws Exception {
		// Two clients with distinct codes and VAT numbers. Only `usato` gets referenced, as the
		// contact of a cost/price record, and `checkDeleteCliente` returns true for both.
		int libero = salvaCliente(nuovoCliente("DEL01", "Da cancellare", "55566677788"));
		int usato = salvaCliente(nuovoCliente("DEL02", "In uso", "55566677799"));

		// il cliente usato in un costo/prezzo in ingresso
		CostoPrezzoInput cp = new CostoPrezzoInput();
		cp.setCodiceDoc("CP1");
		// The record refers to no other object (id -1, empty name); its date is the current time
		// in milliseconds as a string.
		cp.setIdObjectRif(-1);
		cp.setNomeObjectRif("");
		cp.setData(Long.toString(System.currentTimeMillis()));
		cp.setContatto(gestCli.getClienteFromId(conn, usato, rb));
		cp.setDescrizione("listino");
		cp.setOwner("1");
		cp.setOwnerModifica("1");
		assertTrue(new GestioneCostiPrezziInput().insertCostoPrezzoInputReturnID(conn, cp) > 0);

		// The referenced client is kept with state 2 and no longer shows in the similar-code list
		// when the last argument is true.
		assertTrue(gestCli.checkDeleteCliente(conn, usato, rb));
		Cliente disabilitato = gestCli.getClienteFromId(conn, usato, rb);
		assertNotNull(disabilitato);
		assertEquals(2, disabilitato.getStato().getId());
		assertFalse(gestCli.getElencoCodiciSimili(conn, "DEL0", true).contains("DEL02"));

		// The unreferenced client is removed along with its sites, so the legal site lookup gives
		// -1.
		assertTrue(gestCli.checkDeleteCliente(conn, libero, rb));
		assertNull(gestCli.getClienteFromId(conn, libero, rb));
		assertEquals(-1, new GestioneSede().getIdSedeFromObj(conn, libero, "Cliente", "SEDE_LEGALE"));
	}
}
