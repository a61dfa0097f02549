package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.ArticoloSeduta;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Trasportatore;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFatture {

    public DocumentoFattura getDocumentoFatturaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
	DocumentoFattura retVal = null;
	//cerco per Chiave primaria
	LinkedList listaID = new LinkedList();
	listaID.add(id);
	//leggo le Fatture della lista di ID
	LinkedList listaFATT = getElencoFattureFromListaID(conn, listaID, rb);
	if (listaFATT != null && !listaFATT.isEmpty())
	    retVal = (DocumentoFattura) listaFATT.getFirst();
	//ritorno il valore trovato
	return retVal;
    }

    public DocumentoFattura getDocumentoFatturaDemo(Connection conn, String tipo, ResourceBundle rb) throws SQLException {
	DocumentoFattura retVal = new DocumentoFattura();
	retVal.setData(Long.toString(System.currentTimeMillis()));
	String anno = StringUtility.getYearFromTimeStamp(retVal.getData(), 2);
	//recupero ultimo contatore Inserito
	int nuovoContatore = this.getUltimoContatoreFatturaInserito(conn, "", anno) + 1;
	retVal.setContatore(nuovoContatore);
	//recupero il numero del Documento
	retVal.setNumero(this.getNumeroFattura(conn, nuovoContatore, tipo, anno));
	retVal.setTipo(tipo);
	retVal.setIdRifDoc(-1);
	if ("ORDINE".equals(tipo) || "PREVENTIVO".equals(tipo) || "CONSUNTIVO".equals(tipo))
	    retVal.setIdRifDoc(1);
	if ("ACCOMPAGNATORIA".equals(tipo)) {
	    Imballo imballo = new Imballo();
	    imballo.setNome("Scatole");
	    retVal.setImballo(imballo);
	    retVal.setDataPartenza(Long.toString(System.currentTimeMillis()));
	    retVal.setSedeDestinazione(null);
	    retVal.setNumeroColli("12");
	    retVal.setPesoTotale("10 kg.");
	    Porto porto = new Porto();
	    porto.setNome(StringUtility.getStrLocale(rb, "portoPartenza.nome", ""));
	    retVal.setPorto(porto);
	    //impostare una causale Di Magazzino di Scarico
	    CausaleMagazzino causaleMagazzino = new CausaleMagazzino();
	    causaleMagazzino.setCodice("S-VEND");
	    causaleMagazzino.setNome("Scarico per vendita");
	    retVal.setCausaleMagazzino(causaleMagazzino);
	    //imposto una sede di destinazione
	    Sede sedeDestinazione = new Sede();
	    sedeDestinazione.setIndirizzo("via indirizzo");
	    sedeDestinazione.setCitta("nome Citta");
	    sedeDestinazione.setCap("12345");
	    sedeDestinazione.setProvincia("AB");
	    sedeDestinazione.setTelefono("012.345.678");
	    sedeDestinazione.setFax("012.345.678");
	    sedeDestinazione.setNazione("Italia");
	    sedeDestinazione.setMail("mailEsempio@telecom.com");
	    sedeDestinazione.setMobile("012.345.678");
	    sedeDestinazione.setRiferimento("riferimento");
	    retVal.setSedeDestinazione(sedeDestinazione);
	    //carico il primo Trasportatore disponibile
	    GestioneTrasportatori gestTrasp = new GestioneTrasportatori();
	    HashMap mappaTrasportatori = gestTrasp.getElencoTrasportatoriFromListaID(conn, gestTrasp.getElencoIdTrasportatoriFromKey(conn, null, null, null, rb), rb);
	    retVal.setVettore(null);
	    Iterator iter = mappaTrasportatori.keySet().iterator();
	    while (iter.hasNext()) {
		Trasportatore trasp = (Trasportatore) mappaTrasportatori.get(iter.next());
		if (retVal.getVettore() == null) {
		    retVal.setVettore(trasp);
		    break;
		}
	    }
	    if (retVal.getVettore() == null) {
		retVal.setVettore(new Trasportatore());
		retVal.getVettore().setId(-2);
	    }
	}
	retVal.setAnnotazioni("Annotazioni su Documento");
	retVal.setVostroRiferimento("Nome Cognome");
	retVal.setAgente(null);
	//preparo il Cliente ed i relativi Dati
	Cliente cliente = new Cliente();
	cliente.setCodice("00001");
	cliente.setPartitaIVA("12345678901");
	cliente.setCodiceFiscale("ABCDEF12G34H567I");
	cliente.setCognome("Cognome");
	cliente.setMail("mail@mail.it");
	cliente.setNome("nome");
	cliente.setNote("note cliente");
	Sede sedeLegaleCli = new Sede();
	sedeLegaleCli.setIndirizzo("via indirizzo");
	sedeLegaleCli.setCitta("nome Citta");
	sedeLegaleCli.setCap("12345");
	sedeLegaleCli.setProvincia("AB");
	sedeLegaleCli.setTelefono("012.345.678");
	sedeLegaleCli.setFax("012.345.678");
	sedeLegaleCli.setNazione("Italia");
	sedeLegaleCli.setMail("mailEsempio@telecom.com");
	sedeLegaleCli.setMobile("012.345.678");
	sedeLegaleCli.setRiferimento("riferimento");
	cliente.setSedeLegale(sedeLegaleCli);
	sedeLegaleCli.setInvioDocumenti("SI");
	cliente.setSedeAmministrativa(sedeLegaleCli);
	retVal.setCliente(cliente);
	Contabile contabile = new Contabile();
	contabile.setBanca("Nome Banca Cliente");
	contabile.setIban("IT12A3456789000000000987654");
	contabile.setAbi("00000");
	contabile.setCab("00000");
	AliquotaIva aliquotaIva = new AliquotaIva();
	aliquotaIva.setNome("IVA al 22%");
	aliquotaIva.setCodice("22");
	contabile.setAliquotaIva(aliquotaIva);
	//preparo una condizione di Pagamento di esempio
	CondizionePagamento condPay = new CondizionePagamento();
	condPay.setCodice("RIBA 30 + 30 gg");
	contabile.setCondizioniPagamento(condPay);
	retVal.setContabile(contabile);
	//preparo la Nostra Banca
	Banca myBanca = new Banca();
	myBanca.setIban("IT12A3456789000000000987654");
	retVal.setMyBanca(myBanca);
	retVal.setSpeseBolli(10.00);
	retVal.setAliquotaIvaSpeseBolli(aliquotaIva);
	retVal.setSpeseBancarie(10.00);
	retVal.setAliquotaIvaSpeseBancarie(aliquotaIva);
	retVal.setSpeseTrasporto(10.00);
	retVal.setAliquotaIvaSpeseTrasporto(aliquotaIva);
	retVal.setSpeseAccessorie(10.00);
	retVal.setAliquotaIvaSpeseAccessorie(aliquotaIva);
	retVal.setContributoIntegrativo(4.00);
	retVal.setAliquotaIvaContributoIntegrativo(aliquotaIva);
	retVal.setScontoSuFattura(10.00);
	retVal.setScontoSuPagamento(10.00);
	retVal.setAcconto(10.00);
	retVal.setOmaggio(10.00);
	retVal.setReso(10.00);
	retVal.setRitenutaDiAcconto(2.00);
	retVal.setDataInizioCalcoloPagamenti(Long.toString(System.currentTimeMillis()));
	//preparo unita Di misura
	UnitaMisura um = new UnitaMisura();
	um.setCodice("pz.");
	//preparo articoli Da inserire
	ArticoloFattura artFATT = new ArticoloFattura();
	artFATT.setTipo("ARTICOLO");
	artFATT.setCodiceArticolo("316A612");
	artFATT.setDescrizione("Descrizione Primo Articolo");
	artFATT.setUnitaMisura(um);
	artFATT.setPrezzoBase(123.00d);
	artFATT.setImponibile(156.00d);
	artFATT.setSconto(10);
	artFATT.setQta(1.00d);
	artFATT.setAliquotaIva(aliquotaIva);
	ArticoloFattura artFATT2 = new ArticoloFattura();
	artFATT2.setTipo("ARTICOLO");
	artFATT2.setCodiceArticolo("43t34tw");
	artFATT2.setDescrizione("Descrizione Secondo Articolo");
	artFATT2.setUnitaMisura(um);
	artFATT2.setPrezzoBase(123.00d);
	artFATT2.setImponibile(156.00d);
	artFATT2.setSconto(10);
	artFATT2.setQta(1.00d);
	artFATT2.setAliquotaIva(aliquotaIva);
	LinkedHashMap listaArticoli = new LinkedHashMap();
	listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 1), artFATT);
	listaArticoli.put(StringUtility.getKeyMappaArticolo(1, 2), artFATT2);
	retVal.setMappaArticoli(listaArticoli);
	return retVal;
    }

    public ArticoloFattura getArticoloFatturaFromArticoloDDT(Connection conn, ArticoloDDT artDDT, ResourceBundle rb) {
	ArticoloFattura retVal = new ArticoloFattura();
	retVal.setId(-1);
	retVal.setIdFattura(-1);
	retVal.setIdArticolo(artDDT.getIdArticolo());
	retVal.setCodiceArticolo(artDDT.getCodiceArticolo());
	retVal.setTipo(artDDT.getTipo());
	retVal.setDescrizione(artDDT.getDescrizione());
	retVal.setUnitaMisura(artDDT.getUnitaMisura());
	retVal.setPrezzoBase(artDDT.getPrezzoBase());
	retVal.setImponibile(artDDT.getImponibile());
	retVal.setSconto(artDDT.getSconto());
	retVal.setQta(artDDT.getQta());
	retVal.setAliquotaIva(artDDT.getAliquotaIva());
	retVal.setPosizione(artDDT.getPosizione());
	retVal.setIdMagazzino(artDDT.getIdMagazzino());
	retVal.setOwner(artDDT.getOwner());
	retVal.setOwnerModifica(artDDT.getOwnerModifica());
	retVal.setTimeStampModifica(artDDT.getTimeStampModifica());
	retVal.setTimeStampCreazione(artDDT.getTimeStampCreazione());
	return retVal;
    }

    public ArticoloFattura getArticoloFatturaFromArticoloSeduta(Connection conn, ArticoloSeduta artSed, ResourceBundle rb) {
	ArticoloFattura retVal = new ArticoloFattura();
	retVal.setId(-1);
	retVal.setIdFattura(-1);
	retVal.setIdArticolo(artSed.getIdArticolo());
	retVal.setCodiceArticolo(artSed.getCodiceArticolo());
	retVal.setTipo(artSed.getTipo());
	retVal.setDescrizione(artSed.getDescrizione());
	retVal.setUnitaMisura(artSed.getUnitaMisura());
	retVal.setPrezzoBase(artSed.getPrezzoBase());
	retVal.setImponibile(artSed.getImponibile());
	retVal.setSconto(artSed.getSconto());
	retVal.setQta(artSed.getQta());
	retVal.setAliquotaIva(artSed.getAliquotaIva());
	retVal.setPosizione(artSed.getPosizione());
	retVal.setIdMagazzino(-1);
	retVal.setOwner(artSed.getOwner());
	retVal.setOwnerModifica(artSed.getOwnerModifica());
	retVal.setTimeStampModifica(artSed.getTimeStampModifica());
	retVal.setTimeStampCreazione(artSed.getTimeStampCreazione());
	return retVal;
    }

    public ArticoloFattura getArticoloFatturaFromArticoloAttivita(Connection conn, Articolo art, double qta, int posizione, ResourceBundle rb) {
	ArticoloFattura retVal = new ArticoloFattura();
	retVal.setId(-1);
	retVal.setIdFattura(-1);
	retVal.setIdArticolo(art.getId());
	retVal.setCodiceArticolo(art.getCodice());
	retVal.setTipo(art.getTipo());
	retVal.setDescrizione(art.getDescrizione());
	retVal.setUnitaMisura(art.getUnitaMisura());
	retVal.setPrezzoBase(art.getPrezzoBase());
	retVal.setSconto(0);
	retVal.setQta(qta);
	retVal.setImponibile(art.getPrezzoBase() * qta);
	retVal.setAliquotaIva(art.getAliquotaIva());
	retVal.setPosizione(posizione);
	retVal.setIdMagazzino(-1);
	retVal.setOwner(art.getOwner());
	retVal.setOwnerModifica(art.getOwnerModifica());
	retVal.setTimeStampModifica(art.getTimeStampModifica());
	retVal.setTimeStampCreazione(art.getTimeStampCreazione());
	return retVal;
    }

    public DocumentoFattura getDocumentoFatturaFromDDT(Connection conn, String idUser, String dataFattura, DocumentoDDT docDDT, ResourceBundle rb) throws SQLException {
	DocumentoFattura docFATT = new DocumentoFattura();
	docFATT.setId(-1);
	docFATT.setTipo("STANDARD");
	docFATT.setData(StringUtility.getTimeStampFromData(dataFattura, "dd-MM-yyyy"));
	docFATT.setDataInizioCalcoloPagamenti(docFATT.getData());
	docFATT.setVostroRiferimento(docDDT.getVostroRiferimento());
	docFATT.setAnnotazioni(docDDT.getAnnotazioni());
	docFATT.setStato(this.getStatoFatturaFromId(4, rb));
	docFATT.setAgente((Fornitore) docDDT.getAgente());
	if (docDDT.getDestinatario() != null && docDDT.getDestinatario() instanceof Cliente) {
	    docFATT.setCliente((Cliente) docDDT.getDestinatario());
	    docFATT.setContabile(docDDT.getContabile());
	}
	String annoFATT = StringUtility.getYearFromTimeStamp(docFATT.getData(), 2);
	HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn, docFATT.getId(), docFATT.getTipo(), annoFATT, rb);
	docFATT.setNumero((String) mappaNewCount.get("numero"));
	docFATT.setContatore(Integer.parseInt((String) mappaNewCount.get("contatore")));
	docFATT.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
	docFATT.setOwner(idUser);
	docFATT.setGeneraMovMag("NO");
	docFATT.setGeneraCostoPrezzo("NO");
	docFATT.setCausaleMagazzino(null);
	if (docDDT.getCausaleMagazzino() != null && docDDT.getCausaleMagazzino().isForFattura()) {
	    docFATT.setCausaleMagazzino(docDDT.getCausaleMagazzino());
	}
	docFATT.setMyBanca(null);
	docFATT.setSpeseBolli(0.00);
	docFATT.setSpeseBancarie(0.00);
	docFATT.setSpeseTrasporto(0.00);
	docFATT.setSpeseAccessorie(0.00);
	docFATT.setAliquotaIvaSpeseBolli(null);
	docFATT.setAliquotaIvaSpeseBancarie(null);
	docFATT.setAliquotaIvaSpeseTrasporto(null);
	docFATT.setAliquotaIvaSpeseAccessorie(null);
	docFATT.setScontoSuFattura(0.00);
	docFATT.setScontoSuPagamento(0.00);
	docFATT.setAcconto(0.00);
	docFATT.setOmaggio(0.00);
	docFATT.setReso(0.00);
	docFATT.setRitenutaDiAcconto(0.00);
	//controllare se il clinete va applicato il contribito integrativo
	GestioneConfigurazione gestConf = new GestioneConfigurazione();
	GestioneSettaggi gestSet = new GestioneSettaggi();
	LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);
	docFATT.setContributoIntegrativo(0.00);
	docFATT.setAliquotaIvaContributoIntegrativo(mappaAliquoteIva != null ? (AliquotaIva) mappaAliquoteIva.get(-1) : null);
	if (docDDT.getDestinatario() != null && docDDT.getDestinatario() instanceof Cliente) {
	    if ("SI".equals(docFATT.getCliente().getContributoIntegrativo())) {
		try {
		    docFATT.setContributoIntegrativo(Double.parseDouble(gestConf.getConfigFromChiave(conn, "*", "CONTRIBUTO_INTEGRATIVO")));
		    //recupero l'aliquota Iva
		    int idIvaContributo = Integer.parseInt(gestConf.getConfigFromChiave(conn, "*", "ID_IVA_CONTRIB_INTEGR"));
		    docFATT.setAliquotaIvaContributoIntegrativo(mappaAliquoteIva != null ? (AliquotaIva) mappaAliquoteIva.get(idIvaContributo) : null);
		} catch (Exception errore) {
		}
	    }
	}
	LinkedHashMap mappaArticoliFattura = new LinkedHashMap();
	if (docDDT.getMappaArticoli() != null && !docDDT.getMappaArticoli().isEmpty()) {
	    Iterator iArtDDT = docDDT.getMappaArticoli().keySet().iterator();
	    while (iArtDDT.hasNext()) {
		ArticoloDDT artDDT = (ArticoloDDT) docDDT.getMappaArticoli().get(iArtDDT.next());
		ArticoloFattura artFATT = this.getArticoloFatturaFromArticoloDDT(conn, artDDT, rb);
		String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo());
		mappaArticoliFattura.put(keyMappa, artFATT);
	    }
	}
	docFATT.setMappaArticoli(mappaArticoliFattura);
	return docFATT;
    }

}
