package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneDDT {

	public HashMap getElencoInfoDocumentoDDTGiaPresenti(Connection conn, DocumentoDDT documentoDDT, ResourceBundle rb) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE ( ");
			sb.append("numero = ? and anno = ? and gruppo = ? ");
			sb.append(" ) and id != ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, documentoDDT.getNumero());
			sth.setString(2, documentoDDT.getAnno());
			sth.setString(3, documentoDDT.getGruppo());
			sth.setInt(4, documentoDDT.getId());
			rs = sth.executeQuery();
			if (rs.next()){
				if (documentoDDT.getNumero().equalsIgnoreCase(rs.getString("numero"))){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.numero", "");
					retVal.put("numeroDDT", msg);
				}
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;
	}
	
	public HashMap getElencoInfoDocumentoDDTNonValidi(Connection conn, DocumentoDDT documentoDDT, ResourceBundle rb){
		HashMap retVal = new HashMap();
		try{
			if ("".equals(documentoDDT.getData())){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireDataDDT", "");
				retVal.put("dataDDT", msg);
			} else {
				String timeStampDataDDTPrec = null;
				String timeStampDataDDTSucc = null;
				if (documentoDDT.getId() == -1){
					try{
						String anno = StringUtility.getYearFromTimeStamp(documentoDDT.getData(), 2);
						int idUltimoDDT = getUltimoIdDDTInserito(conn, documentoDDT.getGruppo(), documentoDDT.getTipo(), anno);
						timeStampDataDDTPrec = getDataDDTFromId(conn, idUltimoDDT);
					} catch (SQLException sqlE){
					}

				} else {
					try{
						DocumentoDDT docDDTOrig = getDocumentoDDTFromId(conn, documentoDDT.getId(), rb);
						if (docDDTOrig != null){
							String annoDDT = StringUtility.getYearFromTimeStamp(documentoDDT.getData(), 2);
							String annoORIG = StringUtility.getYearFromTimeStamp(docDDTOrig.getData(), 2);
							//caso semplice: stesso anno e stesso gruppo / tipo
							if (documentoDDT.getGruppo().equals(docDDTOrig.getGruppo())
									&& documentoDDT.getTipo().equals(docDDTOrig.getTipo()) 
									&& annoDDT.equals(annoORIG)){
								int idDDTPrec = getIdDDTPrecedente(conn, documentoDDT.getId(), rb);
								int idDDTSucc = getIdDDTSuccessivo(conn, documentoDDT.getId(), rb);
								timeStampDataDDTPrec = getDataDDTFromId(conn, idDDTPrec);
								timeStampDataDDTSucc = getDataDDTFromId(conn, idDDTSucc);										
							} else {
								//verificare che il ddt originale sia l'ultimo per il suo gruppo, tipo e anno:
								//se lo e' allora si potrà usarlo per l'anno attuale!
								int ultimoIdDDTInserito = getUltimoIdDDTInserito(conn, docDDTOrig.getGruppo(), docDDTOrig.getTipo(), annoORIG);
								if (ultimoIdDDTInserito != docDDTOrig.getId()){
									String msg = StringUtility.getStrLocale(rb, "gestDDT.nonUltimoDDT", "");
									retVal.put("dataDDT", msg);
								} else {
									int idUltimoDDT = getUltimoIdDDTInserito(conn, documentoDDT.getGruppo(), documentoDDT.getTipo(), annoDDT);
									timeStampDataDDTPrec = getDataDDTFromId(conn, idUltimoDDT);
								}
							}

						} 
					} catch (SQLException sqlE){
					}
				}
				try{
					long tStampReadDate = Long.parseLong(documentoDDT.getData());
					if (timeStampDataDDTPrec != null){
						long tStampPrec = Long.parseLong(timeStampDataDDTPrec);
						if (tStampReadDate < tStampPrec){
							String strDataPrec = StringUtility.getDataFromTimeStamp(timeStampDataDDTPrec, "dd-MM-yyyy");
							String strDataRead = StringUtility.getDataFromTimeStamp(documentoDDT.getData(), "dd-MM-yyyy");
							if (!strDataPrec.equals(strDataRead)){
								String msg = StringUtility.getStrLocale(rb, "gestDDT.dataDDTantecedente", "");
								retVal.put("dataDDT", msg);
							}
						}
					}
					if (timeStampDataDDTSucc != null){
						long tStampSucc = Long.parseLong(timeStampDataDDTSucc);
						if (tStampReadDate > tStampSucc){
							String strDatSucc = StringUtility.getDataFromTimeStamp(timeStampDataDDTSucc, "dd-MM-yyyy");
							String strDataRead = StringUtility.getDataFromTimeStamp(documentoDDT.getData(), "dd-MM-yyyy");
							if (!strDatSucc.equals(strDataRead)){
								String msg = StringUtility.getStrLocale(rb, "gestDDT.dataDDTsuccessiva", "");
								retVal.put("dataDDT", msg);
							}
						}					
					}
				} catch (Exception e){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.dataDDTnonConforme", "");
					retVal.put("dataDDT", msg);
				}
			}
			if (!"".equals(documentoDDT.getData()) && !"".equals(documentoDDT.getDataPartenza1())){
				try{
					long tSDataDDT = Long.parseLong(documentoDDT.getData());
					long tSPartenza1 = Long.parseLong(documentoDDT.getDataPartenza1());
					if (tSPartenza1 < tSDataDDT){
						String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTantecedente", "");
						retVal.put("dataPartenza1DDT", msg);
					}
				} catch (Exception e){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTnonConforme", "");
					retVal.put("dataPartenza1DDT", msg);
				}
			}			
			if (!"".equals(documentoDDT.getData()) && !"".equals(documentoDDT.getDataPartenza2())){
				try{
					long tSDataDDT = Long.parseLong(documentoDDT.getData());
					long tSPartenza2 = Long.parseLong(documentoDDT.getDataPartenza2());
					if (tSPartenza2 < tSDataDDT){
						String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTantecedente", "");
						retVal.put("dataPartenza2DDT", msg);
					}
				} catch (Exception e){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTnonConforme", "");
					retVal.put("dataPartenza2DDT", msg);
				}
			}			
			if (documentoDDT.getDestinatario() == null){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireDestinatario", "");
				retVal.put("idDestinatarioDDT", msg);
			}
			if ((documentoDDT.getVettore1() == null || documentoDDT.getVettore1().getId() == -1) &&
					(documentoDDT.getVettore2() == null || documentoDDT.getVettore2().getId() == -1)){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireTrasportatore", "");
				retVal.put("idVettore1DDT", msg);
			}
			if ("".equals(documentoDDT.getNumeroColli())){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireNumeroColli", "");
				retVal.put("numeroColliDDT", msg);
			}
			if (documentoDDT.getCausaleMagazzino() == null){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireCausaleMagazzino", "");
				retVal.put("idCausaleMagazzinoDDT", msg);
			}
			if (documentoDDT.getPorto() == null){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserirePorto", "");
				retVal.put("idPortoDDT", msg);
			}
			if (documentoDDT.getSedeDestinazione() != null){
				GestioneSede gestSede = new GestioneSede();
				retVal.putAll(gestSede.getElencoInfoSedeNonValidi(documentoDDT.getSedeDestinazione(), "DestinazioneDDT", rb));
			} else {
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireDestinazione", "");
				retVal.put("destinazioneDDT", msg);
			}
			if (documentoDDT.getContabile() != null){
				GestioneContabile gestCont = new GestioneContabile();
				retVal.putAll(gestCont.getElencoInfoContabileNonValidi(documentoDDT.getContabile(), "DestinatarioDDT", rb));
			}

			if (documentoDDT.getMappaArticoli() != null){
				Iterator iMappArt = documentoDDT.getMappaArticoli().keySet().iterator();
				while (iMappArt.hasNext()){
					ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iMappArt.next());
					if (artDDT != null){
						if (artDDT.getQta() == 0){
							String msg = StringUtility.getStrLocale(rb, "gestDDT.qtaArticoloNonValido", "");
							retVal.put("", msg);
						}
					}
				}
			}

		} catch (NullPointerException npE){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestDDT.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}

	public LinkedHashMap getElencoArticoliDDTfromIdDDT(Connection conn, int idDDT, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDDT, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
			sb.append("WHERE idDDT = ? ");
			sb.append("order by posizione");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDDT);
			rs = sth.executeQuery();
			while (rs.next()){			
				ArticoloDDT artDDT = new ArticoloDDT();
				artDDT.setId(rs.getInt("id"));
				artDDT.setIdDDT(rs.getInt("idDDT"));
				artDDT.setIdArticolo(rs.getInt("idArticolo"));
				artDDT.setCodiceArticolo(rs.getString("codiceArticolo"));
				artDDT.setTipo(rs.getString("tipo"));
				artDDT.setDescrizione(rs.getString("descrizione"));
				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0) ? -1 : rs.getInt("idUnitaMisura");
				artDDT.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));
				artDDT.setPrezzoBase(rs.getDouble("prezzo"));
				artDDT.setImponibile(rs.getDouble("imponibile"));
				artDDT.setSconto(rs.getDouble("sconto"));
				artDDT.setQta(rs.getDouble("qta"));
				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0) ? -1 : rs.getInt("idAliquotaIva"); 
				artDDT.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));
				artDDT.setPosizione(rs.getInt("posizione"));
				artDDT.setIdMagazzino(rs.getInt("idMagazzino"));
				artDDT.setOwner(rs.getString("owner"));
				artDDT.setOwnerModifica(rs.getString("ownerModifica"));
				artDDT.setTimeStampModifica(rs.getString("timeStampCreazione"));
				artDDT.setTimeStampModifica(rs.getString("timeStampModifica"));
				String keyMappa = StringUtility.getKeyMappaArticolo(artDDT.getIdMagazzino(), artDDT.getIdArticolo());
				retVal.put(keyMappa, artDDT);										
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;

	}


	public ArticoloDDT getArticoloDDTFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		ArticoloDDT retVal = null;
		try{
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDDT, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while (rs.next()){			
				retVal = new ArticoloDDT();
				retVal.setId(rs.getInt("id"));
				retVal.setIdDDT(rs.getInt("idDDT"));
				retVal.setIdArticolo(rs.getInt("idArticolo"));
				retVal.setCodiceArticolo(rs.getString("codiceArticolo"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));
				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0) ? -1 : rs.getInt("idUnitaMisura");
				retVal.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));
				retVal.setPrezzoBase(rs.getDouble("prezzo"));
				retVal.setImponibile(rs.getDouble("imponibile"));
				retVal.setSconto(rs.getDouble("sconto"));
				retVal.setQta(rs.getDouble("qta"));
				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0) ? -1 : rs.getInt("idAliquotaIva"); 
				retVal.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));
				retVal.setPosizione(rs.getInt("posizione"));
				retVal.setIdMagazzino(rs.getInt("idMagazzino"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampModifica(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;

	}
	
	public HashMap getMappaMaxDataArticoliDDTfromListaIdDDT(Connection conn, LinkedList listaIdDDT) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		LinkedList listaDate = new LinkedList();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ddtArt.idDDT as idDDT, art.timeStampCreazione as timeStampCreazione, ");
			sb.append("art.timeStampModifica as timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" as ddtArt, ");
			sb.append(StringUtility.getNomeTable("articoli")).append(" as art ");
			sb.append("WHERE ").append(StringUtility.getSQLString("ddtArt.idDDT", listaIdDDT, true, false)).append(" ");
			sb.append("and ddtArt.tipo = 'ARTICOLO' and ddtArt.idArticolo=art.id ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()){
				Integer idDDT = rs.getInt("idDDT");
//				gestisco le date: devo andare a prendere l'articolo con timestamp massimo
				listaDate.clear();
				listaDate.add(rs.getString("timeStampCreazione"));
				listaDate.add(rs.getString("timeStampModifica"));
				listaDate.add(retVal.get(idDDT));
				
				retVal.put(idDDT, Long.toString(StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate)));
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;
	}
		
}
