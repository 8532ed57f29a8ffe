/*
 * Builds one plain-text message and sends it over SMTP with STARTTLS, logging in with the stored
 * account. The host and port come from system properties when set, or else from the Gmail
 * defaults.
 */
package com.example.unityplugin;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends plain-text mail by SMTP to Gmail, or to -Dmail.smtp.host and -Dmail.smtp.port. */
public class GMailSender {
	private final String user;
	private final String password;

	public GMailSender(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	public void sendMail(String subject, String body, String sender, String recipients) throws Exception
	{
		Properties props = new Properties();
		// The properties are read on every send, so a test can redirect them beforehand.
		props.setProperty("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.setProperty("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		props.setProperty("mail.smtp.starttls.enable", "true");
		MimeMessage message = new MimeMessage(Session.getInstance(props));
		message.setFrom(new InternetAddress(sender));
		// A comma-separated list gives several recipients, and a malformed address throws.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		// All send and authentication failures reach the caller.
		Transport.send(message, user, password);
	}
}
