/*
 * Handles Trasportatore records in SQL tables over a caller-supplied JDBC Connection: keyword
 * search, loading by one id or a list of ids, validation, insert, update, and delete-or-disable.
 * It also turns a record into form maps and HTML. Each record's Sede rows go through GestioneSede,
 * linked by the Trasportatore id and the object name "Trasportatore". Stato objects are never read
 * from the database; they are built in memory from ids 0, 1 and 2 with localized names. Each
 * database method closes only the statements and result sets it opened, and the connection stays
 * owned by the caller.
 */
package it.jalrara.logica;

import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Trasportatore;
import it.jalrara.utility.StringUtility;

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

public class GestioneTrasportatori {

	/**
	 * Returns the ids of matching Trasportatore rows that idUser may see, in the order they were
	 * first found. For example, the key "Mario Rossi" becomes the pattern "%Mario%Rossi%", which
	 * matches CONCAT(nome,cognome) "MarioRossi", a partitaIVA or a numIscrizioneAlbo. A null or
	 * empty key adds no filter, so every row is returned. Ids whose Sede fields match the key are
	 * then added. Shared-access rights found along the way are written into mappaCondivisione.
	 */
	public LinkedList getElencoIdTrasportatoriFromKey(Connection conn, String keySearch, String idUser, HashMap mappaCondivisione, ResourceBundle rb ) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		// Linked Hash Map perchè mantiene l'ordine di immisione.
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM "+StringUtility.getNomeTable("trasportatori")+" ");
			sb.append("WHERE 1=1 ");
			if ( keySearch != null  && ! "".equals(keySearch)){
				// Each run of whitespace becomes one SQL wildcard, so words typed with any spacing
				// still match the concatenated name with no space between its parts.
				keySearch = keySearch.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
				sb.append(" and ( ");
				sb.append(StringUtility.getSQLString("CONCAT(nome,cognome)", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("partitaIVA", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				sb.append(StringUtility.getSQLString("numIscrizioneAlbo", "%"+keySearch+"%", false, false));
				sb.append(" ) ");
			}
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()){
				String owner = rs.getString("owner");
				int idCliente = rs.getInt("id");
				mappaID_Owner.put(new Integer(idCliente), owner);
			}
			// Ora recupero anche dalla tabella sedi....
			GestioneSede gestSede = new GestioneSede();
			// The already-rewritten key, or null, is passed on, so the Sede search uses the same
			// wildcard pattern.
			LinkedHashMap mappaFromSede = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Trasportatore", null);
			// Ora merge delle mappe
			mappaID_Owner.putAll(mappaFromSede);
		}finally{ 
				try {sth.close();sth=null;} catch(Exception e){sth=null;}
				try	{rs.close();rs=null;}catch(Exception e){rs=null;}
		}
		// Recupero la mappa delle condivisioni...
		sistemaMappaTrasportatoriVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
 		return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Loads one Trasportatore with its Sede and Stato. It returns null when no row has the id. The
	 * ids -2 and -3 skip the database entirely and give an empty bean carrying only that id.
	 */
	public Trasportatore getTrasportatoreFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		Trasportatore retVal = null;
		if (-2 != id && -3 != id){
			GestioneSede gestSede = new GestioneSede();
			Sede sedeSearch = new Sede();
			sedeSearch.setIdObjectRif(id);
			sedeSearch.setNomeObjectRif("Trasportatore");
			// The Sede map is built before the row query and is read below with the Trasportatore
			// id as key. If no Sede exists, the bean's sede stays null.
			HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFiltrata(conn, sedeSearch));
			try{
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT id, nome, cognome, partitaIVA, numIscrizioneAlbo, idStato, "); 
				sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
				sb.append("FROM "+StringUtility.getNomeTable("trasportatori")+" ");
				sb.append("WHERE id = ? ");
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();
				while (rs.next()){
					retVal = new Trasportatore();
					retVal.setId(rs.getInt("id"));
					retVal.setNome(rs.getString("nome"));
					retVal.setCognome(rs.getString("cognome"));
					retVal.setPartitaIVA(rs.getString("partitaIVA"));
					retVal.setNumIscrizioneAlbo(rs.getString("numIscrizioneAlbo"));	
					retVal.setSede((Sede) mappaSedi.get(new Integer(retVal.getId())));
					// An idStato other than 0, 1 or 2 yields a null Stato. This includes the -1
					// that the insert and update methods store when no Stato is set.
					retVal.setStato(getStatoTrasportatoreFromId(rs.getInt("idStato"),rb));
					retVal.setOwner(rs.getString("owner"));
					retVal.setOwnerModifica(rs.getString("ownerModifica"));
					retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
					retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				}
			}finally{ 
					try {sth.close();sth=null;} catch(Exception e){sth=null;}
					try	{rs.close();rs=null;}catch(Exception e){rs=null;}
			}
		}else{
			retVal = new Trasportatore();
			retVal.setId(id);
		}
		return retVal;
	}

	
	/**
	 * Checks whether another row already holds the same partita IVA, ignoring case. If so, it
	 * returns a map with the localized message under "partitaIVATra", otherwise an empty map. The
	 * "id != ?" clause stops a record being updated from matching itself. A null partita IVA
	 * throws NullPointerException at the toLowerCase call.
	 */
	public HashMap getElencoInfoTrasportatoreGiaPresenti(Connection conn, Trasportatore trasportatore, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT partitaIVA  ");
			sb.append("FROM "+StringUtility.getNomeTable("trasportatori")+" ");
			sb.append("WHERE ( ");
			// Partita IVA ?
			sb.append("LOWER(partitaIVA)= ? ");
			sb.append(" ) and id != ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, trasportatore.getPartitaIVA().toLowerCase());
			sth.setInt(2, trasportatore.getId());
			rs = sth.executeQuery();
			//Ora la Partita IVA
			if ( rs.next() && trasportatore.getPartitaIVA().equalsIgnoreCase((rs.getString("partitaIVA")))) {
				String msg = StringUtility.getStrLocale(rb, "gestTrasportatore.partitaIVApresente", "");
				retVal.put("partitaIVATra", msg);
			}
		}finally{ 
				try {sth.close();sth=null;} catch(Exception e){sth=null;}
				try	{rs.close();rs=null;}catch(Exception e){rs=null;}
		}
		return retVal;
	}
	
	/**
	 * Validates the bean without touching the database. It returns a map from form field keys to
	 * localized error messages, and an empty map means valid. Any NullPointerException is caught
	 * and reported under the "nullo" key, so the method returns a map instead of throwing.
	 */
	public HashMap getElencoInfoTrasportatoreNonValidi( Trasportatore trasportatore, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		try{
			// Prima di inserire controllo nome e cognome.
			if ("".equals(trasportatore.getNome()) && "".equals(trasportatore.getCognome()) ){
				String msg = StringUtility.getStrLocale(rb, "gestCliente.inserireNome", "");
				retVal.put("nomeTra", msg);
			}
			String statUsed = "LOCAL";
			// controllo che la partita IVA non sia vuota.
			if ( ! statUsed.equals("INCES") && "".equals(trasportatore.getPartitaIVA())){
				String msg = StringUtility.getStrLocale(rb, "gestTrasportatore.inserirePiva", "");
				retVal.put("partitaIVATra", msg);
			}
			// Controllo se è inserita una partita IVA (lunghezza.)
			if (trasportatore.getSede() != null && "italia".equalsIgnoreCase(trasportatore.getSede().getNazione())  && !"".equals(trasportatore.getPartitaIVA())){
				if (trasportatore.getPartitaIVA().length() == 11){
					if ( ! trasportatore.getPartitaIVA().matches("\\d{1,}")){
						String msg = StringUtility.getStrLocale(rb, "gestCliente.partitaIVANonValido", "");
						retVal.put("partitaIVATra", msg);
					}
				}else{
					String msg = StringUtility.getStrLocale(rb, "gestCliente.partitaIVANonValido", "");
					retVal.put("partitaIVATra", msg);
				}
			}
		}catch (NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestCliente.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}
	
	/**
	 * Inserts the row and then its Sede, and returns the generated id, or -1 when nothing was
	 * inserted. The Sede is inserted only when an id came back. The Sede object passed in is
	 * modified so that it points at the new id and copies the owner and timestamp fields.
	 */
	public int insertTrasportatoreReturnID(Connection conn, Trasportatore trasportatore) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("trasportatori")+" ");
			sb.append("(nome, cognome, idStato, partitaIVA, numIscrizioneAlbo, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);	
			// A single millisecond timestamp, stored as a string, is used as the creation time of
			// both the Trasportatore row and its Sede.
			String timeStampCreazione = Long.toString(System.currentTimeMillis());
			sthInsert.setString(1, trasportatore.getNome());
			sthInsert.setString(2, trasportatore.getCognome());
			// A missing Stato is stored as -1, which getStatoTrasportatoreFromId turns back into a
			// null Stato when the row is loaded.
			sthInsert.setInt(3, trasportatore.getStato() != null ? trasportatore.getStato().getId() : -1);
			sthInsert.setString(4, trasportatore.getPartitaIVA());
			sthInsert.setString(5, trasportatore.getNumIscrizioneAlbo());
			sthInsert.setString(6, trasportatore.getOwner());
			sthInsert.setString(7, trasportatore.getOwnerModifica());
			sthInsert.setString(8, timeStampCreazione);
			sthInsert.setString(9, trasportatore.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0){
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) { 
					// If several keys are returned, the loop keeps the last one.
					retVal  = rs.getInt(1); 
				} 
			}
			if ( -1 != retVal){
				// Inserito correttamente il trasportatore; ora inserisco la sede
				GestioneSede gestSede = new GestioneSede();
				Sede sede = trasportatore.getSede();
				if (sede != null){
					sede.setIdObjectRif(retVal);
					sede.setNomeObjectRif("Trasportatore");
					sede.setOwner(trasportatore.getOwner());
					sede.setOwnerModifica(trasportatore.getOwnerModifica());
					sede.setTimeStampCreazione(timeStampCreazione);
					sede.setTimeStampModifica(trasportatore.getTimeStampModifica());
					gestSede.insertSede(conn, sede);
				}
			}	
		}finally{ 
				try {sthInsert.close();sthInsert=null;} catch(Exception e){sthInsert=null;}
		}
		return retVal;
	}
	
	/**
	 * Updates the row only if its timeStampModifica still equals the value in the bean, a form of
	 * optimistic locking. If another update changed the row in the meantime, no row matches, the
	 * method returns false and the Sede rows are left as they were.
	 */
	public boolean updateTrasportatore(Connection conn, Trasportatore trasportatore) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " +StringUtility.getNomeTable("trasportatori")+ " ");
			sb.append("SET nome=?, cognome=?, idStato=?, partitaIVA=?, ");
			sb.append("numIscrizioneAlbo=?, ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, trasportatore.getNome());
			sth.setString(2, trasportatore.getCognome());
			sth.setInt(3, trasportatore.getStato() != null ? trasportatore.getStato().getId() : -1);
			sth.setString(4, trasportatore.getPartitaIVA());
			sth.setString(5, trasportatore.getNumIscrizioneAlbo());
			sth.setString(6, trasportatore.getOwnerModifica());
			// The new modification timestamp is not copied back into the bean. Reusing the same
			// bean for a second update will therefore match no row.
			sth.setString(7, Long.toString(System.currentTimeMillis()));
			sth.setInt(8, trasportatore.getId());
			sth.setString(9, trasportatore.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				// Aggiornato correttamente il trasportatore; ora aggiorno la sede
				GestioneSede gestSede = new GestioneSede();
				// All Sede rows of this Trasportatore are deleted and the bean's Sede is inserted
				// again. Unlike the insert method, this does not set idObjectRif or nomeObjectRif
				// here, so the Sede must already carry them.
				gestSede.deleteSedeFromObj(conn, trasportatore.getId(), "Trasportatore" ,null);
				Sede sede = trasportatore.getSede();
				if (sede != null){
					gestSede.insertSede(conn, sede);
				}
				retVal = true;
			}
		}finally{ 
				try {sth.close();sth=null;} catch(Exception e){sth=null;}
		}
		return retVal;
	}
	
	/**
	 * Deletes the Trasportatore row together with its Sede rows in one multi-table DELETE. The
	 * LEFT OUTER JOIN lets a row with no Sede be deleted as well. It returns true when any row in
	 * either table was removed. An SQLException is printed and turns into false.
	 */
	public boolean deleteTrasformatoriFromId(Connection conn,int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE tra.*, sede.* ");
			sb.append("FROM "+StringUtility.getNomeTable("trasportatori")+" AS tra LEFT OUTER JOIN "+StringUtility.getNomeTable("sedi")+" AS sede "); 
			sb.append("ON tra.id = sede.idObjectRif and sede.nomeObjectRif = 'Trasportatore' ");
			sb.append("WHERE tra.id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if (rows > 0){
				retVal = true;
			}
		}catch (SQLException sqE){
			sqE.printStackTrace();
		}
		finally{ 
			try {sth.close();sth=null;} catch(Exception e){sth=null;}
		}
		return retVal;
	}
	
	/**
	 * Deletes the record only when no ddt row refers to it. Otherwise it sets the disabled Stato,
	 * so the referring ddt rows keep a row to point to. Database errors are printed and give
	 * false.
	 */
	public boolean checkDeleteTrasformatore(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			if ( ! isTrasportatoreUsato(conn,id)){ 
				retVal = deleteTrasformatoriFromId(conn,id);
			}else{
				retVal = disabilitaTrasportatore(conn,id);
			}
		}catch (SQLException sqE){
			sqE.printStackTrace();
		}
		finally{ 
			try {sth.close();sth=null;} catch(Exception e){sth=null;}
		}
		return retVal;
	}


	/**
	 * Returns true when at least one ddt row names this id as idVettore1 or idVettore2.
	 */
	public boolean isTrasportatoreUsato(Connection conn, int id) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("ddt")+" ");
			sb.append("WHERE idVettore1 = ? or idVettore2 = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			sth.setInt(2, id);
			rs = sth.executeQuery();
			while (rs.next()){
				if ( rs.getInt(1) > 0){
					retVal = true;
				}
			}
		}finally{ 
			try {sth.close();sth=null;} catch(Exception e){sth=null;}
			try	{rs.close();rs=null;}catch(Exception e){rs=null;}
		}
		return retVal;
	}
	
	/**
	 * Marks the row with Stato 2, which getElencoStatoTrasportatore lists as the disabled state,
	 * and refreshes timeStampModifica without checking the old value. A form still holding the
	 * earlier timestamp will then fail in updateTrasportatore.
	 */
	public boolean disabilitaTrasportatore(Connection conn, int id) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+StringUtility.getNomeTable("trasportatori")+" set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
		}finally{ 
			try {sth.close();sth=null;} catch(Exception e){sth=null;}
		}
		return retVal;
	}


	

	/**
	 * Flattens the bean into form field values under keys ending in "Tra". These include "nomeTra"
	 * and "partitaIVATra", the same keys the validation maps use. Sede fields are added only when
	 * a Sede exists, and "idStatoTra" only when a Stato exists. A null bean gives an empty map.
	 */
	public HashMap getMappaDatiTrasportatorePerForm(Trasportatore trasportatore)  throws SQLException {
		HashMap retVal = new HashMap();
		if ( trasportatore != null){
			retVal.put("idTra", Integer.toString(trasportatore.getId())); 
			retVal.put("nomeTra", trasportatore.getNome());
			retVal.put("cognomeTra", trasportatore.getCognome());
			if ( trasportatore.getSede() != null){ 
				retVal.put("indirizzoTra", trasportatore.getSede().getIndirizzo());
				retVal.put("cittaTra", trasportatore.getSede().getCitta());
				retVal.put("capTra", trasportatore.getSede().getCap());
				retVal.put("provinciaTra", trasportatore.getSede().getProvincia());
				retVal.put("telefonoTra", trasportatore.getSede().getTelefono());
				retVal.put("faxTra", trasportatore.getSede().getFax());
				retVal.put("nazioneTra", trasportatore.getSede().getNazione());
				retVal.put("mailTra", trasportatore.getSede().getMail());
				retVal.put("urlTra", trasportatore.getSede().getUrl());
				retVal.put("mobileTra", trasportatore.getSede().getMobile());
				retVal.put("riferimentoTra", trasportatore.getSede().getRiferimento());
				retVal.put("noteTra", trasportatore.getSede().getNote());
			}
			retVal.put("partitaIVATra", trasportatore.getPartitaIVA());
			retVal.put("numIscrizioneAlboTra", trasportatore.getNumIscrizioneAlbo());
			if ( trasportatore.getStato() != null) {
				retVal.put("idStatoTra", Integer.toString(trasportatore.getStato().getId()));
			}
			retVal.put("timeStampCreazioneTra", trasportatore.getTimeStampCreazione());
			retVal.put("timeModificaTra", trasportatore.getTimeStampModifica());
		}
		return retVal;
	}

	/**
	 * Same flattening as getMappaDatiTrasportatorePerForm, but every key ends in "Search" so the
	 * values fill the search form.
	 */
	public HashMap getMappaDatiTrasportatoreSearchPerForm(Trasportatore trasportatore)  throws SQLException {
		HashMap retVal = new HashMap();
		if ( trasportatore != null){
			retVal.put("idSearch", Integer.toString(trasportatore.getId())); 
			retVal.put("nomeSearch", trasportatore.getNome());
			retVal.put("cognomeSearch", trasportatore.getCognome());
			if ( trasportatore.getSede() != null){ 
				retVal.put("indirizzoSearch", trasportatore.getSede().getIndirizzo());
				retVal.put("cittaSearch", trasportatore.getSede().getCitta());
				retVal.put("capSearch", trasportatore.getSede().getCap());
				retVal.put("provinciaSearch", trasportatore.getSede().getProvincia());
				retVal.put("telefonoSearch", trasportatore.getSede().getTelefono());
				retVal.put("faxSearch", trasportatore.getSede().getFax());
				retVal.put("nazioneSearch", trasportatore.getSede().getNazione());
				retVal.put("mailSearch", trasportatore.getSede().getMail());
				retVal.put("urlSearch", trasportatore.getSede().getUrl());
				retVal.put("mobileSearch", trasportatore.getSede().getMobile());
				retVal.put("riferimentoSearch", trasportatore.getSede().getRiferimento());
				retVal.put("noteSearch", trasportatore.getSede().getNote());
			}
			retVal.put("partitaIVASearch", trasportatore.getPartitaIVA());
			retVal.put("numIscrizioneAlboSearch", trasportatore.getNumIscrizioneAlbo());
			if ( trasportatore.getStato() != null) {
				retVal.put("idStatoSearch", Integer.toString(trasportatore.getStato().getId()));
			}
			retVal.put("timeStampCreazioneSearch", trasportatore.getTimeStampCreazione());
			retVal.put("timeModificaSearch", trasportatore.getTimeStampModifica());
		}
		return retVal;
	}

	/**
	 * Builds a two-column HTML table. Each row pairs a label from the bundle with an escaped
	 * value, and a null bean gives a one-row table with the "vuoto" label. A null value reaches
	 * StringBuilder.append as null and shows up as the text "null".
	 */
	public String getHtmlTrasportatore(Trasportatore trasportatore, ResourceBundle rb) {
		StringBuilder strHtml = new StringBuilder();
		if (trasportatore != null){
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.rag1", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(trasportatore.getNome()));
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.rag2", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(trasportatore.getCognome()));
			strHtml.append("</td></tr>");

			if ( trasportatore.getSede() != null){ 
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.mail", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getMail()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.nazione", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				// Nazione and provincia are upper-cased before escaping, so both must be non-null
				// whenever a Sede is present. Otherwise a NullPointerException ends the method.
				strHtml.append(escapeHtml(trasportatore.getSede().getNazione().toUpperCase()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.provincia", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getProvincia().toUpperCase()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.citta", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getCitta()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.indirizzo", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getIndirizzo()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.cap", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getCap()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.telefono", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getTelefono()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.fax", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getFax()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.mobile", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getMobile()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.url", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getUrl()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.riferimento", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getRiferimento()));
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.note", ""));
				strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
				strHtml.append(escapeHtml(trasportatore.getSede().getNote()));
				strHtml.append("</td></tr>");
			}		
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.partitaIva", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(trasportatore.getPartitaIVA()));
			strHtml.append("</td></tr>");

			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.numIscrizioneAlbo", ""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(escapeHtml(trasportatore.getNumIscrizioneAlbo()));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}else{
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewTrasportatori.vuoto", ""));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");		
		}
		return strHtml.toString();
	}

	/**
	 * Replaces the five characters that are special in HTML with entities and returns null for
	 * null. For example, "A&B <x>" becomes "A&amp;B &lt;x&gt;".
	 */
	private String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns true when every field in the bean is empty. It appends each field to one buffer and
	 * checks that the buffer is still zero length. Because fields are appended as they are, they
	 * must be empty strings rather than null for the bean to count as blank. A Stato with id -1
	 * counts as empty, and the Sede is judged by GestioneSede.isBlank.
	 */
	public boolean isBlank(Trasportatore trasportatore) {
		GestioneSede gestSede = new GestioneSede();
		StringBuilder sb = new StringBuilder();
		sb.append(trasportatore.getNome());
		sb.append(trasportatore.getCognome());
		sb.append(trasportatore.getPartitaIVA());
		sb.append(trasportatore.getNumIscrizioneAlbo());
		if (trasportatore.getStato() != null) { 
			sb.append(trasportatore.getStato().getId() == -1 ? "" : Integer.toString(trasportatore.getStato().getId()));
		}
		sb.append(gestSede.isBlank(trasportatore.getSede()) ? "" : "sede");
		return sb.length() == 0;
	}

	/**
	 * Counts how many ddt references each id has across both vettore columns. For example, ddt
	 * rows (5,7) and (5,0) give {5=2, 7=1, 0=1}.
	 */
	public HashMap getElencoIDTrasportatoriUsatiDDT(Connection conn) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idVettore1 ");
			sb.append("FROM "+StringUtility.getNomeTable("ddt")+" ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()){
				// getInt returns 0 for SQL NULL, so ddt rows without a vettore are counted under
				// key 0.
				int id = rs.getInt("idVettore1");
				try{
					if ( retVal.get(new Integer(id)) != null){
						int qta = ((Integer)retVal.get(new Integer(id))).intValue();
						retVal.put(new Integer(id), new Integer(qta + 1));
					}else{
						retVal.put(new Integer(id), new Integer(1));
					}
				}catch (Exception e){}
			}
			// Ora la seconda query
			sb = new StringBuilder();
			sb.append("SELECT idVettore2 ");
			sb.append("FROM "+StringUtility.getNomeTable("ddt")+" ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()){
				int id = rs.getInt("idVettore2");
				try{
					if ( retVal.get(new Integer(id)) != null){
						int qta = ((Integer)retVal.get(new Integer(id))).intValue();
						retVal.put(new Integer(id), new Integer(qta + 1));
					}else{
						retVal.put(new Integer(id), new Integer(1));
					}
				}catch (Exception e){}
			}	
		}finally{
			try {sth.close();sth=null;} catch(Exception e){sth=null;}
			try	{rs.close();rs=null;}catch(Exception e){rs=null;}
		}
		return retVal;
	}

	/**
	 * Loads full beans for the given ids and returns them keyed by Integer id. The order of the
	 * map follows listaID and not the order of the table. Ids with no row are simply absent.
	 */
	public LinkedHashMap getElencoTrasportatoriFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		GestioneSede gestSede = new GestioneSede();
		HashMap mappaSedi = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Trasportatore", null));
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, cognome, idStato, partitaIVA, numIscrizioneAlbo, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("trasportatori")+" ");
			sb.append("WHERE "+StringUtility.getSQLString("id", listaID, true, false)+" ");
			// ORDER BY FIELD puts the rows in the position of each id in listaID. This is what
			// keeps the search order produced by getElencoIdTrasportatoriFromKey.
			sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()){
				Trasportatore trasp = new Trasportatore();
				trasp.setId(rs.getInt("id"));
				trasp.setNome(rs.getString("nome"));
				trasp.setCognome(rs.getString("cognome"));
				trasp.setPartitaIVA(rs.getString("partitaIVA"));
				trasp.setNumIscrizioneAlbo(rs.getString("numIscrizioneAlbo"));
				trasp.setStato(getStatoTrasportatoreFromId(rs.getInt("idStato"),rb));
				trasp.setOwner(rs.getString("owner"));
				trasp.setOwnerModifica(rs.getString("ownerModifica"));
				trasp.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				trasp.setTimeStampModifica(rs.getString("timeStampModifica"));
				trasp.setSede((Sede) mappaSedi.get(new Integer(trasp.getId())));
				retVal.put(new Integer(trasp.getId()), trasp);
			}	
		}finally{
			try {sth.close();sth=null;} catch(Exception e){sth=null;}
			try	{rs.close();rs=null;}catch(Exception e){rs=null;}
		}		
		return retVal;

	}

	/**
	 * Returns only the selectable states, 1 (enabled) and 2 (disabled), keyed by Integer. The
	 * "search all" state 0 that getStatoTrasportatoreFromId also knows is not included.
	 */
	public HashMap getElencoStatoTrasportatore(ResourceBundle rb) { 
		HashMap retVal = new HashMap();
		Stato statoCatArt = new Stato();
		statoCatArt.setId(1);
		statoCatArt.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		statoCatArt.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(new Integer(statoCatArt.getId()), statoCatArt);
		statoCatArt = new Stato();
		statoCatArt.setId(2);
		statoCatArt.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		statoCatArt.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(new Integer(statoCatArt.getId()), statoCatArt);	
		return retVal;
	}
	
	/**
	 * Removes from mappaId_OwnerTrasp, in place, every entry the user may not see. An entry stays
	 * when its owner is among the users visible to idUser, or when it is shared with "read" or
	 * "write". For a shared entry, the id maps to the action in mappaCondivisione. A null idUser
	 * leaves the map unchanged.
	 */
	public void sistemaMappaTrasportatoriVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerTrasp ) throws SQLException{
		if (idUser !=null){
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn,idUser);
			if (mappaId_OwnerTrasp != null){
				LinkedList listaID = new LinkedList(mappaId_OwnerTrasp.keySet());
				// The sharing map is keyed by the id as a string, which is why the lookup below
				// uses idTrasp.toString(). mappaCondivisione, in contrast, is filled with Integer
				// keys.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Trasportatore");
				for (Iterator iter = mappaId_OwnerTrasp.keySet().iterator(); iter.hasNext();) {
					Integer idTrasp = (Integer) iter.next();
					String owner = (String) mappaId_OwnerTrasp.get(idTrasp);
					if ( ! StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						String azioneCondivisa = (String)mappaCondivisi.get(idTrasp.toString());
						if ("read".equals(azioneCondivisa) || "write".equals(azioneCondivisa)){
							if (mappaCondivisione != null){
								mappaCondivisione.put(idTrasp, azioneCondivisa);
							}
						}else{
							// Removing through the iterator avoids a
							// ConcurrentModificationException while the key set is being walked.
							iter.remove();
						}	
					}
				}
			}
		}		
	}
	
	/**
	 * Builds a Stato with a localized name and description: 0 is "search all", 1 enabled and 2
	 * disabled. Any other id returns null, which the loaders store as a missing Stato.
	 */
	public Stato getStatoTrasportatoreFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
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
		}
		return retVal;
	}
	
	
}
