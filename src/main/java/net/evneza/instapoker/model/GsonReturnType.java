/*
 * Holds one parsed pack and its list of hands as one result.
 */
package net.evneza.instapoker.model;

import java.util.List;

public class GsonReturnType {
	public PackModel pack;
	public List<PackHand> hands;
}
