package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Lingua;
import it.jalrara.utility.DbUtility;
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
import java.util.ResourceBundle;

public class GestioneSettaggi{

	public boolean deleteAliquotaIva(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			AliquotaIva aliquotaIVA = this.getAliquotaIvaFromId(conn, id, null);
			String sql="delete FROM "+StringUtility.getNomeTable("aliquotaIva")+" WHERE id=? ";
			sth= conn.prepareStatement(sql);
			sth.setInt(1, aliquotaIVA.getId());
			int rows = sth.executeUpdate();
			if (rows>0){
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaIVA.getCodice()+".nome");
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaIVA.getCodice()+".descrizione");
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "ALIQUOTA_IVA_PREF");
				retVal = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}
		return retVal;
	}
	
	public boolean checkDeleteAliquotaIva(Connection conn, int id){
		boolean retVal = false;
		
		try{
			int numIva = this.getUsedAliquotaIva(conn, id);
			if(numIva==0){
				retVal = this.deleteAliquotaIva(conn, id);
			}						
		}catch(SQLException sqE){
			sqE.printStackTrace();	
		}			
		return retVal;
	}

	public boolean updateAliquota(Connection conn, AliquotaIva aliquota, HashMap nomeLingue, HashMap descLingue, boolean preferito)throws SQLException{
		PreparedStatement sth=null;
		boolean retVal = false;
		
		try{			
			AliquotaIva aliquotaOld = this.getAliquotaIvaFromId(conn, aliquota.getId(), null);
						
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("aliquotaIva")).append(" set ");
				sb.append("codice=?, nome=?, descrizione=?, valore=?, codiceNatura=?, timeStampModifica=? ");
			sb.append("WHERE id = ? ");
						
			sth=conn.prepareStatement( sb.toString() );
			sth.setString(1, aliquota.getCodice());
			sth.setString(2, aliquota.getNome());
			sth.setString(3, aliquota.getDescrizione());
			sth.setDouble(4, aliquota.getValore());
			sth.setString(5, aliquota.getCodiceNatura());
			sth.setString(6, Long.toString(System.currentTimeMillis()));
			sth.setInt(7, aliquota.getId());
					
			int rowsUpdate = sth.executeUpdate();
			
			if(rowsUpdate!=0){
				//procedo alla cancellazione di tutti i dati colegati alla tabella di multilingua
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaOld.getCodice()+".nome");
				GestioneSettaggi.deleteMultilingua(conn, "aliquotaIva", aliquotaOld.getCodice()+".descrizione");
				//reinserisco la nuova mappa di linguaggi
				String nomeTabella = StringUtility.getNomeTable("aliquotaIva");
				String chiave = aliquota.getCodice()+".nome";
				this.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				chiave = aliquota.getCodice()+".descrizione";
				this.insertMultilingua(conn, nomeTabella, chiave, descLingue);
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if(preferito){
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ALIQUOTA_IVA_PREF", Integer.toString(aliquota.getId()),"");
				}else{
					int idAliquotaPreferita = this.getIdAliquotaPreferita(conn);
					if(idAliquotaPreferita == aliquota.getId()){
						gestConf.deleteChiave(conn, "ALIQUOTA_IVA_PREF");
					}					
				}				
				retVal = true;
			}						
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}		
		return retVal;
	}
	
	public boolean setCodiceNaturaAliquota(Connection conn, int idAliquota, String codiceNatura)throws SQLException{
		PreparedStatement sth=null;
		boolean retVal = false;
		
		try{			
								
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("aliquotaIva")).append(" set ");
				sb.append("codiceNatura=?, timeStampModifica=? ");
			sb.append("WHERE id=? ");
						
			sth=conn.prepareStatement( sb.toString() );
			sth.setString(1, codiceNatura);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, idAliquota);
							
			int rowsUpdate = sth.executeUpdate();
			
			if(rowsUpdate!=0){
				retVal = true;
			}						
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}		
		return retVal;
	}

	/**
	 * permette all'utente di aggiungere una nuova aliquota iva a quelle gia presenti.
	 * 
	 * @param conn
	 * @param aliquota
	 * @param nomeLingue
	 * @param descLingue
	 * @param preferito se è true nello stesso tempo l'aliquota diventa quella predefinita
	 * @return l'id dell'aliquota appena inserita oppure -1 se non è stata inserita
	 * @throws SQLException
	 */
	public int insertAliquotaReturnID(Connection conn, AliquotaIva aliquota, HashMap nomeLingue, HashMap descLingue, boolean preferito)throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		
		try{									
			StringBuilder sb = new StringBuilder();			
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("aliquotaIva")).append(" ");
			sb.append("(codice, nome, descrizione, valore, codiceNatura, ordine, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert=conn.prepareStatement( sb.toString(), Statement.RETURN_GENERATED_KEYS ); 
			sthInsert.setString(1, aliquota.getCodice());
			sthInsert.setString(2, aliquota.getNome());
			sthInsert.setString(3, aliquota.getDescrizione());
			sthInsert.setDouble(4, aliquota.getValore());
			sthInsert.setString(5, aliquota.getCodiceNatura());			
			int ordine = DbUtility.getMaxColonnaFromTable(conn, "aliquotaIva", "ordine") + 1;
			sthInsert.setInt(6, ordine);
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert=sthInsert.executeUpdate();
			
			if(rowsInsert>0){

				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next()){
					retVal=rs.getInt(1);
					//inserimento nome multilingua
					String nomeTabella = StringUtility.getNomeTable("aliquotaIva");
					String chiave = aliquota.getCodice()+".nome";
					this.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					//inserimento descrizione multilingua
					chiave = aliquota.getCodice()+".descrizione";
					this.insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				//IMPOSTO COME PREFERITO LA NUOVA ALIQUOTA
				if(preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ALIQUOTA_IVA_PREF", Integer.toString(retVal),"");
				}
			}
			
		}finally{
			try{
				sthInsert.close();
			}catch(Exception e){
			}finally{
				sthInsert=null;
			}
		}
		return retVal;
	}
	
	public LinkedHashMap getElencoImballi(Connection conn, ResourceBundle rb, boolean primoPreferito)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs =null;
		LinkedHashMap retVal = new LinkedHashMap();
		
		try{			
			//supporto multilingua
			HashMap mappaStrImballo = DbUtility.getMappaStrLocaleFromDB(conn, "imballo", rb!=null ? rb.getLocale() : null);
			//sistemo la query			
			StringBuilder sb = new StringBuilder();
					
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("imballo")).append(" ");	
			sb.append("order by ordine");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				Imballo imballo = new Imballo();			
				imballo.setId(rs.getInt("id"));
				imballo.setCodice(rs.getString("codice"));
				imballo.setNome(rs.getString("nome"));
				imballo.setDescrizione(rs.getString("descrizione"));
				imballo.setTimeStampModifica(rs.getString("timeStampModifica"));
				imballo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				String nomeInt = (String)mappaStrImballo.get(imballo.getCodice()+".nome");
				String descInt = (String)mappaStrImballo.get(imballo.getCodice()+".descrizione");
				if(nomeInt!=null)imballo.setNome(nomeInt);
				if(descInt!=null)imballo.setDescrizione(descInt);
				retVal.put(imballo.getId(), imballo);				
			}
			if(primoPreferito){
				//verifico qual è l'id dell'imballo preferito e lo sposto come primo
				int idImballoPreferito = this.getIdImballoPreferito(conn);
				Utility.spostaKeyComePrimo(retVal, idImballoPreferito);
			}
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;		
	}
	
	public Imballo getImballoFromId(Connection conn, int id, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs =null;
		Imballo retVal = null;
		
		try{
			//supporto multilingua
			HashMap mappaStrImballo = DbUtility.getMappaStrLocaleFromDB(conn, "imballo", rb!=null ? rb.getLocale() : null);
			//sistemo la query			
			StringBuilder sb = new StringBuilder();
					
			sb.append("SELECT id, codice, nome, descrizione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("imballo")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = new Imballo();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				//modifico con le stringe multilingua
				String nomeInt = (String)mappaStrImballo.get(retVal.getCodice()+".nome");
				String descInt = (String)mappaStrImballo.get(retVal.getCodice()+".descrizione");
				if(nomeInt!=null)retVal.setNome(nomeInt);
				if(descInt!=null)retVal.setDescrizione(descInt);
			}
			
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;		
	}
	
	public int getUsedImballo(Connection conn, int id)throws SQLException{
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs =null;
		
		try{
			//cerco se l'imballo è stato usato in qualche articolo
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT count(idImballo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
			sb.append("WHERE idImballo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal+=rs.getInt("numero");
			}
			//cerco se l'imballo è stato usato in qualche articolo del catalogo
			sb = new StringBuilder();
			
			sb.append("SELECT count(idImballo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idImballo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal+=rs.getInt("numero");
			}
			//cerco se si è in presenza di ddt
			sb = new StringBuilder();
			
			sb.append("SELECT count(idImballo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDT")).append(" ");
			sb.append("WHERE idImballo = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal+=rs.getInt("numero");
			}
			
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;		
	}
	
	public boolean deleteImballo(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			Imballo imballo = this.getImballoFromId(conn, id, null);
			String sql="delete FROM "+StringUtility.getNomeTable("imballo")+" WHERE id=? ";
			sth= conn.prepareStatement(sql);
			sth.setInt(1, imballo.getId());
			int rows = sth.executeUpdate();
			if (rows>0){
				GestioneSettaggi.deleteMultilingua(conn, "imballo", imballo.getCodice()+".nome");
				GestioneSettaggi.deleteMultilingua(conn, "imballo", imballo.getCodice()+".descrizione");
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "IMBALLO_PREF");
				retVal = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
		}
		return retVal;
	}
	
	public boolean checkDeleteImballo(Connection conn, int id){
		boolean retVal = false;
		
		try{
			int numImballi = this.getUsedImballo(conn, id);
			if(numImballi==0){
				retVal = this.deleteImballo(conn, id);
			}						
		}catch(SQLException sqE){
			sqE.printStackTrace();	
		}			
		return retVal;
	}
	
	public boolean isCodiceImballoGiaUsato(Connection conn, Imballo imballo)throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs =null;
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("imballo")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());			
			sth.setString(1, imballo.getCodice()!=null ? imballo.getCodice().toUpperCase() : null);
			sth.setInt(2, imballo.getId());
			
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = true;
			}
		}finally{
			try{
				sth.close();
			}catch(Exception e){
			}finally{
				sth=null;
			}
			try{
				rs.close();
			}catch(Exception e){
			}finally{
				rs=null;
			}
		}
		return retVal;
	}
	
	public HashMap getMappaDatiImballoPerForm(Connection conn, Imballo imballo)throws SQLException{
		HashMap retVal = new HashMap();
		if(imballo!=null){
			retVal.put("codice", imballo.getCodice());
			//recupero la mappa delle lingue
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator(); 
			while(iSupp.hasNext()){
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_"+linguaSup.getNomeColonna();
				//recupero i dati degli imballi
				HashMap mappaStrImballo = DbUtility.getMappaStrLocaleFromDB(conn, "imballo", linguaSup.getLocale());
				String nome = (String)mappaStrImballo.get(imballo.getCodice()+".nome");
				String desc = (String)mappaStrImballo.get(imballo.getCodice()+".descrizione");
				retVal.put("nome"+ext, nome!=null ? nome : imballo.getNome());
				retVal.put("descrizione"+ext, desc!=null ? desc : imballo.getDescrizione());
			}
		}
		return retVal;
	}

	
}
