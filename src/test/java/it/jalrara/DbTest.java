package it.jalrara;

import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.FileDB;
import it.jalrara.logica.GestioneAggiorna;
import it.jalrara.logica.GestioneFileDB;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.GregorianCalendar;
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
	/**
	 * The Italian locale is fixed, so message texts do not depend on the machine's locale.
	 */
	protected static final ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages", new Locale("it", "IT"));

	@BeforeAll
	static void apriConnessione() throws Exception {
		// Order matters: drop the pool, recreate the database, then connect and run the upgrade on
		// the fresh schema.sql.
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
		// There is no database in the URL, so DROP and CREATE can run whatever the target's state.
		String url = "jdbc:mysql://" + cred.getHost() + ":" + cred.getPort() + "/";
		try (Connection c = DriverManager.getConnection(url, cred.getUser(), cred.getPassword()); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + nomeDB);
			st.execute("CREATE DATABASE " + nomeDB + " CHARACTER SET utf8mb4");
		}
		String schema;
		try (InputStream in = DbTest.class.getResourceAsStream("/it/jalrara/config/schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// allowMultiQueries lets the whole of schema.sql, with its many statements, run in one
		// execute.
		try (Connection c = DriverManager.getConnection(url + nomeDB + "?allowMultiQueries=true&characterEncoding=UTF-8", cred.getUser(), cred.getPassword());
				Statement st = c.createStatement()) {
			st.execute(schema);
		}
	}

	/** Archivia un template (nome del file: nomeObjectRif.html), come lo carica l'applicazione. */
	protected static void salvaTemplate(String nomeObjectRif, String testo) throws Exception {
		salvaTemplate(nomeObjectRif, nomeObjectRif + ".html", testo);
	}

	protected static void salvaTemplate(String nomeObjectRif, String nomeFile, String testo) throws Exception {
		salvaFileDB(-1, nomeObjectRif, nomeFile, testo);
	}

	/** Archivia un file di testo legato all'oggetto indicato (-1: nessun oggetto). */
	protected static void salvaFileDB(int idObjectRif, String nomeObjectRif, String nomeFile, String testo) throws Exception {
		GestioneFileDB gestFileDB = new GestioneFileDB();
		FileDB fileDB = new FileDB();
		fileDB.setNomeFileOriginale(nomeFile);
		fileDB.setContentType(gestFileDB.getMimeType(nomeFile));
		fileDB.setNomeFileUpload(StringUtility.getNomeFileUpload(fileDB.getContentType(), "1"));
		fileDB.setIdObjectRif(idObjectRif);
		fileDB.setNomeObjectRif(nomeObjectRif);
		fileDB.setStato(gestFileDB.getStatoFileDBFromId(1, rb));
		fileDB.setRisoluzione("");
		fileDB.setData(testo.getBytes(StandardCharsets.UTF_8));
		fileDB.setSize(fileDB.getData().length);
		fileDB.setOwner("1");
		fileDB.setOwnerModifica("1");
		// The insert must return a positive id, or the test setup fails here.
		assertTrue(gestFileDB.insertFileDBReturnID(conn, fileDB) > 0);
	}

	/** Timestamp (millisecondi) della mezzanotte del giorno indicato. */
	protected static String ts(int giorno, int mese, int anno) {
		// GregorianCalendar months start at 0, so mese is 1-based here. Midnight is taken in the
		// default time zone.
		return Long.toString(new GregorianCalendar(anno, mese - 1, giorno).getTimeInMillis());
	}
}
