package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class GestioneAttivita {
public HashMap getMappaAttivitaDatiPerForm(Attivita attivita)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivita != null) {

			retVal.put("id", Integer.toString(attivita.getId()));
			retVal.put("codice", attivita.getCodice());
			retVal.put("nome", attivita.getNome());
			retVal.put("descrizione", attivita.getDescrizione());
			retVal.put("idStato",
					Integer.toString(attivita.getStato() != null ? attivita
							.getStato().getId() : -1));

			if (attivita.getContatto() != null) {
				if (attivita.getContatto() instanceof Cliente) {
					retVal.put("tipoContatto", "Cliente");
					retVal.put("idContatto",
							Integer.toString(((Cliente) attivita.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Cliente) attivita.getContatto()).getCodice());
				} else if (attivita.getContatto() instanceof Fornitore) {
					retVal.put("tipoContatto", "Fornitore");
					retVal.put("idContatto", Integer
							.toString(((Fornitore) attivita.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Fornitore) attivita.getContatto()).getCodice());
				}
			}

			retVal.put("tipoAttivita", attivita.getTipoAttivita());

			retVal.put("idUserCapoAttivita", attivita.getIdUserCapoAttivita());

			retVal.put("idDocFatture",
					Integer.toString(attivita.getIdDocFatture()));

			retVal.put("pianificabile", attivita.getPianificabile());

			retVal.put("colore", attivita.getColore());

			retVal.put("anagrafica", attivita.getAnagrafica());

			retVal.put("popUp", attivita.getPopUp());

			retVal.put("note", attivita.getNote());

			retVal.put("dataInizio", StringUtility.getDataFromTimeStamp(
					attivita.getDataInizio(), "dd-MM-yyyy"));

			retVal.put("dataInizio_time", StringUtility.getDataFromTimeStamp(
					attivita.getDataInizio(), "HH:mm"));

			retVal.put("dataFine", StringUtility.getDataFromTimeStamp(
					attivita.getDataFine(), "dd-MM-yyyy"));

			retVal.put("dataFine_time", StringUtility.getDataFromTimeStamp(
					attivita.getDataFine(), "HH:mm"));

			if (attivita.getSchedaAttivita() != null) {
				retVal.put("tipologia", attivita.getSchedaAttivita()
						.getTipologia());

				retVal.put("contratto", attivita.getSchedaAttivita()
						.getContratto());
				retVal.put("problema",
						attivita.getSchedaAttivita().getProblema());
				retVal.put("impianto",
						attivita.getSchedaAttivita().getImpianto());
				retVal.put("modello", attivita.getSchedaAttivita().getModello());
				retVal.put("serialNumber", attivita.getSchedaAttivita()
						.getSerialNumber());
				retVal.put("descIntervento", attivita.getSchedaAttivita()
						.getDescIntervento());
				retVal.put("numeroDDT", attivita.getSchedaAttivita()
						.getNumeroDDT());
				retVal.put("dataDDT", attivita.getSchedaAttivita().getDataDDT());

			}
			
			retVal.put("owner", attivita.getOwner());
			retVal.put("timeStampCreazione", attivita.getTimeStampCreazione());
			retVal.put("timeModifica", attivita.getTimeStampModifica());
			

		}

		return retVal;
	}
	
	
	public HashMap getMappaAttivitaDatiSearchPerForm(Attivita attivita)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivita != null) {

			retVal.put("idSearch", Integer.toString(attivita.getId()));
			retVal.put("codiceSearch", attivita.getCodice());
			retVal.put("nomeSearch", attivita.getNome());
			retVal.put("descrizioneSearch", attivita.getDescrizione());
			retVal.put(
					"idStatoSearch",
					Integer.toString(attivita.getStato() != null ? attivita
							.getStato().getId() : -1));

			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");

			if (attivita.getContatto() != null) {
				if (attivita.getContatto() instanceof Cliente) {
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch",
							Integer.toString(((Cliente) attivita.getContatto())
									.getId()));
					retVal.put("codiceClienteSearch",
							((Cliente) attivita.getContatto()).getCodice());
				} else if (attivita.getContatto() instanceof Fornitore) {
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put(
							"idFornitoreSearch",
							Integer.toString(((Fornitore) attivita.getContatto())
									.getId()));
					retVal.put("codiceFornitoreSearch",
							((Fornitore) attivita.getContatto()).getCodice());
				}
			}
			
			retVal.put("tipoAttivitaSearch", attivita.getTipoAttivita());
			
			retVal.put("noteSearch", attivita.getNote());
			
			String data = attivita.getDataInizio() != null ? attivita.getDataInizio() : "";
			String data2 = data; 
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				data = strTmp.length > 0 ? strTmp[0] : "";
				data2 = strTmp.length > 1 ? strTmp[1] : "";
			}

			retVal.put("dataInizioIni", StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
			retVal.put("dataInizioFine", StringUtility.getDataFromTimeStamp(data2, "dd-MM-yyyy"));
			
			String dataFine = attivita.getDataFine() != null ? attivita.getDataFine() : "";
			String dataFine2 = dataFine; 
			if (dataFine.contains("-")) {
				String[] strTmp = dataFine.split("-");
				dataFine = strTmp.length > 0 ? strTmp[0] : "";
				dataFine2 = strTmp.length > 1 ? strTmp[1] : "";
			}

			retVal.put("dataFineIni", StringUtility.getDataFromTimeStamp(dataFine, "dd-MM-yyyy"));
			retVal.put("dataFineFine", StringUtility.getDataFromTimeStamp(dataFine2, "dd-MM-yyyy"));			

		}

		return retVal;
	}
	
	
    public boolean deleteAttivitaDatiFromId(Connection conn, int id) {
		boolean retVal = false;

		PreparedStatement sth = null;
		try {

			String sql = "delete from "
					+ StringUtility.getNomeTable("attivitaDati")
					+ " where id=? ";

			sth = conn.prepareStatement(sql);

			sth.setInt(1, id);

			int rows = sth.executeUpdate();

			if (rows > 0) {
				retVal = true;
				LinkedList listaIdAttivitaDati = new LinkedList();
				listaIdAttivitaDati.add(id);
				deleteAttivitaDatiObjFromIdAttivitaDati(conn,
						listaIdAttivitaDati, null);
				
				
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				sth = null;
			}
		}

		return retVal;
	}
    
    public boolean chiudiAttivitaDati(Connection conn, int idAttivitaDati, String idUser) throws SQLException {
		return setIDStatoAttivitaDati(conn, idAttivitaDati, 5, idUser);// 5 --> chiusa
	}
    
    public boolean setIDStatoAttivitaDati(Connection conn, int idAttivitaDati,
			int idStato, String idOwner) throws SQLException {
		PreparedStatement sth = null;

		boolean retVal = false;

		try {
			StringBuilder sb = new StringBuilder();

			sb.append("UPDATE ")
					.append(StringUtility.getNomeTable("attivitaDati"))
					.append(" set ");
			sb.append("idStato=?, ownerModifica=? ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idAttivitaDati);

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
			}

		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				sth = null;
			}

			
		}

		return retVal;
	}
    
	public boolean deleteAttivitaDatiFromIdAttivita(Connection conn, int idAttivita) {
					boolean retVal = false;

					PreparedStatement sth = null;
					try {

						HashMap mappaAttivitaDatiSearch = new HashMap();
						AttivitaDati attivitaDatiSearch = new AttivitaDati();
						attivitaDatiSearch.setIdAttivita(idAttivita);
						mappaAttivitaDatiSearch.put("fOggetto", attivitaDatiSearch);

						LinkedList listaIdAttivitaDati = getElencoIDAttivitaDati(conn, mappaAttivitaDatiSearch, null, null);

						retVal = deleteAttivitaDatiObjFromIdAttivitaDati(conn, listaIdAttivitaDati, null);

					} catch (SQLException sqE) {

						sqE.printStackTrace();
					} finally {

						try {
							sth.close();
							sth = null;
						} catch (Exception e) {
							sth = null;
						} finally {
							sth = null;
						}

						
					}

					return retVal;
				}
	
	
	public HashMap getMappaAttivitaDatiDatiPerForm(AttivitaDati attivitaDati)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivitaDati != null) {

			retVal.put("id", Integer.toString(attivitaDati.getId()));
			retVal.put("idAttivita", Integer.toString(attivitaDati.getIdAttivita()));
			retVal.put("data", attivitaDati.getData());
			if (attivitaDati.getContatto() != null) {
				if (attivitaDati.getContatto() instanceof Cliente) {
					retVal.put("tipoContatto", "Cliente");
					retVal.put("idContatto",
							Integer.toString(((Cliente) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Cliente) attivitaDati.getContatto()).getCodice());
				} else if (attivitaDati.getContatto() instanceof Fornitore) {
					retVal.put("tipoContatto", "Fornitore");
					retVal.put("idContatto", Integer
							.toString(((Fornitore) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Fornitore) attivitaDati.getContatto()).getCodice());
				}
			}
			retVal.put("descSpese", attivitaDati.getDescSpese());
			
			retVal.put("qtaSpese",
					StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2));
			
			retVal.put(
					"idStato",
					Integer.toString(attivitaDati.getStato() != null ? attivitaDati
							.getStato().getId() : -1));
			retVal.put("idUser", attivitaDati.getIdUser());
			retVal.put("note", attivitaDati.getNote());
			
			retVal.put("owner", attivitaDati.getOwner());
			retVal.put("timeStampCreazione", attivitaDati.getTimeStampCreazione());
			retVal.put("timeModifica", attivitaDati.getTimeStampModifica());			

		}

		return retVal;
	}
	
	public HashMap getMappaAttivitaDatiDatiSearchPerForm(AttivitaDati attivitaDati)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivitaDati != null) {
			String data = attivitaDati.getData() != null ? attivitaDati.getData() : "";
			retVal.put("dataSearch", data);
			String dataIni = data, dataFine = data; 
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				dataIni = strTmp.length > 0 ? strTmp[0] : "";
				dataFine = strTmp.length > 1 ? strTmp[1] : "";
			}

			retVal.put("dataInizioSearch", dataIni);
			retVal.put("dataFineSearch", dataFine);
			
			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");
			
			if (attivitaDati.getContatto() != null) {
				if (attivitaDati.getContatto() instanceof Cliente) {
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch", Integer
							.toString(((Cliente) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceClienteSearch",
							((Cliente) attivitaDati.getContatto()).getCodice());
				} else if (attivitaDati.getContatto() instanceof Fornitore) {
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put(
							"idFornitoreSearch",
							Integer.toString(((Fornitore) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceFornitoreSearch",
							((Fornitore) attivitaDati.getContatto()).getCodice());
				}
			}
			
			retVal.put("idStatoSearch",
					Integer.toString(attivitaDati.getStato() != null ? attivitaDati
							.getStato().getId() : -1));
			retVal.put("idUserSearch", attivitaDati.getIdUser());

		}

		return retVal;
	}
	
	
	/**
	 * 
	 * @param conn
	 * @param mappaFiltri
	 *            --> key: fOggetto, value:(obj) oggetto con i valori delle
	 *            clausole di filtro attive; key: fListaIdObj (facoltativa),
	 *            value:(obj) lista di obj relativi ai filtri
	 * @param idUser
	 * @param orderBy
	 * @return lista degli id dei dati attivita visibili che soddisfano i filtri
	 * @throws SQLException
	 */
	public LinkedList getElencoIDAttivitaDati(Connection conn, HashMap mappaFiltri,
			String idUser, String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;

		LinkedHashMap mappaID_Owner = new LinkedHashMap();

		AttivitaDati attivitaDatiSearch = null;
		if (mappaFiltri != null) {
			attivitaDatiSearch = (AttivitaDati) mappaFiltri.get("fOggetto");
		}

		String operatore = "and";// "and" or "or"

		try {
			StringBuilder sb = new StringBuilder();

			// valori dell'intervallo di date, passati come parametri della query
			LinkedList listaParametriData = new LinkedList();

			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");

			if (attivitaDatiSearch != null) {

				if ("and".equalsIgnoreCase(operatore)) {
					sb.append("WHERE 1=1 ");
				} else {
					sb.append("WHERE 1!=1 ");
				}

				String filtroIdAttivita = attivitaDatiSearch.getIdAttivita() != -1 ? Integer.toString(attivitaDatiSearch.getIdAttivita()) : "";
				if(!"".equals(filtroIdAttivita)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idAttivita", filtroIdAttivita, false, false));
				}
				
				String filtroIdUser = attivitaDatiSearch.getIdUser() != null ? attivitaDatiSearch.getIdUser() : "";
				if(!"".equals(filtroIdUser)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idUser", "%"+filtroIdUser+"%", false, false));
				}
				
				String filtroData = attivitaDatiSearch.getData() != null ? attivitaDatiSearch.getData() : "";
				if(!"".equals(filtroData)) {
					if(filtroData.contains("-")){
						String [] strTmp = filtroData.split("-");
						
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";
						
						sb.append(" ").append(operatore).append(" ");
						
						sb.append(" ( ");
						
						if("".equals(fData1)) {
							sb.append("1=1 ");
						}else {							
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							listaParametriData.add(fData1);
						}
						
						sb.append(" and ");
						
						if("".equals(fData2)) {
							sb.append("1=1 ");
						}else {							
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							listaParametriData.add(fData2);
						}					
						
						sb.append(" ) ");					
					}else {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("data", filtroData, false, false));				
					}					
				}

				String filtroIdContatto = "";
				String filtroTipoContatto = "";
				if (attivitaDatiSearch.getContatto() != null) {
					if (attivitaDatiSearch.getContatto() instanceof Cliente) {
						filtroTipoContatto = "Cliente";
						if (-1 != ((Cliente) attivitaDatiSearch.getContatto()).getId()) {
							filtroIdContatto = Integer.toString(((Cliente) attivitaDatiSearch.getContatto()).getId());
						}
					} else if (attivitaDatiSearch.getContatto() instanceof Fornitore) {
						filtroTipoContatto = "Fornitore";
						if (-1 != ((Fornitore) attivitaDatiSearch.getContatto()).getId()) {
							filtroIdContatto = Integer.toString(((Fornitore) attivitaDatiSearch.getContatto()).getId());
						}
					}
				}
				if (!"".equals(filtroTipoContatto)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false,
							false));
					if(!"".equals(filtroIdContatto)) {
						sb.append(" and ");
						sb.append(StringUtility.getSQLString("idContatto", filtroIdContatto, true,
								false)).append(" ");
					}
					sb.append(" ) ");
				}
				
				String filtroDescrizioneSpese = attivitaDatiSearch.getDescSpese() != null ? attivitaDatiSearch.getDescSpese() : "";
				if(!"".equals(filtroDescrizioneSpese)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("descSpese", "%"+filtroDescrizioneSpese+"%", false, false));					
				}
				
				String filtroSpese = attivitaDatiSearch.getSpese() != -1 ? "" : Double.toString(attivitaDatiSearch.getSpese());
				if(!"".equals(filtroSpese)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("spese", StringUtility.getSQLString(filtroSpese), false, false));
				}				
				
				String filtroStato = attivitaDatiSearch.getStato() !=null ? Integer.toString(attivitaDatiSearch.getStato().getId()): "";
				if(!"".equals(filtroStato)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idStato", filtroStato, false, false));
				}
				
				String filtroNote = attivitaDatiSearch.getNote() != null ? attivitaDatiSearch.getNote() : "";
				if(!"".equals(filtroNote)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("note", "%"+filtroNote+"%", false, false));
				}		
				
			}//End if(attivitaDatiSearch != null) {
			
			
			if (orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			} else {
				sb.append(" order by id desc ");
			}
			
			sth = conn.prepareStatement(sb.toString());

			for (int i = 0; i < listaParametriData.size(); i++) {
				sth.setString(i + 1, (String) listaParametriData.get(i));
			}

			rs = sth.executeQuery();

			while (rs.next()) {

				String owner = rs.getString("owner");

				int idDatiAtt = rs.getInt("id");

				mappaID_Owner.put(idDatiAtt, owner);

			}

		} finally {

			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				sth = null;
			}

			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			} finally {
				rs = null;
			}			
		}

		/* ELIMINAZIONE DATI ATTIVITA' SU BASE "MECCANISMO VISIBILITA'" */
		int idAttivita = attivitaDatiSearch != null ? attivitaDatiSearch
				.getIdAttivita() : -1;
		sistemaListaAttivitaDatiVisibili(conn, idAttivita, idUser, mappaID_Owner);

		LinkedList retVal = new LinkedList(mappaID_Owner.keySet());

		LinkedList listaIdObjSelezionati = mappaFiltri != null ? (LinkedList) mappaFiltri
				.get("fListaIdObj") : null;

		if (listaIdObjSelezionati != null && !listaIdObjSelezionati.isEmpty()) {

			/*
			 * TENGO SOLO GLI ID DEI DATI ATTIVITA ASSOCIATI AGLI OGGETTI
			 * SELEZIONATI
			 */
			LinkedList listaIdAttivitaDatiConObj = getIdAttivitaDatiContainListaAttivitaDatiObj(
					conn, retVal, listaIdObjSelezionati, null);

			retVal.retainAll(listaIdAttivitaDatiConObj);

		}

		return retVal;
	}

	
}
