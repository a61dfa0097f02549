/*
 * Reads and writes article categories in the "categorieArticoli" table and their links to articles
 * in "associaCategorieArticoli", using a Connection supplied by the caller. Each row becomes a
 * CategoriaArticolo bean, and its idStato is turned into a localized Stato. Listing filters
 * categories by the user's visible owners and by sharing rights, and the ancestors of shared
 * categories in the category tree get read access. Removal deletes an unused category together
 * with its tree node, and otherwise only disables it. HTML builders walk the category tree
 * recursively to render nested lists with checkboxes or add buttons, escaping names for HTML and
 * JavaScript.
 */
package it.jalrara.logica;

import it.jalrara.bean.CategoriaArticolo;
import it.jalrara.bean.Stato;
import it.jalrara.bean.TreeObj;
import it.jalrara.bean.TreeObjDb;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class GestioneCategoriaArticoli
{	
	/**
	 * Loads every category ordered by id into a LinkedHashMap keyed by the Integer id, so
	 * iteration follows id order, then prunes it by visibility; with a null idUser the pruning
	 * step does nothing and all rows are returned; shared categories that are kept are recorded in
	 * mappaCondivisione as id to "read" or "write".
	 */
	public LinkedHashMap getElencoCategorieArticoli(Connection conn, String idUser, HashMap mappaCondivisione, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, idStato, owner, ownerModifica, " );
			sb.append("note, timeStampCreazione, timeStampModifica " );
			sb.append("FROM ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ");
			sb.append(" order by id ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next())
			{
				CategoriaArticolo categoriaArticolo = new CategoriaArticolo();
				categoriaArticolo.setId(rs.getInt("id"));
				categoriaArticolo.setCodice(rs.getString("codice"));
				categoriaArticolo.setNome(rs.getString("nome"));
				categoriaArticolo.setDescrizione(rs.getString("descrizione"));
				// An idStato other than 0, 1 or 2 leaves the bean with a null Stato, which later
				// code checks for before reading its id.
				categoriaArticolo.setStato(getStatoCategoriaArticoloFromId(rs.getInt("idStato"), rb));
				categoriaArticolo.setOwner(rs.getString("owner"));
				categoriaArticolo.setOwnerModifica(rs.getString("ownerModifica"));
				categoriaArticolo.setNote(rs.getString("note"));
				categoriaArticolo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				categoriaArticolo.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(categoriaArticolo.getId(), categoriaArticolo);
			}
			
			// sistemo la mappaCategoriaArticolo in base a owner dell'utente e visibilità di singole categorie condivise
			sistemaMappaCategorieArticoloVisibili(conn, idUser, mappaCondivisione, retVal);
			
		}
		finally
		{
			// Close failures, including a null statement when preparing failed, are swallowed so
			// that any SQLException from the try block is the one that propagates.
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Returns null when no row has this id; the loop would keep the last row if several matched.
	 */
	public CategoriaArticolo getCategoriaArticoloFromId(Connection conn, int id, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		CategoriaArticolo retVal = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, idStato, owner, ownerModifica, " );
			sb.append("note, timeStampCreazione, timeStampModifica " );
			sb.append("FROM ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			
			while(rs.next())
			{
				retVal = new CategoriaArticolo();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setStato(getStatoCategoriaArticoloFromId(rs.getInt("idStato"), rb));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setNote(rs.getString("note"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));				
			}
			
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Detects a code clash ignoring case: both sides are upper-cased, and the category's own id is
	 * excluded so saving an existing category does not collide with itself; returns "codiceCA"
	 * mapped to a localized message on a clash, or an empty map when there is none.
	 */
	public HashMap getElencoInfoCategoriaArticoloGiaPresenti(Connection conn, CategoriaArticolo categoriaArticolo, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");			
			sth = conn.prepareStatement(sb.toString());
			int index = 1;
			// getCodice must not be null here, since it is upper-cased before binding.
			sth.setString(index++, categoriaArticolo.getCodice().toUpperCase());
			sth.setInt(index++, categoriaArticolo.getId());
			rs = sth.executeQuery();
			
			if(rs.next())
			{
				// Rechecks the returned code with equalsIgnoreCase, so a message is added only for
				// a real case-insensitive match.
				if(categoriaArticolo.getCodice().equalsIgnoreCase(rs.getString("codice")) )
				{
					String msg = StringUtility.getStrLocale(rb, "gestCategoriaArticolo.codice", "");
					retVal.put("codiceCA", msg);
				}
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Flags only fields that are exactly the empty string; a null field passes these checks; a
	 * null bean throws at the first getter and yields a single "nullo" entry instead.
	 */
	public HashMap getElencoInfoCategoriaArticoloNonValidi(CategoriaArticolo categoriaArticolo, ResourceBundle rb)
	{
		HashMap retVal = new HashMap();
		try
		{
			if("".equals(categoriaArticolo.getCodice()))
			{
				String msg = StringUtility.getStrLocale(rb, "gestCategoriaArticolo.inserireCodice", "");
				retVal.put("codiceCA", msg);
			}
			if("".equals(categoriaArticolo.getNome()))
			{
				String msg = StringUtility.getStrLocale(rb, "gestCategoriaArticolo.inserireNome", "");
				retVal.put("nomeCA", msg);
			}
			if("".equals(categoriaArticolo.getDescrizione()))
			{
				String msg = StringUtility.getStrLocale(rb, "gestCategoriaArticolo.inserireDescrizione", "");
				retVal.put("descrizioneCA", msg);
			}
			
		}
		catch(NullPointerException npE)
		{
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestCondizioniPagamento.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}
	
	/**
	 * Inserts a row and returns the key generated by the database, or -1 when no row was inserted
	 * or no key came back; the creation timestamp is always the current time in milliseconds as a
	 * string, while the modification timestamp is taken from the bean.
	 */
	public int insertCategoriaArticoloReturnID(Connection conn, CategoriaArticolo categoriaArticolo) throws SQLException
	{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ");
			sb.append("(codice, nome, descrizione, idStato, owner, ownerModifica, note, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, categoriaArticolo.getCodice());
			sthInsert.setString(2, categoriaArticolo.getNome());
			sthInsert.setString(3, categoriaArticolo.getDescrizione());
			// A missing Stato is stored as idStato -1.
			sthInsert.setInt(4, ((categoriaArticolo.getStato() != null) ? categoriaArticolo.getStato().getId() : -1));
			sthInsert.setString(5, categoriaArticolo.getOwner());
			sthInsert.setString(6, categoriaArticolo.getOwnerModifica());
			sthInsert.setString(7, categoriaArticolo.getNote());
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(9, categoriaArticolo.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0)
			{
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next())
				{
					retVal = rs.getInt(1);
				}
			}
		}
		finally
		{
			try { sthInsert.close(); sthInsert = null; } catch(Exception e) { sthInsert = null; } finally { sthInsert = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Optimistic update: the row matches only while its stored timeStampModifica still equals the
	 * bean's value. Example: read with "1000", another save changes it to "2000", this call
	 * updates 0 rows and returns false. On success the stored timestamp becomes the current
	 * milliseconds.
	 */
	public boolean updateCategoriaArticolo(Connection conn, CategoriaArticolo categoriaArticolo) throws SQLException
	{
		PreparedStatement sth = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("categorieArticoli")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, idStato=?, ownerModifica=?, note=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, categoriaArticolo.getCodice());
			sth.setString(2, categoriaArticolo.getNome());
			sth.setString(3, categoriaArticolo.getDescrizione());
			sth.setInt(4, ((categoriaArticolo.getStato() != null) ? categoriaArticolo.getStato().getId() : -1));
			sth.setString(5, categoriaArticolo.getOwnerModifica());
			sth.setString(6, categoriaArticolo.getNote());
			sth.setString(7, Long.toString(System.currentTimeMillis()));
			sth.setInt(8, categoriaArticolo.getId());
			sth.setString(9, categoriaArticolo.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0)
			{
				retVal = true;
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Deletes the row and, only if a row went, the matching "CategoriaArticolo" node in the tree;
	 * SQL errors are printed and reported as false instead of thrown.
	 */
	public boolean deleteCategoriaArticoloFromId(Connection conn, int id)
	{
		boolean retVal = false;
		PreparedStatement sth = null;
		try
		{
			String sql = "delete from " + StringUtility.getNomeTable("categorieArticoli") + " where id=? ";
			sth = conn.prepareStatement(sql);
	         
	        sth.setInt(1, id);
	        int rows = sth.executeUpdate();
	        if(rows > 0)
	        {
	        	retVal = true;
	        	
	        	// elimino l'eventuale elemento dall'albero
	        	GestioneTreeObj gestTree = new GestioneTreeObj();
	        	TreeObjDb treeObjDb = gestTree.getTreeObjDBFromIdObj(conn, Integer.toString(id), "CategoriaArticolo");
	        	if(treeObjDb != null)
	        		gestTree.deleteTreeObjDbFromId(conn, treeObjDb.getId());
	        }
		}
		catch(SQLException sqE)
		{
			sqE.printStackTrace();
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Chooses between hard delete and soft delete: a category with no article links and no used
	 * tree node is deleted, otherwise it is set to state 2; returns false on any SQL error.
	 */
	public boolean checkDeleteCategoriaArticoloFromId(Connection conn, int id)
	{
		boolean retVal = false;
		PreparedStatement sth = null;
		try
		{
			if(!isCategoriaArticoloUsata(conn, id))
				retVal = deleteCategoriaArticoloFromId(conn, id);
			else
				retVal = disabilitaCategoriaArticolo(conn, id);
		}
		catch(SQLException sqE)
		{
			sqE.printStackTrace();
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
		}
		
		return retVal;
	}
	
	/**
	 * A category counts as used when any article link references it; only when the count is 0 does
	 * it also check whether its tree node is in use, so the tree lookup runs after the statement
	 * is closed.
	 */
	public boolean isCategoriaArticoloUsata(Connection conn, int id) throws SQLException
	{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ");
			sb.append("WHERE idCategoriaArticolo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next())
			{
				int cont = rs.getInt(1);
				if(cont > 0)
				{
					retVal = true;
				}
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		if(!retVal)
		{
			//controllo in albero gli elementi correlati
			GestioneTreeObj gestTree = new GestioneTreeObj();
			TreeObjDb treeObjDb = gestTree.getTreeObjDBFromIdObj(conn, Integer.toString(id), "CategoriaArticolo");
			if(treeObjDb != null)
			{
				retVal = gestTree.isIdTreeObjDbUsato(conn, treeObjDb.getId());
			}
			
		}
		
		return retVal;
	}
	
	/**
	 * Sets state 2 and refreshes the modification timestamp without comparing the old one, so it
	 * succeeds whatever concurrent edits happened; returns true when the id exists.
	 */
	public boolean disabilitaCategoriaArticolo(Connection conn, int id) throws SQLException
	{
		PreparedStatement sth = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("categorieArticoli")).append(" set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			// 2 = stato disabilitato
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0)
			{
				retVal = true;
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Builds the form field map under the "CA" suffixed keys; "idStatoCA" is left out when the
	 * bean has no Stato, and a null bean gives an empty map.
	 */
	public HashMap getMappaDatiCategoriaArticoloPerForm(CategoriaArticolo categoriaArticolo) throws SQLException
	{
		HashMap retVal = new HashMap();
		if(categoriaArticolo != null)
		{
			retVal.put("idCA", Integer.toString(categoriaArticolo.getId()));
			retVal.put("codiceCA", categoriaArticolo.getCodice());
			retVal.put("nomeCA", categoriaArticolo.getNome() );
			retVal.put("descrizioneCA", categoriaArticolo.getDescrizione() );
			if(categoriaArticolo.getStato() != null)
				retVal.put("idStatoCA", Integer.toString(categoriaArticolo.getStato().getId()) );
			retVal.put("noteCA", categoriaArticolo.getNote() );
			retVal.put("timeStampCreazioneCA", categoriaArticolo.getTimeStampCreazione() );
			retVal.put("timeModificaCA", categoriaArticolo.getTimeStampModifica() );
		}

		return retVal;
	}

	/**
	 * Renders a small label/value table for a tooltip, with labels from the resource bundle and
	 * field values HTML-escaped; a null category gives a one-row table with the localized empty
	 * message.
	 */
	public String getHtmlCategoriaArticolo(CategoriaArticolo categoriaArticolo, ResourceBundle rb)
	{
		StringBuilder strHtml = new StringBuilder();
		
		if(categoriaArticolo != null)
		{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>").append(StringUtility.getStrLocale(rb, "viewCategorieArticoli.codice", "")).append("</td><td class=textTips> &nbsp;&nbsp;").append(escapeHtml(categoriaArticolo.getCodice())).append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>").append(StringUtility.getStrLocale(rb, "viewCategorieArticoli.nome", "")).append("</td><td class=textTips> &nbsp;&nbsp;").append(escapeHtml(categoriaArticolo.getNome())).append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>").append(StringUtility.getStrLocale(rb, "viewCategorieArticoli.descrizione", "")).append("</td><td class=textTips> &nbsp;&nbsp;").append(escapeHtml(categoriaArticolo.getDescrizione())).append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>").append(StringUtility.getStrLocale(rb, "viewCategorieArticoli.stato", "")).append("</td><td class=textTips> &nbsp;&nbsp;");
			if(categoriaArticolo.getStato() != null)
				strHtml.append(categoriaArticolo.getStato().getNome());
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>").append(StringUtility.getStrLocale(rb, "viewCategorieArticoli.note", "")).append("</td><td class=textTips> &nbsp;&nbsp;").append(escapeHtml(categoriaArticolo.getNote())).append("</td></tr>");
			strHtml.append("</table>");
		}
		else
		{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>").append(StringUtility.getStrLocale(rb, "viewCategorieArticoli.vuoto", "")).append("</td></tr>");
			strHtml.append("</table>");
		}

		return strHtml.toString();
	}
	
	/**
	 * Replaces the five HTML-special characters with entities, for example "A&B<" becomes
	 * "A&amp;B&lt;"; null input returns null.
	 */
	private static String escapeHtml(String s)
	{
		if(s == null)
			return null;
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}
	
	/**
	 * Escapes text for a quoted JavaScript string: backslash is doubled, quotes and <, > and &
	 * become \x escapes, and line breaks become \n and \r; for example "O'Neil" becomes
	 * "O\x27Neil". Null input returns null.
	 */
	private static String escapeJs(String s)
	{
		if(s == null)
			return null;
		StringBuilder out = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '\\': out.append("\\\\"); break;
				case '\'': out.append("\\x27"); break;
				case '"': out.append("\\x22"); break;
				case '<': out.append("\\x3C"); break;
				case '>': out.append("\\x3E"); break;
				case '&': out.append("\\x26"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}
	
	/**
	 * Blank means codice, nome, descrizione and note are all empty strings and the state is absent
	 * or -1; StringBuilder appends "null" for a null field, so a null text field counts as
	 * content.
	 */
	public boolean isBlank(CategoriaArticolo categoriaArticolo)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(categoriaArticolo.getCodice());
		sb.append(categoriaArticolo.getNome());
		sb.append(categoriaArticolo.getDescrizione());
		if(categoriaArticolo.getStato() != null)
			sb.append(((categoriaArticolo.getStato().getId() == -1) ? "" : Integer.toString(categoriaArticolo.getStato().getId())));
		sb.append(categoriaArticolo.getNote());
		return (sb.length() == 0);
	}
	
	//*****************************************************************************************************************************************************
	
	// per gestione struttura associata allo stato
	public HashMap getElencoStatoCategoriaArticolo(ResourceBundle rb)
	{
		// Offers only the selectable states 1 and 2, keyed by Integer id; the search-all state 0
		// known to getStatoCategoriaArticoloFromId is not part of this list.
		HashMap retVal = new HashMap();
		Stato statoCatArt = null;
				
		statoCatArt = new Stato();
		statoCatArt.setId(1);
		statoCatArt.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		statoCatArt.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(statoCatArt.getId(), statoCatArt);
		
		statoCatArt = new Stato();
		statoCatArt.setId(2);
		statoCatArt.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		statoCatArt.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(statoCatArt.getId(), statoCatArt);
		
		return retVal;
	}
	
	/**
	 * Maps 0 (search all), 1 (enabled) and 2 (disabled) to a Stato with localized name and
	 * description; any other id returns null.
	 */
	public Stato getStatoCategoriaArticoloFromId(int id, ResourceBundle rb)
	{
		Stato retVal = new Stato();
		
		switch(id)
		{			
			case 0:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;
				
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
				retVal = null;
				break;
		}
		
		return retVal;
	}
	
	//*****************************************************************************************************************************************************
	
	public void sistemaMappaCategorieArticoloVisibili(Connection conn, String idUser, HashMap mappaCondivisione, HashMap mappaCategoriaArticolo) throws SQLException
	{
		
		// With no user there is no filtering, and the map is left untouched.
		if(idUser != null)
		{				
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			LinkedList listaIdUtentiVisibili	= gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			if(mappaCategoriaArticolo != null)
			{								
				// gestione dei permessi -----------------------------------------------------------------------------------------------------
				String owner = null;
				// Sharing rights are looked up in one call for all loaded ids; the returned map is
				// keyed by the String form of each id.
				LinkedList listaID = new LinkedList(mappaCategoriaArticolo.keySet());
				HashMap mappaCondivisi  = gestPerm.getMappaCondivisione(conn, listaID, "CategoriaArticolo");			
				
				// Ancestors of shared categories are added to the sharing map before the loop, so
				// a category whose descendant is shared is kept with read access.
				aggiuntiPadriConVisibilitaLettura(conn, mappaCondivisi);
								
				for (Iterator iter = mappaCategoriaArticolo.keySet().iterator(); iter.hasNext();) 
		    	{
					CategoriaArticolo categoriaArticolo = (CategoriaArticolo)mappaCategoriaArticolo.get(iter.next());
					owner = ((categoriaArticolo != null) ? categoriaArticolo.getOwner() : null );
					
					// Categories owned by a visible user are always kept. Otherwise a category is
					// kept only if shared. Example: id 7 with foreign owner and "7" mapped to
					// "write" stays, and 7 to "write" goes into mappaCondivisione; with no entry
					// it is removed.
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
					{
						// si rimuove dalla mappaCategoriaArticolo
						// e si verifica se categoria da altri è condivisa - in tal caso si salva la categoria con i privilegi associati
						
						String azioneCondivisa = (String)mappaCondivisi.get(Integer.toString(categoriaArticolo.getId()));
						
						if("read".equals(azioneCondivisa) || "write".equals(azioneCondivisa) )
						{
							// categoria con privilegi di condivisione
							if(mappaCondivisione != null)
								mappaCondivisione.put(categoriaArticolo.getId(), azioneCondivisa);
						}
						else
						{
							// Removing through the key-set iterator deletes the entry from the map
							// itself and avoids a ConcurrentModificationException during the loop.
							iter.remove();
						}					
					}
				}

			}
		}
		
	}

	
	/**
	 * Collects, for each shared id, the ids of tree objects that contain it, and grants those
	 * ancestors "read"; an ancestor already in the map keeps its own right, so an explicit "write"
	 * is never downgraded.
	 */
	public void aggiuntiPadriConVisibilitaLettura(Connection conn, HashMap mappaCondivisi)
	{
		if(mappaCondivisi != null)
		{
			GestioneTreeObj gestTree = new GestioneTreeObj();
			LinkedList listaIdPadri = new LinkedList();
			for (Iterator iMappa = mappaCondivisi.keySet().iterator(); iMappa.hasNext(); ) 
			{
				String idObj = (String)iMappa.next();
				gestTree.setElencoIdObjcheContengonoID(conn, idObj, "CategoriaArticolo", listaIdPadri);
			}
			
			for (Iterator iter = listaIdPadri.iterator(); iter.hasNext();) 
	    	{
				// Ancestor ids arrive as Integer and are converted to String to match the map's
				// key type; with the wrong type containsKey would miss and put would add a
				// duplicate entry.
				String idObjPadri = ((Integer)iter.next()).toString();
				
				// per evitare eventuali sovrascritture di permessi se sono inseriti nella lista di permessi :
				// le proprietà ereditate da antenati saranno quelle read al max, se la proprietà è già presente verrà mantenuta
				if(!mappaCondivisi.containsKey(idObjPadri))
					mappaCondivisi.put(idObjPadri, "read");					
			}
		}
	}
	
		
	/**
	 * Adds one article to category link; returns true when the row was inserted, and SQL errors
	 * propagate to the caller.
	 */
	public boolean insertAssociaCategoriaArticolo(Connection conn, int idArticolo, int idCategoriaArticolo) throws SQLException
	{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ");
			sb.append("(idArticolo, idCategoriaArticolo) ");
			sb.append("values(?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, idArticolo);
			sthInsert.setInt(2, idCategoriaArticolo);
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0)
			{
				retVal = true;
			}
		}
		finally
		{
			try { sthInsert.close(); sthInsert = null; } catch(Exception e) { sthInsert = null; } finally { sthInsert = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Removes all category links of an article; false means the article had no links or an SQL
	 * error occurred, which is printed rather than thrown.
	 */
	public boolean deleteAssociazioneCategoriaArticoloFromIdArticolo(Connection conn, int idArticolo)
	{
		boolean retVal = false;
		PreparedStatement sth = null;
		try
		{
			String sql = "delete from " + StringUtility.getNomeTable("associaCategorieArticoli") + " where idArticolo=? ";
			sth = conn.prepareStatement(sql);
	         
	        sth.setInt(1, idArticolo);
	        int rows = sth.executeUpdate();
	        if(rows > 0)
	        	retVal = true;
		}
		catch(SQLException sqE)
		{
			sqE.printStackTrace();
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Returns the category ids linked to the article as Integer values, or an empty list when it
	 * has none.
	 */
	public LinkedList getListaCategorieArticoloFromIdArticolo(Connection conn, int idArticolo) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idCategoriaArticolo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ");
			sb.append("WHERE idArticolo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idArticolo);
			rs = sth.executeQuery();
			
			while(rs.next())
			{
				retVal.add(rs.getInt("idCategoriaArticolo"));
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		return retVal;
	}
	
	/**
	 * Counts linked articles per category for the given ids, with the id filter built as SQL text
	 * by StringUtility.getSQLString; categories with no articles produce no group row and so are
	 * absent from the result rather than mapped to 0.
	 */
	public HashMap getMappaNumArtPerCAFromMappaCA(Connection conn, LinkedList listaIdCA) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(idArticolo) as numArt, idCategoriaArticolo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ");
			sb.append("WHERE ");
			sb.append(StringUtility.getSQLString("idCategoriaArticolo", listaIdCA, false, false)); 
			sb.append(" group by idCategoriaArticolo ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next())
			{
				int numeroArticoli = rs.getInt("numArt");
				
				int idCA = rs.getInt("idCategoriaArticolo");
				
				retVal.put(idCA, numeroArticoli);
			}
		}
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		return retVal;
	}
	
	
	/**
	 * Groups the category ids of each requested article into a list keyed by the Integer article
	 * id.
	 */
	public HashMap getMappaIdCategorieArticoliFromListaIdArticoli(Connection conn, LinkedList listaIdArt) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idArticolo, idCategoriaArticolo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ");
			sb.append("WHERE ");
			sb.append(StringUtility.getSQLString("idArticolo", listaIdArt, false, false)); 
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next())
			{
				int idArt = rs.getInt("idArticolo");
				int idCA = rs.getInt("idCategoriaArticolo");
				
				LinkedList listaIdCA = (LinkedList)retVal.get(idArt);
				
				if(listaIdCA == null)
					listaIdCA = new LinkedList();
				
				listaIdCA.add(idCA);
				
				// Putting the list back is needed only the first time an article appears; later it
				// replaces the same list with itself.
				retVal.put(idArt, listaIdCA);
				
			}
			
			// per evitare successivi null exception
			if(listaIdArt != null)
			{
				// Every requested article ends up with a list, empty when it has no links, so
				// callers can iterate without null checks.
				for (Iterator iLista = listaIdArt.iterator(); iLista.hasNext();) 
				{
					Integer idArt = (Integer)iLista.next();
					if(retVal.get(idArt) == null)
						retVal.put(idArt, new LinkedList());
				}
			}
		}
		
		finally
		{
			try { sth.close(); sth = null; } catch(Exception e) { sth = null; } finally { sth = null; }
			try { rs.close(); rs = null; } catch(Exception e) { rs = null; } finally { rs = null; }
		}
		
		return retVal;
	}
	

	
	//**********************************************************************************************************************
	
	public LinkedList getListaCAFromTreeObj(Connection conn, TreeObj tree, ResourceBundle rb)
	{
		// Flattens the tree in pre-order, parent before its children, with the root at level 0.
		LinkedList retVal = new LinkedList();
		setListaFigliTreeObjDb(conn, tree, retVal, 0, rb);
		return retVal;
	}
	
	/**
	 * Loads the category for this node, tags it with its depth and appends it, then recurses into
	 * each child in map order with level + 1. Example: root at 0, child at 1, grandchild at 2. An
	 * SQL error on one node drops only that node, and its children are still visited.
	 */
	private void setListaFigliTreeObjDb(Connection conn, TreeObj tree, LinkedList listaCA, int livello, ResourceBundle rb)
	{
		TreeObjDb treeObjDb = (TreeObjDb)tree.getObj();
		
		// A null list is replaced by a new list that exists only for this call and the calls it
		// makes to children.
		if(listaCA == null)
			listaCA = new LinkedList();
		
		
		try
		{
			CategoriaArticolo ca = getCategoriaArticoloFromId(conn, Integer.parseInt(treeObjDb.getIdObj()), rb);
			ca.setLivello(livello);
			listaCA.add(ca);
			
		}
		catch(SQLException sqlE)
		{
		}
		
		LinkedHashMap mappaFigli = tree.getMappaFigli();
		if(mappaFigli!=null)
		{
			for (Iterator iter = mappaFigli.keySet().iterator(); iter.hasNext();) 
			{
				Integer id = (Integer)iter.next();
				setListaFigliTreeObjDb(conn, (TreeObj)mappaFigli.get(id), listaCA, livello + 1, rb);
			}
		}
	}
	
	/**
	 * Walks one step up the tree: the category's node, then the node at its idPadre, then that
	 * node's category; any failure, such as a missing node or a root with no parent, is swallowed
	 * and gives null.
	 */
	public CategoriaArticolo getCAPadreFromIdCA(Connection conn, int id, ResourceBundle rb)
	{
		CategoriaArticolo retVal = null;
		
		try
		{
			GestioneTreeObj gestTree = new GestioneTreeObj();
			TreeObjDb treeObjDb 		= gestTree.getTreeObjDBFromIdObj(conn, Integer.toString(id), "CategoriaArticolo");
			TreeObjDb treeObjDbPadre 	= gestTree.getTreeObjDBFromId(conn, treeObjDb.getIdPadre());
			retVal 						= getCategoriaArticoloFromId(conn, Integer.parseInt(treeObjDbPadre.getIdObj()), rb);
		}
		catch(Exception e)
		{
		}
		
		return retVal;
	}
	
	/**
	 * Visits every node depth-first, adding "--" to the prefix at each level; it reads each node
	 * but appends nothing and prints nothing.
	 */
	public void printFigliTreeObjDb(TreeObj tree, String tab)
	{
		TreeObjDb treeObjDb = (TreeObjDb)tree.getObj();
		
		LinkedHashMap mappaFigli = tree.getMappaFigli();
		if(mappaFigli!=null)
		{
			for (Iterator iter = mappaFigli.keySet().iterator(); iter.hasNext();) 
			{
				Integer id = (Integer)iter.next();				
				printFigliTreeObjDb((TreeObj)mappaFigli.get(id), tab + "--");
			}
		}
	}
	
	/**
	 * Renders one tree node as an li element and recurses into its children. The node is skipped
	 * when its category cannot be loaded, is hidden from the user, or is not in state 1; because
	 * the recursion is inside that check, its whole subtree is omitted too.
	 */
	public void appendCA(Connection conn, TreeObj tree, LinkedList listaIdCASel, LinkedList listaIdCADisable, LinkedList listaIdNoViewFromIdUser, String tipoSelezione, StringBuilder sb, HttpServletRequest request)
	{		
		CategoriaArticolo ca = null;
		try
		{
			TreeObjDb treeObjDb = (TreeObjDb)tree.getObj();
			ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
			ca = getCategoriaArticoloFromId(conn, Integer.parseInt(treeObjDb.getIdObj()), rb);
			// A category the user may not see is treated like a missing one, so it and all its
			// descendants vanish from the output.
			if(listaIdNoViewFromIdUser.contains(ca.getId()))
				ca = null;
		}
		catch(Exception e)
		{
			// per non far mettere alcuna li
		}
		
		// 1 = stato abilitato
		if((ca != null) && (ca.getStato() != null) && (ca.getStato().getId() == 1) )
		{
			sb.append("<li>");
			
			// Both multi-selection modes show a checkbox whose id is the category id, checked when
			// the id is in the selected list and disabled when it is in the disabled list.
			if("multiSel".equals(tipoSelezione) || "multiSelIndip".equals(tipoSelezione))
			{
				String checkedStr = "";
				
				String disableStr = "";
				if(listaIdCASel.contains(ca.getId()))
				{
					checkedStr = "checked";
				}
				
				if(listaIdCADisable.contains(ca.getId()))
				{
					disableStr = "disabled='disabled'";
				}
				
				
				sb.append("<input type='checkbox' id='").append(ca.getId()).append("' value='").append(escapeHtml(ca.getNome())).append("' ").append(checkedStr).append(" ").append(disableStr).append(" />").append(escapeHtml(ca.getNome()));
			}
			else if("singleSel".equals(tipoSelezione))
			{
				// In single selection a disabled category is shown as plain text, the selected one
				// is highlighted, and any other gets an add icon.
				if(listaIdCADisable.contains(ca.getId()))
				{
					sb.append(escapeHtml(ca.getNome()));
				}
				else if(listaIdCASel.contains(ca.getId()))
				{
					sb.append("<NOBR class='caSelected'>");
					sb.append(escapeHtml(ca.getNome()));
					sb.append("</NOBR>");
				}
				else
				{
					sb.append(escapeHtml(ca.getNome()));
					sb.append("<img style='cursor:pointer;width:15px;height:15px;padding-left:3px;vertical-align: middle' ");
					// The name is JavaScript-escaped first and HTML-escaped second: the browser
					// decodes the attribute's entities before running the onClick code, so the
					// script sees the JavaScript-escaped string.
					sb.append("src='").append(request.getContextPath()).append("/image/add.png' onClick=\"addCA('").append(ca.getId()).append("','").append(escapeHtml(escapeJs(ca.getNome()))).append("');\" alt='' title=''/>");
				}
			}
			else
				sb.append(escapeHtml(ca.getNome()));
			
			LinkedHashMap mappaFigli = tree.getMappaFigli();
			if((mappaFigli != null) && mappaFigli.size() > 0)
			{
				for (Iterator iter = mappaFigli.keySet().iterator(); iter.hasNext();) 
				{
					// Each child is wrapped in its own ul, so siblings appear as separate one-item
					// lists.
					sb.append("<ul>"); 
					Integer id = (Integer)iter.next();
					appendCA(conn, (TreeObj)mappaFigli.get(id), listaIdCASel, listaIdCADisable, listaIdNoViewFromIdUser, tipoSelezione, sb, request);						
					sb.append("</ul>");
				}
			}
			
			sb.append("</li>");
		}
		
	}
	
	// tipoSelezione; singleSel (una sola selezione), multiSel (tutti dipendenti da radice), multiSelIndip(molteplici radici indipendenti)
	// listaIdCASel; lista categorie da selezionare 
	public String getHtmlSelezionaCA(Connection conn, LinkedList listaIdCASel, LinkedList listaIdCADisable, String tipoSelezione, String idUser, HttpServletRequest request)
	{
		// Builds the selection tree HTML for all root categories; tipoSelezione decides how each
		// node is drawn in appendCA, and the two id lists control which nodes are checked or
		// disabled.
		StringBuilder strHtml = new StringBuilder();
		
		boolean caTrovata = false;
		
		try
		{
			ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
			// The unfiltered list, with a null user, and the list filtered for idUser are both
			// loaded, so that their difference gives the ids this user must not see.
			LinkedHashMap mappaAll_CA = getElencoCategorieArticoli(conn, null, null, rb);
			LinkedHashMap mappaCA_Abilitate = getElencoCategorieArticoli(conn, idUser, null, rb);
			
			// Example: all ids {1,2,3} and visible ids {1,3} leave {2} as hidden, so 2 and its
			// subtree are not rendered.
			LinkedList listaIdNoViewFromIdUser = new LinkedList(mappaAll_CA.keySet());
			listaIdNoViewFromIdUser.removeAll(new LinkedList(mappaCA_Abilitate.keySet()));		

			GestioneTreeObj gestTree = new GestioneTreeObj();
			LinkedList listaIdRootCA = gestTree.getElencoTreeObjRoot(conn, "CategoriaArticolo");
			
			
			for (Iterator iListaRoot = listaIdRootCA.iterator(); iListaRoot.hasNext();) 
			{
				TreeObjDb treeObjRootCA = (TreeObjDb)iListaRoot.next();
				TreeObj treeCA = gestTree.getTreeObjFromId(conn, treeObjRootCA.getId());
				if(treeCA != null)
				{
					// Set as soon as one root tree is built, even if appendCA renders nothing for
					// it because it is disabled or hidden.
					caTrovata = true;
					
					appendCA(conn, treeCA, listaIdCASel, listaIdCADisable, listaIdNoViewFromIdUser, tipoSelezione, strHtml, request);
				}
			}
			
		}
		catch(SQLException sqlE)
		{
			sqlE.printStackTrace();
		}
		
		// When no root tree was built, including an SQL error before the first root, the output is
		// replaced by the localized "no categories" message; an error after some roots keeps the
		// partial HTML.
		if(!caTrovata)
		{
			ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
			strHtml = new StringBuilder(StringUtility.getStrLocale(rb, "ca.nessunaCA", ""));
		}
		
		return strHtml.toString();
	}
	
	
}
