package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class GestioneAttivita {

	//operazioni per attivita AssociaObj

	/**
	 * metodo per l'inserimento dell'oggetto nella base dati
	 *
	 * @param attivitaObj
	 * @return 
	 * @throws SQLException
	 */
	public boolean insertAssociaObj(Connection conn, AttivitaAssociaObj attivitaObj) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("(idAttivita, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, ");
			sb.append("qtaMin, qtaMax, tipo, elencoIdUserAbilitati) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, attivitaObj.getIdAttivita());
			sthInsert.setString(2, attivitaObj.getIdObjectRif());
			sthInsert.setString(3, attivitaObj.getNomeObjectRif());
			sthInsert.setString(4, attivitaObj.getNewObjNome());
			sthInsert.setString(5, attivitaObj.getNewObjDescrizione());
			sthInsert.setDouble(6, ( attivitaObj.getQtaMin()!=null ? attivitaObj.getQtaMin().doubleValue() : 0 ) );
			sthInsert.setDouble(7, ( attivitaObj.getQtaMax()!=null ? attivitaObj.getQtaMax().doubleValue() : 0 ) );
			sthInsert.setString(8, attivitaObj.getTipo());
			if( attivitaObj.getListaIdUserAbilitati()==null )
				attivitaObj.setListaIdUserAbilitati(new LinkedHashSet());
			sthInsert.setString(9, it.jalrara.utility.StringUtility.getStringaFromLista(new LinkedList(attivitaObj.getListaIdUserAbilitati()), ";",null));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0)
				retVal = true;
		} finally {
			try {
			   sthInsert.close();
			} catch (Exception ignore) { }
			sthInsert = null;
		}
		return retVal;
	}

	public boolean aggiornaListaObjectAbilitati(Connection conn, Attivita attivita, String tipoObj) throws SQLException {
		boolean retVal=false;
		if( attivita.getListaArticoliAbilitati()!=null ) {//gestisce la lista degli articoli abilitati
			LinkedList<AttivitaAssociaObj> listaAttivitaAssociaObjDB = this.getListaObjAssociatiFromIdAttivita( conn, attivita.getId(), tipoObj );
			LinkedList<Integer> listaIdAttivitaAssociaObjDB = new LinkedList();
			Iterator iLista = listaAttivitaAssociaObjDB.iterator();
			while( iLista.hasNext() ){
				AttivitaAssociaObj objAssociato = (AttivitaAssociaObj)iLista.next();
				listaIdAttivitaAssociaObjDB.add(objAssociato.getId());
			}
			Iterator iArt = attivita.getListaArticoliAbilitati().iterator();
			while( iArt.hasNext() ){
				AttivitaAssociaObj attObj = (AttivitaAssociaObj)iArt.next();
				if( attObj!=null && tipoObj.equals(attObj.getNomeObjectRif()) ){
					//mantiene solo gli utenti che sono ancora abilitati sull'attivita
					if( attObj.getListaIdUserAbilitati()!=null ){
						attObj.getListaIdUserAbilitati().retainAll(attivita.getListaIdUserAbilitati());
					}
					if( listaIdAttivitaAssociaObjDB.contains(attObj.getId()) ){
						//update
						this.updateAssociaObj( conn, attObj );
						listaIdAttivitaAssociaObjDB.remove(new Integer(attObj.getId()));
					}else{
						//insert
						attObj.setIdAttivita(attivita.getId());
						if( attObj.getListaIdUserAbilitati()==null )
							attObj.setListaIdUserAbilitati(new LinkedHashSet());
						this.insertAssociaObj( conn, attObj );
					}
				}
			}
			Iterator iDel = listaIdAttivitaAssociaObjDB.iterator();
			while( iDel.hasNext() ){
				//cancellare gli ecedenti valori perchè non + presente nei dati
				Integer idAttObj = (Integer)iDel.next();
				this.deleteAssociazioneObjFromId( conn, idAttObj );
			}
		}
		return retVal;
	}

	/**
	 * metodo per l'aggiornamento dell'oggetto nella base dati
	 *  idAttivita, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, qtaMin, qtaMax, tipo, elencoIdUserAbilitati
	 * @param attivitaObj
	 * @return 
	 * @throws SQLException
	 */
	public boolean updateAssociaObj(Connection conn, AttivitaAssociaObj attivitaObj) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" set ");
			sb.append("idAttivita=?, idObjectRif=?, nomeObjectRif=?, newObjNome=?, newObjDescrizione=?, ");
			sb.append("qtaMin=?, qtaMax=?, tipo=?, elencoIdUserAbilitati=? ");
			sb.append("WHERE id = ?  ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, attivitaObj.getIdAttivita());
			sth.setString(2, attivitaObj.getIdObjectRif());
			sth.setString(3, attivitaObj.getNomeObjectRif());
			sth.setString(4, attivitaObj.getNewObjNome());
			sth.setString(5, attivitaObj.getNewObjDescrizione());
			sth.setDouble(6, ( attivitaObj.getQtaMin()!=null ? attivitaObj.getQtaMin().doubleValue() : 0 ) );
			sth.setDouble(7, ( attivitaObj.getQtaMax()!=null ? attivitaObj.getQtaMax().doubleValue() : 0 ) );
			sth.setString(8, attivitaObj.getTipo());
			if( attivitaObj.getListaIdUserAbilitati()==null )
				attivitaObj.setListaIdUserAbilitati(new LinkedHashSet());
			sth.setString(9, it.jalrara.utility.StringUtility.getStringaFromLista(new LinkedList(attivitaObj.getListaIdUserAbilitati()), ";",null));
			sth.setInt(10, attivitaObj.getId());
			int rowsUpdate = sth.executeUpdate();

			if( rowsUpdate!=0 ){
				retVal=true;
			}
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}

		return retVal;
	}

	/**
	 * metodo per la cancellazione delle associazioni di oggetti di un'attivita
	 * @param idAttivita
	 * @param tipoObj, in relazione al nome dell'oggetto da filtrare, se non vuoto
	 */
	public boolean deleteAssociazioneObjFromIdAttivita(Connection conn, int idAttivita, String tipoObj) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita=? ");
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sb.append("and nomeObjectRif=? ");
			}
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idAttivita);
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sth.setString(2, tipoObj);
			}
			int rows = sth.executeUpdate();
			if( rows>0 )
				retVal = true;
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}
		return retVal;
	}

	/**
	 * metodo per la cancellazione di un'associazione di oggetti, solo se non usata
	 * @param id associazione
	 */
	public boolean checkDeleteAssociazioneObj(Connection conn, int id, String idUser) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			if( !isAssociazioneObjUsato(conn, id) )
				retVal = this.deleteAssociazioneObjFromId(conn, id);
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}
		return retVal;
	}

	public boolean isAssociazioneObjUsato(Connection conn, int id) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif='AttivitaAssociaObj' ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while( rs.next() ){
				int nUsati = rs.getInt(1);
				if( nUsati>0 )
					retVal = true;
			}
		} finally {
			try {
			   sth.close();
			} catch (Exception ignore) { }
			sth = null;
			try {
			   rs.close();
			} catch (Exception ignore) { }
			rs = null;
		}
		return retVal;
	}

	/**
	 * metodo per la cancellazione di un'associazione di oggetti
	 * @param id associazione
	 */
	public boolean deleteAssociazioneObjFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE id=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if( rows>0 )
				retVal = true;
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}
		return retVal;
	}

	/**
	 * metodo per la lettura della lista di AttivitaAssociaObj
	 *
	 * @param idAttivita
	 * @param tipoObj, in relazione al nome dell'oggetto da filtrare, se non null
	 * @return Lista di AttivitaAssociaObj
	 * @throws SQLException
	 */
	public LinkedList<AttivitaAssociaObj> getListaObjAssociatiFromIdAttivita(Connection conn, int idAttivita, String tipoObj) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<AttivitaAssociaObj> retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, ");
			sb.append("qtaMin, qtaMax, tipo, elencoIdUserAbilitati, timeStampAccesso ");
			sb.append("FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita = ? ");
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sb.append("and nomeObjectRif=? ");
			}
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idAttivita);
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sth.setString(2, tipoObj);
			}
			rs = sth.executeQuery();
			while( rs.next() ){
				AttivitaAssociaObj attObj = new AttivitaAssociaObj();
				attObj.setId(rs.getInt("id"));
				attObj.setIdAttivita(idAttivita);
				attObj.setIdObjectRif(rs.getString("idObjectRif"));
				attObj.setNomeObjectRif(rs.getString("nomeObjectRif"));
				attObj.setNewObjNome(rs.getString("newObjNome"));
				attObj.setNewObjDescrizione(rs.getString("newObjDescrizione"));
				attObj.setQtaMin(rs.getDouble("qtaMin"));
				attObj.setQtaMax(rs.getDouble("qtaMax"));
				attObj.setTipo(rs.getString("tipo"));
				attObj.setListaIdUserAbilitati(new LinkedHashSet(it.jalrara.utility.StringUtility.getListaFromString(rs.getString("elencoIdUserAbilitati"), ";")));
				attObj.setTimeStampAccesso(rs.getString("timeStampAccesso"));
				retVal.add(attObj);
			}
		} finally {
			try {
			   sth.close();
			} catch (Exception ignore) { }
			sth = null;
			try {
			   rs.close();
			} catch (Exception ignore) { }
			rs = null;
		}
		return retVal;
	}

	/**
	 * metodo per la lettura della lista di AttivitaAssociaObj da lista di id
	 *
	 * @param listaID
	 * @return Lista di AttivitaAssociaObj
	 * @throws SQLException
	 */
	public LinkedList<AttivitaAssociaObj> getListaObjAssociatiFromListaId(Connection conn, LinkedList listaID) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<AttivitaAssociaObj> retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivita, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, ");
			sb.append("qtaMin, qtaMax, tipo, elencoIdUserAbilitati, timeStampAccesso ");
			sb.append("FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE ").append(it.jalrara.utility.StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(it.jalrara.utility.StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while( rs.next() ){
				AttivitaAssociaObj attObj = new AttivitaAssociaObj();
				attObj.setId(rs.getInt("id"));
				attObj.setIdAttivita(rs.getInt("idAttivita"));
				attObj.setIdObjectRif(rs.getString("idObjectRif"));
				attObj.setNomeObjectRif(rs.getString("nomeObjectRif"));
				attObj.setNewObjNome(rs.getString("newObjNome"));
				attObj.setNewObjDescrizione(rs.getString("newObjDescrizione"));
				attObj.setQtaMin(rs.getDouble("qtaMin"));
				attObj.setQtaMax(rs.getDouble("qtaMax"));
				attObj.setTipo(rs.getString("tipo"));
				attObj.setListaIdUserAbilitati(new LinkedHashSet(it.jalrara.utility.StringUtility.getListaFromString(rs.getString("elencoIdUserAbilitati"), ";")));
				attObj.setTimeStampAccesso(rs.getString("timeStampAccesso"));
				retVal.add(attObj);
			}
		} finally {
			try {
			   sth.close();
			} catch (Exception ignore) { }
			sth = null;
			try {
			   rs.close();
			} catch (Exception ignore) { }
			rs = null;
		}
		return retVal;
	}

	/**
	 * metodo per la lettura  di AttivitaAssociaObj da idDB
	 *
	 * @param id
	 * @return AttivitaAssociaObj
	 * @throws SQLException
	 */
	public AttivitaAssociaObj getObjAssociatiFromId(Connection conn, int id) throws SQLException {
		AttivitaAssociaObj retVal = null;
		LinkedList listaIdObjAssociati = new LinkedList();
		listaIdObjAssociati.add(id);
		LinkedList listaObjAssociati = this.getListaObjAssociatiFromListaId(conn, listaIdObjAssociati);
		if( listaObjAssociati!=null && !listaObjAssociati.isEmpty() )
			retVal = (AttivitaAssociaObj)listaObjAssociati.getFirst();
		return retVal;
	}

	/**
	 * mappa degli articoli abilitati, indicizzata per chiave articolo
	 *
	 * @param listaArticoliAbilitati
	 * @return
	 */
	public LinkedHashMap<String,AttivitaAssociaObj> getMappaArtAbilitatiAttivita(LinkedList listaArticoliAbilitati) {
		LinkedHashMap<String,AttivitaAssociaObj> retVal = new LinkedHashMap();
		Iterator iArt = listaArticoliAbilitati.iterator();
		while( iArt.hasNext() ){
			AttivitaAssociaObj attObj = (AttivitaAssociaObj)iArt.next();
			if( "Articolo".equals(attObj.getNomeObjectRif()) ){
				String keyMappa = it.jalrara.utility.StringUtility.getKeyMappaArticolo( -1, Integer.parseInt(attObj.getIdObjectRif()) );
				retVal.put(keyMappa, attObj);
			}
		}
		return retVal;
	}

}
