package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.DueOggetti;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class GestioneAttivita {

//	metodi per il recupero dei dati
	public LinkedHashMap getMappaSchAttExtraFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {

		PreparedStatement sth = null; 
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idUser, data, chiave, valore, idObjectRif, nomeObjectRif, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				SchedaAttivitaExtra schAttExtra = new SchedaAttivitaExtra();
				schAttExtra.setId(rs.getInt("id"));
				schAttExtra.setIdUser(rs.getString("idUser"));
				schAttExtra.setData(rs.getString("data"));
				schAttExtra.setChiave(rs.getString("chiave"));
				schAttExtra.setValore(rs.getString("valore"));
				schAttExtra.setIdObjectRif(rs.getInt("idObjectRif"));
				schAttExtra.setNomeObjectRif(rs.getString("nomeObjectRif"));
				schAttExtra.setOwner(rs.getString("owner"));
				schAttExtra.setOwnerModifica(rs.getString("ownerModifica"));
				schAttExtra.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				schAttExtra.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.put(schAttExtra.getId(), schAttExtra);
			}
		} finally {
			try{sth.close(); sth = null;}catch(Exception e){}
			try{rs.close(); rs = null;}catch(Exception e){}
		}
		return retVal;
	}

	public int insertSchedaAttivitaExtraReturnID(Connection conn, SchedaAttivitaExtra schAttExtra) throws SQLException {

		PreparedStatement sthInsert = null;
		int retVal;

		retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
			sb.append("(idUser, data, chiave, valore, idObjectRif, nomeObjectRif, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, schAttExtra.getIdUser());
			sthInsert.setString(2, schAttExtra.getData());
			sthInsert.setString(3, schAttExtra.getChiave());
			sthInsert.setString(4, schAttExtra.getValore());
			sthInsert.setInt(5, schAttExtra.getIdObjectRif());
			sthInsert.setString(6, schAttExtra.getNomeObjectRif());
			sthInsert.setString(7, schAttExtra.getOwner());
			sthInsert.setString(8, schAttExtra.getOwnerModifica());
			sthInsert.setString(9, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();

			if(rowsInsert > 0) {

				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
		} finally{
			try{sthInsert.close(); sthInsert = null;}catch(Exception e){}
		}
		return retVal;
	}

	public boolean updateSchedaAttivitaExtra(Connection conn, SchedaAttivitaExtra schAttExtra) throws SQLException {

		PreparedStatement sth = null;
		boolean retVal;

		retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" set ");
			sb.append("idUser=?, data=?, chiave=?, valore=?, idObjectRif=?, nomeObjectRif=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, schAttExtra.getIdUser());
			sth.setString(2, schAttExtra.getData());
			sth.setString(3, schAttExtra.getChiave());
			sth.setString(4, schAttExtra.getValore());
			sth.setInt(5, schAttExtra.getIdObjectRif());
			sth.setString(6, schAttExtra.getNomeObjectRif());
			sth.setString(7, schAttExtra.getOwnerModifica());
			sth.setString(8, Long.toString(System.currentTimeMillis()));
			sth.setInt(9, schAttExtra.getId());
			sth.setString(10, schAttExtra.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0) {	
				retVal = true;
			}

		} finally{
			try{sth.close(); sth = null;}catch(Exception e){}
		}
		return retVal;
	}

	public boolean deleteSchedaAttivitaExtraFromId(Connection conn, int id) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {

			String sql = "delete from "+StringUtility.getNomeTable("schedaAttivitaExtra")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally{
			try{sth.close(); sth = null;}catch(Exception e){}
		}

		return retVal;
	}

	public boolean deleteSchedaAttivitaExtraFromListaId(Connection conn, LinkedList listaID) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("DELETE ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement(sb.toString());
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally{
			try{sth.close(); sth = null;}catch(Exception e){}
		}

		return retVal;
	}

	public Long getMillsTotaliFromListaOrari(LinkedList<DueOggetti> listaOrari) {

		Long retVal = 0L;
		try {

			if(listaOrari != null) {

				for(Iterator iLista = listaOrari.iterator(); iLista.hasNext(); ) {
					DueOggetti obj = (DueOggetti)iLista.next();
					Long inizioLong = 0L;
					Long fineLong = 0L;

					if(obj.getUno() instanceof String) {
						String inizioTS = null;
						String fineTS = null;

						// solo orario: lo aggancio a una data fissa
						if(inizioTS == null) {
							try {
								inizioTS = StringUtility.getTimeStampFromData("01-01-2000 "+(String)obj.getUno(), "dd-MM-yyyy HH:mm");
								fineTS = StringUtility.getTimeStampFromData("01-01-2000 "+(String)obj.getDue(), "dd-MM-yyyy HH:mm");
							} catch (Exception e) {}
						}

						// data e orario completi
						if(inizioTS == null) {
							try {
								inizioTS = StringUtility.getTimeStampFromData((String)obj.getUno(), "dd-MM-yyyy HH:mm");
								fineTS = StringUtility.getTimeStampFromData((String)obj.getDue(), "dd-MM-yyyy HH:mm");
							} catch (Exception e) {}
						}

						try {
							inizioLong = Long.parseLong(inizioTS);
							fineLong = Long.parseLong(fineTS);
						} catch (Exception e) {	}

					} else if(obj.getUno() instanceof Long) {
						try {
							inizioLong = (Long)obj.getUno();
							fineLong = (Long)obj.getDue();
						} catch (Exception e) { }
					}

					retVal = retVal + (fineLong - inizioLong);
				}

			}
		} catch (Exception e) { }

		return retVal;
	}

	public String getStringHHMMFromMills(long mills) {

		String retVal = "";
		try {

			Long ore = mills/3600000;
			Long minuti = (mills%3600000)/60000;
			retVal = StringUtility.getStringFill(ore.toString(), "0", 2)+":"+StringUtility.getStringFill(minuti.toString(), "0", 2);

		} catch (Exception e) {	}

		return retVal;
	}

	public String getReplacePathFileTemplateConGetFileDB(String contextPath, String templateHtml, String tag, String nomeObjectRif) {
		String retVal = templateHtml;

		// 01. check template
		if(retVal != null) {

			// 02. ciclo e estraggo
			while(retVal.contains(tag)) {
				int pos = retVal.indexOf(tag);
				int posFine = retVal.indexOf("\"", pos);
				String nomeFile = retVal.substring(pos+tag.length(), posFine);
				String strPre, strPost;
				strPre = retVal.substring(0, pos);
				String sostituto = contextPath+"/utility/getFileDB.jsp?nomeFileOriginale="+nomeFile+"&nomeObjectRif="+nomeObjectRif;
				strPost = retVal.substring(posFine, retVal.length());

				retVal = strPre+sostituto+strPost;
			}
		}

		return retVal;
	}

	public HashMap getMappaDatiInvioMailSchedaAttivita(Connection c, HttpServletRequest request, ResourceBundle rb, Attivita attivita) {

		HashMap retVal = new HashMap();

		if(attivita != null) {
			if(attivita.getSchedaAttivita() != null) {
				
				// 00 init
				GestioneFileDB gestFileDB = new GestioneFileDB();

				// 01. estraggo i dati del template
				String template_subject = gestFileDB.getStringFromFileDB(c, "MAIL_SCH_ATT_SUBJECT.template", rb);
				String template_html_Corpo = gestFileDB.getStringFromFileDB(c, "MAIL_SCH_ATT_BODY.templateRiga", rb);
				template_html_Corpo = getReplacePathFileTemplateConGetFileDB(request.getContextPath(), template_html_Corpo, "{#pathFileTemplate}", "MAIL_FATTURA.fileTemplate");

				// 02. sostituisco
				
				// 02.01. sistemo i caratteri speciali
				attivita.setSchedaAttivita(sistemaCaratteriSpecialiSchAtt(attivita.getSchedaAttivita()));
				
				// 02.02. replace
				HashMap mappaReplace = getMappaReplaceSchedaAttivita(c, attivita, rb);
				template_subject = 		StringUtility.sostituisciValoriMappa(template_subject, mappaReplace);
				template_html_Corpo = 	StringUtility.sostituisciValoriMappa(template_html_Corpo, 	mappaReplace);

				// 03. init proprietà mail
				
				// 03.01. destinatario
				String mailInvio = attivita.getSchedaAttivita().getSedeAttivita().getMailResponsabile();

				// 03.02. ricevutaRitornoMail
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				String RRInviaMailSchAtt = "false";
				try {
					RRInviaMailSchAtt = gestConf.getConfigFromChiave(c, "*", "CHECK_RR_MAIL_INVIO_SCH_ATT");
				} catch (Exception e) { }
				
				// 03.03. link PDF
				String anno = attivita.getSchedaAttivita().getAnno();
				String linkPdf = attivita.getSchedaAttivita().getLinkPDF() != null ? attivita.getSchedaAttivita().getLinkPDF() : "NULL";
				if(!"ERR01".equals(linkPdf) && !"NULL".equals(linkPdf) && !"".equals(linkPdf)) {
					try {
						linkPdf = getLinkSchedaAttivitaPdfFromLinkPDF(c, anno, linkPdf);
					} catch (SQLException e) {	}
				}

				// 04. bind mappa
				retVal.put("mailTo", mailInvio);
				retVal.put("subject", template_subject);
				retVal.put("body", template_html_Corpo);
				retVal.put("linkAllegato", linkPdf);
				retVal.put("ricevutaRitornoMail", RRInviaMailSchAtt);
				
			}
		}

		return retVal;
	}

	public HashMap getMappaDatiSchedaAttivitaExtra(Connection c, Attivita attivita, LinkedHashMap mappaUtenti, ResourceBundle rb) {

		HashMap retVal = new HashMap();
		GestioneAttivita gestAtt = new GestioneAttivita();

		LinkedList<Long> listaDateTS = new LinkedList<Long>();
		LinkedList listaUserAbilitati = new LinkedList();
		if(attivita != null) {
			if(attivita.getListaIdUserAbilitati() != null) {
				
				String dataInizioTS = attivita.getDataInizio();
				String dataFineTS = attivita.getDataFine();
				
				listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
				
				for(Iterator iUa = attivita.getListaIdUserAbilitati().iterator(); iUa.hasNext();) {
					Utente userEnable = (Utente) mappaUtenti.get((String)iUa.next());
					if(userEnable != null) {
						listaUserAbilitati.add(userEnable);
					}
				}
			}
		}
		retVal.put("listaDateTS", listaDateTS);
		retVal.put("listaUserAbilitati", listaUserAbilitati);
		
		// 02. recupero lista scheda attivita extra
		SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
		schAttExtraSearch.setIdUser(null);
		schAttExtraSearch.setData(null);
		schAttExtraSearch.setIdObjectRif(attivita != null ? (attivita.getSchedaAttivita() != null ? attivita.getSchedaAttivita().getId() : -1) : -1);
		schAttExtraSearch.setNomeObjectRif("SchedaAttivita");
		schAttExtraSearch.setChiave(null);
		LinkedHashMap mappaFiltri = new LinkedHashMap();
		mappaFiltri.put("fOggetto", schAttExtraSearch);

		LinkedHashMap mappaSchAttExtra = new LinkedHashMap();
		try {
			mappaSchAttExtra = gestAtt.getMappaSchAttExtraFromListaID(c, gestAtt.getElencoIdSchAttExtra(c, mappaFiltri), rb);
		} catch (SQLException sqE) { }

		// 03. ciclo e riempo i dati in pagina
		LinkedHashMap<String, LinkedHashMap> mappaDateTime = new LinkedHashMap<String, LinkedHashMap>();
		LinkedHashMap<String, LinkedHashMap> mappaDatePP = new LinkedHashMap<String, LinkedHashMap>();
		LinkedHashMap<String, LinkedHashMap> mappaDateVV = new LinkedHashMap<String, LinkedHashMap>();

		if(mappaSchAttExtra != null && !mappaSchAttExtra.isEmpty()) {
			for(Iterator iMap = mappaSchAttExtra.keySet().iterator(); iMap.hasNext();) {
				SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra)mappaSchAttExtra.get(iMap.next());
				if(schAttExtra != null) {
					
					// 03.01. estraggo e sistemo la mappa degli orari
					if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave()) || "SCH_ATT_TIME_FINE".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, TreeMap<Long, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateTime.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, TreeMap<Long, SchedaAttivitaExtra>>();
						}
						TreeMap<Long, SchedaAttivitaExtra> mappaSchAttExtraOrdinata = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraOrdinata == null) {
							mappaSchAttExtraOrdinata = new TreeMap<Long, SchedaAttivitaExtra>();
						}

						String datatime = StringUtility.getDataFromTimeStamp(schAttExtra.getData(), "dd-MM-yyyy") + " " + schAttExtra.getValore();
						String datatimeTS = StringUtility.getTimeStampFromData(datatime, "dd-MM-yyyy HH:mm");

						mappaSchAttExtraOrdinata.put(Long.valueOf(datatimeTS), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraOrdinata);
						mappaDateTime.put(schAttExtra.getData(), mappaSchAttIdUser);
					}

					// 03.02. estraggo e sistemo la mappa dei pasti e del pernottamento
					if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave()) || "SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDatePP.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap<String, SchedaAttivitaExtra> mappaSchAttExtraPP = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraPP == null) {
							mappaSchAttExtraPP = new LinkedHashMap<String, SchedaAttivitaExtra>();
						}
						
						// spero di avere una chiave unica per il tipo di dato (Pernotta / Pasto / ip)
						// posso avere due pasti al di, ma allo stesso tempo avere due pasti in data diverse
						// quindi mappaDate -> idUser -> Tipo di dato
						mappaSchAttExtraPP.put(schAttExtra.getChiave(), schAttExtra);
						
						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraPP);						
						mappaDatePP.put(schAttExtra.getData(), mappaSchAttIdUser);
					}

					// 03.03. estraggo e sistemo la mappa dei viaggi in auto / aereo
					if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave()) ||
						"SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave()) ||
						"SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave()) ||
						"SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {

						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateVV.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap<String, SchedaAttivitaExtra> mappaSchAttExtraVV = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraVV == null) {
							mappaSchAttExtraVV = new LinkedHashMap<String, SchedaAttivitaExtra>();
						}
						
						// mappaDate -> idUser -> Tipo di dato
						mappaSchAttExtraVV.put(schAttExtra.getChiave(), schAttExtra);
						
						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraVV);						
						mappaDateVV.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
				}
			}
		}
		
		retVal.put("mappaDateTime", mappaDateTime);
		retVal.put("mappaDatePP", mappaDatePP);
		retVal.put("mappaDateVV", mappaDateVV);
		
		return retVal;
	}
}
