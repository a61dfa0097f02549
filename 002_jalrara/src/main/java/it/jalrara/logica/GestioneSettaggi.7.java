package it.jalrara.logica;

import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Lingua;
import it.jalrara.bean.UnitaMisura;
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

public class GestioneSettaggi {
	
	public HashMap getMappaDatiCausaleMagazzinoPerForm(Connection conn, CausaleMagazzino causaleMagazzino) throws SQLException{
		HashMap retVal = new HashMap();
		if(causaleMagazzino != null){
			retVal.put("codice", causaleMagazzino.getCodice());
			retVal.put("azione", causaleMagazzino.getAzione());
			retVal.put("cliFor", causaleMagazzino.getClienteFornitore());
			retVal.put("isForDDT", causaleMagazzino.isForDDT()?"SI":"NO");
			retVal.put("isForFattura", causaleMagazzino.isForFattura()?"SI":"NO");
			retVal.put("isForOrdine", causaleMagazzino.isForOrdine()?"SI":"NO");
			retVal.put("isValorizza", causaleMagazzino.isValorizzazione()?"SI":"NO");
			
			//Settaggio nomi lingua supportata
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while(iSupp.hasNext()){
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_" + linguaSup.getNomeColonna();
				
				//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
				HashMap mappaStrCausaleMagazzino = DbUtility.getMappaStrLocaleFromDB(conn, "causaleMagazzino", linguaSup.getLocale());
				
				String nome = (String)mappaStrCausaleMagazzino.get(causaleMagazzino.getCodice()+ ".nome");
				String desc = (String)mappaStrCausaleMagazzino.get(causaleMagazzino.getCodice()+ ".descrizione");
				
				retVal.put("nome" + ext, (nome!=null)? nome : causaleMagazzino.getNome());
				retVal.put("descrizione" + ext, (desc!=null)? desc : causaleMagazzino.getDescrizione());
					
			}//end while supportati
		}//end if(causMag != null)
		return retVal;
	}
	
	public int insertCausaleMagazzinoReturnID(Connection conn, CausaleMagazzino causaleMagazzino,  HashMap nomeLingue, HashMap descLingue,  boolean preferito) throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{			
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("(codice, nome, descrizione, azione, clienteFornitore, ");
			sb.append("forDDT, forFattura, forOrdine, valorizzazione, ordine, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert =  conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, causaleMagazzino.getCodice());
			sthInsert.setString(2, causaleMagazzino.getNome());
			sthInsert.setString(3, causaleMagazzino.getDescrizione());
			sthInsert.setString(4, causaleMagazzino.getAzione());
			sthInsert.setString(5, causaleMagazzino.getClienteFornitore());
			sthInsert.setString(6, causaleMagazzino.isForDDT()?"SI":"NO");
			sthInsert.setString(7, causaleMagazzino.isForFattura()?"SI":"NO");
			sthInsert.setString(8, causaleMagazzino.isForOrdine()?"SI":"NO");
			sthInsert.setString(9, causaleMagazzino.isValorizzazione()?"SI":"NO");			
			sthInsert.setInt(10, (DbUtility.getMaxColonnaFromTable(conn,"causaleMagazzino", "ordine")+1));
			sthInsert.setString(11,  Long.toString(System.currentTimeMillis()));
			sthInsert.setString(12,  Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if(rowsInsert > 0){
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {			
					retVal = rs.getInt(1);
					String nomeTabella = StringUtility.getNomeTable("causaleMagazzino");
					String chiave = causaleMagazzino.getCodice() + ".nome";
					//Inserimento traduzioni			
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					chiave = causaleMagazzino.getCodice() + ".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				//Impostiamo la causale magazzino a preferita...
				if(preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CAUSALE_MAG_PREF", Integer.toString(retVal), "");
				}//end setting preferita
			}
		}
		finally{
			try{sthInsert.close();}catch(Exception e){}
		}
		return retVal;
	}//end insertCausaleMagazzinoReturnID
	public boolean updateCausaleMagazzino(Connection conn, CausaleMagazzino causaleMagazzino, HashMap nomeLingue, HashMap descLingue,  boolean preferito) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			//...(Recupero dati vecchi della causaleMagazzino)...
			CausaleMagazzino causaleMagazzinoOld = getCausaleMagazzinoFromId(conn, causaleMagazzino.getId(), null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, azione=?, clienteFornitore=?, ");
			sb.append("forDDT=?, forFattura=?, forOrdine=?, valorizzazione=?, timeStampModifica=? ");
			sb.append("WHERE id=? ");
			sth =  conn.prepareStatement(sb.toString());
			sth.setString(1, causaleMagazzino.getCodice());
			sth.setString(2, causaleMagazzino.getNome());
			sth.setString(3, causaleMagazzino.getDescrizione());
			sth.setString(4, causaleMagazzino.getAzione());
			sth.setString(5, causaleMagazzino.getClienteFornitore());
			sth.setString(6, causaleMagazzino.isForDDT()?"SI":"NO");
			sth.setString(7, causaleMagazzino.isForFattura()?"SI":"NO");
			sth.setString(8, causaleMagazzino.isForOrdine()?"SI":"NO");
			sth.setString(9, causaleMagazzino.isValorizzazione()?"SI":"NO");							
			sth.setString(10,  Long.toString(System.currentTimeMillis()));
			sth.setInt(11, causaleMagazzino.getId());

			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				//Cancellazione vecchie traduzioni
				deleteMultilingua(conn, "causaleMagazzino", causaleMagazzinoOld.getCodice() + ".nome");
				deleteMultilingua(conn, "causaleMagazzino", causaleMagazzinoOld.getCodice() + ".descrizione");			
				//Inserimento nuove traduzioni
				String nomeTabella = StringUtility.getNomeTable("causaleMagazzino");
				String chiave = causaleMagazzino.getCodice() + ".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				chiave = causaleMagazzino.getCodice() + ".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue);

				//Impostiamo la causale magazzino a preferita...
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if(preferito){
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "CAUSALE_MAG_PREF", Integer.toString(causaleMagazzino.getId()), "");
				}
				else{//Recupero causale preferita e confrontando con l'id si procede se si è tolto il prefer..
					int idCausaleMagazzinoPreferita = getIdCausaleMagazzinoPreferita(conn);
					if(idCausaleMagazzinoPreferita == causaleMagazzino.getId()){
						gestConf.deleteChiave(conn, "CAUSALE_MAG_PREF");
					}				
				}//end setting preferita
				retVal = true;
			}//end if(rowsupdate != 0)
		}
		finally{
			try{sth.close();}catch(Exception e){}
		}
		return retVal;
	}//end updateCausaleMagazzino
	
	public LinkedHashMap getElencoUnitaMisura(Connection conn, ResourceBundle rb, boolean primoPreferito) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
			HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", (rb!=null)?rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
			sb.append("order by ordine");
			sth = conn.prepareStatement(sb.toString());						
			rs = sth.executeQuery();
			while(rs.next()){
				UnitaMisura unitaMisura = new UnitaMisura();
				 
				unitaMisura.setId( rs.getInt("id") );
				unitaMisura.setCodice( rs.getString("codice") );
				unitaMisura.setNome( rs.getString("nome") );//campo tabella originale
				unitaMisura.setDescrizione( rs.getString("descrizione") );
				unitaMisura.setTimeStampModifica( rs.getString("timeStampModifica") );
				unitaMisura.setTimeStampCreazione( rs.getString("timeStampCreazione") );
				
				//Possibile sostituzione di nome e descrizione con la traduzione, se presente
				String nomeInt = (String)mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".nome" );
				String descInt = (String)mappaStrUnitaMisura.get(unitaMisura.getCodice() + ".descrizione" );
				
				if(nomeInt!=null){
					unitaMisura.setNome( nomeInt );
				}
				if(descInt!=null){
					unitaMisura.setDescrizione( descInt );
				}
				retVal.put( unitaMisura.getId(), unitaMisura);//key = id dell'unita di misura
			}
		
			if(primoPreferito){
				//Spostiamo l'elemento con key uguale all'id dell'unita di misura preferita in prima posizione
				Utility.spostaKeyComePrimo(retVal, getIdUnitaMisuraPreferita(conn));
			}
		}//fine 1 blocco try
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}//Fine secondo blocco
		return retVal;
	}//end getElencoUnitaMisura
	
	public UnitaMisura getUnitaMisuraFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		UnitaMisura retVal = null;
		
		try{
			//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
			HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", (rb!=null)?rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());						
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){				
				retVal = new UnitaMisura();
				retVal.setId( rs.getInt("id") );
				retVal.setCodice( rs.getString("codice") );
				retVal.setNome( rs.getString("nome") );
				retVal.setDescrizione( rs.getString("descrizione") );
				retVal.setTimeStampModifica( rs.getString("timeStampModifica") );
				retVal.setTimeStampCreazione( rs.getString("timeStampCreazione") );

				//Possibile sostituzione di nome e descrizione con la traduzione, se presente
				String nomeInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".nome" );
				String descInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".descrizione" );
				
				if(nomeInt!=null){
					retVal.setNome( nomeInt );
				}
				if(descInt!=null){
					retVal.setDescrizione( descInt );
				}			
			}
		}//fine 1 blocco try
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}//Fine secondo blocco	
		return retVal;
	}//end getUnitaMisuraFromId
	
	public UnitaMisura getUnitaMisuraFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		UnitaMisura retVal = null;
		
		try{
			//Recupero dati dalla tabella di traduzione per la lingua raccogliendoli in mappe multiple coma key(codice.nome) e value..
			HashMap mappaStrUnitaMisura = DbUtility.getMappaStrLocaleFromDB(conn, "unitaMisura", (rb!=null)?rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("unitaMisura")).append(" ");
			sb.append("WHERE codice = ?");
			sth = conn.prepareStatement(sb.toString());						
			sth.setString(1, codice);
			rs = sth.executeQuery();
			while(rs.next()){				
				retVal = new UnitaMisura();
				retVal.setId( rs.getInt("id") );
				retVal.setCodice( rs.getString("codice") );
				retVal.setNome( rs.getString("nome") );
				retVal.setDescrizione( rs.getString("descrizione") );
				retVal.setTimeStampModifica( rs.getString("timeStampModifica") );
				retVal.setTimeStampCreazione( rs.getString("timeStampCreazione") );

				//Possibile sostituzione di nome e descrizione con la traduzione, se presente
				String nomeInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".nome" );
				String descInt = (String)mappaStrUnitaMisura.get(retVal.getCodice() + ".descrizione" );
				
				if(nomeInt!=null){
					retVal.setNome( nomeInt );
				}
				if(descInt!=null){
					retVal.setDescrizione( descInt );
				}			
			}
		}//fine 1 blocco try
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}//Fine secondo blocco	
		return retVal;
	}//end getUnitaMisuraFromCodice
	
	public int getUsedUnitaMisura(Connection conn, int id) throws SQLException{
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try{
			StringBuilder sb = new StringBuilder();

			//Controllo primo nella tabella articolo...
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Controllo nelle righe del DDT..
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Controllo nelle righe della fattura..
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Riga catalogo
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Riga costo/prezzo articoli
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
			
			//Seduta
			sb = new StringBuilder();
			sb.append("SELECT count(idUnitaMisura) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
			sb.append("WHERE idUnitaMisura = ?");			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal += rs.getInt("numero");
			}
		
		}//end try 1 blocco
		finally{
			try{sth.close();}catch(Exception e){}
			try{rs.close();}catch(Exception e){}
		}		
		
		return retVal;
	}//end getUsedUnitaMisura
	
	public boolean deleteUnitaMisura(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			//...(Recupero dati vecchi)...
			UnitaMisura unitMis = getUnitaMisuraFromId(conn, id, null);
			String sql = "delete FROM "+ StringUtility.getNomeTable("unitaMisura") +" WHERE id=? " ;
			sth = conn.prepareStatement( sql );
			sth.setInt(1, unitMis.getId());
			
			int rows = sth.executeUpdate();
			if(rows > 0){
				//...cancelliamo le traduzioni di nome e descrizione...
				deleteMultilingua(conn, "unitaMisura", unitMis.getCodice() + ".nome");
				deleteMultilingua(conn, "unitaMisura", unitMis.getCodice() + ".descrizione");
				
				//...cancello unita di misura preferita impostata...
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "UNITA_MISURA_PREF");		
				
				retVal = true;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{sth.close();}catch(Exception e){}
		}
		return retVal;
	}//end deleteUnitaMisura
}
