/*
 * Stores, looks up and deletes rows of the "archivioFile" table, where each row holds a file's
 * bytes as a blob together with the object it belongs to (idObjectRif plus nomeObjectRif), a
 * resolution, a state and owner data. Every database method takes a Connection from the caller,
 * runs one prepared statement on it and closes only that statement and its result set, so commits
 * and the connection itself stay with the caller. Higher-level helpers chain the lookups: a search
 * returns ids newest first, an id is loaded into a FileDB, and its bytes are returned as text,
 * copied to new rows, or written to disk. The class has no fields, so one instance can serve many
 * callers. It also maps file extensions to MIME types and renders EAN-13 barcodes as PNG files.
 */
package it.jalrara.logica;

import com.lowagie.text.Element;
import com.lowagie.text.pdf.BarcodeEAN;
import com.lowagie.text.pdf.BaseFont;

import it.jalrara.bean.FileDB;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

public class GestioneFileDB {
	
	public GestioneFileDB(){};
	
	/**
	 * Inserts one row from the FileDB and returns the key the driver generated, or -1 when nothing
	 * was inserted or no key came back. getData() must not be null, because the bytes are wrapped
	 * in a ByteArrayInputStream before binding.
	 */
	public int insertFileDBReturnID(Connection conn, FileDB fileDB) throws SQLException{
		
		PreparedStatement sthInsert = null;
		int retVal = -1;

		try{
			StringBuilder sb=new StringBuilder();
			// The table name is resolved through StringUtility, and every method in this class
			// builds its SQL on that same name.
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("archivioFile"))
			.append(" ");
			sb.append("(nomeFileOriginale, nomeFileUpload, idObjectRif, nomeObjectRif, contentType, ");
			sb.append("idStato, risoluzione, data, size, owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert= conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);

			sthInsert.setString(1, fileDB.getNomeFileOriginale());
			sthInsert.setString(2, fileDB.getNomeFileUpload());
			sthInsert.setInt(3, fileDB.getIdObjectRif());
			sthInsert.setString(4, fileDB.getNomeObjectRif());
			sthInsert.setString(5, fileDB.getContentType());
	    	// With no Stato the row is stored with idStato -1, and getStatoFileDBFromId turns that
	    	// back into a null Stato.
	    	sthInsert.setInt(6, fileDB.getStato()==null ? -1 : fileDB.getStato().getId());
			sthInsert.setString(7, fileDB.getRisoluzione());
		    InputStream fin = new ByteArrayInputStream(fileDB.getData());
		    sthInsert.setBinaryStream(8, fin, -1);
			sthInsert.setLong(9, fileDB.getSize());
			sthInsert.setString(10, fileDB.getOwner());
			sthInsert.setString(11, fileDB.getOwnerModifica());
			// Creation and modification times are stored as strings of epoch milliseconds. Each
			// comes from its own clock call, so the two values can differ by a millisecond.
			sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(13, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0){
				ResultSet rs = sthInsert.getGeneratedKeys();
	 			// If the driver returns several key rows, the last one read is the one returned.
	 			while(rs.next())
	 				retVal = rs.getInt(1);
			}
			
		}catch(SQLException sqE){
			// SQL errors reach the caller unchanged, and the finally block still closes the
			// statement.
			throw sqE;
		}finally{
	        // close() sits in its own try because sthInsert is still null when prepareStatement
	        // fails. Catching that NullPointerException here keeps it from replacing the
	        // SQLException already on its way out. Every method below uses the same pattern.
	        try {
	        	sthInsert.close();
	        	sthInsert = null;
			} catch (Exception e) {
				sthInsert = null;
			}
		}
		return retVal;
	}
		
	/**
	 * Points one existing row at an object by setting its idObjectRif. Returns true when at least
	 * one row matched the id, and false for an id that does not exist.
	 */
	public boolean updateIdObjectRifFileDB(Connection conn
										, int idFileDB
										, int idObjectRif) throws SQLException {
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			
			StringBuilder sb=new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("archivioFile"))
			.append(" set ");
			sb.append("idObjectRif=? ");
			sb.append("WHERE id = ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, idObjectRif);
			sth.setInt(2, idFileDB);
			
			int rowsUpdate = sth.executeUpdate();
			
			if(rowsUpdate!=0)
				retVal = true;
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		return retVal;
	}


	/**
	 * Deletes the row with the given id. SQL errors are printed and reported as false instead of
	 * being thrown, so the caller cannot tell a failure from an id that was not there.
	 */
	public boolean deleteArchivioFileFromId(Connection conn, int id) {
		
		boolean retVal = false;
		PreparedStatement sth = null;
	
		try {
			String sql = "delete from "+StringUtility.getNomeTable("archivioFile")+" where id=? ";
			
			sth = conn.prepareStatement(sql);
			
			sth.setInt(1, id);
			
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				retVal = true;
			}
	
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Deletes every row whose nomeFileUpload matches, so all resolutions stored under one upload
	 * name go together. Errors are printed and come back as false.
	 */
	public boolean deleteArchivioFileFromNomeUpload(Connection conn, String nomeFileUpload) {
		
		boolean retVal = false;
		PreparedStatement sth = null;
	
		try {
			String sql = "delete from "+StringUtility.getNomeTable("archivioFile")+" where nomeFileUpload=? ";
			
			sth = conn.prepareStatement(sql);
			
			sth.setString(1, nomeFileUpload);
			
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				retVal = true;
			}
	
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Deletes all files attached to one object, matched on both idObjectRif and nomeObjectRif.
	 * idObjectRif is bound as a string and left for the database to compare with the column.
	 */
	public boolean deleteArchivioFile(Connection conn, String idObjectRif, String nomeObjectRif) {
		
		boolean retVal = false;
		PreparedStatement sth = null;
	
		try {
			
			StringBuilder sb=new StringBuilder();
			sb.append("delete from ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, idObjectRif);
			sth.setString(2, nomeObjectRif);
			
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				retVal = true;
			}
	
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		
		return retVal;
	}
	
	/**
	 * Deletes rows that still have idObjectRif -1, contain the user id framed by underscores in
	 * nomeFileUpload, and have a nomeObjectRif covered by the given list. Returns true only if at
	 * least one row went.
	 */
	public boolean deleteArchivioFileTemporanei(Connection conn,String idUser, LinkedList listaNomeObjectRif) {
		
		boolean retVal = false;
		PreparedStatement sth = null;
	
		try {
			
			StringBuilder sb=new StringBuilder();
			sb.append("delete from ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE idObjectRif = ? ");
			// "!" is the LIKE escape character, so the pattern built below can match literal
			// underscores and percent signs.
			sb.append("and nomeFileUpload like ? escape '!' ");
			sb.append("and ").append(StringUtility.getSQLString("nomeObjectRif",listaNomeObjectRif,false,true));
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, -1);
			// "!" is escaped first; if it came later, the "!" added by the other two replacements
			// would be doubled. For example, idUser "a_b" gives "%!_a!_b!_%", which matches
			// "x_a_b_y" but not "xa1b_y". A null idUser becomes the text "null" through
			// String.valueOf.
			sth.setString(2, "%!_" + String.valueOf(idUser).replace("!", "!!").replace("%", "!%").replace("_", "!_") + "!_%");
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				retVal = true;
			}
	
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		
		return retVal;
	}
		
	/**
	 * Maps each nomeFileUpload to the list of row ids stored under it, for example {"f1.jpg" ->
	 * [12, 13]} when two resolutions share one upload name. The filter on nomeObjectRif always
	 * applies. The second filter depends on listaRangeID.
	 */
	public HashMap getMappaNomeFileUploadFileDB(Connection conn
												, int idObjectRif
												, String nomeObjectRif
												, LinkedList listaRangeID												
												, ResourceBundle rb) throws SQLException {
				
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try{
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, nomeFileUpload ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE nomeObjectRif=? ");
			// rangeImpostato records whether a second placeholder exists, because only the
			// idObjectRif branch adds one "?" that must later be bound.
			boolean rangeImpostato = true;
			if(listaRangeID!=null){
				if(listaRangeID.size()>0){
					// A non-empty list is written into the SQL as literal numbers, for example [4,
					// 9] gives "and id in ( 4,9) ". In this branch idObjectRif is not used at all.
					sb.append("and id in ( ");
					String strID = "";
					Iterator i = listaRangeID.iterator();
					while(i.hasNext()){
						Integer idRange = (Integer) i.next();
						strID = strID + ("".equals(strID) ? idRange.toString() : ","+idRange.toString());
					}
					if("".equals(strID))
						strID = "''";
					sb.append(strID);
					sb.append(") ");
				}else{
					// An empty list puts a comparison of id with an empty string in place of a
					// range, and idObjectRif is again ignored.
					sb.append("and id = '' ");
				}
			}else{
				// Only a null list filters by idObjectRif, and that is the mode duplicaFileDB
				// uses.
				sb.append(" and idObjectRif=? ");
				rangeImpostato = false;
			}
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, nomeObjectRif);
			if(!rangeImpostato)
				sth.setInt(2,idObjectRif);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				String nomeFileUpload = rs.getString("nomeFileUpload");
				int id = rs.getInt("id");
				// Rows are grouped by upload name: the list for a name is created on first sight,
				// and each later id with the same name is appended to it.
				LinkedList listaId = (LinkedList)retVal.get(nomeFileUpload);
				if(listaId==null)
					listaId = new LinkedList();
				listaId.add(id);
				retVal.put(nomeFileUpload, listaId);				
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Loads the row for the default image (nomeObjectRif "Image.default") at the given resolution.
	 * Returns null when none is stored; if several match, the last row read wins.
	 */
	public FileDB getFileDBNoFoto(Connection conn, String risoluzione, boolean scaricaByte, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		FileDB retVal = null;
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, nomeFileOriginale, nomeFileUpload, idObjectRif, nomeObjectRif, contentType, ");
			sb.append("idStato, risoluzione, data, size, owner, ownerModifica, timeStampCreazione, timeStampModifica  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE nomeObjectRif=? and risoluzione=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, "Image.default");
			sth.setString(2, risoluzione);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = new FileDB();
				
				retVal.setId(rs.getInt("id"));
				retVal.setNomeFileOriginale(rs.getString("nomeFileOriginale"));
				// The upload name is filled from the nomeFileOriginale column here, unlike the
				// other loaders, which read nomeFileUpload.
				retVal.setNomeFileUpload(rs.getString("nomeFileOriginale"));
				retVal.setIdObjectRif(rs.getInt("idObjectRif"));
				retVal.setNomeObjectRif(rs.getString("nomeObjectRif"));
				retVal.setContentType(rs.getString("contentType"));
				
				// States outside 0 to 2, such as the -1 written for a missing Stato, come back as
				// a null Stato.
				retVal.setStato(getStatoFileDBFromId(rs.getInt("idStato"), rb));
				retVal.setRisoluzione(rs.getString("risoluzione"));
				// The blob is read only on request, so callers that need just the metadata leave
				// the data of the FileDB unset. Blob positions start at 1, and the length is cast
				// to int.
				if(scaricaByte){
					Blob blob = rs.getBlob("data");
					retVal.setData(blob.getBytes(1l, (int)blob.length()));
				}
				retVal.setSize(rs.getLong("size"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
								
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Loads a full FileDB by primary key, with the bytes only when scaricaByte is true. Returns
	 * null when no row has that id.
	 */
	public FileDB getFileDBFromId(Connection conn, int id, boolean scaricaByte, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		FileDB retVal = null;
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, nomeFileOriginale, nomeFileUpload, idObjectRif, nomeObjectRif, contentType, ");
			sb.append("idStato, risoluzione, data, size, owner, ownerModifica, timeStampCreazione, timeStampModifica  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = new FileDB();
				
				retVal.setId(rs.getInt("id"));
				retVal.setNomeFileOriginale(rs.getString("nomeFileOriginale"));
				retVal.setNomeFileUpload(rs.getString("nomeFileUpload"));
				retVal.setIdObjectRif(rs.getInt("idObjectRif"));
				retVal.setNomeObjectRif(rs.getString("nomeObjectRif"));
				retVal.setContentType(rs.getString("contentType"));
				
				retVal.setStato(getStatoFileDBFromId(rs.getInt("idStato"), rb));
				retVal.setRisoluzione(rs.getString("risoluzione"));
				if(scaricaByte){
					Blob blob = rs.getBlob("data");
					retVal.setData(blob.getBytes(1l, (int)blob.length()));
				}
				retVal.setSize(rs.getLong("size"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
								
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the idObjectRif column as a string for the given row id, or "" when no row has that
	 * id.
	 */
	public String getIdObjectRifFromId(Connection conn, int id) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = "";
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT idObjectRif ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = rs.getString("idObjectRif");
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the owning object's nomeObjectRif for a row id, or "" when the id is unknown.
	 */
	public String getNomeObjectRifFromId(Connection conn, int id) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = "";
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT nomeObjectRif ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = rs.getString("nomeObjectRif");
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the original file name for a row id, or "" when the id is unknown.
	 * caricaFileImgArtCatFromFileDB uses it to check for a file on disk without loading the blob.
	 */
	public String getNomeFileOriginaleFromId(Connection conn, int id) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = "";
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT nomeFileOriginale ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = rs.getString("nomeFileOriginale");
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Maps each idObjectRif in the list to the original names of its files for one nomeObjectRif,
	 * for example {7 -> ["a.pdf", "b.pdf"]}. Ids with no files get no key.
	 */
	public HashMap<Integer,LinkedList<String>> getMappaNomeFileOriginaleFromListaIdObjectRif(Connection conn, LinkedList listaIdObjectRif, String nomeObjectRif) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap<Integer,LinkedList<String>> retVal = new HashMap<Integer,LinkedList<String>>();
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT idObjectRif, nomeFileOriginale ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idObjectRif",listaIdObjectRif,true,false)).append(" ");
			sb.append("and nomeObjectRif=? ");
			// MySQL's FIELD orders rows by each idObjectRif's position in the given list, so the
			// names for each object are added in that order. The result is a HashMap, though, so
			// iterating over its keys does not keep that order.
			sb.append("ORDER BY FIELD(idObjectRif,").append(StringUtility.getStringaFromLista(listaIdObjectRif, ",","'")).append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, nomeObjectRif);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				Integer idObj = rs.getInt("idObjectRif");
				LinkedList<String> listaNomeAllegati = retVal.get(idObj);
				if(listaNomeAllegati==null)
					listaNomeAllegati = new LinkedList<String>();
				listaNomeAllegati.add(rs.getString("nomeFileOriginale"));
				retVal.put(idObj, listaNomeAllegati);
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Loads the FileDB stored under one upload name at one resolution, or null when there is none.
	 * If several match, the last row read wins.
	 */
	public FileDB getFileDBFromNomeUpload(Connection conn, String nomeFileUpload, String risoluzione, boolean scaricaByte, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		FileDB retVal = null;
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, nomeFileOriginale, nomeFileUpload, idObjectRif, nomeObjectRif, contentType, ");
			sb.append("idStato, risoluzione, data, size, owner, ownerModifica, timeStampCreazione, timeStampModifica  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE nomeFileUpload=? and risoluzione=? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, nomeFileUpload);
			sth.setString(2,risoluzione);
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal = new FileDB();
				
				retVal.setId(rs.getInt("id"));
				retVal.setNomeFileOriginale(rs.getString("nomeFileOriginale"));
				retVal.setNomeFileUpload(rs.getString("nomeFileUpload"));
				retVal.setIdObjectRif(rs.getInt("idObjectRif"));
				retVal.setNomeObjectRif(rs.getString("nomeObjectRif"));
				retVal.setContentType(rs.getString("contentType"));
				
				retVal.setStato(getStatoFileDBFromId(rs.getInt("idStato"), rb));
				retVal.setRisoluzione(rs.getString("risoluzione"));
				if(scaricaByte){
					Blob blob = rs.getBlob("data");
					retVal.setData(blob.getBytes(1l, (int)blob.length()));
				}
				retVal.setSize(rs.getLong("size"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
								
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the ids of rows matching every non-empty field of the search FileDB, newest id
	 * first. A null search object applies no filter and returns all ids.
	 */
	public LinkedList getElencoIDFileDB(Connection conn, FileDB fileDBSearch) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			
			// "WHERE 1=1" lets each filter below be added as " and ..." without tracking whether
			// it is the first one.
			if(fileDBSearch!=null){
				sb.append("WHERE 1=1 ");
				// A numeric field of 0 means "no filter", so id 0 and idObjectRif 0 can never be
				// searched for.
				if(fileDBSearch.getId()!=0){
					sb.append(" and id ");
					sb.append(StringUtility.getSQLString(Integer.toString(fileDBSearch.getId())));
				}
				String filtroNomeFileOriginale = fileDBSearch.getNomeFileOriginale()!=null ? fileDBSearch.getNomeFileOriginale() : "" ;
				if(!"".equals(filtroNomeFileOriginale)){
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("nomeFileOriginale", filtroNomeFileOriginale, true, false));
				}
				String filtroNomeFileUpload = fileDBSearch.getNomeFileUpload()!=null ? fileDBSearch.getNomeFileUpload() : "" ;
				if(!"".equals(filtroNomeFileUpload)){
					sb.append(" and ");
					// The upload name is wrapped in "%" for a substring match, so "abc" also finds
					// "x_abc_1.jpg". The owner filter below is wrapped the same way.
					sb.append(StringUtility.getSQLString("nomeFileUpload", "%"+filtroNomeFileUpload+"%", true, false));
				}
				if(fileDBSearch.getIdObjectRif()!=0){
					sb.append(" and idObjectRif ");
					sb.append(StringUtility.getSQLString(Integer.toString(fileDBSearch.getIdObjectRif())));
				}
				String filtroNomeObjectRif =fileDBSearch.getNomeObjectRif()!=null ? fileDBSearch.getNomeObjectRif() : "" ;
				if(!"".equals(filtroNomeObjectRif)){
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, true, false));
				}
				String filtroContentType =fileDBSearch.getContentType()!=null ? fileDBSearch.getContentType() : "" ;
				if(!"".equals(filtroContentType)){
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("contentType", filtroContentType, false, false));
				}
				String filtroRisoluzione = fileDBSearch.getRisoluzione()!=null ? fileDBSearch.getRisoluzione() : "" ;
				if(!"".equals(filtroRisoluzione)){
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("risoluzione", filtroRisoluzione, false, false));
				}
				// With a Stato set, even state 0 becomes "0", which is not empty, so the state
				// filter is applied.
				String filtroStato = fileDBSearch.getStato()!=null ? Integer.toString(fileDBSearch.getStato().getId()) : "";
				if(!"".equals(filtroStato)){
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("idStato", filtroStato, false, false));
				}
				String filtroOwner = fileDBSearch.getOwner()!=null ? fileDBSearch.getOwner() : "" ;
				if(!"".equals(filtroOwner)){
					sb.append(" and ");
					sb.append(StringUtility.getSQLString("owner", "%"+filtroOwner+"%", false, false));
				}
			}
			
			// Descending order makes the first element the most recent row. getStringFromFileDB
			// relies on this when it takes getFirst().
			sb.append(" ORDER BY id DESC ");
			sth = conn.prepareStatement(sb.toString());
			
			rs = sth.executeQuery();
			
			while(rs.next()){
				retVal.add(rs.getInt("id"));
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Fills in the caller's map: its keys are nomeObjectRif values, and each key with at least one
	 * stored row is set to true. Keys with no row keep whatever value the caller put there. The
	 * map must not be null.
	 */
	public void caricaCheckTemplate(Connection conn, HashMap existTemplate) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{

			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, nomeObjectRif ");
			sb.append("FROM ").append(StringUtility.getNomeTable("archivioFile")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("nomeObjectRif", new LinkedList(existTemplate.keySet()),false,false)).append(" ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next()){
				existTemplate.put(rs.getString("nomeObjectRif"), true);
			}
			
		}catch(SQLException sqE){
			throw sqE;
		}finally{
	        try {
	        	sth.close();
	        	sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
	}
	
	/**
	 * Builds a Stato from a numeric id with localized texts read from the bundle: 0 is "search
	 * all", 1 enabled and 2 disabled. Every other id returns null, not an empty Stato.
	 */
	public Stato getStatoFileDBFromId(int id, ResourceBundle rb){

		Stato retVal = new Stato();
		switch (id) {
		case 0: retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
			break;
		case 1: retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
			break;
		case 2: retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
			break;
		default: 
			retVal=null;
		}
		
		return retVal;
	}
	
	/**
	 * Finds a MIME type from the text after the last dot, ignoring case. For example, "Foto.JPG"
	 * gives "jpg" and then "image/jpg". A null name returns null through the catch. A name with no
	 * dot is compared as a whole, so "README" becomes "readme" and also gets null. Any unmapped
	 * extension returns null.
	 */
	public String getMimeType(String nomeFile) 
	{
		String format="";
		try
		{
			format = nomeFile.substring(nomeFile.lastIndexOf(".")+1,nomeFile.length());
			format = format.toLowerCase();
		}
		catch(Exception e)
		{
			return null;
		}
		
		if(format.equals("unknown")) 		return "application/unknown";
		else if(format.equals("ucc")) 		return "text/ucc";
		else if(format.equals("exe")) 		return "application/octet-stream";
		else if(format.equals("xls")) 		return "application/vnd.ms-excel";	
		else if(format.equals("ppt")) 		return "application/x-msdownload";
		else if(format.equals("doc")) 		return "application/msword";
		else if(format.equals("rtf")) 		return "application/rtf";
		else if(format.equals("txt")) 		return "text/ascii";
		else if(format.equals("pdf")) 		return "application/pdf";
		else if(format.equals("basic")) 	return "audio/basic";
		else if(format.equals("wav")) 		return "audio/wav";
		else if(format.equals("gif")) 		return "image/gif";
		else if(format.equals("jpeg")) 		return "image/jpeg";
		else if(format.equals("jpg")) 		return "image/jpg";
		else if(format.equals("bmp")) 		return "image/bmp";
		else if(format.equals("png")) 		return "image/x-png";
		else if(format.equals("msdownload")) 		return "application/x-msdownload";
		else if(format.equals("avi")) 		return "video/avi";	
		else if(format.equals("mpeg")) 		return "video/mpeg";	
		else if(format.equals("html")) 		return "text/html";	
		else if(format.equals("xml")) 		return "text/xml";
		else if(format.equals("xhtml")) 	return "application/xhtml+xml";
		else if(format.equals("ttf")) 		return "application/octet-stream";
		else 								return null;
	}
	
	/**
	 * Copies every file of an object, bytes included, into new rows with idObjectRif -1 and the
	 * given user as owner. Returns the new ids in the order they were inserted. Each original
	 * upload name gets one fresh name shared by all of its ids, so a file stored at several
	 * resolutions stays grouped under a single new name.
	 */
	public LinkedList duplicaFileDB(Connection conn, int idObjectRif, String nomeObjectRif, Utente utente, ResourceBundle rb) throws SQLException{
		LinkedList retVal = new LinkedList();
		HashMap mappaFile = getMappaNomeFileUploadFileDB(conn, idObjectRif, nomeObjectRif, null, rb);
		Iterator iterNomeImg = mappaFile.keySet().iterator();
		while(iterNomeImg.hasNext()){
			String nomeFile = (String)iterNomeImg.next();
			LinkedList listaId = (LinkedList)mappaFile.get(nomeFile);
			String newNomeFileUpload = "";
			Iterator iterId = listaId.iterator();
			while(iterId.hasNext()){
				Integer idFileDB = (Integer)iterId.next();
				FileDB fileRead = getFileDBFromId(conn, idFileDB, true, rb);
				// The copies stay detached at -1 until updateIdObjectRifFileDB assigns an object.
				// Until then deleteArchivioFileTemporanei can match them.
				fileRead.setIdObjectRif(-1);
				fileRead.setOwner(utente.getIdUser());
				// The new name is made once per group, built from the content type and the user
				// id, and reused for the other resolutions in that group.
				if("".equals(newNomeFileUpload))
					newNomeFileUpload = StringUtility.getNomeFileUpload(fileRead.getContentType(), utente.getIdUser());
				fileRead.setNomeFileUpload(newNomeFileUpload);
				int idInserito = insertFileDBReturnID(conn, fileRead);
				retVal.add(idInserito);
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the bytes of the newest file for a nomeObjectRif as a String, decoded with the
	 * platform default charset. Returns "" when nothing matches or a SQL error occurs, because the
	 * exception is swallowed.
	 */
	public String getStringFromFileDB(Connection conn, String nomeObjectRif, ResourceBundle rb){
		String retVal = "";
		try{
			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif(nomeObjectRif);
			LinkedList listaSearch = getElencoIDFileDB(conn, fileDBSearch);
			// getElencoIDFileDB returns ids newest first, so getFirst() picks the most recent row.
			// Only that row's blob is loaded.
			FileDB fileDB = (FileDB)(listaSearch.isEmpty() ? null : getFileDBFromId(conn, (Integer)listaSearch.getFirst(), true, rb));
			retVal = fileDB!=null ? new String(fileDB.getData()) : "";
		}catch(SQLException sqlE){}
		return retVal;
	}
	
	/**
	 * Same as the version above, but the search is also limited to one idObjectRif. An idObjectRif
	 * of 0 adds no filter.
	 */
	public String getStringFromFileDB(Connection conn, int idObjectRif, String nomeObjectRif, ResourceBundle rb){
		String retVal = "";
		try{
			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setIdObjectRif(idObjectRif);
			fileDBSearch.setNomeObjectRif(nomeObjectRif);
			LinkedList listaSearch = getElencoIDFileDB(conn, fileDBSearch);
			FileDB fileDB = (FileDB)(listaSearch.isEmpty() ? null : getFileDBFromId(conn, (Integer)listaSearch.getFirst(), true, rb));
			retVal = fileDB!=null ? new String(fileDB.getData()) : "";
		}catch(SQLException sqlE){}
		return retVal;
	}
	
	/**
	 * Loads one row by id and returns its bytes as a String in the default charset. Returns "" for
	 * an unknown id or any SQL error.
	 */
	public String getStringFromFileDB(Connection conn, int idFile, ResourceBundle rb){
		String retVal = "";
		try{
			FileDB fileDB = getFileDBFromId(conn, idFile, true, rb);
			retVal = fileDB!=null ? new String(fileDB.getData()) : "";
		}catch(SQLException sqlE){}
		return retVal;
	}
	
	/**
	 * Copies the large-resolution catalogue images of one article into the template folder, named
	 * by their original file names. pathFileTemplate is joined to the name without a separator, so
	 * it must end with one.
	 */
	public void caricaFileImgArtCatFromFileDB(Connection conn, String pathFileTemplate, int idArticolo, ResourceBundle rb) {
		FileDB fileDB = null;
		try{
			FileDB fileDBSearch = new FileDB();
			fileDBSearch.setNomeObjectRif("Articolo.catalogo");
			fileDBSearch.setIdObjectRif(idArticolo);
			fileDBSearch.setRisoluzione("large");
			LinkedList listaSearch = getElencoIDFileDB(conn, fileDBSearch);
			if(!listaSearch.isEmpty()){
				Iterator iFile = listaSearch.iterator();
				while(iFile.hasNext()){
					Integer idFilDB = (Integer)iFile.next();
					String nomeFile = getNomeFileOriginaleFromId(conn, idFilDB);
					// Files already present on disk are skipped, and the blob is loaded only for
					// missing ones.
					if(!(new File(pathFileTemplate+nomeFile)).exists()){
						fileDB = getFileDBFromId(conn, idFilDB, true, rb);
						OutputStream out = new FileOutputStream(pathFileTemplate+fileDB.getNomeFileOriginale());
						out.write(fileDB.getData());
						out.close();
					}
				}
			}else{
				// With no article image stored, the default large image is written instead. If
				// that is missing too, fileDB is null and the resulting exception is only printed.
				fileDB = getFileDBNoFoto(conn, "large", true, rb);
				OutputStream out = new FileOutputStream(pathFileTemplate+fileDB.getNomeFileOriginale());
				out.write(fileDB.getData());
				out.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
 	/**
 	 * Renders the code as an EAN-13 barcode and writes it as PNG to pathFile + barcode + ".png".
 	 * Any failure, for example a code of the wrong length, is swallowed and leaves no file. The
 	 * Connection is not used.
 	 */
 	public void caricaFileImgBarCode(Connection conn, String pathFile,String barcode) {
 		try{
 			BarcodeEAN  codeEAN = new BarcodeEAN();
 			// The Helvetica base font with Cp1252 is not embedded and is used for the digits
 			// printed under the bars.
 			BaseFont  bf = BaseFont.createFont("Helvetica", "Cp1252", false);
 			codeEAN.setCodeType(BarcodeEAN.EAN13);
 			codeEAN.setCode(barcode);
 			codeEAN.setGuardBars(true);
 			codeEAN.setSize(8.0f);
 			// Setting the baseline equal to the font size puts the digits below the bars.
 			codeEAN.setBaseline(codeEAN.getSize());
 			codeEAN.setTextAlignment(Element.ALIGN_CENTER);
 			codeEAN.setFont(bf);
 			
 			Image img = codeEAN.createAwtImage(Color.BLACK,Color.WHITE);
 			// The AWT Image from BarcodeEAN is copied onto an RGB BufferedImage, because
 			// ImageIO.write needs a RenderedImage to encode PNG.
 			BufferedImage outImage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
 			outImage.getGraphics().drawImage(img, 0, 0, null);
 			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
 			ImageIO.write(outImage, "png", bytesOut);
 			bytesOut.flush();
 			byte[] pngImageData = bytesOut.toByteArray();

 			FileOutputStream fos = new FileOutputStream(pathFile+barcode+".png");
 			fos.write(pngImageData);
 			fos.flush();
 			fos.close();
 	 	}catch(Exception e){}
 	}
	
}
