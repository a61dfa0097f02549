/*
 * Sends a batch of invoice emails from a map whose values are per-mail maps, and records a send
 * status for each mail through Mail. run marks the task as started, then calls work until the task
 * stops running or reports completion. work opens a database connection, reads the BCC address
 * from configuration and sends each mail. After each send it adds a share to percent, so callers
 * can poll getPercent, isCompleted and getResult from another thread through the synchronized
 * accessors.
 */
package it.jalrara.task;

import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Mail;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class TaskMailFattura implements Runnable, Serializable 
{
	/**
	 * Progress from 0 to 100; isCompleted treats exactly 100 as done.
	 */
	private int 				percent=0;
	private boolean 			started=false;
	private boolean 			running=false;
	private ResourceBundle 		rb;
	HashMap<Object, Object> 	mappaMailPerIdFattura;

	public TaskMailFattura(HashMap p_MappaMailPerIdFattura, ResourceBundle p_rb)
	{
		this.mappaMailPerIdFattura 	= p_MappaMailPerIdFattura;
		this.rb						= p_rb;  
	}


	protected void work()
	{
		try
		{
			Connection c		= DbUtility.getConnection();

			if((mappaMailPerIdFattura!=null)&&(!mappaMailPerIdFattura.isEmpty()))
			{
				// Integer division truncates the step per mail: 3 mails give 33 each, so the loop
				// reaches 99; more than 100 mails give a step of 0.
				int 					avanzamento		= Math.round(100/mappaMailPerIdFattura.size());
				GestioneConfigurazione 	gestConf 		= new GestioneConfigurazione();
				// A missing BCC setting becomes an empty string, so sendMailHtml gets a non-null
				// BCC.
				String 					mailBCC 		= gestConf.getConfigFromChiave(c, "*", "MAIL_INVIO_FATTURA_BCC");
				if(mailBCC==null)
				{
					mailBCC="";
				}
				
				Mail mail				= new Mail(c,null);
				Iterator iter 			= mappaMailPerIdFattura.keySet().iterator();
				
				while(iter.hasNext())
				{
					// Each value is a map of one mail's fields under the keys read below; null
					// values are skipped.
					HashMap mappaMailIdFatt 
					=  (HashMap)mappaMailPerIdFattura.get(iter.next());
					
					if(mappaMailIdFatt!=null)
					{
						String mailDest 			= (String)mappaMailIdFatt.get("mailTo");
						String subject				= (String)mappaMailIdFatt.get("subject");
						String 	bodyHtml			= (String)mappaMailIdFatt.get("body");
						String 	link_allegato		= (String)mappaMailIdFatt.get("linkAllegato");
						Integer idInvioMail 		= (Integer)mappaMailIdFatt.get("idInvioMail");
						boolean ricevutaRitorno 	= "true".equalsIgnoreCase((String)mappaMailIdFatt.get("ricevutaRitornoMail"));
						try 
						{
							boolean result		= mail.sendMailHtml("", mailDest , "", mailBCC, subject, bodyHtml, link_allegato, ricevutaRitorno);
							// A true result stores status 13 and a false result stores 11; an
							// exception also stores 11. Mails without idInvioMail get no status
							// update.
							if(result)
							{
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
				
			}

			DbUtility.closeConnection(c);
			percent=99;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			try 
			{
				Connection c		= DbUtility.getConnection();
				Integer idInvioMail = (Integer)mappaMailPerIdFattura.get("idInvioMail");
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
		// Reached after both success and failure, so isCompleted becomes true and run's loop ends
		// after one pass.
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

	/**
	 * Passing true also sets started, and nothing here ever clears it.
	 */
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
