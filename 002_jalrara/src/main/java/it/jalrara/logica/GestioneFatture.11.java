package it.jalrara.logica;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Stato;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class GestioneFatture {

    public String getLinkFatturaXmlFromLinkXML(Connection conn, String anno, String tipo, String linkXML) throws SQLException {
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        String keyPath = "PATH_REPOSITORY_XML";
        String pathRepositoryXMLFattura = gestConf.getConfigFromChiave(conn, "*", keyPath);
        pathRepositoryXMLFattura = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryXMLFattura);
        String retVal = pathRepositoryXMLFattura + File.separator + anno + File.separator + linkXML;
        return retVal;
    }

    public Stato getStatoFatturaFromIdFatt(Connection conn, int id, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap mappaStati = getElencoStatoFattura(rb);
        Stato retVal = (Stato) mappaStati.get(-1);
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT statoFattura ");
            sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
            sb.append("WHERE id = ?");
            sth = conn.prepareStatement(sb.toString());
            sth.setInt(1, id);
            rs = sth.executeQuery();
            while (rs.next()) {
                int idStatoFattura = rs.getInt("statoFattura") <= 0 ? -1 : rs.getInt("statoFattura");
                retVal = (Stato) mappaStati.get(idStatoFattura);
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

    public DocumentoFattura sistemaCaratteriSpecialiFATT(DocumentoFattura docFATT) {
        DocumentoFattura retVal = (DocumentoFattura) Utility.clone(docFATT);
        if (retVal != null) {
            if (retVal.getContabile() != null) {
                if (retVal.getContabile().getAliquotaIva() != null) {
                    retVal.getContabile().getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getNome()));
                    retVal.getContabile().getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getDescrizione()));
                }
                if (retVal.getContabile().getBanca() != null) {
                    retVal.getContabile().setBanca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getBanca()));
                }
                if (retVal.getContabile().getCondizioniPagamento() != null) {
                    retVal.getContabile().getCondizioniPagamento().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getCondizioniPagamento().getDescrizione()));
                }
            }
            if (retVal.getAliquotaIvaSpeseAccessorie() != null) {
                retVal.getAliquotaIvaSpeseAccessorie().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseAccessorie().getNome()));
                retVal.getAliquotaIvaSpeseAccessorie().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseAccessorie().getDescrizione()));
            }
            if (retVal.getAliquotaIvaSpeseBancarie() != null) {
                retVal.getAliquotaIvaSpeseBancarie().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBancarie().getNome()));
                retVal.getAliquotaIvaSpeseBancarie().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBancarie().getDescrizione()));
            }
            if (retVal.getAliquotaIvaSpeseBolli() != null) {
                retVal.getAliquotaIvaSpeseBolli().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBolli().getNome()));
                retVal.getAliquotaIvaSpeseBolli().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseBolli().getDescrizione()));
            }
            if (retVal.getAliquotaIvaSpeseTrasporto() != null) {
                retVal.getAliquotaIvaSpeseTrasporto().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseTrasporto().getNome()));
                retVal.getAliquotaIvaSpeseTrasporto().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIvaSpeseTrasporto().getDescrizione()));
            }
            retVal.setAnnotazioni(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAnnotazioni()));
            if (retVal.getAgente() != null) {
                retVal.getAgente().setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAgente().getCodice()));
                retVal.getAgente().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAgente().getNome()));
            }
            if (retVal.getCliente() != null) {
                retVal.getCliente().setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getCodice()));
                retVal.getCliente().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getNome()));
                retVal.getCliente().setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getCognome()));
                retVal.getCliente().setPartitaIVA(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCliente().getPartitaIVA()));
            }
            if (retVal.getMyBanca() != null) {
                retVal.getMyBanca().setConto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getConto()));
                if (retVal.getMyBanca().getSede() != null) {
                    retVal.getMyBanca().getSede().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getCap()));
                    retVal.getMyBanca().getSede().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getCitta()));
                    retVal.getMyBanca().getSede().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getFax()));
                    retVal.getMyBanca().getSede().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getIndirizzo()));
                    retVal.getMyBanca().getSede().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getMobile()));
                    retVal.getMyBanca().getSede().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getNazione()));
                    retVal.getMyBanca().getSede().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getNote()));
                    retVal.getMyBanca().getSede().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getRiferimento()));
                    retVal.getMyBanca().getSede().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getTelefono()));
                    retVal.getMyBanca().getSede().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMyBanca().getSede().getRiferimento()));
                }
            }
            retVal.setVostroRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVostroRiferimento()));
            if (retVal.getImballo() != null) {
                retVal.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getNome()));
                retVal.getImballo().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getDescrizione()));
            }
            if (retVal.getVettore() != null) {
                retVal.getVettore().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore().getNome()));
                retVal.getVettore().setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore().getCognome()));
            }
            retVal.setNumeroColli(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumeroColli()));
            retVal.setPesoTotale(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPesoTotale()));
            if (retVal.getPorto() != null) {
                retVal.getPorto().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getNome()));
                retVal.getPorto().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getDescrizione()));
            }
            if (retVal.getSedeDestinazione() != null) {
                retVal.getSedeDestinazione().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCap()));
                retVal.getSedeDestinazione().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCitta()));
                retVal.getSedeDestinazione().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getFax()));
                retVal.getSedeDestinazione().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getIndirizzo()));
                retVal.getSedeDestinazione().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getMobile()));
                retVal.getSedeDestinazione().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNazione()));
                retVal.getSedeDestinazione().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNote()));
                retVal.getSedeDestinazione().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getRiferimento()));
                retVal.getSedeDestinazione().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getTelefono()));
            }
            if (retVal.getMappaArticoli() != null && retVal.getMappaArticoli().size() > 0) {
                Iterator iMappaArt = retVal.getMappaArticoli().keySet().iterator();
                while (iMappaArt.hasNext()) {
                    ArticoloFattura artFATT = (ArticoloFattura) retVal.getMappaArticoli().get(iMappaArt.next());
                    if (artFATT != null) {
                        artFATT.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(artFATT.getDescrizione()));
                    }
                }
            }
        }
        return retVal;
    }

    public boolean daAggiornare(DocumentoFattura docFATT, String timeStampMaxArticoli) {
        boolean retVal = false;
        LinkedList listaDate = new LinkedList();
        if (docFATT != null) {
            // Data del documento
            listaDate.add(docFATT.getTimeStampCreazione());
            listaDate.add(docFATT.getTimeStampModifica());
            long ultimaDataFATT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
            listaDate.clear();
            if (docFATT.getCausaleMagazzino() != null) {
                listaDate.add(docFATT.getCausaleMagazzino().getTimeStampCreazione());
                listaDate.add(docFATT.getCausaleMagazzino().getTimeStampModifica());
            }
            if (docFATT.getMyBanca() != null) {
                listaDate.add(docFATT.getMyBanca().getTimeStampCreazione());
                listaDate.add(docFATT.getMyBanca().getTimeStampModifica());
            }
            if (docFATT.getAgente() != null) {
                listaDate.add(docFATT.getAgente().getTimeStampCreazione());
                listaDate.add(docFATT.getAgente().getTimeStampModifica());
            }
            if (docFATT.getCliente() != null) {
                listaDate.add(docFATT.getCliente().getTimeStampCreazione());
                listaDate.add(docFATT.getCliente().getTimeStampModifica());
            }
            if (docFATT.getContabile() != null) {
                listaDate.add(docFATT.getContabile().getTimeStampCreazione());
                listaDate.add(docFATT.getContabile().getTimeStampModifica());
                if (docFATT.getContabile().getAliquotaIva() != null) {
                    listaDate.add(docFATT.getContabile().getAliquotaIva().getTimeStampCreazione());
                    listaDate.add(docFATT.getContabile().getAliquotaIva().getTimeStampModifica());
                }
                if (docFATT.getContabile().getCondizioniPagamento() != null) {
                    listaDate.add(docFATT.getContabile().getCondizioniPagamento().getTimeStampCreazione());
                    listaDate.add(docFATT.getContabile().getCondizioniPagamento().getTimeStampModifica());
                }
            }
            if (docFATT.getAliquotaIvaSpeseAccessorie() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseAccessorie().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseAccessorie().getTimeStampModifica());
            }
            if (docFATT.getAliquotaIvaSpeseBancarie() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseBancarie().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseBancarie().getTimeStampModifica());
            }
            if (docFATT.getAliquotaIvaSpeseBolli() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseBolli().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseBolli().getTimeStampModifica());
            }
            if (docFATT.getAliquotaIvaSpeseTrasporto() != null) {
                listaDate.add(docFATT.getAliquotaIvaSpeseTrasporto().getTimeStampCreazione());
                listaDate.add(docFATT.getAliquotaIvaSpeseTrasporto().getTimeStampModifica());
            }
            if ("ACCOMPAGNATORIA".equals(docFATT.getTipo())) {
                if (docFATT.getVettore() != null) {
                    listaDate.add(docFATT.getVettore().getTimeStampCreazione());
                    listaDate.add(docFATT.getVettore().getTimeStampModifica());
                }
                if (docFATT.getImballo() != null) {
                    listaDate.add(docFATT.getImballo().getTimeStampCreazione());
                    listaDate.add(docFATT.getImballo().getTimeStampModifica());
                }
            }
            // Data dei componenti
            listaDate.add(timeStampMaxArticoli);
            long ultimaDataComponentiFATT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
            if (ultimaDataFATT < ultimaDataComponentiFATT) {
                retVal = true;
            }
        }
        return retVal;
    }

    public HashMap getMappaReplaceFromListaFatture(Connection conn, LinkedList listaFatture, ResourceBundle rb) throws SQLException {
        HashMap retVal = new HashMap();
        if (listaFatture != null) {
            GestioneFatture gestFatt = new GestioneFatture();
            Iterator iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                docFatt = gestFatt.sistemaCaratteriSpecialiFATT(docFatt);
                HashMap mappaReplace = gestFatt.getMappaReplaceFattura(docFatt, rb);
                gestFatt.aggiornaValoriCalcoli(conn, rb, docFatt, mappaReplace);
                mappaReplace.put(docFatt.getId(), mappaReplace);
                retVal.put(docFatt.getId(), mappaReplace);
            }
        }
        return retVal;
    }

    public HashMap getMappaCCPreferitoFromListaFatture(Connection conn, LinkedList listaFatture, ResourceBundle rb) throws SQLException {
        HashMap retVal = new HashMap();
        if (listaFatture != null) {
// Recuperare il centro di costo preferito di sistema
            GestioneSettaggi gestSet = new GestioneSettaggi();
            CentroCosto centroCostoPreferito = gestSet.getCentroCostoFromId(conn, gestSet.getIdCentroCostoPreferito(conn), rb);
            GestioneSedute gestSed = new GestioneSedute();
// Recuperare la lista delle Sedute
            LinkedList listaIdFatture = new LinkedList();
            Iterator iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                listaIdFatture.add(docFatt.getId());
            }
            HashMap<Integer, LinkedList> mappaCCSedXFatt = gestSed.getMappaCCSeduteFromListaIdFatture(conn, listaIdFatture, rb);
            iFatt = listaFatture.iterator();
            while (iFatt.hasNext()) {
                DocumentoFattura docFatt = (DocumentoFattura) iFatt.next();
                CentroCosto centroCosto = centroCostoPreferito; // Default è quello di sistema
                // Controllare se è  impostato il c.d.c. sul Cliente
                if (docFatt.getCliente().getCentroCosto() != null && -1 != docFatt.getCliente().getCentroCosto().getId()) {
                    centroCosto = docFatt.getCliente().getCentroCosto(); // Uso quello del cliente
                }
                // Controllare se esiste almeno una seduta con quella fattura e che abbia un centro di costo e uso solo il 1°
                LinkedList listaCC = mappaCCSedXFatt.get(docFatt.getId());
                if (listaCC != null && !listaCC.isEmpty()) {
                    centroCosto = gestSet.getCentroCostoFromId(conn, (Integer) listaCC.getFirst(), rb); // Uso il primo
                }
                retVal.put(docFatt.getId(), centroCosto);
            }
        }
        return retVal;
    }

    public HashMap getMappaDatiInvioMailFatturaFromFattura(Connection c, HttpServletRequest request, ResourceBundle rb, DocumentoFattura docFATT) {
        HashMap retVal = new HashMap();
        GestioneFileDB gestFileDB = new GestioneFileDB();
        String template_subject = gestFileDB.getStringFromFileDB(c, "MAIL_FATTURA_SUBJECT.template", rb);
        String template_html_Corpo = gestFileDB.getStringFromFileDB(c, "MAIL_FATTURA_BODY.templateRiga", rb);
        template_html_Corpo = getReplacePathFileTemplateConGetFileDB(request.getContextPath(), template_html_Corpo, "{#pathFileTemplate}", "MAIL_FATTURA.fileTemplate");
        docFATT = this.sistemaCaratteriSpecialiFATT(docFATT);
        HashMap mappaReplace = this.getMappaReplaceFattura(docFATT, rb);
        this.aggiornaValoriCalcoli(c, rb, docFATT, mappaReplace);
        template_subject = StringUtility.sostituisciValoriMappa(template_subject, mappaReplace);
        template_html_Corpo = StringUtility.sostituisciValoriMappa(template_html_Corpo, mappaReplace);
        String mailInvio = getMailInvioFromFattura(docFATT);
        GestioneConfigurazione gestConf = new GestioneConfigurazione();
        String RRInviaMailFattura = "false";
        try {
            RRInviaMailFattura = gestConf.getConfigFromChiave(c, "*", "CHECK_RR_MAIL_INVIO_FATT");
        } catch (Exception ex) {
        }
// Path of the invoice PDF to attach
        String linkPdf = "";
        if (docFATT != null) {
            String anno = docFATT.getAnno();
            String tipo = docFATT.getTipo();
            linkPdf = (docFATT.getLinkPDF() != null ? docFATT.getLinkPDF() : "NULL");
            if (!"ERR01".equals(linkPdf) && !"NULL".equals(linkPdf)) {
                try {
                    linkPdf = this.getLinkFatturaPdfFromLinkPDF(c, anno, tipo, linkPdf);
                } catch (SQLException ex) {
                }
            }
        }
        retVal.put("mailTo", mailInvio);
        retVal.put("subject", template_subject);
        retVal.put("body", template_html_Corpo);
        retVal.put("linkAllegato", linkPdf);
        retVal.put("ricevutaRitornoMail", RRInviaMailFattura);
        return retVal;
    }

}
