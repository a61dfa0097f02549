/*
 * Sends plain-text or HTML mail over SMTP with JavaMail and records each send in the invioMail
 * table with a status. The constructor fixes the SMTP settings, reading the saved ones when none
 * are passed. sendMail and sendMailHtml both go through invia, which builds a session and a
 * multipart message and reports success as a boolean instead of throwing. The table methods use
 * the caller's connection and leave it open.
 */
package it.jalrara.utility;

import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.InvioMail;
import it.jalrara.bean.Stato;
import it.jalrara.logica.GestioneConfigurazione;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class Mail {

	/**
	 * Every send from this instance uses these settings and they are never reloaded, so settings
	 * saved later need a new Mail.
	 */
	private ConfigSmtp configSmtp;

	/**
	 * @param conn -> connessione al database
	 * @param configSmtp -> configurazione smtp da usare, se null si legge quella salvata
	 */
	public Mail(Connection conn, ConfigSmtp configSmtp) throws SQLException {
		// The connection is only queried when no configuration is passed.
		if (configSmtp == null)
			configSmtp = new GestioneConfigurazione().getConfigurazioneSmtp(conn);
		this.configSmtp = configSmtp;
	}

	public boolean sendMailHtml(String from, String to, String cc, String bcc, String subject, String bodyHtml, String allegato, boolean ricevutaRitorno) {
		return invia(from, to, cc, bcc, subject, bodyHtml, allegato, ricevutaRitorno, true);
	}

	public boolean sendMail(String from, String to, String cc, String bcc, String subject, String body, String allegato, boolean ricevutaRitorno) {
		return invia(from, to, cc, bcc, subject, body, allegato, ricevutaRitorno, false);
	}

	private boolean invia(String from, String to, String cc, String bcc, String subject, String body, String allegato, boolean ricevutaRitorno, boolean html) {
		boolean retVal = false;
		try {
			// Null values become empty strings so the isEmpty checks below can't throw. An empty
			// username leaves SMTP auth off.
			final String username = configSmtp.getUsername() != null ? configSmtp.getUsername() : "";
			final String password = configSmtp.getPassword() != null ? configSmtp.getPassword() : "";
			String port = configSmtp.getPort() != null ? configSmtp.getPort().trim() : "";

			Properties props = new Properties();
			props.put("mail.smtp.host", configSmtp.getHost());
			if (!port.isEmpty())
				props.put("mail.smtp.port", port);
			// Port 465 gets implicit SSL and any other value gets STARTTLS. An empty port sets no
			// mail.smtp.port, so JavaMail uses its default. For example, " 587 " is trimmed to
			// "587" and uses STARTTLS.
			if ("465".equals(port))
				props.put("mail.smtp.ssl.enable", "true");
			else
				props.put("mail.smtp.starttls.enable", "true");

			Authenticator authenticator = null;
			if (!username.isEmpty()) {
				props.put("mail.smtp.auth", "true");
				authenticator = new Authenticator() {
					@Override
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(username, password);
					}
				};
			}
			Session session = Session.getInstance(props, authenticator);

			MimeMessage message = new MimeMessage(session);
			// The sender falls back to the SMTP username. When both are empty, setFrom() with no
			// argument lets JavaMail take the sender from its session defaults.
			String mittente = from != null && !from.isEmpty() ? from : username;
			if (!mittente.isEmpty())
				message.setFrom(new InternetAddress(mittente));
			else
				message.setFrom();
			// getIndirizzi gives null for a blank list, and setRecipients with null drops that
			// header, so an empty cc or bcc is left out.
			message.setRecipients(Message.RecipientType.TO, getIndirizzi(to));
			message.setRecipients(Message.RecipientType.CC, getIndirizzi(cc));
			message.setRecipients(Message.RecipientType.BCC, getIndirizzi(bcc));
			message.setSubject(subject, "UTF-8");
			message.setSentDate(new Date());
			// Receipt headers point back to the sender, so they are added only when a sender is
			// known.
			if (ricevutaRitorno && !mittente.isEmpty()) {
				message.setHeader("Disposition-Notification-To", mittente);
				message.setHeader("Return-Receipt-To", mittente);
			}

			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart corpo = new MimeBodyPart();
			if (html)
				corpo.setContent(body != null ? body : "", "text/html; charset=UTF-8");
			else
				corpo.setText(body != null ? body : "", "UTF-8");
			multipart.addBodyPart(corpo);
			// allegato: path del file (i chiamanti passano "" o "NULL" se non c'e')
			if (allegato != null && new File(allegato).isFile()) {
				MimeBodyPart partAllegato = new MimeBodyPart();
				partAllegato.attachFile(new File(allegato));
				multipart.addBodyPart(partAllegato);
			}
			message.setContent(multipart);

			Transport.send(message);
			retVal = true;
		} catch (Exception e) {
			e.printStackTrace();
			retVal = false;
		}
		return retVal;
	}

	// indirizzi separati da ; o ,
	private InternetAddress[] getIndirizzi(String indirizzi) throws Exception {
		if (indirizzi == null || indirizzi.trim().isEmpty())
			return null;
		// Semicolons become commas first, so "a;b" and "a,b" parse to the same two addresses.
		return InternetAddress.parse(indirizzi.replace(';', ','));
	}

	public Stato getStatoInvioMailFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();

		// Only ids 10, 11 and 13 are mapped, each to a pair of resource keys with "" as the
		// fallback. Any other id returns null.
		switch (id) {
			case 10:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttesa.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttesa.descrizione", ""));
				break;

			case 11:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoInvioMailErrore.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoInvioMailErrore.descrizione", ""));
				break;

			case 13:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoInvioMailInviato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoInvioMailInviato.descrizione", ""));
				break;

			default:
				retVal = null;
		}

		return retVal;
	}

	public int insertInvioMailReturnID(Connection conn, InvioMail invioMail) throws SQLException {
		PreparedStatement sthInsert = null;
		ResultSet rs = null;
		// Stays -1 if no row is inserted or no generated key comes back. With several keys, the
		// last one read wins.
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("invioMail")).append(" ");
			sb.append("(data, mailTo, idObjectRif, nomeObjectRif, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, invioMail.getData());
			sthInsert.setString(2, invioMail.getMailTo());
			sthInsert.setInt(3, invioMail.getIdObjectRif());
			sthInsert.setString(4, invioMail.getNomeObjectRif());
			// A null stato is stored as -1. The owner fills both owner and ownerModifica, and each
			// timestamp is the decimal text of System.currentTimeMillis() from its own call.
			sthInsert.setInt(5, invioMail.getStato() != null ? invioMail.getStato().getId() : -1);
			sthInsert.setString(6, invioMail.getOwner());
			sthInsert.setString(7, invioMail.getOwner());
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(9, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
		} finally {
			// Each close has its own try, so a failure there, or rs still being null when nothing
			// was inserted, can't replace the result or skip closing the statement.
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			try { sthInsert.close(); sthInsert = null; } catch (Exception e) { sthInsert = null; }
		}
		return retVal;
	}

	public boolean setStatoInvioMail(Connection conn, int idInvioMail, int idStato) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("invioMail")).append(" set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, idInvioMail);
			int rowsUpdate = sth.executeUpdate();
			// True when at least one row has this id. An unknown id gives false, not an exception.
			if (rowsUpdate != 0) {
				retVal = true;
			}
		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
		}
		return retVal;
	}
}
