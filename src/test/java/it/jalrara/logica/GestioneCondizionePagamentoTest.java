/*
 * Tests payment conditions, due-date computation and the company's own banks on the `DbTest`
 * database. `nuovaCondizione` builds a condition from a code, a day-counting type ("mul30" or
 * "gg"), a due-date base ("fineMese" or "dataFattura") and the rate spacing as days separated by
 * ";", and `scadenze` turns the computed timestamps into dd-MM-yyyy for readable expectations. The
 * tests cover preference flags, the exception months, a fixed extra day, and the rule that records
 * still referenced by other tables are disabled (state 2) instead of deleted.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

public class GestioneCondizionePagamentoTest extends DbTest {

	private final GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
	private final GestioneMyBanca gestBanca = new GestioneMyBanca();

	private CondizionePagamento nuovaCondizione(String codice, String tipoCalcolo, String tipoScadenza, String rate) throws Exception {
		CondizionePagamento c = new CondizionePagamento();
		c.setCodice(codice);
		c.setDescrizione("Bonifico " + rate);
		c.setTipoCalcoloGiorni(tipoCalcolo);
		c.setTipoScadenzaPagamento(tipoScadenza);
		c.setDistanzaRate(rate);
		// "0;0;0;0" means no excluded months; the format is explained where
		// `setEccezioni("8;10;12;15")` is used.
		c.setEccezioni("0;0;0;0");
		c.setGiornoFisso(0);
		c.setTipoPagamento(new GestioneSettaggi().getTipoPagamentoFromId(conn, 3, rb));
		c.setStato(gestCond.getStatoCondPayFromId(1, rb));
		c.setNote("");
		c.setOwner("1");
		c.setOwnerModifica("1");
		c.setTimeStampModifica("");
		return c;
	}

	// scadenze calcolate in dd-MM-yyyy
	private List<String> scadenze(CondizionePagamento c, String dataFattura) {
		List<String> retVal = new ArrayList<String>();
		// The dates keep the order of the rate entries; they are not sorted.
		for (Object data : gestCond.getTerminiPagamento(c, dataFattura)) {
			retVal.add(StringUtility.getDataFromTimeStamp((String) data, "dd-MM-yyyy"));
		}
		return retVal;
	}

	@Test
	public void condizioneInserimentoModificaEScadenze() throws Exception {
		// Inserted with the preferred flag true, so the condition becomes the preferred one.
		CondizionePagamento c = nuovaCondizione("BB3060FM", "mul30", "fineMese", "30;60");
		assertTrue(gestCond.getElencoInfoCondizionePagamentoNonValidi(c, rb).isEmpty());
		assertTrue(gestCond.getElencoInfoCondizionePagamentoGiaPresenti(conn, c, rb).isEmpty());
		int id = gestCond.insertCondizionePagamentoReturnID(conn, c, true);
		assertTrue(id > 0);
		assertEquals(id, gestCond.getIdCondPayPreferito(conn));

		HashMap elenco = gestCond.getElencoCondizioniPagamento(conn, 1, "1", new HashMap(), false, rb);
		CondizionePagamento letta = (CondizionePagamento) elenco.get(id);
		assertEquals("BB3060FM", letta.getCodice());
		assertEquals("MP05", letta.getTipoPagamento().getCodice());
		// Two rates because the spacing "30;60" has two entries.
		assertEquals(2, gestCond.getNumeroRateFromDistanzaRate(letta.getDistanzaRate()));

		// 30/60 giorni fine mese da una fattura del 31-01-2024 (anno bisestile)
		assertEquals(List.of("29-02-2024", "31-03-2024"), scadenze(letta, ts(31, 1, 2024)));

		// modifica: 30/60 data fattura, non piu' preferita
		letta.setTipoScadenzaPagamento("dataFattura");
		// Saving with false clears the preference, so the preferred id reads -1.
		assertTrue(gestCond.updateCondizionePagamento(conn, letta, false));
		letta = gestCond.getCondizionePagamentoFromId(conn, id, rb);
		assertEquals("dataFattura", letta.getTipoScadenzaPagamento());
		assertEquals(-1, gestCond.getIdCondPayPreferito(conn));
		// With "dataFattura", months are added to the invoice day and clamped to the month length:
		// 31-01 gives 29-02 and 31-03, while 15-01 gives 15-02 and 15-03.
		assertEquals(List.of("29-02-2024", "31-03-2024"), scadenze(letta, ts(31, 1, 2024)));
		assertEquals(List.of("15-02-2024", "15-03-2024"), scadenze(letta, ts(15, 1, 2024)));

		// non usata: cancellata
		assertTrue(gestCond.checkDeleteCondizionePagamentoFromId(conn, id));
		assertNull(gestCond.getCondizionePagamentoFromId(conn, id, rb));
	}

	@Test
	public void regoleDelleScadenze() throws Exception {
		// giorni effettivi: 30 giorni dal 31-01-2024 = 01-03-2024, rata vuota = data fattura
		CondizionePagamento gg = nuovaCondizione("GG", "gg", "dataFattura", "30;;90");
		// "gg" counts real days: 31-01 plus 30 is 01-03, the empty middle entry counts as 0, and
		// plus 90 runs through 29 February and 31 March to 30-04.
		assertEquals(List.of("01-03-2024", "31-01-2024", "30-04-2024"), scadenze(gg, ts(31, 1, 2024)));

		// multipli di 30 fine mese con giorno fisso 10: 30 gg f.m. +10 dal 15-01-2024
		CondizionePagamento fm = nuovaCondizione("FM", "mul30", "fineMese", "30;45");
		fm.setGiornoFisso(10);
		// 45 non e' multiplo di 30: +45 giorni (29-02), fine mese, +10
		assertEquals(List.of("10-03-2024", "10-03-2024"), scadenze(fm, ts(15, 1, 2024)));

		// agosto escluso (spostamento al 10 settembre), dicembre escluso (spostamento al 15 gennaio)
		CondizionePagamento esc = nuovaCondizione("ESC", "mul30", "fineMese", "60;180");
		// The four fields read as month;day;month;day: a due date falling in month 8 moves to day
		// 10 of the next month, one falling in month 12 moves to day 15 of the next month.
		esc.setEccezioni("8;10;12;15");
		// From 15-06, 60 ends August and moves to 10-09; 180 ends December and moves to 15-01 of
		// the next year.
		assertEquals(List.of("10-09-2024", "15-01-2025"), scadenze(esc, ts(15, 6, 2024)));
		// fuori dai mesi esclusi resta a fine mese
		assertEquals(List.of("31-07-2024", "30-11-2024"), scadenze(esc, ts(15, 5, 2024)));

		// senza rate: una sola scadenza alla data fattura
		CondizionePagamento senzaRate = nuovaCondizione("NR", "gg", "dataFattura", null);
		// A null spacing yields one due date equal to the invoice date.
		assertEquals(List.of("20-05-2024"), scadenze(senzaRate, ts(20, 5, 2024)));
	}

	@Test
	public void condizioneControlliECancellazioneRifiutataSeUsata() throws Exception {
		CondizionePagamento vuota = nuovaCondizione("", "mul30", "fineMese", "30");
		vuota.setDescrizione("");
		HashMap errori = gestCond.getElencoInfoCondizionePagamentoNonValidi(vuota, rb);
		assertEquals(rb.getString("gestCondizionePagamento.inserireCodice"), errori.get("codiceCond"));
		assertEquals(rb.getString("gestCondizionePagamento.inserireDescrizione"), errori.get("descrizioneCond"));

		int id = gestCond.insertCondizionePagamentoReturnID(conn, nuovaCondizione("RD30", "mul30", "fineMese", "30"), false);
		// "rd30" clashes with the stored "RD30" even though the other fields differ, so only the
		// code, ignoring case, decides the clash.
		errori = gestCond.getElencoInfoCondizionePagamentoGiaPresenti(conn, nuovaCondizione("rd30", "gg", "dataFattura", "30"), rb);
		assertEquals(rb.getString("gestCondizionePagamento.codice"), errori.get("codiceCond"));

		// usata nei dati contabili di un cliente: viene solo disabilitata
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO contabile (idObjectRif, nomeObjectRif, idCondizioniPagamento) VALUES (1, 'Cliente', ?)")) {
			ps.setInt(1, id);
			ps.executeUpdate();
		}
		assertTrue(gestCond.checkDeleteCondizionePagamentoFromId(conn, id));
		assertEquals(2, gestCond.getCondizionePagamentoFromId(conn, id, rb).getStato().getId());
		// The disabled condition is no longer among those listed with first argument 1.
		assertTrue(gestCond.getElencoCondizioniPagamento(conn, 1, "1", null, false, rb).get(id) == null);
	}

	private Banca nuovaBanca(String codice, String conto) {
		// The IBAN is a fixed prefix plus the account number, so each account gives its own IBAN.
		// The site carries only address, city and country.
		Banca b = new Banca();
		b.setCodice(codice);
		b.setBanca("Banca di Bologna");
		b.setIban("IT60X0542811101000000" + conto);
		b.setAbi("05428");
		b.setCab("11101");
		b.setConto(conto);
		b.setSwift("BPBOIT22");
		b.setStato(gestBanca.getStatoBancheFromId(1, rb));
		b.setOwner("1");
		b.setOwnerModifica("1");
		b.setTimeStampModifica("");
		Sede sede = new Sede();
		sede.setIndirizzo("Piazza Maggiore 1");
		sede.setCitta("Bologna");
		sede.setNazione("Italia");
		b.setSede(sede);
		return b;
	}

	@Test
	public void bancaInserimentoModificaCancellazione() throws Exception {
		// The other bank goes in first and not preferred, so the ordering check below relies on
		// the preference, not on insertion order.
		int idAltra = gestBanca.insertMyBancaReturnID(conn, nuovaBanca("ALTRA", "000111"), false);
		Banca b = nuovaBanca("BOLOGNA1", "123456");
		assertTrue(gestBanca.getElencoInfoMyBancaNonValidi(b, rb).isEmpty());
		assertTrue(gestBanca.getElencoInfoMyBancaGiaPresenti(conn, b, rb).isEmpty());
		int id = gestBanca.insertMyBancaReturnID(conn, b, true);
		assertTrue(id > 0);

		// la preferita viene per prima nell'elenco
		LinkedHashMap elenco = gestBanca.getElencoMyBanche(conn, 1, "1", new HashMap(), rb, true);
		// With the last argument true, the preferred bank is listed first although it was inserted
		// second.
		assertEquals(List.of(id, idAltra), new ArrayList(elenco.keySet()));
		Banca letta = (Banca) elenco.get(id);
		assertEquals("123456", letta.getConto());
		assertEquals("Bologna", letta.getSede().getCitta());

		letta.setConto("654321");
		letta.getSede().setCitta("Imola");
		// The update saves the account and the bank's site together, as the re-read shows.
		assertTrue(gestBanca.updateMyBanca(conn, letta, true));
		letta = gestBanca.getMyBancaFromId(conn, id, rb);
		assertEquals("654321", letta.getConto());
		assertEquals("Imola", letta.getSede().getCitta());

		// stesso ABI/CAB/conto gia' presente
		HashMap errori = gestBanca.getElencoInfoMyBancaGiaPresenti(conn, nuovaBanca("NUOVO", "654321"), rb);
		assertEquals(rb.getString("gestBanche.contoCodice"), errori.get("conto"));

		// non usata: cancellata con la sede, la preferenza sparisce
		assertTrue(gestBanca.checkDeleteBancaFromId(conn, id));
		assertNull(gestBanca.getMyBancaFromId(conn, id, rb));
		assertEquals(-1, gestBanca.getIdBancaPreferita(conn));

		// usata in una fattura: viene disabilitata
		try (PreparedStatement ps = conn.prepareStatement("INSERT INTO fatture (idMyBanca) VALUES (?)")) {
			ps.setInt(1, idAltra);
			ps.executeUpdate();
		}
		assertTrue(gestBanca.checkDeleteBancaFromId(conn, idAltra));
		Banca disabilitata = gestBanca.getMyBancaFromId(conn, idAltra, rb);
		assertNotNull(disabilitata);
		assertEquals(2, disabilitata.getStato().getId());
	}
}
