/*
 * Reads and writes user permissions over a tree of actions, and per-object sharing rows, through
 * JDBC on a Connection the caller supplies. Actions are linked by codPadre, with "-" marking a
 * root. Methods walk that tree up with getListaAzioniFinoARoot and down with the recursive
 * children lists and the HTML tree. A permission row ties idUser to an action code and a state,
 * where 1 means enabled and 2 disabled; access checks and the HTML tree look only at state 1. Each
 * method that prepares a statement closes it in finally, and the connection is never closed or
 * committed here.
 */
package it.jalrara.logica;

import it.jalrara.bean.Azione;
import it.jalrara.bean.Condivisione;
import it.jalrara.bean.PermessoUser;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Holds no fields, so instances can be created freely; the recursive helpers receive one as
 * gestPerm only to call its query methods.
 */
public class GestionePermessi 
{
	public GestionePermessi()
	{}
	
	/**
	 * Returns only the codes of root actions, those whose codPadre is "-", not every action that
	 * has children; distinct and the set both drop duplicates, and the set keeps the order rows
	 * were read.
	 */
	public LinkedHashSet getElencoCodiceAzioniPadri(Connection conn) throws SQLException
	{
		LinkedHashSet retVal=new LinkedHashSet();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT distinct codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("azioni")).append(" ");
			sb.append("WHERE codPadre = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, "-");
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal.add(rs.getString("codice"));
			}//while(rs.next()) 
		}
		finally 
		{
			// Each resource is closed in its own try. If prepareStatement failed, sth is still
			// null, so close throws; the catch only clears it, and the original SQLException still
			// propagates.
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Lists all action codes ordered by ordine. With senzaPadri true it then removes the root
	 * codes, e.g. codes A (root), A1 and A2 give A1, A2.
	 */
	public LinkedHashSet getElencoCodiceAzioniSelezionabili(Connection conn, boolean senzaPadri) throws SQLException
	{
		LinkedHashSet retVal=new LinkedHashSet();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("azioni")).append(" ");
			sb.append("order by ordine");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal.add(rs.getString("codice"));
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		
		// The root query runs only after the first statement has been closed.
		if(senzaPadri)
			retVal.removeAll(getElencoCodiceAzioniPadri(conn));
		
		return retVal;
	}
	
	
	/**
	 * Looks up one action by code. Where the map from DbUtility has a key "<codice>.nome" or
	 * "<codice>.descrizione", it replaces the database text; where the key is missing, the
	 * database value stays. Returns null if no row matches; if several match, the last row read
	 * wins.
	 */
	public Azione getAzioneFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException
	{
		Azione retVal=null;
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			// A null ResourceBundle passes a null locale to the localized-string lookup.
			HashMap mappaStrAzioni=DbUtility.getMappaStrLocaleFromDB(conn, "azioni", (rb != null) ? rb.getLocale() : null);
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, codPadre, codice, nome, descrizione, ordine  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("azioni")).append(" ");
			sb.append("WHERE codice = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codice);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal=new Azione();
				retVal.setId(rs.getInt("id"));
				retVal.setCodicePadre(rs.getString("codPadre"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setOrdine(rs.getInt("ordine"));
				
				String nomeInt=(String)mappaStrAzioni.get(retVal.getCodice()+".nome");
				String descInt=(String)mappaStrAzioni.get(retVal.getCodice()+".descrizione");
				
				if(nomeInt != null)
					retVal.setNome(nomeInt);
				if(descInt != null)
					retVal.setDescrizione(descInt);
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Returns the direct children of codPadre ordered by ordine, localized the same way as
	 * getAzioneFromCodice; passing "-" yields the root actions. Returns an empty list, never null,
	 * when nothing matches.
	 */
	public LinkedList getElencoAzioniFromCodPadre(Connection conn, String codPadre, ResourceBundle rb) throws SQLException
	{
		LinkedList retVal=new LinkedList();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			HashMap mappaStrAzioni=DbUtility.getMappaStrLocaleFromDB(conn, "azioni", (rb != null) ? rb.getLocale() : null);
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, codPadre, codice, nome, descrizione, ordine  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("azioni")).append(" ");
			sb.append("WHERE codPadre = ? ");
			sb.append("order by ordine");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codPadre);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				Azione azione=new Azione();
				azione.setId(rs.getInt("id"));
				azione.setCodicePadre(rs.getString("codPadre"));
				azione.setCodice(rs.getString("codice"));
				azione.setNome(rs.getString("nome"));
				azione.setDescrizione(rs.getString("descrizione"));
				azione.setOrdine(rs.getInt("ordine"));
				
				String nomeInt=(String)mappaStrAzioni.get(azione.getCodice()+".nome");
				String descInt=(String)mappaStrAzioni.get(azione.getCodice()+".descrizione");
				
				if(nomeInt != null)
					azione.setNome(nomeInt);
				if(descInt != null)
					azione.setDescrizione(descInt);
				
				retVal.add(azione);
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Collects the action codes idUser holds in the given state; callers in this class pass 1 to
	 * get the enabled codes. Returns an empty set when there are none.
	 */
	public LinkedHashSet getElencoCodiciPermessiUser(Connection conn, String idUser, int idStato) throws SQLException
	{
		LinkedHashSet retVal=new LinkedHashSet();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("permessiUser")).append(" ");
			sb.append("WHERE idUser = ? and idStato= ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idUser);
			sth.setInt(2, idStato);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal.add(rs.getString("codice"));
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Builds an idUser to code-set map for a batch of users with a single query. Each id in the
	 * list is first given an empty set, so users with no rows still appear with an empty set; a
	 * null list is treated as empty.
	 */
	public HashMap<String,LinkedHashSet> getElencoCodiciPermessiListaUser(Connection conn, LinkedList listaIdUser, int idStato) throws SQLException
	{
		HashMap<String,LinkedHashSet> retVal=new HashMap<String,LinkedHashSet>();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		if(listaIdUser==null)
			listaIdUser=new LinkedList();
		
		//inizio creo le chiavi
		for(Iterator iLista=listaIdUser.iterator(); iLista.hasNext();)
		{
			retVal.put((String)iLista.next(), new LinkedHashSet());
		}
		//fine creo le chiavi
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT idUser, codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("permessiUser")).append(" ");
			// Only idStato is a bound parameter; the idUser filter is text built by
			// StringUtility.getSQLString from the list.
			sb.append("WHERE ").append(StringUtility.getSQLString("idUser", listaIdUser, false, false)).append(" ");
			sb.append("and idStato= ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				String idUser=rs.getString("idUser");
				String codice=rs.getString("codice");
				// Relies on each returned idUser being one of the ids seeded above; the put stores
				// back the same set instance.
				LinkedHashSet listaCodiciUser=retVal.get(idUser);
				listaCodiciUser.add(codice);
				retVal.put(idUser, listaCodiciUser);
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Loads every permission row of idUser whatever its state and turns idStato into a localized
	 * Stato; an idStato other than 1 or 2 leaves the Stato null.
	 */
	public LinkedList getElencoPermessiUserFromIdUser(Connection conn, String idUser, ResourceBundle rb) throws SQLException
	{
		LinkedList retVal=new LinkedList();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, idUser, codice, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("permessiUser")).append(" ");
			sb.append("WHERE idUser = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idUser);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				PermessoUser permUser=new PermessoUser();
				permUser.setId(rs.getInt("id"));
				permUser.setIdUser(rs.getString("idUser"));
				permUser.setCodice(rs.getString("codice"));
				permUser.setStato(getStatoPermessoUserFromId(rs.getInt("idStato"), rb));
				permUser.setOwner(rs.getString("owner"));
				permUser.setOwnerModifica(rs.getString("ownerModifica"));
				permUser.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				permUser.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.add(permUser);
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Loads one permission row by primary key, or returns null when that id does not exist.
	 */
	public PermessoUser getPermessoUserFromId(Connection conn, int id, ResourceBundle rb) throws SQLException
	{
		PermessoUser retVal=null;
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, idUser, codice, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("permessiUser")).append(" ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal=new PermessoUser();
				retVal.setId(rs.getInt("id"));
				retVal.setIdUser(rs.getString("idUser"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setStato(getStatoPermessoUserFromId(rs.getInt("idStato"), rb));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * True if any row links this user to this code, whatever its state, so callers can avoid
	 * inserting a second row for the same pair.
	 */
	public boolean isPermessoUtenteGiaPresente(Connection conn, PermessoUser permUser) throws SQLException
	{
		boolean retVal=false;
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("permessiUser")).append(" ");
			sb.append("WHERE idUser = ? ");
			sb.append("and codice = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, permUser.getIdUser());
			sth.setString(2, permUser.getCodice());
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal=true;
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Inserts a permission row without an id. Both timestamps are the current epoch milliseconds
	 * stored as text, and a null Stato is stored as -1.
	 */
	public boolean insertPermessoUser(Connection conn, PermessoUser permUser) throws SQLException
	{
		boolean retVal=false;
		PreparedStatement sthInsert=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("permessiUser")).append(" ");
			sb.append("(idUser, codice, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setString(1, permUser.getIdUser());
			sthInsert.setString(2, permUser.getCodice());
			sthInsert.setInt(3, (permUser.getStato()!=null) ? permUser.getStato().getId() : -1);
			sthInsert.setString(4, permUser.getOwner());
			sthInsert.setString(5, permUser.getOwnerModifica());
			sthInsert.setString(6, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));

			int rowsInsert=sthInsert.executeUpdate();

			if(rowsInsert>0)
			{
				retVal=true;
			}//if(rowsInsert>0)
		}
		finally 
		{
			try{sthInsert.close();sthInsert = null;}catch(Exception e) {sthInsert = null;}
		}
		
		return retVal;
	}
	
	/**
	 * Optimistic update: the WHERE matches both the id and the timeStampModifica the caller read
	 * earlier, and a new timestamp is written. If another update ran in between, the stored
	 * timestamp differs, no row matches and false is returned; e.g. the caller read 1000, someone
	 * else wrote 1500, so this update with 1000 changes nothing.
	 */
	public boolean updatePermesso(Connection conn, PermessoUser permUser) throws SQLException
	{
		boolean retVal=false;
		PreparedStatement sth=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("permessiUser")).append(" set ");
			sb.append("idUser=?, codice=?, idStato=?, ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, permUser.getIdUser());
			sth.setString(2, permUser.getCodice());
			sth.setInt(3, (permUser.getStato()!=null) ? permUser.getStato().getId() : -1);
			sth.setString(4, permUser.getOwnerModifica());
			sth.setString(5, Long.toString(System.currentTimeMillis()));
			sth.setInt(6, permUser.getId());
			sth.setString(7, permUser.getTimeStampModifica());
			
			int rowsUpdate=sth.executeUpdate();

			if(rowsUpdate!=0)
			{
				retVal=true;
			}//if(rowsUpdate!=0)
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
		}
		
		return retVal;
	}
	
	/**
	 * Builds the two known states keyed by Integer id: 1 with the statoAbilitato texts and 2 with
	 * the statoDisabilitato texts, passing "" as the default to getStrLocale.
	 */
	public HashMap getElencoStatoPermessoUser(ResourceBundle rb) throws SQLException
	{
		HashMap retVal=new HashMap();
		Stato stato=new Stato();
		stato.setId(1);
		stato.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		stato.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(stato.getId(), stato);
		
		stato=new Stato();
		stato.setId(2);
		stato.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		stato.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(stato.getId(), stato);
		
		return retVal;
	}
	
	/**
	 * Maps a state id to a new Stato with localized texts. Only 1 and 2 are known; any other id
	 * returns null, so callers reading idStato from the database get null for other values.
	 */
	public Stato getStatoPermessoUserFromId(int id, ResourceBundle rb)
	{
		Stato retVal=new Stato();
		
		switch(id)
		{
			case 1:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
				break;
			case 2:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
				break;
			default:
				retVal=null;
		}
		return retVal;
	}
	
	/**
	 * Renders a nested HTML list for editing permissions. Only actions that the logged user
	 * utenteLog holds enabled are shown, and those that utente holds enabled get class
	 * jstree-clicked. Traversal starts at the root actions and descends through elencaFigliHtml,
	 * so a child is reached only through a parent that was shown.
	 */
	public String getHtmlAzioni(Connection conn, Utente utenteLog, Utente utente, ResourceBundle rb) 
	{	
		StringBuilder strHtml = new StringBuilder();
		strHtml.append("<ul>");
		boolean azioneTrovata=false;
		try
		{
			// This set holds the logged user's enabled codes and is the filter for what may be
			// shown.
			LinkedHashSet listaAzioniPadre=getElencoCodiciPermessiUser(conn, utenteLog.getIdUser(), 1);
			LinkedHashSet listaAzioniSelezionate=getElencoCodiciPermessiUser(conn, utente.getIdUser(), 1);
			LinkedList listaAzioniRoot=getElencoAzioniFromCodPadre(conn, "-", rb);
			for(Iterator iter=listaAzioniRoot.iterator(); iter.hasNext();)
			{
				Azione azione=(Azione)iter.next();
				if(!listaAzioniPadre.contains(azione.getCodice()))
					continue;
				
				String checkedStr="";
				if(listaAzioniSelezionate != null)
				{
					for(Iterator iSel=listaAzioniSelezionate.iterator(); iSel.hasNext();)
					{
						String codiceSel=(String)iSel.next();
						if(azione.getCodice().equals(codiceSel))
						{
							checkedStr=" class='jstree-clicked'";
						}
					}
				}
				strHtml.append("<li id='azione_").append(azione.getCodice()).append("'>");
				strHtml.append("<a href='#' ").append(checkedStr).append("><span class='text'>").append(azione.getNome()).append("</span></a>");
				// This children query only decides whether to open a nested ul; elencaFigliHtml
				// queries the same children again. A parent whose children are all filtered out
				// still gets an empty ul.
				if(!this.getElencoAzioniFromCodPadre(conn, azione.getCodice(), rb).isEmpty())
				{
					strHtml.append("<ul>");
					elencaFigliHtml(conn, this, listaAzioniPadre, listaAzioniSelezionate, azione.getCodice(), strHtml, rb);
					strHtml.append("</ul>");
				}
				strHtml.append("</li>");
				azioneTrovata=true;
			}
		}
		catch(SQLException sqlE)
		{
			sqlE.printStackTrace();
		}
		
		// If no root action passed the filter, the whole output, including the opening ul, is
		// replaced by the localized permessiUser.nessunaAzione message; otherwise the outer list
		// is closed.
		if(!azioneTrovata)
			strHtml=new StringBuilder(StringUtility.getStrLocale(rb, "permessiUser.nessunaAzione", ""));
		else
			strHtml.append("</ul>");
		
		return strHtml.toString();
	}
	
	/**
	 * Appends the children of codPadre to the shared builder, with the same filtering and marking
	 * as getHtmlAzioni, recursing depth first. Any exception ends this level silently and leaves
	 * partial HTML in strHtml.
	 */
	private void elencaFigliHtml(Connection conn, GestionePermessi gestPerm, LinkedHashSet listaAzioniPadre, LinkedHashSet listaAzioniSelezionate, String codPadre, StringBuilder strHtml, ResourceBundle rb) 
	{
		try
		{
			for(Iterator iter=gestPerm.getElencoAzioniFromCodPadre(conn, codPadre, rb).iterator(); iter.hasNext();)
			{
				Azione azione=(Azione)iter.next();
				if(!listaAzioniPadre.contains(azione.getCodice()))
					continue;
				
				if(strHtml==null)
					strHtml= new StringBuilder();
				
				String checkedStr="";
				if(listaAzioniSelezionate!=null)
				{
					for(Iterator iSel=listaAzioniSelezionate.iterator(); iSel.hasNext();)
					{
						String codiceSel=(String)iSel.next();
						if(azione.getCodice().equals(codiceSel))
						{
							checkedStr=" class='jstree-clicked'";
						}
					}
				}
				strHtml.append("<li id='azione_").append(azione.getCodice()).append("'>");
				strHtml.append("<a href='#' ").append(checkedStr).append("><span class='text'>").append(azione.getNome()).append("</span></a>");
					
				if(!gestPerm.getElencoAzioniFromCodPadre(conn, azione.getCodice(), rb).isEmpty())
				{
					strHtml.append("<ul>");
					elencaFigliHtml(conn, gestPerm, listaAzioniPadre, listaAzioniSelezionate, azione.getCodice(), strHtml, rb);
					strHtml.append("</ul>");
				}
				strHtml.append("</li>");
			}
		}
		catch(Exception e){}
	}	
	
	/**
	 * Collects all descendants of codicePadre, without the action itself, in depth-first preorder.
	 * With A having children B and C, and B having D, the result is B, D, C. On an error the
	 * result holds whatever was gathered so far.
	 */
	public LinkedList getElencoRicorsivoFigliFromCodiceAzione(Connection conn, String codicePadre, ResourceBundle rb)
	{
		LinkedList retVal= new LinkedList();
		
		elencaFigli(conn, this, codicePadre, retVal, rb);
		
		return retVal;
	}
	
	/**
	 * Adds each child to listaFigli and recurses into it before moving to the next sibling. The
	 * isEmpty query only skips a call that would add nothing.
	 */
	private void elencaFigli(Connection conn, GestionePermessi gestPerm, String codicePadre, LinkedList listaFigli, ResourceBundle rb) 
	{
		try
		{
			for(Iterator iter=gestPerm.getElencoAzioniFromCodPadre(conn, codicePadre, rb).iterator(); iter.hasNext();)
			{
				Azione azioneFiglio=(Azione)iter.next();
				
				if(listaFigli==null)
					listaFigli=new LinkedList();
				
				listaFigli.add(azioneFiglio);
					
				if(!gestPerm.getElencoAzioniFromCodPadre(conn, azioneFiglio.getCodice(), rb).isEmpty())
					elencaFigli(conn, gestPerm, azioneFiglio.getCodice(), listaFigli, rb);
				
			}
		}
		catch(Exception e){}
	}	
	
	/**
	 * Removes every permission row of idUser. Returns true even when no row existed, and false
	 * only when an SQLException occurs, after printing it.
	 */
	public boolean deletePermessiUserFromIdUser(Connection conn, String idUser)
	{
		boolean retVal=true;
		PreparedStatement sth=null;
		try 
		{
			String sql="delete from "+StringUtility.getNomeTable("permessiUser")+" where idUser=? ";
			sth=conn.prepareStatement(sql);
			sth.setString(1, idUser);
			sth.executeUpdate();
		}
		catch(SQLException sqE)
		{
			sqE.printStackTrace();
			retVal=false;
		}
		finally
		{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}
		
		return retVal;
	}
	
	/**
	 * Walks from codice up through the codPadre links and returns the chain from the action itself
	 * to its root. With C under B, B under A and A under "-", the result is C, B, A. The loop
	 * stops once an action's parent is "-" or a code is not found, so an unknown codice gives an
	 * empty list.
	 */
	public LinkedList getListaAzioniFinoARoot(Connection conn, String codice, ResourceBundle rb)
	{
		LinkedList retVal=new LinkedList();
		try 
		{
			String codiceSearch=codice;
			Azione azione=null;
			do
			{
				azione=getAzioneFromCodice(conn, codiceSearch, rb);

				if(azione!=null)
				{
					retVal.add(azione);
					codiceSearch=azione.getCodicePadre();
				}
			}
			while(azione != null && !"-".equals(azione.getCodicePadre()));
		}
		catch(Exception e) {}
		return retVal;
	}
	
	/**
	 * Returns false for every user when neither DATA_SCADENZA nor PROX_UPDATE exists as a
	 * configuration key for "*". If at least one exists, the answer is whether idUser holds
	 * codiceAzione in state 1.
	 */
	public boolean isUserAbilitato(Connection conn, String idUser, String codiceAzione, ResourceBundle rb) throws SQLException
	{
		boolean retVal=false;
		
		//verifico se sono presenti le date in configurazione
		GestioneConfigurazione gestConf=new GestioneConfigurazione();
		
		if(gestConf.getConfigFromChiave(conn, "*", "DATA_SCADENZA")==null && gestConf.getConfigFromChiave(conn, "*", "PROX_UPDATE")==null)
		{
			retVal=false;
		}
		else
		{
			LinkedHashSet listaCodiciAbilitati=getElencoCodiciPermessiUser(conn, idUser, 1);
			retVal=listaCodiciAbilitati.contains(codiceAzione);
		}	
		
		return retVal;
	}
	
	/**
	 * Replaces the whole enabled set of idUser: it deletes every existing row, then inserts each
	 * code as enabled with idUtenteLog as owner. Returns false if the delete fails, or at the
	 * first failed insert, which stops the loop and leaves earlier inserts in place. An empty set
	 * returns true after only the delete.
	 */
	public boolean salvaListaAzioniAbilitate(Connection conn, LinkedHashSet listaCodiciAzioniAbilitate, String idUser, String idUtenteLog) throws SQLException
	{
		boolean retVal=false;
		
		boolean deleteAbilitazioniOk=deletePermessiUserFromIdUser(conn, idUser);
		if(deleteAbilitazioniOk)
		{
			retVal=true;//per default per evitare di impostare il False tutte le volte
			for(Iterator iterEnable=listaCodiciAzioniAbilitate.iterator(); iterEnable.hasNext();)
			{
				String codiceAzione=(String)iterEnable.next();
				
				PermessoUser permUser= new PermessoUser();
				permUser.setCodice(codiceAzione);
				permUser.setIdUser(idUser);
				permUser.setOwner(idUtenteLog);
				permUser.setOwnerModifica(idUtenteLog);
				// Only the id 1 of this Stato is stored by insertPermessoUser, so the null bundle
				// and its texts do not matter here.
				permUser.setStato(getStatoPermessoUserFromId(1, null));//lo imposto sempre ad abilitato perch√® faccio il delete e reinserisco nuovi
				retVal=insertPermessoUser(conn, permUser);
				if(retVal==false)
					break;
			}//for(Iterator iterEnable=listaCodiciAzioniAbilitate.iterator(); iterEnable.hasNext();)
		}
		return retVal;
	}
	
	/**
	 * A fixed set of four action codes, kept in insertion order.
	 */
	public LinkedHashSet getListaAzioniPerCreareUtente()
	{
		LinkedHashSet retVal=new LinkedHashSet();
		retVal.add("SaveUser");
		retVal.add("SavePermessiUser");
		retVal.add("SaveMenuUser");
		retVal.add("CancUser");
		return retVal;
	}
	
	/**
	 * Reads the sharing row for an object id and type, or returns null; if several rows match, the
	 * last one read wins.
	 */
	public Condivisione getCondivisioneFromIdObj(Connection conn, String idObj, String tipo) throws SQLException
	{
		Condivisione retVal=null;
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, idObj, tipo, azioneCondivisa ");
			sb.append("FROM ").append(StringUtility.getNomeTable("condivisione")).append(" ");
			sb.append("WHERE idObj = ? ");
			sb.append("and tipo = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idObj);
			sth.setString(2, tipo);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				retVal=new Condivisione();
				retVal.setId(rs.getInt("id"));
				retVal.setIdObj(rs.getString("idObj"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setAzioneCondivisa(rs.getString("azioneCondivisa"));
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Sets the sharing of an object by replacing any row with the same idObj and tipo. A null or
	 * empty azioneCondivisa only removes the existing row, which turns sharing off. A null
	 * argument does nothing and returns true.
	 */
	public boolean updateInsertCondivisione(Connection conn, Condivisione condivisione) throws SQLException
	{
		boolean retVal=true;
		
		if(condivisione==null)
			return retVal;
		
		Condivisione condivisioneDB=getCondivisioneFromIdObj(conn, condivisione.getIdObj(), condivisione.getTipo());
		if(condivisioneDB != null)
			deleteCondivisione(conn, condivisione.getIdObj(), condivisione.getTipo());
		
		if(condivisione.getAzioneCondivisa() != null && !"".equals(condivisione.getAzioneCondivisa()))
		{
			retVal=insertCondivisione(conn, condivisione);
		}
		return retVal;
	}
	
	/**
	 * Inserts without looking for an existing row; updateInsertCondivisione deletes any existing
	 * row first.
	 */
	private boolean insertCondivisione(Connection conn, Condivisione condivisione) throws SQLException
	{
		boolean retVal=false;
		PreparedStatement sthInsert=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("condivisione")).append(" ");
			sb.append("(idObj, tipo, azioneCondivisa) ");
			sb.append("values(?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setString(1, condivisione.getIdObj());
			sthInsert.setString(2, condivisione.getTipo());
			sthInsert.setString(3, condivisione.getAzioneCondivisa());

			int rowsInsert=sthInsert.executeUpdate();

			if(rowsInsert>0)
			{
				retVal=true;
			}//if(rowsInsert>0)
		}
		finally 
		{
			try{sthInsert.close();sthInsert = null;}catch(Exception e) {sthInsert = null;}
		}
		
		return retVal;
	}
	
	/**
	 * Deletes all sharing rows for the idObj and tipo pair; returns false only on an SQLException,
	 * which is printed.
	 */
	private boolean deleteCondivisione(Connection conn, String idObj, String tipo)
	{
		boolean retVal=true;
		PreparedStatement sth=null;
		try 
		{
			String sql="delete from "+StringUtility.getNomeTable("condivisione")+" where idObj = ? and tipo = ? ";
			sth=conn.prepareStatement(sql);
			sth.setString(1, idObj);
			sth.setString(2, tipo);
			sth.executeUpdate();
		}
		catch(SQLException sqE)
		{
			sqE.printStackTrace();
			retVal=false;
		}
		finally
		{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}
		
		return retVal;
	}
	
	/**
	 * Maps each idObj of the given type to its azioneCondivisa in one query; ids without a row are
	 * absent from the map. The idObj filter text comes from StringUtility.getSQLString, and only
	 * tipo is bound.
	 */
	public HashMap getMappaCondivisione(Connection conn, LinkedList listaID, String tipo) throws SQLException
	{
		HashMap retVal=new HashMap();
		PreparedStatement sth=null;
		ResultSet rs=null;
		
		try
		{
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT idObj, tipo, azioneCondivisa ");
			sb.append("FROM ").append(StringUtility.getNomeTable("condivisione")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idObj", listaID, true, false)).append(" ");
			sb.append("and tipo = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipo);
			rs = sth.executeQuery();
		
			while(rs.next()) 
			{
				String idObj=rs.getString("idObj");
				String azioneCondivisa=rs.getString("azioneCondivisa");
				retVal.put(idObj, azioneCondivisa);
			}//while(rs.next()) 
		}
		finally 
		{
			try{sth.close();sth = null;}catch(Exception e) {sth = null;}
			try{rs.close();rs = null;}catch(Exception e) {rs = null;}
		}
		return retVal;
	}
	
	/**
	 * Decides whether idUser may modify an object. The object is loaded by Utility.getObject and
	 * its owner is read by calling getOwner reflectively. An owner among the users visible to
	 * idUser is enough; otherwise a sharing row with azioneCondivisa "write" grants it. A null
	 * idUser, an unknown object, or any exception gives false.
	 */
	public boolean isObjModificabileByIdUser(Connection conn, String idObj, String tipo, String idUser)
	{
		boolean retVal=false;
		
		Object obj=Utility.getObject(conn, idObj, tipo, null);
		if(idUser!=null && obj!=null)
		{
			GestioneUtente gestUtente=new GestioneUtente();
			LinkedList listaIdUtentiVisibili=gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			try 
			{
				Method metodo = null;

				// getMethod finds only public methods, so a class without a public getOwner throws
				// here; a non-String result fails the cast. Both are caught below and leave false.
				metodo=obj.getClass().getMethod("getOwner");
				String owner=(String)metodo.invoke(obj);
				
				if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
				{
					//non sono io il proprietario controllo se la risorsa Ã¨ condivisa differentemente
					Condivisione condivisione=getCondivisioneFromIdObj(conn, idObj, tipo);
					if(condivisione!=null && "write".equals(condivisione.getAzioneCondivisa()))
					{
						retVal=true;
					}
				}
				else
				{
					retVal=true;
				}
			}	
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return retVal;
	}
}
