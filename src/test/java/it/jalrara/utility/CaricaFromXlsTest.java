/*
 * Runs the xls loading programs through their main methods with ProgrammaMain.esegui, passing the
 * temp directory under which scrivi writes the "E:/..." files. The workbooks are built with Apache
 * POI, and the MySQL databases the programs name are created by ProgrammaMain.creaDatabase and
 * seeded with plain SQL. The results are then checked from the captured output or by querying the
 * tables. creaResocasa runs once per class and prepares the resocasa rows used by both document
 * tests, while caricaArticoliFromXls builds its own magazzino database. The temp directory is
 * static, so it is shared across the whole class.
 */
package it.jalrara.utility;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.logica.GestioneConfigurazione;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * I programmi di caricamento da xls lanciati dal loro main, con il database locale che nominano
 * (la porta 3316 di caricaDocInputFromXls* si imposta con -DdbPort) e i file "E:/..." che su Linux
 * stanno sotto la directory di lavoro.
 */
class CaricaFromXlsTest {

	/**
	 * Static so the static helpers scrivi and foglioArticoli can resolve files against it.
	 */
	@TempDir
	static Path dir;

	/**
	 * Id of the seeded web_user row, also used as owner of the seeded supplier.
	 */
	static final String UTENTE = "1587063902213";

	@BeforeAll
	static void creaResocasa() throws Exception {
		// The connection from creaDatabase is closed by try-with-resources once the seed rows are
		// in.
		try (Connection conn = ProgrammaMain.creaDatabase("resocasa"); Statement st = conn.createStatement()) {
			st.executeUpdate("INSERT INTO web_user (idUser, idPadre, user, password, gruppo, nome, cognome, mail, ruolo, idStato, ereditaVisibilita, creaUtenti, lingua, owner) "
					+ "VALUES ('" + UTENTE + "', '1', 'leo', '', 'Admin', 'Leo', 'Neri', 'leo@localhost', 'User', 1, 'NO', 'NO', 'it', '1')");
			// The supplier is found by the name in the sheet's supplier column, including the row
			// written with a trailing space.
			st.executeUpdate("INSERT INTO fornitori (codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, codiceFiscale, statoFornitore, note, owner, ownerModifica) "
					+ "VALUES ('MA002', 'Idraulica Rossi', '', '', '', '', '01234567890', '', 1, '', '" + UTENTE + "', '" + UTENTE + "')");
			// Bank id 4 and cost centre id 14 are fixed because the docinputscad and
			// docinputcentro checks expect exactly these ids.
			st.executeUpdate("INSERT INTO mybanca (id, codice, banca, IBAN, idStato, owner) VALUES (4, 'FIN', 'Fineco', 'IT00F0301503200000000000001', 1, '1')");
			st.executeUpdate("INSERT INTO centricosto (id, codice, nome, tipo, descrizione, ordine) VALUES (14, 'CASA', 'Casa', 'COSTO', 'Spese di casa', 1)");
		}
	}

	/**
	 * The name contains the "E:" directory, so parent directories are created first.
	 */
	private static void scrivi(Workbook wb, String nomeFile) throws Exception {
		Path file = dir.resolve(nomeFile);
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			wb.write(out);
		}
	}

	/**
	 * Appends one row after the last. Only String, Double and Date values make cells, so null
	 * leaves the column empty and an Integer would be skipped silently, which is why numbers are
	 * written as 5.0 or 80.0.
	 */
	private static void riga(Sheet sheet, CellStyle stileData, Object... valori) throws Exception {
		Row row = sheet.createRow(sheet.getLastRowNum() + 1);
		for (int i = 0; i < valori.length; i++) {
			if (valori[i] instanceof String) {
				row.createCell(i).setCellValue((String) valori[i]);
			} else if (valori[i] instanceof Double) {
				row.createCell(i).setCellValue((Double) valori[i]);
			} else if (valori[i] instanceof java.util.Date) {
				row.createCell(i).setCellValue((java.util.Date) valori[i]);
				row.getCell(i).setCellStyle(stileData);
			}
		}
	}

	@Test
	void caricaDocInputFromXlsFineco() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Workbook wb = new XSSFWorkbook();
		CellStyle stileData = wb.createCellStyle();
		// Date cells get this format so they are stored as date-formatted numeric cells.
		stileData.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
		Sheet sheet = wb.createSheet("Movimenti");
		// A title row comes before the header, so the header sits on the second row.
		sheet.createRow(0).createCell(0).setCellValue("Movimenti conto corrente");
		riga(sheet, stileData, "Data", "Entrate", "Uscite", "Nome Fornitori", "CC", "Descrizione", "Descrizione_Completa");
		riga(sheet, stileData, sdf.parse("15-02-2022"), 120.5, null, "Idraulica Rossi", "Casa", "Bonifico", "Bonifico ricevuto da Idraulica Rossi");
		riga(sheet, stileData, sdf.parse("03-03-2022"), null, -45.3, "Idraulica Rossi ", "Casa", "Pagamento", "Pagamento fattura 12");
		// le spese con carta di credito si saltano
		riga(sheet, stileData, sdf.parse("10-03-2022"), null, -19.9, "Idraulica Rossi", "Casa", "Utilizzo carta di credito", "Carta *1234");
		scrivi(wb, "E:/fineco04.01.2019-04.01.2023.xlsx");

		// -DdbPort=3306 replaces the default port named in the class comment.
		String out = ProgrammaMain.esegui(caricaDocInputFromXlsFineco.class, dir, "-DdbPort=3306");

		// Output lists all three rows with the amount as a positive total, including the card
		// payment. The document lines, coded fineco_1 and fineco_2 by row, appear twice and leave
		// the card row out.
		String documenti = "0:fineco_1 120.5 15-02-2022 Bonifico ricevuto da Idraulica Rossi \n"
				+ "1:fineco_2 45.3 03-03-2022 Pagamento fattura 12 \n";
		assertEquals("0 :  -> totale:120.5 (Idraulica Rossi) (Casa)\n"
				+ "1 :  -> totale:45.3 (Idraulica Rossi) (Casa)\n"
				+ "2 :  -> totale:19.9 (Idraulica Rossi) (Casa)\n"
				+ documenti + documenti, out);
	}

	@Test
	void caricaDocInputFromXls() throws Exception {
		Workbook wb = new HSSFWorkbook();
		CellStyle stileData = wb.createCellStyle();
		stileData.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
		Sheet sheet = wb.createSheet("Focus");
		// An empty first row puts the header on the second row.
		sheet.createRow(0);
		riga(sheet, stileData, "DATA", "DESCRIZIONE", "Manut.");
		riga(sheet, stileData, new SimpleDateFormat("dd-MM-yyyy").parse("12-05-2020"), "Revisione caldaia", 80.0);
		// A row with no amount in "Manut." produces no document.
		riga(sheet, stileData, new SimpleDateFormat("dd-MM-yyyy").parse("20-05-2020"), "Nessuna spesa");
		scrivi(wb, "E:/ResoCasa29052020.xls");

		// nessun messaggio di errore; la riga con l'importo e' salvata con il centro di costo e la scadenza
		assertEquals("", ProgrammaMain.esegui(caricaDocInputFromXls.class, dir, "-DdbPort=3306"));
		// Connects straight to resocasa as root to check what the program stored.
		try (Connection conn = DriverManager.getConnection("jdbc:mysql://localhost:3306/resocasa", "root", ""); Statement st = conn.createStatement()) {
			// The document code joins the column header with a counter, giving "Manut._1".
			assertEquals("Manut._1:Revisione caldaia:80;", consulta(st, "SELECT concat(codiceDoc, ':', descrizione, ':', totaleDoc) FROM docinput"));
			assertEquals("14:80;", consulta(st, "SELECT concat(idCentroCosto, ':', imponibile) FROM docinputcentro"));
			assertEquals("4:80;", consulta(st, "SELECT concat(idBanca, ':', totale) FROM docinputscad"));
		}
	}

	/**
	 * Each call overwrites the same file, changing only the second article's category.
	 */
	static void foglioArticoli(String categoria2) throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet("Foglio1");
		riga(sheet, null, "CODICE", "NOME", "DESCRIZIONE", "CATEGORIA", "NOTE", "magazzino", "Qty");
		riga(sheet, null, "C100", "Condensatore 100uF", "Elettrolitico 100uF", "COND", "", "RIS", 5.0);
		riga(sheet, null, "C220", "Condensatore 220uF", "Elettrolitico 220uF", categoria2, "scorta ", "RIS", 12.0);
		scrivi(wb, "E:/Condensatori Riserva Completo.xlsx");
	}

	/**
	 * Joins the first column of every row with a trailing ";", and returns "" when there are no
	 * rows.
	 */
	static String consulta(Statement st, String sql) throws Exception {
		StringBuilder retVal = new StringBuilder();
		try (ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				retVal.append(rs.getString(1)).append(";");
			}
		}
		return retVal.toString();
	}

	@Test
	void caricaArticoliFromXls() throws Exception {
		// database "magazzino" con l'utente, la categoria e il magazzino che il main e il foglio nominano;
		// la data dell'inventario iniziale si imposta come dalla pagina delle impostazioni
		try (Connection conn = ProgrammaMain.creaDatabase("magazzino"); Statement st = conn.createStatement()) {
			st.executeUpdate("INSERT INTO web_user (idUser, idPadre, user, password, gruppo, nome, cognome, mail, ruolo, idStato, ereditaVisibilita, creaUtenti, lingua, owner) "
					+ "VALUES ('1705479112017', '1', 'mag', '', 'Admin', 'Mario', 'Bianchi', 'mag@localhost', 'User', 1, 'NO', 'NO', 'it', '1')");
			st.executeUpdate("INSERT INTO categoriearticoli (codice, nome, descrizione, idStato, note, owner) VALUES ('COND', 'Condensatori', 'Condensatori', 1, '', '1')");
			st.executeUpdate("INSERT INTO magazzini (codice, nome, descrizione, idStato, tipo, owner) VALUES ('RIS', 'Riserva', '', 1, 'MAGAZZINO', '1705479112017')");
			new GestioneConfigurazione().updateInsertConfigFromChiave(conn, "1", "*", "DATA_INVENTARIO_INIZIALE", "1577836800000", "");

			// una categoria che non esiste: nessun movimento
			foglioArticoli("NOCAT");
			// With an unknown category the output names it and no warehouse movement is written.
			String out = ProgrammaMain.esegui(caricaArticoliFromXls.class, dir);
			assertTrue(out.contains("categorie non trovate:[NOCAT]"), out);
			assertEquals("0;", consulta(st, "SELECT count(*) FROM movimentimagazzino"));
			// Clears any articles the first run inserted, so the second run starts from an empty
			// table.
			st.executeUpdate("DELETE FROM articoli");

			foglioArticoli("COND");
			out = ProgrammaMain.esegui(caricaArticoliFromXls.class, dir);
			assertTrue(out.contains("movimento inserito id:"), out);
			// Existing notes keep their text, trailing space included, and get the automatic
			// marker appended.
			assertEquals("C100:##--inserito in automatico--##;C220:scorta ##--inserito in automatico--##;",
					consulta(st, "SELECT concat(codice, ':', note) FROM articoli ORDER BY codice"));
			// Both articles go into one movement, not one each.
			assertEquals("1;", consulta(st, "SELECT count(*) FROM movimentimagazzino"));
			// The movement uses the opening-inventory cause and carries each sheet quantity on the
			// article and the warehouse named in the row.
			assertEquals("Inventario Iniziale:C100:RIS:5;Inventario Iniziale:C220:RIS:12;",
					consulta(st, "SELECT concat(c.nome, ':', a.codice, ':', g.codice, ':', am.qta) FROM movimentimagazzino m "
							+ "JOIN causalemagazzino c ON c.id = m.idCausaleMagazzino JOIN movimentimagazzinoarticoli am ON am.idMovimentoMagazzino = m.id "
							+ "JOIN articoli a ON a.id = am.idArticolo JOIN magazzini g ON g.id = am.idMagazzino ORDER BY a.codice"));
		}
	}
}
