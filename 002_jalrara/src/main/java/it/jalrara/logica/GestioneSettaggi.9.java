package it.jalrara.logica;
import it.jalrara.bean.CausaleGeo;
import it.jalrara.bean.Lingua;
import it.jalrara.bean.OrarioLavorativo;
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
	
	public HashMap getMappaDatiOrarioLavorativoPerForm(Connection conn, OrarioLavorativo orarioLavorativo) throws SQLException {
		
		HashMap retVal = new HashMap();
		
		if( orarioLavorativo != null) {
			
			retVal.put("codice", orarioLavorativo.getCodice());
			retVal.put("oreLunedi", orarioLavorativo.getOreLunedi());
			retVal.put("oreMartedi", orarioLavorativo.getOreMartedi());
			retVal.put("oreMercoledi", orarioLavorativo.getOreMercoledi());
			retVal.put("oreGiovedi", orarioLavorativo.getOreGiovedi());
			retVal.put("oreVenerdi", orarioLavorativo.getOreVenerdi());
			retVal.put("oreSabato", orarioLavorativo.getOreSabato());
			retVal.put("oreDomenica", orarioLavorativo.getOreDomenica());
			
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while(iSupp.hasNext()) {
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				
				String ext = "_"+linguaSup.getNomeColonna();
				
				HashMap mappaStrOrarioLavorativo = DbUtility.getMappaStrLocaleFromDB(conn, "orarioLavorativo", linguaSup.getLocale());
				
				String nome = (String) mappaStrOrarioLavorativo.get(orarioLavorativo.getCodice()+".nome");
				String desc = (String) mappaStrOrarioLavorativo.get(orarioLavorativo.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null?nome:orarioLavorativo.getNome()) );
				retVal.put("descrizione"+ext, (desc!=null?desc:orarioLavorativo.getDescrizione()) );
			}
		}
		
		return retVal;
	}

	public int insertOrarioLavorativoReturnID(Connection conn, OrarioLavorativo orarioLavorativo, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" "); 
			sb.append("(codice, nome, descrizione, ");
			sb.append("oreLunedi, oreMartedi, oreMercoledi ,oreGiovedi, oreVenerdi, oreSabato, oreDomenica, ");
			sb.append("ordine, timeStampModifica, timeStampCreazione) "); 
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, orarioLavorativo.getCodice());
			sthInsert.setString(2, orarioLavorativo.getNome());
			sthInsert.setString(3, orarioLavorativo.getDescrizione());
			
			sthInsert.setString(4, orarioLavorativo.getOreLunedi());
			sthInsert.setString(5, orarioLavorativo.getOreMartedi());
			sthInsert.setString(6, orarioLavorativo.getOreMercoledi());
			sthInsert.setString(7, orarioLavorativo.getOreGiovedi());
			sthInsert.setString(8, orarioLavorativo.getOreVenerdi());
			sthInsert.setString(9, orarioLavorativo.getOreSabato());
			sthInsert.setString(10, orarioLavorativo.getOreDomenica());
			
			sthInsert.setInt(11, DbUtility.getMaxColonnaFromTable(conn, "orarioLavorativo", "ordine")+1); // ordine
			sthInsert.setString(12, Long.toString(System.currentTimeMillis())); // timeStamp modifica
			sthInsert.setString(13, Long.toString(System.currentTimeMillis())); // timeStamp creazione
			
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
					
					String nomeTabella = StringUtility.getNomeTable("orarioLavorativo");
					
					String chiave = orarioLavorativo.getCodice() + ".nome";
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					
					chiave = orarioLavorativo.getCodice() + ".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				
				if( preferito ) {
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ORARIO_LAV_PREF", Integer.toString(retVal), "");
				}
			}
		} finally {
			try {
				try {
					sthInsert.close();
					sthInsert = null;
				} catch (Exception e1) {}
			} finally {
				sthInsert = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	public boolean updateOrarioLavorativo(Connection conn, OrarioLavorativo orarioLavorativo, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			
			OrarioLavorativo orarioLavorativoOld = getOrarioLavorativoFromId(conn, orarioLavorativo.getId(), null);
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" set "); 
			sb.append("codice=?, nome=?, descrizione=?, ");
			sb.append("oreLunedi=?, oreMartedi=?, oreMercoledi=?, oreGiovedi=?, oreVenerdi=?, oreSabato=?, oreDomenica=?, ");
			sb.append("timeStampModifica=? ");
			sb.append("WHERE id=? "); 
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, orarioLavorativo.getCodice());
			sth.setString(2, orarioLavorativo.getNome());
			sth.setString(3, orarioLavorativo.getDescrizione());
			
			sth.setString(4, orarioLavorativo.getOreLunedi());
			sth.setString(5, orarioLavorativo.getOreMartedi());
			sth.setString(6, orarioLavorativo.getOreMercoledi());
			sth.setString(7, orarioLavorativo.getOreGiovedi());
			sth.setString(8, orarioLavorativo.getOreVenerdi());
			sth.setString(9, orarioLavorativo.getOreSabato());
			sth.setString(10, orarioLavorativo.getOreDomenica());
			
			sth.setString(11, Long.toString(System.currentTimeMillis())); // timeStamp modifica
			sth.setInt(12, orarioLavorativo.getId());
			
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0) {
				deleteMultilingua(conn, "orarioLavorativo", orarioLavorativoOld.getCodice()+".nome");
				deleteMultilingua(conn, "orarioLavorativo", orarioLavorativoOld.getCodice()+".descrizione");
				
				String nomeTabella = StringUtility.getNomeTable("orarioLavorativo");
				
				String chiave = orarioLavorativo.getCodice() + ".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				
				chiave = orarioLavorativo.getCodice() + ".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue);
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if( preferito ) {	
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "ORARIO_LAV_PREF", Integer.toString(orarioLavorativo.getId()), "");
				} else {
					int idOrarioLavorativoPreferita = getIdOrarioLavPreferito(conn);
					if( idOrarioLavorativoPreferita == orarioLavorativo.getId() ) {
						gestConf.deleteChiave(conn, "ORARIO_LAV_PREF");
					}
				}
				
				retVal = true;
			}
		} finally {
			try {
				try {
					sth.close();
					sth = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
		} // fine del try...finally
		return retVal;
	}

	public LinkedHashMap getElencoCausaleGeo(Connection conn, ResourceBundle rb, Integer idStato, boolean primoPreferito, boolean includiTimbrata) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;		
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			
			HashMap mappaStrCausaliGeo = DbUtility.getMappaStrLocaleFromDB(conn, "causaliGeo", (rb!=null?rb.getLocale():null) );
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, tipo, descrizione, idStato, ordine, ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
			if( idStato!=null ) {
				sb.append("WHERE idStato=").append(idStato.intValue()).append(" ");
			}
			sb.append(" order by ordine");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				CausaleGeo causaleGeo = new CausaleGeo();
				causaleGeo.setId( rs.getInt("id") );
				causaleGeo.setCodice( rs.getString("codice") );
				causaleGeo.setNome( rs.getString("nome") );
				causaleGeo.setTipo( rs.getString("tipo") );
				causaleGeo.setDescrizione( rs.getString("descrizione") );
				causaleGeo.setStato(getStatoCausaleGeoFromId( rs.getInt("idStato"), rb ) );
				causaleGeo.setOrdine( rs.getInt("ordine") );
				causaleGeo.setTimeStampModifica(rs.getString("timeStampModifica"));
				causaleGeo.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				
				String nomeInt = (String)mappaStrCausaliGeo.get(causaleGeo.getCodice()+".nome");
				String descInt = (String)mappaStrCausaliGeo.get(causaleGeo.getCodice()+".descrizione");
				if( nomeInt!=null ) {
					causaleGeo.setNome(nomeInt);
				}
				if( descInt!=null ) {
					causaleGeo.setDescrizione(descInt);
				}
				
				retVal.put(causaleGeo.getId(), causaleGeo);
			}
			
			if( includiTimbrata ) {
				CausaleGeo causaleTimbrata = getCausaleGeoTimbra(rb);
				retVal.put(causaleTimbrata.getId(), causaleTimbrata);
			}
			
			if( primoPreferito ) {
				Utility.spostaKeyComePrimo(retVal, getIdCausaleGeoPreferito(conn));
			}
			
		} finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	public CausaleGeo getCausaleGeoTimbra(ResourceBundle rb) {
		
		CausaleGeo retVal = new CausaleGeo();
		retVal.setId(-2);
		retVal.setCodice("TIMBRA");
		retVal.setNome( StringUtility.getStrLocale(rb, "causaleGeo.nome.timbra", "") );
		retVal.setTipo(null);
		retVal.setStato(null);
		retVal.setDescrizione( StringUtility.getStrLocale(rb, "causaleGeo.descrizione.timbra", "") );
		retVal.setOrdine(0);
		retVal.setTimeStampModifica(Long.toString(System.currentTimeMillis()));
		retVal.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
		
		return retVal;
	}
	
	public CausaleGeo getCausaleGeoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;		
		CausaleGeo retVal = null;
		try {
			
			if( -2==id ) {
				retVal = getCausaleGeoTimbra(rb);
			} else {
				
				HashMap mappaStrCausaliGeo = DbUtility.getMappaStrLocaleFromDB(conn, "causaliGeo", (rb!=null?rb.getLocale():null));
				
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT id, codice, nome, tipo, descrizione, idStato, ordine, ");
				sb.append("timeStampCreazione, timeStampModifica ");
				sb.append("FROM ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
				sb.append("WHERE id = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();
				while(rs.next()) {
					retVal = new CausaleGeo();
					retVal.setId( rs.getInt("id") );
					retVal.setCodice( rs.getString("codice") );
					retVal.setNome( rs.getString("nome") );
					retVal.setTipo( rs.getString("tipo") );
					retVal.setDescrizione( rs.getString("descrizione") );
					retVal.setStato(getStatoCausaleGeoFromId(rs.getInt("idStato"), rb) );
					retVal.setOrdine( rs.getInt("ordine") );
					retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
					retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
					
					String nomeInt = (String)mappaStrCausaliGeo.get(retVal.getCodice()+".nome");
					String descInt = (String)mappaStrCausaliGeo.get(retVal.getCodice()+".descrizione");
					if( nomeInt!=null ) {
						retVal.setNome(nomeInt);
					}
					if( descInt!=null ) {
						retVal.setDescrizione(descInt);
					}
				}
			}
		} finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	public int getUsedCausaleGeo(Connection conn, int id) throws SQLException {
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;	
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(idCausaleGeo) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("registraPos")).append(" ");
			sb.append("WHERE idCausaleGeo = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			while( rs.next() ) {
				retVal = retVal + rs.getInt("numero");
			}
		}finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		return retVal;
	}

	public boolean deleteCausaleGeo(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			CausaleGeo causaleGeo = getCausaleGeoFromId(conn, id, null);
			String sql = "delete FROM "+StringUtility.getNomeTable("causaliGeo")+" WHERE id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, causaleGeo.getId());
			int rows = sth.executeUpdate();
			if(rows>0) {
				deleteMultilingua(conn, "causaliGeo", causaleGeo.getCodice()+".nome");
				deleteMultilingua(conn, "causaliGeo", causaleGeo.getCodice()+".descrizione");
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "CAUSALE_GEO_PREF");
				
				retVal = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
		} // fine del try...finally
		return retVal;
	}
	
	public boolean checkDeleteCausaleGeo(Connection conn, int id) {
		boolean retVal = false;
		try {
			
			int usato = getUsedCausaleGeo(conn, id);
			if (usato == 0) {
				// cancello
				retVal = deleteCausaleGeo(conn, id);
			}
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		
		return retVal;
	}
	
public boolean isCodiceCausaleGeoGiaUsato(Connection conn, CausaleGeo causaleGeo) throws SQLException {
		
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
			
		try {
				
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaliGeo")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, causaleGeo.getCodice());
			sth.setInt(2, causaleGeo.getId());
			
			rs = sth.executeQuery();
			while( rs.next() ) {
				retVal = true;
			}

		} finally {
			try {
				try {
					sth.close();
					sth  = null;
				} catch (Exception e1) {}
			} finally {
				sth = null;
			}
			try {
				try {
					rs.close();
					rs  = null;
				} catch (Exception e1) {}
			} finally {
				rs = null;
			}
		} // fine del try...finally
		
		if( "TIMBRA".equals(causaleGeo.getCodice()) ) {
			retVal = true;
		}
					
		return retVal;
	}

	public HashMap getMappaDatiCausaleGeoPerForm(Connection conn, CausaleGeo causaleGeo) throws SQLException {
		
		HashMap retVal = new HashMap();
		
		if( causaleGeo != null) {
			
			retVal.put("codice", causaleGeo.getCodice());
					
			retVal.put("tipo", causaleGeo.getTipo());
			
			LinkedHashMap mappaLocaleSupp = Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while(iSupp.hasNext()) {
				Lingua linguaSup = (Lingua)mappaLocaleSupp.get((String)iSupp.next());
				
				String ext = "_"+linguaSup.getNomeColonna();
				
				HashMap mappaStrCausaliGeo = DbUtility.getMappaStrLocaleFromDB(conn, "causaliGeo", linguaSup.getLocale());
				
				String nome = (String) mappaStrCausaliGeo.get(causaleGeo.getCodice()+".nome");
				String desc = (String) mappaStrCausaliGeo.get(causaleGeo.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null?nome:causaleGeo.getNome()) );
				retVal.put("descrizione"+ext, (desc!=null?desc:causaleGeo.getDescrizione()) );
			}
			
			if(causaleGeo.getStato()!=null) {
				retVal.put("idStato", Integer.toString(causaleGeo.getStato().getId()));
			}
		}
		
		return retVal;
	}
	
	
}
