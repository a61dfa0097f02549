package it.jalrara.logica;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class GestioneAggiorna {

    public boolean creaSedute(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("seduta")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idCli                    int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idFattura                int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("note                     text NULL, ");
            sb.append("durata                   varchar(15) NULL, ");
            sb.append("dataPagamento            varchar(15) NULL, ");
            sb.append("idSede                   int(11) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("seduta")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
        }
        return retVal;
    }

    public boolean creaSedutaArticoli(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idSeduta                 int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idArticolo               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("codiceArticolo           varchar(100) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("idUnitaMisura            int(11) NULL, ");
            sb.append("prezzo                   double NULL DEFAULT '0', ");
            sb.append("imponibile               double NULL DEFAULT '0', ");
            sb.append("sconto                   double NULL DEFAULT '0', ");
            sb.append("qta                      double NULL DEFAULT '0', ");
            sb.append("posizione                int(11) NULL, ");
            sb.append("idAliquotaIva            int(11) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
            }
        return retVal;
    }

    public boolean creaOrarioLavorativo(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("oreLunedi                varchar(15) NULL, ");
            sb.append("oreMartedi               varchar(15) NULL, ");
            sb.append("oreMercoledi             varchar(15) NULL, ");
            sb.append("oreGiovedi               varchar(15) NULL, ");
            sb.append("oreVenerdi               varchar(15) NULL, ");
            sb.append("oreSabato                varchar(15) NULL, ");
            sb.append("oreDomenica              varchar(15) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
            } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    public boolean creaAssociaAttivitaObj(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idAttivita               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idObjectRif              varchar(25) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("newObjNome               varchar(255) NULL, ");
            sb.append("newObjDescrizione        varchar(255) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("elencoIdUserAbilitati    TEXT NULL, ");
            sb.append("timeStampAccesso \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ADD INDEX idAttivita (idAttivita) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
} finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    public boolean creaAttivitaDatiObj(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idAttivitaDati           int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("qta                      double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ADD INDEX idAttivitaDati (idAttivitaDati) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
} finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    public boolean creaTimbrature(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("timbrature")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
            sb.append("timeStampTimbrata        varchar(15) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("timbrature")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("timbrature")).append(" ADD INDEX idUser (idUser) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("timbrature")).append(" ADD INDEX tipo (tipo) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
            } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    public boolean creaInvioMail(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("invioMail")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("mailTo                   varchar(100) NULL, ");
            sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("owner             \tvarchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("invioMail")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("invioMail")).append(" ADD INDEX idObjectRif (idObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("invioMail")).append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
            } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    public boolean creaCausaliGeo(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("causaliGeo")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("tipo                     varchar(100) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("causaliGeo")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("causaliGeo")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception localException) {
            }
        }
        return retVal;
    }

    }
