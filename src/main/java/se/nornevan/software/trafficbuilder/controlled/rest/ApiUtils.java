/*
 * cleanPassword swaps each ':' for ';' and then trims, so " a:b " gives "a;b". generateHash adds
 * salt to data.hashCode() as a long, so salt 10 with "a" (hashCode 97) gives "107".
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

public class ApiUtils {

	public static String cleanPassword(String password) {
		return password.replace(':', ';').trim();
	}

	public static String generateHash(long salt, String data) {
		return String.valueOf(salt + data.hashCode());
	}

}
