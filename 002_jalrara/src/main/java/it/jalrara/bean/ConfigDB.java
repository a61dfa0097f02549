/*
 * Serializable holder for database connection settings: host, port, database name, user and
 * password, all as Strings with no validation.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class ConfigDB implements Serializable {

	private String host;
	/**
	 * port is text, so a blank or non-numeric value is stored as is and only fails later, when it
	 * is used.
	 */
	private String port;
	private String nomeDB;
	private String user;
	private String password;
	
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getNomeDB() {
		return nomeDB;
	}
	public void setNomeDB(String nomeDB) {
		this.nomeDB = nomeDB;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
