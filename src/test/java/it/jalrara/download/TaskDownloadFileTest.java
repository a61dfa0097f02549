/*
 * Runs TaskDownloadFile against an in-process HTTP server on a loopback port that serves a fixed
 * 50000-byte payload at a single path and answers 404 elsewhere. Each test points catalina.home at
 * a tomcat folder inside a temporary directory, so Update and commands folders made beside it are
 * where the batch files are expected. The property is restored after each test because it is
 * JVM-wide.
 */
package it.jalrara.download;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.bean.ConfigDB;
import it.jalrara.logica.GestioneAggiorna;
import it.jalrara.utility.DbUtility;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/** Scarico della nuova versione da un server HTTP locale e file batch di aggiornamento e backup. */
class TaskDownloadFileTest {

	@TempDir
	Path dir;

	HttpServer server;
	String catalinaHomePrec;
	final byte[] war = new byte[50000];

	@BeforeEach
	void avvia() throws Exception {
		// A fixed seed makes the payload the same on every run, so the byte-for-byte comparisons
		// are reproducible.
		new Random(7).nextBytes(war);
		// Port 0 lets the system pick a free port; url() reads the chosen one back through
		// getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/versioni/PortableMag.war", scambio -> {
			// Sending the exact length sets Content-Length, which the task reports through
			// getContentLength.
			scambio.sendResponseHeaders(200, war.length);
			try (OutputStream out = scambio.getResponseBody()) {
				out.write(war);
			}
		});
		server.start();
		// <catalina.home> = dir/tomcat: le cartelle Update e commands stanno accanto, in dir
		catalinaHomePrec = System.getProperty("catalina.home");
		Files.createDirectories(dir.resolve("tomcat"));
		System.setProperty("catalina.home", dir.resolve("tomcat").toString());
	}

	@AfterEach
	void ferma() {
		server.stop(0);
		// System.setProperty rejects a null value, so an originally absent property has to be
		// cleared instead.
		if (catalinaHomePrec == null) {
			System.clearProperty("catalina.home");
		} else {
			System.setProperty("catalina.home", catalinaHomePrec);
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	// come la pagina: il task parte in un thread e se ne segue l'avanzamento
	private TaskDownloadFile scarica(String url, Path file, String tipo) throws Exception {
		TaskDownloadFile task = new TaskDownloadFile(url, file.toString(), 4096, tipo);
		Thread t = new Thread(task);
		t.start();
		// The join waits at most 30 seconds, and the following assertion turns a hung download
		// into a failure instead of a test that never ends.
		t.join(30000);
		assertFalse(t.isAlive());
		return task;
	}

	@Test
	void scaricaVersioneECreaBatchAggiornamento() throws Exception {
		Path update = Files.createDirectories(dir.resolve("Update"));
		Path fileWar = update.resolve("PortableMag.war");
		TaskDownloadFile task = scarica(url("/versioni/PortableMag.war"), fileWar, "upversion");

		assertTrue(task.isStarted());
		assertTrue(task.isCompleted());
		assertFalse(task.isRunning());
		assertEquals(war.length, task.getContentLength());
		assertEquals(Integer.valueOf(war.length), task.getResult());
		assertArrayEquals(war, Files.readAllBytes(fileWar));

		String bat = new String(Files.readAllBytes(update.resolve("aggiornaVersione.bat")), StandardCharsets.UTF_8);
		assertTrue(bat.startsWith("@echo off\n"));
		// The expected text uses the platform separator, so the assertion follows the operating
		// system running the test.
		assertTrue(bat.contains("call %PATHCMD%" + java.io.File.separator + "backup_db.bat"));
		assertTrue(bat.contains("copy /y PortableMag.war %PATHWEBAPPS%\n"));
	}

	@Test
	void batchBackupDB() throws Exception {
		GestioneAggiorna gestAgg = new GestioneAggiorna();
		// senza la cartella commands non scrive nulla
		assertTrue(gestAgg.creaFileBatchBackupDB());
		assertFalse(Files.exists(dir.resolve("commands")));

		Path commands = Files.createDirectories(dir.resolve("commands"));
		assertTrue(gestAgg.creaFileBatchBackupDB());
		ConfigDB db = DbUtility.getCredenziali();
		String bat = new String(Files.readAllBytes(commands.resolve("backup_db.bat")), StandardCharsets.UTF_8);
		// With an empty password no -p option is added, so the expected line then holds two spaces
		// between the user and --host.
		String pwd = "".equals(db.getPassword()) ? "" : "-p" + db.getPassword();
		assertTrue(bat.contains("\nmysqldump --hex-blob -u" + db.getUser() + " " + pwd + " --host=" + db.getHost() + " --port " + db.getPort()
				+ " " + db.getNomeDB() + " > ../../BackupDB/%nameDUMP%\n"), bat);
	}

	@Test
	void scaricoFallito() throws Exception {
		// risorsa assente (404): il task si ferma senza completare e senza batch di aggiornamento
		Path update = Files.createDirectories(dir.resolve("Update"));
		// This path does not match the only registered context, so the server answers 404.
		TaskDownloadFile task = scarica(url("/versioni/manca.war"), update.resolve("PortableMag.war"), "upversion");
		assertTrue(task.isStarted());
		assertFalse(task.isRunning());
		assertFalse(task.isCompleted());
		assertNull(task.getResult());
		assertFalse(Files.exists(update.resolve("aggiornaVersione.bat")));

		// scaricato un file qualsiasi (tipo diverso da upversion) il batch non si crea
		Files.write(update.resolve("PortableMag.war"), war);
		// A type other than upversion produces no update batch, even with a war already present in
		// Update.
		task = scarica(url("/versioni/PortableMag.war"), dir.resolve("copia.war"), "file");
		assertTrue(task.isCompleted());
		assertArrayEquals(war, Files.readAllBytes(dir.resolve("copia.war")));
		assertFalse(Files.exists(update.resolve("aggiornaVersione.bat")));
	}
}
