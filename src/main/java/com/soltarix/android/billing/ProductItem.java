/*
 * Holds one catalog entry's id, display name, price text and status flags, as filled in by the
 * store listeners. The pending, owned and unavailable flags change only through the mark methods,
 * each of which sets one of them and clears the other two. consumed, selected and restored are
 * one-way switches that no method resets. The alias, bundled and related id lists ignore duplicate
 * adds, and their getters return the live lists.
 */
package com.soltarix.android.billing;

import java.util.ArrayList;

/*
 * Un elemento del catalogo degli articoli acquistabili nel negozio
 */
public final class ProductItem {

	/*
	 * identificatore dell'articolo
	 */
	private String productId = null;
	
	/*
	 * versione semplificata dell'id: la parte dopo l'ultimo punto
	 */
	private String simpleName = null;
	
	/*
	 * diventa true quando l'articolo è in stato pending
	 */
	private boolean pending = false;
	
	/*
	 * diventa true quando l'articolo è posseduto
	 */
	private boolean owned = false;
	
	/*
	 * stringa di testo che descrive il prezzo dell'elemento 
	 */
	private String price = null;
	
	/**
	 * Set by markUnavailable and cleared by markPending or markOwned.
	 */
	private boolean unavailable = false;
	
	private boolean consumed = false;
	
	/**
	 * The listeners set this for items found in a purchase or inbox reply; nothing in this class
	 * clears it.
	 */
	private boolean selected = false;
	
	private boolean restored = false;
	
	/*
	 * ID alternativi associati a questo elemento
	 */
	private ArrayList<String> aliases = new ArrayList<String>();
	
	private ArrayList<String> bundledIds = new ArrayList<String>();
	
	private ArrayList<String> relatedIds = new ArrayList<String>();
	
	/**
	 * @return the productId
	 */
	public final String getProductId() {
		return productId;
	}

	/**
	 * @param productId the productId to set
	 */
	public final void setProductId(String productId) {
		this.productId = productId;
		
		// simpleName is recomputed on every call, so any setSimpleName must come afterwards. For
		// "com.app.gold" it becomes "gold", and an id without a dot is used whole. productId must
		// not be null.
		if (this.productId.lastIndexOf(".") != -1)
			this.simpleName = this.productId.substring(this.productId.lastIndexOf(".")+1); 
		else
			this.simpleName = productId;
	}

	public final void markPending() {
		this.pending = true;
		this.owned = false;
		this.unavailable = false;
	}
	
	/**
	 * @return the pending
	 */
	public final boolean isPending() {
		return pending;
	}

	public final void markOwned() {
		this.pending = false;
		this.owned = true;
		this.unavailable = false;
	}

	/**
	 * @return the owned
	 */
	public final boolean isOwned() {
		return owned;
	}

	/**
	 * @param price the price to set
	 */
	public final void setPrice(String price) {
		this.price = price;
	}

	/**
	 * @return the price
	 */
	public final String getPrice() {
		return price;
	}

	public final void markUnavailable() {
		this.pending = false;
		this.owned = false;
		this.unavailable = true;
	}
	
	public final boolean isUnavailable() {
		return unavailable;
	}
	
	public final void markConsumed() {
		this.consumed = true;
	}
	
	/**
	 * @return the consumed
	 */
	public final boolean isConsumed() {
		return this.consumed;
	}

	/**
	 * @return the alias
	 */
	public final ArrayList<String> getAliases() {
		// The caller receives the live list, so changes it makes bypass the duplicate check in
		// addAlias.
		return aliases;
	}

	/**
	 * @param alias the alias to set
	 */
	public final void addAlias(String alias) {
		if (!this.aliases.contains(alias))
			this.aliases.add(alias);
	}

	/**
	 * @return the simpleName
	 */
	public final String getSimpleName() {
		return simpleName;
	}

	/**
	 * @param simpleName the simpleName to set
	 */
	public final void setSimpleName(String simpleName) {
		this.simpleName = simpleName;
	}
	
	public final void markRestored() {
		this.restored = true;
	}
	
	public final boolean isRestored() {
		return this.restored;
	}

	/**
	 * @return the bundledId
	 */
	public final ArrayList<String> getBundledIds() {
		return bundledIds;
	}

	/**
	 * @param bundledId the bundledId to set
	 */
	public final void addBundledId(String bundledId) {
		if (!this.bundledIds.contains(bundledId))
			this.bundledIds.add(bundledId);
	}

	/**
	 * @return the relatedId
	 */
	public final ArrayList<String> getRelatedIds() {
		return relatedIds;
	}

	/**
	 * @param relatedId the relatedId to set
	 */
	public final void addRelatedId(String relatedId) {
		if (!this.relatedIds.contains(relatedId))
			this.relatedIds.add(relatedId);
	}

	/**
	 * @return the selected
	 */
	public final boolean isSelected() {
		return selected;
	}
	
	public final void markSelected() {
		this.selected = true;
	}
}
