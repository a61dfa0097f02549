/*
 * Plain data model of an electronic invoice: one header part (transmission data,
 * cedente/prestatore, fiscal representative, cessionario/committente, third party) and a list of
 * body parts, each with general data, lines and summaries, vehicle data, payments and attachments.
 * Every nested type is a non-static inner class, so an instance can only be made from an instance
 * of its enclosing class, for example doc.new DatiTrasmissione() or body.new DatiGenerali().
 * Objects are linked through setters and read back through getters; no method validates, copies or
 * defaults anything. Reference fields, including every list, stay null until set.
 */
package it.jalrara.bean.fatturaXML;

import java.io.Serializable;
import java.util.LinkedList;

/*
 * Fattura elettronica FatturaPA: l'intestazione (FatturaElettronicaHeader) e i corpi
 * (FatturaElettronicaBody) del tracciato XML come classi interne annidate.
 */
public class DocFattXML implements Serializable {

	/**
	 * Single transmission block of the header; null until a DatiTrasmissione created via this
	 * document's new is set.
	 */
	private DatiTrasmissione datiTrasmissione;
	/**
	 * cedentePrestatore, rappresentanteFiscale, cessionarioCommittente and
	 * terzoIntermediarioOSoggettoEmittente are single objects; none is created by this class, so
	 * each must be built with doc.new and set, or it reads back as null.
	 */
	private CedentePrestatore cedentePrestatore;
	private RappresentanteFiscale rappresentanteFiscale;
	private CessionarioCommittente cessionarioCommittente;
	private TerzoIntermediarioOSoggettoEmittente terzoIntermediarioOSoggettoEmittente;
	/**
	 * Kept as a bare string next to the object-valued parties; nothing ties its value to
	 * terzoIntermediarioOSoggettoEmittente.
	 */
	private String soggettoEmittente;
	/**
	 * Several bodies can share one header, each an element of this list in insertion order; the
	 * list is not created here, so adding to it before setListaFatturaElettronicaBody throws
	 * NullPointerException.
	 */
	private LinkedList<FatturaElettronicaBody> listaFatturaElettronicaBody;

	public DatiTrasmissione getDatiTrasmissione() {
		return datiTrasmissione;
	}
	/**
	 * Stores the caller's object itself rather than a copy, so a DatiTrasmissione changed after
	 * this call is changed in the document too; the same holds for every setter in this class.
	 */
	public void setDatiTrasmissione(DatiTrasmissione datiTrasmissione) {
		this.datiTrasmissione = datiTrasmissione;
	}

	/**
	 * Returns the stored party object itself, so a caller can fill its sub-blocks after it has
	 * been set; there is no lazy creation, so on a fresh document this returns null.
	 */
	public CedentePrestatore getCedentePrestatore() {
		return cedentePrestatore;
	}
	public void setCedentePrestatore(CedentePrestatore cedentePrestatore) {
		this.cedentePrestatore = cedentePrestatore;
	}

	public RappresentanteFiscale getRappresentanteFiscale() {
		return rappresentanteFiscale;
	}
	public void setRappresentanteFiscale(RappresentanteFiscale rappresentanteFiscale) {
		this.rappresentanteFiscale = rappresentanteFiscale;
	}

	public CessionarioCommittente getCessionarioCommittente() {
		return cessionarioCommittente;
	}
	public void setCessionarioCommittente(CessionarioCommittente cessionarioCommittente) {
		this.cessionarioCommittente = cessionarioCommittente;
	}

	public TerzoIntermediarioOSoggettoEmittente getTerzoIntermediarioOSoggettoEmittente() {
		return terzoIntermediarioOSoggettoEmittente;
	}
	public void setTerzoIntermediarioOSoggettoEmittente(TerzoIntermediarioOSoggettoEmittente terzoIntermediarioOSoggettoEmittente) {
		this.terzoIntermediarioOSoggettoEmittente = terzoIntermediarioOSoggettoEmittente;
	}

	public String getSoggettoEmittente() {
		return soggettoEmittente;
	}
	public void setSoggettoEmittente(String soggettoEmittente) {
		this.soggettoEmittente = soggettoEmittente;
	}

	/**
	 * Returns the live list; adding a body through it changes this document without calling the
	 * setter.
	 */
	public LinkedList<FatturaElettronicaBody> getListaFatturaElettronicaBody() {
		return listaFatturaElettronicaBody;
	}
	public void setListaFatturaElettronicaBody(LinkedList<FatturaElettronicaBody> listaFatturaElettronicaBody) {
		this.listaFatturaElettronicaBody = listaFatturaElettronicaBody;
	}

	/**
	 * Header transmission data; as an inner class it holds a hidden reference to the DocFattXML
	 * that created it, and serializing it writes that whole document too.
	 */
	public class DatiTrasmissione implements Serializable {

		/**
		 * idPaese and idCodicePiva are stored as two independent strings; no length or format rule
		 * is enforced.
		 */
		private String idPaese;
		private String idCodicePiva;
		/**
		 * progressivoInvio is a String, so any leading zeros it carries survive, and no counter in
		 * this class generates or increments it.
		 */
		private String progressivoInvio;
		private String formatoTrasmissione;
		/**
		 * codiceDestinatario and pecDestinatario are separate fields; the bean does not require
		 * either one or check that only one is filled.
		 */
		private String codiceDestinatario;
		/**
		 * telefono and email here are kept apart from CedentePrestatore.Contatti; values set in
		 * one do not appear in the other.
		 */
		private String telefono;
		private String email;
		private String pecDestinatario;

		public String getIdPaese() {
			return idPaese;
		}
		public void setIdPaese(String idPaese) {
			this.idPaese = idPaese;
		}

		public String getIdCodicePiva() {
			return idCodicePiva;
		}
		public void setIdCodicePiva(String idCodicePiva) {
			this.idCodicePiva = idCodicePiva;
		}

		public String getProgressivoInvio() {
			return progressivoInvio;
		}
		public void setProgressivoInvio(String progressivoInvio) {
			this.progressivoInvio = progressivoInvio;
		}

		public String getFormatoTrasmissione() {
			return formatoTrasmissione;
		}
		public void setFormatoTrasmissione(String formatoTrasmissione) {
			this.formatoTrasmissione = formatoTrasmissione;
		}

		public String getCodiceDestinatario() {
			return codiceDestinatario;
		}
		public void setCodiceDestinatario(String codiceDestinatario) {
			this.codiceDestinatario = codiceDestinatario;
		}

		public String getTelefono() {
			return telefono;
		}
		public void setTelefono(String telefono) {
			this.telefono = telefono;
		}

		public String getEmail() {
			return email;
		}
		public void setEmail(String email) {
			this.email = email;
		}

		public String getPecDestinatario() {
			return pecDestinatario;
		}
		public void setPecDestinatario(String pecDestinatario) {
			this.pecDestinatario = pecDestinatario;
		}
	}

	/**
	 * Party block whose five sub-objects are each built from an instance of this class, for
	 * example cedente.new Sede(), and linked through the setters below. Its nested types are
	 * distinct from the same-named ones under CessionarioCommittente, so an object of one cannot
	 * be assigned to the other's field.
	 */
	public class CedentePrestatore implements Serializable {

		private DatiAnagrafici datiAnagrafici;
		private Sede sede;
		private StabileOrganizzazione stabileOrganizzazione;
		private IscrizioneREA iscrizioneREA;
		private Contatti contatti;
		/**
		 * riferimentoAmministrazione sits at this level as a plain string, separate from the one
		 * repeated on cassa and line records.
		 */
		private String riferimentoAmministrazione;

		/**
		 * Returns the same DatiAnagrafici object that was set, letting a builder set an empty one
		 * first and fill its fields afterwards.
		 */
		public DatiAnagrafici getDatiAnagrafici() {
			return datiAnagrafici;
		}
		public void setDatiAnagrafici(DatiAnagrafici datiAnagrafici) {
			this.datiAnagrafici = datiAnagrafici;
		}

		public Sede getSede() {
			return sede;
		}
		public void setSede(Sede sede) {
			this.sede = sede;
		}

		public StabileOrganizzazione getStabileOrganizzazione() {
			return stabileOrganizzazione;
		}
		public void setStabileOrganizzazione(StabileOrganizzazione stabileOrganizzazione) {
			this.stabileOrganizzazione = stabileOrganizzazione;
		}

		public IscrizioneREA getIscrizioneREA() {
			return iscrizioneREA;
		}
		public void setIscrizioneREA(IscrizioneREA iscrizioneREA) {
			this.iscrizioneREA = iscrizioneREA;
		}

		public Contatti getContatti() {
			return contatti;
		}
		public void setContatti(Contatti contatti) {
			this.contatti = contatti;
		}

		public String getRiferimentoAmministrazione() {
			return riferimentoAmministrazione;
		}
		public void setRiferimentoAmministrazione(String riferimentoAmministrazione) {
			this.riferimentoAmministrazione = riferimentoAmministrazione;
		}

		/**
		 * Registry data of this party; it has more fields than the DatiAnagrafici under
		 * CessionarioCommittente (the albo fields and regimeFiscale), so the two cannot be
		 * swapped.
		 */
		public class DatiAnagrafici implements Serializable {

			/**
			 * codiceFiscale, denominazione, nome and cognome are all independent; the bean does
			 * not enforce that a denominazione or a nome and cognome pair is present.
			 */
			private String idPaese;
			private String idCodicePiva;
			private String codiceFiscale;
			private String denominazione;
			private String nome;
			private String cognome;
			private String titolo;
			private String codEORI;
			private String alboProfessionale;
			private String provinciaAlbo;
			private String numeroIscrizioneAlbo;
			/**
			 * The albo date is a string, so no date parsing or range check happens on set.
			 */
			private String dataIscrizioneAlbo;
			/**
			 * regimeFiscale is free text here; no set of allowed codes is enforced by this class.
			 */
			private String regimeFiscale;

			public String getIdPaese() {
				return idPaese;
			}
			public void setIdPaese(String idPaese) {
				this.idPaese = idPaese;
			}

			public String getIdCodicePiva() {
				return idCodicePiva;
			}
			public void setIdCodicePiva(String idCodicePiva) {
				this.idCodicePiva = idCodicePiva;
			}

			public String getCodiceFiscale() {
				return codiceFiscale;
			}
			public void setCodiceFiscale(String codiceFiscale) {
				this.codiceFiscale = codiceFiscale;
			}

			public String getDenominazione() {
				return denominazione;
			}
			public void setDenominazione(String denominazione) {
				this.denominazione = denominazione;
			}

			public String getNome() {
				return nome;
			}
			public void setNome(String nome) {
				this.nome = nome;
			}

			public String getCognome() {
				return cognome;
			}
			public void setCognome(String cognome) {
				this.cognome = cognome;
			}

			public String getTitolo() {
				return titolo;
			}
			public void setTitolo(String titolo) {
				this.titolo = titolo;
			}

			public String getCodEORI() {
				return codEORI;
			}
			public void setCodEORI(String codEORI) {
				this.codEORI = codEORI;
			}

			public String getAlboProfessionale() {
				return alboProfessionale;
			}
			public void setAlboProfessionale(String alboProfessionale) {
				this.alboProfessionale = alboProfessionale;
			}

			public String getProvinciaAlbo() {
				return provinciaAlbo;
			}
			public void setProvinciaAlbo(String provinciaAlbo) {
				this.provinciaAlbo = provinciaAlbo;
			}

			public String getNumeroIscrizioneAlbo() {
				return numeroIscrizioneAlbo;
			}
			public void setNumeroIscrizioneAlbo(String numeroIscrizioneAlbo) {
				this.numeroIscrizioneAlbo = numeroIscrizioneAlbo;
			}

			public String getDataIscrizioneAlbo() {
				return dataIscrizioneAlbo;
			}
			public void setDataIscrizioneAlbo(String dataIscrizioneAlbo) {
				this.dataIscrizioneAlbo = dataIscrizioneAlbo;
			}

			public String getRegimeFiscale() {
				return regimeFiscale;
			}
			public void setRegimeFiscale(String regimeFiscale) {
				this.regimeFiscale = regimeFiscale;
			}
		}

		/**
		 * Address block; StabileOrganizzazione below has the identical six fields but is a
		 * separate type, so values must be copied field by field to move between them.
		 */
		public class Sede implements Serializable {

			private String indirizzo;
			private String numeroCivico;
			/**
			 * A String keeps leading zeros that a numeric type would drop.
			 */
			private String cap;
			private String comune;
			private String provincia;
			/**
			 * nazione is free text; nothing checks it against idPaese in DatiAnagrafici.
			 */
			private String nazione;

			public String getIndirizzo() {
				return indirizzo;
			}
			public void setIndirizzo(String indirizzo) {
				this.indirizzo = indirizzo;
			}

			public String getNumeroCivico() {
				return numeroCivico;
			}
			public void setNumeroCivico(String numeroCivico) {
				this.numeroCivico = numeroCivico;
			}

			public String getCap() {
				return cap;
			}
			public void setCap(String cap) {
				this.cap = cap;
			}

			public String getComune() {
				return comune;
			}
			public void setComune(String comune) {
				this.comune = comune;
			}

			public String getProvincia() {
				return provincia;
			}
			public void setProvincia(String provincia) {
				this.provincia = provincia;
			}

			public String getNazione() {
				return nazione;
			}
			public void setNazione(String nazione) {
				this.nazione = nazione;
			}
		}

		/**
		 * Same shape as Sede but independent; it may be left null, and nothing here requires it.
		 */
		public class StabileOrganizzazione implements Serializable {

			private String indirizzo;
			private String numeroCivico;
			private String cap;
			private String comune;
			private String provincia;
			private String nazione;

			public String getIndirizzo() {
				return indirizzo;
			}
			public void setIndirizzo(String indirizzo) {
				this.indirizzo = indirizzo;
			}

			public String getNumeroCivico() {
				return numeroCivico;
			}
			public void setNumeroCivico(String numeroCivico) {
				this.numeroCivico = numeroCivico;
			}

			public String getCap() {
				return cap;
			}
			public void setCap(String cap) {
				this.cap = cap;
			}

			public String getComune() {
				return comune;
			}
			public void setComune(String comune) {
				this.comune = comune;
			}

			public String getProvincia() {
				return provincia;
			}
			public void setProvincia(String provincia) {
				this.provincia = provincia;
			}

			public String getNazione() {
				return nazione;
			}
			public void setNazione(String nazione) {
				this.nazione = nazione;
			}
		}

		/**
		 * Only capitaleSociale is numeric; as a boxed Double it can be null, which distinguishes
		 * an unset amount from 0.0.
		 */
		public class IscrizioneREA implements Serializable {

			/**
			 * ufficio and numeroREA are strings; numeroREA being a String keeps any non-digit
			 * characters or leading zeros intact.
			 */
			private String ufficio;
			private String numeroREA;
			/**
			 * Boxed Double, so unboxing a null value into a double throws NullPointerException.
			 */
			private Double capitaleSociale;
			/**
			 * socioUnico and statoLiquidazione are strings rather than booleans, so their accepted
			 * values are up to the caller.
			 */
			private String socioUnico;
			private String statoLiquidazione;

			public String getUfficio() {
				return ufficio;
			}
			public void setUfficio(String ufficio) {
				this.ufficio = ufficio;
			}

			public String getNumeroREA() {
				return numeroREA;
			}
			public void setNumeroREA(String numeroREA) {
				this.numeroREA = numeroREA;
			}

			public Double getCapitaleSociale() {
				return capitaleSociale;
			}
			public void setCapitaleSociale(Double capitaleSociale) {
				this.capitaleSociale = capitaleSociale;
			}

			public String getSocioUnico() {
				return socioUnico;
			}
			public void setSocioUnico(String socioUnico) {
				this.socioUnico = socioUnico;
			}

			public String getStatoLiquidazione() {
				return statoLiquidazione;
			}
			public void setStatoLiquidazione(String statoLiquidazione) {
				this.statoLiquidazione = statoLiquidazione;
			}
		}

		/**
		 * Three contact strings with no format checks; fax, telefono and email may each stay null
		 * independently.
		 */
		public class Contatti implements Serializable {

			private String telefono;
			private String fax;
			private String email;

			public String getTelefono() {
				return telefono;
			}
			public void setTelefono(String telefono) {
				this.telefono = telefono;
			}

			public String getFax() {
				return fax;
			}
			public void setFax(String fax) {
				this.fax = fax;
			}

			public String getEmail() {
				return email;
			}
			public void setEmail(String email) {
				this.email = email;
			}
		}
	}

	/**
	 * Header-level representative with eight fields. Inside CessionarioCommittente the same simple
	 * name resolves to that class's own five-field nested type, so code there using
	 * RappresentanteFiscale does not reach this class.
	 */
	public class RappresentanteFiscale implements Serializable {

		/**
		 * The eight fields repeat an identity layout found in several classes here; each class has
		 * its own copy, so a change to this layout has to be repeated in each of them by hand.
		 */
		private String idPaese;
		private String idCodicePiva;
		private String codiceFiscale;
		private String denominazione;
		private String nome;
		private String cognome;
		private String titolo;
		private String codEORI;

		public String getIdPaese() {
			return idPaese;
		}
		public void setIdPaese(String idPaese) {
			this.idPaese = idPaese;
		}

		public String getIdCodicePiva() {
			return idCodicePiva;
		}
		public void setIdCodicePiva(String idCodicePiva) {
			this.idCodicePiva = idCodicePiva;
		}

		public String getCodiceFiscale() {
			return codiceFiscale;
		}
		public void setCodiceFiscale(String codiceFiscale) {
			this.codiceFiscale = codiceFiscale;
		}

		public String getDenominazione() {
			return denominazione;
		}
		public void setDenominazione(String denominazione) {
			this.denominazione = denominazione;
		}

		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getCognome() {
			return cognome;
		}
		public void setCognome(String cognome) {
			this.cognome = cognome;
		}

		public String getTitolo() {
			return titolo;
		}
		public void setTitolo(String titolo) {
			this.titolo = titolo;
		}

		public String getCodEORI() {
			return codEORI;
		}
		public void setCodEORI(String codEORI) {
			this.codEORI = codEORI;
		}
	}

	/**
	 * Counterpart party block with its own nested DatiAnagrafici, Sede, StabileOrganizzazione and
	 * RappresentanteFiscale. Each must be created from an instance of this class, for example
	 * cessionario.new Sede().
	 */
	public class CessionarioCommittente implements Serializable {

		/**
		 * The four sub-objects start null; readers need to null-check them before reaching nested
		 * fields.
		 */
		private DatiAnagrafici datiAnagrafici;
		private Sede sede;
		private StabileOrganizzazione stabileOrganizzazione;
		/**
		 * The type is the nested CessionarioCommittente.RappresentanteFiscale because the member
		 * class shadows the top-level one of the same name; passing an object from doc.new
		 * RappresentanteFiscale() here does not compile.
		 */
		private RappresentanteFiscale rappresentanteFiscale;

		public DatiAnagrafici getDatiAnagrafici() {
			return datiAnagrafici;
		}
		public void setDatiAnagrafici(DatiAnagrafici datiAnagrafici) {
			this.datiAnagrafici = datiAnagrafici;
		}

		public Sede getSede() {
			return sede;
		}
		public void setSede(Sede sede) {
			this.sede = sede;
		}

		public StabileOrganizzazione getStabileOrganizzazione() {
			return stabileOrganizzazione;
		}
		public void setStabileOrganizzazione(StabileOrganizzazione stabileOrganizzazione) {
			this.stabileOrganizzazione = stabileOrganizzazione;
		}

		public RappresentanteFiscale getRappresentanteFiscale() {
			return rappresentanteFiscale;
		}
		public void setRappresentanteFiscale(RappresentanteFiscale rappresentanteFiscale) {
			this.rappresentanteFiscale = rappresentanteFiscale;
		}

		/**
		 * Eight identity fields, without the albo and regimeFiscale fields of the DatiAnagrafici
		 * in CedentePrestatore.
		 */
		public class DatiAnagrafici implements Serializable {

			private String idPaese;
			private String idCodicePiva;
			private String codiceFiscale;
			private String denominazione;
			private String nome;
			private String cognome;
			private String titolo;
			private String codEORI;

			public String getIdPaese() {
				return idPaese;
			}
			public void setIdPaese(String idPaese) {
				this.idPaese = idPaese;
			}

			public String getIdCodicePiva() {
				return idCodicePiva;
			}
			public void setIdCodicePiva(String idCodicePiva) {
				this.idCodicePiva = idCodicePiva;
			}

			public String getCodiceFiscale() {
				return codiceFiscale;
			}
			public void setCodiceFiscale(String codiceFiscale) {
				this.codiceFiscale = codiceFiscale;
			}

			public String getDenominazione() {
				return denominazione;
			}
			public void setDenominazione(String denominazione) {
				this.denominazione = denominazione;
			}

			public String getNome() {
				return nome;
			}
			public void setNome(String nome) {
				this.nome = nome;
			}

			public String getCognome() {
				return cognome;
			}
			public void setCognome(String cognome) {
				this.cognome = cognome;
			}

			public String getTitolo() {
				return titolo;
			}
			public void setTitolo(String titolo) {
				this.titolo = titolo;
			}

			public String getCodEORI() {
				return codEORI;
			}
			public void setCodEORI(String codEORI) {
				this.codEORI = codEORI;
			}
		}

		/**
		 * Same six address fields as the Sede under CedentePrestatore, but a distinct type nested
		 * here.
		 */
		public class Sede implements Serializable {

			private String indirizzo;
			private String numeroCivico;
			private String cap;
			private String comune;
			private String provincia;
			private String nazione;

			public String getIndirizzo() {
				return indirizzo;
			}
			public void setIndirizzo(String indirizzo) {
				this.indirizzo = indirizzo;
			}

			public String getNumeroCivico() {
				return numeroCivico;
			}
			public void setNumeroCivico(String numeroCivico) {
				this.numeroCivico = numeroCivico;
			}

			public String getCap() {
				return cap;
			}
			public void setCap(String cap) {
				this.cap = cap;
			}

			public String getComune() {
				return comune;
			}
			public void setComune(String comune) {
				this.comune = comune;
			}

			public String getProvincia() {
				return provincia;
			}
			public void setProvincia(String provincia) {
				this.provincia = provincia;
			}

			public String getNazione() {
				return nazione;
			}
			public void setNazione(String nazione) {
				this.nazione = nazione;
			}
		}

		/**
		 * Second address block for this party; its type belongs to CessionarioCommittente and is
		 * not shared with the CedentePrestatore side.
		 */
		public class StabileOrganizzazione implements Serializable {

			private String indirizzo;
			private String numeroCivico;
			private String cap;
			private String comune;
			private String provincia;
			private String nazione;

			public String getIndirizzo() {
				return indirizzo;
			}
			public void setIndirizzo(String indirizzo) {
				this.indirizzo = indirizzo;
			}

			public String getNumeroCivico() {
				return numeroCivico;
			}
			public void setNumeroCivico(String numeroCivico) {
				this.numeroCivico = numeroCivico;
			}

			public String getCap() {
				return cap;
			}
			public void setCap(String cap) {
				this.cap = cap;
			}

			public String getComune() {
				return comune;
			}
			public void setComune(String comune) {
				this.comune = comune;
			}

			public String getProvincia() {
				return provincia;
			}
			public void setProvincia(String provincia) {
				this.provincia = provincia;
			}

			public String getNazione() {
				return nazione;
			}
			public void setNazione(String nazione) {
				this.nazione = nazione;
			}
		}

		/**
		 * Reduced representative record with five fields and no codiceFiscale, titolo or codEORI,
		 * unlike the header-level RappresentanteFiscale.
		 */
		public class RappresentanteFiscale implements Serializable {

			private String idPaese;
			private String idCodicePiva;
			private String denominazione;
			private String nome;
			private String cognome;

			public String getIdPaese() {
				return idPaese;
			}
			public void setIdPaese(String idPaese) {
				this.idPaese = idPaese;
			}

			public String getIdCodicePiva() {
				return idCodicePiva;
			}
			public void setIdCodicePiva(String idCodicePiva) {
				this.idCodicePiva = idCodicePiva;
			}

			public String getDenominazione() {
				return denominazione;
			}
			public void setDenominazione(String denominazione) {
				this.denominazione = denominazione;
			}

			public String getNome() {
				return nome;
			}
			public void setNome(String nome) {
				this.nome = nome;
			}

			public String getCognome() {
				return cognome;
			}
			public void setCognome(String cognome) {
				this.cognome = cognome;
			}
		}
	}

	/**
	 * Third-party identity record with the same eight fields as the header RappresentanteFiscale;
	 * being a separate type, values must be copied one field at a time between them.
	 */
	public class TerzoIntermediarioOSoggettoEmittente implements Serializable {

		private String idPaese;
		private String idCodicePiva;
		private String codiceFiscale;
		private String denominazione;
		private String nome;
		private String cognome;
		private String titolo;
		private String codEORI;

		public String getIdPaese() {
			return idPaese;
		}
		public void setIdPaese(String idPaese) {
			this.idPaese = idPaese;
		}

		public String getIdCodicePiva() {
			return idCodicePiva;
		}
		public void setIdCodicePiva(String idCodicePiva) {
			this.idCodicePiva = idCodicePiva;
		}

		public String getCodiceFiscale() {
			return codiceFiscale;
		}
		public void setCodiceFiscale(String codiceFiscale) {
			this.codiceFiscale = codiceFiscale;
		}

		public String getDenominazione() {
			return denominazione;
		}
		public void setDenominazione(String denominazione) {
			this.denominazione = denominazione;
		}

		public String getNome() {
			return nome;
		}
		public void setNome(String nome) {
			this.nome = nome;
		}

		public String getCognome() {
			return cognome;
		}
		public void setCognome(String cognome) {
			this.cognome = cognome;
		}

		public String getTitolo() {
			return titolo;
		}
		public void setTitolo(String titolo) {
			this.titolo = titolo;
		}

		public String getCodEORI() {
			return codEORI;
		}
		public void setCodEORI(String codEORI) {
			this.codEORI = codEORI;
		}
	}

	/**
	 * One body, created with doc.new FatturaElettronicaBody() and appended to the document's list.
	 * Its sub-blocks are created from the body itself and their children from them in turn, so
	 * building a DatiRitenuta takes four steps: doc.new FatturaElettronicaBody(), body.new
	 * DatiGenerali(), generali.new DatiGeneraliDocumento(), documento.new DatiRitenuta().
	 */
	public class FatturaElettronicaBody implements Serializable {

		/**
		 * datiGenerali and datiBeniServizi are single objects per body; datiVeicoli is also single
		 * and may stay null.
		 */
		private DatiGenerali datiGenerali;
		private DatiBeniServizi datiBeniServizi;
		private DatiVeicoli datiVeicoli;
		/**
		 * Payment and attachment blocks repeat, held as lists in insertion order; both start null.
		 */
		private LinkedList<DatiPagamento> listaDatiPagamento;
		private LinkedList<Allegati> listaAllegati;

		public DatiGenerali getDatiGenerali() {
			return datiGenerali;
		}
		public void setDatiGenerali(DatiGenerali datiGenerali) {
			this.datiGenerali = datiGenerali;
		}

		public DatiBeniServizi getDatiBeniServizi() {
			return datiBeniServizi;
		}
		public void setDatiBeniServizi(DatiBeniServizi datiBeniServizi) {
			this.datiBeniServizi = datiBeniServizi;
		}

		public DatiVeicoli getDatiVeicoli() {
			return datiVeicoli;
		}
		public void setDatiVeicoli(DatiVeicoli datiVeicoli) {
			this.datiVeicoli = datiVeicoli;
		}

		public LinkedList<DatiPagamento> getListaDatiPagamento() {
			return listaDatiPagamento;
		}
		/**
		 * Replaces the whole list reference; elements already in a previously set list are not
		 * carried over.
		 */
		public void setListaDatiPagamento(LinkedList<DatiPagamento> listaDatiPagamento) {
			this.listaDatiPagamento = listaDatiPagamento;
		}

		public LinkedList<Allegati> getListaAllegati() {
			return listaAllegati;
		}
		public void setListaAllegati(LinkedList<Allegati> listaAllegati) {
			this.listaAllegati = listaAllegati;
		}

		/**
		 * General data of one body: one DatiGeneraliDocumento, five repeatable reference lists
		 * sharing the same seven-field shape, SAL and DDT lists, and single transport and
		 * principal-invoice blocks.
		 */
		public class DatiGenerali implements Serializable {

			/**
			 * The one document-level block of the body; its nested types can only be instantiated
			 * through an instance of it.
			 */
			private DatiGeneraliDocumento datiGeneraliDocumento;
			/**
			 * Each reference list is independent and starts null; an empty LinkedList and null are
			 * distinct states to any code that checks for absence.
			 */
			private LinkedList<DatiOrdineAcquisto> listaDatiOrdineAcquisto;
			private LinkedList<DatiContratto> listaDatiContratto;
			private LinkedList<DatiConvenzione> listaDatiConvenzione;
			private LinkedList<DatiRicezione> listaDatiRicezione;
			private LinkedList<DatiFattureCollegate> listaDatiFattureCollegate;
			private LinkedList<DatiSAL> listaDatiSAL;
			private LinkedList<DatiDDT> listaDatiDDT;
			/**
			 * Single transport and principal-invoice blocks, each possibly null.
			 */
			private DatiTrasporto datiTrasporto;
			private FatturaPrincipale fatturaPrincipale;

			public DatiGeneraliDocumento getDatiGeneraliDocumento() {
				return datiGeneraliDocumento;
			}
			public void setDatiGeneraliDocumento(DatiGeneraliDocumento datiGeneraliDocumento) {
				this.datiGeneraliDocumento = datiGeneraliDocumento;
			}

			public LinkedList<DatiOrdineAcquisto> getListaDatiOrdineAcquisto() {
				return listaDatiOrdineAcquisto;
			}
			public void setListaDatiOrdineAcquisto(LinkedList<DatiOrdineAcquisto> listaDatiOrdineAcquisto) {
				this.listaDatiOrdineAcquisto = listaDatiOrdineAcquisto;
			}

			public LinkedList<DatiContratto> getListaDatiContratto() {
				return listaDatiContratto;
			}
			public void setListaDatiContratto(LinkedList<DatiContratto> listaDatiContratto) {
				this.listaDatiContratto = listaDatiContratto;
			}

			public LinkedList<DatiConvenzione> getListaDatiConvenzione() {
				return listaDatiConvenzione;
			}
			public void setListaDatiConvenzione(LinkedList<DatiConvenzione> listaDatiConvenzione) {
				this.listaDatiConvenzione = listaDatiConvenzione;
			}

			public LinkedList<DatiRicezione> getListaDatiRicezione() {
				return listaDatiRicezione;
			}
			public void setListaDatiRicezione(LinkedList<DatiRicezione> listaDatiRicezione) {
				this.listaDatiRicezione = listaDatiRicezione;
			}

			public LinkedList<DatiFattureCollegate> getListaDatiFattureCollegate() {
				return listaDatiFattureCollegate;
			}
			public void setListaDatiFattureCollegate(LinkedList<DatiFattureCollegate> listaDatiFattureCollegate) {
				this.listaDatiFattureCollegate = listaDatiFattureCollegate;
			}

			public LinkedList<DatiSAL> getListaDatiSAL() {
				return listaDatiSAL;
			}
			public void setListaDatiSAL(LinkedList<DatiSAL> listaDatiSAL) {
				this.listaDatiSAL = listaDatiSAL;
			}

			public LinkedList<DatiDDT> getListaDatiDDT() {
				return listaDatiDDT;
			}
			public void setListaDatiDDT(LinkedList<DatiDDT> listaDatiDDT) {
				this.listaDatiDDT = listaDatiDDT;
			}

			public DatiTrasporto getDatiTrasporto() {
				return datiTrasporto;
			}
			public void setDatiTrasporto(DatiTrasporto datiTrasporto) {
				this.datiTrasporto = datiTrasporto;
			}

			public FatturaPrincipale getFatturaPrincipale() {
				return fatturaPrincipale;
			}
			public void setFatturaPrincipale(FatturaPrincipale fatturaPrincipale) {
				this.fatturaPrincipale = fatturaPrincipale;
			}

			/**
			 * Document-level data. data and numero are strings, so neither date format nor
			 * numbering is checked; importoTotaleDocumento and arrotondamento are boxed Doubles
			 * stored as given, not computed from lines or summaries.
			 */
			public class DatiGeneraliDocumento implements Serializable {

				/**
				 * tipoDocumento and divisa are strings; no allowed code set or currency check is
				 * applied.
				 */
				private String tipoDocumento;
				private String divisa;
				private String data;
				private String numero;
				/**
				 * Single ritenuta and bollo blocks, but repeatable cassa and ScontoMaggiorazione
				 * records, all starting null.
				 */
				private DatiRitenuta datiRitenuta;
				private DatiBollo datiBollo;
				private LinkedList<DatiCassaPrevidenziale> listaDatiCassaPrevidenziale;
				private LinkedList<ScontoMaggiorazione> listaScontoMaggiorazione;
				/**
				 * Nothing in the bean sums line prezzoTotale or summary imposta into this total;
				 * it holds exactly what the caller sets, so a caller that never sets it leaves
				 * null even with lines present.
				 */
				private Double importoTotaleDocumento;
				private Double arrotondamento;
				/**
				 * Causale is repeatable: each list element is one string, kept in insertion order.
				 */
				private LinkedList<String> listaCausale;
				/**
				 * art73 is a string, so no boolean or code set is enforced.
				 */
				private String art73;

				public String getTipoDocumento() {
					return tipoDocumento;
				}
				public void setTipoDocumento(String tipoDocumento) {
					this.tipoDocumento = tipoDocumento;
				}

				public String getDivisa() {
					return divisa;
				}
				public void setDivisa(String divisa) {
					this.divisa = divisa;
				}

				public String getData() {
					return data;
				}
				public void setData(String data) {
					this.data = data;
				}

				public String getNumero() {
					return numero;
				}
				public void setNumero(String numero) {
					this.numero = numero;
				}

				public DatiRitenuta getDatiRitenuta() {
					return datiRitenuta;
				}
				public void setDatiRitenuta(DatiRitenuta datiRitenuta) {
					this.datiRitenuta = datiRitenuta;
				}

				public DatiBollo getDatiBollo() {
					return datiBollo;
				}
				public void setDatiBollo(DatiBollo datiBollo) {
					this.datiBollo = datiBollo;
				}

				public LinkedList<DatiCassaPrevidenziale> getListaDatiCassaPrevidenziale() {
					return listaDatiCassaPrevidenziale;
				}
				public void setListaDatiCassaPrevidenziale(LinkedList<DatiCassaPrevidenziale> listaDatiCassaPrevidenziale) {
					this.listaDatiCassaPrevidenziale = listaDatiCassaPrevidenziale;
				}

				public LinkedList<ScontoMaggiorazione> getListaScontoMaggiorazione() {
					return listaScontoMaggiorazione;
				}
				public void setListaScontoMaggiorazione(LinkedList<ScontoMaggiorazione> listaScontoMaggiorazione) {
					this.listaScontoMaggiorazione = listaScontoMaggiorazione;
				}

				public Double getImportoTotaleDocumento() {
					return importoTotaleDocumento;
				}
				public void setImportoTotaleDocumento(Double importoTotaleDocumento) {
					this.importoTotaleDocumento = importoTotaleDocumento;
				}

				public Double getArrotondamento() {
					return arrotondamento;
				}
				public void setArrotondamento(Double arrotondamento) {
					this.arrotondamento = arrotondamento;
				}

				public LinkedList<String> getListaCausale() {
					return listaCausale;
				}
				public void setListaCausale(LinkedList<String> listaCausale) {
					this.listaCausale = listaCausale;
				}

				public String getArt73() {
					return art73;
				}
				public void setArt73(String art73) {
					this.art73 = art73;
				}

				/**
				 * Single ritenuta block of the document. Amount and rate are independent Doubles,
				 * so importoRitenuta is not derived from aliquotaRitenuta: setting a rate of 20.0
				 * leaves the amount null until it is set as well.
				 */
				public class DatiRitenuta implements Serializable {

					/**
					 * tipoRitenuta and causalePagamento are strings with no allowed values
					 * enforced.
					 */
					private String tipoRitenuta;
					private Double importoRitenuta;
					private Double aliquotaRitenuta;
					private String causalePagamento;

					public String getTipoRitenuta() {
						return tipoRitenuta;
					}
					public void setTipoRitenuta(String tipoRitenuta) {
						this.tipoRitenuta = tipoRitenuta;
					}

					public Double getImportoRitenuta() {
						return importoRitenuta;
					}
					public void setImportoRitenuta(Double importoRitenuta) {
						this.importoRitenuta = importoRitenuta;
					}

					public Double getAliquotaRitenuta() {
						return aliquotaRitenuta;
					}
					public void setAliquotaRitenuta(Double aliquotaRitenuta) {
						this.aliquotaRitenuta = aliquotaRitenuta;
					}

					public String getCausalePagamento() {
						return causalePagamento;
					}
					public void setCausalePagamento(String causalePagamento) {
						this.causalePagamento = causalePagamento;
					}
				}

				/**
				 * bolloVirtuale is a string and importoBollo a boxed Double; either may be set
				 * without the other.
				 */
				public class DatiBollo implements Serializable {

					private String bolloVirtuale;
					private Double importoBollo;

					public String getBolloVirtuale() {
						return bolloVirtuale;
					}
					public void setBolloVirtuale(String bolloVirtuale) {
						this.bolloVirtuale = bolloVirtuale;
					}

					public Double getImportoBollo() {
						return importoBollo;
					}
					public void setImportoBollo(Double importoBollo) {
						this.importoBollo = importoBollo;
					}
				}

				/**
				 * Repeatable cassa record. importoContributoCassa is stored, not computed: with
				 * imponibileCassa 1000.0 and alCassa 4.0 the bean still holds whatever amount the
				 * caller sets, not 40.0.
				 */
				public class DatiCassaPrevidenziale implements Serializable {

					private String tipoCassa;
					/**
					 * alCassa and aliquotaIVA are rates held as boxed Doubles; the class does not
					 * fix whether 4 percent is written 4.0 or 0.04.
					 */
					private Double alCassa;
					private Double importoContributoCassa;
					private Double imponibileCassa;
					private Double aliquotaIVA;
					/**
					 * ritenuta and natura are strings, so no allowed values are checked here.
					 */
					private String ritenuta;
					private String natura;
					private String riferimentoAmministrazione;

					public String getTipoCassa() {
						return tipoCassa;
					}
					public void setTipoCassa(String tipoCassa) {
						this.tipoCassa = tipoCassa;
					}

					public Double getAlCassa() {
						return alCassa;
					}
					public void setAlCassa(Double alCassa) {
						this.alCassa = alCassa;
					}

					public Double getImportoContributoCassa() {
						return importoContributoCassa;
					}
					public void setImportoContributoCassa(Double importoContributoCassa) {
						this.importoContributoCassa = importoContributoCassa;
					}

					public Double getImponibileCassa() {
						return imponibileCassa;
					}
					public void setImponibileCassa(Double imponibileCassa) {
						this.imponibileCassa = imponibileCassa;
					}

					public Double getAliquotaIVA() {
						return aliquotaIVA;
					}
					public void setAliquotaIVA(Double aliquotaIVA) {
						this.aliquotaIVA = aliquotaIVA;
					}

					public String getRitenuta() {
						return ritenuta;
					}
					public void setRitenuta(String ritenuta) {
						this.ritenuta = ritenuta;
					}

					public String getNatura() {
						return natura;
					}
					public void setNatura(String natura) {
						this.natura = natura;
					}

					public String getRiferimentoAmministrazione() {
						return riferimentoAmministrazione;
					}
					public void setRiferimentoAmministrazione(String riferimentoAmministrazione) {
						this.riferimentoAmministrazione = riferimentoAmministrazione;
					}
				}

				/**
				 * Document-level ScontoMaggiorazione, a separate type from the three-field one
				 * inside DettaglioLinee, so objects are not interchangeable between the document
				 * and its lines. percentuale and importo are independent: a percentuale of 10.0
				 * does not fill importo.
				 */
				public class ScontoMaggiorazione implements Serializable {

					/**
					 * tipo is a String, so which kind of adjustment applies is decided by whoever
					 * reads it, not by the bean.
					 */
					private String tipo;
					private Double percentuale;
					private Double importo;

					public String getTipo() {
						return tipo;
					}
					public void setTipo(String tipo) {
						this.tipo = tipo;
					}

					public Double getPercentuale() {
						return percentuale;
					}
					public void setPercentuale(Double percentuale) {
						this.percentuale = percentuale;
					}

					public Double getImporto() {
						return importo;
					}
					public void setImporto(Double importo) {
						this.importo = importo;
					}
				}
			}

			/**
			 * Reference record whose shape is shared by the next four classes, which are
			 * nonetheless separate types; each instance is created from a DatiGenerali, for
			 * example generali.new DatiOrdineAcquisto().
			 */
			public class DatiOrdineAcquisto implements Serializable {

				/**
				 * Integer values in insertion order, for example [1, 3]; they are not checked
				 * against the numeroLinea of any DettaglioLinee, and both an empty list and a null
				 * list are possible.
				 */
				private LinkedList<Integer> listaRiferimentoNumeroLinea;
				private String idDocumento;
				private String data;
				/**
				 * numItem is a String, so a value like 0012 keeps its leading zeros.
				 */
				private String numItem;
				private String codiceCommessaConvenzione;
				private String codiceCUP;
				private String codiceCIG;

				public LinkedList<Integer> getListaRiferimentoNumeroLinea() {
					return listaRiferimentoNumeroLinea;
				}
				public void setListaRiferimentoNumeroLinea(LinkedList<Integer> listaRiferimentoNumeroLinea) {
					this.listaRiferimentoNumeroLinea = listaRiferimentoNumeroLinea;
				}

				public String getIdDocumento() {
					return idDocumento;
				}
				public void setIdDocumento(String idDocumento) {
					this.idDocumento = idDocumento;
				}

				public String getData() {
					return data;
				}
				public void setData(String data) {
					this.data = data;
				}

				public String getNumItem() {
					return numItem;
				}
				public void setNumItem(String numItem) {
					this.numItem = numItem;
				}

				public String getCodiceCommessaConvenzione() {
					return codiceCommessaConvenzione;
				}
				public void setCodiceCommessaConvenzione(String codiceCommessaConvenzione) {
					this.codiceCommessaConvenzione = codiceCommessaConvenzione;
				}

				public String getCodiceCUP() {
					return codiceCUP;
				}
				public void setCodiceCUP(String codiceCUP) {
					this.codiceCUP = codiceCUP;
				}

				public String getCodiceCIG() {
					return codiceCIG;
				}
				public void setCodiceCIG(String codiceCIG) {
					this.codiceCIG = codiceCIG;
				}
			}

			/**
			 * Same seven fields as DatiOrdineAcquisto. Converting between the two means copying
			 * each field; copying only the line-reference list reference would leave both records
			 * sharing one list.
			 */
			public class DatiContratto implements Serializable {

				private LinkedList<Integer> listaRiferimentoNumeroLinea;
				private String idDocumento;
				private String data;
				private String numItem;
				private String codiceCommessaConvenzione;
				private String codiceCUP;
				private String codiceCIG;

				public LinkedList<Integer> getListaRiferimentoNumeroLinea() {
					return listaRiferimentoNumeroLinea;
				}
				public void setListaRiferimentoNumeroLinea(LinkedList<Integer> listaRiferimentoNumeroLinea) {
					this.listaRiferimentoNumeroLinea = listaRiferimentoNumeroLinea;
				}

				public String getIdDocumento() {
					return idDocumento;
				}
				public void setIdDocumento(String idDocumento) {
					this.idDocumento = idDocumento;
				}

				public String getData() {
					return data;
				}
				public void setData(String data) {
					this.data = data;
				}

				public String getNumItem() {
					return numItem;
				}
				public void setNumItem(String numItem) {
					this.numItem = numItem;
				}

				public String getCodiceCommessaConvenzione() {
					return codiceCommessaConvenzione;
				}
				public void setCodiceCommessaConvenzione(String codiceCommessaConvenzione) {
					this.codiceCommessaConvenzione = codiceCommessaConvenzione;
				}

				public String getCodiceCUP() {
					return codiceCUP;
				}
				public void setCodiceCUP(String codiceCUP) {
					this.codiceCUP = codiceCUP;
				}

				public String getCodiceCIG() {
					return codiceCIG;
				}
				public void setCodiceCIG(String codiceCIG) {
					this.codiceCIG = codiceCIG;
				}
			}

			/**
			 * Third of the identically shaped reference records, held in the listaDatiConvenzione
			 * of DatiGenerali.
			 */
			public class DatiConvenzione implements Serializable {

				private LinkedList<Integer> listaRiferimentoNumeroLinea;
				private String idDocumento;
				private String data;
				private String numItem;
				private String codiceCommessaConvenzione;
				private String codiceCUP;
				private String codiceCIG;

				public LinkedList<Integer> getListaRiferimentoNumeroLinea() {
					return listaRiferimentoNumeroLinea;
				}
				public void setListaRiferimentoNumeroLinea(LinkedList<Integer> listaRiferimentoNumeroLinea) {
					this.listaRiferimentoNumeroLinea = listaRiferimentoNumeroLinea;
				}

				public String getIdDocumento() {
					return idDocumento;
				}
				public void setIdDocumento(String idDocumento) {
					this.idDocumento = idDocumento;
				}

				public String getData() {
					return data;
				}
				public void setData(String data) {
					this.data = data;
				}

				public String getNumItem() {
					return numItem;
				}
				public void setNumItem(String numItem) {
					this.numItem = numItem;
				}

				public String getCodiceCommessaConvenzione() {
					return codiceCommessaConvenzione;
				}
				public void setCodiceCommessaConvenzione(String codiceCommessaConvenzione) {
					this.codiceCommessaConvenzione = codiceCommessaConvenzione;
				}

				public String getCodiceCUP() {
					return codiceCUP;
				}
				public void setCodiceCUP(String codiceCUP) {
					this.codiceCUP = codiceCUP;
				}

				public String getCodiceCIG() {
					return codiceCIG;
				}
				public void setCodiceCIG(String codiceCIG) {
					this.codiceCIG = codiceCIG;
				}
			}

			/**
			 * Same shape again; the setter keeps the caller's list reference, so reusing one
			 * LinkedList for two records makes them share line references.
			 */
			public class DatiRicezione implements Serializable {

				private LinkedList<Integer> listaRiferimentoNumeroLinea;
				private String idDocumento;
				private String data;
				private String numItem;
				private String codiceCommessaConvenzione;
				private String codiceCUP;
				private String codiceCIG;

				public LinkedList<Integer> getListaRiferimentoNumeroLinea() {
					return listaRiferimentoNumeroLinea;
				}
				public void setListaRiferimentoNumeroLinea(LinkedList<Integer> listaRiferimentoNumeroLinea) {
					this.listaRiferimentoNumeroLinea = listaRiferimentoNumeroLinea;
				}

				public String getIdDocumento() {
					return idDocumento;
				}
				public void setIdDocumento(String idDocumento) {
					this.idDocumento = idDocumento;
				}

				public String getData() {
					return data;
				}
				public void setData(String data) {
					this.data = data;
				}

				public String getNumItem() {
					return numItem;
				}
				public void setNumItem(String numItem) {
					this.numItem = numItem;
				}

				public String getCodiceCommessaConvenzione() {
					return codiceCommessaConvenzione;
				}
				public void setCodiceCommessaConvenzione(String codiceCommessaConvenzione) {
					this.codiceCommessaConvenzione = codiceCommessaConvenzione;
				}

				public String getCodiceCUP() {
					return codiceCUP;
				}
				public void setCodiceCUP(String codiceCUP) {
					this.codiceCUP = codiceCUP;
				}

				public String getCodiceCIG() {
					return codiceCIG;
				}
				public void setCodiceCIG(String codiceCIG) {
					this.codiceCIG = codiceCIG;
				}
			}

			/**
			 * Fifth identically shaped reference record; idDocumento and data are strings, so no
			 * link to another DocFattXML is checked or resolved.
			 */
			public class DatiFattureCollegate implements Serializable {

				private LinkedList<Integer> listaRiferimentoNumeroLinea;
				private String idDocumento;
				private String data;
				private String numItem;
				private String codiceCommessaConvenzione;
				private String codiceCUP;
				private String codiceCIG;

				public LinkedList<Integer> getListaRiferimentoNumeroLinea() {
					return listaRiferimentoNumeroLinea;
				}
				public void setListaRiferimentoNumeroLinea(LinkedList<Integer> listaRiferimentoNumeroLinea) {
					this.listaRiferimentoNumeroLinea = listaRiferimentoNumeroLinea;
				}

				public String getIdDocumento() {
					return idDocumento;
				}
				public void setIdDocumento(String idDocumento) {
					this.idDocumento = idDocumento;
				}

				public String getData() {
					return data;
				}
				public void setData(String data) {
					this.data = data;
				}

				public String getNumItem() {
					return numItem;
				}
				public void setNumItem(String numItem) {
					this.numItem = numItem;
				}

				public String getCodiceCommessaConvenzione() {
					return codiceCommessaConvenzione;
				}
				public void setCodiceCommessaConvenzione(String codiceCommessaConvenzione) {
					this.codiceCommessaConvenzione = codiceCommessaConvenzione;
				}

				public String getCodiceCUP() {
					return codiceCUP;
				}
				public void setCodiceCUP(String codiceCUP) {
					this.codiceCUP = codiceCUP;
				}

				public String getCodiceCIG() {
					return codiceCIG;
				}
				public void setCodiceCIG(String codiceCIG) {
					this.codiceCIG = codiceCIG;
				}
			}

			/**
			 * Holds one boxed Integer, so null and 0 are different states; several phases are
			 * represented by several DatiSAL objects in listaDatiSAL.
			 */
			public class DatiSAL implements Serializable {

				private Integer riferimentoFase;

				public Integer getRiferimentoFase() {
					return riferimentoFase;
				}
				public void setRiferimentoFase(Integer riferimentoFase) {
					this.riferimentoFase = riferimentoFase;
				}
			}

			/**
			 * numeroDDT and dataDDT are strings; its line references follow the same Integer-list
			 * pattern as the reference records above.
			 */
			public class DatiDDT implements Serializable {

				private String numeroDDT;
				private String dataDDT;
				private LinkedList<Integer> listaRiferimentoNumeroLinea;

				public String getNumeroDDT() {
					return numeroDDT;
				}
				public void setNumeroDDT(String numeroDDT) {
					this.numeroDDT = numeroDDT;
				}

				public String getDataDDT() {
					return dataDDT;
				}
				public void setDataDDT(String dataDDT) {
					this.dataDDT = dataDDT;
				}

				public LinkedList<Integer> getListaRiferimentoNumeroLinea() {
					return listaRiferimentoNumeroLinea;
				}
				public void setListaRiferimentoNumeroLinea(LinkedList<Integer> listaRiferimentoNumeroLinea) {
					this.listaRiferimentoNumeroLinea = listaRiferimentoNumeroLinea;
				}
			}

			/**
			 * Single transport block with a nested carrier record and delivery address.
			 * numeroColli, pesoLordo and pesoNetto are boxed numbers stored as given, so a
			 * pesoNetto above pesoLordo is not rejected.
			 */
			public class DatiTrasporto implements Serializable {

				private DatiAnagraficiVettore datiAnagraficiVettore;
				private String mezzoTrasporto;
				private String causaleTrasporto;
				/**
				 * Boxed Integer, so an unset colli count is null rather than 0.
				 */
				private Integer numeroColli;
				private String descrizione;
				/**
				 * unitaMisuraPeso is a string label for the two weights; the bean does not convert
				 * between units.
				 */
				private String unitaMisuraPeso;
				private Double pesoLordo;
				private Double pesoNetto;
				/**
				 * Date and date-time fields here are strings; their format is whatever the caller
				 * supplies.
				 */
				private String dataOraRitiro;
				private String dataInizioTrasporto;
				private String tipoResa;
				/**
				 * Nested single address, built with trasporto.new IndirizzoResa().
				 */
				private IndirizzoResa indirizzoResa;
				private String dataOraConsegna;

				public DatiAnagraficiVettore getDatiAnagraficiVettore() {
					return datiAnagraficiVettore;
				}
				public void setDatiAnagraficiVettore(DatiAnagraficiVettore datiAnagraficiVettore) {
					this.datiAnagraficiVettore = datiAnagraficiVettore;
				}

				public String getMezzoTrasporto() {
					return mezzoTrasporto;
				}
				public void setMezzoTrasporto(String mezzoTrasporto) {
					this.mezzoTrasporto = mezzoTrasporto;
				}

				public String getCausaleTrasporto() {
					return causaleTrasporto;
				}
				public void setCausaleTrasporto(String causaleTrasporto) {
					this.causaleTrasporto = causaleTrasporto;
				}

				public Integer getNumeroColli() {
					return numeroColli;
				}
				public void setNumeroColli(Integer numeroColli) {
					this.numeroColli = numeroColli;
				}

				public String getDescrizione() {
					return descrizione;
				}
				public void setDescrizione(String descrizione) {
					this.descrizione = descrizione;
				}

				public String getUnitaMisuraPeso() {
					return unitaMisuraPeso;
				}
				public void setUnitaMisuraPeso(String unitaMisuraPeso) {
					this.unitaMisuraPeso = unitaMisuraPeso;
				}

				public Double getPesoLordo() {
					return pesoLordo;
				}
				public void setPesoLordo(Double pesoLordo) {
					this.pesoLordo = pesoLordo;
				}

				public Double getPesoNetto() {
					return pesoNetto;
				}
				public void setPesoNetto(Double pesoNetto) {
					this.pesoNetto = pesoNetto;
				}

				public String getDataOraRitiro() {
					return dataOraRitiro;
				}
				public void setDataOraRitiro(String dataOraRitiro) {
					this.dataOraRitiro = dataOraRitiro;
				}

				public String getDataInizioTrasporto() {
					return dataInizioTrasporto;
				}
				public void setDataInizioTrasporto(String dataInizioTrasporto) {
					this.dataInizioTrasporto = dataInizioTrasporto;
				}

				public String getTipoResa() {
					return tipoResa;
				}
				public void setTipoResa(String tipoResa) {
					this.tipoResa = tipoResa;
				}

				public IndirizzoResa getIndirizzoResa() {
					return indirizzoResa;
				}
				public void setIndirizzoResa(IndirizzoResa indirizzoResa) {
					this.indirizzoResa = indirizzoResa;
				}

				public String getDataOraConsegna() {
					return dataOraConsegna;
				}
				public void setDataOraConsegna(String dataOraConsegna) {
					this.dataOraConsegna = dataOraConsegna;
				}

				/**
				 * Carrier identity: the eight-field identity layout plus numeroLicenzaGuida,
				 * created via trasporto.new DatiAnagraficiVettore().
				 */
				public class DatiAnagraficiVettore implements Serializable {

					private String idPaese;
					private String idCodicePiva;
					private String codiceFiscale;
					private String denominazione;
					private String nome;
					private String cognome;
					private String titolo;
					private String codEORI;
					private String numeroLicenzaGuida;

					public String getIdPaese() {
						return idPaese;
					}
					public void setIdPaese(String idPaese) {
						this.idPaese = idPaese;
					}

					public String getIdCodicePiva() {
						return idCodicePiva;
					}
					public void setIdCodicePiva(String idCodicePiva) {
						this.idCodicePiva = idCodicePiva;
					}

					public String getCodiceFiscale() {
						return codiceFiscale;
					}
					public void setCodiceFiscale(String codiceFiscale) {
						this.codiceFiscale = codiceFiscale;
					}

					public String getDenominazione() {
						return denominazione;
					}
					public void setDenominazione(String denominazione) {
						this.denominazione = denominazione;
					}

					public String getNome() {
						return nome;
					}
					public void setNome(String nome) {
						this.nome = nome;
					}

					public String getCognome() {
						return cognome;
					}
					public void setCognome(String cognome) {
						this.cognome = cognome;
					}

					public String getTitolo() {
						return titolo;
					}
					public void setTitolo(String titolo) {
						this.titolo = titolo;
					}

					public String getCodEORI() {
						return codEORI;
					}
					public void setCodEORI(String codEORI) {
						this.codEORI = codEORI;
					}

					public String getNumeroLicenzaGuida() {
						return numeroLicenzaGuida;
					}
					public void setNumeroLicenzaGuida(String numeroLicenzaGuida) {
						this.numeroLicenzaGuida = numeroLicenzaGuida;
					}
				}

				/**
				 * Address with the usual six fields plus an idPaese string.
				 */
				public class IndirizzoResa implements Serializable {

					private String indirizzo;
					private String numeroCivico;
					private String cap;
					private String comune;
					private String provincia;
					private String nazione;
					private String idPaese;

					public String getIndirizzo() {
						return indirizzo;
					}
					public void setIndirizzo(String indirizzo) {
						this.indirizzo = indirizzo;
					}

					public String getNumeroCivico() {
						return numeroCivico;
					}
					public void setNumeroCivico(String numeroCivico) {
						this.numeroCivico = numeroCivico;
					}

					public String getCap() {
						return cap;
					}
					public void setCap(String cap) {
						this.cap = cap;
					}

					public String getComune() {
						return comune;
					}
					public void setComune(String comune) {
						this.comune = comune;
					}

					public String getProvincia() {
						return provincia;
					}
					public void setProvincia(String provincia) {
						this.provincia = provincia;
					}

					public String getNazione() {
						return nazione;
					}
					public void setNazione(String nazione) {
						this.nazione = nazione;
					}

					public String getIdPaese() {
						return idPaese;
					}
				}
			}

			/**
			 * Number and date of a principal invoice as two strings; nothing resolves them to
			 * another DocFattXML.
			 */
			public class FatturaPrincipale implements Serializable {

				private String numeroFatturaPrincipale;
				private String dataFatturaPrincipale;

				public String getNumeroFatturaPrincipale() {
					return numeroFatturaPrincipale;
				}
				public void setNumeroFatturaPrincipale(String numeroFatturaPrincipale) {
					this.numeroFatturaPrincipale = numeroFatturaPrincipale;
				}

				public String getDataFatturaPrincipale() {
					return dataFatturaPrincipale;
				}
				public void setDataFatturaPrincipale(String dataFatturaPrincipale) {
					this.dataFatturaPrincipale = dataFatturaPrincipale;
				}
			}
		}

		/**
		 * Holds the line list and the summary list of a body; the summaries are stored
		 * independently and are not recomputed from the lines.
		 */
		public class DatiBeniServizi implements Serializable {

			/**
			 * Both lists start null, so adding the first line requires setting a LinkedList first.
			 */
			private LinkedList<DettaglioLinee> listaDettaglioLinee;
			private LinkedList<DatiRiepilogo> listaDatiRiepilogo;

			public LinkedList<DettaglioLinee> getListaDettaglioLinee() {
				return listaDettaglioLinee;
			}
			public void setListaDettaglioLinee(LinkedList<DettaglioLinee> listaDettaglioLinee) {
				this.listaDettaglioLinee = listaDettaglioLinee;
			}

			public LinkedList<DatiRiepilogo> getListaDatiRiepilogo() {
				return listaDatiRiepilogo;
			}
			public void setListaDatiRiepilogo(LinkedList<DatiRiepilogo> listaDatiRiepilogo) {
				this.listaDatiRiepilogo = listaDatiRiepilogo;
			}

			/**
			 * One line. prezzoTotale is stored, not derived: quantita 3.0 and prezzoUnitario 10.0
			 * do not make it 30.0 unless the caller sets 30.0, and discounts in
			 * listaScontoMaggiorazione are not applied either.
			 */
			public class DettaglioLinee implements Serializable {

				/**
				 * Boxed Integer; line numbers are not assigned or kept unique by the bean, so two
				 * lines can both carry 1.
				 */
				private Integer numeroLinea;
				private String tipoCessionePrestazione;
				/**
				 * A line may carry several article codes, kept in insertion order.
				 */
				private LinkedList<CodiceArticolo> listaCodiceArticolo;
				private String descrizione;
				/**
				 * quantita is a boxed Double that may be null; it must be checked before
				 * arithmetic to avoid NullPointerException on unboxing.
				 */
				private Double quantita;
				private String unitaMisura;
				/**
				 * Period bounds are two strings; the bean does not check that dataInizioPeriodo
				 * precedes dataFinePeriodo.
				 */
				private String dataInizioPeriodo;
				private String dataFinePeriodo;
				private Double prezzoUnitario;
				/**
				 * Resolves to the ScontoMaggiorazione member class nested below in DettaglioLinee,
				 * not to the document-level type of the same name; entries are created with
				 * linea.new ScontoMaggiorazione().
				 */
				private LinkedList<ScontoMaggiorazione> listaScontoMaggiorazione;
				private Double prezzoTotale;
				/**
				 * aliquotaIVA is set per line here and separately per summary in DatiRiepilogo;
				 * nothing groups lines by rate to build the summaries.
				 */
				private Double aliquotaIVA;
				private String ritenuta;
				private String natura;
				private String riferimentoAmministrazione;
				/**
				 * Repeatable management data entries, each created with linea.new
				 * AltriDatiGestionali().
				 */
				private LinkedList<AltriDatiGestionali> listaAltriDatiGestionali;

				public Integer getNumeroLinea() {
					return numeroLinea;
				}
				public void setNumeroLinea(Integer numeroLinea) {
					this.numeroLinea = numeroLinea;
				}

				public String getTipoCessionePrestazione() {
					return tipoCessionePrestazione;
				}
				public void setTipoCessionePrestazione(String tipoCessionePrestazione) {
					this.tipoCessionePrestazione = tipoCessionePrestazione;
				}

				public LinkedList<CodiceArticolo> getListaCodiceArticolo() {
					return listaCodiceArticolo;
				}
				public void setListaCodiceArticolo(LinkedList<CodiceArticolo> listaCodiceArticolo) {
					this.listaCodiceArticolo = listaCodiceArticolo;
				}

				public String getDescrizione() {
					return descrizione;
				}
				public void setDescrizione(String descrizione) {
					this.descrizione = descrizione;
				}

				public Double getQuantita() {
					return quantita;
				}
				public void setQuantita(Double quantita) {
					this.quantita = quantita;
				}

				public String getUnitaMisura() {
					return unitaMisura;
				}
				public void setUnitaMisura(String unitaMisura) {
					this.unitaMisura = unitaMisura;
				}

				public String getDataInizioPeriodo() {
					return dataInizioPeriodo;
				}
				public void setDataInizioPeriodo(String dataInizioPeriodo) {
					this.dataInizioPeriodo = dataInizioPeriodo;
				}

				public String getDataFinePeriodo() {
					return dataFinePeriodo;
				}
				public void setDataFinePeriodo(String dataFinePeriodo) {
					this.dataFinePeriodo = dataFinePeriodo;
				}

				public Double getPrezzoUnitario() {
					return prezzoUnitario;
				}
				public void setPrezzoUnitario(Double prezzoUnitario) {
					this.prezzoUnitario = prezzoUnitario;
				}

				public LinkedList<ScontoMaggiorazione> getListaScontoMaggiorazione() {
					return listaScontoMaggiorazione;
				}
				public void setListaScontoMaggiorazione(LinkedList<ScontoMaggiorazione> listaScontoMaggiorazione) {
					this.listaScontoMaggiorazione = listaScontoMaggiorazione;
				}

				public Double getPrezzoTotale() {
					return prezzoTotale;
				}
				public void setPrezzoTotale(Double prezzoTotale) {
					this.prezzoTotale = prezzoTotale;
				}

				public Double getAliquotaIVA() {
					return aliquotaIVA;
				}
				public void setAliquotaIVA(Double aliquotaIVA) {
					this.aliquotaIVA = aliquotaIVA;
				}

				public String getRitenuta() {
					return ritenuta;
				}
				public void setRitenuta(String ritenuta) {
					this.ritenuta = ritenuta;
				}

				public String getNatura() {
					return natura;
				}
				public void setNatura(String natura) {
					this.natura = natura;
				}

				public String getRiferimentoAmministrazione() {
					return riferimentoAmministrazione;
				}
				public void setRiferimentoAmministrazione(String riferimentoAmministrazione) {
					this.riferimentoAmministrazione = riferimentoAmministrazione;
				}

				public LinkedList<AltriDatiGestionali> getListaAltriDatiGestionali() {
					return listaAltriDatiGestionali;
				}
				public void setListaAltriDatiGestionali(LinkedList<AltriDatiGestionali> listaAltriDatiGestionali) {
					this.listaAltriDatiGestionali = listaAltriDatiGestionali;
				}

				/**
				 * One article code as a type/value pair of strings; several codes per line go in
				 * listaCodiceArticolo.
				 */
				public class CodiceArticolo implements Serializable {

					private String codiceTipo;
					private String codiceValore;

					public String getCodiceTipo() {
						return codiceTipo;
					}
					public void setCodiceTipo(String codiceTipo) {
						this.codiceTipo = codiceTipo;
					}

					public String getCodiceValore() {
						return codiceValore;
					}
					public void setCodiceValore(String codiceValore) {
						this.codiceValore = codiceValore;
					}
				}

				/**
				 * Line-level copy of the three-field layout and a separate class from the
				 * document-level one, so a document discount object cannot be added to this list.
				 */
				public class ScontoMaggiorazione implements Serializable {

					private String tipo;
					private Double percentuale;
					private Double importo;

					public String getTipo() {
						return tipo;
					}
					public void setTipo(String tipo) {
						this.tipo = tipo;
					}

					public Double getPercentuale() {
						return percentuale;
					}
					public void setPercentuale(Double percentuale) {
						this.percentuale = percentuale;
					}

					public Double getImporto() {
						return importo;
					}
					public void setImporto(Double importo) {
						this.importo = importo;
					}
				}

				/**
				 * One tipoDato string with three independently nullable references: text, a boxed
				 * Double number and a date string.
				 */
				public class AltriDatiGestionali implements Serializable {

					private String tipoDato;
					private String riferimentoTesto;
					private Double riferimentoNumero;
					private String riferimentoData;

					public String getTipoDato() {
						return tipoDato;
					}
					public void setTipoDato(String tipoDato) {
						this.tipoDato = tipoDato;
					}

					public String getRiferimentoTesto() {
						return riferimentoTesto;
					}
					public void setRiferimentoTesto(String riferimentoTesto) {
						this.riferimentoTesto = riferimentoTesto;
					}

					public Double getRiferimentoNumero() {
						return riferimentoNumero;
					}
					public void setRiferimentoNumero(Double riferimentoNumero) {
						this.riferimentoNumero = riferimentoNumero;
					}

					public String getRiferimentoData() {
						return riferimentoData;
					}
					public void setRiferimentoData(String riferimentoData) {
						this.riferimentoData = riferimentoData;
					}
				}
			}

			/**
			 * Summary record. imposta is stored rather than derived: imponibileImporto 100.0 with
			 * aliquotaIVA 22.0 does not set imposta to 22.0; the caller must. Whether a rate is
			 * held as 22.0 or 0.22 depends only on the caller.
			 */
			public class DatiRiepilogo implements Serializable {

				private Double aliquotaIVA;
				private String natura;
				/**
				 * speseAccessorie and arrotondamento are boxed Doubles that, like
				 * imponibileImporto, are not added up from the lines.
				 */
				private Double speseAccessorie;
				private Double arrotondamento;
				private Double imponibileImporto;
				private Double imposta;
				/**
				 * esigibilitaIVA and riferimentoNormativo are strings with no allowed set
				 * enforced.
				 */
				private String esigibilitaIVA;
				private String riferimentoNormativo;

				public Double getAliquotaIVA() {
					return aliquotaIVA;
				}
				public void setAliquotaIVA(Double aliquotaIVA) {
					this.aliquotaIVA = aliquotaIVA;
				}

				public String getNatura() {
					return natura;
				}
				public void setNatura(String natura) {
					this.natura = natura;
				}

				public Double getSpeseAccessorie() {
					return speseAccessorie;
				}
				public void setSpeseAccessorie(Double speseAccessorie) {
					this.speseAccessorie = speseAccessorie;
				}

				public Double getArrotondamento() {
					return arrotondamento;
				}
				public void setArrotondamento(Double arrotondamento) {
					this.arrotondamento = arrotondamento;
				}

				public Double getImponibileImporto() {
					return imponibileImporto;
				}
				public void setImponibileImporto(Double imponibileImporto) {
					this.imponibileImporto = imponibileImporto;
				}

				public Double getImposta() {
					return imposta;
				}
				public void setImposta(Double imposta) {
					this.imposta = imposta;
				}

				public String getEsigibilitaIVA() {
					return esigibilitaIVA;
				}
				public void setEsigibilitaIVA(String esigibilitaIVA) {
					this.esigibilitaIVA = esigibilitaIVA;
				}

				public String getRiferimentoNormativo() {
					return riferimentoNormativo;
				}
				public void setRiferimentoNormativo(String riferimentoNormativo) {
					this.riferimentoNormativo = riferimentoNormativo;
				}
			}
		}

		/**
		 * data and totalePercorso are both strings; totalePercorso is not a number type, so no
		 * arithmetic is possible without parsing it.
		 */
		public class DatiVeicoli implements Serializable {

			private String data;
			private String totalePercorso;

			public String getData() {
				return data;
			}
			public void setData(String data) {
				this.data = data;
			}

			public String getTotalePercorso() {
				return totalePercorso;
			}
			public void setTotalePercorso(String totalePercorso) {
				this.totalePercorso = totalePercorso;
			}
		}

		/**
		 * A condizioniPagamento string plus repeatable payment details; each DettaglioPagamento is
		 * created with pagamento.new DettaglioPagamento().
		 */
		public class DatiPagamento implements Serializable {

			/**
			 * condizioniPagamento is a single string for the whole payment block; individual
			 * details follow in the list.
			 */
			private String condizioniPagamento;
			private LinkedList<DettaglioPagamento> listaDettaglioPagamento;

			public String getCondizioniPagamento() {
				return condizioniPagamento;
			}
			public void setCondizioniPagamento(String condizioniPagamento) {
				this.condizioniPagamento = condizioniPagamento;
			}

			public LinkedList<DettaglioPagamento> getListaDettaglioPagamento() {
				return listaDettaglioPagamento;
			}
			public void setListaDettaglioPagamento(LinkedList<DettaglioPagamento> listaDettaglioPagamento) {
				this.listaDettaglioPagamento = listaDettaglioPagamento;
			}

			/**
			 * Payment detail. importoPagamento, scontoPagamentoAnticipato and
			 * penalitaPagamentiRitardati are independent boxed Doubles. dataScadenzaPagamento is
			 * not computed from dataRiferimentoTerminiPagamento plus giorniTerminiPagamento, so a
			 * reference date with 30 days leaves the due date null unless it is set too.
			 */
			public class DettaglioPagamento implements Serializable {

				/**
				 * beneficiario and modalitaPagamento are strings; modalitaPagamento is not
				 * restricted to a set of codes here.
				 */
				private String beneficiario;
				private String modalitaPagamento;
				private String dataRiferimentoTerminiPagamento;
				private Integer giorniTerminiPagamento;
				private String dataScadenzaPagamento;
				private Double importoPagamento;
				private String codUfficioPostale;
				/**
				 * The quietanzante fields are four separate strings; none is required when another
				 * is set.
				 */
				private String cognomeQuietanzante;
				private String nomeQuietanzante;
				private String cfQuietanzante;
				private String titoloQuietanzante;
				private String istitutoFinanziario;
				private String iban;
				/**
				 * abi and cab are boxed Integers and can be null, unlike the string bic and iban.
				 */
				private Integer abi;
				private Integer cab;
				private String bic;
				/**
				 * scontoPagamentoAnticipato and dataLimitePagamentoAnticipato are stored
				 * independently, as are penalitaPagamentiRitardati and dataDecorrenzaPenale.
				 */
				private Double scontoPagamentoAnticipato;
				private String dataLimitePagamentoAnticipato;
				private Double penalitaPagamentiRitardati;
				private String dataDecorrenzaPenale;
				private String codicePagamento;

				public String getBeneficiario() {
					return beneficiario;
				}
				public void setBeneficiario(String beneficiario) {
					this.beneficiario = beneficiario;
				}

				public String getModalitaPagamento() {
					return modalitaPagamento;
				}
				public void setModalitaPagamento(String modalitaPagamento) {
					this.modalitaPagamento = modalitaPagamento;
				}

				public String getDataRiferimentoTerminiPagamento() {
					return dataRiferimentoTerminiPagamento;
				}
				public void setDataRiferimentoTerminiPagamento(String dataRiferimentoTerminiPagamento) {
					this.dataRiferimentoTerminiPagamento = dataRiferimentoTerminiPagamento;
				}

				public Integer getGiorniTerminiPagamento() {
					return giorniTerminiPagamento;
				}
				public void setGiorniTerminiPagamento(Integer giorniTerminiPagamento) {
					this.giorniTerminiPagamento = giorniTerminiPagamento;
				}

				public String getDataScadenzaPagamento() {
					return dataScadenzaPagamento;
				}
				public void setDataScadenzaPagamento(String dataScadenzaPagamento) {
					this.dataScadenzaPagamento = dataScadenzaPagamento;
				}

				public Double getImportoPagamento() {
					return importoPagamento;
				}
				public void setImportoPagamento(Double importoPagamento) {
					this.importoPagamento = importoPagamento;
				}

				public String getCodUfficioPostale() {
					return codUfficioPostale;
				}
				public void setCodUfficioPostale(String codUfficioPostale) {
					this.codUfficioPostale = codUfficioPostale;
				}

				public String getCognomeQuietanzante() {
					return cognomeQuietanzante;
				}
				public void setCognomeQuietanzante(String cognomeQuietanzante) {
					this.cognomeQuietanzante = cognomeQuietanzante;
				}

				public String getNomeQuietanzante() {
					return nomeQuietanzante;
				}
				public void setNomeQuietanzante(String nomeQuietanzante) {
					this.nomeQuietanzante = nomeQuietanzante;
				}

				/**
				 * Accessor names use capitals (getCFQuietanzante, getIBAN, getABI, getCAB,
				 * getBIC). By the JavaBeans naming rule the resulting property names are
				 * CFQuietanzante, IBAN, ABI, CAB and BIC, not the field names, which matters to
				 * any tool that maps properties by reflection.
				 */
				public String getCFQuietanzante() {
					return cfQuietanzante;
				}
				public void setCFQuietanzante(String cfQuietanzante) {
					this.cfQuietanzante = cfQuietanzante;
				}

				public String getTitoloQuietanzante() {
					return titoloQuietanzante;
				}
				public void setTitoloQuietanzante(String titoloQuietanzante) {
					this.titoloQuietanzante = titoloQuietanzante;
				}

				public String getIstitutoFinanziario() {
					return istitutoFinanziario;
				}
				public void setIstitutoFinanziario(String istitutoFinanziario) {
					this.istitutoFinanziario = istitutoFinanziario;
				}

				public String getIBAN() {
					return iban;
				}
				public void setIBAN(String iban) {
					this.iban = iban;
				}

				public Integer getABI() {
					return abi;
				}
				public void setABI(Integer abi) {
					this.abi = abi;
				}

				public Integer getCAB() {
					return cab;
				}
				public void setCAB(Integer cab) {
					this.cab = cab;
				}

				public String getBIC() {
					return bic;
				}
				public void setBIC(String bic) {
					this.bic = bic;
				}

				public Double getScontoPagamentoAnticipato() {
					return scontoPagamentoAnticipato;
				}
				public void setScontoPagamentoAnticipato(Double scontoPagamentoAnticipato) {
					this.scontoPagamentoAnticipato = scontoPagamentoAnticipato;
				}

				public String getDataLimitePagamentoAnticipato() {
					return dataLimitePagamentoAnticipato;
				}
				public void setDataLimitePagamentoAnticipato(String dataLimitePagamentoAnticipato) {
					this.dataLimitePagamentoAnticipato = dataLimitePagamentoAnticipato;
				}

				public Double getPenalitaPagamentiRitardati() {
					return penalitaPagamentiRitardati;
				}
				public void setPenalitaPagamentiRitardati(Double penalitaPagamentiRitardati) {
					this.penalitaPagamentiRitardati = penalitaPagamentiRitardati;
				}

				public String getDataDecorrenzaPenale() {
					return dataDecorrenzaPenale;
				}
				public void setDataDecorrenzaPenale(String dataDecorrenzaPenale) {
					this.dataDecorrenzaPenale = dataDecorrenzaPenale;
				}

				public String getCodicePagamento() {
					return codicePagamento;
				}
				public void setCodicePagamento(String codicePagamento) {
					this.codicePagamento = codicePagamento;
				}
			}
		}

		/**
		 * Attachment record where the content itself is a String field alongside name,
		 * compression, format and description strings; nothing here encodes, compresses or decodes
		 * it.
		 */
		public class Allegati implements Serializable {

			private String nomeAttachment;
			/**
			 * algoritmoCompressione and formatoAttachment only describe the content; nothing in
			 * the class reads them to process attachment.
			 */
			private String algoritmoCompressione;
			private String formatoAttachment;
			private String descrizioneAttachment;
			/**
			 * attachment holds the whole content as one String, so a large attachment is kept
			 * fully in memory and written out in full when the object is serialized.
			 */
			private String attachment;

			public String getNomeAttachment() {
				return nomeAttachment;
			}
			public void setNomeAttachment(String nomeAttachment) {
				this.nomeAttachment = nomeAttachment;
			}

			public String getAlgoritmoCompressione() {
				return algoritmoCompressione;
			}
			public void setAlgoritmoCompressione(String algoritmoCompressione) {
				this.algoritmoCompressione = algoritmoCompressione;
			}

			public String getFormatoAttachment() {
				return formatoAttachment;
			}
			public void setFormatoAttachment(String formatoAttachment) {
				this.formatoAttachment = formatoAttachment;
			}

			public String getDescrizioneAttachment() {
				return descrizioneAttachment;
			}
			public void setDescrizioneAttachment(String descrizioneAttachment) {
				this.descrizioneAttachment = descrizioneAttachment;
			}

			public String getAttachment() {
				return attachment;
			}
			public void setAttachment(String attachment) {
				this.attachment = attachment;
			}
		}
	}
}
