/*
 * Reads and writes rows of a tree table whose name comes from StringUtility.getNomeTable; each row
 * ties an idObj of a given tipo to a parent row through idPadre, and -1 marks a root. Single-query
 * methods map columns into TreeObjDb, and the other methods build on them: getIdRoot finds the
 * root of an object, getElencoIdFigliFromDB lists direct children by posizione, and recursive
 * methods walk down the tree (flat list or nested TreeObj) or up toward containing objects.
 * Timestamps are stored as text from System.currentTimeMillis, and updateTreeObjDb checks the
 * stored modification stamp before writing. The class keeps no state; the caller supplies and owns
 * the Connection, and several composite methods swallow SQLException and return whatever they
 * gathered.
 */
package it.jalrara.logica;

import it.jalrara.bean.TreeObj;
import it.jalrara.bean.TreeObjDb;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class GestioneTreeObj {
	
	
	/**
	 * Returns null when no row has this id; the loop keeps the last row read, so if several
	 * matched, the last one would win.
	 */
	public TreeObjDb getTreeObjDBFromId(Connection conn,int id) throws SQLException{
		TreeObjDb retVal =null;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT id, idObj, idPadre, tipo, qta, posizione, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE id = ?");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		rs = sth.executeQuery();
    		while(rs.next()){
    			retVal = new TreeObjDb();
    			retVal.setId(rs.getInt("id"));
    			retVal.setIdObj(rs.getString("idObj"));
    			retVal.setIdPadre(rs.getInt("idPadre"));
    			retVal.setTipo(rs.getString("tipo"));
    			retVal.setQta(rs.getDouble("qta"));
    			retVal.setPosizione(rs.getInt("posizione"));
    			retVal.setOwner(rs.getString("owner"));
    			retVal.setOwnerModifica(rs.getString("ownerModifica"));
    			retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
    			retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	/**
	 * One idObj can occur in many rows (as a root and as a child in other trees), so this returns
	 * only the last matching row in the order the database returns them, or null if none match.
	 */
	public TreeObjDb getTreeObjDBFromIdObj(Connection conn,String idObj,String tipo) throws SQLException{
		TreeObjDb retVal =null;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT id, idObj, idPadre, tipo, qta, posizione, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE idObj = ? and tipo = ? ");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setString(1, idObj);
    		sth.setString(2, tipo);
    		rs = sth.executeQuery();
    		while(rs.next()){
    			retVal = new TreeObjDb();
    			retVal.setId(rs.getInt("id"));
    			retVal.setIdObj(rs.getString("idObj"));
    			retVal.setIdPadre(rs.getInt("idPadre"));
    			retVal.setTipo(rs.getString("tipo"));
    			retVal.setQta(rs.getDouble("qta"));
    			retVal.setPosizione(rs.getInt("posizione"));
    			retVal.setOwner(rs.getString("owner"));
    			retVal.setOwnerModifica(rs.getString("ownerModifica"));
    			retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
    			retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	/**
	 * The id column is not in the insert list, so the database generates it and it is read back
	 * from the generated keys; -1 comes back when no row was inserted or no key was returned.
	 */
	public int insertTreeObjDbReturnID(Connection conn, TreeObjDb treeDb) throws SQLException{
		int retVal=-1;
		
		PreparedStatement sthInsert = null;
		
		try{   		 		
    		StringBuilder sb = new StringBuilder();
    		sb.append("INSERT INTO "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("(idObj, idPadre, tipo, qta, posizione, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
    		sb.append("values(?,?,?,?,?,?,?,?,?) ");
    		sthInsert = conn.prepareStatement(sb.toString(), PreparedStatement.RETURN_GENERATED_KEYS);
    		sthInsert.setString(1, treeDb.getIdObj());   			
    		sthInsert.setInt(2, treeDb.getIdPadre());   			
    		sthInsert.setString(3, treeDb.getTipo());   			
    		sthInsert.setDouble(4, treeDb.getQta());
    		sthInsert.setInt(5, treeDb.getPosizione());
    		sthInsert.setString(6, treeDb.getOwner());
    		sthInsert.setString(7, treeDb.getOwnerModifica());
    		// Both stamps come from the clock at insert time, so any creation or modification
    		// stamp already set on treeDb is ignored.
    		sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
    		sthInsert.setString(9, Long.toString(System.currentTimeMillis()));
    		int rowsInsert = sthInsert.executeUpdate();
    		if(rowsInsert > 0){
    			ResultSet rs = sthInsert.getGeneratedKeys();
    			while(rs.next()){
    				retVal = rs.getInt(1);
    			}
			}
    		
    		 		
    		
		}finally{
			//closing resources
			try { sthInsert.close(); sthInsert = null; } catch (Exception e) { sthInsert = null; }
			
			
		}
		
		
		return retVal;
	}
	
	
	/**
	 * Optimistic check: the WHERE clause needs the row's stored timeStampModifica to equal the one
	 * in the bean. Example: the bean was read with stamp "1000", another update has since written
	 * "2000"; no row matches and false is returned. owner and timeStampCreazione are never changed
	 * here.
	 */
	public boolean updateTreeObjDb(Connection conn,TreeObjDb treObjDb) throws SQLException{
		boolean retVal = false;
		
		PreparedStatement sth = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("UPDATE "+StringUtility.getNomeTable("treeobj")+" set ");
    		sb.append("idObj=?, idPadre=?, tipo=?, qta=?, posizione=?, ");
    		sb.append("ownerModifica=?, timeStampModifica=? ");
    		sb.append("WHERE id = ? and timeStampModifica=? ");
    		sth = conn.prepareStatement(sb.toString());
    		sth.setString(1, treObjDb.getIdObj());
    		sth.setInt(2, treObjDb.getIdPadre());
    		sth.setString(3, treObjDb.getTipo());
    		sth.setDouble(4, treObjDb.getQta());
    		sth.setInt(5, treObjDb.getPosizione());
    		sth.setString(6, treObjDb.getOwnerModifica());
    		// The new stamp is written only to the database, not back into treObjDb, so a second
    		// update with the same bean finds no match unless the row is read again.
    		sth.setString(7, Long.toString(System.currentTimeMillis()));
    		sth.setInt(8, treObjDb.getId());
    		sth.setString(9, treObjDb.getTimeStampModifica());
    		int rowsUpdate = sth.executeUpdate();
    		if(rowsUpdate != 0){
    			retVal = true;
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			
		}
		return retVal;
	}
	
	/**
	 * True when any row, of any tipo, names this id as its parent; a count query always yields one
	 * row, so the loop runs once.
	 */
	public boolean isIdTreeObjDbUsato(Connection conn,int id) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT count(id) ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE idPadre = ?");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		rs = sth.executeQuery();
    		while (rs.next()) {
    			int numRec = rs.getInt(1);
    			if(numRec > 0) retVal = true;
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	
	
	
	/**
	 * Removes only the row with this id; rows whose idPadre points to it are left as they are. An
	 * SQLException is printed and the result stays false.
	 */
	public boolean deleteTreeObjDbFromId(Connection conn,int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+ StringUtility.getNomeTable("treeObj")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows > 0) retVal = true;
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; };
		}
		
		return retVal;
	}
	
	/**
	 * A root is the row for this idObj and tipo whose idPadre is -1; -1 is returned when there is
	 * none, and the last one read wins if there are several.
	 */
	public int getIdRoot(Connection conn,String idObj,String tipo) throws SQLException{
		int retVal = -1;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT id ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE idObj = ? and tipo = ? and idPadre = ? ");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setString(1, idObj);
    		sth.setString(2, tipo);
    		sth.setInt(3, -1);
    		rs = sth.executeQuery();
    		while(rs.next()){
    			retVal = rs.getInt("id");
    			
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	/**
	 * Returns full TreeObjDb beans for every root of the given tipo; the list is empty, never
	 * null, when none exist.
	 */
	public LinkedList getElencoTreeObjRoot(Connection conn,String tipo) throws SQLException{
		LinkedList retVal = new LinkedList();
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT id, idObj, idPadre, tipo, qta, posizione, ");
    		sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE tipo = ? and idPadre = ? ");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setString(1, tipo);
    		sth.setInt(2, -1);
    		rs = sth.executeQuery();
    		while(rs.next()){
    			TreeObjDb treeObj = new TreeObjDb();
    			treeObj.setId(rs.getInt("id"));
    			treeObj.setIdObj(rs.getString("idObj"));
    			treeObj.setIdPadre(rs.getInt("idPadre"));
    			treeObj.setTipo(rs.getString("tipo"));
    			treeObj.setQta(rs.getDouble("qta"));
    			treeObj.setPosizione(rs.getInt("posizione"));
    			treeObj.setOwner(rs.getString("owner"));
    			treeObj.setOwnerModifica(rs.getString("ownerModifica"));
    			treeObj.setTimeStampCreazione(rs.getString("timeStampCreazione"));
    			treeObj.setTimeStampModifica(rs.getString("timeStampModifica"));
    			retVal.add(treeObj);
    			
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	/**
	 * Returns Integer ids of the direct children of row id, limited to rows of the given tipo and
	 * sorted by posizione so callers keep display order.
	 */
	public LinkedList getElencoIdFigliFromDB(Connection conn,int id,String tipo) throws SQLException{
		LinkedList retVal = new LinkedList();
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT id ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE idPadre = ? and tipo=? ");
    		sb.append("order by posizione");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setInt(1, id);
    		sth.setString(2, tipo);
    		rs = sth.executeQuery();
    		while(rs.next()){
    			retVal.add(new Integer(rs.getInt("id")));
    			
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	/**
	 * Returns the idObj of each root of tipo that has at least one direct child row; sth and rs
	 * are never assigned in this method.
	 */
	public LinkedList getElencoIdObjConFigli(Connection conn,String tipo) throws SQLException{
		LinkedList retVal = new LinkedList();
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
			LinkedList listaTreeObjRoot = getElencoTreeObjRoot(conn, tipo);
			Iterator iLista = listaTreeObjRoot.iterator();
			while(iLista.hasNext()){
				TreeObjDb treeObj  =(TreeObjDb)iLista.next();
				// The children are always looked up with the fixed tipo "DistintaArticolo",
				// whatever tipo was passed in.
				LinkedList listaFigli = getElencoIdFigliFromDB(conn,treeObj.getId(), "DistintaArticolo");
				if(!listaFigli.isEmpty()){
					retVal.add(treeObj.getIdObj());
					
				}
			}
			
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	
	
	
	/**
	 * Collects the ids of every row holding idObj and tipo, so a caller can find every place an
	 * object appears.
	 */
	public LinkedList getElencoIdWithIdObj(Connection conn,String idObj,String tipo) throws SQLException{
		LinkedList retVal = new LinkedList();
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
    		StringBuilder sb = new StringBuilder();
    		sb.append("SELECT id ");
    		sb.append("FROM "+StringUtility.getNomeTable("treeObj")+" ");
    		sb.append("WHERE idObj = ? and tipo = ? ");
    		sth =conn.prepareStatement(sb.toString());
    		sth.setString(1, idObj);
    		sth.setString(2, tipo);
    		rs = sth.executeQuery();
    		while(rs.next()){
    			retVal.add(new Integer(rs.getInt("id")));
    			
    		}
			
		}finally{
			//closing resources
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
			
		}
		return retVal;
	}
	
	/**
	 * Children of the object's root row; an empty list comes back both when no root exists and
	 * when a query fails.
	 */
	public LinkedList getElencoIdFigli(Connection conn, String idObj,String tipo){
		LinkedList retVal = new LinkedList();
		
		try{
			int idRoot = this.getIdRoot(conn, idObj, tipo);
			if(idRoot != -1)
				retVal = this.getElencoIdFigliFromDB(conn,idRoot,tipo);
			
		}catch(SQLException sqlE){
			
		}
		
		return retVal;
	}
	
	
	/**
	 * Depth-first, parent before children, appending to elencoFigli. The children come from
	 * getElencoIdFigli on the row's idObj, so a child row expands into the tree rooted at that
	 * object. Example: root A has a child row for B, and B's root has children C and D; the list
	 * becomes A's root, the B row, then C and D.
	 */
	public void setElencoTreeObjDbFigliRicorsivo(Connection conn,int id, LinkedList elencoFigli,String tipo){
		
		try{
			//aggiungo il record con id passato
			TreeObjDb treObjDb = this.getTreeObjDBFromId(conn,id);
			if(treObjDb != null){
				elencoFigli.add(treObjDb);
				Iterator iter = this.getElencoIdFigli(conn, treObjDb.getIdObj(),tipo).iterator();
				while(iter.hasNext()){
					Integer idF = (Integer)iter.next();
					setElencoTreeObjDbFigliRicorsivo(conn,idF,elencoFigli,tipo);
				}
			}
		}catch(SQLException sqlE){
			
		}
	}
	
	/**
	 * Maps each idObj below the root of idObj to a TreeObjDb, leaving out idObj itself. When an
	 * idObj repeats, the later bean's qta is raised by the stored one and replaces it: B with qta
	 * 2 and then 3 ends as one entry with qta 5. Quantities are added, not multiplied by parent
	 * quantities, and the beans in the list are modified.
	 */
	public HashMap getMappaComponenti(Connection conn,String idObj,String tipo){
		HashMap retVal = new HashMap();
		
		try{
			int id = this.getIdRoot(conn, idObj, tipo);
			if(id != -1){
				LinkedList lista = new LinkedList();
				this.setElencoTreeObjDbFigliRicorsivo(conn, id, lista,tipo);
				Iterator iter = lista.iterator();
				while(iter.hasNext()){
					TreeObjDb treeObjDb = (TreeObjDb)iter.next();
					if(!treeObjDb.getIdObj().equals(idObj)){
						TreeObjDb treeObjTrovato = (TreeObjDb)retVal.get(treeObjDb.getIdObj());
						if(treeObjTrovato != null){
							treeObjDb.setQta(treeObjDb.getQta()+treeObjTrovato.getQta());
						}
						retVal.put(treeObjDb.getIdObj(), treeObjDb);
					}
				}	
			}	
		
		}catch(SQLException sqlE){	}
		
		return retVal;	
		
	}
	
	
	
	/**
	 * Walks upward: for every non-root row of idObj, the parent row's idObj is added to elenco and
	 * the search repeats from that parent's idObj and tipo, so all objects that contain idObj at
	 * any depth are collected. An object reached by more than one path is added more than once.
	 */
	public void setElencoIdObjcheContengonoID(Connection conn,String idObj, String tipo,LinkedList elenco){
		try{
			Iterator iter = this.getElencoIdWithIdObj(conn, idObj, tipo).iterator();
			while(iter.hasNext()){
				Integer idTree = (Integer)iter.next();
				TreeObjDb treeObjDb = this.getTreeObjDBFromId(conn, idTree);
				if(treeObjDb != null && treeObjDb.getIdPadre() != -1){
					TreeObjDb treeObjDbPadre = this.getTreeObjDBFromId(conn, treeObjDb.getIdPadre());
					if(treeObjDbPadre != null ){
						// new Integer(String) throws NumberFormatException unless the parent's
						// idObj is decimal integer text, and that exception is not caught here.
						elenco.add(new Integer(treeObjDbPadre.getIdObj()));
						this.setElencoIdObjcheContengonoID(conn, treeObjDbPadre.getIdObj(), treeObjDbPadre.getTipo(), elenco);
					}					
				}
			}
		}catch(SQLException sqlE){
			
		}
	}
	
	
	/**
	 * Turns the bean into string values keyed by form field names; a negative qta becomes an empty
	 * string, the modification stamp goes under "timeModifica", ownerModifica is left out, and a
	 * null bean gives an empty map.
	 */
	public HashMap getMappaDatiTreeObjPerForm(TreeObjDb treeObjDb) throws SQLException{
		HashMap retVal = new HashMap();
		if(treeObjDb != null){
			retVal.put("id", Integer.toString(treeObjDb.getId()));
			retVal.put("idObj", treeObjDb.getIdObj());
			retVal.put("idPadre", Integer.toString(treeObjDb.getIdPadre()));
			retVal.put("posizione", Integer.toString(treeObjDb.getPosizione()));
			retVal.put("qta", treeObjDb.getQta()<0?"":StringUtility.getStrFromDouble(treeObjDb.getQta()));
			retVal.put("tipo", treeObjDb.getTipo());
			retVal.put("owner", treeObjDb.getOwner());
			retVal.put("timeStampCreazione", treeObjDb.getTimeStampCreazione());
			retVal.put("timeModifica", treeObjDb.getTimeStampModifica());
		}
		return retVal;
	}
	 
	/**
	 * Wraps the row in a TreeObj and fills its descendants; null is returned when the row is
	 * missing or the first query fails, and a later failure leaves a partly filled tree.
	 */
	public TreeObj getTreeObjFromId(Connection conn,int id){
		TreeObj retVal = null;
		
		try{
			TreeObjDb treeObjDb = this.getTreeObjDBFromId(conn,id);
			if(treeObjDb != null){
				retVal = new TreeObj();
				retVal.setObj(treeObjDb);
				this.setMappaFigliTreeObjRicorsivo(conn,retVal);
			}
			
		}catch(SQLException sqlE){
			
		}
		return retVal;
	}
	
	/**
	 * Unlike setElencoTreeObjDbFigliRicorsivo, this follows the row's own children (idPadre equal
	 * to its id) with its own tipo, not the root of its idObj. The LinkedHashMap keeps the
	 * posizione order, keyed by child id, and is created only when a first child is found, so
	 * leaves keep a null mappaFigli. A child row gone between queries wraps null and its recursion
	 * stops.
	 */
	public void setMappaFigliTreeObjRicorsivo(Connection conn, TreeObj treeObj){
	
		
		try{
			if(treeObj != null){
				TreeObjDb treeObjDb = (TreeObjDb)treeObj.getObj();
				if(treeObjDb != null){
					LinkedList listaIdFigli = this.getElencoIdFigliFromDB(conn,treeObjDb.getId(), treeObjDb.getTipo());
					Iterator iter = listaIdFigli.iterator();
					while(iter.hasNext()){
						Integer idF = (Integer)iter.next();
						TreeObjDb treeObjDbF = this.getTreeObjDBFromId(conn, idF);
						TreeObj treeObjF = new TreeObj();
						treeObjF.setObj(treeObjDbF);
						if(treeObj.getMappaFigli() == null){
							treeObj.setMappaFigli(new LinkedHashMap());
						}
						treeObj.getMappaFigli().put(idF, treeObjF);
						this.setMappaFigliTreeObjRicorsivo(conn, treeObjF);
					}
				}
			}
				
		}catch(SQLException sqlE){
			
		}
			
		
	}
	
	/**
	 * Visits the subtree depth-first, adding "--" to tab for each level down.
	 */
	private void printFigliTreeObjDb(TreeObj tree, String tab){
		TreeObjDb treeObjDb = (TreeObjDb)tree.getObj();
		LinkedHashMap mappaFigli = tree.getMappaFigli();
		if(mappaFigli != null){
			Iterator iter = mappaFigli.keySet().iterator();
			while(iter.hasNext()){
				Integer id = (Integer)iter.next();
				printFigliTreeObjDb((TreeObj)mappaFigli.get(id),tab+"--");
			}
		}
	}
	
	/**
	 * Appends idObj values parent first, then each child subtree in map order. A null list is
	 * replaced by a new local one that the caller cannot see; the recursive calls share it.
	 */
	public void setListaIdObj(TreeObj tree, LinkedList listaIdObj){
		TreeObjDb treeObjDb = (TreeObjDb)tree.getObj();
		if(listaIdObj == null){
			listaIdObj = new LinkedList();
		}
		listaIdObj.add(treeObjDb.getIdObj());
		LinkedHashMap mappaFigli = tree.getMappaFigli();
		if(mappaFigli != null){
			Iterator iter = mappaFigli.keySet().iterator();
			while(iter.hasNext()){
				Integer id = (Integer)iter.next();
				setListaIdObj((TreeObj)mappaFigli.get(id), listaIdObj);
			}
		}
		
	}
	

	
}
