/*
 * Tests GestioneCostiPrezziInput, which stores cost and price inputs: documents tied to a supplier
 * or client contact, each holding rows of articles with price, discount and quantity. Helpers
 * insert a supplier, a client and an article with base cost 4 and base price 10, and build an
 * unsaved input with a single row. The key check is getUltimoCostoPrezzoFromIdArticolo, which
 * returns the discounted unit value of the most recent input for an article, filtered by contact,
 * and falls back to the article's base values. The last test checks inputs created when a supplier
 * order, an invoice or a warehouse movement is saved, and that deleting the movement deletes its
 * input.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloCostoPrezzoInput;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class GestioneCostiPrezziInputTest extends DbTest {

	private static Utente admin;
	private final GestioneCostiPrezziInput gestCP = new GestioneCostiPrezziInput();

	@BeforeAll
	static void utente() throws Exception {
		// l'amministratore abilitato a tutte le azioni (costi e prezzi compresi) dalla pagina dei permessi
		GestionePermessi gestPerm = new GestionePermessi();
		// Every selectable action is saved as enabled for user 1 before the admin user is loaded
		// by credentials.
		gestPerm.salvaListaAzioniAbilitate(conn, gestPerm.getElencoCodiceAzioniSelezionabili(conn, true), "1", "1");
		admin = new GestioneUtente().getUtenteFromUserPasswd(conn, "admin", "admin", rb);
	}

	/**
	 * Optional text fields are set to empty strings and state id 1 is used; the record is inserted
	 * and read back so the returned supplier carries its database id.
	 */
	private Fornitore nuovoFornitore(String codice) throws Exception {
		GestioneFornitori gestForn = new GestioneFornitori();
		Fornitore f = new Fornitore();
		f.setCodice(codice);
		f.setNome("Fornitore " + codice);
		f.setCognome("");
		f.setMail("");
		f.setPec("");
		f.setCodiceSDI("");
		f.setPartitaIVA("");
		f.setCodiceFiscale("");
		f.setNote("");
		f.setStato(gestForn.getStatoFornitoreFromId(1, rb));
		f.setOwner("1");
		f.setOwnerModifica("1");
		return gestForn.getFornitoreFromId(conn, gestForn.insertFornitoreReturnID(conn, f), rb);
	}

	/**
	 * Same pattern as the supplier, with contributoIntegrativo set to NO.
	 */
	private Cliente nuovoCliente(String codice) throws Exception {
		GestioneClienti gestCli = new GestioneClienti();
		Cliente c = new Cliente();
		c.setCodice(codice);
		c.setNome("Cliente " + codice);
		c.setCognome("");
		c.setMail("");
		c.setPec("");
		c.setCodiceSDI("");
		c.setPartitaIVA("");
		c.setCodiceFiscale("");
		c.setContributoIntegrativo("NO");
		c.setNote("");
		c.setStato(gestCli.getStatoClienteFromId(1, rb));
		c.setOwner("1");
		c.setOwnerModifica("1");
		return gestCli.getClienteFromId(conn, gestCli.insertClienteReturnID(conn, c), rb);
	}

	/**
	 * Base cost 4 and base price 10 are what getUltimoCostoPrezzoFromIdArticolo returns for
	 * supplier and client when no input applies; the two empty maps go to the insert along with
	 * the article.
	 */
	private Articolo nuovoArticolo(String codice) throws Exception {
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
		return gestArt.getArticoloFromId(conn, gestArt.insertArticoloReturnID(conn, a, new HashMap(), new HashMap()), null, rb);
	}

	/**
	 * Builds an input not yet saved: document code from the date, reference id -1 and empty
	 * reference name, so, unlike the inputs generated by documents, it refers to no document.
	 */
	private CostoPrezzoInput nuovoInput(Object contatto, String data, Articolo art, double prezzo, double sconto, double qta) throws Exception {
		CostoPrezzoInput cp = new CostoPrezzoInput();
		cp.setCodiceDoc("DOC-" + data);
		cp.setIdObjectRif(-1);
		cp.setNomeObjectRif("");
		cp.setData(data);
		cp.setContatto(contatto);
		cp.setDescrizione("Offerta");
		cp.setOwner("1");
		cp.setOwnerModifica("1");
		cp.setTimeStampModifica("");
		ArticoloCostoPrezzoInput riga = new ArticoloCostoPrezzoInput();
		riga.setIdArticolo(art.getId());
		riga.setCodiceArticolo(art.getCodice());
		riga.setTipo("ARTICOLO");
		riga.setDescrizione(art.getDescrizione());
		riga.setPrezzoBase(prezzo);
		riga.setSconto(sconto);
		riga.setQta(qta);
		// Taxable amount is price less discount percent times quantity: 8 with 25% and quantity 10
		// gives 8 × 75 / 100 × 10 = 60.
		riga.setImponibile(prezzo * (100 - sconto) / 100 * qta);
		// Takes the first VAT rate of the settings list; the test reads back code 22, so it
		// depends on the seeded order.
		riga.setAliquotaIva((AliquotaIva) new GestioneSettaggi().getElencoAliquoteIva(conn, rb, false).values().iterator().next());
		riga.setOwner("1");
		riga.setOwnerModifica("1");
		LinkedHashMap righe = new LinkedHashMap();
		// The row key is built from warehouse -1 and the article id; riga rebuilds the same key to
		// find the row again.
		righe.put(StringUtility.getKeyMappaArticolo(-1, art.getId()), riga);
		cp.setMappaArticoli(righe);
		return cp;
	}

	/**
	 * Needs the key used when the row was stored, warehouse -1 plus article id.
	 */
	private ArticoloCostoPrezzoInput riga(CostoPrezzoInput cp, Articolo art) {
		return (ArticoloCostoPrezzoInput) cp.getMappaArticoli().get(StringUtility.getKeyMappaArticolo(-1, art.getId()));
	}

	// input generati da un documento, cercati come la pagina dei costi/prezzi
	private LinkedList inputDelDocumento(int idDoc, String nomeDoc) throws Exception {
		// The filter carries the document id and name under fOggetto, as the search page does;
		// matching ids are fetched first and then loaded.
		CostoPrezzoInput filtro = new CostoPrezzoInput();
		filtro.setIdObjectRif(idDoc);
		filtro.setNomeObjectRif(nomeDoc);
		LinkedHashMap filtri = new LinkedHashMap();
		filtri.put("fOggetto", filtro);
		return gestCP.getElencoCostoPrezzoInputFromListaID(conn, gestCP.getElencoIdCostoPrezzoInput(conn, filtri, admin, "and"), rb);
	}

	@Test
	public void inserimentoModificaCancellazioneEUltimoCosto() throws Exception {
		Fornitore forn = nuovoFornitore("F-CP1");
		Articolo art = nuovoArticolo("CP-1");

		// Supplier input dated 1 March 2024: price 8, discount 25%, quantity 10.
		CostoPrezzoInput cp = nuovoInput(forn, ts(1, 3, 2024), art, 8, 25, 10);
		// An empty map means no validation message for any field.
		assertTrue(gestCP.getElencoInfoCostoPrezzoInputNonValidi(conn, cp, rb).isEmpty());
		int id = gestCP.insertCostoPrezzoInputReturnID(conn, cp);
		assertTrue(id > 0);

		CostoPrezzoInput letto = gestCP.getCostoPrezzoInputFromId(conn, id, rb);
		assertEquals(forn.getId(), ((Fornitore) letto.getContatto()).getId());
		// The stored taxable amount is 60 = 8 × 0.75 × 10, and the VAT rate is the first seeded
		// one, code 22.
		assertEquals(60.0, riga(letto, art).getImponibile());
		assertEquals("22", riga(letto, art).getAliquotaIva().getCodice());
		// ultimo costo del fornitore: 8 scontato del 25%
		assertEquals(6.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), forn, true, admin, rb));

		// modifica della riga: 12 senza sconto
		riga(letto, art).setPrezzoBase(12);
		riga(letto, art).setSconto(0);
		// After the update the re-read row holds price 12 with no discount, so the last supplier
		// cost becomes 12.
		assertTrue(gestCP.updateCostoPrezzoInput(conn, letto));
		assertEquals(12.0, riga(gestCP.getCostoPrezzoInputFromId(conn, id, rb), art).getPrezzoBase());
		assertEquals(12.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), forn, true, admin, rb));

		// un input con data precedente non cambia l'ultimo costo
		gestCP.insertCostoPrezzoInputReturnID(conn, nuovoInput(forn, ts(1, 2, 2024), art, 20, 0, 1));
		// A February input at 20 is older than the March one, so the result stays 12.
		assertEquals(12.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), forn, true, admin, rb));

		// cancellato il piu' recente, vale quello di febbraio
		assertTrue(gestCP.deleteCostoPrezzoInput(conn, id));
		// Deleting the input removes its rows too: the header reads back null and the row list for
		// that id is empty.
		assertNull(gestCP.getCostoPrezzoInputFromId(conn, id, rb));
		assertTrue(gestCP.getElencoArticoliCostoPrezzoInputfromIdCP(conn, id, rb).isEmpty());
		// With the March input gone, the February input at 20 is the latest for this supplier.
		assertEquals(20.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), forn, true, admin, rb));
	}

	@Test
	public void controlliEUltimoCostoPerContatto() throws Exception {
		// Two suppliers and a client let the contact filter be told apart.
		Fornitore fornA = nuovoFornitore("F-CPA");
		Fornitore fornB = nuovoFornitore("F-CPB");
		Cliente cli = nuovoCliente("C-CP1");
		Articolo art = nuovoArticolo("CP-2");

		// contatto obbligatorio
		CostoPrezzoInput senzaContatto = nuovoInput(null, ts(1, 1, 2024), art, 1, 0, 1);
		// The message for a missing contact is keyed by the field name idContatto.
		assertEquals(rb.getString("gestCPin.inserireContatto"), gestCP.getElencoInfoCostoPrezzoInputNonValidi(conn, senzaContatto, rb).get("idContatto"));

		// senza input: costo base per il fornitore, prezzo base per il cliente, -1 senza valore di default
		assertEquals(4.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), fornA, true, admin, rb));
		// With no input for the article, passing true falls back to the base cost 4 for a supplier
		// and the base price 10 for a client; passing false gives -1 instead.
		assertEquals(10.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), cli, true, admin, rb));
		assertEquals(-1.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), fornA, false, admin, rb));

		// l'input di un altro fornitore non conta per fornA, conta senza contatto
		gestCP.insertCostoPrezzoInputReturnID(conn, nuovoInput(fornA, ts(1, 1, 2024), art, 5, 0, 2));
		// fornA buys at 5 in January, fornB at 7 less 10% in February.
		gestCP.insertCostoPrezzoInputReturnID(conn, nuovoInput(fornB, ts(1, 2, 2024), art, 7, 10, 2));
		// For fornA only its own input counts, so February's fornB input does not apply.
		assertEquals(5.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), fornA, true, admin, rb));
		// With a null contact the latest input of any contact counts: 7 × 0.9 = 6.3, compared with
		// a tolerance for floating rounding.
		assertEquals(6.3, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), null, true, admin, rb), 1e-9);
		// una riga con quantita' zero non da' un costo
		gestCP.insertCostoPrezzoInputReturnID(conn, nuovoInput(fornA, ts(1, 3, 2024), art, 9, 0, 0));
		// The March input with quantity 0 is now fornA's latest, and the result is the base cost
		// 4, not the older 5.
		assertEquals(4.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), fornA, true, admin, rb));
	}

	@Test
	public void inputDaOrdineFatturaEMovimento() throws Exception {
		Fornitore forn = nuovoFornitore("F-CPD");
		Cliente cli = nuovoCliente("C-CPD");
		Articolo art = nuovoArticolo("CP-3");

		// ordine fornitore salvato con "genera costo/prezzo": riga articolo e riga descrittiva
		GestioneOrdineFornitore gestOrd = new GestioneOrdineFornitore();
		// The order has state id 4, generates no warehouse movement and does generate a cost
		// input.
		DocumentoOrdineFornitore ord = new DocumentoOrdineFornitore();
		ord.setNumero("OF-5");
		ord.setTipo("ORDINE");
		ord.setData(ts(10, 4, 2024));
		ord.setAnno("2024");
		ord.setStato(gestOrd.getStatoOrdineFornitoreFromId(4, rb));
		ord.setGeneraMovMag("NO");
		ord.setGeneraCostoPrezzo("SI");
		ord.setFornitore(forn);
		ord.setOwner("1");
		ord.setOwnerModifica("1");
		LinkedHashMap righeOrd = new LinkedHashMap();
		ArticoloOrdineFornitore rigaOrd = new ArticoloOrdineFornitore();
		rigaOrd.setIdArticolo(art.getId());
		rigaOrd.setCodiceArticolo(art.getCodice());
		rigaOrd.setTipo("ARTICOLO");
		rigaOrd.setDescrizione(art.getDescrizione());
		rigaOrd.setPrezzoBase(7);
		rigaOrd.setSconto(10);
		rigaOrd.setQta(3);
		// 18.9 = 7 less 10% times 3.
		rigaOrd.setImponibile(18.9);
		righeOrd.put(StringUtility.getKeyMappaArticolo(-1, art.getId()), rigaOrd);
		ArticoloOrdineFornitore nota = new ArticoloOrdineFornitore();
		// A descriptive row has no article (id -1) and is keyed with warehouse and article both
		// -1.
		nota.setIdArticolo(-1);
		nota.setTipo("DESCRIZIONE");
		nota.setDescrizione("Consegna al piano");
		righeOrd.put(StringUtility.getKeyMappaArticolo(-1, -1), nota);
		ord.setMappaArticoli(righeOrd);
		int idOrd = gestOrd.insertDocumentoOrdFornReturnID(conn, ord);

		// Saving the order created one input for it, carrying the order number, the supplier and
		// only the article row.
		LinkedList daOrdine = inputDelDocumento(idOrd, "OrdineFornitore");
		assertEquals(1, daOrdine.size());
		CostoPrezzoInput cpOrd = (CostoPrezzoInput) daOrdine.getFirst();
		assertEquals("OF-5", cpOrd.getCodiceDoc());
		assertEquals(forn.getId(), ((Fornitore) cpOrd.getContatto()).getId());
		assertEquals(1, cpOrd.getMappaArticoli().size());
		// The supplier's last cost is the order's unit value, 7 × 0.9 = 6.3.
		assertEquals(6.3, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), forn, true, admin, rb), 1e-9);

		// fattura al cliente con "genera costo/prezzo": l'ultimo prezzo del cliente
		GestioneFatture gestFatt = new GestioneFatture();
		// Invoice to the client with a cost/price input: 15 less 20% times 2 gives the taxable
		// amount 24.
		DocumentoFattura fatt = new DocumentoFattura();
		fatt.setNumero("FT-9");
		fatt.setTipo("FATTURA");
		fatt.setData(ts(12, 4, 2024));
		fatt.setStato(gestFatt.getStatoFatturaFromId(4, rb));
		fatt.setGeneraMovMag("NO");
		fatt.setGeneraCostoPrezzo("SI");
		fatt.setCliente(cli);
		fatt.setOwner("1");
		fatt.setOwnerModifica("1");
		LinkedHashMap righeFatt = new LinkedHashMap();
		ArticoloFattura rigaFatt = new ArticoloFattura();
		rigaFatt.setIdArticolo(art.getId());
		rigaFatt.setCodiceArticolo(art.getCodice());
		rigaFatt.setTipo("ARTICOLO");
		rigaFatt.setDescrizione(art.getDescrizione());
		rigaFatt.setPrezzoBase(15);
		rigaFatt.setSconto(20);
		rigaFatt.setQta(2);
		rigaFatt.setImponibile(24);
		righeFatt.put(StringUtility.getKeyMappaArticolo(-1, art.getId()), rigaFatt);
		fatt.setMappaArticoli(righeFatt);
		int idFatt = gestFatt.insertDocumentoFatturaReturnID(conn, fatt);

		LinkedList daFattura = inputDelDocumento(idFatt, "Fattura");
		assertEquals(1, daFattura.size());
		assertEquals(cli.getId(), ((Cliente) ((CostoPrezzoInput) daFattura.getFirst()).getContatto()).getId());
		// The client's last price is 15 × 0.8 = 12.
		assertEquals(12.0, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), cli, true, admin, rb));

		// carico di magazzino dall'ordine: input dal movimento, con codice e descrizione dell'anagrafica
		GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
		// A purchase movement with causale ACQ tied to the order idOrd: quantity 3 at 6.5, with no
		// article code or description on the row.
		MovimentoMagazzino mov = new MovimentoMagazzino();
		mov.setIdCausaleMagazzino(new GestioneSettaggi().getIdCausaleMagazzinoFromCodice(conn, "ACQ"));
		mov.setDataMovimento(ts(20, 4, 2024));
		mov.setTipoIdDocumento("ORDINE_FORN");
		mov.setIdDocumento(idOrd);
		mov.setIdFornitore(forn.getId());
		mov.setRiferimentoDoc("OF-5");
		mov.setOwner("1");
		mov.setOwnerModifica("1");
		mov.setTimeStampModifica("");
		ArticoloMovimentoMagazzino rigaMov = new ArticoloMovimentoMagazzino();
		rigaMov.setIdArticolo(art.getId());
		rigaMov.setTipo("ARTICOLO");
		rigaMov.setQta(3);
		rigaMov.setPrezzo(6.5);
		rigaMov.setOwner("1");
		LinkedHashMap righeMov = new LinkedHashMap();
		righeMov.put(StringUtility.getKeyMappaArticolo(-1, art.getId()), rigaMov);
		mov.setMappaArticoli(righeMov);
		int idMov = gestMov.insertMovimentoMagazzinoReturnID(conn, mov);

		LinkedList daMovimento = inputDelDocumento(idMov, "MovimentoMagazzino");
		assertEquals(1, daMovimento.size());
		// The generated row has code and description taken from the article record, since the
		// movement row set neither.
		ArticoloCostoPrezzoInput rigaCP = riga((CostoPrezzoInput) daMovimento.getFirst(), art);
		assertEquals("CP-3", rigaCP.getCodiceArticolo());
		assertEquals("Descrizione CP-3", rigaCP.getDescrizione());
		// 19.5 = 6.5 × 3.
		assertEquals(19.5, rigaCP.getImponibile(), 1e-9);
		// The movement dated 20 April is newer than the order of 10 April, so the supplier's last
		// cost becomes 6.5.
		assertEquals(6.5, gestCP.getUltimoCostoPrezzoFromIdArticolo(conn, art.getId(), forn, true, admin, rb));

		// il movimento cancellato porta via il suo input
		assertTrue(gestMov.deleteMovimentoMagazzinoFromId(conn, idMov));
		// The input generated by the movement is no longer found after the movement is deleted.
		assertTrue(inputDelDocumento(idMov, "MovimentoMagazzino").isEmpty());
	}
}
