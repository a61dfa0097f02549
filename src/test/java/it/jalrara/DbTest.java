package it.jalrara;

import it.jalrara.bean.ConfigDB;
import it.jalrara.logica.GestioneAggiorna;
import it.jalrara.utility.DbUtility;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base dei test sul DB: ogni classe parte da un database nuovo (schema.sql) portato alla versione corrente,
 * con la connessione dal pool di DbUtility (configValue.properties) e il bundle dei messaggi come lo usano le pagine.
 */
public abstract class DbTest {

	protected static Connection conn;
	protected static final ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages", new Locale("it", "IT"));

	@BeforeAll
	static void apriConnessione() throws Exception {
		DbUtility.deRegistraPool("ConnDB");
		creaDatabase(DbUtility.getCredenziali().getNomeDB());
		conn = DbUtility.getConnection();
		new GestioneAggiorna().aggiornaDBForVersione(conn);
	}

	@AfterAll
	static void chiudiConnessione() {
		DbUtility.closeConnection(conn);
	}

	/** Ricrea il database indicato e vi carica schema.sql (le tabelle prima del primo aggiornamento). */
	public static void creaDatabase(String nomeDB) throws Exception {
		ConfigDB cred = DbUtility.getCredenziali();
		Class.forName("org.gjt.mm.mysql.Driver");
		String url = "jdbc:mysql://" + cred.getHost() + ":" + cred.getPort() + "/";
		try (Connection c = DriverManager.getConnection(url, cred.getUser(), cred.getPassword()); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + nomeDB);
			st.execute("CREATE DATABASE " + nomeDB + " CHARACTER SET utf8mb4");
		}
		String schema;
		try (InputStream in = DbTest.class.getResourceAsStream("/it/jalrara/config/schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = DriverManager.getConnection(url + nomeDB + "?allowMultiQueries=true&characterEncoding=UTF-8", cred.getUser(), cred.getPassword());
				Statement st = c.createStatement()) {
			st.execute(schema);
		}
	}
}
