package it.jalrara.utility;

import it.sauronsoftware.ftp4j.FTPClient;

import org.apache.commons.pool.PoolableObjectFactory;

/**
 * Factory for the pool of ftp protocol.
 * 
 */
public class PoolableFTPProtocolFactory implements PoolableObjectFactory {
	
	/**
	 * host server ftp
	 */
	private String host = "";
	
	/**
	 * porta ftp
	 */
	private int port = 0;
	
	/**
	 * nome utente ftp
	 */
	private String utente = "";
	
	/**
	 * password per accedere al ftp
	 */
	private String password = "";
	
	public PoolableFTPProtocolFactory() {}
	
	/**
	 * Set the credentials used to connect to the FTP server.
	 * @param p_host
	 * @param p_port
	 * @param p_utente
	 * @param p_password
	 * @throws Exception
	 */
	public void setCredenziali( String p_host, 	int p_port, 
								String p_utente, String p_password) throws Exception
	{
		host = p_host;
		port = p_port;
		utente = p_utente;
		password = p_password;
	}
	
	public Object makeObject() throws Exception {
		FTPClient ftp = new FTPClient();
		connect(ftp);
		return ftp;
	}

	public void activateObject(Object obj) {
	}

	public void passivateObject(Object obj) {
	}

	public void destroyObject(Object obj) {
		FTPClient ftp = (FTPClient)obj;
		if(ftp.isConnected()) { 
			try {
				ftp.disconnect(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean validateObject(Object obj) {
		FTPClient ftp = (FTPClient)obj; 
		return ftp.isConnected();
	}
	
	/**
	 * Connessione al server ftp.
	 * @param ftp
	 */
	private void connect(FTPClient ftp) {
		try {
			int security = FTPClient.SECURITY_FTP;
			ftp.setSecurity(security);
			ftp.connect(host,port);
			ftp.login(utente,password);
			ftp.setType(FTPClient.TYPE_AUTO);
			if (ftp.isCompressionSupported())
				ftp.setCompressionEnabled(true);
		} catch (Exception e) { e.printStackTrace(); }
	}

}
