package it.jalrara.bean;

import java.io.Serializable;

public class ValoreMediaMediata implements Serializable, Comparable {

	private int id;
	private Ditta ditta;
	private MediaMediata mediaMediata;
	private double valore;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;

	/**
	 * @return Returns the ditta.
	 */
	public Ditta getDitta() {
		return ditta;
	}

	/**
	 * @param ditta
	 *            The ditta to set.
	 */
	public void setDitta(Ditta ditta) {
		this.ditta = ditta;
	}

	/**
	 * @return Returns the mediaMediata.
	 */
	public MediaMediata getMediaMediata() {
		return mediaMediata;
	}

	/**
	 * @param mediaMediata
	 *            The mediaMediata to set.
	 */
	public void setMediaMediata(MediaMediata mediaMediata) {
		this.mediaMediata = mediaMediata;
	}

	/**
	 * @return Returns the valore.
	 */
	public double getValore() {
		return valore;
	}

	/**
	 * @param valore
	 *            The valore to set.
	 */
	public void setValore(double valore) {
		this.valore = valore;
	}

	/**
	 * @return Returns the timeStampCreazione.
	 */
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}

	/**
	 * @param dataCreazione
	 *            The timeStampCreazione to set.
	 */
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}

	/**
	 * @return Returns the id.
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return Returns the owner.
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner
	 *            The owner to set.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * @return Returns the timeStampModifica.
	 */
	public String getTimeStampModifica() {
		return timeStampModifica;
	}

	/**
	 * @param timeStampModifica
	 *            The timeStampModifica to set.
	 */
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}

	/**
	 * @return Returns the ownerModifica.
	 */
	public String getOwnerModifica() {
		return ownerModifica;
	}

	/**
	 * @param ownerModifica
	 *            The ownerModifica to set.
	 */
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}

	public int compareTo(Object o) {
		int retVal = 0;
		if (o instanceof ValoreMediaMediata) {
			ValoreMediaMediata valoreMediaMediata = (ValoreMediaMediata) o;
			if (valore > valoreMediaMediata.getValore()) {
				retVal = 1;
			} else if (valore < valoreMediaMediata.getValore()) {
				retVal = -1;
			}
		}
		return retVal;
	}

}
