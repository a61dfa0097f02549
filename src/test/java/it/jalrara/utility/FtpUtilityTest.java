/*
 * Tests FtpUtility against an embedded FTP server on loopback whose single user has a temp
 * directory as home. @BeforeAll starts the server on a free port and stores host, port and
 * credentials as configuration rows through the inherited conn; FtpUtility then connects using
 * those rows. Tests save byte buffers through FtpUtility and check the resulting files directly on
 * disk under home. They also borrow clients from the pool to look up, delete and upload files.
 * Server, directory and settings are shared by all tests, so files left by one test stay visible
 * to the next.
 */
package it.jalrara.utility;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.logica.GestioneConfigurazione;
import it.sauronsoftware.ftp4j.FTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Archivio dei documenti su FTP (Apache FtpServer su localhost), con il pool di client. */
class FtpUtilityTest extends DbTest {

	/**
	 * The FTP root "/" maps to this directory, so "/documenti/..." ends up under home/documenti.
	 */
	@TempDir
	static Path home;

	static FtpServer server;

	private final FtpUtility ftpUtil = new FtpUtility();

	@BeforeAll
	static void avviaServerFtp() throws Exception {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port; the real number is read back only after start.
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener());
		BaseUser utente = new BaseUser();
		utente.setName("archivio");
		utente.setPassword("segreta");
		utente.setHomeDirectory(home.toString());
		// Without write permission the server would refuse the uploads, directory creation and
		// deletes these tests perform.
		utente.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		serverFactory.getUserManager().save(utente);
		server = serverFactory.createServer();
		server.start();
		int porta = serverFactory.getListener("default").getPort();

		// impostazioni come le salva la pagina di configurazione
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// Saved with the same helper the configuration page uses; a later test reads PORT_FTP back
		// with owner "*".
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "TIPO_SAVE", "FTP", "");
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "HOST_FTP", "localhost", "");
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PORT_FTP", Integer.toString(porta), "");
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "UTENTE_FTP", "archivio", "");
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PASSWORD_FTP", "segreta", "");
	}

	@AfterAll
	static void fermaServerFtp() {
		server.stop();
	}

	/**
	 * Wraps UTF-8 text in a buffer, the form salvaBaosAndReturnNomeFile takes.
	 */
	private static ByteArrayOutputStream baos(String testo) throws Exception {
		ByteArrayOutputStream retVal = new ByteArrayOutputStream();
		retVal.write(testo.getBytes(StandardCharsets.UTF_8));
		return retVal;
	}

	@Test
	void salvaTrovaCancellaFile() throws Exception {
		String pathFile = "/documenti/fatture/2024/Fattura_7.pdf";
		ByteArrayOutputStream pdf = baos("%PDF-1.4 fattura 7");
		// The checksum is computed from the same buffer being saved, because the stored name is
		// expected to be the base name plus "_" plus the MD5, then the extension.
		String md5 = new StringUtility().getMD5Checksum(pdf);

		String nome = ftpUtil.salvaBaosAndReturnNomeFile(conn, pathFile, pdf);
		assertEquals("Fattura_7_" + md5 + ".pdf", nome);
		// The leading "/" of the FTP path is dropped so the path resolves under home.
		Path salvato = home.resolve("documenti/fatture/2024").resolve(nome);
		assertArrayEquals(pdf.toByteArray(), Files.readAllBytes(salvato));

		// closeFTP runs in finally, so the borrowed client goes back to the pool even when an
		// assertion fails.
		GenericObjectPool pool = ftpUtil.getPoolFTP(null);
		FTPClient ftp = ftpUtil.getFTP(pool);
		try {
			// The lookup uses the path without the checksum and finds the stored name that has it.
			assertEquals(nome, ftpUtil.getNameFileExist(ftp, pathFile));
			assertTrue(ftpUtil.cancellaFile(ftp, pathFile));
			assertFalse(Files.exists(salvato));
			// After the delete, the same lookup returns an empty string.
			assertEquals("", ftpUtil.getNameFileExist(ftp, pathFile));
		} finally {
			ftpUtil.closeFTP(pool, ftp);
		}
	}

	@Test
	void risalvataggioEPool() throws Exception {
		// il file rigenerato sostituisce il precedente con lo stesso nome e la stessa estensione
		String pathFile = "/documenti/listini/Listino_3.pdf";
		// Different content gives a different MD5 and so a different name; the listing below shows
		// that only the newer file remains.
		String primo = ftpUtil.salvaBaosAndReturnNomeFile(conn, pathFile, baos("listino versione 1"));
		String secondo = ftpUtil.salvaBaosAndReturnNomeFile(conn, pathFile, baos("listino versione 2"));
		assertNotEquals(primo, secondo);
		try (java.util.stream.Stream<Path> files = Files.list(home.resolve("documenti/listini"))) {
			assertArrayEquals(new Object[] { home.resolve("documenti/listini").resolve(secondo) }, files.toArray());
		}
		// un altro file il cui nome comincia con lo stesso nome resta
		String altro = ftpUtil.salvaBaosAndReturnNomeFile(conn, "/documenti/listini/Listino_31.pdf", baos("listino 31"));
		// Saving "Listino_3" again must not remove "Listino_31", even though its name starts with
		// the same text.
		ftpUtil.salvaBaosAndReturnNomeFile(conn, pathFile, baos("listino versione 3"));
		assertTrue(Files.exists(home.resolve("documenti/listini").resolve(altro)));

		// il pool da' client collegati, anche dopo che un client restituito e' stato chiuso
		GenericObjectPool pool = ftpUtil.getPoolFTP(null);
		FTPClient ftp = ftpUtil.getFTP(pool);
		assertTrue(ftp.isConnected());
		byte[] dati = "riga 1\nriga 2\n".getBytes(StandardCharsets.UTF_8);
		MyTransferListener listener = new MyTransferListener(dati.length);
		// A fresh client starts in the home root, so "note.txt" lands in home; restartAt and
		// streamOffset of 0 send the whole stream, and the listener counts every byte.
		ftp.upload("note.txt", new ByteArrayInputStream(dati), 0, 0, listener);
		assertEquals(dati.length, listener.getByteTransfered());
		assertArrayEquals(dati, Files.readAllBytes(home.resolve("note.txt")));
		// Closing disconnects the client, yet the pool still supplies a connected one afterwards.
		ftpUtil.closeFTP(pool, ftp);
		assertFalse(ftp.isConnected());
		FTPClient ftp2 = ftpUtil.getFTP(pool);
		assertTrue(ftp2.isConnected());
		ftpUtil.closeFTP(pool, ftp2);

		// senza server raggiungibile il salvataggio non restituisce un nome
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String porta = gestConf.getConfigFromChiave(conn, "*", "PORT_FTP");
		int portaChiusa;
		// Binding port 0 and closing the socket yields a port with nothing listening on it, so the
		// connection attempt fails.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			portaChiusa = s.getLocalPort();
		}
		try {
			gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PORT_FTP", Integer.toString(portaChiusa), "");
			// When the connection fails, the save returns an empty string instead of a file name.
			assertEquals("", ftpUtil.salvaBaosAndReturnNomeFile(conn, pathFile, baos("x")));
		} finally {
			// Restores the real port, because the server and configuration are shared with the
			// other tests.
			gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PORT_FTP", porta, "");
		}
	}
}
