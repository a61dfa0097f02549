package it.jalrara.logica;

import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.ResourceBundle;

public class GestioneDDT {

	public int getIdDDTFromNumero(Connection conn, String numeroDDT) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		int retVal = -1;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("ddt") + " ");
			sb.append("WHERE numero = ?");
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, numeroDDT);
			
			rs = sth.executeQuery();
			
			while (rs.next()) {
				retVal = rs.getInt("id");
			}
			
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
			try {	rs.close(); rs = null; } catch (Exception e2) {	rs = null; }
		}
		
		
		return retVal;
	}
	
	public DocumentoDDT getDocumentoDDTFromNumero(Connection conn, String numeroDDT, ResourceBundle rb) throws SQLException {
		
		int idDDT = this.getIdDDTFromNumero(conn, numeroDDT);
		
		DocumentoDDT retVal = this.getDocumentoDDTFromId(conn, idDDT, rb);
		

		return retVal;
	}
	

	public int insertDocumentoDDTReturnID(Connection conn, DocumentoDDT documentoDDT) throws SQLException {
		
		PreparedStatement sthInsert = null;
		
		int retVal = -1;
		
		try {

			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("ddt") + " ");
			sb.append("(numero, contatore, tipo, data, anno, gruppo, statoDDT, idFattura, idPorto, idCausaleMagazzino, segueFattura, ");
			sb.append("generaMovMag, idVettore1, dataPartenza1, idVettore2, dataPartenza2, idImballo, numeroColli, pesoTotale, annotazioni, ");
			sb.append("vostroRiferimento, idAgente, idDestinatario, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, documentoDDT.getNumero());
			sthInsert.setInt(2, documentoDDT.getContatore());
			sthInsert.setString(3, documentoDDT.getTipo());
			sthInsert.setString(4, documentoDDT.getData());
			sthInsert.setString(5, documentoDDT.getAnno());
			sthInsert.setString(6, documentoDDT.getGruppo());
			sthInsert.setInt(7, documentoDDT.getStato() != null ? documentoDDT.getStato().getId() : -1);
			sthInsert.setInt(8, documentoDDT.getIdFattura());
			sthInsert.setInt(9, documentoDDT.getPorto() != null ? documentoDDT.getPorto().getId() : -1);
			sthInsert.setInt(10, documentoDDT.getCausaleMagazzino() != null ? documentoDDT.getCausaleMagazzino().getId() : -1);
			sthInsert.setString(11, documentoDDT.getSegueFattura());
			sthInsert.setString(12, documentoDDT.getGeneraMovMag());
			sthInsert.setInt(13, documentoDDT.getVettore1() != null ? documentoDDT.getVettore1().getId() : -1);
			sthInsert.setString(14, documentoDDT.getDataPartenza1());
			sthInsert.setInt(15, documentoDDT.getVettore2() != null ? documentoDDT.getVettore2().getId() : -1);
			sthInsert.setString(16, documentoDDT.getDataPartenza2());
			sthInsert.setInt(17, documentoDDT.getImballo() != null ? documentoDDT.getImballo().getId() : -1);
			sthInsert.setString(18, documentoDDT.getNumeroColli());
			sthInsert.setString(19, documentoDDT.getPesoTotale());
			sthInsert.setString(20, documentoDDT.getAnnotazioni());
			sthInsert.setString(21, documentoDDT.getVostroRiferimento());
			sthInsert.setInt(22, documentoDDT.getAgente() != null ? ((Fornitore)documentoDDT.getAgente()).getId() : -1);
			
			int idDestinatario = -1;
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					idDestinatario = ((Cliente)documentoDDT.getDestinatario()).getId();
				} else if (documentoDDT.getDestinatario() instanceof Fornitore) {
					idDestinatario = ((Fornitore)documentoDDT.getDestinatario()).getId();
				}
			}
			
			sthInsert.setInt(23, idDestinatario);
			sthInsert.setString(24, documentoDDT.getLinkPDF());
			sthInsert.setString(25, documentoDDT.getOwner());
			sthInsert.setString(26, documentoDDT.getOwnerModifica());
			sthInsert.setString(27, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(28, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
			
			if (retVal >= 0) {
				
				boolean result = true;
				
				documentoDDT.setId(retVal);
				
				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, documentoDDT.getId(), "DDT", "SEDE_DESTINAZIONE");
				if (documentoDDT.getSedeDestinazione() != null) {
					documentoDDT.getSedeDestinazione().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getSedeDestinazione().setNomeObjectRif("DDT");
					documentoDDT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
					boolean resultSede = gestSede.insertSede(conn, documentoDDT.getSedeDestinazione());
					if (!resultSede) {
						result = false;
					}
				}
				
				
				GestioneContabile gestCont = new GestioneContabile();
				gestCont.deleteContabileFromObj(conn, documentoDDT.getId(), "DDT");
				if (documentoDDT.getContabile() != null) {
					documentoDDT.getContabile().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getContabile().setNomeObjectRif("DDT");
					
					boolean resultContabile = gestCont.insertContabile(conn, documentoDDT.getContabile());
					if (!resultContabile) {
						result = false;
					}
				}
				
				if (documentoDDT.getMappaArticoli() != null && !documentoDDT.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					Iterator iCar = documentoDDT.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) {
						ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iCar.next());
						artDDT.setIdDDT(documentoDDT.getId());
						artDDT.setPosizione(posizione);
						boolean resultArticoloDDT = insertArticoloDDT(conn, artDDT);
						if (resultArticoloDDT) {
							posizione++;
						}
					}
					
					if ("SI".equals(documentoDDT.getGeneraMovMag()) && documentoDDT.getStato().getId() != 6) {
						GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
						MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromDDT(conn, documentoDDT);
						if (movMag != null && !movMag.getMappaArticoli().isEmpty()) {
							int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
							movMag.setId(idMovimento);
						}
					}
					
				}
				
				
				if (!result) {
					retVal = -2;
				}
				
			}
			
		} finally {
			try {	sthInsert.close(); sthInsert = null; } catch (Exception e2) {	sthInsert = null; }
		}
		
		return retVal;
	}
	
	
	public boolean sbloccaDocumentoDDT(Connection conn, int idDDT, String idOwner, ResourceBundle rb) throws SQLException {
		
		boolean retVal = false;
		
		DocumentoDDT docDDT = getDocumentoDDTFromId(conn, idDDT, rb);
		if (docDDT.getStato() != null && docDDT.getStato().getId() == 6) {
			docDDT.setOwnerModifica(idOwner);
			docDDT.setStato(this.getStatoDDTFromId(4, rb));
			retVal = this.updateDocumentoDDT(conn, docDDT);
		} else {
			retVal = this.setIDStatoDocumentoDDT(conn, idDDT, 4, idOwner);
		}
		
		return retVal;
	}
	
	
	public boolean setLinkPDFDocumentoDDT(Connection conn, int idDDT, String linkPdfDDT, String idOwner) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("linkPDF=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, linkPdfDDT);
			sth.setString(2, idOwner);
			sth.setInt(3, idDDT);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	
	
	public boolean setIdFatturaDocumentoDDT(Connection conn, int idDDT, int idFattura, String idOwner) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("idFattura=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idFattura);
			sth.setString(2, idOwner);
			sth.setInt(3, idDDT);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	
	
	public boolean setIDStatoDocumentoDDT(Connection conn, int idDDT, int idStato, String idOwner) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("statoDDT=?, ownerModifica=?  ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idDDT);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	

	public boolean updateDocumentoDDT(Connection conn, DocumentoDDT documentoDDT) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			// the row is updated only if its timeStampModifica still matches the one read
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("numero=?, contatore=?, tipo=?, data=?, anno=?, gruppo=?, statoDDT=?, idFattura=?, idPorto=?, idCausaleMagazzino=?, ");
			sb.append("segueFattura=?, generaMovMag=?, idVettore1=?, dataPartenza1=?, idVettore2=?, ");
			sb.append("dataPartenza2=?, idImballo=?, numeroColli=?, ");
			sb.append("pesoTotale=?, annotazioni=?, vostroRiferimento=?, idAgente=?, idDestinatario=?, linkPDF=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, documentoDDT.getNumero());
			sth.setInt(2, documentoDDT.getContatore());
			sth.setString(3, documentoDDT.getTipo());
			sth.setString(4, documentoDDT.getData());
			sth.setString(5, documentoDDT.getAnno());
			sth.setString(6, documentoDDT.getGruppo());
			sth.setInt(7, documentoDDT.getStato() != null ? documentoDDT.getStato().getId() : -1);
			sth.setInt(8, documentoDDT.getIdFattura());
			sth.setInt(9, documentoDDT.getPorto() != null ? documentoDDT.getPorto().getId() : -1);
			sth.setInt(10, documentoDDT.getCausaleMagazzino() != null ? documentoDDT.getCausaleMagazzino().getId() : -1);
			sth.setString(11, documentoDDT.getSegueFattura());
			sth.setString(12, documentoDDT.getGeneraMovMag());
			sth.setInt(13, documentoDDT.getVettore1() != null ? documentoDDT.getVettore1().getId() : -1);
			sth.setString(14, documentoDDT.getDataPartenza1());
			sth.setInt(15, documentoDDT.getVettore2() != null ? documentoDDT.getVettore2().getId() : -1);
			sth.setString(16, documentoDDT.getDataPartenza2());
			sth.setInt(17, documentoDDT.getImballo() != null ? documentoDDT.getImballo().getId() : -1);
			sth.setString(18, documentoDDT.getNumeroColli());
			sth.setString(19, documentoDDT.getPesoTotale());
			sth.setString(20, documentoDDT.getAnnotazioni());
			sth.setString(21, documentoDDT.getVostroRiferimento());
			sth.setInt(22, documentoDDT.getAgente() != null ? ((Fornitore)documentoDDT.getAgente()).getId() : -1);
			
			int idDestinatario = -1;
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					idDestinatario = ((Cliente)documentoDDT.getDestinatario()).getId();
				} else if (documentoDDT.getDestinatario() instanceof Fornitore) {
					idDestinatario = ((Fornitore)documentoDDT.getDestinatario()).getId();
				}
			}
			
			sth.setInt(23, idDestinatario);
			sth.setString(24, documentoDDT.getLinkPDF());
			sth.setString(25, documentoDDT.getOwnerModifica());
			sth.setString(26, Long.toString(System.currentTimeMillis()));
			sth.setInt(27, documentoDDT.getId());
			sth.setString(28, documentoDDT.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
			if (retVal) {
				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, documentoDDT.getId(), "DDT", "SEDE_DESTINAZIONE");
				if (documentoDDT.getSedeDestinazione() != null) {
					documentoDDT.getSedeDestinazione().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getSedeDestinazione().setNomeObjectRif("DDT");
					documentoDDT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
					gestSede.insertSede(conn, documentoDDT.getSedeDestinazione());
				}
				
				GestioneContabile gestCont = new GestioneContabile();
				gestCont.deleteContabileFromObj(conn, documentoDDT.getId(), "DDT");
				if (documentoDDT.getContabile() != null) {
					documentoDDT.getContabile().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getContabile().setNomeObjectRif("DDT");
					gestCont.insertContabile(conn, documentoDDT.getContabile());
				}
				
				deleteArticoliDDTFromIdDDT(conn, documentoDDT.getId());
			
				if (documentoDDT.getMappaArticoli() != null && !documentoDDT.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					Iterator iCar = documentoDDT.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) {
						ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iCar.next());

						artDDT.setIdDDT(documentoDDT.getId());
						artDDT.setPosizione(posizione);
						boolean resultArticolo = insertArticoloDDT(conn, artDDT);
						if (resultArticolo) {
							posizione++;
						}
					}
				}
				
				GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
				gestMov.deleteMovimentoMagazzino(conn, documentoDDT.getId(), "DDT");
				
				if ("SI".equals(documentoDDT.getGeneraMovMag()) && documentoDDT.getStato().getId() != 6) {
					MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromDDT(conn, documentoDDT);
					if (movMag != null && !movMag.getMappaArticoli().isEmpty()) {
						int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
						movMag.setId(idMovimento);
					}
				}
				
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	
}
