/*
 * Serializable SMTP settings that Mail reads for each send: host, port, username and password,
 * plus an owner string.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class ConfigSmtp implements Serializable {

	/**
	 * Mail treats a null or empty username as no authentication, and treats port "465" as implicit
	 * SSL.
	 */
	private String username;
	private String password;
	private String host;
	private String port;
	private String owner;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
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
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
}
