/*
 * Sends one HTML mail with a fixed subject and body to each address in a list, and records each
 * attempt as an InvioMail row tied to the SchedaAttivita. run marks the task running and calls
 * work. work opens a connection, inserts a record per recipient with the status looked up from id
 * 10, sends the mail, then sets the record to 13 on a true result or to 11 on a false result or an
 * exception. Callers poll progress in percent through the synchronized getters, and both
 * isCompleted and getResult depend on percent reaching 100.
 */
package it.jalrara.task;

import it.jalrara.bean.InvioMail;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Mail;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class TaskMailChangeSchedaAttivita implements Runnable, Serializable 
{
	private int 	percent=0;
	private boolean started=false;
	private boolean running=false;
	private ResourceBundle rb;
	LinkedList 	listaMail;
	String 		htmlChange;
	SchedaAttivita schedaAtt;
	String soggetto;

	public TaskMailChangeSchedaAttivita(LinkedList p_ListaMail, String p_Soggetto, String p_HtmlChange, SchedaAttivita p_SchedaAtt, ResourceBundle p_rb)
	{
		this.listaMail 			= p_ListaMail;
		this.htmlChange	 		= p_HtmlChange;
		this.schedaAtt	 		= p_SchedaAtt;
		this.soggetto	 		= p_Soggetto;
		this.rb					= p_rb;  
	}


	protected void work()
	{
		try
		{
			Connection c		= DbUtility.getConnection();

			if((listaMail!=null)&&(!listaMail.isEmpty()))
			{
				// The division is done on integers before rounding: with 3 addresses 100/3 gives
				// 33, so percent climbs 33, 66, 99. The final assignments below then move it to 99
				// and then 100.
				int avanzamento=Math.round(100/listaMail.size());
				Mail mail				= new Mail(c,null);
				Iterator Imail = listaMail.iterator();
				while(Imail.hasNext())
				{
					String mailDest 	= (String)Imail.next();
					InvioMail invioMail = new InvioMail();
					invioMail.setIdObjectRif(schedaAtt!=null?schedaAtt.getId():-1);
					invioMail.setNomeObjectRif("SchedaAttivita");
					invioMail.setData(Long.toString(System.currentTimeMillis()));
					invioMail.setMailTo(mailDest);
					invioMail.setStato(mail.getStatoInvioMailFromId(10,rb));
					invioMail.setOwner(schedaAtt!=null?schedaAtt.getOwner():null);
					// The returned id gates the status updates that follow; when it is 0 or less,
					// no status is written for this recipient.
					int idInvioMail = mail.insertInvioMailReturnID(c, invioMail);
					
					try 
					{
						String subject 
								= soggetto;
						String 	bodyHtml = htmlChange;
								// The body is the same for every recipient; only the trailing
								// newline is added.
								bodyHtml += "\n";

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
		// This line also runs after the outer catch, so isCompleted turns true and the loop in run
		// exits after a single pass.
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
			// Because work ends by setting percent to 100, this loop normally calls work only
			// once.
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
