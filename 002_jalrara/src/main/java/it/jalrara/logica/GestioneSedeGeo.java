/*
 * Reads, writes and deletes rows of the geographic-site table through a JDBC connection supplied
 * by the caller, and checks whether a point falls within a site's radius. The usual read path is
 * getElencoIDSedeGeo, which builds a filtered and ordered SELECT of ids, followed by
 * getElencoSediGeoFromListaID, which loads full SedeGeo beans for those ids in the same order;
 * getSedeGeoFromId wraps the second call for a single id. Insert and update write the current
 * epoch milliseconds, as text, into the timestamp columns. isInterno and getMetriTraCoordinate use
 * the same flat-earth approximation to turn a degree difference into meters. The class holds no
 * instance state, and every method that prepares a statement closes it in a finally block.
 */
package it.jalrara.logica;

import it.jalrara.bean.SedeGeo;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Stateless, so one instance can serve any number of calls; the caller owns the connection and its
 * transaction.
 */
public class GestioneSedeGeo {

	/**
	 * The only column names accepted in a caller-supplied ORDER BY; isOrderByValido compares
	 * against them case-insensitively.
	 */
	private static final String[] COLONNE_ORDINABILI={"id", "idObjectRif", "nomeObjectRif", "latitudine", "longitudine",
		"indirizzo", "raggio", "timeStampCreazione", "timeStampModifica"};
	
	/**
	 * Each comma-separated part must be "column" or "column asc/desc". For example, "raggio desc,
	 * id" passes, while "raggio desc limit 1" fails on three tokens. Splitting with -1 keeps
	 * trailing empty pieces, so "id," produces an empty part whose single token "" matches no
	 * column and fails.
	 */
	private static boolean isOrderByValido(String orderBy){
		String[] parti=orderBy.split(",", -1);
		for(int i=0;i<parti.length;i++){
			// The trim comes first so that leading spaces do not produce an empty first token
			// before the column name.
			String[] token=parti[i].trim().split("\\s+");
			if(token.length<1 || token.length>2){
				return false;
			}
			boolean colonnaOk=false;
			for(int j=0;j<COLONNE_ORDINABILI.length;j++){
				if(COLONNE_ORDINABILI[j].equalsIgnoreCase(token[0])){
					colonnaOk=true;
					break;
				}
			}
			if(!colonnaOk){
				return false;
			}
			if(token.length==2 && !"asc".equalsIgnoreCase(token[1]) && !"desc".equalsIgnoreCase(token[1])){
				return false;
			}
		}
		return true;
	}//isOrderByValido
	
	/**
	 * Returns Integer ids. The optional filter map carries a SedeGeo prototype under "fOggetto".
	 * Starting the WHERE with the neutral condition 1=1 lets each active filter be appended with a
	 * leading "and".
	 */
	public LinkedList getElencoIDSedeGeo(Connection conn, HashMap mappaFiltri, String orderBy) throws SQLException{
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedList retVal=new LinkedList();
		
		SedeGeo sedeGeoSearch=null;
		String operatore="and";
		
		if(mappaFiltri!=null){
			sedeGeoSearch=(SedeGeo)mappaFiltri.get("fOggetto");
		}//if(mappaFiltri!=null)
		
		try{
			StringBuilder sb=new StringBuilder();
			
			sb.append("SELECT id ");
			sb.append("FROM "+StringUtility.getNomeTable("sediGeo")+" ");
			
			if(sedeGeoSearch!=null){
				if("and".equalsIgnoreCase(operatore)){
					sb.append("WHERE 1=1 ");
				}else{
					sb.append("WHERE 1!=1 ");
				}//if..else
			
				// An idObjectRif of 0 or below means no filter on that column, and a null or empty
				// name likewise adds no condition.
				String filtroIdObjectRif=sedeGeoSearch.getIdObjectRif()>0?Integer.toString(sedeGeoSearch.getIdObjectRif()):"";
				if(!"".equals(filtroIdObjectRif)){
					sb.append(" "+operatore+" ");
					sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false, false));
				}//if(!"".equals(filtroIdObjectRif))
				
				String filtroNomeObjectRif=sedeGeoSearch.getNomeObjectRif()!=null?sedeGeoSearch.getNomeObjectRif():"";
				if(!"".equals(filtroNomeObjectRif)){
					sb.append(" "+operatore+" ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false, false));
				}//if(!"".equals(filtroNomeObjectRif))
				
			}//if(sedeGeoSearch!=null)
			
			//Eventuale ordinamento
			if(orderBy!=null && !"".equals(orderBy) && isOrderByValido(orderBy)){
				// ORDER BY is concatenated into the SQL text rather than bound, so it is appended
				// only after the whitelist check. A null, empty or rejected value falls back to
				// the highest id first.
				sb.append(" order by "+orderBy);
			}else{
				sb.append(" order by id desc ");
			}//if..else
			
			// Any filter values are already part of the SQL text, so no parameters are bound
			// before execution.
			sth=conn.prepareStatement(sb.toString());
			rs=sth.executeQuery();
			
			while(rs.next()){
				retVal.add(new Integer(rs.getInt("id")));
			}//while(rs.next())
			
		}finally{
			// sth is null if prepareStatement threw; the catch absorbs the resulting exception so
			// the finally block cannot mask the original error.
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}
		}//fine blocco try..finally
		
		return retVal;
	}//getElencoIDSedeGeo
	
	/**
	 * Loads full rows for the given ids. The result list follows the order of listaID rather than
	 * table order.
	 */
	public LinkedList getElencoSediGeoFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException{
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedList retVal=new LinkedList();
		
		try{
			StringBuilder sb=new StringBuilder();
			
			sb.append("SELECT id, idObjectRif, nomeObjectRif, latitudine, longitudine, indirizzo, raggio,  ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("sediGeo")+" ");
			sb.append("WHERE "+StringUtility.getSQLString("id", listaID, true, false)+" ");
			// MySQL FIELD returns each id's position in the list, so ids [7,3] yield row 7 and
			// then row 3, preserving the ordering chosen by getElencoIDSedeGeo.
			sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
			
			
			sth=conn.prepareStatement(sb.toString());
			rs=sth.executeQuery();
			
			while(rs.next()){
				SedeGeo sedeGeo=new SedeGeo();
				sedeGeo.setId(rs.getInt("id"));
				
				sedeGeo.setIdObjectRif(rs.getInt("idObjectRif"));
				sedeGeo.setNomeObjectRif(rs.getString("nomeObjectRif"));
				sedeGeo.setLatitudine(rs.getString("latitudine"));
				sedeGeo.setLongitudine(rs.getString("longitudine"));
				sedeGeo.setIndirizzo(rs.getString("indirizzo"));
				// JDBC getDouble returns 0 for SQL NULL, so a missing radius reads as 0 meters.
				sedeGeo.setRaggio(rs.getDouble("raggio"));
				sedeGeo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				sedeGeo.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.add(sedeGeo);
			}//while(rs.next())
			
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}
		}//fine blocco try..finally
		
		return retVal;
	}//getElencoSediGeoFromListaID

	/**
	 * Returns null when no row has that id.
	 */
	public SedeGeo getSedeGeoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		SedeGeo retVal=null;
		
		LinkedList listaIdSedeGeo=new LinkedList();
		listaIdSedeGeo.add(new Integer(id));
		
		LinkedList listaSedeGeo=getElencoSediGeoFromListaID(conn, listaIdSedeGeo, rb);
		
		if(listaSedeGeo!=null && !listaSedeGeo.isEmpty()){
			retVal=(SedeGeo)listaSedeGeo.getFirst();
		}//if(listaSedeGeo!=null && !listaSedeGeo.isEmpty())
		
		return retVal;
	}//getSedeGeoFromId
	
	
	/**
	 * Removes every site attached to the object identified by the (idObjectRif, nomeObjectRif)
	 * pair. A SQLException is caught and printed, so a failure returns false instead of
	 * propagating.
	 */
	public boolean deleteSedeGeoFromObj(Connection conn, int idObjRif, String nomeObjRif) throws SQLException{
		boolean retVal=false;
		PreparedStatement sth=null;
		
		try{
			
			StringBuilder sb=new StringBuilder();
			
			sb.append("DELETE FROM "+StringUtility.getNomeTable("sediGeo")+" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif = ? ");
			
			sth=conn.prepareStatement(sb.toString());
			
			sth.setInt(1, idObjRif);
			sth.setString(2, nomeObjRif);
			
			int rows=sth.executeUpdate();
			
			// Returns false both when nothing matched and when the statement failed.
			if(rows>0){
				retVal=true;
			}//if(rows>0)
			
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}//fine blocco try..finally
		
		return retVal;
	}//deleteSedeGeoFromObj
	
	
	/**
	 * Deletes by primary key and returns true only if a row was removed; SQL errors are caught and
	 * printed here too.
	 */
	public boolean deleteSedeGeoFromId(Connection conn, int id) throws SQLException{
		boolean retVal=false;
		PreparedStatement sth=null;
		
		try{
			
			StringBuilder sb=new StringBuilder();
			
			sb.append("DELETE FROM "+StringUtility.getNomeTable("sediGeo")+" ");
			sb.append("WHERE id = ? ");
			
			sth=conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			int rows=sth.executeUpdate();
			
			if(rows>0){
				retVal=true;
			}//if(rows>0)
			
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}//fine blocco try..finally
		
		return retVal;
	}//deleteSedeGeoFromId
	
	
	/**
	 * Returns a map from field name to a localized message, where an empty map means valid. Only
	 * an exactly empty latitude or longitude is flagged; a null coordinate passes these checks. A
	 * null sedeGeo raises the NullPointerException, which is reported under the key "nullo".
	 */
	public HashMap getElencoInfoSedeGeoNonValidi(SedeGeo sedeGeo, ResourceBundle rb){
		HashMap retVal=new HashMap();
		
		try{
			//================== LATITUDINE ====================//
			if("".equals(sedeGeo.getLatitudine())){
				String msg=StringUtility.getStrLocale(rb, "gestSedeGeo.inserireLatitudine", "");
				
				retVal.put("latitudine", msg);
			}//if("".equals(sedeGeo.getLatitudine()))
			
			//================== LONGITUDINE ====================//
			if("".equals(sedeGeo.getLongitudine())){
				String msg=StringUtility.getStrLocale(rb, "gestSedeGeo.inserireLongitudine", "");
				
				retVal.put("longitudine", msg);
			}//if("".equals(sedeGeo.getLongitudine()))
		}catch(NullPointerException npE){
			npE.printStackTrace();
			
			String msg=StringUtility.getStrLocale(rb, "gestSedeGeo.nullo", "");
			
			
			retVal.put("nullo", msg);
		}//fine blocco try..catch
		
		return retVal;
	}//getElencoInfoSedeGeoNonValidi
	
	/**
	 * Builds string values for pre-filling a form. A null bean yields an empty map, not null.
	 */
	public HashMap getMappaDatiSedeGeoPerForm(SedeGeo sedeGeo) throws SQLException{
		HashMap retVal=new HashMap();
		
		if(sedeGeo!=null){
			retVal.put("id", Integer.toString(sedeGeo.getId()));
			retVal.put("idObjRif", Integer.toString(sedeGeo.getIdObjectRif()));
			retVal.put("nomeObjRif", sedeGeo.getNomeObjectRif());
			retVal.put("latitudine", sedeGeo.getLatitudine());
			retVal.put("longitudine", sedeGeo.getLongitudine());
			retVal.put("indirizzo", sedeGeo.getIndirizzo());
			// A negative radius is shown as "0".
			retVal.put("raggio", sedeGeo.getRaggio()<0?"0":StringUtility.getStrFromDouble(sedeGeo.getRaggio(), 0));
			retVal.put("timeStampCreazione", sedeGeo.getTimeStampCreazione());
			retVal.put("timeStampModifica", sedeGeo.getTimeStampModifica());
		}//if(sedeGeo!=null)
		
		return retVal;
	}//getMappaDatiSedeGeoPerForm
	
	
	/**
	 * Returns the generated key, or -1 when no row was inserted.
	 */
	public int insertSedeGeoReturnID(Connection conn, SedeGeo sedeGeo) throws SQLException{
		PreparedStatement sthInsert=null;
		
		int retVal=-1;
		
		try{
			StringBuilder sb=new StringBuilder();
			
			sb.append("INSERT INTO "+StringUtility.getNomeTable("sediGeo")+" ");
			sb.append("(idObjectRif, nomeObjectRif, latitudine, longitudine, indirizzo, raggio, ");
			sb.append("timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert=conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setInt(1, sedeGeo.getIdObjectRif());
			sthInsert.setString(2, sedeGeo.getNomeObjectRif());
			sthInsert.setString(3, sedeGeo.getLatitudine());
			sthInsert.setString(4, sedeGeo.getLongitudine());
			sthInsert.setString(5, sedeGeo.getIndirizzo());
			sthInsert.setDouble(6, sedeGeo.getRaggio());
			
			// The two timestamps come from separate clock reads, so creation and modification may
			// differ by a millisecond.
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert=sthInsert.executeUpdate();
			
			if(rowsInsert>0){
				//Ho inserito correttamente
				//Recupero l'id dell'elemento inserito
				ResultSet rs=sthInsert.getGeneratedKeys();
				
				// A single-row insert yields one generated key; the loop keeps the last one read.
				while(rs.next()){
					retVal=rs.getInt(1);
				}//while(rs.next())
			}//if(rowsInsert>0)
		
		}finally{
			try{sthInsert.close();sthInsert=null;}catch(Exception ex){sthInsert=null;}
		}//fine blocco try..finally		
		
		return retVal;
	}//insertSedeGeoReturnID
	
	/**
	 * timeStampCreazione is not touched, so the creation time survives updates. Returns true when
	 * at least one row with the bean's id changed.
	 */
	public boolean updateSedeGeo(Connection conn, SedeGeo sedeGeo) throws SQLException{
		PreparedStatement sth=null;
		boolean retVal=false;
		
		try{
			
			StringBuilder sb=new StringBuilder();
			
			sb.append("UPDATE "+StringUtility.getNomeTable("sediGeo")+" set ");
			sb.append("idObjectRif=?, nomeObjectRif=?, latitudine=?, longitudine=?, indirizzo=?, raggio=?, ");
			sb.append("timeStampModifica=? ");
			sb.append("WHERE id = ? ");
			sth=conn.prepareStatement(sb.toString());
			
			sth.setInt(1, sedeGeo.getIdObjectRif());
			sth.setString(2, sedeGeo.getNomeObjectRif());
			sth.setString(3, sedeGeo.getLatitudine());
			sth.setString(4, sedeGeo.getLongitudine());
			sth.setString(5, sedeGeo.getIndirizzo());
			sth.setDouble(6, sedeGeo.getRaggio());
			sth.setString(7, Long.toString(System.currentTimeMillis()));
			
			sth.setInt(8, sedeGeo.getId());
			
			
			int rowsUpdate=sth.executeUpdate();
			
			if(rowsUpdate!=0){
				//Ho aggiornato almeno un elemento
				retVal=true;
			}//if
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}//fine blocco try..finally		
		
		return retVal;
	}//updateSedeGeo
	
	/**
	 * Metodo per calcolare se un punto e' o meno all'interno di una sede geo
	 * @param listaSedi, lista contente gli oggetti che rappresentano un oggeto SedeGeo
	 * @param latitudine, latitudine del punto di cui vogliamo sapere se si trova oppure no all'interno di una SEDE
	 * @param longitudine, longitudine del punto di cui vogliamo sapere se si trova oppure no all'interno di una SEDE
	 * @return 'true' se il punto si trova all'interno di una sede, 'false' altrimenti
	 */
	public boolean isInterno(LinkedList listaSedi, double latitudine, double longitudine){
		boolean retVal=false;
		
		
		if(listaSedi!=null){
			Iterator iter=listaSedi.iterator();
		
			while(iter.hasNext()){
				SedeGeo sedeGeo=(SedeGeo)iter.next();
				
				// Coordinates are stored as text and parsed on each call; a non-numeric value
				// throws NumberFormatException and aborts the whole scan.
				double xA=Double.parseDouble(sedeGeo.getLatitudine());
				double yA=Double.parseDouble(sedeGeo.getLongitudine());
				
				double xB=latitudine;
				double yB=longitudine;
				
				//Il raggio e' in metri
				double raggio=sedeGeo.getRaggio();
				
				// Equirectangular approximation in degrees, with the longitude difference scaled
				// by the cosine of the mean latitude. The next line's dist/(1/100000.0)*1.11319
				// equals dist*111319 meters per degree, so 0.001 degrees of latitude gives about
				// 111.3 m.
				double dist=Math.sqrt(Math.pow((xB-xA), 2)+Math.pow((yB-yA)*Math.cos(Math.toRadians((xA+xB)/2.0)), 2));
				
				//Ricavo la distanza in metri
				double metri = ((dist/(1/100000.0))*1.11319);
				
				// The boundary is inclusive, and the first site containing the point ends the
				// scan; a null or empty list gives false.
				if(metri<=raggio){
					retVal=true;
					break;
				}//if(metri<=raggio)
			}//while(iter.hasNext())
		}//if(listaSedi!=null)
		
		return retVal;
	}//isInterno
	
	
	/**
	 * Metodo per ottenere la distanza in metri tra due punti di cui conosco la latitudine e longitudine
	 * @param latitudeA la latitduine del punto A (in uno spazio cartesiano)
	 * @param longitudeA la longitudine del punto A (in uno spazio cartesiano)
	 * @param latitudeB la latitduine del punto B (in uno spazio cartesiano)
	 * @param longitudeB la longitudine del punto B (in uno spazio cartesiano)
	 * @return la distanza in metri
	 */
	public double getMetriTraCoordinate(String latitudeA, String longitudeA, String latitudeB, String longitudeB) throws SQLException{
		double retVal=0.0;
		// Double.parseDouble throws NullPointerException on a null string and
		// NumberFormatException on text that is not a number.
		double xA=Double.parseDouble(latitudeA);
		double yA=Double.parseDouble(longitudeA);
		
		double xB=Double.parseDouble(latitudeB);
		double yB=Double.parseDouble(longitudeB);
		
		// Same formula as isInterno. For A(45, 9) and B(45, 9.01), the latitude difference is 0
		// and the longitude difference is 0.01×cos45°≈0.007071 degrees; times 111319 this gives
		// about 787 meters.
		double dist=Math.sqrt(Math.pow((xB-xA), 2)+Math.pow((yB-yA)*Math.cos(Math.toRadians((xA+xB)/2.0)), 2));
		
		//Ricavo la distanza in metri
		retVal = ((dist/(1/100000.0))*1.11319);
		
		return retVal;
	}//getMetriTraCoordinate
	
	
	
	
}//GestioneSedeGeo
