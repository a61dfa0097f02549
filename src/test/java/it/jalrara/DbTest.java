package it.jalrara;

import it.jalrara.logica.GestioneAggiorna;
import it.jalrara.utility.DbUtility;

import java.sql.Connection;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base dei test sul DB: connessione dal pool di DbUtility (configValue.properties),
 * database portato alla versione corrente, bundle dei messaggi come lo usano le pagine.
 */
public abstract class DbTest {

	protected static Connection conn;
	protected static final ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages", new Locale("it", "IT"));

	@BeforeAll
	static void apriConnessione() throws Exception {
		conn = DbUtility.getConnection();
		new GestioneAggiorna().aggiornaDBForVersione(conn);
	}

	@AfterAll
	static void chiudiConnessione() {
		DbUtility.closeConnection(conn);
	}
}
