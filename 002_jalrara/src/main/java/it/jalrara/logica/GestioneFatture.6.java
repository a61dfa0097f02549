package it.jalrara.logica;

import it.jalrara.bean.DocumentoFattura;
import it.jalrara.utility.StringUtility;
import java.sql.SQLException;
import java.util.HashMap;

public class GestioneFatture {

    public HashMap getMappaDatiFatturaPerForm(DocumentoFattura documentoFATT) {
        HashMap retVal = new HashMap();
        if(documentoFATT !=null){
            retVal.put("idFattura", Integer.toString(documentoFATT.getId()));
            retVal.put("numeroFattura", documentoFATT.getNumero());
            retVal.put("contatoreFattura", Integer.toString(documentoFATT.getContatore()));
            retVal.put("tipoFattura", documentoFATT.getTipo());
            retVal.put("idRifDocFattura", Integer.toString(documentoFATT.getIdRifDoc()));
            retVal.put("annoFattura", documentoFATT.getAnno());
            retVal.put("dataFattura", documentoFATT.getData());
            retVal.put("annotazioniFattura", documentoFATT.getAnnotazioni());
            retVal.put("vostroRiferimentoFattura", documentoFATT.getVostroRiferimento());
            if(documentoFATT.getStato()!=null){
                retVal.put("statoFattura", Integer.toString(documentoFATT.getStato().getId()));
            }
            if(documentoFATT.getCausaleMagazzino()!=null){
                retVal.put("idCausaleMagazzinoFattura", Integer.toString(documentoFATT.getCausaleMagazzino().getId()));
            }
            retVal.put("generaMovMagFattura", documentoFATT.getGeneraMovMag());
            retVal.put("generaCostoPrezzoFattura", documentoFATT.getGeneraCostoPrezzo());
            if(documentoFATT.getAgente()!=null){
                retVal.put("idAgenteFattura", Integer.toString(documentoFATT.getAgente().getId()));
                retVal.put("codiceAgenteFattura", documentoFATT.getAgente().getCodice());
                retVal.put("nomeAgenteFattura", documentoFATT.getAgente().getNome());
                retVal.put("cognomeAgenteFattura", documentoFATT.getAgente().getCognome());
            }
            if(documentoFATT.getCliente()!=null){
                retVal.put("idCliFattura", Integer.toString(documentoFATT.getCliente().getId()));
                retVal.put("codiceCliFattura", documentoFATT.getCliente().getCodice());
                retVal.put("nomeCliFattura", documentoFATT.getCliente().getNome());
                retVal.put("cognomeCliFattura", documentoFATT.getCliente().getCognome());
                retVal.put("mailCliFattura", documentoFATT.getCliente().getMail());
                retVal.put("pIVA_CFCliFattura", documentoFATT.getCliente().getPartitaIVA());
            }
            if(documentoFATT.getContabile()!=null){
                retVal.put("bancaCliFattura", documentoFATT.getContabile().getBanca());
                retVal.put("ibanCliFattura", documentoFATT.getContabile().getIban());
                retVal.put("abiCliFattura", documentoFATT.getContabile().getAbi());
                retVal.put("cabCliFattura", documentoFATT.getContabile().getCab());
                if(documentoFATT.getContabile().getCondizioniPagamento()!=null){
                    retVal.put("idCondizioniPagamentoCliContFattura", Integer.toString(documentoFATT.getContabile().getCondizioniPagamento().getId()));
                }
                if(documentoFATT.getContabile().getAliquotaIva()!=null){
                    retVal.put("codAliquotaIvaCliContFattura", documentoFATT.getContabile().getAliquotaIva().getCodice());
                }
                retVal.put("rifAliquotaIvaCliContFattura", documentoFATT.getContabile().getRifAliquotaIva());
                retVal.put("timeStampInizioAliquotaIvaCliContFattura", documentoFATT.getContabile().getTimeStampInizioAliquotaIva());
                retVal.put("timeStampFineAliquotaIvaCliContFattura", documentoFATT.getContabile().getTimeStampFineAliquotaIva());
            }
            if(documentoFATT.getMyBanca()!=null){
                retVal.put("idMyBancaFattura", Integer.toString(documentoFATT.getMyBanca().getId()));
            }
            retVal.put("speseBolliFattura", documentoFATT.getSpeseBolli()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBolli()));
            if(documentoFATT.getAliquotaIvaSpeseBolli()!=null){
                retVal.put("codAliquotaIvaSpeseBolliFattura", documentoFATT.getAliquotaIvaSpeseBolli().getCodice());
            }
            retVal.put("speseBancarieFattura", documentoFATT.getSpeseBancarie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBancarie()));
            if(documentoFATT.getAliquotaIvaSpeseBancarie()!=null){
                retVal.put("codAliquotaIvaSpeseBancarieFattura", documentoFATT.getAliquotaIvaSpeseBancarie().getCodice());
            }
            retVal.put("speseTrasportoFattura", documentoFATT.getSpeseTrasporto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseTrasporto()));
            if(documentoFATT.getAliquotaIvaSpeseTrasporto()!=null){
                retVal.put("codAliquotaIvaSpeseTrasportoFattura", documentoFATT.getAliquotaIvaSpeseTrasporto().getCodice());
            }
            retVal.put("speseAccessorieFattura", documentoFATT.getSpeseAccessorie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseAccessorie()));
            if(documentoFATT.getAliquotaIvaSpeseAccessorie()!=null){
                retVal.put("codAliquotaIvaSpeseAccessorieFattura", documentoFATT.getAliquotaIvaSpeseAccessorie().getCodice());
            }
            retVal.put("contributoIntegrativoFattura", documentoFATT.getContributoIntegrativo()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getContributoIntegrativo()));
            if(documentoFATT.getAliquotaIvaContributoIntegrativo()!=null){
                retVal.put("codAliquotaIvaContributoIntegrativoFattura", documentoFATT.getAliquotaIvaContributoIntegrativo().getCodice());
            }
            retVal.put("scontoSuFatturaFattura",documentoFATT.getScontoSuFattura()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuFattura()));
            retVal.put("scontoSuPagamentoFattura",documentoFATT.getScontoSuPagamento()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuPagamento()));
            retVal.put("accontoFattura", documentoFATT.getAcconto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getAcconto()));
            retVal.put("omaggioFattura", documentoFATT.getOmaggio()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getOmaggio()));
            retVal.put("resoFattura", documentoFATT.getReso()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getReso()));
            retVal.put("ritenutaDiAccontoFattura", documentoFATT.getRitenutaDiAcconto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getRitenutaDiAcconto()));
            retVal.put("dataInizioCalcoloPagamentiFattura", documentoFATT.getDataInizioCalcoloPagamenti());

            if("ACCOMPAGNATORIA".equals(documentoFATT.getTipo())){
                if(documentoFATT.getPorto()!=null){
                    retVal.put("idPortoFattura", Integer.toString(documentoFATT.getPorto().getId()));
                }
                if(documentoFATT.getCausaleMagazzino()!=null){
                    retVal.put("idCausaleMagazzinoFattura", Integer.toString(documentoFATT.getCausaleMagazzino().getId()));
                }
                if(documentoFATT.getVettore()!=null){
                    retVal.put("idVettoreFattura", Integer.toString(documentoFATT.getVettore().getId()));
                }
                retVal.put("dataPartenzaFattura", documentoFATT.getDataPartenza());
                if(documentoFATT.getImballo()!=null){
                    retVal.put("idImballoFattura", Integer.toString(documentoFATT.getImballo().getId()));
                }
                retVal.put("numeroColliFattura", documentoFATT.getNumeroColli());
                retVal.put("pesoTotaleFattura", documentoFATT.getPesoTotale());
                if(documentoFATT.getSedeDestinazione()!=null){
                    retVal.put("indirizzoDestinazioneFattura", documentoFATT.getSedeDestinazione().getIndirizzo());
                    retVal.put("cittaDestinazioneFattura", documentoFATT.getSedeDestinazione().getCitta());
                    retVal.put("capDestinazioneFattura", documentoFATT.getSedeDestinazione().getCap());
                    retVal.put("provinciaDestinazioneFattura", documentoFATT.getSedeDestinazione().getProvincia());
                    retVal.put("telefonoDestinazioneFattura", documentoFATT.getSedeDestinazione().getTelefono());
                    retVal.put("faxDestinazioneFattura", documentoFATT.getSedeDestinazione().getFax());
                    retVal.put("nazioneDestinazioneFattura", documentoFATT.getSedeDestinazione().getNazione());
                    retVal.put("mailDestinazioneFattura", documentoFATT.getSedeDestinazione().getMail());
                    retVal.put("mobileDestinazioneFattura", documentoFATT.getSedeDestinazione().getMobile());
                    retVal.put("riferimentoDestinazioneFattura", documentoFATT.getSedeDestinazione().getRiferimento());
                }
            }

            //SICUREZZA
            retVal.put("owner", documentoFATT.getOwner());
            retVal.put("timeStampCreazione", documentoFATT.getTimeStampCreazione());
            retVal.put("timeModifica", documentoFATT.getTimeStampModifica());
        }
        return retVal;
    }

    public HashMap getMappaDatiFatturaSearchPerForm(DocumentoFattura documentoFATT) throws SQLException {
        HashMap retVal = new HashMap();
        if(documentoFATT != null){
            retVal.put("idFattSearch", Integer.toString(documentoFATT.getId()));
            retVal.put("numeroFattSearch", documentoFATT.getNumero());

            // Crea la data composta come stringa
            String data = (documentoFATT.getData()!=null)?documentoFATT.getData():"";
            String data2 = data;

            // Controlla se la data è composta (tramite range) e la divide in due parti per data e data2
            if (data.contains("-")) {
                String[] strTmp = data.split("-");
                data = strTmp.length>0?strTmp[0]:"";
                data2 = strTmp.length>1?strTmp[1]:"";
            }

            // Inserisce le date nella struttura dati
            retVal.put("dataFattSearch", data);
            retVal.put("dataFattSearch2", data2);

            retVal.put("annotazioniFattSearch", documentoFATT.getAnnotazioni());
            retVal.put("vostroRiferimentoFattSearch", documentoFATT.getVostroRiferimento());
            if(documentoFATT.getStato()!=null){
                retVal.put("statoFattSearch", Integer.toString(documentoFATT.getStato().getId()));
            }
            if(documentoFATT.getCausaleMagazzino()!=null){
                retVal.put("idCausaleMagazzinoFattSearch", Integer.toString(documentoFATT.getCausaleMagazzino().getId()));
            }
            retVal.put("generaMovMagSearch", documentoFATT.getGeneraMovMag());
            retVal.put("generaCostoPrezzoSearch", documentoFATT.getGeneraCostoPrezzo());
            retVal.put("tipoFattSearch", "ALL");
            if(documentoFATT.getTipo()!=null){
                retVal.put("tipoFattSearch", documentoFATT.getTipo());
            }
            retVal.put("idRifDocFattSearch", Integer.toString(documentoFATT.getIdRifDoc()));
            if(documentoFATT.getAgente()!=null){
                retVal.put("idAgenteFattSearch", Integer.toString(documentoFATT.getAgente().getId()));
                retVal.put("codiceAgenteFattSearch", documentoFATT.getAgente().getCodice());
            }
            if(documentoFATT.getCliente()!=null){
                retVal.put("idCliFattSearch", Integer.toString(documentoFATT.getCliente().getId()));
                retVal.put("codiceCliFattSearch", documentoFATT.getCliente().getCodice());
            }
            if(documentoFATT.getContabile()!=null){
                retVal.put("bancaCliFattSearch", documentoFATT.getContabile().getBanca());
                retVal.put("ibanCliFattSearch", documentoFATT.getContabile().getIban());
                retVal.put("abiCliFattSearch", documentoFATT.getContabile().getAbi());
                retVal.put("cabCliFattSearch", documentoFATT.getContabile().getCab());
                if(documentoFATT.getContabile().getCondizioniPagamento()!=null){
                    retVal.put("idCondizioniPagamnetoCliContFattSearch", Integer.toString(documentoFATT.getContabile().getCondizioniPagamento().getId()));
                }
                if(documentoFATT.getContabile().getAliquotaIva()!=null){
                    retVal.put("codAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getAliquotaIva().getCodice());
                }
                retVal.put("rifAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getRifAliquotaIva());
                retVal.put("timeStampInizioAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getTimeStampInizioAliquotaIva());
                retVal.put("timeStampFineAliquotaIvaCliContFattSearch", documentoFATT.getContabile().getTimeStampFineAliquotaIva());
            }
            if(documentoFATT.getMyBanca()!=null){
                retVal.put("idMyBancaFattSearch", Integer.toString(documentoFATT.getMyBanca().getId()));
            }
            retVal.put("speseBolliFattSearch", documentoFATT.getSpeseBolli()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBolli()));
            if(documentoFATT.getAliquotaIvaSpeseBolli()!=null){
                retVal.put("codAliquotaIvaSpeseBolliFattSearch", documentoFATT.getAliquotaIvaSpeseBolli().getCodice());
            }
            retVal.put("speseBancarieFattSearch", documentoFATT.getSpeseBancarie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseBancarie()));
            if(documentoFATT.getAliquotaIvaSpeseBancarie()!=null){
                retVal.put("codAliquotaIvaSpeseBancarieFattSearch", documentoFATT.getAliquotaIvaSpeseBancarie().getCodice());
            }
            retVal.put("speseTrasportoFattSearch", documentoFATT.getSpeseTrasporto()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseTrasporto()));
            if(documentoFATT.getAliquotaIvaSpeseTrasporto()!=null){
                retVal.put("codAliquotaIvaSpeseTrasportoFattSearch", documentoFATT.getAliquotaIvaSpeseTrasporto().getCodice());
            }
            retVal.put("speseAccessorieFattSearch", documentoFATT.getSpeseAccessorie()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getSpeseAccessorie()));
            if(documentoFATT.getAliquotaIvaSpeseAccessorie()!=null){
                retVal.put("codAliquotaIvaSpeseAccessorieFattSearch", documentoFATT.getAliquotaIvaSpeseAccessorie().getCodice());
            }
            retVal.put("contributoIntegrativoFattSearch", documentoFATT.getContributoIntegrativo()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getContributoIntegrativo()));
            if(documentoFATT.getAliquotaIvaContributoIntegrativo()!=null){
                retVal.put("codAliquotaIvaContributoIntegrativoFattSearch", documentoFATT.getAliquotaIvaContributoIntegrativo().getCodice());
            }
            retVal.put("scontoSuFatturaFattSearch",documentoFATT.getScontoSuFattura()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuFattura()));
            retVal.put("scontoSuPagamentoFattSearch",documentoFATT.getScontoSuPagamento()<0? "":  StringUtility.getStrFromDouble(documentoFATT.getScontoSuPagamento()));
            retVal.put("dataInizioCalcoloPagamentiFattSearch", documentoFATT.getDataInizioCalcoloPagamenti());
            //SICUREZZA
            retVal.put("owner", documentoFATT.getOwner());
            retVal.put("timeStampCreazione", documentoFATT.getTimeStampCreazione());
            retVal.put("timeModifica", documentoFATT.getTimeStampModifica());
        }
        return retVal;
    }

}
