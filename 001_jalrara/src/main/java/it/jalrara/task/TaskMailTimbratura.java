/*
 * Mails the day's time-stamp summary for a Timbratura to each address in a list. work first loads
 * the stamping configuration through GestioneTimbrature. It then renders the HTML summary of
 * listaTimbrature once, sorted with the key "oAsc", before looping over the recipients. For each
 * recipient it inserts an InvioMail record tagged Timbratura with the status looked up from id 10,
 * sends a mail whose subject joins the username, the stamp type and the formatted time, and sets
 * the record to 13 or 11. Progress and lifecycle live in percent, running and started, which are
 * read through synchronized methods while run drives work.
 */
package it.jalrara.task;

import it.jalrara.bean.InvioMail;
import it.jalrara.bean.Timbratura;
import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneTimbrature;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Mail;
import it.jalrara.utility.StringUtility;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class TaskMailTimbratura implements Runnable, Serializable 
{
	private int 	percent=0;
	private boolean started=false;
	private boolean running=false;
	private ResourceBundle rb;
	/**
	 * Supplies the record id, the owner and the subject; listaTimbrature supplies the body.
	 */
	Timbratura timbrata;
	LinkedList 	listaMail;
	LinkedList 	listaTimbrature;
	
	public TaskMailTimbratura(Timbratura p_Timbrata, LinkedList p_ListaMail, LinkedList p_ListaTimbrature, ResourceBundle p_rb)
	{
		this.timbrata 			= p_Timbrata;
		this.listaMail 			= p_ListaMail;
		this.listaTimbrature	= p_ListaTimbrature;
		this.rb					= p_rb;  
	}


	protected void work()
	{
		GestioneTimbrature gestTimbra 	= new GestioneTimbrature();
		try
		{
			Connection c		= DbUtility.getConnection();

			// This is loaded even when the address list is empty, so a configuration failure ends
			// the pass in the outer catch before any send.
			HashMap<String, String> mappaConfigTimbratrice 
			= gestTimbra.getConfigurazioneTimbratura(c, new GestioneConfigurazione());
			
			if((listaMail!=null)&&(!listaMail.isEmpty()))
			{
				// With 2 addresses each send adds 50, and with 3 addresses each adds 33.
				int avanzamento=Math.round(100/listaMail.size());

				String msgRiepilogo 		
				= gestTimbra.getHtmlRiepilogoTimbrateGiornata(listaTimbrature, mappaConfigTimbratrice, "oAsc",this.rb);					
				
				Mail mail				= new Mail(c,null);
				Iterator Imail = listaMail.iterator();
				while(Imail.hasNext())
				{
					String mailDest 	= (String)Imail.next();
					InvioMail invioMail = new InvioMail();
					invioMail.setIdObjectRif(timbrata!=null?timbrata.getId():-1);
					invioMail.setNomeObjectRif("Timbratura");
					invioMail.setData(Long.toString(System.currentTimeMillis()));
					invioMail.setMailTo(mailDest);
					invioMail.setStato(mail.getStatoInvioMailFromId(10,rb));
					invioMail.setOwner(timbrata!=null?timbrata.getOwner():null);
					// The status updates below are written only when this id is greater than 0.
					int idInvioMail = mail.insertInvioMailReturnID(c, invioMail);
					
					try 
					{
						// The Timbratura fields are read inside the per-recipient try, so a
						// failure here marks only this record 11 and the loop moves on to the next
						// address.
						String username 	= timbrata.getUtente().getUsername();
						String dataTimbrata = StringUtility.getDataFromTimeStamp(timbrata.getTimeStampTimbrata(), "dd-MM-yyyy HH:mm");
						// The subject has the shape "username tipo : dd-MM-yyyy HH:mm".
						String 	subject 	= username + " " + timbrata.getTipo() +" : " + dataTimbrata;						
						String 	bodyHtml	= msgRiepilogo;
						bodyHtml 	+= "\n";
						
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
		// This is reached after both the try and the catch, so isCompleted turns true and the loop
		// in run ends.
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
