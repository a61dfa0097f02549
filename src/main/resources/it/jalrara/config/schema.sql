-- Schema di base di jalrara per MariaDB: le tabelle come erano prima del primo aggiornamento.
-- La versione sta in config, chiave VERSIONE_PRODOTTO: qui manca, quindi GestioneAggiorna.aggiornaDBForVersione
-- parte dal ramo versioneDB==null e porta il database alla 3.9.7 (crea le tabelle nuove, aggiunge e toglie colonne).
-- Nessuna chiave di licenza, data di scadenza o menu abilitati: il controllo della licenza resta negativo.
-- Nomi delle tabelle in minuscolo, come li restituisce StringUtility.getNomeTable.
-- Date e timeStamp: millisecondi in stringa (varchar(15)), come li scrive il codice.

SET NAMES utf8mb4;

-- ---------------------------------------------------------------------------
-- Configurazione, utenti, azioni e permessi
-- ---------------------------------------------------------------------------

-- la colonna tipo arriva con il primo aggiornamento; valore in blob per i valori cifrati (AES_ENCRYPT)
CREATE TABLE config (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	chiave                    varchar(25) NOT NULL,
	valore                    blob NULL,
	owner                     varchar(15) NOT NULL DEFAULT '-',
	ownerModifica             varchar(15) NULL,
	PRIMARY KEY (id),
	KEY chiave (chiave)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- lingua, mobile, menuAbilitati, customVisibilita, codiceAccesso, nome e cognome arrivano con gli aggiornamenti
CREATE TABLE web_user (
	idUser                    varchar(15) NOT NULL,
	idPadre                   varchar(15) NULL DEFAULT '-',
	user                      varchar(100) NOT NULL,
	password                  varchar(255) NULL,
	gruppo                    varchar(100) NULL,
	mail                      varchar(255) NULL,
	ruolo                     varchar(25) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	ereditaVisibilita         varchar(15) NULL DEFAULT 'NO',
	creaUtenti                varchar(15) NULL DEFAULT 'NO',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (idUser),
	UNIQUE KEY UNIQUE_USER (user),
	KEY idPadre (idPadre)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE azioni (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codPadre                  varchar(50) NOT NULL DEFAULT '-',
	codice                    varchar(50) NOT NULL,
	nome                      varchar(255) NULL,
	descrizione               varchar(255) NULL,
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice),
	KEY codPadre (codPadre)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE permessiuser (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idUser                    varchar(15) NOT NULL,
	codice                    varchar(50) NOT NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idUser (idUser)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- testi per lingua: una colonna per lingua supportata (it, en)
CREATE TABLE multilingua (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	nometabella               varchar(100) NOT NULL,
	chiave                    varchar(255) NOT NULL,
	it                        text NULL,
	en                        text NULL,
	PRIMARY KEY (id),
	KEY nometabellaChiave (nometabella, chiave)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Dati geografici
-- ---------------------------------------------------------------------------

CREATE TABLE nazioni (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	sigla                     varchar(5) NULL,
	nome                      varchar(100) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (sigla)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE regioni (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	siglaNazione              varchar(5) NULL,
	siglaRegione              varchar(5) NULL,
	nome                      varchar(100) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE province (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	siglaNazione              varchar(5) NULL,
	siglaRegione              varchar(5) NULL,
	siglaProvincia            varchar(5) NULL,
	nome                      varchar(100) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE comuni (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	nome                      varchar(100) NULL,
	siglaProvincia            varchar(5) NULL,
	siglaNazione              varchar(5) NULL,
	PRIMARY KEY (id),
	KEY nome (nome)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE cap (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	siglaNazione              varchar(5) NULL,
	siglaProvincia            varchar(5) NULL,
	nomeComune                varchar(100) NULL,
	nomeComune2               varchar(100) NULL,
	nomeFrazione              varchar(100) NULL,
	nomeFrazione2             varchar(100) NULL,
	zona                      varchar(100) NULL,
	zona2                     varchar(100) NULL,
	tipoZona                  varchar(50) NULL,
	numCivico                 varchar(50) NULL,
	cap                       varchar(10) NULL,
	PRIMARY KEY (id),
	KEY nomeComune (nomeComune),
	KEY cap (cap)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Settaggi
-- ---------------------------------------------------------------------------

-- codiceNatura e i timeStamp arrivano con gli aggiornamenti
CREATE TABLE aliquotaiva (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(100) NULL,
	descrizione               varchar(255) NULL,
	valore                    double NULL DEFAULT '0',
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE imballo (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(100) NULL,
	descrizione               varchar(255) NULL,
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE unitamisura (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(100) NULL,
	descrizione               varchar(255) NULL,
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- rif viene tolto dal primo aggiornamento, che ricrea l'indice UNIQUE_COD; tipo arriva con la 3.4.0
CREATE TABLE tipopagamento (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(25) NULL,
	descrizione               varchar(255) NULL,
	rif                       varchar(15) NULL DEFAULT '',
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- forOrdine, valorizzazione e i timeStamp arrivano con la 1.0.2; azione: avere/dare diventano carico/scarico
CREATE TABLE causalemagazzino (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(100) NULL,
	descrizione               varchar(255) NULL,
	azione                    varchar(25) NULL,
	clienteFornitore          varchar(15) NULL,
	forDDT                    varchar(15) NULL DEFAULT 'NO',
	forFattura                varchar(15) NULL DEFAULT 'NO',
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE condizionepagamento (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	descrizione               varchar(255) NULL,
	tipoCalcoloGiorni         varchar(25) NULL,
	idTipoPagamento           int(11) NOT NULL DEFAULT '-1',
	tipoScadenzaPagamento     varchar(25) NULL,
	eccezioni                 varchar(255) NULL,
	distanzaRate              varchar(255) NULL,
	giornoFisso               int(11) NOT NULL DEFAULT '-1',
	idStato                   int(11) NOT NULL DEFAULT '-1',
	note                      text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE magazzini (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(100) NULL,
	descrizione               varchar(255) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	tipo                      varchar(25) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Anagrafiche
-- ---------------------------------------------------------------------------

-- pec, codiceSDI, idCentroCostoPref e contributoIntegrativo arrivano con gli aggiornamenti
CREATE TABLE clienti (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(100) NULL,
	nome                      varchar(255) NULL,
	cognome                   varchar(255) NULL,
	mail                      varchar(255) NULL,
	partitaIVA                varchar(25) NULL,
	codiceFiscale             varchar(25) NULL,
	statoCliente              int(11) NOT NULL DEFAULT '-1',
	note                      text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE fornitori (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(100) NULL,
	nome                      varchar(255) NULL,
	cognome                   varchar(255) NULL,
	mail                      varchar(255) NULL,
	partitaIVA                varchar(25) NULL,
	codiceFiscale             varchar(25) NULL,
	statoFornitore            int(11) NOT NULL DEFAULT '-1',
	note                      text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- sedi e dati contabili per cliente/fornitore (id = id del cliente o fornitore):
-- la 1.0.2 li copia in sedi e contabile e poi toglie queste tabelle
CREATE TABLE sedelegalecliente (
	id                        int(11) NOT NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(25) NULL,
	fax                       varchar(25) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	url                       varchar(255) NULL,
	mobile                    varchar(25) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE sedelegalefornitore (
	id                        int(11) NOT NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(25) NULL,
	fax                       varchar(25) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	url                       varchar(255) NULL,
	mobile                    varchar(25) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE sedeamministrativacliente (
	id                        int(11) NOT NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(25) NULL,
	fax                       varchar(25) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	mobile                    varchar(25) NULL,
	invioDocumenti            varchar(15) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE sedeamministrativafornitore (
	id                        int(11) NOT NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(25) NULL,
	fax                       varchar(25) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	mobile                    varchar(25) NULL,
	invioDocumenti            varchar(15) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contabilecliente (
	id                        int(11) NOT NULL,
	banca                     varchar(255) NULL,
	IBAN                      varchar(30) NULL,
	ABI                       varchar(5) NULL,
	CAB                       varchar(5) NULL,
	idCondizioniPagamento     int(11) NULL,
	idAliquotaIva             int(11) NULL,
	rifAliquotaIva            varchar(30) NULL,
	timeStampInizioAliquotaIva varchar(15) NULL,
	timeStampFineAliquotaIva  varchar(15) NULL,
	note                      text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE contabilefornitore (
	id                        int(11) NOT NULL,
	banca                     varchar(255) NULL,
	IBAN                      varchar(30) NULL,
	ABI                       varchar(5) NULL,
	CAB                       varchar(5) NULL,
	idCondizioniPagamento     int(11) NULL,
	idAliquotaIva             int(11) NULL,
	rifAliquotaIva            varchar(30) NULL,
	timeStampInizioAliquotaIva varchar(15) NULL,
	timeStampFineAliquotaIva  varchar(15) NULL,
	note                      text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- idRif diventa idObjectRif con la 1.9.0; l'indirizzo passa in sedi con la 1.0.2
CREATE TABLE unitalocali (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idRif                     int(11) NOT NULL DEFAULT '-1',
	codice                    varchar(25) NULL,
	descrizione               varchar(255) NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(25) NULL,
	fax                       varchar(25) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	mobile                    varchar(25) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice, idRif)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- codice arriva con la 1.9.0; l'indirizzo passa in sedi con la 1.0.2
CREATE TABLE mybanca (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	banca                     varchar(255) NULL,
	IBAN                      varchar(30) NULL,
	ABI                       varchar(5) NULL,
	CAB                       varchar(5) NULL,
	SWIFT                     varchar(25) NULL,
	conto                     varchar(25) NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(25) NULL,
	fax                       varchar(25) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	mobile                    varchar(25) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- idRif e l'indirizzo vengono tolti dalla 1.0.2 (l'indirizzo passa in sedi)
CREATE TABLE trasportatori (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idRif                     int(11) NOT NULL DEFAULT '-1',
	nome                      varchar(255) NULL,
	cognome                   varchar(255) NULL,
	numIscrizioneAlbo         varchar(100) NULL,
	indirizzo                 varchar(255) NULL,
	citta                     varchar(255) NULL,
	cap                       varchar(25) NULL,
	provincia                 varchar(25) NULL,
	telefono                  varchar(15) NULL,
	fax                       varchar(15) NULL,
	nazione                   varchar(50) NULL,
	mail                      varchar(255) NULL,
	url                       varchar(255) NULL,
	mobile                    varchar(15) NULL,
	note                      text NULL,
	riferimento               varchar(255) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	partitaIVA                varchar(25) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Articoli
-- ---------------------------------------------------------------------------

-- idCategoriaArticolo e noteDisponibilita vengono tolti dalla 1.0.2, tipo arriva con la 2.5.0
CREATE TABLE articoli (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(100) NULL,
	codiceOriginale           varchar(100) NULL,
	nome                      varchar(255) NULL,
	descrizione               varchar(255) NULL,
	marca                     varchar(255) NULL,
	barCode                   varchar(255) NULL,
	barCodeOriginale          varchar(255) NULL,
	idCategoriaArticolo       int(11) NOT NULL DEFAULT '-1',
	idUnitaMisura             int(11) NOT NULL DEFAULT '-1',
	idImballo                 int(11) NOT NULL DEFAULT '-1',
	idAliquotaIva             int(11) NOT NULL DEFAULT '-1',
	descrizioneAspetto        varchar(255) NULL,
	descrizioneImballo        varchar(255) NULL,
	costoBase                 double NULL DEFAULT '0',
	prezzoBase                double NULL DEFAULT '0',
	scortaMin                 double NULL DEFAULT '0',
	noteDisponibilita         text NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	note                      text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- composizione degli articoli (distinta)
CREATE TABLE treeobj (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idObj                     varchar(25) NULL,
	idPadre                   int(11) NOT NULL DEFAULT '-1',
	tipo                      varchar(50) NULL,
	qta                       double NULL DEFAULT '0',
	posizione                 int(11) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idPadre (idPadre),
	KEY idObjTipo (idObj, tipo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Documenti
-- ---------------------------------------------------------------------------

-- la 1.0.0 aggiunge contatore, tipo e anno (e toglie idCausaleMagazzino, che la 1.0.2 rimette);
-- la 1.0.2 sposta i dati del cliente in sedi e contabile e lo collega con idCliente
CREATE TABLE fatture (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	numero                    varchar(15) NULL,
	data                      varchar(15) NULL,
	statoFattura              int(11) NOT NULL DEFAULT '-1',
	idCausaleMagazzino        int(11) NULL DEFAULT '-1',
	codiceCli                 varchar(25) NULL,
	nomeCli                   varchar(255) NULL,
	cognomeCli                varchar(255) NULL,
	mailCli                   varchar(255) NULL,
	pIVA_CFCli                varchar(25) NULL,
	indirizzoCliLeg           varchar(255) NULL,
	cittaCliLeg               varchar(255) NULL,
	capCliLeg                 varchar(25) NULL,
	provinciaCliLeg           varchar(25) NULL,
	telefonoCliLeg            varchar(25) NULL,
	faxCliLeg                 varchar(25) NULL,
	nazioneCliLeg             varchar(50) NULL,
	mailCliLeg                varchar(255) NULL,
	mobileCliLeg              varchar(25) NULL,
	riferimentoCliLeg         varchar(255) NULL,
	indirizzoCliAmm           varchar(255) NULL,
	cittaCliAmm               varchar(255) NULL,
	capCliAmm                 varchar(25) NULL,
	provinciaCliAmm           varchar(25) NULL,
	telefonoCliAmm            varchar(25) NULL,
	faxCliAmm                 varchar(25) NULL,
	nazioneCliAmm             varchar(50) NULL,
	mailCliAmm                varchar(255) NULL,
	mobileCliAmm              varchar(25) NULL,
	riferimentoCliAmm         varchar(255) NULL,
	bancaCliCont              varchar(255) NULL,
	IBANCliCont               varchar(30) NULL,
	ABICliCont                varchar(5) NULL,
	CABCliCont                varchar(5) NULL,
	idCondizioniPagamentoCliCont int(11) NULL,
	idAliquotaIvaCliCont      int(11) NULL,
	rifAliquotaIvaCliCont     varchar(30) NULL,
	timeStampInizioAliquotaIvaCliCont varchar(15) NULL,
	timeStampFineAliquotaIvaCliCont varchar(15) NULL,
	codiceAgente              varchar(25) NULL,
	nomeAgente                varchar(255) NULL,
	annotazioni               text NULL,
	vostroRiferimento         varchar(255) NULL,
	idMyBanca                 int(11) NOT NULL DEFAULT '-1',
	dataInizioCalcoloPagamenti varchar(15) NULL,
	speseTrasporto            double NULL DEFAULT '0',
	idAliquotaIvaSpeseTrasporto int(11) NOT NULL DEFAULT '-1',
	speseBancarie             double NULL DEFAULT '0',
	idAliquotaIvaSpeseBancarie int(11) NOT NULL DEFAULT '-1',
	speseBolli                double NULL DEFAULT '0',
	idAliquotaIvaSpeseBolli   int(11) NOT NULL DEFAULT '-1',
	speseAccessorie           double NULL DEFAULT '0',
	idAliquotaIvaSpeseAccessorie int(11) NOT NULL DEFAULT '-1',
	scontoSuFattura           double NULL DEFAULT '0',
	scontoSuPagamento         double NULL DEFAULT '0',
	acconto                   double NULL DEFAULT '0',
	omaggio                   double NULL DEFAULT '0',
	reso                      double NULL DEFAULT '0',
	linkPDF                   varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (numero)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE fatturearticoli (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idFattura                 int(11) NOT NULL DEFAULT '-1',
	idArticolo                int(11) NOT NULL DEFAULT '-1',
	codiceArticolo            varchar(100) NULL,
	tipo                      varchar(25) NULL,
	descrizione               varchar(255) NULL,
	idUnitaMisura             int(11) NULL,
	prezzo                    double NULL DEFAULT '0',
	imponibile                double NULL DEFAULT '0',
	sconto                    double NULL DEFAULT '0',
	qta                       double NULL DEFAULT '0',
	idAliquotaIva             int(11) NULL,
	posizione                 int(11) NULL,
	idMagazzino               int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idFattura (idFattura)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- la 1.0.0 sostituisce numeroFattura con idFattura; la 1.0.2 sposta destinatario, destinazione e dati
-- contabili in sedi e contabile e li collega con idDestinatario e idAgente
CREATE TABLE ddt (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	numero                    varchar(15) NULL,
	contatore                 int(11) NOT NULL DEFAULT '0',
	tipo                      varchar(15) NULL DEFAULT 'DDT',
	data                      varchar(15) NULL,
	anno                      varchar(15) NULL DEFAULT '',
	gruppo                    varchar(100) NULL,
	statoDDT                  int(11) NOT NULL DEFAULT '-1',
	numeroFattura             varchar(15) NOT NULL DEFAULT '-',
	idPorto                   int(11) NOT NULL DEFAULT '-1',
	idCausaleMagazzino        int(11) NOT NULL DEFAULT '-1',
	segueFattura              varchar(15) NULL DEFAULT 'NO',
	generaMovMag              varchar(15) NULL DEFAULT 'NO',
	codiceDestinatario        varchar(25) NULL,
	nomeDestinatario          varchar(255) NULL,
	cognomeDestinatario       varchar(255) NULL,
	mailDestinatario          varchar(255) NULL,
	pIVA_CFDestinatario       varchar(25) NULL,
	indirizzoDestinatarioLeg  varchar(255) NULL,
	cittaDestinatarioLeg      varchar(255) NULL,
	capDestinatarioLeg        varchar(25) NULL,
	provinciaDestinatarioLeg  varchar(25) NULL,
	telefonoDestinatarioLeg   varchar(25) NULL,
	faxDestinatarioLeg        varchar(25) NULL,
	nazioneDestinatarioLeg    varchar(50) NULL,
	mailDestinatarioLeg       varchar(255) NULL,
	mobileDestinatarioLeg     varchar(25) NULL,
	riferimentoDestinatarioLeg varchar(255) NULL,
	nomeDestinazione          varchar(255) NULL,
	indirizzoDestinazione     varchar(255) NULL,
	cittaDestinazione         varchar(255) NULL,
	capDestinazione           varchar(25) NULL,
	provinciaDestinazione     varchar(25) NULL,
	telefonoDestinazione      varchar(25) NULL,
	faxDestinazione           varchar(25) NULL,
	nazioneDestinazione       varchar(50) NULL,
	mailDestinazione          varchar(255) NULL,
	mobileDestinazione        varchar(25) NULL,
	riferimentoDestinazione   varchar(255) NULL,
	bancaDestinatarioCont     varchar(255) NULL,
	IBANDestinatarioCont      varchar(30) NULL,
	ABIDestinatarioCont       varchar(5) NULL,
	CABDestinatarioCont       varchar(5) NULL,
	idCondizioniPagamentoDestinatarioCont int(11) NULL,
	idAliquotaIvaDestinatarioCont int(11) NULL,
	rifAliquotaIvaDestinatarioCont varchar(30) NULL,
	timeStampInizioAliquotaIvaDestinatarioCont varchar(15) NULL,
	timeStampFineAliquotaIvaDestinatarioCont varchar(15) NULL,
	idVettore1                int(11) NOT NULL DEFAULT '-1',
	dataPartenza1             varchar(15) NULL,
	idVettore2                int(11) NOT NULL DEFAULT '-1',
	dataPartenza2             varchar(15) NULL,
	idImballo                 int(11) NOT NULL DEFAULT '-1',
	numeroColli               varchar(25) NULL,
	pesoTotale                varchar(25) NULL,
	annotazioni               text NULL,
	vostroRiferimento         varchar(255) NULL,
	codiceAgente              varchar(25) NULL,
	nomeAgente                varchar(255) NULL,
	linkPDF                   varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (numero, anno, gruppo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ddtarticoli (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idDDT                     int(11) NOT NULL DEFAULT '-1',
	idArticolo                int(11) NOT NULL DEFAULT '-1',
	codiceArticolo            varchar(100) NULL,
	tipo                      varchar(25) NULL,
	descrizione               varchar(255) NULL,
	idUnitaMisura             int(11) NULL,
	prezzo                    double NULL DEFAULT '0',
	imponibile                double NULL DEFAULT '0',
	sconto                    double NULL DEFAULT '0',
	qta                       double NULL DEFAULT '0',
	idAliquotaIva             int(11) NULL,
	posizione                 int(11) NULL,
	idMagazzino               int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idDDT (idDDT)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE listini (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	numero                    varchar(15) NULL,
	contatore                 int(11) NOT NULL DEFAULT '0',
	data                      varchar(15) NULL,
	anno                      varchar(15) NULL DEFAULT '',
	statoListino              int(11) NOT NULL DEFAULT '-1',
	generaCostoPrezzo         varchar(15) NULL DEFAULT 'NO',
	annotazioni               text NULL,
	vostroRiferimento         varchar(255) NULL,
	idCliente                 int(11) NOT NULL DEFAULT '-1',
	idMyBanca                 int(11) NOT NULL DEFAULT '-1',
	linkPDF                   varchar(255) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (numero, anno)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE listiniarticoli (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idListino                 int(11) NOT NULL DEFAULT '-1',
	idArticolo                int(11) NOT NULL DEFAULT '-1',
	codiceArticolo            varchar(100) NULL,
	tipo                      varchar(25) NULL,
	descrizione               text NULL,
	idUnitaMisura             int(11) NULL,
	prezzo                    double NULL DEFAULT '0',
	imponibile                double NULL DEFAULT '0',
	sconto                    double NULL DEFAULT '0',
	qta                       double NULL DEFAULT '0',
	idAliquotaIva             int(11) NULL,
	posizione                 int(11) NULL,
	idMagazzino               int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idListino (idListino)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE scadenze (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codiceDoc                 varchar(255) NULL,
	data                      varchar(15) NULL,
	idTipoScadenza            int(11) NOT NULL DEFAULT '-1',
	dataScadenza              varchar(15) NULL,
	generaPromemoria          varchar(15) NULL DEFAULT 'SI',
	tipoContatto              varchar(25) NULL,
	idContatto                int(11) NOT NULL DEFAULT '-1',
	descrizione               text NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- tipi di scadenza (GestioneSettaggi.getElencoTipiScadenze, GestioneScadenze)
CREATE TABLE tiposcadenze (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	codice                    varchar(25) NULL,
	nome                      varchar(100) NULL,
	descrizione               varchar(255) NULL,
	ordine                    int(11) NOT NULL DEFAULT '-1',
	PRIMARY KEY (id),
	UNIQUE KEY UNIQUE_COD (codice)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Magazzino
-- ---------------------------------------------------------------------------

CREATE TABLE movimentimagazzino (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	dataMovimento             varchar(15) NULL,
	idCausaleMagazzino        int(11) NOT NULL DEFAULT '-1',
	idMagazzino               int(11) NOT NULL DEFAULT '-1',
	idCliente                 int(11) NOT NULL DEFAULT '-1',
	idFornitore               int(11) NOT NULL DEFAULT '-1',
	riferimentoDoc            varchar(255) NULL,
	idDocumento               int(11) NOT NULL DEFAULT '-1',
	tipoIdDocumento           varchar(25) NULL,
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idDocumento (idDocumento, tipoIdDocumento)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- posizioneRif arriva con la 3.7.0
CREATE TABLE movimentimagazzinoarticoli (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idMovimentoMagazzino      int(11) NOT NULL DEFAULT '-1',
	idArticolo                int(11) NOT NULL DEFAULT '-1',
	idMagazzino               int(11) NOT NULL DEFAULT '-1',
	tipo                      varchar(25) NULL,
	prezzo                    double NULL DEFAULT '0',
	qta                       double NULL DEFAULT '0',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idMovimentoMagazzino (idMovimentoMagazzino),
	KEY idArticolo (idArticolo)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Archivio file
-- ---------------------------------------------------------------------------

-- gli indici su idObjectRif, nomeObjectRif e nomeFileUpload arrivano con gli aggiornamenti
CREATE TABLE archiviofile (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	nomeFileOriginale         varchar(100) NULL,
	nomeFileUpload            varchar(100) NULL,
	idObjectRif               int(11) NOT NULL DEFAULT '-1',
	nomeObjectRif             varchar(100) NULL,
	contentType               varchar(100) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	risoluzione               varchar(25) NULL,
	data                      longblob NULL,
	size                      bigint(20) NULL DEFAULT '0',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Medie mediate (gare)
-- ---------------------------------------------------------------------------

CREATE TABLE ditte (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	nome                      varchar(255) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE mediemediate (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	nome                      varchar(255) NULL,
	idStato                   int(11) NOT NULL DEFAULT '-1',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE valorimediemediate (
	id                        int(11) NOT NULL AUTO_INCREMENT,
	idMediaMediata            int(11) NOT NULL DEFAULT '-1',
	idDitta                   int(11) NOT NULL DEFAULT '-1',
	valore                    double NULL DEFAULT '0',
	owner                     varchar(15) NULL,
	ownerModifica             varchar(15) NULL,
	timeStampCreazione        varchar(15) NULL,
	timeStampModifica         varchar(15) NULL,
	PRIMARY KEY (id),
	KEY idMediaMediata (idMediaMediata)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ---------------------------------------------------------------------------
-- Dati che il codice nomina
-- ---------------------------------------------------------------------------

-- amministratore: la password in chiaro viene cifrata con PASSWORD() dal primo aggiornamento,
-- che gli assegna anche i permessi su tutte le azioni
INSERT INTO web_user (idUser, idPadre, user, password, gruppo, mail, ruolo, idStato, ereditaVisibilita, creaUtenti, owner, ownerModifica, timeStampModifica) VALUES
('1', '-', 'admin', 'admin', 'Admin', 'admin@localhost', 'Admin', 1, 'NO', 'SI', '1', '1', '1577836800000');

-- radici e azioni sugli utenti (GestionePermessi.getListaAzioniPerCreareUtente);
-- le altre azioni arrivano con gli aggiornamenti
INSERT INTO azioni (codPadre, codice, nome, descrizione, ordine) VALUES
('-', 'SaveAll', 'Salva Tutto', 'Salva Tutto', 5),
('SaveAll', 'SaveUser', 'Salva Utente', 'Salva Utente', 10),
('SaveUser', 'SavePermessiUser', 'Salva Permessi Utente', 'Salva Permessi Utente', 15),
('-', 'CancAll', 'Cancella Tutto', 'Cancella Tutto', 150),
('CancAll', 'CancUser', 'Cancella Utente', 'Cancella Utente', 155);

INSERT INTO multilingua (nometabella, chiave, it, en) VALUES
('azioni', 'SaveAll.nome', 'Salva Tutto', 'Save All'),
('azioni', 'SaveAll.descrizione', 'Salva Tutto', 'Save All'),
('azioni', 'SaveUser.nome', 'Salva Utente', 'Save User'),
('azioni', 'SaveUser.descrizione', 'Salva Utente', 'Save User'),
('azioni', 'SavePermessiUser.nome', 'Salva Permessi Utente', 'Save User Permissions'),
('azioni', 'SavePermessiUser.descrizione', 'Salva Permessi Utente', 'Save User Permissions'),
('azioni', 'CancAll.nome', 'Cancella Tutto', 'Delete All'),
('azioni', 'CancAll.descrizione', 'Cancella Tutto', 'Delete All'),
('azioni', 'CancUser.nome', 'Cancella Utente', 'Delete User'),
('azioni', 'CancUser.descrizione', 'Cancella Utente', 'Delete User');

-- causali di magazzino nominate dal codice (GestioneMovimentiMagazzino, aggiornamento 1.0.2);
-- azione nella forma di prima: avere = carico, dare = scarico
INSERT INTO causalemagazzino (codice, nome, descrizione, azione, clienteFornitore, forDDT, forFattura, ordine) VALUES
('INV', 'Inventario Iniziale', 'Inventario di magazzino', 'avere', '', 'NO', 'NO', 1),
('ACQ', 'Acquisto', 'Acquisto da fornitore', 'avere', 'for', 'SI', 'SI', 2),
('ACQ-O', 'Acquisto omaggio', 'Merce in omaggio da fornitore', 'avere', 'for', 'SI', 'NO', 3),
('R-CLI', 'Reso da cliente', 'Reso di merce da cliente', 'avere', 'cli', 'SI', 'NO', 4),
('R-PFIN', 'Rientro prodotto finito', 'Rientro di prodotto finito', 'avere', '', 'NO', 'NO', 5),
('OMAGGIO-F', 'Omaggio da fornitore', 'Omaggio ricevuto da fornitore', 'avere', 'for', 'SI', 'NO', 6),
('RESO-C', 'Reso in conto visione', 'Rientro di merce in conto visione da cliente', 'avere', 'cli', 'SI', 'NO', 7),
('VEND', 'Vendita', 'Vendita a cliente', 'dare', 'cli', 'SI', 'SI', 8),
('VEN-O', 'Vendita omaggio', 'Cessione in omaggio a cliente', 'dare', 'cli', 'SI', 'SI', 9),
('SOS', 'Sostituzione', 'Merce in sostituzione a cliente', 'dare', 'cli', 'SI', 'NO', 10),
('S-VEND', 'Scarico per vendita', 'Scarico per vendita al banco', 'dare', '', 'NO', 'NO', 11),
('R-FORN', 'Reso a fornitore', 'Reso di merce a fornitore', 'dare', 'for', 'SI', 'NO', 12),
('R-PRO', 'Prelievo per produzione', 'Prelievo di materiale per la produzione', 'dare', '', 'NO', 'NO', 13),
('OMAGGIO_C', 'Omaggio a cliente', 'Omaggio a cliente', 'dare', 'cli', 'SI', 'NO', 14),
('MOV-DEP', 'Movimento tra depositi', 'Trasferimento tra magazzini', 'dare', '', 'SI', 'NO', 15);

-- unita' di misura di sistema (ore e giorni): l'aggiornamento 3.3.0 le inserisce solo se mancano
INSERT INTO unitamisura (codice, nome, descrizione, ordine) VALUES
('hh', 'Ore', 'Unità espressa in ore', 1),
('gg', 'Giorni', 'Unità espressa in giorni', 2);

INSERT INTO multilingua (nometabella, chiave, it, en) VALUES
('unitamisura', 'hh.nome', 'Ore', 'Hours'),
('unitamisura', 'hh.descrizione', 'Unità espressa in ore', 'Units in hours'),
('unitamisura', 'gg.nome', 'Giorni', 'Days'),
('unitamisura', 'gg.descrizione', 'Unità espressa in giorni', 'Units in days');

-- aliquote IVA (FatturaPA: AliquotaIVA = valore; la natura arriva con la colonna codiceNatura della 3.4.0)
INSERT INTO aliquotaiva (codice, nome, descrizione, valore, ordine) VALUES
('22', 'IVA 22%', 'Aliquota ordinaria 22%', 22, 1),
('10', 'IVA 10%', 'Aliquota ridotta 10%', 10, 2),
('4', 'IVA 4%', 'Aliquota minima 4%', 4, 3),
('0', 'Esente', 'Operazione esente', 0, 4);

INSERT INTO multilingua (nometabella, chiave, it, en) VALUES
('aliquotaiva', '22.nome', 'IVA 22%', 'VAT 22%'),
('aliquotaiva', '22.descrizione', 'Aliquota ordinaria 22%', 'Standard rate 22%'),
('aliquotaiva', '10.nome', 'IVA 10%', 'VAT 10%'),
('aliquotaiva', '10.descrizione', 'Aliquota ridotta 10%', 'Reduced rate 10%'),
('aliquotaiva', '4.nome', 'IVA 4%', 'VAT 4%'),
('aliquotaiva', '4.descrizione', 'Aliquota minima 4%', 'Super-reduced rate 4%'),
('aliquotaiva', '0.nome', 'Esente', 'Exempt'),
('aliquotaiva', '0.descrizione', 'Operazione esente', 'Exempt transaction');

-- tipi di pagamento: il codice e' la ModalitaPagamento della FatturaPA (GestioneFattureXML)
INSERT INTO tipopagamento (codice, nome, descrizione, rif, ordine) VALUES
('MP01', 'Contanti', 'Pagamento in contanti', '', 1),
('MP02', 'Assegno', 'Pagamento con assegno', '', 2),
('MP05', 'Bonifico', 'Bonifico bancario', '', 3),
('MP08', 'Carta di pagamento', 'Carta di credito o di debito', '', 4),
('MP12', 'RIBA', 'Ricevuta bancaria', '', 5);

INSERT INTO multilingua (nometabella, chiave, it, en) VALUES
('tipopagamento', 'MP01.nome', 'Contanti', 'Cash'),
('tipopagamento', 'MP01.descrizione', 'Pagamento in contanti', 'Cash payment'),
('tipopagamento', 'MP02.nome', 'Assegno', 'Cheque'),
('tipopagamento', 'MP02.descrizione', 'Pagamento con assegno', 'Payment by cheque'),
('tipopagamento', 'MP05.nome', 'Bonifico', 'Bank transfer'),
('tipopagamento', 'MP05.descrizione', 'Bonifico bancario', 'Bank transfer'),
('tipopagamento', 'MP08.nome', 'Carta di pagamento', 'Payment card'),
('tipopagamento', 'MP08.descrizione', 'Carta di credito o di debito', 'Credit or debit card'),
('tipopagamento', 'MP12.nome', 'RIBA', 'Bank receipt'),
('tipopagamento', 'MP12.descrizione', 'Ricevuta bancaria', 'Bank receipt');

-- qualche nazione, regione, provincia, comune e CAP
INSERT INTO nazioni (sigla, nome) VALUES
('IT', 'Italia'),
('SM', 'San Marino'),
('FR', 'Francia'),
('DE', 'Germania'),
('ES', 'Spagna'),
('CH', 'Svizzera');

INSERT INTO regioni (siglaNazione, siglaRegione, nome) VALUES
('IT', 'LOM', 'Lombardia'),
('IT', 'LAZ', 'Lazio');

INSERT INTO province (siglaNazione, siglaRegione, siglaProvincia, nome) VALUES
('IT', 'LOM', 'MI', 'Milano'),
('IT', 'LOM', 'BG', 'Bergamo'),
('IT', 'LAZ', 'RM', 'Roma');

INSERT INTO comuni (nome, siglaProvincia, siglaNazione) VALUES
('Milano', 'MI', 'IT'),
('Bergamo', 'BG', 'IT'),
('Roma', 'RM', 'IT');

INSERT INTO cap (siglaNazione, siglaProvincia, nomeComune, nomeComune2, nomeFrazione, nomeFrazione2, zona, zona2, tipoZona, numCivico, cap) VALUES
('IT', 'MI', 'Milano', '', '', '', '', '', '', '', '20121'),
('IT', 'BG', 'Bergamo', '', '', '', '', '', '', '', '24121'),
('IT', 'RM', 'Roma', '', '', '', '', '', '', '', '00118');

-- immagine segnaposto degli articoli senza foto (GestioneFileDB.getFileDBNoFoto): PNG bianco 1x1
INSERT INTO archiviofile (nomeFileOriginale, nomeFileUpload, idObjectRif, nomeObjectRif, contentType, idStato, risoluzione, data, size, owner, ownerModifica, timeStampCreazione, timeStampModifica) VALUES
('noFoto.png', 'noFoto.png', -1, 'Image.default', 'image/png', 1, 'large', X'89504E470D0A1A0A0000000D4948445200000001000000010802000000907753DE0000000C4944415478DA63F8FFFF3F0005FE02FE331295140000000049454E44AE426082', 69, '1', '1', '1577836800000', '1577836800000');
