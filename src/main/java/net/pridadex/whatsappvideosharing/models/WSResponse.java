/*
 * Empty reply type that the push-token registration call is declared to return.
 */
package net.pridadex.whatsappvideosharing.models;

public class WSResponse {
}
