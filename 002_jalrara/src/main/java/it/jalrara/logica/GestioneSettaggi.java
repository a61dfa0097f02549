package it.jalrara.logica;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.TipoPagamento;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;

public class GestioneSettaggi {
	public LinkedHashMap getElencoTipiPagamento(Connection conn, ResourceBundle rb, String tipo, boolean primoPreferito) throws SQLException {
		PreparedStatement sth      = null;
		ResultSet 		  rs       = null;
		LinkedHashMap     retVal   = new LinkedHashMap();

		try {
			HashMap mappaStrTipiPay = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, tipo, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			if (tipo != null && !"".equals(tipo)) {
				sb.append("WHERE tipo = ? ");
			}
			sb.append("order by ordine");

			sth = conn.prepareStatement(sb.toString());

			if (tipo != null && !"".equals(tipo)) {
				sth.setString(1, tipo);
			}

			rs = sth.executeQuery();

			while(rs.next()) {
				TipoPagamento tipoPagamento = new TipoPagamento();

				tipoPagamento.setId(rs.getInt("id"));
				tipoPagamento.setCodice(rs.getString("codice"));
				tipoPagamento.setNome(rs.getString("nome"));
				tipoPagamento.setDescrizione(rs.getString("descrizione"));
				tipoPagamento.setTipo(rs.getString("tipo"));
				tipoPagamento.setTimeStampModifica(rs.getString("timeStampModifica"));
				tipoPagamento.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrTipiPay.get(tipoPagamento.getCodice() + ".nome");
				String descInt = (String) mappaStrTipiPay.get(tipoPagamento.getCodice() + ".descrizione");

				if (nomeInt != null) {
					tipoPagamento.setNome(nomeInt);
				}
				if (descInt != null) {
					tipoPagamento.setDescrizione(descInt);
				}

				retVal.put(tipoPagamento.getId(), tipoPagamento);
			}
			if (primoPreferito) {
				Utility.spostaKeyComePrimo(retVal, getIdTipoPagamentoPreferita(conn));
			}
		} finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}	
	
	public TipoPagamento getTipoPagamentoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth    = null;
		ResultSet 		  rs     = null;
		TipoPagamento 	  retVal = null;
		
		try {
			HashMap mappaStrTipiPay = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, tipo, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = new TipoPagamento();
				
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrTipiPay.get(retVal.getCodice() + ".nome");
				String descInt = (String) mappaStrTipiPay.get(retVal.getCodice() + ".descrizione");

				if (nomeInt != null) {
					retVal.setNome(nomeInt);
				}
				if (descInt != null) {
					retVal.setDescrizione(descInt);
				}
			}
		} 
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	public int getUsedTipoPagamento(Connection conn, int id) throws SQLException {
		int               retVal = 0;
		PreparedStatement sth    = null;
		ResultSet   	  rs     = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT count(idTipoPagamento) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("condizionePagamento")).append(" ");
			sb.append("WHERE idTipoPagamento = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = rs.getInt("numero");
			}
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	public LinkedHashMap getElencoCentriCosto(Connection conn, ResourceBundle rb, boolean primoPreferito, boolean inclusiDaFatturare) throws SQLException {
		PreparedStatement sth          = null;
		ResultSet 		  rs           = null;
		LinkedHashMap     retVal       = new LinkedHashMap();
		
		try {
			HashMap mappaStrCentriCosto = DbUtility.getMappaStrLocaleFromDB(conn, "centriCosto", rb != null ? rb.getLocale() : null);
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, codice, nome, tipo, descrizione, ordine, ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
			sb.append("order by ordine");
			
			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			
			while(rs.next()) {
				CentroCosto centroCosto = new CentroCosto();
				
				centroCosto.setId(rs.getInt("id"));
				centroCosto.setCodice(rs.getString("codice"));
				centroCosto.setNome(rs.getString("nome"));
				centroCosto.setTipo(rs.getString("tipo"));
				centroCosto.setDescrizione(rs.getString("descrizione"));
				centroCosto.setOrdine(rs.getInt("ordine"));
				centroCosto.setTimeStampModifica(rs.getString("timeStampModifica"));
				centroCosto.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrCentriCosto.get(centroCosto.getCodice() + ".nome");
				String descInt = (String) mappaStrCentriCosto.get(centroCosto.getCodice() + ".descrizione");

				if (nomeInt != null) {
					centroCosto.setNome(nomeInt);
				}
				if (descInt != null) {
					centroCosto.setDescrizione(descInt);
				}

				retVal.put(centroCosto.getId(), centroCosto);
			}
			if (!inclusiDaFatturare) {
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				
				String mappaCCFattXml = gestConf.getConfigFromChiave(conn, "*", "CC_DA_FATTURARE");
				
				HashMap<Integer, Integer>mappaCCdaFatturare = Utility.getMappaFromXml(mappaCCFattXml, false);

				if (mappaCCdaFatturare != null) {
					Iterator iCCDaFatt = mappaCCdaFatturare.keySet().iterator();
					
					while(iCCDaFatt.hasNext()) {
						retVal.remove(mappaCCdaFatturare.get(iCCDaFatt.next()));
					}
				}
			}
			
			if (primoPreferito) {
				Utility.spostaKeyComePrimo(retVal, getIdCentroCostoPreferito(conn));
			}
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	public CentroCosto getCentroCostoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		PreparedStatement sth    = null;
		ResultSet 		  rs     = null;
		CentroCosto 	  retVal = null;
		
		try {
			HashMap mappaStrCentriCosto = DbUtility.getMappaStrLocaleFromDB(conn, "centriCosto", rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT id, codice, nome, tipo, descrizione, ordine, ");
			sb.append("timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
			sb.append("WHERE id = ?");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = new CentroCosto();
				
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setOrdine(rs.getInt("ordine"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				String nomeInt = (String) mappaStrCentriCosto.get(retVal.getCodice() + ".nome");
				String descInt = (String) mappaStrCentriCosto.get(retVal.getCodice() + ".descrizione");

				if (nomeInt != null) {
					retVal.setNome(nomeInt);
				}
				if (descInt != null) {
					retVal.setDescrizione(descInt);
				}
			}
		} 
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	public int getUsedCentroCosto(Connection conn, int id, boolean incPref) throws SQLException {
		int               retVal = 0;
		PreparedStatement sth    = null;
		ResultSet   	  rs     = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT count(idCentroCosto) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("docInputCentro")).append(" ");
			sb.append("WHERE idCentroCosto = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();
			
			sb.append("SELECT count(idCentroCosto) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("seduta")).append(" ");
			sb.append("WHERE idCentroCosto = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			
			rs = sth.executeQuery();
			
			while(rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}
			
			int idCentroCostoDaFatt = getIDCCDaFatturareFromIDCC(conn, id);
			
			if (-1 != idCentroCostoDaFatt) {
				
				sb = new StringBuilder();
				
				sb.append("SELECT count(idCentroCosto) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("docInputCentro")).append(" ");
				sb.append("WHERE idCentroCosto = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, idCentroCostoDaFatt);
				
				rs = sth.executeQuery();
				
				while(rs.next()) {
					retVal = retVal + rs.getInt("numero");
				}
			}
			if (incPref) {
				sb = new StringBuilder();
				
				sb.append("SELECT count(idCentroCostoPref) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
				sb.append("WHERE idCentroCostoPref = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				
				rs = sth.executeQuery();
				
				while(rs.next()) {
					retVal = retVal + rs.getInt("numero");
				}
	
				sb = new StringBuilder();
				
				sb.append("SELECT count(idCentroCostoPref) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("fornitori")).append(" ");
				sb.append("WHERE idCentroCostoPref = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				
				rs = sth.executeQuery();
				
				while(rs.next()) {
					retVal = retVal + rs.getInt("numero");
				}
			}
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
			finally {
				try {
					rs.close();
					rs = null;
				}
				catch (Exception ex) {
					rs = null;
				}
			}
		}
		return retVal;
	}

	public static boolean deleteMultilingua(Connection conn, String nomeTabella, String chiave) {
		boolean           retVal = false;
		PreparedStatement sth    = null;
		
		try {
			/*
			 * DELETE FROM multilingua 
			 * WHERE nometabella = nomeTabella and chiave = chiave
			 */
			StringBuilder sb = new StringBuilder();
			
			sb.append("DELETE FROM ").append(StringUtility.getNomeTable("multilingua")).append(" ");
			sb.append("WHERE nometabella = ? and chiave = ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, StringUtility.getNomeTable(nomeTabella));
			sth.setString(2, chiave);
			
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				retVal = true;
			}
		} 
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
		}
		return retVal;
	}
	
	public boolean deleteTipoPagamento(Connection conn, int id) {
		boolean           retVal = false;
		PreparedStatement sth    = null;
		
		try {
			TipoPagamento tipoPay = getTipoPagamentoFromId(conn, id, null);
			
			String            sql = "delete FROM " + StringUtility.getNomeTable("tipoPagamento") + " WHERE id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1,tipoPay.getId());
			
			int rows = sth.executeUpdate();
			
			if(rows > 0) {
				deleteMultilingua(conn, "tipoPagamento", tipoPay.getCodice() + ".nome");
				deleteMultilingua(conn, "tipoPagamento", tipoPay.getCodice() + ".descrizione");
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				
				gestConf.deleteChiave(conn, "TIPO_PAY_PREF");
				
				retVal = true;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				sth.close();
				sth = null;
			}
			catch (Exception ex) {
				sth = null;
			}
		}
		return retVal;
	}	

	public boolean checkDeleteTipoPagamento(Connection conn, int idTipoPag) {
		boolean           retVal = false;

		try {
			int used = getUsedTipoPagamento(conn, idTipoPag);
			
			if (used == 0) {
				retVal = deleteTipoPagamento(conn, idTipoPag);
			}
		} 
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		
		return retVal;
	}
	
}
