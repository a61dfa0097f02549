/*
 * Sends today's pending reminder e-mails for calendar events as a Runnable. It searches for
 * notifications dated between local midnight and now, with state 10 and reminder type MAIL_PROM.
 * It then loads those notifications and a map from notification id to event, and for each one
 * builds a subject and HTML body and mails the address held by the matching reminder. One database
 * connection is shared by every step. A delivered mail marks its notification as read; a failed or
 * throwing send is instead stored as a mail record in state 11, and the notification is not marked
 * read.
 */
package it.jalrara.scheduler;

import it.jalrara.bean.Evento;
import it.jalrara.bean.InvioMail;
import it.jalrara.bean.Notifica;
import it.jalrara.bean.Promemoria;
import it.jalrara.logica.GestioneEventi;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Mail;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

public class SendMailForEvents implements Runnable{

	public void run() {
		try{
			Connection conn = DbUtility.getConnection();
			ResourceBundle rb=ResourceBundle.getBundle("it.jalrara.config.messages", new Locale("it", "IT"));
			GestioneEventi gestEvent=new GestioneEventi();
			Notifica notificaSearch=new Notifica();
			// The current time is formatted as a dd-MM-yyyy day and parsed back with 00:00, giving
			// local midnight in milliseconds; the date filter then reads "<midnight>-<now>".
			String dataInizio=StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy");
			dataInizio=StringUtility.getTimeStampFromData(dataInizio+" 00:00", "dd-MM-yyyy HH:mm");
			String dataFine=Long.toString(System.currentTimeMillis());
			notificaSearch.setData(dataInizio+"-"+dataFine);
			notificaSearch.setStato(gestEvent.getStatoNotificaFromId(10, rb) );
			// Timestamps are stored as text, so left-padding them with zeros to 15 characters
			// makes text order match numeric order, and DESC puts the newest first.
			String orderBy="lpad(data,15,'0') DESC";
			HashMap mappaCondivisione=new HashMap();
			LinkedHashMap mappaFiltri=new LinkedHashMap();
			mappaFiltri.put("fOggetto", notificaSearch);
			mappaFiltri.put("fTipoPromemoria", "MAIL_PROM");
			LinkedList listaIdNotifiche=gestEvent.getElencoIDNotifiche(conn, mappaFiltri, null, mappaCondivisione, orderBy);

			// A null id list becomes empty, so the two lookups below receive a list rather than
			// null.
			if (listaIdNotifiche==null)listaIdNotifiche=new LinkedList();
			
			LinkedList listaNotifiche=gestEvent.getElencoNotificheFromListaID(conn, listaIdNotifiche,rb);
			LinkedHashMap mappaEventiFromIDNoty=gestEvent.getMappaEventiFromListaIDNotifica(conn, listaIdNotifiche, rb);
			if (listaNotifiche!=null && !listaNotifiche.isEmpty() ){
				Iterator iter=listaNotifiche.iterator();
				while (iter.hasNext()){
					Notifica notifica=(Notifica)iter.next();
					// The map is keyed by notification id; a notification with no event is skipped
					// and nothing is sent for it.
					Evento evento=(Evento)mappaEventiFromIDNoty.get(notifica.getId());
					if (evento!=null){
						String titolo=evento.getTitolo();
						String timeEvento="";
						// All-day events get no time, so their subject ends in "()"; a 09:30 event
						// titled Riunione gives "Riunione (09:30)".
						if (!"SI".equals(evento.getAllDay()))timeEvento=StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "HH:mm");
						String mailDest="";
						Iterator iProm=evento.getListaPromemoria().iterator();
						while (iProm.hasNext()){
							Promemoria prom=(Promemoria)iProm.next();
							// The recipient is the parameter of the reminder whose id equals the
							// notification's referenced object; if several match, the last one
							// wins, and if none match, mailDest stays empty.
							if (prom.getId()==notifica.getIdObjectRif()){
								mailDest=prom.getParametro();
							}
						}

						String subject=titolo+" ("+timeEvento+")";
						String bodyHtml=gestEvent.getHtmlEvento(conn, evento, notifica.getId(),rb);
						bodyHtml+="\n";
						
						Mail mail=new Mail(conn,null);
						InvioMail invioMail=new InvioMail();
						invioMail.setIdObjectRif(evento!=null?evento.getId():-1);
						invioMail.setNomeObjectRif("Evento");
						invioMail.setData(Long.toString(System.currentTimeMillis()));
						invioMail.setMailTo(mailDest);
						invioMail.setStato( mail.getStatoInvioMailFromId(10, rb) );
						invioMail.setOwner(evento!=null?evento.getOwner():null);
						invioMail.setStato( mail.getStatoInvioMailFromId(10, rb) );
						try{
							// Only a true result marks the notification read; a false result or an
							// exception records the attempt as an InvioMail row and moves it to
							// state 11.
							if (mail.sendMailHtml("",mailDest, "", "", subject, bodyHtml, "",false)){
								gestEvent.setNotificaLetta(conn, notifica.getId());
							}else{
								int idInvioMail=mail.insertInvioMailReturnID(conn, invioMail);
								if (idInvioMail>0) mail.setStatoInvioMail(conn, idInvioMail, 11);
							}
						}catch(Exception e){
							int idInvioMail=mail.insertInvioMailReturnID(conn, invioMail);
							mail.setStatoInvioMail(conn, idInvioMail, 11);
							e.printStackTrace();
						}
					}
				}
			}
			
			
			
			DbUtility.closeConnection(conn);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
