package it.jalrara.logica;

import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneDDT {

	/**
	 * Rimpiazza i caratteri speciali con l'equivalente html nei valori di una copia del DocumentoDDT.
	 * @param conn
	 * @param docDDT documento di partenza, non modificato
	 * @return la copia con i valori sistemati, oppure null
	 */

	public DocumentoDDT sistemaCaratteriSpecialiDDT(Connection conn, DocumentoDDT docDDT) {
		DocumentoDDT retVal = (DocumentoDDT) Utility.clone(docDDT);

		if (retVal != null) {
			retVal.setAnnotazioni(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAnnotazioni()));
			if (retVal.getCausaleMagazzino() != null) {
				retVal.getCausaleMagazzino().setDescrizione(StringUtility
						.sistemaCaratteriSpecialiHTML(retVal.getCausaleMagazzino().getDescrizione()));
			}
			if (retVal.getImballo() != null) {
				retVal.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getNome()));
				retVal.getImballo().setDescrizione(
						StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getDescrizione()));
			}
			if (retVal.getAgente() != null) {
				((Fornitore) retVal.getAgente())
						.setNome(StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getAgente()).getNome()));
				((Fornitore) retVal.getAgente()).setCognome(
						StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getAgente()).getCognome()));
			}
			if (retVal.getDestinatario() != null) {
				if (retVal.getDestinatario() instanceof Cliente) {
					((Cliente) retVal.getDestinatario())
							.setNome(StringUtility.sistemaCaratteriSpecialiHTML(((Cliente) retVal.getDestinatario()).getNome()));
					((Cliente) retVal.getDestinatario()).setCognome(
							StringUtility.sistemaCaratteriSpecialiHTML(((Cliente) retVal.getDestinatario()).getCognome()));
					((Cliente) retVal.getDestinatario()).setPartitaIVA(
							StringUtility.sistemaCaratteriSpecialiHTML(((Cliente) retVal.getDestinatario()).getPartitaIVA()));
				} else if (retVal.getDestinatario() instanceof Fornitore) {
					((Fornitore) retVal.getDestinatario())
							.setNome(StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getDestinatario()).getNome()));
					((Fornitore) retVal.getDestinatario()).setCognome(
							StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getDestinatario()).getCognome()));
					((Fornitore) retVal.getDestinatario()).setPartitaIVA(
							StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getDestinatario()).getPartitaIVA()));
				}

			}
			if (retVal.getVettore1() != null) {
				retVal.getVettore1().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore1().getNome()));
				retVal.getVettore1()
						.setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore1().getCognome()));
			}
			if (retVal.getVettore2() != null) {
				retVal.getVettore2().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore2().getNome()));
				retVal.getVettore2()
						.setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore2().getCognome()));
			}
			if (retVal.getContabile() != null) {
				if (retVal.getContabile().getAliquotaIva() != null) {
					retVal.getContabile().getAliquotaIva().setNome(StringUtility
							.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getNome()));
					retVal.getContabile().getAliquotaIva().setDescrizione(StringUtility
							.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getDescrizione()));
				}
				retVal.getContabile()
						.setBanca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getBanca()));
				if (retVal.getContabile().getCondizioniPagamento() != null) {
					retVal.getContabile().getCondizioniPagamento().setDescrizione(StringUtility
							.sistemaCaratteriSpecialiHTML(retVal.getContabile().getCondizioniPagamento().getDescrizione()));
				}
			}
			retVal.setNumeroColli(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumeroColli()));
			retVal.setPesoTotale(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPesoTotale()));
			if (retVal.getPorto() != null) {
				retVal.getPorto().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getNome()));
				retVal.getPorto().setDescrizione(
						StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getDescrizione()));
			}
			if (retVal.getSedeDestinazione() != null) {
				retVal.getSedeDestinazione().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCap()));
				retVal.getSedeDestinazione().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCitta()));
				retVal.getSedeDestinazione().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getFax()));
				retVal.getSedeDestinazione()
						.setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getIndirizzo()));
				retVal.getSedeDestinazione().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getMobile()));
				retVal.getSedeDestinazione().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNazione()));
				retVal.getSedeDestinazione().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNote()));
				retVal.getSedeDestinazione()
						.setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getRiferimento()));
				retVal.getSedeDestinazione().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getTelefono()));
			}
			retVal.setVostroRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVostroRiferimento()));
			if (retVal.getMappaArticoli() != null) {
				if (retVal.getMappaArticoli().size() > 0) {
					Iterator iMappaArt = retVal.getMappaArticoli().keySet().iterator();
					while (iMappaArt.hasNext()) {
						ArticoloDDT artDDT = (ArticoloDDT) retVal.getMappaArticoli().get(iMappaArt.next());
						if (artDDT != null) {
							artDDT.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(artDDT.getDescrizione()));
						}
					}
				}
			}

		}
		return retVal;
	}

	/**
	 * Metodo che verifica se il record relativo al documento (DocumentoDDT) deve essere aggiornato
	 * perche presenta uno dei componenti piu recente.
	 * 
	 * @param docDDT
	 * @param timeStampMaxArticoli
	 * @return true se un componente e piu recente del documento
	 */
	public boolean daAggiornare(DocumentoDDT docDDT, String timeStampMaxArticoli) {
		boolean retVal = false;
		long ultimaDataDDT = -1;
		long ultimaDataComponentiDDT = -1;
		LinkedList listaDate = new LinkedList();
		if (docDDT != null) {
			listaDate.add(docDDT.getTimeStampCreazione());
			listaDate.add(docDDT.getTimeStampModifica());
			ultimaDataDDT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
			listaDate.clear();

			if (docDDT.getCausaleMagazzino() != null) {
				listaDate.add(docDDT.getCausaleMagazzino().getTimeStampCreazione());
				listaDate.add(docDDT.getCausaleMagazzino().getTimeStampModifica());
			}
			if (docDDT.getVettore1() != null) {
				listaDate.add(docDDT.getVettore1().getTimeStampCreazione());
				listaDate.add(docDDT.getVettore1().getTimeStampModifica());
			}
			if (docDDT.getVettore2() != null) {
				listaDate.add(docDDT.getVettore2().getTimeStampCreazione());
				listaDate.add(docDDT.getVettore2().getTimeStampModifica());
			}
			if (docDDT.getImballo() != null) {
				listaDate.add(docDDT.getImballo().getTimeStampCreazione());
				listaDate.add(docDDT.getImballo().getTimeStampModifica());
			}
			if (docDDT.getAgente() != null) {
				listaDate.add(((Fornitore) docDDT.getAgente()).getTimeStampCreazione());
				listaDate.add(((Fornitore) docDDT.getAgente()).getTimeStampModifica());
			}
			if (docDDT.getDestinatario() != null) {
				if (docDDT.getDestinatario() instanceof Cliente) {
					listaDate.add(((Cliente) docDDT.getDestinatario()).getTimeStampCreazione());
					listaDate.add(((Cliente) docDDT.getDestinatario()).getTimeStampModifica());
				} else if (docDDT.getDestinatario() instanceof Fornitore) {
					listaDate.add(((Fornitore) docDDT.getDestinatario()).getTimeStampCreazione());
					listaDate.add(((Fornitore) docDDT.getDestinatario()).getTimeStampModifica());
				}
			}
			if (docDDT.getContabile() != null) {
				listaDate.add(docDDT.getContabile().getTimeStampCreazione());
				listaDate.add(docDDT.getContabile().getTimeStampModifica());
				if (docDDT.getContabile().getAliquotaIva() != null) {
					listaDate.add(docDDT.getContabile().getAliquotaIva().getTimeStampCreazione());
					listaDate.add(docDDT.getContabile().getAliquotaIva().getTimeStampModifica());
				}
				if (docDDT.getContabile().getCondizioniPagamento() != null) {
					listaDate.add(docDDT.getContabile().getCondizioniPagamento().getTimeStampCreazione());
					listaDate.add(docDDT.getContabile().getCondizioniPagamento().getTimeStampModifica());
				}
			}
			listaDate.add(timeStampMaxArticoli);
			ultimaDataComponentiDDT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
			if (ultimaDataDDT < ultimaDataComponentiDDT) {
				retVal = true;
			}
		}
		return retVal;
	}

	public ArticoloDDT getArticoloDDTFromArticoloFattura(Connection conn, ArticoloFattura artFATT, ResourceBundle rb) {
		ArticoloDDT retVal = new ArticoloDDT();
		retVal.setId(-1);
		retVal.setIdDDT(-1);
		retVal.setIdArticolo(artFATT.getIdArticolo());
		retVal.setCodiceArticolo(artFATT.getCodiceArticolo());
		retVal.setTipo(artFATT.getTipo());
		retVal.setDescrizione(artFATT.getDescrizione());
		retVal.setUnitaMisura(artFATT.getUnitaMisura());
		retVal.setPrezzoBase(artFATT.getPrezzoBase());
		retVal.setImponibile(artFATT.getImponibile());
		retVal.setSconto(artFATT.getSconto());
		retVal.setQta(artFATT.getQta());
		retVal.setAliquotaIva(artFATT.getAliquotaIva());
		retVal.setPosizione(artFATT.getPosizione());
		retVal.setIdMagazzino(artFATT.getIdMagazzino());
		retVal.setOwner(artFATT.getOwner());
		retVal.setOwnerModifica(artFATT.getOwnerModifica());
		retVal.setTimeStampModifica(artFATT.getTimeStampModifica());
		retVal.setTimeStampCreazione(artFATT.getTimeStampCreazione());

		return retVal;
	}

	/**
	 *
	 * Funzione che, a partire dal DocumentoFattura completo e dai dati del cliente, compila un nuovo
	 * DocumentoDDT di conseguenza.
	 * 
	 * @param conn
	 * @param idUser
	 * @param dataFattura
	 * @param doc
	 * @param rb
	 * @return il nuovo DocumentoDDT, oppure null se doc e null
	 * @throws SQLException
	 */
	public DocumentoDDT getDocumentoDDTFromGruppoPRE(Connection conn, String idUser, String dataFattura,
			DocumentoFattura doc, ResourceBundle rb) throws SQLException {
		DocumentoDDT retVal = null;

		if (doc != null) {
			retVal = new DocumentoDDT();
			retVal.setId(-1);
			retVal.setIdFattura(-1);
			retVal.setTipo("STANDARD");
			retVal.setData(Long.toString(System.currentTimeMillis()));
			String anno = StringUtility.getYearFromTimeStamp(retVal.getData(), 2);
			int nuovoContatore = getUltimoContatoreDDTInserito(conn, "", retVal.getTipo(), anno) + 1;
			retVal.setContatore(nuovoContatore);
			retVal.setNumero(getNumeroDDT(conn, nuovoContatore, "", retVal.getTipo(), anno));
			retVal.setCausaleMagazzino(doc.getCausaleMagazzino());
			retVal.setVostroRiferimento(doc.getVostroRiferimento());
			retVal.setAnnotazioni(doc.getAnnotazioni());
			retVal.setAgente(doc.getAgente());
			retVal.setContabile(doc.getContabile());
			retVal.setDestinatario(doc.getCliente());
			retVal.setSedeDestinazione(doc.getCliente().getSedeLegale());
			retVal.setOwner(idUser);
			LinkedHashMap<String, ArticoloDDT> mappaArticoliDDT = new LinkedHashMap<String, ArticoloDDT>();
			if (doc.getMappaArticoli() != null) {
				if (!doc.getMappaArticoli().isEmpty()) {
					Iterator iArtFATT = doc.getMappaArticoli().keySet().iterator();
					while (iArtFATT.hasNext()) {
						ArticoloFattura artFATT = (ArticoloFattura) doc.getMappaArticoli().get(iArtFATT.next());
						ArticoloDDT artDDT = getArticoloDDTFromArticoloFattura(conn, artFATT, rb);
						String keyMappa = StringUtility.getKeyMappaArticolo(artDDT.getIdMagazzino(), artDDT.getIdArticolo());
						mappaArticoliDDT.put(keyMappa, artDDT);

					}
				}
			}
			retVal.setMappaArticoli(mappaArticoliDDT);
		}
		return retVal;
	}
}
