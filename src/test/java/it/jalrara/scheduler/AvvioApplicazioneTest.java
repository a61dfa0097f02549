/*
 * Starts the web application the way a servlet container would. It finds the listener class named
 * in web.xml, builds it by reflection and calls contextInitialized with a proxy ServletContext
 * that only answers log. Before startup it points SMTP at a GreenMail server, stores an event
 * whose mail reminder is already due, and sets the stored product version back. Afterwards it
 * checks the single logged line and the restored version, and polls the notifiche table until the
 * reminder is marked as read. contextDestroyed and greenMail.stop run in finally, so the listener
 * and the server are shut down even when an assertion fails.
 */
package it.jalrara.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.jalrara.DbTest;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Promemoria;
import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneEventi;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Avvio dell'applicazione web: il listener di web.xml, avviato come lo avvia il container, aggiorna il DB,
 * fa il controllo della licenza (che qui rifiuta) e avvia SendMailForEvents, che manda il promemoria scaduto.
 */
public class AvvioApplicazioneTest extends DbTest {

	@Test
	void avvioAggiornaIlDBEMandaIlPromemoriaScaduto() throws Exception {
		// dynamicPort takes a free port. The login and password of the GreenMail account match the
		// SMTP settings stored below.
		GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		greenMail.setUser("jalrara@localhost", "jalrara@localhost", "pwd");
		greenMail.start();
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// il listener come lo crea il container: dalla classe scritta in web.xml
		String nomeListener = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"))
				.getElementsByTagName("listener-class").item(0).getTextContent().trim();
		// Uses the first listener-class in web.xml and its no-argument constructor, as the
		// container does.
		ServletContextListener avvio = (ServletContextListener) Class.forName(nomeListener).getDeclaredConstructor().newInstance();
		// il ServletContext del container: qui conta solo log()
		List<String> log = new LinkedList<>();
		// Any ServletContext method other than log throws UnsupportedOperationException, so the
		// test fails if startup needs more from the context. Each log message is printed and kept
		// for the check after startup.
		ServletContext contesto = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class }, (p, m, a) -> {
			if (!"log".equals(m.getName())) throw new UnsupportedOperationException(m.getName());
			System.out.println(a[0]);
			log.add((String) a[0]);
			return null;
		});
		ServletContextEvent sce = new ServletContextEvent(contesto);
		try {
			ConfigSmtp smtp = new ConfigSmtp();
			smtp.setUsername("jalrara@localhost");
			smtp.setPassword("pwd");
			smtp.setHost("localhost");
			smtp.setPort(Integer.toString(greenMail.getSmtp().getPort()));
			gestConf.updateConfigurazioneSmtp(conn, "1", smtp);

			// evento che inizia tra un minuto con promemoria per mail due minuti prima: la notifica e' gia' dovuta
			long adesso = System.currentTimeMillis();
			// The lead time is given as value 2 with unit id 2. The event starts in 60000 ms and
			// ends in 3600000 ms.
			Promemoria prom = new Promemoria();
			prom.setTipo("MAIL_PROM");
			prom.setParametro("rossi@localhost");
			prom.setIdUnitaMisuraAnticipo(2);
			prom.setValoreAnticipo(2);
			prom.setOwner("1");
			Evento evento = new Evento();
			evento.setIdObjectRif(-1);
			evento.setNomeObjectRif("");
			evento.setTitolo("Riunione di cantiere");
			evento.setAllDay("NO");
			evento.setDataInizio(Long.toString(adesso + 60000));
			evento.setDataFine(Long.toString(adesso + 3600000));
			evento.setIdContatto(-1);
			evento.setDescrizione("Sopralluogo con il direttore dei lavori");
			evento.setOwner("1");
			evento.setOwnerModifica("1");
			evento.setListaPromemoria(new LinkedList<>(Arrays.asList(prom)));
			GestioneEventi gestEventi = new GestioneEventi();
			int idEvento = gestEventi.insertEventoReturnID(conn, evento, rb);
			// The reminder id exists only after the insert, so it is read back from the stored
			// event.
			int idPromemoria = ((Promemoria) gestEventi.getEventoFromId(conn, idEvento, rb).getListaPromemoria().getFirst()).getId();
			// This is the state the insert gives the reminder's notification.
			assertEquals(10, statoNotifica(idPromemoria));

			// un passo indietro di versione: l'avvio deve riportare il DB a 3.9.7
			gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", "3.9.6", "");
			// The listener must log exactly one line, and must bring the stored version from 3.9.6
			// up to 3.9.7.
			avvio.contextInitialized(sce);
			assertEquals(List.of("jalrara avviato, controllo licenza: false"), log);
			assertEquals("3.9.7", gestConf.getConfigFromChiave(conn, "*", "VERSIONE_PRODOTTO"));

			// lo scheduler parte subito: attesa della notifica segnata come letta (stato 12)
			long limite = System.currentTimeMillis() + 20000;
			// Polls every 200 ms for up to 20 s. The notification is sent by the scheduler started
			// with the listener, not on this thread.
			while (statoNotifica(idPromemoria) != 12 && System.currentTimeMillis() < limite)
				Thread.sleep(200);
			assertEquals(12, statoNotifica(idPromemoria));
			MimeMessage ricevuta = null;
			// Keeps the message whose first TO recipient is the reminder address, since other
			// mails may also reach the server.
			for (MimeMessage mail : greenMail.getReceivedMessages())
				if (new InternetAddress("rossi@localhost").equals(mail.getRecipients(Message.RecipientType.TO)[0])) ricevuta = mail;
			assertTrue(ricevuta.getSubject().startsWith("Riunione di cantiere ("));
			// The text is read from the first part of the multipart message.
			String corpo = (String) ((MimeMultipart) ricevuta.getContent()).getBodyPart(0).getContent();
			assertTrue(corpo.contains("Sopralluogo con il direttore dei lavori"));
		} finally {
			avvio.contextDestroyed(sce);
			greenMail.stop();
		}
	}

	/**
	 * Returns the state of the reminder's notification row, or -1 when there is no row.
	 */
	private int statoNotifica(int idPromemoria) throws Exception {
		try (PreparedStatement sth = conn.prepareStatement("SELECT idStato FROM notifiche WHERE nomeObjectRif='EVENTO.Promemoria' AND idObjectRif=?")) {
			sth.setInt(1, idPromemoria);
			ResultSet rs = sth.executeQuery();
			return rs.next() ? rs.getInt(1) : -1;
		}
	}
}
