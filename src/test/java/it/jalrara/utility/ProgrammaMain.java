package it.jalrara.utility;

import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.bean.ConfigDB;
import it.jalrara.logica.GestioneAggiorna;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Per i test dei programmi con main: il database locale che nominano e il lancio in una JVM a parte. */
final class ProgrammaMain {

	private ProgrammaMain() {
	}

	/** Ricrea il database (root senza password su localhost:3306) da schema.sql, lo aggiorna e ne da' la connessione. */
	static Connection creaDatabase(String nomeDB) throws Exception {
		DbTest.creaDatabase(nomeDB);
		ConfigDB configDB = new ConfigDB();
		configDB.setHost("localhost");
		configDB.setPort("3306");
		configDB.setNomeDB(nomeDB);
		configDB.setUser("root");
		configDB.setPassword("");
		Connection retVal = DbUtility.getConnection(configDB);
		// Fails the test at setup if the schema update returns false.
		assertTrue(new GestioneAggiorna().aggiornaDBForVersione(retVal));
		return retVal;
	}

	/** Lancia il main del programma in una JVM con directory di lavoro dir; restituisce stdout e stderr. */
	static String esegui(Class<?> programma, Path dir, String... opzioniJvm) throws Exception {
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		// lanciato dal console launcher di JUnit le classi stanno nel class loader del contesto
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Classes from the context URLClassLoader are not in java.class.path, so without these
		// URLs the child JVM could not find the program; toURI then Paths.get accepts only file
		// URLs.
		if (cl instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) cl).getURLs()) {
				cp.append(File.pathSeparator).append(Paths.get(url.toURI()));
			}
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		cmd.addAll(Arrays.asList(opzioniJvm));
		cmd.addAll(Arrays.asList("-cp", cp.toString(), programma.getName()));
		// Stderr is merged into stdout so a single read gathers both, and reading to the end
		// before waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String retVal = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The 60-second limit starts only after the output has been read to its end.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return retVal;
	}
}
