package it.jalrara.logica;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.CostoPrezzoInput;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

public class GestioneFatture {
    
    public boolean setLinkPDFDocumentoFattura(Connection conn, int idFATT, String linkPdfFATT, String idOwner) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("linkPDF=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, linkPdfFATT);
            stmt.setString(2, idOwner);
            stmt.setInt(3, idFATT);
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    public boolean setLinkXMLDocumentoFattura(Connection conn, int idFATT, String linkXmlFATT, String idOwner) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("linkXML=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, linkXmlFATT);
            stmt.setString(2, idOwner);
            stmt.setInt(3, idFATT);
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    public boolean setIDStatoDocumentoFattura(Connection conn, int idFattura, int idStato, String idOwner) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("statoFattura=?, ownerModifica=? ");
            sb.append("WHERE id = ? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setInt(1, idStato);
            stmt.setString(2, idOwner);
            stmt.setInt(3, idFattura);
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    public boolean updateDocumentoFattura(Connection conn, DocumentoFattura documentoFATT) throws SQLException {
        PreparedStatement stmt = null;
        boolean retVal = false;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("fatture")).append(" set ");
            sb.append("numero=?, contatore=?, tipo=?, idRifDoc=?, data=?, anno=?, statoFattura=?, idCausaleMagazzino=?, ");
            sb.append("generaMovMag=?, generaCostoPrezzo=?, annotazioni=?, vostroRiferimento=?, idAgente=?, idCliente=?, idMyBanca=?, ");
            sb.append("speseBolli=?, idAliquotaIvaSpeseBolli=?, speseBancarie=?, idAliquotaIvaSpeseBancarie=?, ");
            sb.append("speseTrasporto=?, idAliquotaIvaSpeseTrasporto=?, speseAccessorie=?, idAliquotaIvaSpeseAccessorie=?, ");
            sb.append("scontoSuFattura=?, scontoSuPagamento=?, acconto=?, omaggio=?, reso=?, ritenutaDiAcconto=?, ");
            sb.append("contributoIntegrativo=?, idAliquotaIvaContributoIntegrativo=?, dataInizioCalcoloPagamenti=?, linkPDF=?, linkXML=?, ");
            sb.append("idPorto=?, idVettore=?, dataPartenza=?, idImballo=?, numeroColli=?, pesoTotale=?, ");
            sb.append("ownerModifica=?, timeStampModifica=? ");
            sb.append("WHERE id = ? and timeStampModifica=? ");
            
            stmt = conn.prepareStatement(sb.toString());
            stmt.setString(1, documentoFATT.getNumero());
            stmt.setInt(2, documentoFATT.getContatore());
            stmt.setString(3, documentoFATT.getTipo());
            stmt.setInt(4, documentoFATT.getIdRifDoc());
            stmt.setString(5, documentoFATT.getData());
            stmt.setString(6, documentoFATT.getAnno());
            stmt.setInt(7, (documentoFATT.getStato() != null) ? documentoFATT.getStato().getId() : -1);
            stmt.setInt(8, (documentoFATT.getCausaleMagazzino() != null) ? documentoFATT.getCausaleMagazzino().getId() : -1);
            stmt.setString(9, documentoFATT.getGeneraMovMag());
            stmt.setString(10, documentoFATT.getGeneraCostoPrezzo());
            stmt.setString(11, documentoFATT.getAnnotazioni());
            stmt.setString(12, documentoFATT.getVostroRiferimento());
            stmt.setInt(13, (documentoFATT.getAgente() != null) ? documentoFATT.getAgente().getId() : -1);
            stmt.setInt(14, (documentoFATT.getCliente() != null) ? documentoFATT.getCliente().getId() : -1);
            stmt.setInt(15, (documentoFATT.getMyBanca() != null) ? documentoFATT.getMyBanca().getId() : -1);
            stmt.setDouble(16, documentoFATT.getSpeseBolli());
            stmt.setInt(17, (documentoFATT.getAliquotaIvaSpeseBolli() != null) ? documentoFATT.getAliquotaIvaSpeseBolli().getId() : -1);
            stmt.setDouble(18, documentoFATT.getSpeseBancarie());
            stmt.setInt(19, (documentoFATT.getAliquotaIvaSpeseBancarie() != null) ? documentoFATT.getAliquotaIvaSpeseBancarie().getId() : -1);
            stmt.setDouble(20, documentoFATT.getSpeseTrasporto());
            stmt.setInt(21, (documentoFATT.getAliquotaIvaSpeseTrasporto() != null) ? documentoFATT.getAliquotaIvaSpeseTrasporto().getId() : -1);
            stmt.setDouble(22, documentoFATT.getSpeseAccessorie());
            stmt.setInt(23, (documentoFATT.getAliquotaIvaSpeseAccessorie() != null) ? documentoFATT.getAliquotaIvaSpeseAccessorie().getId() : -1);
            stmt.setDouble(24, documentoFATT.getScontoSuFattura());
            stmt.setDouble(25, documentoFATT.getScontoSuPagamento());
            stmt.setDouble(26, documentoFATT.getAcconto());
            stmt.setDouble(27, documentoFATT.getOmaggio());
            stmt.setDouble(28, documentoFATT.getReso());
            stmt.setDouble(29, documentoFATT.getRitenutaDiAcconto());
            stmt.setDouble(30, documentoFATT.getContributoIntegrativo());
            stmt.setInt(31, (documentoFATT.getAliquotaIvaContributoIntegrativo() != null) ? documentoFATT.getAliquotaIvaContributoIntegrativo().getId() : -1);
            stmt.setString(32, documentoFATT.getDataInizioCalcoloPagamenti());
            stmt.setString(33, documentoFATT.getLinkPDF());
            stmt.setString(34, documentoFATT.getLinkXML());
            stmt.setInt(35, (documentoFATT.getPorto() != null) ? documentoFATT.getPorto().getId() : -1);
            stmt.setInt(36, (documentoFATT.getVettore() != null) ? documentoFATT.getVettore().getId() : -1);
            stmt.setString(37, documentoFATT.getDataPartenza());
            stmt.setInt(38, (documentoFATT.getImballo() != null) ? documentoFATT.getImballo().getId() : -1);
            stmt.setString(39, documentoFATT.getNumeroColli());
            stmt.setString(40, documentoFATT.getPesoTotale());
            
            stmt.setString(41, documentoFATT.getOwnerModifica());
            stmt.setString(42, Long.toString(System.currentTimeMillis()));
            
            stmt.setInt(43, documentoFATT.getId());
            stmt.setString(44, documentoFATT.getTimeStampModifica());
            
            int rowsUpdate = stmt.executeUpdate();
            if (rowsUpdate != 0) {
                retVal = true;
            }
            if (retVal) {
                if ("ACCOMPAGNATORIA".equals(documentoFATT.getTipo())) {
                    GestioneSede gestSede = new GestioneSede();
                    gestSede.deleteSedeFromObj(conn, documentoFATT.getId(), "Fattura", "SEDE_DESTINAZIONE");
                    if (documentoFATT.getSedeDestinazione() != null) {
                        documentoFATT.getSedeDestinazione().setIdObjectRif(documentoFATT.getId());
                        documentoFATT.getSedeDestinazione().setNomeObjectRif("Fattura");
                        documentoFATT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
                        gestSede.insertSede(conn, documentoFATT.getSedeDestinazione());
                    }
                }
                
                GestioneContabile gestCont = new GestioneContabile();
                gestCont.deleteContabileFromObj(conn, documentoFATT.getId(), "Fattura");
                if (documentoFATT.getContabile() != null) {
                    documentoFATT.getContabile().setIdObjectRif(documentoFATT.getId());
                    documentoFATT.getContabile().setNomeObjectRif("Fattura");
                    gestCont.insertContabile(conn, documentoFATT.getContabile());
                }
                
                deleteArticoliFatturaFromIdFattura(conn, documentoFATT.getId());
                if ((documentoFATT.getMappaArticoli() != null) && !(documentoFATT.getMappaArticoli().isEmpty())) {
                    int posizione = 0;
                    for (Iterator iCar = documentoFATT.getMappaArticoli().keySet().iterator(); iCar.hasNext();) {
                        ArticoloFattura artFATT = (ArticoloFattura)(documentoFATT.getMappaArticoli().get(iCar.next()));
                        artFATT.setIdFattura(documentoFATT.getId());
                        artFATT.setPosizione(posizione);
                        if (insertArticoloFattura(conn, artFATT)) {
                            posizione++;
                        }
                    }
                }
                
                GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
                gestMov.deleteMovimentoMagazzino(conn, documentoFATT.getId(), "FATTURA");
                if (
                    ("SI".equals(documentoFATT.getGeneraMovMag()) && (documentoFATT.getStato().getId() != 6))
                    &&
                    !("CONSUNTIVO".equals(documentoFATT.getTipo()))
                ) {
                    // rinserisco il movimento magazzino
                    // inserisco in modo condizionato se agganciato a DDT
                    // ASSERT: se ha dei DDT allora ci sono dei movimenti magazzino che non vanno considerati
                    GestioneDDT gestDDT = new GestioneDDT();
                    LinkedList listaId = gestDDT.getElencoIdDDTFromIdFattura(conn, documentoFATT.getId(), documentoFATT.getOwnerModifica());
                    if (listaId.isEmpty() && !"CONSUNTIVO".equals(documentoFATT.getTipo())) {
                        MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromFattura(conn, documentoFATT);
                        if ((movMag != null) && !(movMag.getMappaArticoli().isEmpty())) {
                            int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
                            movMag.setId(idMovimento);
                        }
                    } else {
                        // costruisco la lista degli articoli del movimento di magazzino a cui aggiornare il prezzo;
                        // gli articoli gia registrati dai DDT non vengono reinseriti
                        MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromFattura(conn, documentoFATT);
                        if ((movMag != null) && !(movMag.getMappaArticoli().isEmpty())) {
                            LinkedList listaArtMovMagAggiornarePrezzo = new LinkedList();
                            LinkedList listaArtMovMagGiaRegistrati = getListaArticoliMovMagGeneratiDaDDTtoFatt(conn, documentoFATT.getId(), null);
                            // scorro la lista degli articoli del movimento appena costruito
                            // per vedere quelli da registrare e quindi si vedono gli aggiornamenti di prezzo
                            for (Iterator iAMov = movMag.getMappaArticoli().keySet().iterator(); iAMov.hasNext();) {
                                ArticoloMovimentoMagazzino artMov = (ArticoloMovimentoMagazzino)(movMag.getMappaArticoli().get(iAMov.next()));
                                // se è gia presente come articolo di DDT non va registrato e, se necessario, aggiornato il prezzo
                                for (Iterator iGiaReg = listaArtMovMagGiaRegistrati.iterator(); iGiaReg.hasNext();) {
                                    ArticoloMovimentoMagazzino artMovGiaReg = (ArticoloMovimentoMagazzino)(iGiaReg.next());
                                    if (
                                        (artMovGiaReg != null) && 
                                        (artMovGiaReg.getIdArticolo() == artMov.getIdArticolo()) && 
                                        (artMovGiaReg.getIdMagazzino() == artMov.getIdMagazzino()) && 
                                        (artMovGiaReg.getQta() == artMov.getQta())
                                    ) {
                                        // se è lo stesso articolo, messo nello stesso magazzino con eguale qta
                                        // si verifica il prezzo
                                        if (artMovGiaReg.getPrezzo() != artMov.getPrezzo()) {
                                            // AGGIORNAMENTO PREZZO SOLO SE SONO DIVERSI!!!!
                                            artMovGiaReg.setPrezzo(artMov.getPrezzo());
                                            artMovGiaReg.setOwnerModifica(documentoFATT.getOwner());
                                            listaArtMovMagAggiornarePrezzo.add(artMovGiaReg);
                                        }
                                        iAMov.remove();
                                        iGiaReg.remove(); // tolgo dalla sottolista
                                    }
                                } 
                            }
                            
                            int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
                            movMag.setId(idMovimento);
                            for (Iterator iAgg = (listaArtMovMagAggiornarePrezzo).iterator(); iAgg.hasNext();) {
                                ArticoloMovimentoMagazzino artMovAgg = (ArticoloMovimentoMagazzino)(iAgg.next());
                                gestMov.aggiornaPrezzoArticoloMovimentoMagazzino(conn, artMovAgg);
                            }
                        }
                    }
                }
                
                GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
                gestCPI.deleteCostoPrezzoInput(conn, documentoFATT.getId(), "Fattura");
                if (
                    "SI".equals(documentoFATT.getGeneraCostoPrezzo()) && 
                    documentoFATT.getStato().getId() != 6
                ) {
                    // rinserisco il costo prezzo input
                    CostoPrezzoInput cPI = gestCPI.getCPinputFromFattura(conn, documentoFATT, null);
                    if ((cPI != null) && !(cPI.getMappaArticoli().isEmpty())) {
                        gestCPI.insertCostoPrezzoInputReturnID(conn, cPI);
                    }
                }
            }
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    public boolean deleteDocumentoFattura(Connection conn, int id) {
        String sql;
        PreparedStatement stmt = null;
        boolean retVal = false;
        
        try {
            try {
                GestioneSedute gestSedute = new GestioneSedute();
                gestSedute.deleteRifIdFatturaFromIdFattura(conn, id);
            } catch (Exception e) {
                SQLException sqlE = new SQLException(e.getMessage());
            }
            
            sql = "delete from " + StringUtility.getNomeTable("fatture") + " where id=? ";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, id);
            int rows = stmt.executeUpdate();
            
            if (rows > 0) {
                retVal = true;
                GestioneSede gestSede = new GestioneSede();
                gestSede.deleteSedeFromObj(conn, id, "Fattura", "SEDE_DESTINAZIONE");
                boolean result = deleteArticoliFatturaFromIdFattura(conn, id);
                if (result) {
                    GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
                    gestMov.deleteMovimentoMagazzino(conn, id, "FATTURA");
                    GestioneCostiPrezziInput gestCPI = new GestioneCostiPrezziInput();
                    gestCPI.deleteCostoPrezzoInput(conn, id, "Fattura");
                }
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
    public boolean deleteArticoliFatturaFromIdFattura(Connection conn, int idFattura) {
        String sql;
        PreparedStatement stmt = null;
        boolean retVal = false;
        
        try {
            sql = "delete from " + StringUtility.getNomeTable("fattureArticoli") + " where idFattura=? ";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, idFattura);
            int rows = stmt.executeUpdate();
            if (rows > 0) {
                retVal = true;
            }
        } catch (SQLException sqE) {
            sqE.printStackTrace();
        } finally {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception ex) {
            } finally {
                stmt = null;
            }
        }
        return retVal;
    }
    
}
