/*
 * Tests GestioneConfigurazione on the database that DbTest provides through the inherited conn.
 * The areas covered are per-owner configuration keys with optional encryption, SMTP settings,
 * lookups over the seeded geographic data, the fixed electronic-invoice code tables, and the
 * multilingual text helpers of DbUtility. One test checks that DbUtility.getCredenziali reads
 * database settings from an encrypted XML file placed under catalina.home, using a key taken from
 * a system property. Within a test, later assertions depend on the writes made earlier in that
 * same test, so reordering steps changes the expected values.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Cap;
import it.jalrara.bean.Comune;
import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.Nazione;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringEncrypter;
import it.jalrara.utility.Utility;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Configurazione (chiavi di config, SMTP, dati geografici, codici della fattura elettronica)
 * e testi multilingua di DbUtility.
 */
class GestioneConfigurazioneTest extends DbTest {

	/**
	 * JUnit Jupiter creates a new test instance per method by default, so each test gets its own
	 * GestioneConfigurazione.
	 */
	private final GestioneConfigurazione gestConf = new GestioneConfigurazione();

	@Test
	void chiaviConfigurazione() throws Exception {
		// The last argument is the storage type: an empty string keeps the value in clear, while
		// "CRYPT" further down makes the stored column differ from the clear text.
		assertTrue(gestConf.updateInsertConfigFromChiave(conn, "1", "1", "REPOSITORY_DDT", "/tmp/ddt", ""));
		assertTrue(gestConf.updateInsertConfigFromChiave(conn, "1", "1", "TEMPLATE_DDT", "ddt.html", ""));
		assertEquals("/tmp/ddt", gestConf.getConfigFromChiave(conn, "1", "REPOSITORY_DDT"));
		// Owner "*" finds the key written by owner "1", but an unknown owner such as "altro" gets
		// null rather than a fallback value.
		assertEquals("/tmp/ddt", gestConf.getConfigFromChiave(conn, "*", "REPOSITORY_DDT"));
		assertNull(gestConf.getConfigFromChiave(conn, "altro", "REPOSITORY_DDT"));

		// la seconda scrittura aggiorna la stessa chiave
		assertTrue(gestConf.updateInsertConfigFromChiave(conn, "1", "1", "REPOSITORY_DDT", "/srv/ddt", ""));
		// Keys absent from the table are left out of the map, so three requested keys give size 2.
		// REPOSITORY_DDT shows the second write, "/srv/ddt", which proves the update replaced the
		// existing row.
		HashMap<String, String> valori = gestConf.getConfigFromListaChiave(conn, "1",
				new LinkedList<>(Arrays.asList("REPOSITORY_DDT", "TEMPLATE_DDT", "NON_ESISTE")));
		assertEquals(2, valori.size());
		assertEquals("/srv/ddt", valori.get("REPOSITORY_DDT"));
		assertEquals("ddt.html", valori.get("TEMPLATE_DDT"));

		// la stessa chiave di un altro proprietario non cambia
		assertTrue(gestConf.updateInsertConfigFromChiave(conn, "2", "2", "TEMPLATE_DDT", "altro.html", ""));
		// Owner "1" rewrites TEMPLATE_DDT after owner "2" wrote the same key, and owner "2" must
		// still read "altro.html", so keys are kept separate per owner.
		assertTrue(gestConf.updateInsertConfigFromChiave(conn, "1", "1", "TEMPLATE_DDT", "ddt.html", ""));
		assertEquals("altro.html", gestConf.getConfigFromChiave(conn, "2", "TEMPLATE_DDT"));

		// valore cifrato: sul DB non in chiaro, letto in chiaro
		assertTrue(gestConf.updateInsertConfigFromChiave(conn, "1", "1", "FTP_PWD", "s3greta", "CRYPT"));
		assertEquals("s3greta", gestConf.getConfigFromChiave(conn, "1", "FTP_PWD"));
		// getTipoFromChiave takes no owner argument, so it finds the type from the key name alone.
		assertEquals("CRYPT", gestConf.getTipoFromChiave(conn, "FTP_PWD"));
		assertEquals("s3greta", gestConf.getMappaConfigurazioneOwner(conn, "1").get("FTP_PWD"));
		assertEquals("/srv/ddt", gestConf.getMappaConfigurazioneOwner(conn, "1").get("REPOSITORY_DDT"));
		// Reads the raw column with plain JDBC, bypassing the decrypting getters, to show that the
		// stored bytes are not the clear text.
		try (PreparedStatement ps = conn.prepareStatement("SELECT valore FROM config WHERE chiave='FTP_PWD'");
				ResultSet rs = ps.executeQuery()) {
			assertTrue(rs.next());
			assertNotEquals("s3greta", new String(rs.getBytes(1), "UTF-8"));
		}

		// The first delete removes a row and returns true. Repeating it finds nothing, so the test
		// expects false.
		assertTrue(gestConf.deleteChiave(conn, "REPOSITORY_DDT"));
		assertNull(gestConf.getConfigFromChiave(conn, "*", "REPOSITORY_DDT"));
		assertFalse(gestConf.deleteChiave(conn, "REPOSITORY_DDT"));
	}

	@Test
	void configurazioneSmtp() throws Exception {
		ConfigSmtp smtp = new ConfigSmtp();
		smtp.setHost("localhost");
		smtp.setPort("3025");
		smtp.setUsername("mailer");
		smtp.setPassword("pwdSmtp");
		smtp.setOwner("1");
		// getConfigurazioneSmtp takes only the connection, yet it returns the values saved for
		// owner "1", including the password in clear.
		assertTrue(gestConf.updateConfigurazioneSmtp(conn, "1", smtp));
		ConfigSmtp letta = gestConf.getConfigurazioneSmtp(conn);
		assertEquals("localhost", letta.getHost());
		assertEquals("3025", letta.getPort());
		assertEquals("mailer", letta.getUsername());
		assertEquals("pwdSmtp", letta.getPassword());

		// nuova configurazione: si legge quella nuova
		smtp.setPort("2525");
		smtp.setPassword("altraPwd");
		// A second save with a new port and password must be what the reader returns next, so the
		// reader picks the latest configuration and not the first one saved.
		assertTrue(gestConf.updateConfigurazioneSmtp(conn, "1", smtp));
		letta = gestConf.getConfigurazioneSmtp(conn);
		assertEquals("2525", letta.getPort());
		assertEquals("altraPwd", letta.getPassword());
	}

	@Test
	void datiGeografici() throws Exception {
		// The assertion relies on the map's iteration order putting Francia first among the seeded
		// nations.
		assertEquals("Francia", ((Nazione) gestConf.getMappaNazioni(conn).values().iterator().next()).getNome());
		// "italia" and "sm" match the stored "IT" and "San Marino", so both lookups ignore case.
		assertEquals("IT", gestConf.getNazioneFromNome(conn, "italia").getSigla());
		assertEquals("San Marino", gestConf.getNazioneFromSigla(conn, "sm").getNome());
		assertEquals("Lombardia", gestConf.getRegioneFromSigla(conn, "LOM", "IT").getNome());
		// A province is located by region, nation and province sigla together.
		assertEquals("Bergamo", gestConf.getProvinciaFromSigla(conn, "LOM", "IT", "BG").getNome());
		assertEquals(3, gestConf.getMappaProvince(conn).size());
		// The comuni map is keyed by the upper-case name, so "ROMA" finds Roma.
		assertEquals("Roma", ((Comune) gestConf.getMappaComuni(conn).get("ROMA")).getNome());
		// With an empty text, the filter on nation Italia and region LOM returns 2 of the 3 seeded
		// provinces.
		assertEquals(2, gestConf.getElencoProvinceSimili(conn, "Italia", "LOM", "").size());

		// "mil" finds only Milano within Italia, and the same text with Francia finds nothing, so
		// the nation filter is applied to the text match.
		LinkedList citta = gestConf.getElencoCittaSimili(conn, "mil", null, "Italia");
		assertEquals(1, citta.size());
		assertEquals("Milano", ((Comune) citta.getFirst()).getNome());
		assertTrue(gestConf.getElencoCittaSimili(conn, "mil", null, "Francia").isEmpty());
		// The five-argument overload searches by postal code: an empty name with "24121" returns
		// Bergamo first.
		assertEquals("Bergamo", ((Comune) gestConf.getElencoCittaSimili(conn, "", null, null, "24121").getFirst()).getNome());

		// Prefix "20" limited to province MI gives only 20121. A search by city "roma" with an
		// empty code returns 00118 first.
		LinkedList capList = gestConf.getElencoCapSimili(conn, "20", null, "MI", "Italia");
		assertEquals(1, capList.size());
		assertEquals("20121", ((Cap) capList.getFirst()).getCap());
		assertEquals("00118", ((Cap) gestConf.getElencoCapSimili(conn, "", "roma", null, null).getFirst()).getCap());
	}

	@Test
	void codiciFatturaElettronica() {
		// These code tables need no connection, so they come from fixed data in the class.
		assertEquals("Ordinario", gestConf.getElencoRegimiFiscali().get("RF01"));
		assertEquals("Forfettario (art.1, c. 54-89, L. 190/2014)", gestConf.getElencoRegimiFiscali().get("RF19"));
		// filtro sui codici abilitati
		assertEquals(Arrays.asList("TD01", "TD04"),
				new LinkedList<>(gestConf.getElencoTipoDocumento(new LinkedList<>(Arrays.asList("TD04", "TD01", "XX"))).keySet()));
		// Results come back ordered by code, not by the request list: N4 then N2.2 returns N2.2
		// then N4. Likewise TD04, TD01 returned TD01, TD04 with the unknown XX dropped.
		assertEquals(Arrays.asList("N2.2", "N4"),
				new LinkedList<>(gestConf.getElencoNaturaFattura(new LinkedList<>(Arrays.asList("N4", "N2.2"))).keySet()));
		assertEquals("IVA ad esigibilità immediata", gestConf.getElencoEsigibilitaIVA().get("I"));
		assertEquals("pagamento completo", gestConf.getElencoCondizioniPagamento().get("TP02"));
		assertEquals("INPS", gestConf.getElencoTipoCassa().get("TC22"));
		// aliquote della cassa previdenziale: le tre aliquote e tutte le nature
		assertEquals(3 + gestConf.getElencoNaturaFattura(null).size(), gestConf.getElencoCodiciIVACassaPrev().size());
	}

	// impostazioni del database dal file cifrato, con la chiave impostata sul server
	@Test
	void credenzialiDalFileCifrato(@TempDir Path dir) throws Exception {
		// System properties are JVM-wide, so the old catalina.home is saved for the finally block
		// to restore or clear; otherwise later tests would see the temp directory.
		String catalinaHome = System.getProperty("catalina.home");
		System.setProperty("catalina.home", dir.toString());
		System.setProperty("jalrara.chiaveConfigDB", "chiave del server");
		try {
			HashMap<String, String> mappa = new HashMap<>();
			mappa.put("dbName", "gestionale");
			mappa.put("dbUser", "utente");
			mappa.put("dbPassword", "segreta");
			mappa.put("dbHost", "localhost");
			mappa.put("dbPort", "3306");
			// The file holds the XML from getXmlFromMappa, encrypted with the same key that
			// jalrara.chiaveConfigDB carries. getCredenziali must find it under catalina.home by
			// Utility.NOME_CONFIG_XML and decrypt it.
			Files.write(dir.resolve(Utility.NOME_CONFIG_XML),
					StringEncrypter.encrypt("chiave del server", Utility.getXmlFromMappa(mappa, false)).getBytes(StandardCharsets.UTF_8));
			// The map's dbName and dbPassword must come back as getNomeDB and getPassword.
			ConfigDB cred = DbUtility.getCredenziali();
			assertEquals("gestionale", cred.getNomeDB());
			assertEquals("segreta", cred.getPassword());
		} finally {
			System.clearProperty("jalrara.chiaveConfigDB");
			if (catalinaHome == null)
				System.clearProperty("catalina.home");
			else
				System.setProperty("catalina.home", catalinaHome);
		}
	}

	@Test
	void multilingua() throws Exception {
		// Texts of the "tipoPagamento" group are keyed as code plus ".nome". Both a language-only
		// locale and it_IT resolve them, and a null locale yields an empty map rather than an
		// exception.
		HashMap en = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", Locale.ENGLISH);
		assertEquals("Bank transfer", en.get("MP05.nome"));
		HashMap it = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", new Locale("it", "IT"));
		assertEquals("Bonifico", it.get("MP05.nome"));
		assertTrue(DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", null).isEmpty());

		// Deleting one group leaves the others, such as "aliquotaIva", in place. A second delete
		// of the same group returns false.
		assertTrue(DbUtility.deleteFromMultilingua(conn, "tipoPagamento"));
		assertTrue(DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", Locale.ENGLISH).isEmpty());
		assertFalse(DbUtility.getMappaStrLocaleFromDB(conn, "aliquotaIva", Locale.ENGLISH).isEmpty());
		assertFalse(DbUtility.deleteFromMultilingua(conn, "tipoPagamento"));
	}
}
