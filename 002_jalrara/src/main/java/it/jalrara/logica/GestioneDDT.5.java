package it.jalrara.logica;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

public class GestioneDDT {
	
	
	public boolean deleteDocumentoDDT(Connection con, int id) {
		boolean retVal = false;
		PreparedStatement st = null;
        try {
    		String sql = "delete from "+StringUtility.getNomeTable("ddt")+" where id=? ";
        	st = con.prepareStatement(sql);
        	st.setInt(1, id);
        	int i = st.executeUpdate(); 
        	if(i>0) {
        		retVal = true;
        		//DELETE IF EXISTS SEDE_LEGALE
                GestioneSede gestSede=new GestioneSede();
                gestSede.deleteSedeFromObj(con, id, "DDT", "SEDE_LEGALE");
                //DELETE IF EXISTS SEDE_DESTINAZIONE
                gestSede.deleteSedeFromObj(con, id, "DDT", "SEDE_DESTINAZIONE");
                boolean result=deleteArticoliDDTFromIdDDT(con, id);
                //DELETE MOVIMENTO MAGAZZINO AND CONTABILE
            	if(result) {
            		GestioneMovimentiMagazzino gestMov=new GestioneMovimentiMagazzino();
                	gestMov.deleteMovimentoMagazzino(con, id, "DDT");
                	GestioneContabile gestCont=new GestioneContabile();
                	gestCont.deleteContabileFromObj(con, id, "DDT");
            	}
            }
        } catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { st.close(); st = null; } catch (Exception ignore) { st = null; }
        }
        
          	
		return retVal;

	}
	
	public boolean deleteArticoliDDTFromIdDDT(Connection con, int idDDT) {
		boolean retVal = false;
		PreparedStatement st = null;
        try {
    		String sql = "delete from "+StringUtility.getNomeTable("DDTarticoli")+" where idDDT=? ";
        	st = con.prepareStatement(sql);
        	st.setInt(1, idDDT);
        	int i = st.executeUpdate(); 
        	if(i>0) retVal = true;
        } catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { st.close(); st = null; } catch (Exception ignore) { st = null; }
        }
		return retVal;
	}
	
	public HashMap getMappaDatiDDTPerForm(DocumentoDDT documentoDDT) throws SQLException {
		HashMap retVal = new HashMap();
		
		if(documentoDDT!=null) {
			retVal.put("idDDT", Integer.toString(documentoDDT.getId()));
			retVal.put("numeroDDT", documentoDDT.getNumero());
			retVal.put("contatoreDDT", Integer.toString(documentoDDT.getContatore()));
			retVal.put("tipoDDT", documentoDDT.getTipo());
			retVal.put("annoDDT", documentoDDT.getAnno());
			retVal.put("gruppoDDT", documentoDDT.getGruppo());			
			retVal.put("dataDDT",documentoDDT.getData());
			if (documentoDDT.getPorto() != null) retVal.put("idPortoDDT", Integer.toString(documentoDDT.getPorto().getId()));
			if (documentoDDT.getCausaleMagazzino() != null) retVal.put("idCausaleMagazzinoDDT", Integer.toString(documentoDDT.getCausaleMagazzino().getId()));			
			retVal.put("segueFatturaDDT", documentoDDT.getSegueFattura());
			retVal.put("generaMovMagDDT", documentoDDT.getGeneraMovMag());
			if (documentoDDT.getVettore1() != null) retVal.put("idVettore1DDT", Integer.toString(documentoDDT.getVettore1().getId()));
			retVal.put("dataPartenza1DDT", documentoDDT.getDataPartenza1());
			if (documentoDDT.getVettore2() != null) retVal.put("idVettore2DDT", Integer.toString(documentoDDT.getVettore2().getId()));
			retVal.put("dataPartenza2DDT", documentoDDT.getDataPartenza2());
			if (documentoDDT.getImballo() != null) retVal.put("idImballoDDT", Integer.toString(documentoDDT.getImballo().getId()));
			retVal.put("numeroColliDDT", documentoDDT.getNumeroColli());		
			retVal.put("pesoTotaleDDT", documentoDDT.getPesoTotale());			
			retVal.put("annotazioniDDT", documentoDDT.getAnnotazioni());
			retVal.put("vostroRiferimentoDDT", documentoDDT.getVostroRiferimento());
			if (documentoDDT.getStato() != null) retVal.put("statoDDT", Integer.toString(documentoDDT.getStato().getId()));
			retVal.put("idFatturaDDT", Integer.toString(documentoDDT.getIdFattura()));
			retVal.put("numeroFatturaDDT", documentoDDT.getNumeroFattura());
			if (documentoDDT.getAgente() != null) {
				retVal.put("idAgenteDDT", Integer.toString(((Fornitore)documentoDDT.getAgente()).getId()));
				retVal.put("codiceAgenteDDT", ((Fornitore)documentoDDT.getAgente()).getCodice());
				retVal.put("nomeAgenteDDT", ((Fornitore)documentoDDT.getAgente()).getNome());
				retVal.put("cognomeAgenteDDT", ((Fornitore)documentoDDT.getAgente()).getCognome());
			}
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					Cliente destinatario = ((Cliente)documentoDDT.getDestinatario());
					retVal.put("idDestinatarioDDT", Integer.toString(destinatario.getId()));
					retVal.put("codiceDestinatarioDDT", destinatario.getCodice());
					retVal.put("nomeDestinatarioDDT", destinatario.getNome());
					retVal.put("cognomeDestinatarioDDT", destinatario.getCognome());
					retVal.put("mailDestinatarioDDT", destinatario.getMail());
					retVal.put("pIVA_CFDestinatarioDDT", destinatario.getPartitaIVA());
				} else {
					if (documentoDDT.getDestinatario() instanceof Fornitore) {
						Fornitore destinatario = ((Fornitore)documentoDDT.getDestinatario());
						retVal.put("idDestinatarioDDT", Integer.toString(destinatario.getId()));
						retVal.put("codiceDestinatarioDDT", destinatario.getCodice());
						retVal.put("nomeDestinatarioDDT", destinatario.getNome());
						retVal.put("cognomeDestinatarioDDT", destinatario.getCognome());
						retVal.put("mailDestinatarioDDT", destinatario.getMail());
						retVal.put("pIVA_CFDestinatarioDDT", destinatario.getPartitaIVA());
					}
				}
			}
			if(documentoDDT.getSedeDestinazione()!=null){
   				retVal.put("indirizzoDestinazioneDDT", documentoDDT.getSedeDestinazione().getIndirizzo());
   				retVal.put("cittaDestinazioneDDT", documentoDDT.getSedeDestinazione().getCitta());
   				retVal.put("capDestinazioneDDT", documentoDDT.getSedeDestinazione().getCap());
   				retVal.put("provinciaDestinazioneDDT", documentoDDT.getSedeDestinazione().getProvincia());
   				retVal.put("telefonoDestinazioneDDT", documentoDDT.getSedeDestinazione().getTelefono());
   				retVal.put("faxDestinazioneDDT", documentoDDT.getSedeDestinazione().getFax());
   				retVal.put("nazioneDestinazioneDDT", documentoDDT.getSedeDestinazione().getNazione());
   				retVal.put("mailDestinazioneDDT", documentoDDT.getSedeDestinazione().getMail());
   				retVal.put("mobileDestinazioneDDT", documentoDDT.getSedeDestinazione().getMobile());
   				retVal.put("riferimentoDestinazioneDDT", documentoDDT.getSedeDestinazione().getRiferimento());
   			}
			if(documentoDDT.getContabile()!=null){
				retVal.put("bancaDestinatarioDDT", documentoDDT.getContabile().getBanca());
				retVal.put("ibanDestinatarioDDT", documentoDDT.getContabile().getIban());
				retVal.put("abiDestinatarioDDT", documentoDDT.getContabile().getAbi());
				retVal.put("cabDestinatarioDDT", documentoDDT.getContabile().getCab());
				if (documentoDDT.getContabile().getCondizioniPagamento() != null) retVal.put("idCondizioniPagamentoDestinatarioContDDT", Integer.toString(documentoDDT.getContabile().getCondizioniPagamento().getId()));
				if (documentoDDT.getContabile().getAliquotaIva() != null) retVal.put("codAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getAliquotaIva().getCodice());
				retVal.put("rifAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getRifAliquotaIva());
				retVal.put("timeStampInizioAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getTimeStampInizioAliquotaIva());
				retVal.put("timeStampFineAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getTimeStampFineAliquotaIva());			
			}
			retVal.put("owner", documentoDDT.getOwner());
			retVal.put("timeStampCreazione", documentoDDT.getTimeStampCreazione());
			retVal.put("timeModifica", documentoDDT.getTimeStampModifica());			
		}
		
		return retVal;
	}
	
	public HashMap getMappaDatiDDTSearchPerForm(DocumentoDDT documentoDDT) throws SQLException {
		HashMap retVal = new HashMap();
		
		if (documentoDDT!=null) {
			retVal.put("idDDTSearch", Integer.toString(documentoDDT.getId()));
			retVal.put("numeroDDTSearch", documentoDDT.getNumero());			
			// a date range is stored as "from-to"
			String data = (documentoDDT.getData() != null ? documentoDDT.getData() :"");
			String data2 = data;
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				data = (strTmp.length > 0 ? strTmp[0] : "");
				data2 = (strTmp.length > 1 ? strTmp[1] : "");
			}						
			retVal.put("dataDDTSearch",data);
			retVal.put("dataDDTSearch2",data2);
			retVal.put("contatoreDDTSearch", Integer.toString(documentoDDT.getContatore()));
			retVal.put("tipoDDTSearch", documentoDDT.getTipo());
			retVal.put("annoDDTearch", documentoDDT.getAnno());
			retVal.put("gruppoDDTearch", documentoDDT.getGruppo());						
			if (documentoDDT.getPorto() != null) retVal.put("idPortoDDTSearch", Integer.toString(documentoDDT.getPorto().getId()));
			if (documentoDDT.getCausaleMagazzino() != null) retVal.put("idCausaleMagazzinoDDTSearch", Integer.toString(documentoDDT.getCausaleMagazzino().getId()));			
			retVal.put("segueFatturaDDTSearch", documentoDDT.getSegueFattura());
			retVal.put("generaMovMagSearch", documentoDDT.getGeneraMovMag());
			if (documentoDDT.getVettore1() != null) retVal.put("idVettoreDDTSearch", Integer.toString(documentoDDT.getVettore1().getId()));
			retVal.put("dataPartenzaDDTSearch", documentoDDT.getDataPartenza1());
			if (documentoDDT.getImballo() != null) retVal.put("idImballoDDTSearch", Integer.toString(documentoDDT.getImballo().getId()));
			retVal.put("numeroColliDDTSearch", documentoDDT.getNumeroColli());		
			retVal.put("pesoTotaleDDTSearch", documentoDDT.getPesoTotale());			
			retVal.put("annotazioniDDTSearch", documentoDDT.getAnnotazioni());
			retVal.put("vostroRiferimentoDDTSearch", documentoDDT.getVostroRiferimento());
			if (documentoDDT.getStato() != null) retVal.put("statoDDTSearch", Integer.toString(documentoDDT.getStato().getId()));						
			if (documentoDDT.getAgente() != null) {
				retVal.put("idAgenteDDTSearch", Integer.toString(((Fornitore)documentoDDT.getAgente()).getId()));
			}
			retVal.put("idClienteDDTSearch", Integer.toString(-1));
			retVal.put("codiceClienteDDTSearch", "");
			retVal.put("idFornitoreDDTSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreDDTSearch", "");
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					retVal.put("idClienteDDTSearch", Integer.toString(((Cliente)documentoDDT.getDestinatario()).getId()));
					retVal.put("codiceClienteDDTSearch", ((Cliente)documentoDDT.getDestinatario()).getCodice());
				} else {
					if (documentoDDT.getDestinatario() instanceof Fornitore) {
						retVal.put("idFornitoreDDTSearch", Integer.toString(((Fornitore)documentoDDT.getDestinatario()).getId()));
						retVal.put("codiceFornitoreDDTSearch", ((Fornitore)documentoDDT.getDestinatario()).getCodice());
					}
				}
			}
			
			Sede sedeDestinazione = documentoDDT.getSedeDestinazione();
			if (sedeDestinazione !=null){
				retVal.put("indirizzoSearch", sedeDestinazione.getIndirizzo());
				retVal.put("cittaSearch", sedeDestinazione.getCitta());
				retVal.put("capSearch", sedeDestinazione.getCap());
				retVal.put("provinciaSearch", sedeDestinazione.getProvincia());
				retVal.put("telefonoSearch", sedeDestinazione.getTelefono());
				retVal.put("faxSearch", sedeDestinazione.getFax());
				retVal.put("nazioneSearch", sedeDestinazione.getNazione());
				retVal.put("mailSearch", sedeDestinazione.getMail());
				retVal.put("mobileSearch", sedeDestinazione.getMobile());
				retVal.put("riferimentoSearch", sedeDestinazione.getRiferimento());
			}
			Contabile contabile = documentoDDT.getContabile(); 
			if (contabile != null) {
				retVal.put("bancaDestinatarioDDTSearch", contabile.getBanca());
				retVal.put("ibanDestinatarioDDTSearch", contabile.getIban());
				retVal.put("abiDestinatarioDDTSearch", contabile.getAbi());
				retVal.put("cabDestinatarioDDTSearch", contabile.getCab());
				if (contabile.getCondizioniPagamento() != null) retVal.put("idCondizioniPagamentoDestinatarioContDDTSearch", Integer.toString(contabile.getCondizioniPagamento().getId()));
				if (contabile.getAliquotaIva() != null) retVal.put("codAliquotaIvaDestinatarioContDDTSearch", contabile.getAliquotaIva().getCodice());
				retVal.put("rifAliquotaIvaDestinatarioContDDTSearch", contabile.getRifAliquotaIva());
				retVal.put("timeStampInizioAliquotaIvaDestinatarioContDDTSearch", contabile.getTimeStampInizioAliquotaIva());
				retVal.put("timeStampFineAliquotaIvaDestinatarioContDDTSearch", contabile.getTimeStampFineAliquotaIva());						
			}
			if (documentoDDT.getNumeroFattura() != null && !("".equals(documentoDDT.getNumeroFattura()))) retVal.put("numeroFatturaDDTSearch", documentoDDT.getNumeroFattura());			
		}
		
		return retVal;
	}
	
}
