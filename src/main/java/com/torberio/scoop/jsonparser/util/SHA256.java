/*
 * Computes SHA-256 digests of strings and returns them as lowercase hex. TestEncryptText hashes
 * one string once, while EncryptText hashes a concatenation and then rehashes the hex result with
 * the salt for a set number of rounds. Both feed bytes in 1024-byte chunks and return an empty
 * string after logging if a step throws.
 */
package com.torberio.scoop.jsonparser.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.util.Formatter;

public class SHA256 {
	
	public static String TestEncryptText(String textToEncrypt){
	    String hashKey="";
	    try {
	        MessageDigest md = MessageDigest.getInstance("SHA-256");
	        // getBytes uses the platform default charset, so non-ASCII text is hashed in that
	        // encoding; a null text throws here and yields the empty string.
	        ByteArrayInputStream bis = new ByteArrayInputStream(textToEncrypt.getBytes());
	        int count;
	        byte[] buffer = new byte[1024];

	        while ((count = bis.read(buffer)) > 0) {
	            md.update(buffer, 0, count);
	        }
	        hashKey= bytesToHexString(md.digest());
	    } catch (Exception e) {
	        Log.e("LearnSHA256", "SHA256 excption: "+e.getMessage());
	    }
	    return hashKey;
	}
	
	public static String bytesToHexString(byte[] bytes) {
	     StringBuilder sb = new StringBuilder(bytes.length * 2);
	     Formatter formatter = new Formatter(sb);
	     for (byte b : bytes) {
	         // %02x on a byte gives two lowercase digits with negatives read as unsigned, so -1
	         // becomes ff and a 32-byte digest becomes 64 characters.
	         formatter.format("%02x", b);
	     }
	     return sb.toString();
	 }
	
	public static String EncryptText(String textToEncrypt, String salt, String editionCode, String saltLast, int loopTime){
		// Creating SHA-256 key
	    String hashKey="";
	    try {
	        MessageDigest md = MessageDigest.getInstance("SHA-256");
	        ByteArrayInputStream bis = null;
	        int count;
	        byte[] buffer = new byte[1024];
	        
	        // Round one hashes textToEncrypt, salt, editionCode and saltLast joined together, and
	        // each later round hashes the previous round's hex plus salt. With a loopTime of 0 or
	        // less nothing is fed, and the result is the hash of empty input.
	        for(int i= 0; i < loopTime; i++){
	        	if(bis == null){
	        		bis = new ByteArrayInputStream((textToEncrypt + salt + editionCode + saltLast).getBytes());
	        	}
	        	else{
	        		String buf = new String(bytesToHexString(md.digest()));
        			byte[] previousHashResult = md.digest();
        			byte[] salts = salt.getBytes();

        			byte[] combined = new byte[previousHashResult.length+salts.length];
        			System.arraycopy(previousHashResult, 0, combined, 0, previousHashResult.length);
        			System.arraycopy(salts, 0, combined, (previousHashResult.length-1), salts.length);

        			bis = new ByteArrayInputStream((buf + salt).getBytes());
	        	}
	        	// A fresh digest each round, so each hash covers only that round's input.
	        	md = MessageDigest.getInstance("SHA-256");
	        	
	        	while ((count = bis.read(buffer)) > 0) {
	                md.update(buffer, 0, count);
	            }
	        }
	        
	        hashKey= bytesToHexString(md.digest());
	    } catch (Exception e) {
	        Log.e("LearnSHA256", "SHA256 excption: "+e.getMessage());
	    }
	    return hashKey;
	}

}
