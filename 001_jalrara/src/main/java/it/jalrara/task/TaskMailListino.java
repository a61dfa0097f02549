/*
 * Sends prepared mails, one per value of a map whose values are themselves maps holding mailTo,
 * subject, body, linkAllegato, idInvioMail and ricevutaRitornoMail. No records are inserted here.
 * Each inner map carries an existing idInvioMail, and work only updates its status: 13 after a
 * true send result, 11 after a false result or an exception. Every message also carries a
 * blind-copy address read from the configuration key MAIL_INVIO_LISTINO_BCC. run drives one pass
 * of work, and progress is kept in percent, which is read through the synchronized getters.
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

public class TaskMailListino implements Runnable, Serializable 
{
	private int 				percent=0;
	private boolean 			started=false;
	private boolean 			running=false;
	private ResourceBundle 		rb;
	/**
	 * Its keys are only used for iteration. Each value must be a HashMap, otherwise the cast below
	 * throws a ClassCastException, which the outer catch handles.
	 */
	HashMap<Object, Object> 	mappaMailPerIdListino;

	public TaskMailListino(HashMap p_MappaMailPerIdListino, ResourceBundle p_rb)
	{
		this.mappaMailPerIdListino 		= p_MappaMailPerIdListino;
		this.rb						= p_rb;  
	}


	protected void work()
	{
		try
		{
			Connection c		= DbUtility.getConnection();

			if((mappaMailPerIdListino!=null)&&(!mappaMailPerIdListino.isEmpty()))
			{
				// With 4 entries each send adds 25. With 3 entries each adds 33, so percent
				// reaches 99 before it is forced to 99 and then 100.
				int 					avanzamento		= Math.round(100/mappaMailPerIdListino.size());
				GestioneConfigurazione 	gestConf 		= new GestioneConfigurazione();
				// A null result becomes the empty string, so sendMailHtml never receives a null
				// blind-copy address.
				String 					mailBCC 		= gestConf.getConfigFromChiave(c, "*", "MAIL_INVIO_LISTINO_BCC");
				if(mailBCC==null)
				{
					mailBCC="";
				}
				
				Mail mail				= new Mail(c,null);
				Iterator iter 			= mappaMailPerIdListino.keySet().iterator();
				
				while(iter.hasNext())
				{
					HashMap mappaMailIdListino 
					=  (HashMap)mappaMailPerIdListino.get(iter.next());
					
					// A null inner map is skipped and adds nothing to percent.
					if(mappaMailIdListino!=null)
					{
						String mailDest 			= (String)mappaMailIdListino.get("mailTo");
						String subject				= (String)mappaMailIdListino.get("subject");
						String 	bodyHtml			= (String)mappaMailIdListino.get("body");
						String 	link_allegato		= (String)mappaMailIdListino.get("linkAllegato");
						Integer idInvioMail 		= (Integer)mappaMailIdListino.get("idInvioMail");
						// Any value other than "true", in any letter case, turns the return
						// receipt off; a missing key also turns it off.
						boolean ricevutaRitorno 	= "true".equalsIgnoreCase((String)mappaMailIdListino.get("ricevutaRitornoMail"));
						
						
						try 
						{
							boolean result	= mail.sendMailHtml("", mailDest , "", mailBCC, subject, bodyHtml, link_allegato, ricevutaRitorno);
							if(result)
							{
								// A null id means the send has no record to update.
								if(idInvioMail != null)
									mail.setStatoInvioMail(c, idInvioMail, 13);
			
							}
							else
							{
								if(idInvioMail != null)
									mail.setStatoInvioMail(c, idInvioMail, 11);								
							}
							
							// Progress grows only after a send that did not throw; a failed entry
							// adds no step.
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
				Integer idInvioMail = (Integer)mappaMailPerIdListino.get("idInvioMail");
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
		// This is reached after both the try and the catch, which ends the loop in run.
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
