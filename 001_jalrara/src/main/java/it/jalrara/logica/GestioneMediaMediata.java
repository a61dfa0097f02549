/*
 * Provides database access and calculations for firms (ditte), weighted averages (medie mediate)
 * and the per-firm values that tie the two together, all over a JDBC Connection the caller
 * supplies and keeps open. Each read builds SQL against the table name resolved by
 * StringUtility.getNomeTable, maps rows to beans, turns the numeric idStato into a localized Stato
 * through getStatoDitteFromId or getStatoMediaMediataFromId, and for list queries removes rows
 * whose owner the given user may not see. Deletes go through checkDelete methods: a row still
 * referenced in valoriMedieMediate is only set to state 2, otherwise it is removed. Updates match
 * on the timeStampModifica read earlier, so a row changed in between is not overwritten. The final
 * group of methods works only on in-memory lists of Double offers and counts slices, means, the
 * closest offer to a threshold, and offers above or below it.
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
 * Has no fields, so every call depends only on its arguments and the database, and one instance
 * can be reused freely.
 */
public class GestioneMediaMediata {
	
	/* DITTE ---------------------------------------------------------------------------------------------------------- */
	
	public HashMap getElencoDitteSimili(Connection conn,  String idUser, String nomeDitta, ResourceBundle rb) throws SQLException{
		// Returns enabled firms whose name contains nomeDitta in any letter case, keyed by Integer
		// id, after the visibility filter for idUser. A null nomeDitta throws NullPointerException
		// at toUpperCase.
		PreparedStatement sth=null;
		ResultSet rs=null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ditte")).append(" ");
			sb.append("WHERE UPPER(nome) like ? ");
			/* solo ditte abilitate */
			sb.append("and idStato = '").append(1).append("' ");
			// The ORDER BY only sorts rows as they are read; the returned HashMap does not keep
			// that order.
			sb.append("order by nome");
			sth = conn.prepareStatement(sb.toString());
			// Wrapping in % on both sides turns LIKE into a substring match; for example "ros"
			// becomes "%ROS%" and matches "Rossi Srl".
			sth.setString(1, "%" + nomeDitta.toUpperCase() + "%");
			rs = sth.executeQuery();
			while(rs.next()){
				Ditta ditta = new Ditta();
				ditta.setId(rs.getInt("id"));
				ditta.setNome(rs.getString("nome"));
				
				/* 1=Abilitato, 2=Disabilitato */
				ditta.setStato(this.getStatoDitteFromId(rs.getInt("idStato"), rb));
				
				ditta.setOwner(rs.getString("owner"));
				ditta.setOwnerModifica(rs.getString("ownerModifica"));
				ditta.setTimeStampModifica(rs.getString("timeStampCreazione"));
				ditta.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				// Keys are boxed ids, and every later lookup (for example in getElencoValoriMedie)
				// uses new Integer(id) to match them.
				retVal.put(new Integer(ditta.getId()), ditta);
			}
			
			/* filtro per visibilità */
			this.sistemaMappaDitteVisibili(conn, idUser, retVal);
		}finally{
			// Each close is wrapped on its own so a failure or a null statement does not stop the
			// next close or hide an exception from the try block.
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		
		return retVal;
	}
	
	public HashMap getElencoDitte(Connection conn, int idStato, String idUser, ResourceBundle rb)  throws SQLException{
		// Loads firms keyed by id, limited to one state unless idStato is -1, and then filtered by
		// visibility for idUser; a null idUser keeps every row.
		PreparedStatement sth=null;
		ResultSet rs=null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ditte")).append(" ");
			
			/* -1 = tutti gli stati */
			if(idStato!=-1){
				// The state number is written into the SQL text as a quoted literal, not bound as
				// a parameter, so this statement has no placeholders to set.
				sb.append("WHERE idStato = '").append(idStato).append("' ");
			}
			
			sb.append("order by id");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				Ditta ditta = new Ditta();
				ditta.setId(rs.getInt("id"));
				ditta.setNome(rs.getString("nome"));
				
				/* 1=Abilitato, 2=Disabilitato */
				ditta.setStato(this.getStatoDitteFromId(rs.getInt("idStato"), rb));
				
				ditta.setOwner(rs.getString("owner"));
				ditta.setOwnerModifica(rs.getString("ownerModifica"));
				ditta.setTimeStampModifica(rs.getString("timeStampCreazione"));
				ditta.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(new Integer(ditta.getId()), ditta);
			}
			
			/* filtro per visibilità */
			this.sistemaMappaDitteVisibili(conn, idUser, retVal);
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		
		return retVal;
	}
	
	public Ditta getDittaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		// Returns the firm with the given id or null when no row matches; no visibility filter is
		// applied here.
		PreparedStatement sth=null;
		ResultSet rs=null;
		Ditta retVal = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ditte")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			// If more than one row came back, the last one read would be the one returned.
			while(rs.next()){
				retVal = new Ditta();
				retVal.setId(rs.getInt("id"));
				retVal.setNome(rs.getString("nome"));
				
				/* 1=Abilitato, 2=Disabilitato */
				int idStatoDitta = rs.getInt("idStato");
				retVal.setStato(this.getStatoDitteFromId(idStatoDitta, rb));
				
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampModifica(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	/* CONTROLLI ---------------------------------------------------------------- */
	
	public HashMap getElencoDittaGiaPresente(Connection conn, Ditta ditta, ResourceBundle rb) throws SQLException{
		// Returns a map holding the localized "nome" message when another firm already has the
		// same name, ignoring letter case; an empty map means the name is free.
		PreparedStatement sth=null;
		ResultSet rs=null;
		HashMap retVal = new HashMap();
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ditte")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(nome)=? ");
			// Excluding the firm's own id lets an update keep its own name without being reported
			// as a duplicate.
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			// A null name throws NullPointerException here, so callers should run
			// getElencoDittaNonValidi first.
			sth.setString(1, ditta.getNome().toUpperCase());
			sth.setInt(2, ditta.getId());
			rs = sth.executeQuery();
			// One match is enough, so only the first row is checked.
			if(rs.next()){
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.nome", "");
				retVal.put("nome",msg);
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public HashMap getElencoDittaNonValidi(Ditta ditta, ResourceBundle rb){
		// Validates input without database access and returns field-keyed messages, an empty map
		// meaning valid.
		HashMap retVal = new HashMap();
		try{
			
			// Only an empty name is rejected here; a null name makes "".equals return false and
			// adds no message.
			if("".equals(ditta.getNome())){
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.inserireNome", "");
				retVal.put("nome",msg);
			}
			
		}catch(NullPointerException npE){
			// A null ditta reaches this catch, and the error is reported to the caller under the
			// "nullo" key instead of being thrown.
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "mediaMediata.nullo", "");
			retVal.put("nullo",msg);
		}
		return retVal;
	}
	
	/* FORM INSERT/UPDATE/DELETE -------------------------------------------------- */
	
	public int insertDittaReturnID(Connection conn, Ditta ditta) throws SQLException{
		// Inserts a firm and returns its generated id, or -1 if no row was written or no key came
		// back; a null stato stores -1 as idStato.
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("ditte")).append(" ");
			sb.append("(nome, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?) ");
			// RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the new id.
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, ditta.getNome());
			
			/* 1=Abilitato, 2=Disabilitato */
			sthInsert.setInt(2, (ditta.getStato()!= null ? ditta.getStato().getId() : -1));
			
			sthInsert.setString(3, ditta.getOwner());
			sthInsert.setString(4, ditta.getOwnerModifica());

			// Creation and modification stamps are milliseconds since the epoch stored as strings,
			// and the stored modification stamp is the value updateDitta later needs to match.
			sthInsert.setString(5, new Long(System.currentTimeMillis()).toString()); //Primo timeStampCreazione
			sthInsert.setString(6, new Long(System.currentTimeMillis()).toString()); //Primo timeStampModifica
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				/*--recupero la chiave generata della ditta inserita--*/
			    ResultSet rs = sthInsert.getGeneratedKeys();
			    // Only one key is expected; if several came back the last would be kept.
			    while(rs.next()){
			    	retVal = rs.getInt(1);
			    }
			}
		}finally{
			try{sthInsert.close(); sthInsert=null;}catch(Exception e){/* ignored */}
		}

		return retVal;
	}
	
	public boolean updateDitta(Connection conn, Ditta ditta) throws SQLException{
		// Returns true when the row was updated and false when no row matched the id with the same
		// modification stamp.
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("ditte")).append(" set ");
			sb.append("nome=?, idStato=?, ownerModifica=?, timeStampModifica=? ");
			// Matching the old timeStampModifica acts as an optimistic lock: if another save
			// changed the stamp since this firm was read, zero rows match and nothing is
			// overwritten.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, ditta.getNome());
			
			/* 1=Abilitato, 2=Disabilitato */
			sth.setInt(2, (ditta.getStato()!= null ? ditta.getStato().getId() : -1));
			
			sth.setString(3, ditta.getOwnerModifica());
			// A fresh stamp is written on every successful update, so a second save made with the
			// same old stamp fails.
			sth.setString(4, new Long(System.currentTimeMillis()).toString());
			sth.setInt(5, ditta.getId());
			// This must be the stamp exactly as it was read from the database, or the update never
			// matches.
			sth.setString(6, ditta.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();
			// A true result only says that at least one row matched; the new stamp is not copied
			// back into the bean.
			if(rowsUpdate != 0){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean deleteDittaFromId(Connection conn, int id) {
		// Deletes the firm row with no usage check; SQL errors are printed and turned into a false
		// result instead of being thrown.
		boolean retVal = false;
		PreparedStatement sth=null;
		try{
			String sql = "delete from " + StringUtility.getNomeTable("ditte") + " where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows>0){
				retVal=true;
			}
		}catch(SQLException sqE){
			// Callers see a failed delete and an id that matched nothing the same way, both as
			// false.
			sqE.printStackTrace();
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean checkDeleteDittaFromId(Connection conn, int id, LinkedList listaIdTemp) {
		// Removes a firm that nothing references, otherwise disables it, and returns whether the
		// chosen statement changed a row.
		boolean retVal = false;
		PreparedStatement sth=null;
		// A firm referenced by any saved value or listed in listaIdTemp is kept with state 2 so
		// that stored averages can still resolve it.
		try{			
			if(!this.isDittaUsata(conn, id, listaIdTemp)){
				/* se la ditta non è usata in una media mediata allora posso efettivamente eliminarla */
				retVal = this.deleteDittaFromId(conn, id);
			}else{
				/* se la ditta è già stata associata a una media mediata allora mettiamo solo lo stato su disabilitato */
				retVal = this.disabilitaDitta(conn, id);
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean isDittaUsata(Connection conn, int id, LinkedList listaIdTemp) throws SQLException {
		// Counts rows in valoriMedieMediate pointing at the firm, then also checks listaIdTemp,
		// which must hold Integer elements and must not be null when the count is zero.
		boolean retVal = false;
		PreparedStatement sth=null;
		ResultSet rs=null;
		try{			
			StringBuilder sb = new StringBuilder();
			// count() always returns a single row, so the loop body runs once.
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("valoriMedieMediate")).append(" ");
			sb.append("WHERE idDitta = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				if(rs.getInt(1) > 0){
					retVal = true;
				}
			}
			
			// The list is scanned only when the database found no reference; an id listed there
			// counts as a use even with no stored row.
			if(!retVal){
				Iterator iter = listaIdTemp.iterator();
				while(iter.hasNext()){
					Integer idDittaTmp = (Integer)iter.next();
					if(idDittaTmp.intValue()==id){retVal=true;}
				}
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean disabilitaDitta(Connection conn, int id) throws SQLException{
		// Sets the firm to state 2 and refreshes its stamp without matching the old stamp, so it
		// succeeds even if the row was edited in the meantime.
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("ditte")).append(" set ");
			// Other columns, including nome and ownerModifica, are left as they are.
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			/* 2=Disabilitato */
			sth.setInt(1, 2);			
			// Refreshing the stamp makes any edit form still holding the previous stamp fail in
			// updateDitta.
			sth.setString(2, new Long(System.currentTimeMillis()).toString());
			sth.setInt(3, id);

			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}

	public boolean isBlank(Ditta ditta) {
		// A firm counts as blank when its name and state together add no characters; a state id of
		// -1 is treated as no state.
		StringBuilder sb = new StringBuilder();
		sb.append(ditta.getNome());
		if(ditta.getStato()!=null){
			// For example an empty name with state -1 yields length 0 and true, while state 1
			// appends "1" and yields false.
			sb.append((ditta.getStato().getId()==-1?"":Integer.toString(ditta.getStato().getId())));
		}
		return (sb.length()==0);
	}
	
	/* STATI DITTE ------------------------------------------------------- */
	
	public HashMap getElencoStatoDitta(ResourceBundle rb){
		// Builds the two choosable states, 1 enabled and 2 disabled, keyed by Integer id; state 0
		// is left out because it is used only for searching.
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
	
	public Stato getStatoDitteFromId(int id, ResourceBundle rb){
		// Maps 0 to the search-all label, 1 to enabled and 2 to disabled, reading name and
		// description from the resource bundle with an empty default.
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
			// Any other id yields null, so a stored idStato outside 0 to 2 leaves the bean with a
			// null stato.
			default:
			retVal = null;
		}
		return retVal;
	}
	
	/* VISIBILITA' DITTE --------------------------------------------------------------------------------------------------- */
	
	public void sistemaMappaDitteVisibili(Connection conn, String idUser, HashMap mappaDitte) throws SQLException{
		/* se idUser è null allora restituisco l'intera mappa */
		if(idUser!=null){
			// recupero tutti i childrenID tramite l'idUser passato
			GestioneUtente gestUtente = new GestioneUtente();
			// The user's own id and the ids of users visible to them are fetched once per call and
			// then compared with each owner.
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			if(mappaDitte!=null){
			    // Removing through the key-set iterator deletes the entry from the map itself and
			    // avoids ConcurrentModificationException.
			    Iterator iter = mappaDitte.keySet().iterator();
			    while(iter.hasNext()){
			    	Ditta ditta = 	(Ditta)mappaDitte.get(iter.next());
			    	// A null map value is tested with a null owner instead of throwing.
			    	String owner = (ditta!=null?ditta.getOwner():null);
			    	if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
			    		// The caller's map is changed in place, which is how the list methods
			    		// receive the filtered result.
			    		iter.remove();
			    	}
			    }
			}
		}
	}
	
	/* MEDIE MEDIATE ---------------------------------------------------------------------------------------------------------- */
	
	public HashMap getElencoMedie(Connection conn, int idStato, String idUser, ResourceBundle rb)  throws SQLException{
		// Same pattern as getElencoDitte for averages: optional state filter, mapping by id, then
		// the owner visibility filter for idUser.
		PreparedStatement sth=null;
		ResultSet rs=null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idStato, nome, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("medieMediate")).append(" ");
			
			/* -1 = tutti gli stati */
			if(idStato!=-1){
				sb.append("WHERE idStato = '").append(idStato).append("' ");
			}
			
			// Newest ids come first in the query, though the HashMap does not keep that order.
			sb.append("order by id desc");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				MediaMediata media = new MediaMediata();
				media.setId(rs.getInt("id"));
				media.setNome(rs.getString("nome"));
				
				/* 1=Abilitato, 2=Disabilitato */
				int idStatoMedia = rs.getInt("idStato");
				// The stato is resolved with the averages mapping, which uses the same three ids
				// as the firm one.
				media.setStato(this.getStatoMediaMediataFromId(idStatoMedia, rb));
				
				media.setOwner(rs.getString("owner"));
				media.setOwnerModifica(rs.getString("ownerModifica"));
				media.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				media.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(new Integer(media.getId()), media);
			}
			
			/* filtro per visibilità */
			this.sistemaMappaMedieMediateVisibili(conn, idUser, retVal);
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		
		return retVal;
	}
	
	public MediaMediata getMediaMediataFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		// Returns the average with the given id or null if none exists; no visibility check is
		// made.
		PreparedStatement sth=null;
		ResultSet rs=null;
		MediaMediata retVal = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("medieMediate")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = new MediaMediata();
				retVal.setId(rs.getInt("id"));
				retVal.setNome(rs.getString("nome"));
				
				/* 1=Abilitato, 2=Disabilitato */
				int idStatoMedia = rs.getInt("idStato");
				retVal.setStato(this.getStatoMediaMediataFromId(idStatoMedia, rb));
				
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	/* CONTROLLI ---------------------------------------------------------------- */
	
	public HashMap getElencoMediaMediataGiaPresente(Connection conn, MediaMediata media, ResourceBundle rb) throws SQLException{
		// Reports a duplicate average name under "nomeMedia", ignoring letter case and the
		// average's own id.
		PreparedStatement sth=null;
		ResultSet rs=null;
		HashMap retVal = new HashMap();
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("medieMediate")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(nome)=? ");
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			// A null name throws NullPointerException here, so run getElencoMediaMediataNonValidi
			// first.
			sth.setString(1, media.getNome().toUpperCase());
			sth.setInt(2, media.getId());
			rs = sth.executeQuery();
			if(rs.next()){
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.nomeMedia", "");
				retVal.put("nomeMedia",msg);
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public HashMap getElencoMediaMediataNonValidi(MediaMediata media, ResourceBundle rb){
		// Only an empty name is rejected; a null media is caught and reported under "nullo".
		HashMap retVal = new HashMap();
		try{
			
			if("".equals(media.getNome())){
				String msg = StringUtility.getStrLocale(rb, "mediaMediata.inserireNomeMedia", "");
				retVal.put("nomeMedia",msg);
			}
			
		}catch(NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "mediaMediata.nullo", "");
			retVal.put("nullo",msg);
		}
		return retVal;
	}
	
	/* FORM INSERT/UPDATE/DELETE -------------------------------------------------- */
	
	public int insertMediaMediataReturnID(Connection conn, MediaMediata media) throws SQLException{
		// Returns the generated id of the new average, or -1 when nothing was inserted; a null
		// stato stores -1.
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("medieMediate")).append(" ");
			sb.append("(nome, idStato, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, media.getNome());
			
			/* 1=Abilitato, 2=Disabilitato */
			sthInsert.setInt(2, (media.getStato()!= null ? media.getStato().getId() : -1));
			
			sthInsert.setString(3, media.getOwner());
			sthInsert.setString(4, media.getOwnerModifica());

			sthInsert.setString(5, new Long(System.currentTimeMillis()).toString()); //Primo timeStampCreazione
			sthInsert.setString(6, new Long(System.currentTimeMillis()).toString()); //Primo timeStampModifica
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				/*--recupero la chiave generata della media mediata inserita--*/
			    ResultSet rs = sthInsert.getGeneratedKeys();
			    while(rs.next()){
			    	retVal = rs.getInt(1);
			    }
			}
		}finally{
			try{sthInsert.close(); sthInsert=null;}catch(Exception e){/* ignored */}
		}

		return retVal;
	}
	
	public boolean updateMediaMediata(Connection conn, MediaMediata media) throws SQLException{
		// Returns false when the id and the previously read stamp no longer match a row, so
		// concurrent edits are not silently overwritten.
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("medieMediate")).append(" set ");
			sb.append("nome=?, idStato=?, ownerModifica=?, timeStampModifica=? ");
			// Same optimistic check as updateDitta, keyed on the stamp stored at insert or at the
			// last update.
			sb.append("WHERE id = ? and timeStampModifica=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, media.getNome());
			
			/* 1=Abilitato, 2=Disabilitato */
			sth.setInt(2, (media.getStato()!= null ? media.getStato().getId() : -1));
			
			sth.setString(3, media.getOwnerModifica());
			sth.setString(4, new Long(System.currentTimeMillis()).toString());
			sth.setInt(5, media.getId());
			sth.setString(6, media.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean deleteMediaMediataFromId(Connection conn, int id) {
		// Deletes the average row only; its rows in valoriMedieMediate are removed separately by
		// deleteValoriMediaFromIdMedia.
		boolean retVal = false;
		PreparedStatement sth=null;
		try{
			String sql = "delete from " + StringUtility.getNomeTable("medieMediate") + " where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows>0){
				retVal=true;
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean checkDeleteMediaMediataFromId(Connection conn, int id) {
		// Removes an average with no stored values, otherwise disables it, and reports any SQL
		// error as false.
		boolean retVal = false;
		PreparedStatement sth=null;
		// The usage check and the chosen statement run as separate statements, so their result
		// depends on the connection's commit settings.
		try{			
			if(!this.isMediaMediataUsata(conn, id)){
				/* se la media mediata non ha valori associati allora posso efettivamente eliminarla */
				retVal = this.deleteMediaMediataFromId(conn, id);
			}else{
				/* se la media mediata ha già valori associati allora mettiamo solo lo stato su disabilitato */
				retVal = this.disabilitaMediaMediata(conn, id);
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean isMediaMediataUsata(Connection conn, int id) throws SQLException {
		// True when at least one value row refers to this average.
		boolean retVal = false;
		PreparedStatement sth=null;
		ResultSet rs=null;
		try{			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("valoriMedieMediate")).append(" ");
			sb.append("WHERE idMediaMediata = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				if(rs.getInt(1) > 0){
					retVal = true;
				}
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean disabilitaMediaMediata(Connection conn, int id) throws SQLException{
		// Sets the average to state 2 and refreshes its stamp without checking the previous one.
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("medieMediate")).append(" set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			/* 2=Disabilitato */
			sth.setInt(1, 2);			
			sth.setString(2, new Long(System.currentTimeMillis()).toString());
			sth.setInt(3, id);

			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}

	public boolean isBlank(MediaMediata media) {
		// Same blank test as for firms: an empty name with no state or state -1 counts as blank.
		StringBuilder sb = new StringBuilder();
		sb.append(media.getNome());
		if(media.getStato()!=null){
			sb.append((media.getStato().getId()==-1?"":Integer.toString(media.getStato().getId())));
		}
		return (sb.length()==0);
	}
	
	/* STATI MEDIE MEDIATE ------------------------------------------------------- */
	
	public HashMap getElencoStatoMediaMediata(ResourceBundle rb){
		// Lists the selectable states 1 and 2 for averages, using the same bundle keys as the firm
		// states.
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
	
	public Stato getStatoMediaMediataFromId(int id, ResourceBundle rb){
		// Unknown ids return null, just as getStatoDitteFromId does.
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
		}
		return retVal;
	}
	
	/* VISIBILITA' MEDIE MEDIATE ------------------------------------------------------------------------------------------- */
	
	public void sistemaMappaMedieMediateVisibili(Connection conn, String idUser, HashMap mappaMediaMediata) throws SQLException{
		/* se idUser è null allora restituisco l'intera mappa */
		if(idUser!=null){
			// recupero tutti i childrenID tramite l'idUser passato
			GestioneUtente gestUtente = new GestioneUtente();
			// Visible user ids are loaded only when idUser is set; with a null idUser the map is
			// left untouched.
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			if(mappaMediaMediata!=null){
			    Iterator iter = mappaMediaMediata.keySet().iterator();
			    while(iter.hasNext()){
			    	MediaMediata media = 	(MediaMediata)mappaMediaMediata.get(iter.next());
			    	String owner = (media!=null?media.getOwner():null);
			    	if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
			    		iter.remove();
			    	}
			    }
			}
		}
	}
	
	/* VALORI DELLE DITTE NELLE MEDIE MEDIATE ----------------------------------------------------------------------------------- */
	
	public HashMap getMappaDatiMediaMediataPerForm(MediaMediata media) throws SQLException{
		// Copies the average into string values for a form; a null media gives an empty map and a
		// null stato leaves out the "stato" key.
		HashMap retVal = new HashMap();
		if(media!=null){
			retVal.put("id", Integer.toString(media.getId()));
			retVal.put("nomeMedia", media.getNome());
			retVal.put("owner", media.getOwner());
			retVal.put("timeStampCreazione", media.getTimeStampCreazione());
			// The modification stamp is stored under "timeModifica", and the form must send it
			// back unchanged for the optimistic update to match.
			retVal.put("timeModifica", media.getTimeStampModifica());
			if(media.getStato()!=null){
				retVal.put("stato", Integer.toString(media.getStato().getId()));
			}
		}
		return retVal;
	}
	
	public LinkedHashMap getElencoValoriMedie(Connection conn, int idMedia, String idUser, ResourceBundle rb)  throws SQLException{
		// Loads the values of one average in descending id order and keeps that order by using a
		// LinkedHashMap, keyed by value id.
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			// The average is read once and the same bean is shared by every value; it is null when
			// idMedia does not exist.
			MediaMediata media = this.getMediaMediataFromId(conn, idMedia, rb);
			/* -1 = ditte di tutti gli stati */
			HashMap ditte =  this.getElencoDitte(conn, -1, idUser, rb);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idMediaMediata, idDitta, valore, owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("valoriMedieMediate")).append(" ");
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
				// Firms are taken from the visibility-filtered list of all states, so a firm that
				// is invisible to idUser or deleted gives a null ditta here.
				valoreMedia.setDitta((Ditta)ditte.get(new Integer(idDitta)));
				valoreMedia.setValore(rs.getDouble("valore"));
				valoreMedia.setOwner(rs.getString("owner"));
				valoreMedia.setOwnerModifica(rs.getString("ownerModifica"));
				valoreMedia.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				valoreMedia.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				// The values themselves are not filtered by owner; only their firm reference may
				// be missing.
				retVal.put(new Integer(valoreMedia.getId()), valoreMedia);
			}
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
			try{rs.close(); rs=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean insertValoreMediaMediata(Connection conn, ValoreMediaMediata valoreMedia) throws SQLException{
		// Inserts one value and returns true if a row was written; it does not check that the
		// average or firm exists.
		PreparedStatement sthInsert = null;
		boolean retVal =false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("valoriMedieMediate")).append(" ");
			sb.append("(idMediaMediata, idDitta, valore, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			
			// A missing average or firm is stored as id -1 instead of throwing.
			int idMedia = (valoreMedia.getMediaMediata()!=null?valoreMedia.getMediaMediata().getId():-1);
			sthInsert.setInt(1, idMedia);
			
			// For example a value with no ditta writes idDitta -1, which never matches a firm id
			// from getElencoDitte.
			int idDitta = (valoreMedia.getDitta()!=null?valoreMedia.getDitta().getId():-1);
			sthInsert.setInt(2, idDitta);
			
			sthInsert.setDouble(3, valoreMedia.getValore());
			sthInsert.setString(4, valoreMedia.getOwner());
			sthInsert.setString(5, valoreMedia.getOwnerModifica());
			sthInsert.setString(6, new Long(System.currentTimeMillis()).toString());
			sthInsert.setString(7, new Long(System.currentTimeMillis()).toString());
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				retVal =true;
			}
		}finally{
			try{sthInsert.close(); sthInsert=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	public boolean deleteValoriMediaFromIdMedia(Connection conn, int idMedia) {
		// Removes every value of the average; false means none existed or an SQL error was
		// printed.
		boolean retVal = false;
		PreparedStatement sth=null;
		try{
			String sql = "delete from " + StringUtility.getNomeTable("valoriMedieMediate") + " where idMediaMediata=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, idMedia);
			int rows = sth.executeUpdate();
			// Zero rows gives false even though the request succeeded, so callers should not read
			// false as a failure when the average had no values.
			if(rows>0){
				retVal=true;
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close(); sth=null;}catch(Exception e){/* ignored */}
		}
		return retVal;
	}
	
	/* METODI D'ELABORAZIONE ---------------------------------------------------------------------------------------------------------------------------- */
	
	public int getNumeroTagli(int numeroPartecipanti){
		/* se ho 10 partecipanti avrò tante parti quanto è il valore (numeroPartecipanti/10) */
		int retVal = (numeroPartecipanti/10);
		/* se ho un valore superiore al multiplo di 10, aggiungo altre parti */
		if(numeroPartecipanti>(retVal*10)){
			// Adds one when division left a remainder, rounding up: 25 gives 2 then 3, 30 gives 3
			// exactly, and 0 gives 0.
			retVal +=1;
		}
		
		return retVal;
	}
	
	public LinkedList getListaOrdinata(LinkedHashMap mappaValori){
		// Copies the map's values in key order into a list; a null or empty map returns an empty
		// list.
		LinkedList retVal = new LinkedList();
		if(mappaValori!=null && !mappaValori.isEmpty()){
			Iterator iter = mappaValori.keySet().iterator();
			while(iter.hasNext()){
				ValoreMediaMediata valori = (ValoreMediaMediata)mappaValori.get((Integer)iter.next());
				retVal.add(valori);
			}
		}
		// Sorting uses the natural ordering of ValoreMediaMediata, so its compareTo decides the
		// order.
		Collections.sort(retVal);
		return retVal;
	}
	
	public double getMedia(LinkedList lista){
		// Arithmetic mean of a list whose elements must be Double; a null or empty list returns 0.
		double retVal = 0d;
		if(lista!=null && !lista.isEmpty()){
			Iterator iter = lista.iterator();
			while(iter.hasNext()){
				Double valore = (Double)iter.next();
				retVal +=valore.doubleValue();
			}
			// Dividing by size only after the emptiness check avoids a division by zero; for
			// example 10, 20 and 30 sum to 60 and give 20.
			retVal = retVal/lista.size();
		}
		return retVal;
	}
	
	public double getMediaScarti(LinkedList listaValori, double mediaOfferte){
		// Averages how far each offer exceeds mediaOfferte, ignoring offers at or below it; no
		// offers or none above returns 0.
		double retVal = 0d;
		if(listaValori!=null && !listaValori.isEmpty()){
			LinkedList listaDiff = new LinkedList();
			Iterator iter = listaValori.iterator();
			while(iter.hasNext()){
				Double valore = (Double)iter.next();
				// With values 10, 20 and 30 and mean 20, only 30 qualifies, giving a difference of
				// 10 and a result of 10.
				if(valore.doubleValue()>mediaOfferte){
					listaDiff.add(new Double(valore.doubleValue()-mediaOfferte));
				}
			}
			// getMedia on an empty difference list returns 0, which covers the case of all values
			// equal.
			retVal = this.getMedia(listaDiff);
		}
		return retVal;
	}
	
	public double getValoreAggiudicato(LinkedList listaValori, double sogliaAnomalia){
		// Returns the offer closest to sogliaAnomalia, or 0 when the list is null, empty or has no
		// candidate.
		double retVal = 0d;
		// Starting at 100 means only offers less than 100 away from the threshold can be chosen.
		double minimaDiff = 100d;
		if(listaValori!=null && !listaValori.isEmpty()){
			Iterator iter = listaValori.iterator();
			while(iter.hasNext()){
				Double valore = (Double)iter.next();
				double diff = Math.abs(valore.doubleValue() - sogliaAnomalia);
				// Offers exactly at the threshold are skipped, and on ties the earlier offer stays
				// because the test is strict; for example 8, 12 and 15 with threshold 11 give
				// distances 3, 1 and 4, so 12 is returned.
				if(diff<minimaDiff && diff!=0d){
					minimaDiff = diff;
					retVal = valore.doubleValue();
				}
			}
		}
		return retVal;
	}
	
	public int getNumeroOfferteAnomale(LinkedList listaValori, double sogliaAnomalia){
		// Counts offers at or above sogliaAnomalia; together with getNumeroOfferteClassificate
		// every offer is counted exactly once.
		int retVal = 0;
		if(listaValori!=null && !listaValori.isEmpty()){
			Iterator iter = listaValori.iterator();
			while(iter.hasNext()){
				Double valore = (Double)iter.next();
				// An offer equal to the threshold is counted here, for example 11 with threshold
				// 11.
				if(valore.doubleValue()>=sogliaAnomalia){
					retVal = retVal + 1;
				}
			}
		}
		return retVal;
	}
	
	public int getNumeroOfferteClassificate(LinkedList listaValori, double sogliaAnomalia){
		// Counts offers strictly below sogliaAnomalia; null or empty lists give 0.
		int retVal = 0;
		if(listaValori!=null && !listaValori.isEmpty()){
			Iterator iter = listaValori.iterator();
			while(iter.hasNext()){
				Double valore = (Double)iter.next();
				// For 8, 12 and 15 with threshold 11 only 8 is below, so the result is 1 and the
				// anomalous count is 2.
				if(valore.doubleValue()<sogliaAnomalia){
					retVal = retVal + 1;
				}
			}
		}
		return retVal;
	}
	
	public int getMaxIdMappa(LinkedHashMap mappaValori){
		// Returns the largest Integer key, or 0 if the map is empty or every key is 0 or less; a
		// null map throws NullPointerException.
		int retVal = 0;
		Iterator iter = mappaValori.keySet().iterator();
		while(iter.hasNext()){
			Integer key = (Integer)iter.next();
			if(key.intValue()>retVal){
				retVal = key.intValue();
			}
		}
		return retVal;
	}
	
}
