package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class GestioneAttivita {
	
	public int insertAttivitaReturnID(Connection conn, Attivita attivita) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("attivita")).append(" ");
			sb.append("(codice, nome, descrizione, idStato, tipoContatto, ");
			sb.append("idContatto, pianificabile, colore, tipoAttivita, idUserCapoAtt, idDocFatture, ");
			sb.append("anagrafica, popUp, note, dataInizio, dataFine, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, attivita.getCodice());
			sthInsert.setString(2, attivita.getNome());
			sthInsert.setString(3, attivita.getDescrizione());
			sthInsert.setInt(4, (attivita.getStato()!=null ? attivita.getStato().getId() : -1));
			String tipoContatto = "";
			int idContatto = -1;
			if(attivita.getContatto()!=null) {
				if(attivita.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivita.getContatto()).getId();
				} else if(attivita.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivita.getContatto()).getId();
				}
			}
			sthInsert.setString(5, tipoContatto);
			sthInsert.setInt(6, idContatto);
			sthInsert.setString(7, attivita.getPianificabile());
			sthInsert.setString(8, attivita.getColore());
			sthInsert.setString(9, attivita.getTipoAttivita());
			sthInsert.setString(10, attivita.getIdUserCapoAttivita());
			sthInsert.setInt(11, attivita.getIdDocFatture());
			sthInsert.setString(12, attivita.getAnagrafica());
			sthInsert.setString(13, attivita.getPopUp());
			sthInsert.setString(14, attivita.getNote());
			sthInsert.setString(15, attivita.getDataInizio());
			sthInsert.setString(16, attivita.getDataFine());
			sthInsert.setString(17, attivita.getOwner());
			sthInsert.setString(18, attivita.getOwnerModifica());
			sthInsert.setString(19, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(20, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next())
					retVal = rs.getInt(1);
			}
			if(retVal!=-1) {
				attivita.setId(retVal);
				if(attivita.getListaIdUserAbilitati()==null)
					attivita.setListaIdUserAbilitati(new LinkedHashSet<String>());
				Iterator iUser = attivita.getListaIdUserAbilitati().iterator();
				while(iUser.hasNext()) {
					String idUser = (String)iUser.next();
					insertAssociaUser(conn, attivita.getId(), idUser, "set");
				}
				if(attivita.getListaArticoliAbilitati()!=null) {
					Iterator iArt = attivita.getListaArticoliAbilitati().iterator();
					while(iArt.hasNext()) {
						AttivitaAssociaObj attObj = (AttivitaAssociaObj)iArt.next();
						attObj.setIdAttivita(attivita.getId());
						if(attObj.getListaIdUserAbilitati()!=null)
							attObj.getListaIdUserAbilitati().retainAll(attivita.getListaIdUserAbilitati());
						insertAssociaObj(conn, attObj);
					}
				}
				if(attivita.getSchedaAttivita()!=null) {
					attivita.getSchedaAttivita().setIdAttivita(attivita.getId());
					attivita.getSchedaAttivita().setOwner(attivita.getOwner());
					insertSchedaAttivitaReturnID(conn, attivita.getSchedaAttivita());
				}
			}
		} finally {
			try {
				sthInsert.close();
				sthInsert = null;
			} catch(Exception e) { sthInsert = null; }
		}
		return retVal;
	}
	
	public boolean updateAttivita(Connection conn, Attivita attivita) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivita")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, idStato=?, tipoContatto=?, idContatto=?, ");
			sb.append("pianificabile=?, colore=?, tipoAttivita=?, idUserCapoAtt=?, idDocFatture=?, ");
			sb.append("anagrafica=?, popUp=?, note=?, dataInizio=?, dataFine=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			// the row is updated only if nobody changed it since it was read
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, attivita.getCodice());
			sth.setString(2, attivita.getNome());
			sth.setString(3, attivita.getDescrizione());
			sth.setInt(4, (attivita.getStato()!=null ? attivita.getStato().getId() : -1));
			String tipoContatto = "";
			int idContatto = -1;
			if(attivita.getContatto()!=null) {
				if(attivita.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivita.getContatto()).getId();
				} else if(attivita.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivita.getContatto()).getId();
				}
			}
			sth.setString(5, tipoContatto);
			sth.setInt(6, idContatto);
			sth.setString(7, attivita.getPianificabile());
			sth.setString(8, attivita.getColore());
			sth.setString(9, attivita.getTipoAttivita());
			sth.setString(10, attivita.getIdUserCapoAttivita());
			sth.setInt(11, attivita.getIdDocFatture());
			sth.setString(12, attivita.getAnagrafica());
			sth.setString(13, attivita.getPopUp());
			sth.setString(14, attivita.getNote());
			sth.setString(15, attivita.getDataInizio());
			sth.setString(16, attivita.getDataFine());
			sth.setString(17, attivita.getOwnerModifica());
			sth.setString(18, Long.toString(System.currentTimeMillis()));
			sth.setInt(19, attivita.getId());
			sth.setString(20, attivita.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
			if(retVal) {
				deleteAssociazioneObjFromIdAttivita(conn, attivita.getId(), "Utente");
				if(attivita.getListaIdUserAbilitati()==null)
					attivita.setListaIdUserAbilitati(new LinkedHashSet<String>());
				Iterator iUser = attivita.getListaIdUserAbilitati().iterator();
				while(iUser.hasNext()) {
					String idUser = (String)iUser.next();
					insertAssociaUser(conn, attivita.getId(), idUser, "set");
				}
				aggiornaListaObjectAbilitati(conn, attivita, "Articolo");
				if(attivita.getSchedaAttivita()!=null) {
					attivita.getSchedaAttivita().setIdAttivita(attivita.getId());
					if(-1!=getIdSchedaAttivitaFromIdAttivita(conn, attivita.getId(), null)) {
						attivita.getSchedaAttivita().setOwnerModifica(attivita.getOwnerModifica());
						updateSchedaAttivita(conn, attivita.getSchedaAttivita());
					} else {
						attivita.getSchedaAttivita().setOwner(attivita.getOwnerModifica());
						insertSchedaAttivitaReturnID(conn, attivita.getSchedaAttivita());
					}
				} else
					deleteSchedaAttivitaFromId(conn, getIdSchedaAttivitaFromIdAttivita(conn, attivita.getId(), null));
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean checkDeleteAttivita(Connection conn, int id, String idUser) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			if(!isAttivitaUsato(conn, id)) {
				retVal = deleteAttivitaFromId(conn, id);
			} else {
				retVal = disabilitaAttivita(conn, id, idUser);
			}
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean deleteAttivitaFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+StringUtility.getNomeTable("attivita")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows>0) {
				retVal = true;
				
				boolean result = deleteAttivitaDatiFromIdAttivita(conn, id);
				result = deleteAssociazioneObjFromIdAttivita(conn, id, "Utente");
				result = deleteAssociazioneObjFromIdAttivita(conn, id, "Articolo");
				result = deleteSchedaAttivitaFromId(conn, getIdSchedaAttivitaFromIdAttivita(conn, id, null));
				GestioneFileDB gestFileDB = new GestioneFileDB();
				result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "ATTIVITA.fileInput");
			}
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public String getUltimoAccesso(Connection conn, int idAttivita, String idUser) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = "";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT timeStampAccesso ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita=? and idObjectRif=? and tipo=? ");
			sb.append("and nomeObjectRif='Utente' ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idAttivita);
			sth.setString(2, idUser);
			sth.setString(3, "accesso");
			rs = sth.executeQuery();
			while(rs.next()) {
				retVal = rs.getString("timeStampAccesso");
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
			try {
				rs.close();
				rs = null;
			} catch(Exception e) { rs = null; }
		}
		return retVal;
	}
	
	public HashMap getMappaUltimoAccesso(Connection conn, LinkedList listaIdAttivita, String idUser) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idAttivita, timeStampAccesso ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivita", listaIdAttivita, true, false)).append(" ");
			sb.append("and idObjectRif=? and nomeObjectRif='Utente' ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaIdAttivita, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idUser);
			rs = sth.executeQuery();
			while(rs.next()) {
				int idAttivita = rs.getInt("idAttivita");
				String ultimoAccesso = rs.getString("timeStampAccesso");
				retVal.put(idAttivita, ultimoAccesso);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
			try {
				rs.close();
				rs = null;
			} catch(Exception e) { rs = null; }
		}
		return retVal;
	}
	
	public boolean updateUltimoAccessoUser(Connection conn, int idAttivita, String idUser) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			if("".equals(getUltimoAccesso(conn, idAttivita, idUser)))
				insertAssociaUser(conn, idAttivita, idUser, "accesso");
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" set ");
			sb.append("timeStampAccesso=? ");
			sb.append("WHERE idAttivita=? and idObjectRif=? and tipo=? ");
			sb.append("and nomeObjectRif='Utente' ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, Long.toString(System.currentTimeMillis()));
			sth.setInt(2, idAttivita);
			sth.setString(3, idUser);
			sth.setString(4, "accesso");
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean isAttivitaUsato(Connection conn, int id) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");
			sb.append("WHERE idAttivita = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1)>0)
					retVal = true;
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
			try {
				rs.close();
				rs = null;
			} catch(Exception e) { rs = null; }
		}
		return retVal;
	}
	
	public boolean disabilitaAttivita(Connection conn, int idAttivita, String idUser) throws SQLException {
		return setIDStatoAttivita(conn, idAttivita, 6, idUser);
	}
	
	public boolean chiudiAttivita(Connection conn, int idAttivita, String idUser) throws SQLException {
		return setIDStatoAttivita(conn, idAttivita, 5, idUser);
	}
	
	public boolean setIDStatoAttivita(Connection conn, int idAttivita, int idStato, String idOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivita")).append(" set ");
			sb.append("idStato=?, ownerModifica=? ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idAttivita);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean setIdFatturaInAttivita(Connection conn, int idAttivita, int idFattura, String idOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivita")).append(" set ");
			sb.append("idDocFatture=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idFattura);
			sth.setString(2, idOwner);
			sth.setInt(3, idAttivita);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
}
