package it.jalrara.logica;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.Stato;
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

public class GestioneAttivita {

	/**
	 * La funzione torna la mappa delle schede attivitie trovate tramite la lista
	 * degli id delle attivita passate come parametro.
	 * 
	 * @param conn
	 * @param listaIdAttivita
	 * @param rb
	 * @return LinkedHashMap
	 * @throws SQLException
	 */
	public LinkedHashMap<Integer, SchedaAttivita> getMappaSchedaAttivitaFromListaIdAttivita(Connection conn,
			LinkedList listaIdAttivita, ResourceBundle rb) throws SQLException {
		LinkedHashMap retVal = new LinkedHashMap();

		PreparedStatement sth = null;
		ResultSet rs = null;

		try {

			LinkedList listaIdSchAtt = new LinkedList();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivita", listaIdAttivita, true, false))
					.append(" ");
			sb.append("ORDER BY FIELD(idAttivita,").append(StringUtility.getStringaFromLista(listaIdAttivita, ",", "'"))
					.append(") ");

			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while (rs.next()) {

				listaIdSchAtt.add(rs.getInt("id"));

			}

			// Ora che ho la lista di id delle schede attivita recupero anche gli oggetti
			LinkedList listaSchedeAttivita = this.getElencoSchedaAttivitaFromListaID(conn, listaIdSchAtt, rb);

			if (listaSchedeAttivita != null && !(listaSchedeAttivita.isEmpty())) {

				Iterator iList = listaSchedeAttivita.iterator();
				while (iList.hasNext()) {

					SchedaAttivita schAtt = (SchedaAttivita) iList.next();
					if (schAtt != null) {

						retVal.put(schAtt.getIdAttivita(), schAtt);

					}

				}

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

			try {

				rs.close();
				rs = null;

			} catch (Exception e) {

				rs = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione inserisce una scheda attivita sul db e torna il suo ID
	 * 
	 * @param conn
	 * @param schAttivita
	 * @return
	 * @throws SQLException
	 */
	public int insertSchedaAttivitaReturnID(Connection conn, SchedaAttivita schAttivita) throws SQLException {

		PreparedStatement sthInsert = null;
		int retVal = -1;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("(idAttivita, numero, contatore , data, anno, ");
			sb.append("tecnico, tipologia, contratto, problema, impianto, modello, serialNumber, ");
			sb.append("descIntervento, descRicambiExtra, numeroDDT, dataDDT, stato, descStato, ");
			sb.append("linkFirma, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setInt(1, schAttivita.getIdAttivita());
			sthInsert.setString(2, schAttivita.getNumero());
			sthInsert.setInt(3, schAttivita.getContatore());
			sthInsert.setString(4, schAttivita.getData());
			sthInsert.setString(5, schAttivita.getAnno());
			sthInsert.setString(6, schAttivita.getTecnico());
			sthInsert.setString(7, schAttivita.getTipologia());
			sthInsert.setString(8, schAttivita.getContratto());
			sthInsert.setString(9, schAttivita.getProblema());
			sthInsert.setString(10, schAttivita.getImpianto());
			sthInsert.setString(11, schAttivita.getModello());
			sthInsert.setString(12, schAttivita.getSerialNumber());
			sthInsert.setString(13, schAttivita.getDescIntervento());
			sthInsert.setString(14, schAttivita.getDescRicambiExtra());
			sthInsert.setString(15, schAttivita.getNumeroDDT());
			sthInsert.setString(16, schAttivita.getDataDDT());
			sthInsert.setInt(17, (schAttivita.getStato() != null) ? schAttivita.getStato().getId() : -1);
			sthInsert.setString(18, schAttivita.getDescStato());
			sthInsert.setString(19, schAttivita.getLinkFirma());
			sthInsert.setString(20, schAttivita.getLinkPDF());
			sthInsert.setString(21, schAttivita.getOwner());
			sthInsert.setString(22, schAttivita.getOwnerModifica());
			sthInsert.setString(23, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(24, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {

				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {

					retVal = rs.getInt(1);

				}

			}

			if (retVal != -1) {

				// Ho inserito la scheda attivita posso salvare dentro l'oggetto
				// sede appartenente anche l'id della scheda attivita

				schAttivita.setId(retVal);

				if (schAttivita.getSedeAttivita() != null) {

					GestioneSede gestSede = new GestioneSede();

					schAttivita.getSedeAttivita().setIdObjectRif(schAttivita.getId());
					schAttivita.getSedeAttivita().setNomeObjectRif("SchedaAttivita");
					schAttivita.getSedeAttivita().setTipo("SEDE_SCHEDA_ATTIVITA");

					if (!(gestSede.insertSede(conn, schAttivita.getSedeAttivita()))) {

						// non sono riuscita a salvare la sede della scheda attivita

					}

				}

			}

		} finally {

			try {

				sthInsert.close();
				sthInsert = null;

			} catch (Exception e) {

				sthInsert = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione esegue l'update di una scheda attivita su db torna true se
	 * l'operazione e andata a buon fine
	 * 
	 * @param conn
	 * @param schAttivita
	 * @return
	 * @throws SQLException
	 */
	public boolean updateSchedaAttivita(Connection conn, SchedaAttivita schAttivita) throws SQLException {

		PreparedStatement sth = null;
		boolean retVal = false;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("schedaAttivita")).append(" set ");
			sb.append("idAttivita=?, numero=?, contatore=?, data=?, anno=?, ");
			sb.append(
					"tecnico=?, tipologia=?, contratto=?,  problema=?, impianto=?, modello=?, serialNumber=?, ");
			sb.append("descIntervento=?, descRicambiExtra=?, numeroDDT=?, dataDDT=?, stato=?, descStato=?, ");
			sb.append("linkFirma=?, linkPDF=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, schAttivita.getIdAttivita());
			sth.setString(2, schAttivita.getNumero());
			sth.setInt(3, schAttivita.getContatore());
			sth.setString(4, schAttivita.getData());
			sth.setString(5, schAttivita.getAnno());
			sth.setString(6, schAttivita.getTecnico());
			sth.setString(7, schAttivita.getTipologia());
			sth.setString(8, schAttivita.getContratto());
			sth.setString(9, schAttivita.getProblema());
			sth.setString(10, schAttivita.getImpianto());
			sth.setString(11, schAttivita.getModello());
			sth.setString(12, schAttivita.getSerialNumber());
			sth.setString(13, schAttivita.getDescIntervento());
			sth.setString(14, schAttivita.getDescRicambiExtra());
			sth.setString(15, schAttivita.getNumeroDDT());
			sth.setString(16, schAttivita.getDataDDT());
			sth.setInt(17, (schAttivita.getStato() != null) ? schAttivita.getStato().getId() : -1);
			sth.setString(18, schAttivita.getDescStato());
			sth.setString(19, schAttivita.getLinkFirma());
			sth.setString(20, schAttivita.getLinkPDF());
			sth.setString(21, schAttivita.getOwnerModifica());
			sth.setString(22, Long.toString(System.currentTimeMillis()));
			sth.setInt(23, schAttivita.getId());
			sth.setString(24, schAttivita.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {

				retVal = true;

			}

			// se l'update e andato a buon fine
			// elimino eventuale vecchia sede e inserisco la nuova
			if (retVal) {

				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, schAttivita.getId(), "SchedaAttivita", "");

				if (schAttivita.getSedeAttivita() != null) {

					schAttivita.getSedeAttivita().setIdObjectRif(schAttivita.getId());
					schAttivita.getSedeAttivita().setNomeObjectRif("SchedaAttivita");
					schAttivita.getSedeAttivita().setTipo("SEDE_SCHEDA_ATTIVITA");

					if (!(gestSede.insertSede(conn, schAttivita.getSedeAttivita()))) {

						// non sono riuscita a salvare la sede della scheda
						// attivita

					}

				}

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione esegue la delete di una scheda attivita su db torna true se
	 * l'operazione e andata a buon fine
	 * 
	 * @param conn
	 * @param int  id
	 * @return
	 */
	public boolean deleteSchedaAttivitaFromId(Connection conn, int id) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {

			String sql = "delete from " + StringUtility.getNomeTable("schedaAttivita") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);

			int rows = sth.executeUpdate();
			if (rows > 0) {

				// La cancellazione e andata a buon fine
				retVal = true;

				// Elimino anche l'eventuale sede che potrebbe contenere

				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, id, SchedaAttivita.class.getSimpleName(), null);

				// Elimino tutte le eventuali note extra sulla scheda attivita
				// eliminata

				SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
				schAttExtraSearch.setIdUser(null);
				schAttExtraSearch.setData(null);
				schAttExtraSearch.setIdObjectRif(id);
				schAttExtraSearch.setNomeObjectRif(SchedaAttivita.class.getSimpleName());
				schAttExtraSearch.setChiave(null);

				LinkedHashMap mappaFiltri = new LinkedHashMap();
				mappaFiltri.put("fOggetto", schAttExtraSearch);

				this.deleteSchedaAttivitaExtraFromListaId(conn, this.getElencoIdSchAttExtra(conn, mappaFiltri));

			}
		} catch (SQLException sqE) {

			sqE.printStackTrace();

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

		}

		return retVal;
	}

	/**
	 * La funzione torna l'elenco degli stati della scheda attività
	 * 
	 * @param rb
	 * @return HashMap in cui la chiave e l'id dello stato e l'oggetto stato il
	 *         suo valore
	 * @throws SQLException
	 */
	public HashMap getElencoStatoSchedaAttivita(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();

		Stato statoSchAtt = new Stato();
		statoSchAtt.setId(4);
		statoSchAtt.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.nome", ""));
		statoSchAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.descrizione", ""));
		retVal.put(statoSchAtt.getId(), statoSchAtt);

		statoSchAtt = new Stato();
		statoSchAtt.setId(5);
		statoSchAtt.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaChiuso.nome", ""));
		statoSchAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaChiuso.descrizione", ""));
		retVal.put(statoSchAtt.getId(), statoSchAtt);

		statoSchAtt = new Stato();
		statoSchAtt.setId(7);
		statoSchAtt.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.nome", ""));
		statoSchAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.descrizione", ""));
		retVal.put(statoSchAtt.getId(), statoSchAtt);

		return retVal;
	}

	/**
	 * La funzione in base all'id passato torna l'oggetto stato da quivalente
	 * 
	 * @param id
	 * @param rb
	 * @return Stato corrispondente all'id, null se l'id non e uno stato della
	 *         scheda attivita
	 */
	public Stato getStatoSchedaAttivitaFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();

		switch (id) {

		case 4:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.descrizione", ""));

			break;

		case 5:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaChiuso.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "v.descrizione", ""));

			break;

		case 6:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAnnullato.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAnnullato.descrizione", ""));

			break;

		case 7:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.descrizione", ""));

			break;

		default:

			retVal = null;

			break;
		}

		return retVal;
	}

	/**
	 * La funzione torna il nome del file pdf della scheda attivita passata
	 * 
	 * @param schAttivita
	 * @return String nome del pdf
	 */
	public String getNomePdfSchAttivita(SchedaAttivita schAttivita) {
		String retVal = "SCH_ATTIVITA.pdf";

		if (schAttivita != null) {

			String numeroSchAtt = schAttivita.getNumero().replaceAll("/", "_");
			String anno = StringUtility.getYearFromTimeStamp(schAttivita.getData(), 2);

			String strTipo = "SCH_ATTIVITA";

			retVal = strTipo + "_" + numeroSchAtt + "_" + anno + ".pdf";

		}

		return retVal;
	}

	/**
	 * La funzione torna anno e linkPDF di una scheda attivita memorizzato su DB
	 * rispetto al suo id passato
	 * 
	 * @param conn
	 * @param int  id dell'attivita di cui si vuole conoscere il pdf
	 * @return HashMap in cui la con all'interno la chiave anno in cui si trova il
	 *         valore dell'anno ed all'interno la chiave linkPDF in cui si trova il
	 *         link al pdf da restituire
	 * @throws SQLException
	 */
	public HashMap getAnnoLinkPDFSchAttivitaFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		HashMap retVal = new HashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT anno, linkPDF ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE id = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();
			while (rs.next()) {

				retVal.put("anno", rs.getString("anno"));
				retVal.put("linkPDF", rs.getString("linkPDF"));

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

			try {

				rs.close();
				rs = null;

			} catch (Exception e) {

				rs = null;

			}

		}

		return retVal;
	}

	/**
	 * La funzione set il linkPdf su DB per il relativo idSchAtt
	 * 
	 * @param conn
	 * @param idSchAtt
	 * @param linkPdfSchAttivita
	 * @param idOwner
	 * @return boolean true se il salvataggio del link del pdf e andato a buon fine
	 * @throws SQLException
	 */
	public boolean setLinkPDFSchedaAttivita(Connection conn, int idSchAtt, String linkPdfSchAttivita, String idOwner)
			throws SQLException {

		PreparedStatement sth = null;
		boolean retVal = false;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("schedaAttivita")).append(" set ");
			sb.append("linkPDF=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, linkPdfSchAttivita);
			sth.setString(2, idOwner);
			sth.setInt(3, idSchAtt);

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

			}

		}
		return retVal;
	}

	/**
	 * La funzione rende l'id dell'ultima scheda attivita inserita, tenendo continua
	 * la progressione del contatore.
	 * 
	 * @param conn
	 * @param anno di riferimento
	 * @return int id scheda attività
	 * @throws SQLException
	 */
	public int getUltimoIdSchAttInserito(Connection conn, String anno) throws SQLException {

		boolean breakNumSchAtt = true;
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;

		try {

			try {

				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				breakNumSchAtt = !("false").equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "BREAK_NUM_SCH_ATT"));

			} catch (Exception e) {

			}

			boolean filtroAnno = false;

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");

			sb.append("WHERE 1=1 ");
			if (breakNumSchAtt) {

				if (!("").equals(anno)) {
					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
					filtroAnno = true;
				} else {

					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ");
					sb.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) FROM ")
							.append(StringUtility.getNomeTable("schedaAttivita")).append(") ");

				}

			}

			sth = conn.prepareStatement(sb.toString());
			if (filtroAnno) {
				sth.setString(1, anno);
			}

			rs = sth.executeQuery();
			int count = 0;
			while (rs.next()) {

				int idSchAttn = rs.getInt("id");
				int contatore = rs.getInt("contatore");

				// Tengo il valore dell'id della scheda attività con il contatore piu
				// grande
				if (contatore > count) {

					retVal = idSchAttn;
					count = contatore;

				}

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

			try {

				rs.close();
				rs = null;

			} catch (Exception e) {

				rs = null;

			}

		}
		return retVal;
	}

}
