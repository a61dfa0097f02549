package it.jalrara.logica;

import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Imballo;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneSettaggi {

	public int insertImballoReturnID(Connection conn, Imballo imballo, HashMap nomeLingue, HashMap descLingue,
	        boolean preferito) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("imballo")).append(" ");
			sb.append("(codice, nome, descrizione, ordine, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, imballo.getCodice());
			sthInsert.setString(2, imballo.getNome());
			sthInsert.setString(3, imballo.getDescrizione());
			sthInsert.setInt(4, DbUtility.getMaxColonnaFromTable(conn, "imballo", "ordine") + 1);
			sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(6, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
					String nomeTabella = StringUtility.getNomeTable("imballo");
					String chiave = imballo.getCodice() + ".nome";
					insertMultilingua(conn, nomeTabella, chiave, nomeLingue); // inserisco multilingue
					// nome
					chiave = imballo.getCodice() + ".descrizione";
					insertMultilingua(conn, nomeTabella, chiave, descLingue); // inserisco multilingue
					// descrizione
				}

				if (preferito) {
					GestioneConfigurazione gestConf = new GestioneConfigurazione();
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "IMBALLO_PREF",
					        Integer.toString(retVal), "");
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

	public boolean updateImballo(Connection conn, Imballo imballo, HashMap nomeLingue, HashMap descLingue,
	        boolean preferito) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			Imballo imballoOld = getImballoFromId(conn, imballo.getId(), null);

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("imballo")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, timeStampModifica=? ");
			sb.append("WHERE id=? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, imballo.getCodice());
			sth.setString(2, imballo.getNome());
			sth.setString(3, imballo.getDescrizione());
			sth.setString(4, Long.toString(System.currentTimeMillis()));
			sth.setInt(5, imballo.getId());

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				// cancello vecchia multilingua nome
				deleteMultilingua(conn, "imballo", imballoOld.getCodice() + ".nome");
				// cancello vecchia multilingua descrizione
				deleteMultilingua(conn, "imballo", imballoOld.getCodice() + ".descrizione");

				String nomeTabella = StringUtility.getNomeTable("imballo");
				String chiave = imballo.getCodice() + ".nome";
				insertMultilingua(conn, nomeTabella, chiave, nomeLingue); // inserisco multilingue
				// nome
				chiave = imballo.getCodice() + ".descrizione";
				insertMultilingua(conn, nomeTabella, chiave, descLingue); // inserisco multilingue
				// descrizione

				// aggiorno gestione configurazione
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				if (preferito) {
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "IMBALLO_PREF",
					        Integer.toString(imballo.getId()), "");
				} else {
					int idImballoPreferita = getIdImballoPreferito(conn);
					if (idImballoPreferita == imballo.getId()) {
						gestConf.deleteChiave(conn, "IMBALLO_PREF");
					}
				}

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

	public LinkedHashMap getElencoCausaliMagazzino(Connection conn, ResourceBundle rb, boolean primoPreferito)
	        throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();

		try {
			HashMap mappaStrCausale = DbUtility.getMappaStrLocaleFromDB(conn, "causaleMagazzino",
			        rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, azione, clienteFornitore, ");
			sb.append("forDDT, forFattura, forOrdine, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("order by ordine");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				CausaleMagazzino causale = new CausaleMagazzino();
				causale.setId(rs.getInt("id"));
				causale.setCodice(rs.getString("codice"));
				causale.setNome(rs.getString("nome"));
				causale.setDescrizione(rs.getString("descrizione"));
				causale.setAzione(rs.getString("azione"));
				causale.setClienteFornitore(rs.getString("clienteFornitore"));
				causale.setForDDT("SI".equals(rs.getString("forDDT")));
				causale.setForFattura("SI".equals(rs.getString("forFattura")));
				causale.setForOrdine("SI".equals(rs.getString("forOrdine")));

				causale.setTimeStampModifica(rs.getString("timeStampModifica"));
				causale.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				// imposto campi opzionali multilingua
				String nomeInt = (String) mappaStrCausale.get(causale.getCodice() + ".nome");
				String descInt = (String) mappaStrCausale.get(causale.getCodice() + ".descrizione");

				if (nomeInt != null) {
					causale.setNome(nomeInt);
				}

				if (descInt != null) {
					causale.setDescrizione(descInt);
				}

				retVal.put(causale.getId(), causale);
			}

			if (primoPreferito) {
				Utility.spostaKeyComePrimo(retVal, getIdCausaleMagazzinoPreferita(conn));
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

	public LinkedList getElencoIDCausaliMagazzinoFromTipoInsert(Connection conn, String codCausaleTipoInsert)
	        throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE clienteFornitore = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codCausaleTipoInsert);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal.add(rs.getInt("id"));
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

	public CausaleMagazzino getCausaleMagazzinoFromId(Connection conn, int id, ResourceBundle rb)
	        throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		CausaleMagazzino retVal = null;

		try {

			HashMap mappaStrCausale = DbUtility.getMappaStrLocaleFromDB(conn, "causaleMagazzino",
			        rb != null ? rb.getLocale() : null);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, descrizione, azione, clienteFornitore, ");
			sb.append("forDDT, forFattura, forOrdine, valorizzazione, timeStampModifica, timeStampCreazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = new CausaleMagazzino();
				retVal.setId(rs.getInt("id"));
				retVal.setCodice(rs.getString("codice"));
				retVal.setNome(rs.getString("nome"));
				retVal.setDescrizione(rs.getString("descrizione"));
				retVal.setAzione(rs.getString("azione"));
				retVal.setClienteFornitore(rs.getString("clienteFornitore"));
				retVal.setForDDT("SI".equals(rs.getString("forDDT")));
				retVal.setForFattura("SI".equals(rs.getString("forFattura")));
				retVal.setForOrdine("SI".equals(rs.getString("forOrdine")));
				retVal.setValorizzazione("SI".equals(rs.getString("valorizzazione")));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));

				// imposto campi opzionali multilingua
				String nomeInt = (String) mappaStrCausale.get(retVal.getCodice() + ".nome");
				String descInt = (String) mappaStrCausale.get(retVal.getCodice() + ".descrizione");

				if (nomeInt != null) {
					retVal.setNome(nomeInt);
				}

				if (descInt != null) {
					retVal.setDescrizione(descInt);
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

	public int getIdCausaleMagazzinoFromCodice(Connection conn, String codice) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE codice = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codice);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = rs.getInt("id");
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

	public int getUsedCausaleMagazzino(Connection conn, int id) throws SQLException {
		int retVal = 0;
		PreparedStatement sth = null;
		ResultSet rs = null;

		try {
			// CONTROLLO NEI DDT
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(idCausaleMagazzino) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDT")).append(" ");
			sb.append("WHERE idCausaleMagazzino = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}

			// CONTROLLO NEI MOVIMENTI DI MAGAZZINO
			sb = new StringBuilder();
			sb.append("SELECT count(idCausaleMagazzino) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE idCausaleMagazzino = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = retVal + rs.getInt("numero");
			}

			// CONTROLLO NELLE FATTURE
			sb = new StringBuilder();
			sb.append("SELECT count(idCausaleMagazzino) as numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE idCausaleMagazzino = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = retVal + rs.getInt("numero");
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

	public boolean deleteCausaleMagazzino(Connection conn, int id) {
		boolean retVal = false;

		PreparedStatement sth = null;
		try {
			CausaleMagazzino causMag = getCausaleMagazzinoFromId(conn, id, null);

			String sql = "delete FROM " + StringUtility.getNomeTable("causaleMagazzino")
			        + " WHERE id=? ";

			sth = conn.prepareStatement(sql);

			sth.setInt(1, causMag.getId());
			int rows = sth.executeUpdate();

			if (rows > 0) {
				// cancello vecchia multilingua nome
				deleteMultilingua(conn, "causaleMagazzino", causMag.getCodice() + ".nome");
				// cancello vecchia multilingua descrizione
				deleteMultilingua(conn, "causaleMagazzino", causMag.getCodice() + ".descrizione");

				// aggiorno gestione configurazione
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				gestConf.deleteChiave(conn, "CAUSALE_MAG_PREF");

				retVal = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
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

	public boolean checkDeleteCausaleMagazzino(Connection conn, int id) {
		boolean retVal = false;
		try {
			if (getUsedCausaleMagazzino(conn, id) == 0) {
				retVal = deleteCausaleMagazzino(conn, id);
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		return retVal;
	}

	public boolean isCodiceCausaleMagazzinoGiaUsato(Connection conn, CausaleMagazzino causaleMagazzino)
	        throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("causaleMagazzino")).append(" ");
			sb.append("WHERE ( ");
			sb.append("UPPER(codice)= ? ");
			sb.append(" ) and id != ? ");

			sth = conn.prepareStatement(sb.toString());

			String codice = causaleMagazzino.getCodice();
			sth.setString(1, codice != null ? codice.toUpperCase() : null);
			sth.setInt(2, causaleMagazzino.getId());

			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = true;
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
