package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.FileDB;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Sede;
import it.jalrara.task.TaskMailSchedaAttivita;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

class GestioneAttivitaTest extends DbTest {

	static GreenMail greenMail;
	final GestioneAttivita gestAtt = new GestioneAttivita();

	@TempDir
	Path dirTemp;

	// i template si salvano nell'archivio file come fa la pagina dei template
	static void salvaTemplate(String nomeObjectRif, String testo) throws Exception {
		FileDB file = new FileDB();
		file.setNomeFileOriginale(nomeObjectRif + ".html");
		file.setNomeFileUpload(nomeObjectRif + ".html");
		file.setIdObjectRif(-1);
		file.setNomeObjectRif(nomeObjectRif);
		file.setContentType("text/html");
		file.setStato(new GestioneFileDB().getStatoFileDBFromId(1, rb));
		file.setRisoluzione("");
		file.setData(testo.getBytes(StandardCharsets.UTF_8));
		file.setSize(file.getData().length);
		file.setOwner("1");
		assertTrue(new GestioneFileDB().insertFileDBReturnID(conn, file) > 0);
	}

	static final String DOCTYPE = "<!DOCTYPE html [<!ENTITY nbsp \"&#160;\"> <!ENTITY euro \"&#8364;\">]>";

	@BeforeAll
	static void preparaTemplateESmtp() throws Exception {
		greenMail = new GreenMail(ServerSetupTest.SMTP);
		greenMail.start();
		greenMail.setUser("jalrara@localhost", "jalrara@localhost", "pwd");
		ConfigSmtp smtp = new ConfigSmtp();
		smtp.setUsername("jalrara@localhost");
		smtp.setPassword("pwd");
		smtp.setHost("localhost");
		smtp.setPort(Integer.toString(ServerSetupTest.SMTP.getPort()));
		new GestioneConfigurazione().updateConfigurazioneSmtp(conn, "1", smtp);

		salvaTemplate("SCH_ATT.template", DOCTYPE + "<html><body><p>Scheda {#numeroDoc} del {#dataDoc}</p>"
				+ "<p>Responsabile {#responsabile}</p><table>{#divCorpo}</table><p>Totale ore {#totaleOre}</p></body></html>");
		salvaTemplate("SCH_ATT.templateRiga", "<tr><td>{#data}</td><td>{#tecnico}</td><td>{#oraInizio}</td><td>{#oraFine}</td></tr>");
		salvaTemplate("MAIL_SCH_ATT_SUBJECT.template", "Scheda attivita {#numeroDoc}");
		salvaTemplate("MAIL_SCH_ATT_BODY.templateRiga", "<p>Intervento di {#responsabile}</p>");
	}

	@AfterAll
	static void fermaSmtp() {
		greenMail.stop();
	}

	static HttpServletRequest richiesta() {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> "getContextPath".equals(method.getName()) ? "/jalrara" : null);
	}

	Attivita nuovaAttivita(String codice, String giorno) throws Exception {
		Attivita att = new Attivita();
		att.setCodice(codice);
		att.setNome("Manutenzione " + codice);
		att.setDescrizione("");
		att.setNote("");
		att.setStato(gestAtt.getStatoAttivitaFromId(4, rb));
		att.setTipoAttivita("ATT_ESTERNA");
		att.setIdUserCapoAttivita("1");
		att.setAnagrafica("SI");
		String dataTS = StringUtility.getTimeStampFromData(giorno, "dd-MM-yyyy");
		att.setDataInizio(dataTS);
		att.setDataFine(dataTS);
		att.setOwner("1");
		LinkedHashSet<String> utenti = new LinkedHashSet<String>();
		utenti.add("1");
		att.setListaIdUserAbilitati(utenti);
		return att;
	}

	SchedaAttivita nuovaScheda(String giorno) throws Exception {
		String dataTS = StringUtility.getTimeStampFromData(giorno, "dd-MM-yyyy");
		String anno = StringUtility.getYearFromTimeStamp(dataTS, 2);
		HashMap numero = gestAtt.getNuovoContatoreAndNumeroSchAtt(conn, -1, anno, rb);
		SchedaAttivita sch = new SchedaAttivita();
		sch.setNumero((String) numero.get("numero"));
		sch.setContatore(Integer.parseInt((String) numero.get("contatore")));
		sch.setData(dataTS);
		sch.setAnno(anno);
		sch.setTecnico("1");
		sch.setTipologia("ORDINARIA");
		sch.setContratto("CONTRATTO");
		sch.setStato(gestAtt.getStatoSchedaAttivitaFromId(4, rb));
		Sede sede = new Sede();
		sede.setIndirizzo("via Roma 1");
		sede.setCitta("Torino");
		sede.setCap("10100");
		sede.setProvincia("TO");
		sede.setResponsabile("Mario Rossi");
		sede.setMailResponsabile("rossi@localhost");
		sch.setSedeAttivita(sede);
		return sch;
	}

	// job 23: scheda attivita' con orari, PDF dal template e mail al responsabile
	@Test
	void schedaAttivitaPdfEMail() throws Exception {
		Attivita att = nuovaAttivita("SCH-1", "10-03-2021");
		att.setSchedaAttivita(nuovaScheda("10-03-2021"));
		int idAtt = gestAtt.insertAttivitaReturnID(conn, att);
		assertTrue(idAtt > 0);

		Attivita letta = gestAtt.getAttivitaFromId(conn, idAtt, rb);
		SchedaAttivita sch = letta.getSchedaAttivita();
		assertNotNull(sch);
		assertEquals("Mario Rossi", sch.getSedeAttivita().getResponsabile());
		assertTrue(letta.getListaIdUserAbilitati().contains("1"));

		// orari del tecnico nel giorno dell'attivita': 08:00-12:30
		String[][] orari = { { "SCH_ATT_TIME_INIZIO", "08:00" }, { "SCH_ATT_TIME_FINE", "12:30" } };
		for (String[] orario : orari) {
			SchedaAttivitaExtra extra = new SchedaAttivitaExtra();
			extra.setIdUser("1");
			extra.setData(letta.getDataInizio());
			extra.setChiave(orario[0]);
			extra.setValore(orario[1]);
			extra.setIdObjectRif(sch.getId());
			extra.setNomeObjectRif("SchedaAttivita");
			extra.setOwner("1");
			assertTrue(gestAtt.insertSchedaAttivitaExtraReturnID(conn, extra) > 0);
		}

		ByteArrayOutputStream pdf = gestAtt.creaPDFSchedaAttivita(conn, "file:" + dirTemp + "/", dirTemp.toString(), rb, letta, null);
		assertTrue(pdf.size() > 0, "PDF vuoto");
		String testo = new PdfTextExtractor(new PdfReader(pdf.toByteArray())).getTextFromPage(1);
		assertTrue(testo.contains("Scheda " + sch.getNumero() + " del 10-03-2021"), testo);
		assertTrue(testo.contains("Responsabile Mario Rossi"), testo);
		assertTrue(testo.contains("08:00") && testo.contains("12:30"), testo);
		assertTrue(testo.contains("Totale ore 04:30"), testo);

		HashMap datiMail = gestAtt.getMappaDatiInvioMailSchedaAttivita(conn, richiesta(), rb, letta);
		new TaskMailSchedaAttivita(datiMail, rb).run();
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage ricevuta = greenMail.getReceivedMessagesForDomain("localhost")[0];
		assertEquals("rossi@localhost", ricevuta.getAllRecipients()[0].toString());
		assertEquals("Scheda attivita " + sch.getNumero(), ricevuta.getSubject());
		assertTrue(GreenMailUtil.getBody(ricevuta).contains("Intervento di Mario Rossi"));
	}
}
