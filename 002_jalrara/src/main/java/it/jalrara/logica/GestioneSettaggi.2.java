package it.jalrara.logica;

import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Lingua;
import it.jalrara.bean.TipoPagamento;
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
import java.util.LinkedList;

public class GestioneSettaggi {

	public boolean isCodiceTipoPagamentoGiaUsato(Connection conn, TipoPagamento tipoPay) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append("id").append(" ");
			sb.append("FROM ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			sb.append("WHERE ");
			sb.append("( ").append("UPPER(").append("codice")
			      .append(")= ? ").append(" ) ");
			sb.append("and ");
			sb.append("id").append(" != ?").append(" ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipoPay.getCodice());
			sth.setInt(2, tipoPay.getId());
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
			try{rs.close(); rs = null;}catch(Exception ex){rs = null;}
		}
		return retVal;
	}

	public HashMap getMappaDatiTipoPayPerForm(Connection conn, TipoPagamento tipoPay) throws SQLException{
		HashMap retVal = new HashMap();
		if (tipoPay!=null){
			retVal.put("codice", tipoPay.getCodice());				
			LinkedHashMap mappaLocaleSupp = it.jalrara.utility.Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while (iSupp.hasNext()){
				Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_"+linguaSup.getNomeColonna();
				HashMap mappaStrTipiPay = DbUtility.getMappaStrLocaleFromDB(conn, "tipoPagamento", linguaSup.getLocale());
				String nome = (String) mappaStrTipiPay.get(tipoPay.getCodice()+".nome");
				String desc = (String) mappaStrTipiPay.get(tipoPay.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null)?nome:tipoPay.getNome());
				retVal.put("descrizione"+ext, (desc!=null)?desc:tipoPay.getDescrizione());				
			}	
		}	
		return retVal;
	}


	public int insertTipoPayReturnID(Connection conn, TipoPagamento tipoPay, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("tipoPagamento")).append(" ");
			sb.append("(");
				sb.append("codice")
				.append(", ").append("nome")
				.append(", ").append("descrizione")
				.append(", ").append("tipo");
				sb.append(", ").append("ordine");
				sb.append(", timeStampModifica");
				sb.append(", timeStampCreazione");
			sb.append(") ");
			sb.append("values(");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?,");
				sb.append("?");
			sb.append(") ");
			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);

			sthInsert.setString(1,tipoPay.getCodice());
			sthInsert.setString(2,tipoPay.getNome());
			sthInsert.setString(3,tipoPay.getDescrizione());
			sthInsert.setString(4,tipoPay.getTipo());
			sthInsert.setInt(5, (DbUtility.getMaxColonnaFromTable(conn, "tipoPagamento", "ordine") + 1));
			sthInsert.setString(6,Long.toString(System.currentTimeMillis()));
			sthInsert.setString(7,Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert>0){
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()){
					retVal = rs.getInt(1);
					
					String nomeTabella = StringUtility.getNomeTable("tipoPagamento");
					String chiave = tipoPay.getCodice()+".nome";
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
					
					chiave = tipoPay.getCodice()+".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue);
				}
				if (preferito){
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "TIPO_PAY_PREF", Integer.toString(retVal), "");
				}
			}
		} finally{
			try{sthInsert.close(); sthInsert = null;}catch(Exception ex){sthInsert = null;}
		}
		return retVal;
	}
	
	public boolean updateTipoPay(Connection conn, TipoPagamento tipoPay, HashMap nomeLingue, HashMap descLingue, boolean preferito) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			TipoPagamento tipoPayOld = this.getTipoPagamentoFromId(conn, tipoPay.getId(), null);
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("tipoPagamento")).append(" set ");
			sb.append("codice").append("=?, ");
			sb.append("nome").append("=?, ");
			sb.append("descrizione").append("=?, ");
			sb.append("tipo").append("=?, ");
			sb.append("timeStampModifica").append("=? ");
			sb.append("WHERE ");
			sb.append("id").append("=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipoPay.getCodice());
			sth.setString(2, tipoPay.getNome());
			sth.setString(3, tipoPay.getDescrizione());
			sth.setString(4, tipoPay.getTipo());
			sth.setString(5, Long.toString(System.currentTimeMillis()));
			sth.setInt(6, tipoPay.getId());

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate!=0){
				deleteMultilingua(conn, "tipoPagamento", tipoPayOld.getCodice()+".nome");
				deleteMultilingua(conn, "tipoPagamento", tipoPayOld.getCodice()+".descrizione");
				
				String nomeTabella = StringUtility.getNomeTable("tipoPagamento");
				String chiave = tipoPay.getCodice()+".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
				
				chiave = tipoPay.getCodice()+".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue);

				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if(preferito) {
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "TIPO_PAY_PREF", Integer.toString(tipoPay.getId()), "");
				}else {
					int idTipoPayPreferita = getIdTipoPagamentoPreferita(conn);
					if(idTipoPayPreferita == tipoPay.getId()) gestConf.deleteChiave(conn, "TIPO_PAY_PREF");
				}
				
				retVal = true;
			}
		} finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
		}
		return retVal;
	}
	
	public boolean setTipotoTipoPay(Connection conn, int idTipoPay, String tipo) throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("tipoPagamento")).append(" set ");
			sb.append("tipo").append("=?, ");
			sb.append("timeStampModifica").append("=? ");
			sb.append("WHERE ");
			sb.append("id").append("=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, tipo);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, idTipoPay);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate!=0){				
				retVal = true;
			}
		} finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
		}
		return retVal;
	}
	
	/*
	 * 1° elemento di ogni String[] = Codice XML 
	 * 2° elemento di ogni String[] = Nome ITA 
	 * 3° elemento di ogni String[] = Nome ENG
	 * 4° elemento di ogni String[] = Descrizione ITA 
	 * 5° elemento di ogni String[] = descrizione ENG
	 */
	public LinkedList getListaTipiPagamentoTemp(){
		LinkedList listaTipiPagamento = new LinkedList();
				
		listaTipiPagamento.add(new String[]{
				"MP01",
				"contanti",
				"cash",
				"contanti",
				"cash"}); 
		listaTipiPagamento.add(new String[]{
				"MP02",
				"assegno",
				"check",
				"assegno",
				"check"});
		listaTipiPagamento.add(new String[]{
				"MP03",
				"assegno circolare",
				"cashier's check",
				"assegno circolare",
				"cashier's check"});
		listaTipiPagamento.add(new String[]{
				"MP04",
				"contanti presso Tesoreria",
				"cash at Treasury",
				"contanti presso Tesoreria",
				"cash at Treasury"});
		listaTipiPagamento.add(new String[]{
				"MP05",
				"bonifico",
				"transfer",
				"bonifico",
				"transfer"});
		listaTipiPagamento.add(new String[]{
				"MP06",
				"vaglia cambiario",
				"promissory note",
				"vaglia cambiario",
				"promissory note"});
		listaTipiPagamento.add(new String[]{
				"MP07",
				"bollettino bancario",
				"bank bulletin",
				"bollettino bancario",
				"bank bulletin"});
		listaTipiPagamento.add(new String[]{
				"MP08",
				"carta di pagamento",
				"payment card",
				"carta di pagamento",
				"payment card"});
		listaTipiPagamento.add(new String[]{
				"MP09",
				"RID",
				"RID",
				"RID",
				"RID"});
		listaTipiPagamento.add(new String[]{
				"MP10",
				"RID utenze",
				"RID users",
				"RID utenze",
				"RID users"});
		listaTipiPagamento.add(new String[]{
				"MP11",
				"RID veloce",
				"Fast RID",
				"RID veloce",
				"Fast RID"});
		listaTipiPagamento.add(new String[]{
				"MP12",
				"Riba",
				"Bank receipt",
				"Riba",
				"Bank receipt"});
		listaTipiPagamento.add(new String[]{
				"MP13",
				"MAV",
				"MAV",
				"MAV",
				"MAV"});
		listaTipiPagamento.add(new String[]{
				"MP14", 
				"quietanza erario stato", 
				"receipts from the state", 
				"quietanza erario stato", 
				"receipts from the state"
				});
		listaTipiPagamento.add(new String[]{
				"MP15",
				"giroconto su conti di contabilit\u00E0 speciale",
				"transfer to special accounting accounts",
				"giroconto su conti di contabilit\u00E0 speciale",
				"transfer to special accounting accounts"});
		listaTipiPagamento.add(new String[]{
				"MP16",
				"domiciliazione bancaria",
				"bank domiciliation",
				"domiciliazione bancaria",
				"bank domiciliation"});
		listaTipiPagamento.add(new String[]{
				"MP17",
				"domiciliazione postale",
				"postal address",
				"domiciliazione postale",
				"postal address"});
		listaTipiPagamento.add(new String[]{
				"MP18",
				"bollettino di c/c postale",
				"postal c/c bulletin",
				"bollettino di c/c postale",
				"postal c/c bulletin"});
		listaTipiPagamento.add(new String[]{
				"MP19",
				"SEPA Direct Debit",
				"SEPA Direct Debit",
				"SEPA Direct Debit",
				"SEPA Direct Debit"});
		listaTipiPagamento.add(new String[]{
				"MP20",
				"SEPA Direct Debit CORE",
				"SEPA Direct Debit CORE",
				"SEPA Direct Debit CORE",
				"SEPA Direct Debit CORE"});
		listaTipiPagamento.add(new String[]{
				"MP21",
				"SEPA Direct Debit B2B",
				"SEPA Direct Debit B2B",
				"SEPA Direct Debit B2B",
				"SEPA Direct Debit B2B"});
		listaTipiPagamento.add(new String[]{
				"MP22",
				"Trattenuta su somme gi\u00E0 riscosse",
				"Deduction on sums already collected",
				"Trattenuta su somme gi\u00E0 riscosse",
				"Deduction on sums already collected"});

		return listaTipiPagamento;
	}
	
	public LinkedList getElencoTipiPagamentoE_Fatt_Static() {
		LinkedList retVal = new LinkedList();
		
		LinkedList listaTipiPay = this.getListaTipiPagamentoTemp();
		Iterator iter = listaTipiPay.iterator();
		while (iter.hasNext()){
			String[] array = (String[])iter.next();
			String codice = array[0];
			String nome = array[1];
			String descrizione = array[3];
			TipoPagamento tipoPagamento = new TipoPagamento();
			tipoPagamento.setId(-1);
			tipoPagamento.setCodice(codice);
			tipoPagamento.setNome(nome);
			tipoPagamento.setDescrizione(descrizione);
			tipoPagamento.setTipo("fattXML");
			retVal.add(tipoPagamento);
		}
				
		return retVal;
	}
	
	public boolean deleteCentroCosto(Connection conn, int id){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			CentroCosto centroCosto = getCentroCostoFromId(conn, id,null);
			String sql = "delete FROM "+StringUtility.getNomeTable("centriCosto")+" "
		      + "WHERE " + "id" + "=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, centroCosto.getId());
			
			int rows = sth.executeUpdate();
			if (rows > 0) {
				deleteMultilingua(conn, "centriCosto", centroCosto.getCodice()+".nome");
				deleteMultilingua(conn, "centriCosto", centroCosto.getCodice()+".descrizione");
					
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "CENTRO_COSTO_PREF");

				retVal = true;
            } 
			if(retVal) {
				int idCentroCostoDaFatt = getIDCCDaFatturareFromIDCC(conn, id);
				if(-1 != idCentroCostoDaFatt) {
					CentroCosto centroCostoFatt = getCentroCostoFromId(conn, idCentroCostoDaFatt,null);
					String sqlFatt = "delete FROM "+StringUtility.getNomeTable("centriCosto")+" "
				      + "WHERE " + "id" + "=? ";
					sth = conn.prepareStatement(sqlFatt);
					sth.setInt(1, centroCostoFatt.getId());
					
					rows = sth.executeUpdate();
					if (rows > 0) {
						deleteMultilingua(conn, "centriCosto", centroCostoFatt.getCodice()+".nome");
						deleteMultilingua(conn, "centriCosto", centroCostoFatt.getCodice()+".descrizione");
							
						GestioneConfigurazione gestConf = new GestioneConfigurazione();
						gestConf.deleteChiave(conn, "CENTRO_COSTO_PREF");
						
						// aggiorno chiave centri costo da fatturare solo se ne ho cancellati altri
						String mappaCCFattXml = gestConf.getConfigFromChiave(conn, "*", "CC_DA_FATTURARE");
						HashMap<Integer, Integer> mappaCCdaFatturare = Utility.getMappaFromXml(mappaCCFattXml, false);
						if(mappaCCdaFatturare != null) {
							mappaCCdaFatturare.remove(centroCosto.getId());
						}						
						gestConf.updateInsertConfigFromChiave(conn, "-", "*", "CC_DA_FATTURARE", Utility.getXmlFromMappa(mappaCCdaFatturare, false), "");
						retVal = true;
					}	
				} 
			}
		} catch (Exception e) {
            e.printStackTrace();
        } finally {
            try{sth.close(); sth = null;}catch(Exception e){sth = null;}
        }
		return retVal;
		
	}
	
	public boolean checkDeleteCentroCosto(Connection conn, int id){
		boolean retVal = false;
		try{
			int centroCostoGiaAssociato = this.getUsedCentroCosto(conn, id, true);
			if (centroCostoGiaAssociato==0){
				retVal = deleteCentroCosto(conn,id);
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}
		return retVal;
	}
	
	public boolean isCodiceCentroCostoGiaUsato(Connection conn, CentroCosto centroCosto) throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append("id").append(" ");
			sb.append("FROM ").append(StringUtility.getNomeTable("centriCosto")).append(" ");
			sb.append("WHERE ");
			sb.append("( ").append("UPPER(").append("codice")
			      .append(")= ? ").append(" ) ");
			sb.append("and ");
			sb.append("id").append(" != ?").append(" ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, centroCosto.getCodice());
			sth.setInt(2, centroCosto.getId());
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = true;
			}
		}finally{
			try{sth.close(); sth = null;}catch(Exception ex){sth = null;}
			try{rs.close(); rs = null;}catch(Exception ex){rs = null;}
		}
		return retVal;
	}

	public HashMap getMappaDatiCentroCostoPerForm(Connection conn, CentroCosto centroCosto) throws SQLException{
		HashMap retVal = new HashMap();
		if (centroCosto!=null){
			retVal.put("codice", centroCosto.getCodice());
			retVal.put("tipo", centroCosto.getTipo());

			LinkedHashMap mappaLocaleSupp = it.jalrara.utility.Utility.getLocaleSupportati();
			Iterator iSupp = mappaLocaleSupp.keySet().iterator();
			while (iSupp.hasNext()){
				Lingua linguaSup = (Lingua) mappaLocaleSupp.get((String)iSupp.next());
				String ext = "_"+linguaSup.getNomeColonna();
				
				HashMap mappaStrCentriCosto = DbUtility.getMappaStrLocaleFromDB(conn, "centriCosto", linguaSup.getLocale());
				String nome = (String) mappaStrCentriCosto.get(centroCosto.getCodice()+".nome");
				String desc = (String) mappaStrCentriCosto.get(centroCosto.getCodice()+".descrizione");
				
				retVal.put("nome"+ext, (nome!=null)?nome:centroCosto.getNome());
				retVal.put("descrizione"+ext, (desc!=null)?desc:centroCosto.getDescrizione());				
			}	
		}	
		return retVal;
	}

}
