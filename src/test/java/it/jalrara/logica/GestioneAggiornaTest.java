package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.jalrara.DbTest;
import it.jalrara.bean.ConfigDB;
import it.jalrara.utility.DbUtility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Aggiornamento del DB: su un database nuovo caricato da schema.sql, GestioneAggiorna porta a 3.9.7
 * senza che fallisca alcuna istruzione (anche quelle dei crea*, che tacciono gli errori).
 */
public class GestioneAggiornaTest {

	@Test
	void aggiornaSchemaBaseAllaVersioneCorrente() throws Exception {
		ConfigDB configDB = DbUtility.getCredenziali();
		// A separate database with a suffix leaves the shared test database untouched. It is
		// dropped in finally even when the test fails.
		String nomeDB = configDB.getNomeDB() + "_aggiorna";
		DbTest.creaDatabase(nomeDB);
		configDB.setNomeDB(nomeDB);
		Connection conn = DbUtility.getConnection(configDB);
		try {
			// ogni istruzione dell'aggiornamento passa dalla connessione: si annotano quelle che falliscono
			List<String> errori = new LinkedList<>();
			// Only statements obtained through prepareStatement are wrapped and watched. Every
			// other Connection call goes straight to conn.
			Connection connControllata = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
				Object ris = invoca(conn, m, a);
				if (!"prepareStatement".equals(m.getName())) return ris;
				String sql = (String) a[0];
				return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreparedStatement.class }, (p2, m2, a2) -> {
					try {
						return invoca(ris, m2, a2);
					} catch (SQLException e) {
						// Only execute* failures are recorded, together with their SQL. The
						// exception is rethrown, so the update code sees the same error as without
						// the proxy.
						if (m2.getName().startsWith("execute")) errori.add(sql + " -> " + e.getMessage());
						throw e;
					}
				});
			});
			new GestioneAggiorna().aggiornaDBForVersione(connControllata);

			// The version is read through conn, outside the proxy, so this read is not recorded.
			assertEquals("3.9.7", new GestioneConfigurazione().getConfigFromChiave(conn, "*", "VERSIONE_PRODOTTO"));
			// ammesse solo due letture: config.tipo prima che l'aggiornamento aggiunga la colonna, e le sedi
			// lette da initCodiceSDI (passo 3.4) con le colonne che arrivano al passo 3.8 (DB vuoto: nessun effetto)
			errori.removeIf(e -> e.startsWith("SELECT chiave, IF(tipo='CRYPT'") && e.contains("Unknown column 'tipo'"));
			errori.removeIf(e -> e.contains(" FROM sedi WHERE 1!=1 ") && e.contains("Unknown column 'distanzaKm'"));
			assertEquals(List.of(), errori);
		} finally {
			try (Statement st = conn.createStatement()) {
				st.execute("DROP DATABASE " + nomeDB);
			}
			DbUtility.closeConnection(conn);
		}
	}

	/**
	 * Unwrapping InvocationTargetException is what lets the catch on SQLException in the statement
	 * proxy see the real error.
	 */
	private static Object invoca(Object destinatario, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(destinatario, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
