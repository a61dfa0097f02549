/*
 * Sends exactly one prepared mail, reading its fields directly from a single flat map: mailTo,
 * subject, body, linkAllegato, idInvioMail and ricevutaRitornoMail. No InvioMail record is
 * created. A non-null idInvioMail from the map is set to 13 on a true send result, or to 11 on a
 * false result or an exception, including an exception raised before the send. run calls work
 * inside its loop, and percent, running and started are shared with pollers through synchronized
 * accessors.
 */
package it.jalrara.task;

import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Mail;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.ResourceBundle;

public class TaskMailSchedaAttivita implements Runnable, Serializable 
{
	private int 				percent=0;
	private boolean 			started=false;
	private boolean 			running=false;
	private ResourceBundle 		rb;
	HashMap<Object, Object> 	mappaMailIdAttivita;


	public TaskMailSchedaAttivita(HashMap p_MappaMailIdAttivita, ResourceBundle p_rb)
	{
		this.mappaMailIdAttivita 	= p_MappaMailIdAttivita;
		this.rb					= p_rb;  
	}


	protected void work()
	{
		try
		{
			Connection c		= DbUtility.getConnection();

			if((mappaMailIdAttivita!=null)&&(!mappaMailIdAttivita.isEmpty()))
			{
				// Only one message is sent, so that single step is the full 100. percent then goes
				// 0, 100, 99 and back to 100.
				int avanzamento=Math.round(100/1);
				
				Mail mail				= new Mail(c,null);
					{
						String mailDest 			= (String)mappaMailIdAttivita.get("mailTo");
						String subject				= (String)mappaMailIdAttivita.get("subject");
						String 	bodyHtml			= (String)mappaMailIdAttivita.get("body");
						String 	link_allegato		= (String)mappaMailIdAttivita.get("linkAllegato");
						Integer idInvioMail 		= (Integer)mappaMailIdAttivita.get("idInvioMail");
						// A missing key or any value other than "true", ignoring case, disables
						// the return receipt.
						boolean ricevutaRitorno 	= "true".equalsIgnoreCase((String)mappaMailIdAttivita.get("ricevutaRitornoMail"));
												
						try 
						{
							boolean result		= mail.sendMailHtml("", mailDest , "", "", subject, bodyHtml, link_allegato, ricevutaRitorno);
							if(result)
							{
								// A null id means there is no stored record to update.
								if(idInvioMail != null)
									mail.setStatoInvioMail(c, idInvioMail, 13);
			
							}
							else
							{
								if(idInvioMail != null)
									mail.setStatoInvioMail(c, idInvioMail, 11);								
							}
							
							percent+=avanzamento;
	
						} 
						catch (Exception e)
						{
							if(idInvioMail != null)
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
			
			// A new connection is opened because the one from the try is out of scope here. The
			// same idInvioMail key from the map is then marked 11.
			try 
			{
				Connection c		= DbUtility.getConnection();
				Integer idInvioMail = (Integer)mappaMailIdAttivita.get("idInvioMail");
				if(idInvioMail != null)
				{
					Mail mail				= new Mail(c,null);
					mail.setStatoInvioMail(c, idInvioMail, 11);
				}
				DbUtility.closeConnection(c);
			} 
			catch (SQLException sqlE) 
			{
				sqlE.printStackTrace();
			}
			
			this.setRunning(false);
		}
		// This is reached after both branches, so run exits its loop after this single pass.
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
