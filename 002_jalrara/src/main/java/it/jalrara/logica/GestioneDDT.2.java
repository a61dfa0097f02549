package it.jalrara.logica;

import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class GestioneDDT {

	/*
	 * FUNZIONI DI RECUPERO DATI
	 */
	public LinkedList getElencoIdDDT(
			Connection conn,
			DocumentoDDT ddtSearch,
			Utente utente,
			String operatore,
			String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try {
			LinkedList listaIdUtentiVisibili = null;
			//recupero i permessi dell'utente
			boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
			boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, null, false);
			if (utente != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}
			StringBuilder sb = new StringBuilder();
			//valori delle date passati come parametri della query
			LinkedList parametriData = new LinkedList();
			sb.append("SELECT ").append("id, idCausaleMagazzino, idDestinatario, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			if (ddtSearch != null) {
				if ("and".equalsIgnoreCase(operatore)) {
					sb.append("WHERE 1=1 ");
				} else {
					sb.append("WHERE 1!=1 ");
				}
				String filtroNumero = ddtSearch.getNumero() != null ? ddtSearch.getNumero() : "";
				if (!"".equals(filtroNumero)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("numero", "%" + filtroNumero + "%", false, false));
				}
				String filtroAnno = ddtSearch.getAnno() != null ? ddtSearch.getAnno() : "";
				if (!"".equals(filtroAnno)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("anno", filtroAnno, false, false));
				}
				if (ddtSearch.getTipo() != null && !"ALL".equals(ddtSearch.getTipo())) {
					String filtroTipo = ddtSearch.getTipo();
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("tipo", filtroTipo, false, false));
				}
				String filtroGruppo = ddtSearch.getGruppo() != null ? ddtSearch.getGruppo() : "";
				if (!"".equals(filtroGruppo)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("gruppo", filtroGruppo, false, false));
				}
				String filtroData = ddtSearch.getData() != null ? ddtSearch.getData() : "";
				if (!"".equals(filtroData)) {
					if (filtroData.contains("-")) {
						String[] strTmp = filtroData.split("-");
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";
						//ricerca tra le due date
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						if ("".equals(fData1)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData1.trim());
						}
						sb.append(" and ");
						if ("".equals(fData2)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData2.trim());
						}
						sb.append(" ) ");
					} else {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("data", filtroData, false, false));
					}
				}
				//stato
				if (ddtSearch.getStato() != null && ddtSearch.getStato().getId() != -1) {
					String filtroStato = Integer.toString(ddtSearch.getStato().getId());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("statoDDT", filtroStato, false, false));
				}
				if (ddtSearch.getIdFattura() != -1 && ddtSearch.getIdFattura() != 0) {
					String filtroIdFattura = Integer.toString(ddtSearch.getIdFattura());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idFattura", filtroIdFattura, false, false));
				}
				//dati fattura
				if (ddtSearch.getNumeroFattura() != null && !"".equals(ddtSearch.getNumeroFattura())) {
					GestioneFatture gestFatt = new GestioneFatture();
					DocumentoFattura searchFatt = new DocumentoFattura();
					searchFatt.setNumero(ddtSearch.getNumeroFattura());
					LinkedList listaIdFatt = gestFatt.getElencoIdFatture(conn, searchFatt, (utente != null ? utente.getIdUser() : null), "and", "");
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idFattura", listaIdFatt, true, false)).append(" ");
				}
				
				//set di vari attributi
				if (ddtSearch.getPorto() != null && ddtSearch.getPorto().getId() != -1) {
					String filtroPorto = Integer.toString(ddtSearch.getPorto().getId());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idPorto", filtroPorto, false, false));
				}
				String filtroSegueFattura = ddtSearch.getSegueFattura() != null ? ddtSearch.getSegueFattura() : "";
				if (!"".equals(filtroSegueFattura)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("segueFattura", "%" + filtroSegueFattura + "%", false, false));
				}
				String filtroIdVettore1 = "";
				if (ddtSearch.getVettore1() != null && ddtSearch.getVettore1().getId() != -1 && ddtSearch.getVettore1().getId() != 0) {
					filtroIdVettore1 = Integer.toString(ddtSearch.getVettore1().getId());
				}
				String filtroIdVettore2 = "";
				if (ddtSearch.getVettore2() != null && ddtSearch.getVettore2().getId() != -1 && ddtSearch.getVettore2().getId() != 0) {
					filtroIdVettore2 = Integer.toString(ddtSearch.getVettore2().getId());
				}
				if (filtroIdVettore1.equals(filtroIdVettore2) && !"".equals(filtroIdVettore1)) {
					sb.append(" ").append(operatore).append(" ( ");
					sb.append(StringUtility.getSQLString("idVettore1", filtroIdVettore1, false, false));
					sb.append(" or ");
					sb.append(StringUtility.getSQLString("idVettore2", filtroIdVettore2, false, false));
					sb.append(" ) ");
				} else {
					if (!"".equals(filtroIdVettore1)) {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idVettore1", filtroIdVettore1, false, false));
					}
					if (!"".equals(filtroIdVettore2)) {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idVettore2", filtroIdVettore2, false, false));
					}
				}
				String filtroDataPartenza1 = ddtSearch.getDataPartenza1() != null ? ddtSearch.getDataPartenza1() : "";
				String filtroDataPartenza2 = ddtSearch.getDataPartenza2() != null ? ddtSearch.getDataPartenza2() : "";
				if (filtroDataPartenza1.equals(filtroDataPartenza2) && !"".equals(filtroDataPartenza1)) {
					sb.append(" ").append(operatore).append(" ( ");
					String dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza1, "dd-MM-yyyy");
					filtroDataPartenza1 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
					sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza1/1000), '%d-%m-%Y') ");
					sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza1).append("/1000), '%d-%m-%Y') ");
					sb.append(" or ");
					dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza2, "dd-MM-yyyy");
					filtroDataPartenza2 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
					sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza2/1000), '%d-%m-%Y') ");
					sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza2).append("/1000), '%d-%m-%Y') ");
					sb.append(" ) ");
				} else {
					if (!"".equals(filtroDataPartenza1)) {
						sb.append(" ").append(operatore).append(" ");
						String dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza1, "dd-MM-yyyy");
						filtroDataPartenza1 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
						sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza1/1000), '%d-%m-%Y') ");
						sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza1).append("/1000), '%d-%m-%Y') ");
					}
					if (!"".equals(filtroDataPartenza2)) {
						sb.append(" ").append(operatore).append(" ");
						String dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza2, "dd-MM-yyyy");
						filtroDataPartenza2 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
						sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza2/1000), '%d-%m-%Y') ");
						sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza2).append("/1000), '%d-%m-%Y') ");
					}
				}
				String filtroImballo = ddtSearch.getImballo() != null ? Integer.toString(ddtSearch.getImballo().getId()) : "";
				if (!"".equals(filtroImballo)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idImballo", filtroImballo, false, false));
				}
				String filtroNumeroColli = ddtSearch.getNumeroColli() != null ? ddtSearch.getNumeroColli() : "";
				if (!"".equals(filtroNumeroColli)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("numeroColli", "%" + filtroNumeroColli + "%", false, false));
				}
				String filtroPesoTotale = ddtSearch.getPesoTotale() != null ? ddtSearch.getPesoTotale() : "";
				if (!"".equals(filtroPesoTotale)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("pesoTotale", "%" + filtroPesoTotale + "%", false, false));
				}
				
				String filtroAnnotazioni = ddtSearch.getAnnotazioni() != null ? ddtSearch.getAnnotazioni() : "";
				if (!"".equals(filtroAnnotazioni)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("annotazioni", "%" + filtroAnnotazioni + "%", false, false));
				}
				
				String filtroVostroRiferimento = ddtSearch.getVostroRiferimento() != null ? ddtSearch.getVostroRiferimento() : "";
				if (!"".equals(filtroVostroRiferimento)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("vostroRiferimento", "%" + filtroVostroRiferimento + "%", false, false));
				}
				
				
				String filtroCausaleMagazzino = "";
				if (ddtSearch.getCausaleMagazzino() != null && ddtSearch.getCausaleMagazzino().getId() != -1) {
					filtroCausaleMagazzino = Integer.toString(ddtSearch.getCausaleMagazzino().getId());
				}
				if (!"".equals(filtroCausaleMagazzino)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idCausaleMagazzino", filtroCausaleMagazzino, false, false));
				}
				
				
//	 			Destinatario
				String filtroIdDestinatario = "";
				LinkedList listaIdCausali = new LinkedList();
				if (ddtSearch.getDestinatario() != null) {
					if (ddtSearch.getDestinatario() instanceof Cliente) {
						filtroIdDestinatario = Integer.toString(((Cliente)ddtSearch.getDestinatario()).getId());
						listaIdCausali = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn, "cli");
					} else if (ddtSearch.getDestinatario() instanceof Fornitore) {
						filtroIdDestinatario = Integer.toString(((Fornitore)ddtSearch.getDestinatario()).getId());
						listaIdCausali = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn, "for");
					}
				}
				if (!"".equals(filtroIdDestinatario)) {
					sb.append(" ").append(operatore).append(" ");
					if ("".equals(filtroCausaleMagazzino)) {
						sb.append(" ( ");
						sb.append(StringUtility.getSQLString("idDestinatario", filtroIdDestinatario, false, false)); 
						sb.append(" and ");
						sb.append(StringUtility.getSQLString("idCausaleMagazzino", listaIdCausali, true, false)).append(" ");
						sb.append(" ) ");
					} else {
						sb.append(StringUtility.getSQLString("idDestinatario", filtroIdDestinatario, false, false)); 
					}
				}

				String filtroIdAgente = ddtSearch.getAgente() != null ? Integer.toString(((Fornitore)ddtSearch.getAgente()).getId()) : "";
				if (!"".equals(filtroIdAgente)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idAgente", filtroIdAgente, false, false)); 
				}
			}
			if (orderBy == null || "".equals(orderBy)) {
				sb.append(" order by id desc ");
			} else {
				sb.append(" order by ").append(orderBy);
			}
			sth = conn.prepareStatement(sb.toString());
			for (int i = 0; i < parametriData.size(); i++) {
				sth.setString(i + 1, (String) parametriData.get(i));
			}
			rs = sth.executeQuery();
			while (rs.next()) {
				String owner = rs.getString("owner");

				int idDDT = rs.getInt("id");
				int idDestinatario = rs.getInt("idDestinatario");
				int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <= 0 ? -1 : rs.getInt("idCausaleMagazzino");
				boolean salvaID = true;
				if (listaIdUtentiVisibili != null) {
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						salvaID = false;
					}
				}
				//controllo l'idDestinatario se esistono i permessi
				CausaleMagazzino causMag = (CausaleMagazzino)mappaCausale.get(idCausaleMagazzino);
				if (causMag != null) {
					if (causMag.isForDDT() && "for".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {
						if (!viewFornitore) {
							salvaID = false;
						}
					} else if (causMag.isForDDT() && "cli".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {
						if (!viewCliente) {
							salvaID = false;
						}
					}
				}
				
				if (salvaID) {
					retVal.add(new Integer(idDDT));
				}
			}
		} finally {
			try {
				sth.close(); sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				try {
					rs.close(); rs = null;
				} catch (Exception e) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	public LinkedList getElencoIdDDTFromIdFattura( Connection conn, int idFattura, String idUser) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try
		{
			LinkedList listaIdUtentiVisibili = null;
			if(idUser != null)
			{
			    GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser( conn, idUser );
			}
            
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append( "id, owner " );
			sb.append( "FROM " ).append( StringUtility.getNomeTable( "ddt" ) ).append( " " );
			sb.append( "WHERE idFattura = ? " );
			sb.append( " order by id desc " );
            
    		sth = conn.prepareStatement( sb.toString() );
    		sth.setInt( 1, idFattura );
    		
			rs = sth.executeQuery();
			while( rs.next() )
			{
				String owner = rs.getString( "owner" );

				int idDDT = rs.getInt( "id" );
				if( listaIdUtentiVisibili != null )
				{
					if( StringUtility.isOwnerPresenteInLista( listaIdUtentiVisibili, owner ))
					{
						retVal.add(new Integer( idDDT ));
					}
				}
				else
				{
					retVal.add(new Integer( idDDT ));
				}
			}
		}
		finally
		{
			try{ sth.close(); sth = null; } catch( Exception e ){ sth = null; }
			try{ rs.close(); rs= null; } catch( Exception e ){ rs = null; }
		}
		return retVal;
	}
	
	public HashMap getStrNumeroDDTRifFromListaIdFattura( Connection conn, LinkedList listaIDFattura ) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		retVal = Utility.getMappaFromLista(listaIDFattura, "");
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append( "idFattura, numero " );
			sb.append( "FROM " ).append( StringUtility.getNomeTable( "ddt" ) ).append( " " );
			sb.append( "WHERE " ).append( StringUtility.getSQLString( "idFattura", listaIDFattura, true, false ) ).append( " " );
            
    		sth = conn.prepareStatement( sb.toString() );
			rs = sth.executeQuery();
			while( rs.next() )
			{
				Integer idFattura = rs.getInt( "idFattura" );
				String numero = rs.getString( "numero" ).replaceAll(" ", "&nbsp;");
				String strNumeriDDT = retVal.get( idFattura ) != null ? (String)retVal.get( idFattura ) : "";
				strNumeriDDT += (strNumeriDDT.equals( "" ) ? numero : ",<br />" + numero );
				retVal.put( idFattura, strNumeriDDT );
			}
		}
		finally
		{
			try{ sth.close(); sth = null; } catch( Exception e ){ sth = null; }
			try{ rs.close(); rs= null; } catch( Exception e ){ rs = null; }
		}
		return retVal;
	}
}
