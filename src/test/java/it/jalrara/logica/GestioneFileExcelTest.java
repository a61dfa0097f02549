/*
 * Exports customers to an xls workbook with GestioneFileExcel and reads columns back by header
 * name. xlsClienti inserts two new customers, each with one administrative address, and exports
 * only those two ids. The first test reads the columns back in the order they are requested. The
 * second test feeds infoFileXls the export, an unknown sheet and bytes that are not a spreadsheet,
 * and checks the error messages and the rows it returns.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Sede;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/** Elenco dei clienti esportato in xls e colonne rilette dal file. */
class GestioneFileExcelTest extends DbTest {

	private final GestioneFileExcel gestXls = new GestioneFileExcel();

	/**
	 * Gets a fresh code from getNuovoCodiceCliente and fills the optional fields with empty
	 * strings. It then links one "SEDE_AMM" address through the customer id and the "Cliente"
	 * object name, and returns the id.
	 */
	private int inserisciCliente(String nome, String pIva, String sdi) throws Exception {
		GestioneClienti gestCli = new GestioneClienti();
		Cliente c = new Cliente();
		c.setCodice(gestCli.getNuovoCodiceCliente(conn, ""));
		c.setNome(nome);
		c.setCognome("");
		c.setPartitaIVA(pIva);
		c.setCodiceFiscale("");
		c.setMail("");
		c.setPec("");
		c.setCodiceSDI(sdi);
		c.setContributoIntegrativo("");
		c.setNote("");
		c.setOwner("1");
		c.setOwnerModifica("1");
		c.setStato(gestCli.getStatoClienteFromId(1, rb));
		int id = gestCli.insertClienteReturnID(conn, c);
		assertTrue(id > 0);
		Sede s = new Sede();
		s.setIdObjectRif(id);
		s.setNomeObjectRif("Cliente");
		s.setTipo("SEDE_AMM");
		s.setIndirizzo("Via Garibaldi 3");
		s.setCitta("Ivrea");
		s.setCap("10100");
		s.setProvincia("TO");
		s.setNazione("Italia");
		s.setOwner("1");
		s.setOwnerModifica("1");
		assertTrue(new GestioneSede().insertSede(conn, s));
		return id;
	}

	/**
	 * Only the ids in listaID are exported, so the file holds these two customers whatever else is
	 * in the database.
	 */
	private byte[] xlsClienti() throws Exception {
		LinkedList listaID = new LinkedList();
		listaID.add(inserisciCliente("Bianchi Serramenti", "01122334455", "M5UXCR1"));
		listaID.add(inserisciCliente("Verdi Costruzioni", "09988776655", "KRRH6B9"));
		LinkedList<DatiSheetXls> listaDati = gestXls.getListaDatiSheetXlsFromMappaClienti(conn, true, listaID, new LinkedHashMap(), rb);
		return gestXls.getXlsFromListaDatiSheet(listaDati, new LinkedHashMap()).toByteArray();
	}

	@Test
	void esportaClientiERileggiColonne() throws Exception {
		byte[] xls = xlsClienti();
		assertTrue(xls.length > 0);

		// Each returned row lists the values of the requested headers on the "Anagrafica" sheet,
		// in the order the headers are given.
		LinkedList<LinkedList<Object>> righe = gestXls.readColonneFromFile(new ByteArrayInputStream(xls), "Anagrafica",
				new LinkedList<String>(Arrays.asList("nome", "P.IVA", "codiceSDI")));
		assertEquals(2, righe.size());
		assertEquals(Arrays.asList("Bianchi Serramenti", "01122334455", "M5UXCR1"), righe.get(0));
		assertEquals(Arrays.asList("Verdi Costruzioni", "09988776655", "KRRH6B9"), righe.get(1));
	}

	@Test
	void infoFileXlsSegnalaErrori() throws Exception {
		byte[] xls = xlsClienti();

		// colonna assente e colonna ripetuta (mail sta nel cliente e nelle due sedi): nessuna riga letta
		HashMap<String, Object> info = gestXls.infoFileXls(new ByteArrayInputStream(xls), "Anagrafica",
				new LinkedList<String>(Arrays.asList("codice", "mail", "sconto")));
		// The sheet header line comes first, then one message per problem column with its name
		// upper-cased; "codice" is found once and produces no message.
		assertEquals(Arrays.asList("##### Nome Foglio: Anagrafica #####", "Colonna MAIL presente più volte", "Colonna SCONTO non trovata"),
				info.get("listaMsgErrori"));
		// Any error leaves the list of rows empty.
		assertTrue(((LinkedList) info.get("listaRigheLette")).isEmpty());

		// foglio inesistente, file che non e' un foglio di calcolo
		info = gestXls.infoFileXls(new ByteArrayInputStream(xls), "Fornitori", new LinkedList<String>(Arrays.asList("codice")));
		assertEquals(Arrays.asList("Nome Foglio: Fornitori  Non Conforme"), info.get("listaMsgErrori"));
		// Bytes that are not a workbook give a single file-level message instead of an exception.
		info = gestXls.infoFileXls(new ByteArrayInputStream("codice;nome".getBytes(StandardCharsets.UTF_8)), null,
				new LinkedList<String>(Arrays.asList("codice")));
		assertEquals(Arrays.asList("file Non Conforme"), info.get("listaMsgErrori"));

		// senza errori: le righe con le celle vuote a "---"
		info = gestXls.infoFileXls(new ByteArrayInputStream(xls), null, new LinkedList<String>(Arrays.asList("nome", "pec")));
		assertTrue(((LinkedList) info.get("listaMsgErrori")).isEmpty());
		// The empty pec field is read back as an empty string.
		assertEquals(Arrays.asList(Arrays.asList("Bianchi Serramenti", ""), Arrays.asList("Verdi Costruzioni", "")), info.get("listaRigheLette"));
	}
}
