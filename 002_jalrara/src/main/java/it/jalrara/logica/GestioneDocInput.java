package it.jalrara.logica;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Database access methods that load, insert, update and delete the cost-centre and
 * payment-schedule rows attached to an input document.
 */
public class GestioneDocInput {

	/**
	 * return la lista dei centri di costo per piu doc
	 * LinkedHashMap<IdDocInput, LinkedHashMap<IdProgressivo, DocumentoInputCentri>>
	 */
	public LinkedHashMap getElencoCentriCostoFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, idCentroCosto, descrizione, imponibile, iva, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("WHERE "+StringUtility.getSQLString("idDocInput", listaID, true, false)+" ");
			sb.append("order by id ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				docCentro.setId(rs.getInt("id") );
				docCentro.setIdDocInput(rs.getInt("idDocInput"));
				int idCentroCosto = (rs.getInt("idCentroCosto")<=0)? -1:rs.getInt("idCentroCosto");
				docCentro.setCentroCosto((CentroCosto)mappaCentriCosto.get(idCentroCosto));
				docCentro.setDescrizione(rs.getString("descrizione"));
				docCentro.setImponibile(rs.getDouble("imponibile"));
				docCentro.setIva(rs.getDouble("iva"));
				docCentro.setOwner(rs.getString("owner"));
				docCentro.setOwnerModifica(rs.getString("ownerModifica"));
				docCentro.setTimeStampModifica(rs.getString("timeStampCreazione"));
				docCentro.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				LinkedHashMap <Integer, DocumentoInputCentri>mappaDocCentro = (LinkedHashMap)retVal.get(docCentro.getIdDocInput());
				if(mappaDocCentro == null){
					mappaDocCentro = new LinkedHashMap <Integer, DocumentoInputCentri> ();
				}
				mappaDocCentro.put(docCentro.getId(), docCentro);
				retVal.put(docCentro.getIdDocInput(), mappaDocCentro);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}


    
	/**
	 * return la lista dei centri di costo
	 * LinkedHashMap<IdProgressivo, DocumentoInputCentri>
	 */
	public LinkedHashMap getElencoCentriCostofromIdDoc(Connection conn, int idDoc, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, idCentroCosto, descrizione, imponibile, iva, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("WHERE idDocInput = ? "); 
			sb.append("order by id");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				docCentro.setId(rs.getInt("id") );
				docCentro.setIdDocInput(rs.getInt("idDocInput"));
				int idCentroCosto = (rs.getInt("idCentroCosto")<=0)? -1:rs.getInt("idCentroCosto");
				docCentro.setCentroCosto((CentroCosto)mappaCentriCosto.get(idCentroCosto));
				docCentro.setDescrizione(rs.getString("descrizione"));
				docCentro.setImponibile(rs.getDouble("imponibile"));
				docCentro.setIva(rs.getDouble("iva"));
				docCentro.setOwner(rs.getString("owner"));
				docCentro.setOwnerModifica(rs.getString("ownerModifica"));
				docCentro.setTimeStampModifica(rs.getString("timeStampCreazione"));
				docCentro.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				retVal.put(docCentro.getId(), docCentro);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	public boolean insertDocCentroCosto(Connection conn, DocumentoInputCentri docCentro)throws SQLException{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("(idDocInput, idCentroCosto, descrizione, imponibile, iva, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, docCentro.getIdDocInput());
			int idCentroCosto = (docCentro.getCentroCosto() != null)? docCentro.getCentroCosto().getId():-1;
			sthInsert.setInt(2, idCentroCosto);
			sthInsert.setString(3, docCentro.getDescrizione());
			sthInsert.setDouble(4, docCentro.getImponibile());
			sthInsert.setDouble(5, docCentro.getIva());
			sthInsert.setString(6, docCentro.getOwner());
			sthInsert.setString(7, docCentro.getOwnerModifica());
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(9, docCentro.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				retVal = true;
			}
		} finally{
			try{
				sthInsert.close();
				sthInsert = null;
			}catch(Exception e){
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	public boolean deleteDocCentroCostoFromIdDoc(Connection conn, int idDoc)throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("WHERE idDocInput = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			int rows = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
		}catch (SQLException sqE) {
			sqE.printStackTrace();

		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * return la lista dei scadenzi di piu doc
	 * LinkedHashMap<IdDocInput, LinkedHashMap<IdProgressivo, DocumentoInputScadenze>>
	 */
	public LinkedHashMap getElencoScadenzeFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, null, null, rb, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, descrizione, dataScadenza, dataEvaso, totale, idBanca, generaPromemoria, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("WHERE "+StringUtility.getSQLString("idDocInput", listaID, true, false)+" ");
			sb.append("order by lpad(dataScadenza,15,'0') ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				docScad.setId(rs.getInt("id") );
				docScad.setIdDocInput(rs.getInt("idDocInput"));
				docScad.setDescrizione(rs.getString("descrizione"));
				docScad.setDataScadenza(rs.getString("dataScadenza"));
				docScad.setDataEvaso(rs.getString("dataEvaso"));
				docScad.setTotale(rs.getDouble("totale"));
				docScad.setMyBanca((Banca)mappaBanche.get(rs.getInt("idBanca")));
				docScad.setGeneraPromemoria(rs.getString("generaPromemoria"));
				docScad.setOwner(rs.getString("owner"));
				docScad.setOwnerModifica(rs.getString("ownerModifica"));
				docScad.setTimeStampModifica(rs.getString("timeStampCreazione"));
				docScad.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				LinkedHashMap <Integer, DocumentoInputScadenze>mappaDocScad = (LinkedHashMap)retVal.get(docScad.getIdDocInput());
				if(mappaDocScad == null){
					mappaDocScad = new LinkedHashMap <Integer, DocumentoInputScadenze> ();
				}
				mappaDocScad.put(docScad.getId(), docScad);
				retVal.put(docScad.getIdDocInput(), mappaDocScad);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * return la lista dei scadenzi da idDoc
	 * LinkedHashMap<IdProgressivo, DocumentoInputScadenze>
	 */
	public LinkedHashMap getElencoScadenzefromIdDoc(Connection conn, int idDoc, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, null, null, rb, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, descrizione, dataScadenza, dataEvaso, totale, idBanca, generaPromemoria, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("WHERE idDocInput = ? "); 
			sb.append("order by lpad(dataScadenza,15,'0')");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				docScad.setId(rs.getInt("id") );
				docScad.setIdDocInput(rs.getInt("idDocInput"));
				docScad.setDescrizione(rs.getString("descrizione"));
				docScad.setDataScadenza(rs.getString("dataScadenza"));
				docScad.setDataEvaso(rs.getString("dataEvaso"));
				docScad.setTotale(rs.getDouble("totale"));
				docScad.setMyBanca((Banca)mappaBanche.get(rs.getInt("idBanca")));
				docScad.setGeneraPromemoria(rs.getString("generaPromemoria"));
				docScad.setOwner(rs.getString("owner"));
				docScad.setOwnerModifica(rs.getString("ownerModifica"));
				docScad.setTimeStampModifica(rs.getString("timeStampCreazione"));
				docScad.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				retVal.put(docScad.getId(), docScad);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	public boolean insertDocScadenze(Connection conn, DocumentoInputScadenze docScad)throws SQLException{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("(idDocInput, descrizione, dataScadenza, dataEvaso, totale, idBanca, generaPromemoria, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, docScad.getIdDocInput());
			sthInsert.setString(2, docScad.getDescrizione());
			sthInsert.setString(3, docScad.getDataScadenza());
			sthInsert.setString(4, docScad.getDataEvaso());
			sthInsert.setDouble(5, docScad.getTotale());
			sthInsert.setInt(6, (docScad.getMyBanca()!=null)? docScad.getMyBanca().getId():-1);
			sthInsert.setString(7, docScad.getGeneraPromemoria());
			sthInsert.setString(8, docScad.getOwner());
			sthInsert.setString(9, docScad.getOwnerModifica());
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(11, docScad.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				retVal = true;
			}
		} finally{
			try{
				sthInsert.close();
				sthInsert = null;
			}catch(Exception e){
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	/**
	 * in base all'id scadenza, imposta la data evasione e l'owner della modifica
	 */
	public boolean setDataEvasoDocScadenze(Connection conn, int idDocScad, String dataEvaso, String idOwner)throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+StringUtility.getNomeTable("docInputScad")+" set ");
			sb.append("dataEvaso=?, ownerModifica=?  ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, dataEvaso);
			sth.setString(2, idOwner);
			sth.setInt(3, idDocScad);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal = true;
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
		}
		return retVal;
	}
	
	public boolean deleteDocScadenzeFromIdDoc(Connection conn, int idDoc)throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("WHERE idDocInput = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			int rows = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
		}catch (SQLException sqE) {
			sqE.printStackTrace();

		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
		}
		return retVal;
	}
}
