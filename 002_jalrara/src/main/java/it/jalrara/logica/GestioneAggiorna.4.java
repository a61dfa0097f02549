package it.jalrara.logica;

import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class GestioneAggiorna {

    public boolean creaAttivita(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("attivita") +" ( ");
            sb.append("id                	int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   VARCHAR(50) NOT NULL, ");
            sb.append("nome                     varchar(255) NULL, ");
            sb.append("descrizione              TEXT NULL, ");
            sb.append("idUnitaTempo             int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idCliente                int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("note                     TEXT NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(")");

            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("attivita") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE " + StringUtility.getNomeTable("attivita") + " ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    public boolean creaAttivitaDati(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("attivitaDati") +" ( ");
            sb.append("id                	int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idAttivita               int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idUser                   varchar(15) NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("qta                      double NULL DEFAULT '"+(-1.0)+"', ");
            sb.append("descQta                  varchar(255) NULL, ");
            sb.append("spese                    double NULL DEFAULT '0', ");
            sb.append("descSpese                varchar(255) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("note                     text NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(")");

            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("attivitaDati") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    public boolean creaEventi(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("eventi") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("titolo                   varchar(255) NULL, ");
            sb.append("allDay                   varchar(15) NULL DEFAULT 'SI', ");
            sb.append("dataInizio               varchar(15) NULL, ");
            sb.append("dataFine                 varchar(15) NULL, ");
            sb.append("tipoContatto             varchar(255) NULL, ");
            sb.append("idContatto               int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("descrizione              text NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("eventi") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    public boolean creaPromemoria(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("promemoria") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idEvento                 int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("tipo                     varchar(255) NULL, ");
            sb.append("parametro                varchar(255) NULL, ");
            sb.append("idUnitaMisuraAnticipo    int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("valoreAnticipo           int(11) NULL DEFAULT '0', ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("promemoria") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }

    public boolean creaRipetizioni(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("ripetizioni") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idEvento                 int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("tipoRipetizione          varchar(255) NULL, ");
            sb.append("valoreRipetizione        int(11) NULL DEFAULT '0', ");
            sb.append("dataInizio               varchar(15) NULL, ");
            sb.append("selezionePerRipetizione  varchar(255) NULL, ");
            sb.append("tipoTermina              varchar(255) NULL, ");
            sb.append("valoreTermina            varchar(15) NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("ripetizioni") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    public boolean creaNotifiche(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("notifiche") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idUser                   varchar(15) NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("idObjectRif              int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("notifiche") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }

    public boolean creaCostoPrezzoInput(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE "+ StringUtility.getNomeTable("costoPrezzoInput") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codiceDoc                varchar(255) NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("tipoContatto             varchar(25) NULL, ");
            sb.append("idContatto               int(11) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("costoPrezzoInput") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    public boolean creaCostoPrezzoInputArticoli(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE "+ StringUtility.getNomeTable("costoPrezzoInputArticoli") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idCPInput                int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idArticolo               int(11) NOT NULL DEFAULT '" + (-1) + "', ");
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
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }




}
