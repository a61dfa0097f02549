package it.jalrara.logica;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class GestioneAggiorna {

	public boolean creaRegistraPos(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("registraPos")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
			sb.append("timeStampRegistra        varchar(15) NULL, ");
			sb.append("latitudine               varchar(50) NULL, ");
			sb.append("longitudine              varchar(50) NULL, ");
			sb.append("indirizzo                varchar(255) NULL, ");
			sb.append("myIndirizzo              varchar(255) NULL, ");
			sb.append("tipo                     varchar(25) NULL, ");
			sb.append("idCausaleGeo             int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("owner                    varchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampCreazione       varchar(15) NULL, ");
			sb.append("timeStampModifica        varchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("registraPos")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("registraPos"));
			sb.append(" ADD INDEX idUser (idUser) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("registraPos"));
			sb.append(" ADD INDEX tipo (tipo) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
public boolean creaSediGeo(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("sediGeo")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("nomeObjectRif            varchar(100) NULL, ");
			sb.append("latitudine               varchar(50) NULL, ");
			sb.append("longitudine              varchar(50) NULL, ");
			sb.append("indirizzo                varchar(255) NULL, ");
			sb.append("raggio                   double NULL DEFAULT '0', ");
			sb.append("timeStampCreazione\tvarchar(15) NULL, ");
			sb.append("timeStampModifica \tvarchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(")");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX idObjNome ON ").append(StringUtility.getNomeTable("sediGeo")).append(" (idObjectRif,nomeObjectRif)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
	public boolean creaOrarioLavorativoCrono(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
			sb.append("timeStampOrarioLav       varchar(15) NULL, ");
			sb.append("idOrarioLav              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("owner                    varchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampCreazione       varchar(15) NULL, ");
			sb.append("timeStampModifica        varchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("orarioLavorativoCrono"));
			sb.append(" ADD INDEX idUser (idUser) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
						
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
public boolean creaOrdineFornitore(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ( ");
			sb.append("id                \tint(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("numero                   varchar(15) NULL, ");
			sb.append("contatore                int(11) NOT NULL DEFAULT '").append(0).append("', ");
			sb.append("tipo                     varchar(15) NOT NULL DEFAULT 'ORDINEFORN', ");
			sb.append("data                     varchar(15) NULL, ");
			sb.append("anno                     varchar(15) NOT NULL DEFAULT '', ");
			sb.append("statoOrdine           \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("idCausaleMagazzino     \tint(11) NULL DEFAULT '").append(-1).append("', ");
			sb.append("generaMovMag     \tvarchar(15) NULL DEFAULT 'NO', ");
			sb.append("generaCostoPrezzo     \tvarchar(15) NULL DEFAULT 'NO', ");
			sb.append("annotazioni              text NULL, ");
			sb.append("tempiConsegna            varchar(255) NULL, ");
			sb.append("vostroRiferimento        varchar(255) NULL, ");
			sb.append("idFornitore           \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("idCliente           \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("idMyBanca                int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("dataInizioCalcoloPagamenti   varchar(15) NULL, ");
			sb.append("linkPDF                  varchar(255) NULL, ");
			sb.append("owner             \tvarchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampModifica \tvarchar(15) NULL, ");
			sb.append("timeStampCreazione\tvarchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(")");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("ordineFornitore")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("ordineFornitore"));
			sb.append(" ADD ").append("CONSTRAINT UNIQUE_COD UNIQUE (numero, anno, tipo)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}	

public boolean creaOrdineFornitoreArticoli(Connection conn)
{
	boolean retVal=false;
	PreparedStatement sth = null;
	
	try
	{
		StringBuilder sb  = new StringBuilder();
		sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("ordineFornitoreArticoli")).append(" ( ");
		sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
		sb.append("idOrdineFornitore        int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("idArticolo               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("codiceArticolo           varchar(100) NULL, ");
		sb.append("tipo                     varchar(25) NULL, ");
		sb.append("descrizione              text NULL, ");
		sb.append("idUnitaMisura            int(11) NULL, ");
		sb.append("prezzo                   double NULL DEFAULT '0', ");
		sb.append("imponibile               double NULL DEFAULT '0', ");
		sb.append("sconto                   double NULL DEFAULT '0', ");
		sb.append("qta                      double NULL DEFAULT '0', ");
		sb.append("idAliquotaIva            int(11) NULL, ");
		sb.append("posizione                int(11) NULL, ");
		sb.append("idMagazzino              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("owner                    varchar(15) NULL, ");
		sb.append("ownerModifica            varchar(15) NULL, ");
		sb.append("timeStampCreazione       varchar(15) NULL, ");
		sb.append("timeStampModifica        varchar(15) NULL, ");
		sb.append("PRIMARY KEY(id) ");
		sb.append(") ");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		sb = new StringBuilder();
		sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("ordineFornitoreArticoli")).append(" (id)");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		retVal = true;
	} catch (SQLException sqlE)
	{
		retVal = false;
	} finally 
	{
		try
		{
	        sth.close();
	        sth=null; 
	      }
	    catch(Exception e){sth=null;}
	}
	
	return retVal;
	
}	
	
public boolean creaSchedaAttivita(Connection conn)
{
	boolean retVal=false;
	PreparedStatement sth = null;
	
	try
	{
		StringBuilder sb  = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ( ");
		sb.append("id                \tint(11) AUTO_INCREMENT NOT NULL, ");
		sb.append("idAttivita               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("numero                   varchar(15) NULL, ");
		sb.append("contatore                int(11) NOT NULL DEFAULT '").append(0).append("', ");
		sb.append("data                     varchar(15) NULL, ");
		sb.append("anno                     varchar(15) NOT NULL DEFAULT '', ");
		sb.append("tecnico                  varchar(255) NOT NULL DEFAULT '', ");
		sb.append("tipologia                varchar(255) NOT NULL DEFAULT '', ");
		sb.append("contratto                varchar(255) NOT NULL DEFAULT '', ");
		sb.append("problema                 text NULL, ");
		sb.append("impianto                 varchar(255) NOT NULL DEFAULT '', ");
		sb.append("modello                  varchar(255) NOT NULL DEFAULT '', ");
		sb.append("serialNumber             varchar(255) NOT NULL DEFAULT '', ");
		sb.append("descIntervento           text NULL, ");
		sb.append("descRicambiExtra         text NULL, ");
		sb.append("numeroDDT                varchar(255) NOT NULL DEFAULT '', ");
		sb.append("dataDDT                  varchar(255) NOT NULL DEFAULT '', ");
		sb.append("stato               \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("descStato                text NULL, ");
		sb.append("linkFirma                varchar(255) NULL, ");
		sb.append("linkPDF                  varchar(255) NULL, ");
		sb.append("owner             \tvarchar(15) NULL, ");
		sb.append("ownerModifica            varchar(15) NULL, ");
		sb.append("timeStampModifica \tvarchar(15) NULL, ");
		sb.append("timeStampCreazione\tvarchar(15) NULL, ");
		sb.append("PRIMARY KEY(id) ");
		sb.append(")");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		sb = new StringBuilder();
		sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("schedaAttivita")).append(" (id)");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		
		sb = new StringBuilder();
		sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivita"));
		sb.append(" ADD ").append("CONSTRAINT UNIQUE_COD UNIQUE (numero, anno)");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		sb = new StringBuilder();
		sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivita"));
		sb.append(" ADD INDEX idAttivita (idAttivita) ");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		retVal = true;
	} catch (SQLException sqlE)
	{
		retVal = false;
	} finally 
	{
		try
		{
	        sth.close();
	        sth=null; 
	      }
	    catch(Exception e){sth=null;}
	}
	
	return retVal;
	
}	

	public boolean creaExtraSchedaAttivita(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
			sb.append("data                     varchar(15) NULL, ");
			sb.append("chiave                   varchar(50) NULL DEFAULT NULL, ");
			sb.append("valore                   text NULL, ");
			sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("nomeObjectRif            varchar(100) NULL, ");
			sb.append("owner                    varchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampCreazione       varchar(15) NULL, ");
			sb.append("timeStampModifica        varchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra"));
			sb.append(" ADD INDEX idUser (idUser) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra"));
			sb.append(" ADD INDEX chiave (chiave) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra"));
			sb.append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
}
