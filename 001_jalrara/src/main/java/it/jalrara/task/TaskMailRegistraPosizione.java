/*
 * Mails a summary of a RegistraPosizione to each address in a list. GestioneRegistraPos builds the
 * HTML body once before the loop, and every recipient gets the same body; only the InvioMail
 * record differs per address. For each address, work inserts a record tagged RegistraPos with the
 * status looked up from id 10, builds a subject from the user, type, cause name, time and place,
 * sends the mail, and sets the record to 13 on success or 11 otherwise. run, percent and running
 * follow the same lifecycle as the other mail tasks: one pass of work, then percent is forced to
 * 100.
 */
package it.jalrara.task;

import it.jalrara.bean.InvioMail;
import it.jalrara.bean.RegistraPosizione;
import it.jalrara.logica.GestioneRegistraPos;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Mail;
import it.jalrara.utility.StringUtility;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class TaskMailRegistraPosizione implements Runnable, Serializable 
{
	private int 	percent=0;
	private boolean started=false;
	private boolean running=false;
	private ResourceBundle rb;
	RegistraPosizione regPos;
	LinkedList 	listaMail;

	public TaskMailRegistraPosizione(RegistraPosizione p_RegPos, LinkedList p_ListaMail, ResourceBundle p_rb)
	{
		this.regPos 			= p_RegPos;
		this.listaMail 			= p_ListaMail;
		this.rb					= p_rb;  
	}


	protected void work()
	{
		GestioneRegistraPos gestRegPos 	= new GestioneRegistraPos();
		try
		{
			Connection c		= DbUtility.getConnection();

			if((listaMail!=null)&&(!listaMail.isEmpty()))
			{
				// The integer division runs first: for 3 addresses each successful send adds 33.
				int avanzamento=Math.round(100/listaMail.size());

				// The body is built once, before any record is inserted. An exception here skips
				// every send and ends in the outer catch.
				String msgRiepilogo 		= gestRegPos.getHtmlRiepilogogestRegPos(regPos, rb);
				Mail mail				= new Mail(c,null);
				Iterator Imail = listaMail.iterator();
				while(Imail.hasNext())
				{
					String mailDest 	= (String)Imail.next();
					InvioMail invioMail = new InvioMail();
					invioMail.setIdObjectRif(regPos!=null?regPos.getId():-1);
					invioMail.setNomeObjectRif("RegistraPos");
					invioMail.setData(Long.toString(System.currentTimeMillis()));
					invioMail.setMailTo(mailDest);
					invioMail.setStato(mail.getStatoInvioMailFromId(10,rb));
					invioMail.setOwner(regPos!=null?regPos.getOwner():null);
					// Only an id greater than 0 allows the status updates below.
					int idInvioMail = mail.insertInvioMailReturnID(c, invioMail);
					
					try 
					{
						String username 	= regPos.getUtente().getUsername();
						// Stays empty when no CausaleGeo is set, which leaves two spaces between
						// the type and the colon in the subject.
						String nomeCausale 	= "";
						if(regPos.getCausaleGeo()!=null)
						{
							nomeCausale  = regPos.getCausaleGeo().getNome();
						}
						String dataRegPos 	= StringUtility.getDataFromTimeStamp(regPos.getTimeStampRegistra(), "dd-MM-yyyy HH:mm");
						String strGeo 		= regPos.getIndirizzo();
						// When the address is null or empty, the coordinates are used instead, in
						// the form (latitude,longitude).
						if(regPos.getIndirizzo()==null || "".equals(regPos.getIndirizzo()))
						{
							strGeo = "("+regPos.getLatitudine() + "," + regPos.getLongitudine() +")";
						}
						
						// The subject has the shape "# username # tipo causale : dd-MM-yyyy HH:mm
						// place".
						String 	subject 	= "# "+ username + " # "+regPos.getTipo() +" "
						+ nomeCausale + " : " + dataRegPos + " " + strGeo;
						String 	bodyHtml	= msgRiepilogo;
						
						boolean result		= mail.sendMailHtml("", mailDest , "", "", subject, bodyHtml, "", false);
						if(result)
						{
							if(idInvioMail > 0)
								mail.setStatoInvioMail(c, idInvioMail, 13);
		
						}
						else
						{
							if(idInvioMail > 0)
								mail.setStatoInvioMail(c, idInvioMail, 11);								
						}
						
						percent+=avanzamento;

					} 
					catch (Exception e)
					{
						// Exceptions from building the subject are caught here too, so only this
						// recipient is marked 11 and the loop goes on.
						if(idInvioMail > 0)
							mail.setStatoInvioMail(c, idInvioMail, 11);								
						e.printStackTrace();
					}

				}
			}

			DbUtility.closeConnection(c);
			percent=99;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.setRunning(false);
		}
		// This is reached even after the outer catch, so isCompleted turns true and run stops
		// looping.
		percent=100;
	}

	public synchronized int getPercent()
	{
		return this.percent;
	}

	public synchronized boolean isStarted()
	{
		return this.started;
	}

	public synchronized boolean isCompleted()
	{
		return this.percent==100;
	}

	public synchronized boolean isRunning() {
		return this.running;
	}

	public synchronized void setRunning(boolean running) {
		this.running = running;
		if(running)
			this.started=true;
	}

	public synchronized Object getResult() 
	{
		if (this.isCompleted()) 
		{
			return new String("complete");
		}
		return null;
	}

	@Override
	public void run() 
	{
		try {
			setRunning(true);
			while (this.isRunning() && !this.isCompleted()) 
			{
				this.work();
			}
		} 
		finally 
		{
			setRunning(false);
		}
	}

}
