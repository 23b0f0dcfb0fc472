/*
 * Computes SHA-256 digests of strings and renders them as lowercase hex, with EncryptText chaining
 * several digest rounds. Both hashing methods return an empty string when the digest cannot be
 * made.
 */
package com.torberio.scoop.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Formatter;

public class SHA256 {
	
	public static String TestEncryptText(String textToEncrypt) {
		String hashtext = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so non-ASCII text hashes the same only
			// where that charset matches.
			ByteArrayInputStream bis = new ByteArrayInputStream(textToEncrypt
					.getBytes());
			byte[] dataBytes = new byte[1024];
			int nread = 0;
			// Input is fed in 1024-byte chunks, which gives the same digest as hashing all the
			// bytes at once.
			while ((nread = bis.read(dataBytes)) > 0) {
				md.update(dataBytes, 0, nread);

			}
			byte[] mdbytes = md.digest();

			hashtext=bytesToHexString(mdbytes);
		} catch (Exception ex) {
			Log.e("LearnSHA256", "SHA256 excption: " + ex.getMessage());
		}
		return hashtext;
	}
	/**
	 * Writes two hex digits per byte, with negative bytes printed as unsigned, so -1 becomes "ff"
	 * and a 32-byte digest gives 64 characters.
	 */
	public static String bytesToHexString(byte[] bytes ){
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		
		Formatter formatter = new Formatter(sb);
		for ( byte b : bytes){
			formatter.format("%02x", b);
		}
		
		return sb.toString();
	}
	
	public static String EncryptText(String textToEncrypt, String username,String generateion,String idscoop,int intValue) {
		String hashtext = "";
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			ByteArrayInputStream bis = null;
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			// Runs intValue rounds. Round one hashes textToEncrypt+username+generateion+idscoop,
			// and each later round hashes the hex of the previous digest followed by username.
			// With intValue 2 the result is hex(SHA-256(hex(round one) + username)). When intValue
			// is zero or less, no input is fed at all.
			for(int x=0;x<intValue;x++ ){
				if (bis ==null)
				{
					bis = new ByteArrayInputStream((textToEncrypt+username+generateion+idscoop).getBytes());
				}
				else {
					String buf = new String(bytesToHexString(md.digest()));	
					byte[] data = md.digest();
					byte[] extra = username.getBytes();
					
					byte[] b = new byte[data.length + extra.length];
					System.arraycopy(data, 0, b, 0, data.length);
					System.arraycopy(extra, 0, b, data.length-1, extra.length);					
					bis = new ByteArrayInputStream((buf+username).getBytes());	
				}
				
				// A fresh instance in each round means each round hashes only that round's input.
				md=MessageDigest.getInstance("SHA-256");
				
				while ((nread = bis.read(dataBytes)) > 0) {
					md.update(dataBytes, 0, nread);
	
				}
			}
			
			byte[] mdbytes = md.digest();

			hashtext=bytesToHexString(mdbytes);
		} catch (Exception ex) {
			Log.e("LearnSHA256", "SHA256 excption: " + ex.getMessage());
		}
		return hashtext;
	}
	
	
	}
