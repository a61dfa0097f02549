/*
 * Reads and writes Ditta and MediaMediata records, plus ValoreMediaMediata rows that pair one of
 * each with a double, over a JDBC Connection the caller supplies; it also offers arithmetic
 * helpers over lists of Double values. Table names always go through StringUtility.getNomeTable,
 * and Ditta and MediaMediata beans get their Stato rebuilt from the numeric idStato with localized
 * texts from the ResourceBundle. List readers return maps keyed by Integer id and, when idUser is
 * not null, drop entries whose owner GestioneUtente does not list as visible to that user.
 * updateDitta and updateMediaMediata write only if the stored timeStampModifica still equals the
 * bean's, and the checkDelete methods disable rather than delete a record that valoriMedieMediate
 * rows still reference. Statements are closed in finally blocks, while commit and closing of the
 * connection are left to the caller.
 */
package it.jalrara.logica;

import it.jalrara.bean.Ditta;
import it.jalrara.bean.MediaMediata;
import it.jalrara.bean.Stato;
import it.jalrara.bean.ValoreMediaMediata;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * The class declares no fields, so an instance keeps no state between calls and every method
 * depends only on its arguments and the database.
 */
public class GestioneMediaMediata {

	/**
	 * LISTA DITTE CONCORRENTI
	 */
	
	public HashMap getElencoDitteSimili(Connection conn, String idUser, String nomeDitta, ResourceBundle rb) throws SQLException{
		
		// Finds Ditta rows with idStato '1' whose upper-cased name contains the upper-cased
		// nomeDitta, which is wrapped in % wildcards. For example, "ros" is bound as "%ROS%". A
		// null nomeDitta throws NullPointerException before the query executes. The matching rows
		// are then filtered by owner visibility.
		PreparedStatement sth = null;
		ResultSet rs = null;
		// A plain HashMap does not keep the "order by nome" sequence, so callers get the entries
		// in hash order.
		HashMap retVal = new HashMap();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, nome, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("ditte") + " ");
			sb.append("WHERE UPPER(nome) like ? ");
			sb.append("and idStato = '1' ");
			sb.append("order by nome");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, "%" + nomeDitta.toUpperCase() + "%");
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				Ditta ditta = new Ditta();
				ditta.setId(rs.getInt("id"));
				ditta.setNome(rs.getString("nome"));
				// getStatoDitteFromId returns null for any idStato other than 0, 1 or 2, so the
				// bean's Stato can be null.
				ditta.setStato(getStatoDitteFromId(rs.getInt("idStato"), rb));
				ditta.setOwner(rs.getString("owner"));
				ditta.setOwnerModifica(rs.getString("ownerModifica"));
				ditta.setTimeStampModifica(rs.getString("timeStampCreazione"));
				ditta.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(new Integer(ditta.getId()), ditta);
			}
			
			// Filtering runs after all rows are loaded and removes entries from retVal in place.
			// With a null idUser nothing is removed.
			sistemaMappaDitteVisibili(conn, idUser, retVal);
			
		} finally {
			// Each close has its own try block. A null reference or a failing close in one
			// therefore still lets the other run, and it never replaces an SQLException thrown by
			// the query.
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Lists Ditta rows ordered by id: all rows when idStato is -1, otherwise only those with that
	 * idStato. The idStato value is written into the SQL text as a quoted literal.
	 * getElencoValoriMedie calls this with -1 to resolve every Ditta visible to the user.
	 */
	public HashMap getElencoDitte(Connection conn, int idStato, String idUser, ResourceBundle rb) throws SQLException{
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, nome, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("ditte") + " ");
			// Only -1 means "no filter". A value of 0 is treated as an ordinary state and matches
			// only rows stored with idStato 0.
			if (idStato != -1){
				sb.append("WHERE idStato = '" + idStato + "' ");
			}
			sb.append("order by id");
			
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				Ditta ditta = new Ditta();
				ditta.setId(rs.getInt("id"));
				ditta.setNome(rs.getString("nome"));
				ditta.setStato(getStatoDitteFromId(rs.getInt("idStato"), rb));
				ditta.setOwner(rs.getString("owner"));
				ditta.setOwnerModifica(rs.getString("ownerModifica"));
				ditta.setTimeStampModifica(rs.getString("timeStampCreazione"));
				ditta.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(new Integer(ditta.getId()), ditta);
			}
			
			sistemaMappaDitteVisibili(conn, idUser, retVal);
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns null when no row has the given id. If the query returned several rows, the loop
	 * would leave the bean built from the last one.
	 */
	public Ditta getDittaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		Ditta retVal = null;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, nome, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("ditte") + " ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = new Ditta();
				retVal.setId(rs.getInt("id"));
				retVal.setNome(rs.getString("nome"));
				int idStatoDitta = rs.getInt("idStato");
				retVal.setStato(getStatoDitteFromId(idStatoDitta, rb));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampModifica(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Looks for a different Ditta with the same name, ignoring case. The "id != ?" condition
	 * excludes the record being saved, so keeping its own name does not report it as a duplicate.
	 * The result is empty when the name is free, otherwise it holds one entry under "nome" with
	 * the localized message, ready to merge with other form errors. A null name throws
	 * NullPointerException.
	 */
	public HashMap getElencoDittaGiaPresente(Connection conn, Ditta ditta, ResourceBundle rb) throws SQLException{
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("ditte") + " ");
			sb.append("WHERE ( ");
			
			sb.append("UPPER(nome)=? ");
			
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, ditta.getNome().toUpperCase());
			
			sth.setInt(2, ditta.getId());
			
			rs = sth.executeQuery();
			
			// Only the existence of a match matters, so reading the first row is enough.
			if(rs.next()){
				
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.nome", "");
				retVal.put("nome", msg);
				
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Validates without the database. An empty name adds a message under "nome". A null ditta
	 * raises a NullPointerException, which is caught and reported under "nullo". A null name adds
	 * nothing, because "".equals(null) is false.
	 */
	public HashMap getElencoDittaNonValidi(Ditta ditta, ResourceBundle rb) {
		
		HashMap retVal = new HashMap();
		
		try{
			
			if("".equals(ditta.getNome())){
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.inserireNome", "");
				retVal.put("nome", msg);
			}

		} catch (NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "mediaMediata.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}
	
	/**
	 * Inserts a Ditta and returns the key the driver generated. It returns -1 when no row was
	 * inserted or no key came back. A missing Stato is stored as idStato -1, which
	 * getStatoDitteFromId later maps to null.
	 */
	public int insertDittaReturnID(Connection conn, Ditta ditta) throws SQLException{
		
		PreparedStatement sthInsert = null;
		
		int retVal = -1;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("INSERT INTO " + StringUtility.getNomeTable("ditte") + " ");
			sb.append("(nome, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, ditta.getNome());
			sthInsert.setInt(2, ditta.getStato() != null ? ditta.getStato().getId() : -1);
			sthInsert.setString(3, ditta.getOwner());
			sthInsert.setString(4, ditta.getOwnerModifica());
			// Timestamps are stored as strings of epoch milliseconds. The two separate
			// currentTimeMillis calls can yield creation and modification values one millisecond
			// apart.
			sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(6, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if(rowsInsert > 0){
				
				ResultSet rs = sthInsert.getGeneratedKeys();
				
				while(rs.next()){
					retVal = rs.getInt(1);
				}
				
			}
			
		} finally {
			try{
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e){sthInsert = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Performs an optimistic update. The row changes only if its timeStampModifica still equals
	 * the bean's, so a save made in between leaves zero rows matched and the method returns false
	 * instead of overwriting. A successful update stores a new timestamp that the bean does not
	 * receive, so the bean must be reloaded before it is updated again. owner and
	 * timeStampCreazione are not modified.
	 */
	public boolean updateDitta(Connection conn, Ditta ditta) throws SQLException{
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE " + StringUtility.getNomeTable("ditte") + " set ");
			sb.append("nome=?, idStato=?, ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, ditta.getNome());
			sth.setInt(2, ditta.getStato() != null ? ditta.getStato().getId() : -1);
			sth.setString(3, ditta.getOwnerModifica());
			sth.setString(4, Long.toString(System.currentTimeMillis()));
			sth.setInt(5, ditta.getId());
			// This must be the value read from the database and left unchanged; any other value
			// makes the WHERE clause match nothing.
			sth.setString(6, ditta.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Deletes the row outright. An SQLException is printed and swallowed, so false covers both "no
	 * such id" and a database failure.
	 */
	public boolean deleteDittaFromId(Connection conn, int id){
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try{

			String sql = "delete from " + StringUtility.getNomeTable("ditte") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);

			int rows  = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Deletes the Ditta when nothing refers to it; otherwise it sets idStato to 2 so the rows
	 * pointing to it keep their target. listaIdTemp also counts as a reference. The result is that
	 * of the chosen operation, or false after an SQLException is printed.
	 */
	public boolean checkDeleteDittaFromId(Connection conn, int id, LinkedList listaIdTemp){
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try{
			
			// Se la ditta è usata la disabilito
			// altrimenti la cancello
			
			if(!isDittaUsata(conn, id, listaIdTemp)){
				retVal = deleteDittaFromId(conn, id);
				
			} else {
				
				retVal = disabilitaDitta(conn, id);
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns true when valoriMedieMediate has at least one row with this idDitta, or, if it has
	 * none, when listaIdTemp contains the id. For example, with a count of 0, listaIdTemp [3, 7]
	 * and id 7, the result is true. When the count is 0, listaIdTemp must not be null and must
	 * hold only Integer elements, or a NullPointerException or ClassCastException follows.
	 */
	public boolean isDittaUsata(Connection conn, int id, LinkedList listaIdTemp) throws SQLException{
		
		boolean retVal = false;
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("valoriMedieMediate") + " ");
			sb.append("WHERE idDitta = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			// COUNT returns a single row, so this loop body runs once.
			while(rs.next()){

				int count = rs.getInt(1);
				if(count > 0){
					retVal = true;
				}

			}
			
			// The list is checked only when the database count is 0. The scan continues after a
			// match, which does not change the result.
			if(!retVal){
				
				Iterator iter = listaIdTemp.iterator();
				
				while(iter.hasNext()){
					Integer idDittaTmp = (Integer) iter.next();
					if(idDittaTmp.intValue() == id){
						retVal = true;
					}
				}
				
			}

		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};

			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}

		return retVal;

	}
	
	/**
	 * Sets idStato to 2, which getStatoDitteFromId maps to the statoDisabilitato texts, and
	 * refreshes timeStampModifica without comparing the old value. A bean read before this call
	 * will then fail its next updateDitta.
	 */
	public boolean disabilitaDitta(Connection conn, int id) throws SQLException{
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE " + StringUtility.getNomeTable("ditte") + " set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			
			//L'id 2 corrisponde al tipo disabiliato.
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
	
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns true only when the name is empty and the Stato is null or has id -1. For example, a
	 * name of "" with Stato id 1 appends "1", so the length is 1 and the result is false.
	 * StringBuilder appends a null name as "null", so a null name also gives false. A null ditta
	 * throws NullPointerException.
	 */
	public boolean isBlank(Ditta ditta){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(ditta.getNome());
		if(ditta.getStato() != null){
			sb.append(ditta.getStato().getId() == -1 ? "" : Integer.toString(ditta.getStato().getId()));
		}
		
		return sb.length() == 0;
		
	}
	
	/**
	 * Builds only the selectable states, ids 1 and 2, keyed by Integer id. Id 0, which
	 * getStatoDitteFromId also recognizes, is not included.
	 */
	public HashMap getElencoStatoDitta(ResourceBundle rb){
		
		HashMap retVal = new HashMap();
		
		Stato statoDitte = new Stato();
		statoDitte.setId(1);
		statoDitte.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		statoDitte.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(new Integer(statoDitte.getId()), statoDitte);
		
		statoDitte = new Stato();
		statoDitte.setId(2);
		statoDitte.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		statoDitte.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(new Integer(statoDitte.getId()), statoDitte);
		
		return retVal;
		
	}
	
	/**
	 * Maps 0, 1 and 2 to a new Stato with texts from the statoSearchAll, statoAbilitato or
	 * statoDisabilitato keys. Any other id, including the -1 stored when a bean had no Stato,
	 * gives null. Each call creates a new object, so callers can change it freely.
	 */
	public Stato getStatoDitteFromId(int id, ResourceBundle rb){
		
		Stato retVal = new Stato();
		
		switch(id){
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
	
	/**
	 * Removes every Ditta whose owner is not in the visible-user list for idUser. Removal goes
	 * through the key iterator so the map can change during iteration without
	 * ConcurrentModificationException. A null value is tested with a null owner, and whether it
	 * stays depends on StringUtility.isOwnerPresenteInLista.
	 */
	public void sistemaMappaDitteVisibili(Connection conn, String idUser, HashMap mappaDitte) throws SQLException{
		
		if(idUser != null){
			
			GestioneUtente gestUtente = new GestioneUtente();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			if(mappaDitte != null){
				
				Iterator iter = mappaDitte.keySet().iterator();
				
				while(iter.hasNext()){
					
					Ditta ditta = (Ditta) mappaDitte.get(iter.next());
					String owner = ditta != null ? ditta.getOwner() : null;
					
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						iter.remove();
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * LISTA MEDIE MEDIATE
	 */
	
	public HashMap getElencoMedie(Connection conn, int idStato, String idUser, ResourceBundle rb) throws SQLException{
		
		// Works like getElencoDitte but reads medieMediate in descending id order, which the
		// returned HashMap does not preserve. Here timeStampCreazione is filled from its own
		// column.
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, idStato, nome, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("medieMediate") + " ");
			if (idStato != -1){
				sb.append("WHERE idStato = '" + idStato + "' ");
			}
			sb.append("order by id desc");
			
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				MediaMediata media = new MediaMediata();
				media.setId(rs.getInt("id"));
				media.setNome(rs.getString("nome"));
				int idStatoMedia = rs.getInt("idStato");
				media.setStato(getStatoMediaMediataFromId(idStatoMedia, rb));
				media.setOwner(rs.getString("owner"));
				media.setOwnerModifica(rs.getString("ownerModifica"));
				media.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				media.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(new Integer(media.getId()), media);
			}
			
			sistemaMappaMedieMediateVisibili(conn, idUser, retVal);
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns null when the id is not found.
	 */
	public MediaMediata getMediaMediataFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		MediaMediata retVal = null;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, nome, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("medieMediate") + " ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = new MediaMediata();
				retVal.setId(rs.getInt("id"));
				retVal.setNome(rs.getString("nome"));
				int idStatoMedia = rs.getInt("idStato");
				retVal.setStato(getStatoMediaMediataFromId(idStatoMedia, rb));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Performs the same duplicate-name check as getElencoDittaGiaPresente against medieMediate,
	 * reporting under the key "nomeMedia". A null name throws NullPointerException.
	 */
	public HashMap getElencoMediaMediataGiaPresente(Connection conn, MediaMediata media, ResourceBundle rb) throws SQLException{
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("medieMediate") + " ");
			sb.append("WHERE ( ");
			
			sb.append("UPPER(nome)=? ");
			
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, media.getNome().toUpperCase());
			sth.setInt(2, media.getId());
			
			rs = sth.executeQuery();
			
			if(rs.next()){
				
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.nomeMedia", "");
				retVal.put("nomeMedia", msg);
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * An empty name adds a message under "nomeMedia". A null media is reported under "nullo", and
	 * a null name adds nothing.
	 */
	public HashMap getElencoMediaMediataNonValidi(MediaMediata media, ResourceBundle rb) {
		
		HashMap retVal = new HashMap();
		
		try{
			
			if("".equals(media.getNome())){
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.inserireNomeMedia", "");
				retVal.put("nomeMedia", msg);
			}

		} catch (NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "mediaMediata.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}
	
	/**
	 * Inserts a MediaMediata and returns its generated key. It returns -1 when nothing was
	 * inserted or no key was returned, and a missing Stato is stored as -1.
	 */
	public int insertMediaMediataReturnID(Connection conn, MediaMediata media) throws SQLException{
		
		PreparedStatement sthInsert = null;
		
		int retVal = -1;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("INSERT INTO " + StringUtility.getNomeTable("medieMediate") + " ");
			sb.append("(nome, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, media.getNome());
			sthInsert.setInt(2, media.getStato() != null ? media.getStato().getId() : -1);
			sthInsert.setString(3, media.getOwner());
			sthInsert.setString(4, media.getOwnerModifica());
			sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(6, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if(rowsInsert > 0){
				
				ResultSet rs = sthInsert.getGeneratedKeys();
				
				while(rs.next()){
					retVal = rs.getInt(1);
				}
				
			}
			
		} finally {
			try{
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e){sthInsert = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Applies the same optimistic rule as updateDitta: it returns false when timeStampModifica no
	 * longer matches, and the bean must be reloaded after a successful update.
	 */
	public boolean updateMediaMediata(Connection conn, MediaMediata media) throws SQLException{
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE " + StringUtility.getNomeTable("medieMediate") + " set ");
			sb.append("nome=?, idStato=?, ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, media.getNome());
			sth.setInt(2, media.getStato() != null ? media.getStato().getId() : -1);
			sth.setString(3, media.getOwnerModifica());
			sth.setString(4, Long.toString(System.currentTimeMillis()));
			sth.setInt(5, media.getId());
			sth.setString(6, media.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Deletes only the medieMediate row and leaves valoriMedieMediate untouched.
	 * checkDeleteMediaMediataFromId calls it only when isMediaMediataUsata finds no rows referring
	 * to the id. SQLException is printed and turned into false.
	 */
	public boolean deleteMediaMediataFromId(Connection conn, int id){
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try{

			String sql = "delete from " + StringUtility.getNomeTable("medieMediate") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);

			int rows  = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Deletes the MediaMediata if no value rows refer to it, otherwise disables it with idStato 2.
	 * Unlike the Ditta variant, no extra list of ids is consulted.
	 */
	public boolean checkDeleteMediaMediataFromId(Connection conn, int id){
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try{
			
			// Se la media è usata la disabilito
			// altrimenti la cancello
			
			if(!isMediaMediataUsata(conn, id)){
				retVal = deleteMediaMediataFromId(conn, id);
				
			} else {
				
				retVal = disabilitaMediaMediata(conn, id);
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns true when at least one valoriMedieMediate row has this idMediaMediata. COUNT yields
	 * a single row.
	 */
	public boolean isMediaMediataUsata(Connection conn, int id) throws SQLException{
		
		boolean retVal = false;
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT count(id) ");
			sb.append("FROM " + StringUtility.getNomeTable("valoriMedieMediate") + " ");
			sb.append("WHERE idMediaMediata = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			while(rs.next()){

				int count = rs.getInt(1);
				if(count > 0){
					retVal = true;
				}

			}

		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};

			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}

		return retVal;

	}
	
	/**
	 * Sets idStato 2 and a fresh timeStampModifica without checking the old one, so beans read
	 * earlier fail their next updateMediaMediata.
	 */
	public boolean disabilitaMediaMediata(Connection conn, int id) throws SQLException{
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE " + StringUtility.getNomeTable("medieMediate") + " set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			
			//L'id 2 corrisponde al tipo disabiliato.
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
	
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns true only for an empty name together with a null Stato or a Stato with id -1. A null
	 * name is appended as "null" and gives false.
	 */
	public boolean isBlank(MediaMediata media){
		
		StringBuilder sb = new StringBuilder();
		
		sb.append(media.getNome());
		if(media.getStato() != null){
			sb.append(media.getStato().getId() == -1 ? "" : Integer.toString(media.getStato().getId()));
		}
		
		return sb.length() == 0;
		
	}
	
	public HashMap getElencoStatoMediaMediata(ResourceBundle rb){
		
		HashMap retVal = new HashMap();
		
		Stato statoMediaMediata = new Stato();
		statoMediaMediata.setId(1);
		statoMediaMediata.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		statoMediaMediata.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(new Integer(statoMediaMediata.getId()), statoMediaMediata);
		
		statoMediaMediata = new Stato();
		statoMediaMediata.setId(2);
		statoMediaMediata.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		statoMediaMediata.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(new Integer(statoMediaMediata.getId()), statoMediaMediata);
		
		return retVal;
		
	}
	
	/**
	 * Uses the same mapping and resource keys as getStatoDitteFromId: 0, 1 and 2 give a new Stato,
	 * any other id gives null.
	 */
	public Stato getStatoMediaMediataFromId(int id, ResourceBundle rb){
		
		Stato retVal = new Stato();
		
		switch(id){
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
	
	/**
	 * Removes MediaMediata entries whose owner is not visible to idUser, using the iterator so the
	 * map is changed safely during the loop. A null idUser or a null map leaves everything as is.
	 */
	public void sistemaMappaMedieMediateVisibili(Connection conn, String idUser, HashMap mappaMediaMediata) throws SQLException{
		
		
		if(idUser != null){
			
			GestioneUtente gestUtente = new GestioneUtente();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			if(mappaMediaMediata != null){
				
				Iterator iter = mappaMediaMediata.keySet().iterator();
				
				while(iter.hasNext()){
					
					MediaMediata media = (MediaMediata) mappaMediaMediata.get(iter.next());
					String owner = media != null ? media.getOwner() : null;
					
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						iter.remove();
					}
					
				}
				
			}
			
		}
		
	}
	
	/**
	 * Flattens a MediaMediata into form values under "id", "nomeMedia", "owner",
	 * "timeStampCreazione" and "timeModifica", and under "stato" only when a Stato is set. The
	 * modification timestamp is stored under "timeModifica", so readers must use that key. A null
	 * media gives an empty map.
	 */
	public HashMap getMappaDatiMediaMediataPerForm(MediaMediata media) throws SQLException{
		
		HashMap retVal = new HashMap();
		
		if(media != null){

			retVal.put("id", Integer.toString(media.getId()));
			
			retVal.put("nomeMedia", media.getNome());

			retVal.put("owner", media.getOwner());
			
			retVal.put("timeStampCreazione", media.getTimeStampCreazione());
			retVal.put("timeModifica", media.getTimeStampModifica());
			
			if(media.getStato() != null){
				retVal.put("stato", Integer.toString(media.getStato().getId()));
			}

		}
		
		return retVal;
	}
	
	/**
	 * Loads the values of one MediaMediata in descending id order into a LinkedHashMap, which
	 * keeps that order. Every value shares the single MediaMediata bean loaded first. Each value's
	 * Ditta comes from the visibility-filtered map, so a Ditta hidden from this user or missing
	 * leaves a null Ditta while the value itself is still returned.
	 */
	public LinkedHashMap getElencoValoriMedie(Connection conn, int idMedia, String idUser, ResourceBundle rb) throws SQLException{
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		
		try {
			
			MediaMediata media = getMediaMediataFromId(conn, idMedia, rb);
			
			// Loading all Ditta rows once turns each row's Ditta into a map lookup instead of a
			// query per row.
			HashMap ditte = getElencoDitte(conn, -1, idUser, rb);
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, idMediaMediata, idDitta, valore, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM " + StringUtility.getNomeTable("valoriMedieMediate") + " ");
			sb.append("WHERE idMediaMediata = ? ");
			sb.append("order by id desc");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idMedia);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				
				ValoreMediaMediata valoreMedia = new ValoreMediaMediata();
				valoreMedia.setId(rs.getInt("id"));
				valoreMedia.setMediaMediata(media);
				int idDitta = rs.getInt("idDitta");
				valoreMedia.setDitta((Ditta) ditte.get(new Integer(idDitta)));
				valoreMedia.setValore(rs.getDouble("valore"));
				valoreMedia.setOwner(rs.getString("owner"));
				valoreMedia.setOwnerModifica(rs.getString("ownerModifica"));
				valoreMedia.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				valoreMedia.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(new Integer(valoreMedia.getId()), valoreMedia);
			}
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
			
			try{
				rs.close();
				rs = null;
			} catch (Exception e){rs = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Inserts one value, storing -1 for a missing MediaMediata or Ditta. It returns true when a
	 * row was written; the generated key is not read.
	 */
	public boolean insertValoreMediaMediata(Connection conn, ValoreMediaMediata valoreMedia) throws SQLException{
		
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("INSERT INTO " + StringUtility.getNomeTable("valoriMedieMediate") + " ");
			sb.append("(idMediaMediata, idDitta, valore, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			
			int idMedia = valoreMedia.getMediaMediata() != null ? valoreMedia.getMediaMediata().getId() : -1;
			sthInsert.setInt(1, idMedia);
			
			int idDitta = valoreMedia.getDitta() != null ? valoreMedia.getDitta().getId() : -1;
			sthInsert.setInt(2, idDitta);
			
			sthInsert.setDouble(3, valoreMedia.getValore());
			sthInsert.setString(4, valoreMedia.getOwner());
			sthInsert.setString(5, valoreMedia.getOwnerModifica());
			sthInsert.setString(6, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				retVal = true;
			}
			
		} finally {
			try{
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e){sthInsert = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Deletes every value of one MediaMediata. It also returns false when there were no values, so
	 * false alone does not indicate an error; an SQLException is printed and swallowed.
	 */
	public boolean deleteValoriMediaFromIdMedia(Connection conn, int idMedia){
		
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try{

			String sql = "delete from " + StringUtility.getNomeTable("valoriMedieMediate") + 
			" where idMediaMediata=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, idMedia);

			int rows  = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
			
		} catch (SQLException sqE) {
			sqE.printStackTrace();
			
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){sth = null;};
		}
		
		return retVal;
		
	}
	
	/**
	 * Computes the ceiling of numeroPartecipanti / 10 using integer division plus one for any
	 * remainder. For example, 23 gives 2, and since 23 > 20 it becomes 3; 20 gives 2 and 0 gives
	 * 0. For negative input, Java division truncates toward zero, so -15 gives -1.
	 */
	public int getNumeroTagli(int numeroPartecipanti){
		
		int retVal = numeroPartecipanti / 10;
		
		if(numeroPartecipanti > (retVal *10)){
			retVal++;
		}
		
		return retVal;
		
	}

	/**
	 * Copies the map's values in insertion order, then sorts them by the natural ordering of
	 * ValoreMediaMediata. Values must be ValoreMediaMediata instances that are Comparable, or the
	 * cast or Collections.sort throws. A null or empty map gives an empty list.
	 */
	public LinkedList getListaOrdinata(LinkedHashMap mappaValori){
				
		LinkedList retVal = new LinkedList();
		
		if(mappaValori != null && !mappaValori.isEmpty()){
			
			Iterator iter = mappaValori.keySet().iterator();
			
			while(iter.hasNext()){
				
				ValoreMediaMediata valori = (ValoreMediaMediata) mappaValori.get(iter.next());
				retVal.add(valori);
				
			}
			
		}
		
		Collections.sort(retVal);
		
		return retVal;
		
	}
	
	/**
	 * Returns the arithmetic mean of a list of Double elements. For example, [2.0, 4.0, 9.0] gives
	 * 15 / 3 = 5.0. A null or empty list gives 0 instead of the NaN a division by zero would
	 * produce. Elements of any other type cause ClassCastException.
	 */
	public double getMedia(LinkedList lista){
		
		double retVal = 0;
		
		if(lista != null && !lista.isEmpty()){
			
			Iterator iter = lista.iterator();
			
			while(iter.hasNext()){
				Double valore = (Double) iter.next();
				retVal += valore.doubleValue();
			}
			
			retVal /= lista.size();
			
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns the mean of how far values above mediaOfferte exceed it, ignoring values equal to or
	 * below it. For example, values [10, 14, 18] with a mean of 14 keep only 18 - 14 = 4, so the
	 * result is 4.0. If no value is above, getMedia receives an empty list and returns 0.
	 */
	public double getMediaScarti(LinkedList listaValori, double mediaOfferte){
		
		double retVal = 0;
		
		if(listaValori != null && !listaValori.isEmpty()){
			
			LinkedList listaDiff = new LinkedList();
			
			Iterator iter = listaValori.iterator();
			
			while(iter.hasNext()){
				
				Double valore = (Double) iter.next();
			
				if(valore.doubleValue() > mediaOfferte){
					
					listaDiff.add(new Double((valore.doubleValue() - mediaOfferte)));
					
				}
				
			}
			
			retVal = getMedia(listaDiff);
			
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns the value closest to sogliaAnomalia, skipping any value exactly equal to it. Ties
	 * keep the first value seen, since the comparison is strict. Because minimaDiff starts at 100,
	 * a value 100 or more away is never chosen, and 0 is returned when nothing qualifies. For
	 * example, with threshold 20 and [18.5, 21, 20], 18.5 (distance 1.5) is replaced by 21
	 * (distance 1.0), and 20 (distance 0) is skipped, giving 21.
	 */
	public double getValoreAggiudicato(LinkedList listaValori, double sogliaAnomalia){
		
		double retVal = 0;
		
		double minimaDiff = 100;
		
		if(listaValori != null && !listaValori.isEmpty()){
			
			Iterator iter = listaValori.iterator();
			
			while(iter.hasNext()){
				
				Double valore = (Double) iter.next();
					
				double diff = Math.abs(valore.doubleValue() - sogliaAnomalia);
				
				if(diff < minimaDiff && diff != 0){
					minimaDiff = diff;
					
					retVal = valore.doubleValue();
				}
				
			}
			
		}
		
		return retVal;
		
	}
	
	/**
	 * Counts values at or above the threshold. getNumeroOfferteClassificate counts those strictly
	 * below, so between them every value except NaN is counted exactly once; NaN fails both
	 * comparisons.
	 */
	public int getNumeroOfferteAnomale(LinkedList listaValori, double sogliaAnomalia){
		
		int retVal = 0;
		
		if(listaValori != null && !listaValori.isEmpty()){
			
			Iterator iter = listaValori.iterator();
			
			while(iter.hasNext()){
				
				Double valore = (Double) iter.next();
			
				if(valore.doubleValue() >= sogliaAnomalia){
					retVal++;
				}
				
			}
			
		}
		
		return retVal;
		
	}
	
	/**
	 * Counts values strictly below the threshold. This is the complement of
	 * getNumeroOfferteAnomale for values that are not NaN.
	 */
	public int getNumeroOfferteClassificate(LinkedList listaValori, double sogliaAnomalia){
		
		int retVal = 0;
		
		if(listaValori != null && !listaValori.isEmpty()){
			
			Iterator iter = listaValori.iterator();
			
			while(iter.hasNext()){
				
				Double valore = (Double) iter.next();
			
				if(valore.doubleValue() < sogliaAnomalia){
					retVal++;
				}
				
			}
			
		}
		
		return retVal;
		
	}
	
	/**
	 * Returns the largest Integer key, starting from 0, so an empty map or one with only negative
	 * keys gives 0. Unlike the list helpers, this method does not check for null, so a null map
	 * throws NullPointerException. Keys must be Integer.
	 */
	public int getMaxIdMappa(LinkedHashMap mappaValori){
		
		int retVal = 0;
		
		Iterator iter = mappaValori.keySet().iterator();
		
		while(iter.hasNext()){
			
			Integer key = (Integer) iter.next();
			
			if(key.intValue() > retVal){
				// Auto-unboxing converts the Integer key to int for the assignment.
				retVal = key;
			}
			
		}
		
		return retVal;
		
	}
	
}
