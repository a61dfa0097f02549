package it.jalrara.utility;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Il programma di controllo it.jalrara.utility.test sul suo database locale "vacuumsm". */
class TestProgrammaTest {

	@TempDir
	Path dir;

	/**
	 * Returns the first generated key and fails if the insert produced none.
	 */
	private static int inserisci(Statement st, String sql) throws Exception {
		st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
		try (ResultSet rs = st.getGeneratedKeys()) {
			assertTrue(rs.next());
			return rs.getInt(1);
		}
	}

	@Test
	void trovaMovimentiDoppiDDTFattura() throws Exception {
		int movDdtA, movFattA;
		try (Connection conn = ProgrammaMain.creaDatabase("vacuumsm"); Statement st = conn.createStatement()) {
			// DDT A fatturato con la fattura 101: merce movimentata sia dal DDT sia dalla fattura
			int ddtA = inserisci(st, "INSERT INTO ddt (idFattura) VALUES (101)");
			movDdtA = inserisci(st, "INSERT INTO movimentimagazzino (idDocumento, tipoIdDocumento) VALUES (" + ddtA + ", 'DDT')");
			movFattA = inserisci(st, "INSERT INTO movimentimagazzino (idDocumento, tipoIdDocumento) VALUES (101, 'FATTURA')");
			// DDT B fatturato con la 102, movimentato solo dal DDT
			int ddtB = inserisci(st, "INSERT INTO ddt (idFattura) VALUES (102)");
			inserisci(st, "INSERT INTO movimentimagazzino (idDocumento, tipoIdDocumento) VALUES (" + ddtB + ", 'DDT')");
			// DDT C non fatturato: fuori dal controllo
			int ddtC = inserisci(st, "INSERT INTO ddt (idFattura) VALUES (-1)");
			inserisci(st, "INSERT INTO movimentimagazzino (idDocumento, tipoIdDocumento) VALUES (" + ddtC + ", 'DDT')");
		}

		// The program runs in the temporary directory, after the connection above is closed.
		String out = ProgrammaMain.esegui(test.class, dir);

		// DDT A and B have an invoice and C (-1) does not, so each map holds 2 entries.
		assertTrue(out.startsWith("INIZIO\nmappaidDDTidFatt:2\n"), out);
		assertTrue(out.contains("\tlistaIdDDT:2  mappaidDDTidMovMag:2\n"), out);
		// Only invoice 101 has its own movement, so it maps to movFattA alone.
		assertTrue(out.contains("\tlistaIdFATT:2  mappaidFATTidMovMag:1  {101=" + movFattA + "}\n"), out);
		// Only DDT A is moved both by itself and by its invoice, so its two movements are listed.
		assertTrue(out.contains("count0: 2 count1: 2 count2: 1\n-> : [" + movDdtA + ", " + movFattA + "]\nFINE ("), out);
		assertFalse(out.contains("Exception"), out);
	}
}
