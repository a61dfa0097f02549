/*
 * Builds an electronic invoice XML end to end and checks it. The test first writes the transmitter
 * and sender configuration keys, then stores a customer and an invoice with its rows. It runs
 * TaskCreaXMLFatturaElettronica on its own thread, reads the written file back as text, parses it
 * into DocFattXML and checks the parsed fields and the validity check. The configuration has to be
 * written before getConfigurazioneFatturaXML reads it. The session and request the task receives
 * are dynamic proxies backed by a HashMap.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.task.TaskCreaXMLFatturaElettronica;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Fattura elettronica FatturaPA dalla fattura (TaskCreaXMLFatturaElettronica),
 * lettura dell'XML in DocFattXML e controllo dei campi obbligatori.
 */
public class GestioneFattureXMLTest extends DbTest {

	/**
	 * Static, so JUnit creates the directory once for the class; it becomes the XML repository
	 * path configured below.
	 */
	@TempDir
	static Path dir;

	@Test
	void xmlDaFatturaELetturaControllata() throws Exception {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// Both keys use the same two "1" scope arguments as the sender keys; the test later reads
		// the XML as a file from the path that getLinkFatturaXmlFromLinkXML resolves.
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "TIPO_SAVE", "FS", "");
		gestConf.updateInsertConfigFromChiave(conn, "1", "1", "PATH_REPOSITORY_XML", dir.toString(), "");
		// Key and value pairs for the transmitter and sender data; the expected file name checked
		// later starts with the country code followed by this same eleven-digit code.
		String[][] cedente = { { "FATTXML_CODICE_PAESE_TRASMITTENTE", "IT" }, { "FATTXML_ID_CODICE_TRASMITTENTE", "09876543210" },
				{ "FATTXML_RAGIONE_SOCIALE", "Ditta Esempio Srl" }, { "FATTXML_CODICE_PAESE", "IT" },
				{ "FATTXML_PARTITA_IVA", "09876543210" }, { "FATTXML_CODICE_FISCALE", "09876543210" },
				{ "FATTXML_NAZIONE_SEDE_CEDENTE", "IT" }, { "FATTXML_INDIRIZZO_SEDE_CEDENTE", "Via Verdi 3" },
				{ "FATTXML_CITTA_SEDE_CEDENTE", "Torino" }, { "FATTXML_CAP_SEDE_CEDENTE", "10100" },
				{ "FATTXML_PROVINCIA_SEDE_CEDENTE", "TO" }, { "FATTXML_COD_REGIME_FISCALE_CEDENTE", "RF01" },
				{ "FATTXML_COD_ESIGIBILITA_IVA_CEDENTE", "I" } };
		for (String[] kv : cedente)
			gestConf.updateInsertConfigFromChiave(conn, "1", "1", kv[0], kv[1], "");

		GestioneFatture gestFatt = new GestioneFatture();
		Cliente cliente = GestioneFattureTest.nuovoCliente(conn, "CLIX1", "Mario", "Rossi", "mario@localhost");
		DocumentoFattura doc = GestioneFattureTest.nuovaFattura(conn, "STANDARD", "10-05-2023", cliente);
		doc.setMappaArticoli(GestioneFattureTest.righe(conn));
		// The invoice is reread by its new id so that the task gets the stored document, the same
		// id later locates the XML link.
		int id = gestFatt.insertDocumentoFatturaReturnID(conn, doc);
		DocumentoFattura letta = gestFatt.getDocumentoFatturaFromId(conn, id, rb);

		// il task legge il bundle dalla sessione della richiesta
		HashMap<String, Object> sessione = new HashMap<>();
		// Only getAttribute and setAttribute touch the backing map; every other method returns
		// null, so a session method returning a primitive would fail on unboxing.
		HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(p, m, a) -> {
					if ("getAttribute".equals(m.getName()))
						return sessione.get(a[0]);
					if ("setAttribute".equals(m.getName()))
						sessione.put((String) a[0], a[1]);
					return null;
				});
		// Only the method name is matched, so every getSession overload returns the same session
		// proxy; getLocale returns Italy and all else returns null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					if ("getSession".equals(m.getName()))
						return session;
					if ("getLocale".equals(m.getName()))
						return Locale.ITALY;
					return null;
				});
		GestioneFattureXML gestXML = new GestioneFattureXML();
		TaskCreaXMLFatturaElettronica task = new TaskCreaXMLFatturaElettronica(request, letta, gestXML.getConfigurazioneFatturaXML(conn, gestConf));
		// join waits at most sixty seconds and returns even if the task is still running, so the
		// isCompleted assertion is what fails a slow or stuck task.
		Thread t = new Thread(task);
		t.start();
		t.join(60000);
		assertTrue(task.isCompleted());

		// Raw map holding the "anno" and "linkXML" entries, both cast to String to resolve the
		// file path.
		HashMap annoLink = gestFatt.getAnnoLinkXMLFatturaFromId(conn, id);
		assertEquals("IT09876543210_00001.xml", annoLink.get("linkXML"));
		String xml = new String(Files.readAllBytes(Paths.get(gestFatt.getLinkFatturaXmlFromLinkXML(conn,
				(String) annoLink.get("anno"), "STANDARD", (String) annoLink.get("linkXML")))), StandardCharsets.UTF_8);

		DocFattXML docXML = gestXML.getDocFattXmlFromXML(xml);
		assertEquals("ABC1234", docXML.getDatiTrasmissione().getCodiceDestinatario());
		assertEquals("Mario Rossi", docXML.getCessionarioCommittente().getDatiAnagrafici().getDenominazione());
		assertEquals("01234567890", docXML.getCessionarioCommittente().getDatiAnagrafici().getIdCodicePiva());
		// Only the first body is checked; the invoice yields a single body.
		DocFattXML.FatturaElettronicaBody body = docXML.getListaFatturaElettronicaBody().getFirst();
		assertEquals("TD01", body.getDatiGenerali().getDatiGeneraliDocumento().getTipoDocumento());
		// The date, given day-month-year when the invoice is created, is written in year-month-day
		// order.
		assertEquals("2023-05-10", body.getDatiGenerali().getDatiGeneraliDocumento().getData());
		assertEquals("0001", body.getDatiGenerali().getDatiGeneraliDocumento().getNumero());
		assertEquals(274.60, body.getDatiGenerali().getDatiGeneraliDocumento().getImportoTotaleDocumento(), 0.001);
		assertEquals(2, body.getDatiBeniServizi().getListaDettaglioLinee().size());
		assertEquals(180.0, body.getDatiBeniServizi().getListaDettaglioLinee().get(0).getPrezzoTotale(), 0.001);
		assertEquals(2, body.getDatiBeniServizi().getListaDatiRiepilogo().size());
		assertEquals(2, body.getListaDatiPagamento().getFirst().getListaDettaglioPagamento().size());
		assertEquals("MP05", body.getListaDatiPagamento().getFirst().getListaDettaglioPagamento().getFirst().getModalitaPagamento());
		// An empty map means every field passed; the message argument runs the check a second time
		// so a failure shows the offending entries.
		assertTrue(gestXML.getElencoInfoDocFattXMLNonValidi(conn, docXML, rb).isEmpty(),
				gestXML.getElencoInfoDocFattXMLNonValidi(conn, docXML, rb).toString());

		// senza codice destinatario il controllo lo segnala
		DocFattXML senzaDest = gestXML.getDocFattXmlFromXML(xml.replace("<CodiceDestinatario>ABC1234</CodiceDestinatario>", ""));
		// The element is cut from the raw XML text, and the check reports it under the key
		// "DatiTrasmissione.CodiceDestinatario" with the localized bundle message.
		assertEquals(rb.getString("checkFattXml.mancaCodiceDestinatario"),
				gestXML.getElencoInfoDocFattXMLNonValidi(conn, senzaDest, rb).get("DatiTrasmissione.CodiceDestinatario"));
	}
}
