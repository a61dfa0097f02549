package it.jalrara.logica;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

public class GestioneSettaggi {

	/**=============================================================================================
	 *
	 * ..::: ALIQUOTE IVA :::..
	 */
	public int getSettingAliquotaIva(Connection conn, int id, String nomeObjectRif) throws SQLException{
		int retVal = 0;

		PreparedStatement sth = null;
		ResultSet rs = null;

		StringBuilder sb = new StringBuilder();

		try{

			if("Articolo".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
				sb.append("WHERE idAliquotaIva = ?");
			}else if("Cliente".equals(nomeObjectRif) || "Fornitore".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sb.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");
			}else if("DDT".equals(nomeObjectRif)) {
				//Estraggo da Contabile
				StringBuilder sbCont = new StringBuilder();
				sbCont.append("SELECT count(idAliquotaIva) as numero ");
				sbCont.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sbCont.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				//Estraggo da DdtArticoli
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("ddtarticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("CostoPrezzoInput".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Articolo.catalogo".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Seduta".equals(nomeObjectRif)) {
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Fattura".equals(nomeObjectRif)) {
				/**
				 * Estraggo da Contabile
				 */
				StringBuilder sbCont = new StringBuilder();
				sbCont.append("SELECT count(idAliquotaIva) as numero ");
				sbCont.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sbCont.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da Fatture
				 */
				StringBuilder sbSpese = new StringBuilder();
				sbSpese.append("SELECT count(id) as numero ");
				sbSpese.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBolli = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseBancarie = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseTrasporto = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseAccessorie = ? ");
				sbSpese.append(" or idAliquotaIvaContributoIntegrativo = ? ");
				sth = conn.prepareStatement(sbSpese.toString());
				sth.setInt(1, id); 
				sth.setInt(2, id); 
				sth.setInt(3, id);
				sth.setInt(4, id); 
				sth.setInt(5, id); 
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da FatturaArticoli
				 */
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("OrdineFornitore".equals(nomeObjectRif)) {
				/**
				 * Estraggo da Contabile
				 */
				StringBuilder sbCont = new StringBuilder();
				sbCont.append("SELECT count(idAliquotaIva) as numero ");
				sbCont.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
				sbCont.append("WHERE idAliquotaIva = ? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da ordineFornitore
				 */
				StringBuilder sbSpese = new StringBuilder();
				sbSpese.append("SELECT count(id) as numero ");
				sbSpese.append("FROM ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBolli = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseBancarie = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseTrasporto = ? ");
				sbSpese.append(" or idAliquotaIvaSpeseAccessorie = ? ");
				sbSpese.append(" or idAliquotaIvaContributoIntegrativo = ? ");
				sth = conn.prepareStatement(sbSpese.toString());
				sth.setInt(1, id); 
				sth.setInt(2, id); 
				sth.setInt(3, id);
				sth.setInt(4, id); 
				sth.setInt(5, id); 
				rs = sth.executeQuery();

				while(rs.next()){
					retVal = retVal + rs.getInt("numero");
				}

				/**
				 * Estraggo da OrdineFornitoreArticoli
				 */
				sb.append("SELECT count(idAliquotaIva) as numero ");
				sb.append("FROM ").append(StringUtility.getNomeTable("ordineFornitoreArticoli")).append(" ");
				sb.append("WHERE idAliquotaIva=? ");
			}

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}
			
		}catch(Throwable e){
			throw e;
		}finally{
			try {sth.close(); sth = null;} catch(Exception e){sth = null;} finally{sth = null;}
			try {rs.close(); rs = null;} catch(Exception e){rs = null;} finally{rs = null;}
		}

		return retVal;

	}

	/**============================================================================================
	 * UPDATE-ALIQUOTA-IVA
	 * @throws SQLException
	 */
	public boolean updateSettingAliquotaIva(Connection conn, int idAliquotaOLD, int idAliquotaNew, String nomeObjectRif) throws SQLException{
		boolean retVal = false;

		PreparedStatement sth = null;
		ResultSet rs = null;

		StringBuilder sb = new StringBuilder();

		try{

			if("Articolo".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("articoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Cliente".equals(nomeObjectRif) || "Fornitore".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("contabile")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? and nomeObjectRif='").append(nomeObjectRif).append("'");
			}else if("DDT".equals(nomeObjectRif)) {
				//Aggiorno Contabile
				StringBuilder sbCont = new StringBuilder();
				sbCont.append("UPDATE ").append(StringUtility.getNomeTable("contabile")).append(" set ");
				sbCont.append("idAliquotaIva=? ");
				sbCont.append("WHERE idAliquotaIva=? and nomeObjectRif='").append(nomeObjectRif).append("'");

				sth = conn.prepareStatement(sbCont.toString());
				sth.setInt(1, idAliquotaNew);
				sth.setInt(2, idAliquotaOLD);
				int rowsUpdate = sth.executeUpdate();
				if (rowsUpdate != 0){  
					//OK
					retVal = true;
				}

				//Aggiorno DdtArticoli
				sb.append("UPDATE ").append(StringUtility.getNomeTable("ddtarticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("CostoPrezzoInput".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Articolo.catalogo".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Seduta".equals(nomeObjectRif)) {
				sb.append("UPDATE ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}else if("Fattura".equals(nomeObjectRif)) {
				LinkedList listaSBspese = new LinkedList();
				
				StringBuilder sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseBolli=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBolli=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseBancarie=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseBancarie=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseTrasporto=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseTrasporto=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaSpeseAccessorie=? ");
				sbSpese.append("WHERE idAliquotaIvaSpeseAccessorie=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("contabile")).append(" set ");
				sbSpese.append("idAliquotaIva=? ");
				sbSpese.append("WHERE idAliquotaIva=? and nomeObjectRif='").append(nomeObjectRif).append("'");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
				sbSpese.append("idAliquotaIvaContributoIntegrativo=? ");
				sbSpese.append("WHERE idAliquotaIvaContributoIntegrativo=? ");
				listaSBspese.add(sbSpese.toString());
				
				sbSpese = new StringBuilder();
				sbSpese.append("UPDATE ").append(StringUtility.getNomeTable("config")).append(" set ");
				sbSpese.append("valore=? ");
				sbSpese.append("WHERE chiave = 'ID_IVA_CONTRIB_INTEGR' and valore=? ");
				listaSBspese.add(sbSpese.toString());
				
				Iterator iLista = listaSBspese.iterator();
				while (iLista.hasNext()){
					String sbSQL = (String)iLista.next();
					sth = conn.prepareStatement(sbSQL);
					sth.setInt(1, idAliquotaNew);
					sth.setInt(2, idAliquotaOLD);
					int rowsUpdate = sth.executeUpdate();
					if (rowsUpdate != 0){  
						//OK
						retVal = true;
					}
				}			

				//Aggiorno fattureArticoli
				sb.append("UPDATE ").append(StringUtility.getNomeTable("fattureArticoli")).append(" set ");
				sb.append("idAliquotaIva=? ");
				sb.append("WHERE idAliquotaIva=? ");
			}

			//Esecuzione Query
			sth = conn.prepareStatement(sb.toString());
			
			sth.setInt(1, idAliquotaNew);
			sth.setInt(2, idAliquotaOLD);
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){  
				//OK
				retVal = true;
			}

		}catch(Throwable e){
			throw e;
		}finally{
			try {sth.close(); sth = null;} catch(Exception e){sth = null;} finally{sth = null;}
			try {rs.close(); rs = null;} catch(Exception e){rs = null;} finally{rs = null;}
		}

		return retVal;

	}

	/**=============================================================================================
	 *
	 * ..::: USED ALIQUOTE IVA :::..
	 */
	public int getUsedAliquotaIva(Connection conn, int id) throws SQLException{
		int retVal = 0;

		PreparedStatement sth = null;
		ResultSet rs = null;

		StringBuilder sb = new StringBuilder();

		try{

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("articoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("contabile")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddtarticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInputArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();

			sb.append("SELECT count(idAliquotaIva) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ");
			sb.append("WHERE idAliquotaIva = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}

			sb = new StringBuilder();
			sb.append("SELECT count(id) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE idAliquotaIvaSpeseBolli = ? ");
			sb.append(" or idAliquotaIvaSpeseBancarie = ? ");
			sb.append(" or idAliquotaIvaSpeseTrasporto = ? ");
			sb.append(" or idAliquotaIvaSpeseAccessorie = ? ");
			sb.append(" or idAliquotaIvaContributoIntegrativo = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			sth.setInt(2, id);
			sth.setInt(3, id);
			sth.setInt(4, id);
			sth.setInt(5, id);
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}
			
			sb = new StringBuilder();

			sb.append("SELECT count(valore) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("config")).append(" ");
			sb.append("WHERE valore = ? and chiave = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			sth.setString(2, "ID_IVA_CONTRIB_INTEGR");
			rs = sth.executeQuery();

			while(rs.next()){
				retVal = retVal + rs.getInt("numero");
			}
			
		}catch(Throwable e){
			throw e;
		}finally{
			try {sth.close(); sth = null;} catch(Exception e){sth = null;} finally{sth = null;}
			try {rs.close(); rs = null;} catch(Exception e){rs = null;} finally{rs = null;}
		}

		return retVal;

	}

}
