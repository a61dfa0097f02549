package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.task.TaskIsCheckedOK;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Controllo della licenza: qui non c'e' chiave di prodotto ne' server di licenza, quindi tutto rifiuta.
 * Nessun host oltre localhost: URL_CHECK punta a 127.0.0.1:1, dove non ascolta nessuno.
 */
public class GestioneConfigurazioneLicenzaTest extends DbTest {

	private final GestioneConfigurazione gestConf = new GestioneConfigurazione();

	// le date che una risposta del server di licenza avrebbe lasciato in config
	private void dateDiUnaLicenzaPrecedente() throws Exception {
		// Port 1 on localhost refuses connections, so the check never gets a licence answer.
		gestConf.updateInsertConfigFromChiave(conn, "-", "-", "URL_CHECK", "http://127.0.0.1:1/", "");
		gestConf.updateInsertConfigFromChiave(conn, "-", "-", "PROX_UPDATE", "30", "");
		// 30 days in milliseconds is 30 × 86,400,000 = 2,592,000,000. That overflows int, which is
		// why the literal is long.
		gestConf.updateInsertConfigFromChiave(conn, "-", "-", "DATA_SCADENZA", Long.toString(System.currentTimeMillis() + 30 * 86400000L), "");
	}

	// nessuna data resta nel DB condiviso, anche se un controllo fallisce
	@AfterEach
	void togliDate() {
		// Runs even when a check fails. A key that is already gone only makes deleteChiave return
		// false.
		gestConf.deleteChiave(conn, "PROX_UPDATE");
		gestConf.deleteChiave(conn, "DATA_SCADENZA");
	}

	@Test
	void isCheckedOKRifiutaEToglieLeDateEIPermessi() throws Exception {
		dateDiUnaLicenzaPrecedente();
		// Precondition: no product key, so the check has nothing to validate.
		assertNull(gestConf.getConfigFromChiave(conn, "*", "PRODUCTKEY"));
		// The refusal also removes the stored dates, as the next two lines check.
		assertFalse(gestConf.isCheckedOK(conn));
		assertNull(gestConf.getConfigFromChiave(conn, "*", "PROX_UPDATE"));
		assertNull(gestConf.getConfigFromChiave(conn, "*", "DATA_SCADENZA"));

		// l'admin ha il permesso SaveUser, ma senza date di licenza non e' abilitato
		GestionePermessi gestPerm = new GestionePermessi();
		// The permission is granted, yet isUserAbilitato still answers false while the licence
		// dates are missing.
		assertTrue(gestPerm.getElencoCodiciPermessiUser(conn, "1", 1).contains("SaveUser"));
		assertFalse(gestPerm.isUserAbilitato(conn, "1", "SaveUser", rb));
	}

	@Test
	void taskIsCheckedOKInUnThreadToglieLeDate() throws Exception {
		dateDiUnaLicenzaPrecedente();
		TaskIsCheckedOK task = new TaskIsCheckedOK();
		// Runs the task as a Runnable on its own thread, as the application would.
		Thread thread = new Thread(task);
		thread.start();
		// Waits at most 30 seconds. If the task hangs, isCompleted fails instead of blocking the
		// build.
		thread.join(30000);
		assertTrue(task.isCompleted());
		// "complete" only means the task ended. The refusal shows in the removed dates.
		assertEquals("complete", task.getResult());
		assertNull(gestConf.getConfigFromChiave(conn, "*", "PROX_UPDATE"));
		assertNull(gestConf.getConfigFromChiave(conn, "*", "DATA_SCADENZA"));
	}

	@Test
	void attivazioneEMessaggiSenzaRisposta() {
		// gli indirizzi del server sono scritti nel codice: ogni connessione HTTP passa da un proxy su 127.0.0.1:1
		ProxySelector precedente = ProxySelector.getDefault();
		// The default ProxySelector is JVM-wide. It is restored in finally so that later tests do
		// not inherit it.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Every URI, whatever its host, goes through a proxy that refuses the connection.
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}
			// The failure is expected, so nothing is recorded.
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			// Without an answer both calls return null.
			assertNull(gestConf.getMappaFromActivation("Rossi srl", "rossi@localhost", null));
			assertNull(gestConf.sendMessage("support", "richiesta di prova", "rossi@localhost", null));
		} finally {
			ProxySelector.setDefault(precedente);
		}
	}
}
