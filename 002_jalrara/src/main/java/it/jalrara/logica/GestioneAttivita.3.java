package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneAttivita {

	private static String escapeHtml(final String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}

	public HashMap getElencoInfoAttivitaGiaPresenti(final Connection conn, final Attivita attivita, final ResourceBundle rb)
			throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivita")).append(" ");
			sb.append("WHERE ");
			sb.append("codice = ? and id != ? ");
		
			sth = conn.prepareStatement(sb.toString());
		
			sth.setString(1, attivita.getCodice());
			sth.setInt(2, attivita.getId());
			rs = sth.executeQuery();
			
			if (rs.next()) {
				if (attivita.getCodice().equalsIgnoreCase(rs.getString("codice"))) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.codice", "");
					retVal.put("codice", msg);
				}
			}
		}
		finally {
			try { try { sth.close(); } catch(Exception e){} finally { sth = null; }} finally { sth = null; }
			try { try { rs.close(); } catch(Exception e){} finally { rs = null; }} finally { rs = null; }
		}
		return retVal;
	}
	
	public HashMap getElencoInfoAttivitaNonValidi(final Connection conn, final Attivita attivita, final ResourceBundle rb)
			throws SQLException {
		HashMap retVal = new HashMap();
		try {
			Collection listaIdUser = attivita.getListaIdUserAbilitati();
			if (listaIdUser == null || listaIdUser.isEmpty()) {
				String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireUser", "");
				retVal.put("strRiepilogoUser", msg);
			}
			else if ("ATT_ESTERNA".equals(attivita.getTipoAttivita())) {
				if (attivita.getIdUserCapoAttivita() == null || "".equals(attivita.getIdUserCapoAttivita()) ||
					!listaIdUser.contains(attivita.getIdUserCapoAttivita())) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireCapoCommessa", "");
					retVal.put("strCapoCommessa", msg);
				}
			}
			
			if ("NO".equals(attivita.getAnagrafica()) && "ATT_INTERNA".equals(attivita.getTipoAttivita())) {
				Collection listaArticoli = attivita.getListaArticoliAbilitati();
				if (listaArticoli == null || listaArticoli.isEmpty()) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireArticoli", "");
					retVal.put("infoArticoli", msg);
				}
			}
			
			if (!"".equals(attivita.getDataInizio()) && !"".equals(attivita.getDataFine())) {
				long dataInizioTS = Long.parseLong(attivita.getDataInizio());
				long dataFineTS = Long.parseLong(attivita.getDataFine());
				if (dataInizioTS > dataFineTS) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.dataFineMagInizio", "");
					retVal.put("dataInizio", msg);
				}
			}
			
			if (attivita.getSchedaAttivita() != null) {
				if (attivita.getSchedaAttivita().getSedeAttivita() != null) {
					GestioneSede gestSede = new GestioneSede();
					retVal.putAll(gestSede.getElencoInfoSedeNonValidi(attivita.getSchedaAttivita().getSedeAttivita(), "Scheda", rb));
				}
				if (attivita.getSchedaAttivita().getTipologia() == null || "".equals(attivita.getSchedaAttivita().getTipologia())) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireTipologia", "");
					retVal.put("tipologia", msg);
				}
				if (attivita.getSchedaAttivita().getContratto() == null || "".equals(attivita.getSchedaAttivita().getContratto())) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireContratto", "");
					retVal.put("contratto", msg);
				}
			}
		}
		catch(NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestAttivita.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}
	
	public String getHtmlAttivita(final Connection conn, final Attivita attivita, final Utente utente, final ResourceBundle rb) {
		StringBuilder strHtml = new StringBuilder();
		boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
		
		if (attivita != null) {
			strHtml.append("<table>");
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.codice", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getCodice()));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.nome", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getNome()));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.descrizione", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getDescrizione()).replaceAll("\n", "<br />"));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.stato", ""));
				strHtml.append("</td><td class=textTips>");
				if (attivita.getStato() != null) {
					strHtml.append(attivita.getStato().getNome());
				}
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.contatto", ""));
				strHtml.append("</td><td class=textTips>");
				if (attivita.getContatto() != null) {
					if (attivita.getContatto() instanceof Cliente && viewCliente) {
						Cliente cli = (Cliente)attivita.getContatto();
						strHtml.append(escapeHtml(cli.getNome())).append("&nbsp;").append(escapeHtml(cli.getCognome()));
					}
					else if (attivita.getContatto() instanceof Fornitore && viewFornitore) {
						Fornitore forn = (Fornitore)attivita.getContatto();
						strHtml.append(escapeHtml(forn.getNome())).append("&nbsp;").append(escapeHtml(forn.getCognome()));
					}
				}
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.note", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getNote()).replaceAll("\n", "<br />"));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.dataInizio", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(StringUtility.getDataFromTimeStamp(attivita.getDataInizio(), "dd-MM-yyyy"));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.dataFine", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(StringUtility.getDataFromTimeStamp(attivita.getDataFine(), "dd-MM-yyyy"));
				strHtml.append("</td></tr>");
			
			strHtml.append("</table>");
			
			// riepiloghi
			AttivitaDati attivitaDatiSearch = new AttivitaDati();
			attivitaDatiSearch.setIdAttivita(attivita.getId());
			attivitaDatiSearch.setStato(getStatoAttivitaFromId(4, null));
			
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			mappaFiltri.put("fOggetto", attivitaDatiSearch);
			HashMap mappaRiepiloghi = new HashMap();
			try {
				LinkedList listaAttivitaDati = this.getElencoAttivitaDatiFromListaID(conn, this.getElencoIDAttivitaDati(conn, mappaFiltri, utente.getIdUser(), null), null);
				mappaRiepiloghi = this.getMappaRiepiloghiFromListaAttivitaDati(conn, listaAttivitaDati, utente.getIdUser(), rb);
			}
			catch(SQLException sqlE) {
				sqlE.printStackTrace();
			}
			
			HashMap mappaRiepilogoServiziPerIdUser = (HashMap)mappaRiepiloghi.get("mappaRiepilogoServiziUser");
			HashMap mappaRiepilogoArticoliPerIdUser = (HashMap)mappaRiepiloghi.get("mappaRiepilogoArticoliUser");
			HashMap mappaRiepilogoAssenzePerIdUser = (HashMap)mappaRiepiloghi.get("mappaRiepilogoAssenzeUser");
			HashMap mappaTotSpesePerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaleSpeseUser");
			HashMap mappaUtenti = (HashMap)mappaRiepiloghi.get("mappaUserAttivi");
			double speseTotali = (Double)mappaRiepiloghi.get("totaleSpese");
			String riepilogoTot = (String)mappaRiepiloghi.get("riepilogoTotale");
			String riepilogoTotServizi = (String)mappaRiepiloghi.get("riepilogoTotaleServizi");
			String riepilogoTotArticoli = (String)mappaRiepiloghi.get("riepilogoTotaleArticoli");
			String riepilogoTotAssenze = (String)mappaRiepiloghi.get("riepilogoTotaleAssenze");
			
			strHtml.append("<table>");
				strHtml.append("<tr><td class='labelTips' style=\"text-align: center;\" colspan='5'>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.partecipanti", ""));
				strHtml.append("</td></tr>");
				strHtml.append("<tr><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.user", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestAttivitaDati.servizi", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestAttivitaDati.articoli", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestAttivitaDati.assenze", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.spese", ""));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class='textTips' style=\"text-align: left;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.tot", ""));
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(riepilogoTotServizi);
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(riepilogoTotArticoli);
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(riepilogoTotAssenze);
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(StringUtility.getStrFromDouble(speseTotali, 2));
				strHtml.append("&nbsp;&euro;</td></tr>");
				
				strHtml.append("<tr><td style=\"text-align: center;\" colspan='5'><hr></td></tr>");
				Iterator iterUte = mappaUtenti.keySet().iterator();
				while(iterUte.hasNext()) {
					
					Utente user = (Utente)mappaUtenti.get(iterUte.next());
					String repoServ = (String)mappaRiepilogoServiziPerIdUser.get(user.getIdUser());
					if (repoServ == null) {
						repoServ = "";
					}
					String repoArt = (String)mappaRiepilogoArticoliPerIdUser.get(user.getIdUser());
					if (repoArt == null) {
						repoArt = "";
					}
					String repoAss = (String)mappaRiepilogoAssenzePerIdUser.get(user.getIdUser());
					if (repoAss == null) {
						repoAss = "";
					}
					Double speseUser = (Double)mappaTotSpesePerIdUser.get(user.getIdUser());
					String repoSpese = StringUtility.getStrFromDouble((speseUser != null ? speseUser.doubleValue() : 0d), 2);
					
					strHtml.append("<tr><td class='textTips' style=\"text-align: left;\">").append(escapeHtml(user.getUsername())).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoServ).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoArt).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoAss).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoSpese).append("&nbsp;&euro;</td></tr>");
				}
			strHtml.append("</table>");
		}
		else {
			strHtml.append("<table>");
				strHtml.append("<tr><td class='textTips' style=\"text-align: left;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.vuoto", ""));
				strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}
		
		return strHtml.toString();
	}
	
	public HashMap getElencoStatoAttivita(final ResourceBundle rb)
			throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoAtt = new Stato();
		
		statoAtt.setId(4);
		statoAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAperto.nome", ""));
		statoAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAperto.descrizione", ""));
		retVal.put(statoAtt.getId(), statoAtt);
		
		statoAtt = new Stato();
		statoAtt.setId(5);
		statoAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.nome", ""));
		statoAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.descrizione", ""));
		retVal.put(statoAtt.getId(), statoAtt);
		
		statoAtt = new Stato();
		statoAtt.setId(6);
		statoAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.nome", ""));
		statoAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.descrizione", ""));
		retVal.put(statoAtt.getId(), statoAtt);
		
		return retVal;
	}
	
	public Stato getStatoAttivitaFromId(final int id , final ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
			case 4:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAperto.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAperto.descrizione", ""));
				break;
			case 5:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.descrizione", ""));
				break;
			case 6:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.descrizione", ""));
				break;
			default:
				retVal = null;
				break;
		}
		
		return retVal;
	}

	public void sistemaListaAttivitaVisibili(final Connection conn, final String idUser, final LinkedHashMap mappaId_OwnerAttivita)
			throws SQLException {
		if (idUser != null) {
			GestioneUtente gestUtente = new GestioneUtente(); 
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			// check se ci sono utente in custom visibilita
			Utente user = gestUtente.getUtenteFromId(conn, idUser, null);
			if (user.getCustomVisibilita() != null && user.getCustomVisibilita().get("viewAttivita") != null) {
				listaIdUtentiVisibili.addAll((Collection)user.getCustomVisibilita().get("viewAttivita"));
			}
			
			if (mappaId_OwnerAttivita != null) {
				LinkedList listaIdAttivita = new LinkedList(mappaId_OwnerAttivita.keySet());
				Iterator iter = mappaId_OwnerAttivita.keySet().iterator();
				while (iter.hasNext()) {
					Integer idAttivita = (Integer)iter.next();
					String owner = (String)mappaId_OwnerAttivita.get(idAttivita);
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						LinkedList listaIdUserAbilitati = new LinkedList(this.getListaIdUserAbilitatiFromIdAttivita(conn, idAttivita.intValue()));
						if (!StringUtility.isOwnerPresenteInLista(listaIdUserAbilitati, idUser)) {
							iter.remove();
						}
					}
				}
			}
		}
	}

	public LinkedHashSet getListaIdUserAbilitatiFromIdAttivita(final Connection conn, final int idAttivita)
			throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashSet retVal = new LinkedHashSet();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idObjectRif ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita = ? and tipo = ? ");
			sb.append(" and nomeObjectRif='Utente' ");
		
			sth = conn.prepareStatement(sb.toString());
		
			sth.setInt(1, idAttivita);
			sth.setString(2, "set");
			rs = sth.executeQuery();
			
			while (rs.next()) {
				retVal.add(rs.getString("idObjectRif"));
			}
		}
		finally {
			try { try { sth.close(); } catch(Exception e){} finally { sth = null; }} finally { sth = null; }
			try { try { rs.close(); } catch(Exception e){} finally { rs = null; }} finally { rs = null; }
		}
		return retVal;
	}
	
	public boolean insertAssociaUser(final Connection conn, final int idAttivita, final String idUser, final String tipo)
			throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("(idAttivita, idObjectRif, nomeObjectRif, tipo) ");
			sb.append("values(?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());

			sthInsert.setInt(1, idAttivita);
			sthInsert.setString(2, idUser);
			sthInsert.setString(3, "Utente");
			sthInsert.setString(4, tipo);

			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0) {
				retVal = true;
			}
		}
		finally {
			try { try { sthInsert.close(); } catch(Exception e){} finally { sthInsert = null; }} finally { sthInsert = null; }
		}
		return retVal;
	}

}
